/*
 * Holds the server endpoints and fixed request values the networking code uses, as static
 * constants with no methods. Each URL joins a protocol and a host to a path; both are read once
 * from system properties when the class loads, so later property changes have no effect. A URL
 * ending in "?access_token=" or another "=" is incomplete until the caller appends a value, and
 * one ending in "/" expects an id after it. Some constants share one string, such as the three
 * token URLs, so only the request body, above all the grant type, tells those requests apart. The
 * remaining fields are header values and OAuth2 form parameters.
 */
package com.lorrara.net.config;

/**
 * 接口地址
 */
public class NetWorkConfig {


    private static final String PROTOCOL = System.getProperty("lessonapp.api.protocol", "https://");
    private static final String DOMAIN_ADDR = System.getProperty("lessonapp.api.host", "api.lessonapp.example");

    //更新url
    public static final String UPDATE_URL = PROTOCOL + DOMAIN_ADDR + "/ver_check.php";

    // OAuth2 授权令牌服务, 一个http的url，用于获取鉴权令牌access token
    public static final String GET_TOKEN_URL = PROTOCOL + DOMAIN_ADDR + "/oauth2/token";

    //rsa加密
    public static final String RSA_ENCODE_URL = PROTOCOL + DOMAIN_ADDR + "/v1/rsa/encode";

    //rsa解密
    public static final String RSA_DECODE_URL = PROTOCOL + DOMAIN_ADDR + "/v1/rsa/decode";


    //获取用户信息
    public static final String GET_USER_INFO_URL = PROTOCOL + DOMAIN_ADDR + "/v1/account";

    //更新用户信息
    public static final String UPDATE_USER_INFO_URL = PROTOCOL + DOMAIN_ADDR + "/v1/account";

    //判断用户是否已经设置过密码
    public static final String GET_PAY_PSD_STATUS_URL = PROTOCOL + DOMAIN_ADDR + "/v1/account/";

    //刷新access_token
    public static final String REFRESH_TOKEN_URL = PROTOCOL + DOMAIN_ADDR + "/oauth2/token";

    //登录接口
    public static final String LOGIN_BY_MSG_URL = PROTOCOL + DOMAIN_ADDR + "/oauth2/token";

    //发送手机验证码
    public static final String MSG_SEND_SECURITY_CODE_URL = PROTOCOL + DOMAIN_ADDR + "/v1/sms/send";

    //校验手机验证码
    public static final String MSG_CHEECK_SECURITY_CODE_URL = PROTOCOL + DOMAIN_ADDR + "/v1/sms/check";

    //发送邮件验证码
    public static final String EMAIL_SEND_SECURITY_CODE_URL = PROTOCOL + DOMAIN_ADDR + "/v1/email/send";

    //校验邮件验证码
    public static final String EMAIL_CHEECK_SECURITY_CODE_URL = PROTOCOL + DOMAIN_ADDR + "/v1/email/check";

    //注册接口
    public static final String REGISTER_URL = PROTOCOL + DOMAIN_ADDR + "/v1/account/create";

    //判断老师信息是否已经完善
    public static final String CHECK_TEC_INFO_URL = PROTOCOL + DOMAIN_ADDR + "/v1/teacher/check?access_token=";

    //获取老师信息
    public static final String GET_TEC_INFO_URL = PROTOCOL + DOMAIN_ADDR + "/v1/teacher";

    //更新老师信息
    public static final String UPDATE_TEC_INFO_URL = PROTOCOL + DOMAIN_ADDR + "/v1/teacher";

    //验证密码是否正确
    public static final String CHECK_PASSWORD_URL = PROTOCOL + DOMAIN_ADDR + "/v1/account/checkpassword";

    //找回密码
    public static final String FIND_PASSWORD_URL = PROTOCOL + DOMAIN_ADDR + "/v1/account/resetpassword";

    //验证支付密码是否可用
    public static final String CHECK_PAY_PASSWORD_URL = PROTOCOL + DOMAIN_ADDR + "/v1/account/checkpaypwd?access_token=";

    //老师帅选接口
    public static final String SELECT_TEC_URL = PROTOCOL + DOMAIN_ADDR + "/v1/teacher/search?access_token=";

    //获取老师筛选数据
    public static final String FIND_TEC_URL = PROTOCOL + DOMAIN_ADDR + "/v1/teacherfilter/search?access_token=";

    //上传图片接口(新）
    public static final String UPLOADE_FILE_NEW_URL = PROTOCOL + DOMAIN_ADDR + "/v1/uploadgen/upload?access_token=";

    //下载图片
    public static final String DOWNLOADE_FILE_URL = System.getProperty("lessonapp.download.url", "http://img-srv.lessonapp.example/");

    //上传图片接口(老接口）
    public static final String UPLOADE_FILE_URL = PROTOCOL + DOMAIN_ADDR + "/v1/upload/";

    //绑定设备接口
    public static final String CREATE_DEVICE_URL = PROTOCOL + DOMAIN_ADDR + "/v1/devicebind/create?access_token=";

    //获取设备列表
    public static final String GET_DEVICE_LIST_URL = PROTOCOL + DOMAIN_ADDR + "/v1/devicebind?access_token=";

    //获取设备列表(new)
    public static final String GET_DEVICE_LIST_NEW_URL = PROTOCOL + DOMAIN_ADDR + "/v1/devicebindnew/show?access_token=";

    //获取设备详情
    public static final String GET_DEVICE_DETAIL_URL = PROTOCOL + DOMAIN_ADDR + "/v1/devicebind/";

    //更新设备信息
    public static final String UPDATE_DEVICE_URL = PROTOCOL + DOMAIN_ADDR + "/v1/devicebind/";

    //获取设备数量
    public static final String GET_DEVICE_NUM_URL = PROTOCOL + DOMAIN_ADDR + "/v1/devicebind/count?access_token=";

    //获取消息列表
    public static final String GET_MESSAGE_LIST_URL = PROTOCOL + DOMAIN_ADDR + "/v1/message?access_token=";

    //更新消息状态（已读）
    public static final String UPDATE_MESSAGE_STATUS_URL = PROTOCOL + DOMAIN_ADDR + "/v1/message/";

    //获取消息详情
    public static final String GET_MESSAGE_DETAIL_URL = PROTOCOL + DOMAIN_ADDR + "/v1/message/";

    //获取最近课程列表
    public static final String GET_RECENT_COURSE_URL = PROTOCOL + DOMAIN_ADDR + "/v1/course?access_token=";

    //创建课程
    public static final String CREATE_COURSE_URL = PROTOCOL + DOMAIN_ADDR + "/v1/course/create?access_token=";

    //更新课程状态
    public static final String GET_COURSE_STATUS_URL = PROTOCOL + DOMAIN_ADDR + "/v1/course/update?access_token=";

    //获取课程列表
    public static final String GET_COURSE_LIST_URL = PROTOCOL + DOMAIN_ADDR + "/v1/course?access_token=";

    //获取学生所有课程
    public static final String GET_STUDENT_COURSE_LIST_URL = PROTOCOL + DOMAIN_ADDR + "/v1/course";

    //获取课程信息
    public static final String GET_COURSE_INFO_URL = PROTOCOL + DOMAIN_ADDR + "/v1/courseinfo/";

    //获取所有课程信息
    public static final String GET_ALL_COURSE_INFO_URL = PROTOCOL + DOMAIN_ADDR + "/v1/courseinfo?access_token=";

    //获取老师等级设置列表
    public static final String GET_TEACH_PRICE_LIST_URL = PROTOCOL + DOMAIN_ADDR + "/v1/teacherprize?access_token=";

    //更新等级设置
    public static final String UPDATE_TEACH_PRICE_URL = PROTOCOL + DOMAIN_ADDR + "/v1/teacherprize/";

    //删除等级设置
    public static final String DELETE_TEACH_PRICE_URL = PROTOCOL + DOMAIN_ADDR + "/v1/teacherprize/";

    //创建新的老师等级设置
    public static final String CREATE_TEACH_PRICE_URL = PROTOCOL + DOMAIN_ADDR + "/v1/teacherprize/create?access_token=";

    //获取新的老师等级设置
    public static final String GET_TEACH_PRICE_LIST_NEW_URL = PROTOCOL + DOMAIN_ADDR + "/v1/teacherprize/index?access_token=";

    //更新新的老师等级设置
    public static final String UPDATE_TEACH_PRICE_NEW_URL = PROTOCOL + DOMAIN_ADDR + "/v1/teacherprize/update?access_token=";

    //创建新的老师等级设置
    public static final String CREATE_NEW_TEACH_PRICE_URL = PROTOCOL + DOMAIN_ADDR + "/v1/teacherprize/create?access_token=";

    //获取订单列表
    public static final String GET_ORDER_LIST_URL = PROTOCOL + DOMAIN_ADDR + "/v1/order?access_token=";

    //获取订单详情
    public static final String GET_ORDER_DETAIL_URL = PROTOCOL + DOMAIN_ADDR + "/v1/order";

    //课程统计
    public static final String COURSSE_STATISTICS_URL = PROTOCOL + DOMAIN_ADDR + "/v1/course/stats?access_token=";

    //获取学生列表信息
    public static final String GET_STUDENT_URL = PROTOCOL + DOMAIN_ADDR + "/v1/student?access_token=";

    //获取学生信息
    public static final String GET_STUDENT_INFO_URL = PROTOCOL + DOMAIN_ADDR + "/v1/student/";

    //获取学生详情
    public static final String GET_STUDENT_DETAIL_URL = PROTOCOL + DOMAIN_ADDR + "/v1/student/";

    //更新学生信息
    public static final String UPDATE_STUDENT_INFO_URL = PROTOCOL + DOMAIN_ADDR + "/v1/student/";

    //获取学生数量
    public static final String GET_STUDENT_NUM_URL = PROTOCOL + DOMAIN_ADDR + "/v1/student/count?access_token=";

    //获取学生相关数量
    public static final String GET_NUM_URL = PROTOCOL + DOMAIN_ADDR + "/v1/student/counts?access_token=";

    // 根据id查询课程形式
    public static final String GET_SUBJECT_LIST_URL = PROTOCOL + DOMAIN_ADDR + "/v1/subject?access_token=";

    //删除课程
    public static final String DELETE_COURSE_URL = PROTOCOL + DOMAIN_ADDR + "/v1/course/";

    //获取提现界面银行列表
    public static final String GET_BANK_LIST_URL = PROTOCOL + DOMAIN_ADDR + "/v1/bank?access_token=";

    //提现
    public static final String WITH_DRAW_URL = PROTOCOL + DOMAIN_ADDR + "/v1/wallet/withdraw?access_token=";

    //查看老师评价数量
    public static final String GET_ASSESS_NUM_URL = PROTOCOL + DOMAIN_ADDR + "/v1/comment/count?tuid=";

    //查看评价详情
    public static final String GET_ASSESS_DETAIL_URL = PROTOCOL + DOMAIN_ADDR + "/v1/comment/";

    //查看绑定银行列表
    public static final String GET_BIND_BANK_URL = PROTOCOL + DOMAIN_ADDR + "/v1/bankbind?access_token=";

    //绑定银行卡
    public static final String BIND_BANK_URL = PROTOCOL + DOMAIN_ADDR + "/v1/bankbind/create?access_token=";

    //删除工作经历
    public static final String DELETE_WORK_HISTORY_URL = PROTOCOL + DOMAIN_ADDR + "/v1/workhistory";

    //查看工作经历
    public static final String GET_WORK_HISTORY_URL = PROTOCOL + DOMAIN_ADDR + "/v1/workhistory?access_token=";

    //更新工作经历
    public static final String UPDATE_WORK_HISTORY_URL = PROTOCOL + DOMAIN_ADDR + "/v1/workhistory";

    //添加工作经历
    public static final String ADD_WORK_HISTORY_URL = PROTOCOL + DOMAIN_ADDR + "/v1/workhistory/create?access_token=";

    //上传老师照片
    public static final String CREATE_GALLERY_URL = PROTOCOL + DOMAIN_ADDR + "/v1/teacher/photo?access_token=";

    //获取老师照片
    public static final String SHOW_GALLERY_URL = PROTOCOL + DOMAIN_ADDR + "/v1/teacher/showphoto?access_token=";

    //上传学生照片
    public static final String UPDATE_STU_IMAGE_URL = PROTOCOL + DOMAIN_ADDR + "/v1/student/uploadhead?access_token=";
    //上传老师头像
    public static final String UPDATE_IMAGE_TEC_URL = PROTOCOL + DOMAIN_ADDR + "/v1/teacher/teacherhead?access_token=";
    //显示老师头像
    public static final String FIND_IMAGE_TEC_URL = PROTOCOL + DOMAIN_ADDR + "/v1/teacher/findhead?access_token=";
    //显示学生头像
    public static final String FIND_STU_IMAGE_URL = PROTOCOL + DOMAIN_ADDR + "/v1/student/findhead?access_token=";

    // 上传上课时间
    public static final String CREATE_LECTURE_TIME_URL = PROTOCOL + DOMAIN_ADDR + "/v1/lecturetime/create?access_token=";

    // 查看上课时间
    public static final String GET_LECTURE_TIME_LIST_URL = PROTOCOL + DOMAIN_ADDR + "/v1/lecturetime?access_token=";

    //获取支付宝签名
    public static final String GET_ALIPAY_SIGN_URL = PROTOCOL + DOMAIN_ADDR + "/v1/alipay/sign?access_token=";

    //创建微信订单
    public static final String CREAT_WECHAT_ORSER_URL = PROTOCOL + DOMAIN_ADDR + "/v1/wxpay/create?access_token=";

    //创建订单
    public static final String CREATE_ORDER_URL = PROTOCOL + DOMAIN_ADDR + "/v1/order/create?access_token=";

    //添加评论
    public static final String ADD_COMMENT_URL = PROTOCOL + DOMAIN_ADDR + "/v1/comment/create?access_token=";

    //更新课程
    public static final String UPDATE_COURSE_URL = PROTOCOL + DOMAIN_ADDR + "/v1/course/";

    //添加关注
    public static final String ADD_ATTENTION_URL = PROTOCOL + DOMAIN_ADDR + "/v1/follow/create?access_token=";

    //取消关注
    public static final String DELETE_ATTENTION_URL = PROTOCOL + DOMAIN_ADDR + "/v1/follow/";
    //意见反馈
    public static final String FEEDBACK_URL = PROTOCOL + DOMAIN_ADDR + "/v1/feedback/create?access_token=";
    //获取未读消息数量
    public static final String UGET_UNREAD_MESSAGE_NUM_URL = PROTOCOL + DOMAIN_ADDR + "/v1/message/count?access_token=";
    //删除全部消息
    public static final String DELETE_MESSAGE_URL = PROTOCOL + DOMAIN_ADDR + "/v1/message/deleteall?access_token=";
    //检查邀请码是否存在
    public static final String CHECK_INVITATION_CODE_URL = PROTOCOL + DOMAIN_ADDR + "/v1/invitecode/check?access_token=";
    //获取账户流水
    public static final String GET_ACCOUNT_FLOW_URL = PROTOCOL + DOMAIN_ADDR + "/v1/accountflow?access_token=";
    //获取邀请码
    public static final String GET_INVITATION_CODE_URL = PROTOCOL + DOMAIN_ADDR + "/v1/invitecode?access_token=";
    //通过邀请码注册
    public static final String REGISTER_INVITATION_CODE_URL = PROTOCOL + DOMAIN_ADDR + "/v1/account/createbyinvite";
    //扫码登录返回tokenid
    public static final String SCANNING_TOKEN_URL = PROTOCOL + DOMAIN_ADDR + "/v1/device/accesstoken";
    //获取关注的老师列表
    public static final String GET_ATTENTION_LIST_URL = PROTOCOL + DOMAIN_ADDR + "/v1/follow?access_token=";
    //获取关注的老师数量
    public static final String GET_ATTENTION_COUNT_URL = PROTOCOL + DOMAIN_ADDR + "/v1/follow/count?access_token=";
    //获取taskID
    public static final String GET_TASKID_URL = PROTOCOL + DOMAIN_ADDR + "/v1/device/taskid";
    //资质申请
    public static final String CREATE_INITIATION_URL = PROTOCOL + DOMAIN_ADDR + "/v1/teacher/initiation?access_token=";
    //查看资质申请详情
    public static final String SHOW_INITIATION_URL = PROTOCOL + DOMAIN_ADDR + "/v1/teacher/showinit?access_token=";
    //上传个人信息
    public static final String UPLOAD_VERIFY_INFO_URL = PROTOCOL + DOMAIN_ADDR + "/v1/verifyinfo/create?access_token=";
    //查看个人信息上传状态
    public static final String GET_VERIFY_INFO_STATUS_URL = PROTOCOL + DOMAIN_ADDR + "/v1/verify?access_token=";
    //获取老师筛选种类
    public static final String FILTER_LIST_URL = PROTOCOL + DOMAIN_ADDR + "/v1/teacherfilter/view?access_token=";
    //检测更新
    public static final String CHECK_UPDATE_URL = PROTOCOL + DOMAIN_ADDR + "/v1/software/checkupdate?type=";
    //查询taskid状态
    public static final String GET_TASKID_STATUS_URL = PROTOCOL + DOMAIN_ADDR + "/v1/device/taskstatus?taskid=";
    //请求二维码链接
    public static final String GENERATE_QR_CODE_URL = PROTOCOL + DOMAIN_ADDR + "/v1/device/qrcode?content=";
    //获取扫码登录时获取验证key的地址
    public static final String GET_SCANNING_KEY_URL = PROTOCOL + DOMAIN_ADDR + "/v1/device/loginkey";
    //扫码登录时获取token值
    public static final String GET_SCANNING_TOKEN_URL = PROTOCOL + DOMAIN_ADDR + "/v1/device/getaccesstoken";
    //提交异常日志
    public static final String UPLOAD_EXCEPTION_LOGS_URL = PROTOCOL + DOMAIN_ADDR + "/v1/logs/add";
    //获取交易记录
    public static final String GET_TRDE_RECORDS_URL = PROTOCOL + DOMAIN_ADDR + "/v1/teacher/traderecords?access_token=";
    //删除作品集
    public static final String DELETE_VIDEO_URL = PROTOCOL + DOMAIN_ADDR + "/v1/video/delete?access_token=";
    //更新视频
    public static final String UPDATE_VIDEO_URL = PROTOCOL + DOMAIN_ADDR + "/v1/video/update?access_token=";
    //上传视频
    public static final String VIDEO_UPLOAD_URL = PROTOCOL + DOMAIN_ADDR + "/v1/video/upload?access_token=";
    //查看作品集
    public static final String GET_VIDEO_URL = PROTOCOL + DOMAIN_ADDR + "/v1/video/view?access_token=";
    //获取视频上传token
    public static final String VIDEO_TOKEN_URL = PROTOCOL + DOMAIN_ADDR + "/v1/qiniu/token?access_token=";
    //解绑银行卡
    public static final String UNBIND_BANK_URL = PROTOCOL + DOMAIN_ADDR + "/v1/bankbind/relieve?access_token=";
    //通过id查看设备详情
    public static final String GET_TASKID_INFO_URL = PROTOCOL + DOMAIN_ADDR + "/v1/devicebindnew/search?access_token=";
    //获取老师筛选年龄
    public static final String GET_TEC_AGE_RANGE_URL = PROTOCOL + DOMAIN_ADDR + "/v1/sagerange?access_token=";
    //获取关注老师的学生数量
    public static final String GET_TEC_ATTENTION_URL = PROTOCOL + DOMAIN_ADDR + "/v1/follow/studentnum?access_token=";
    //购买课程
    public static final String BUY_COURSE_URL = PROTOCOL + DOMAIN_ADDR + "/v1/course/create?access_token=";

    //header(参数)
    public static final String HEADER_ACCEPT = "application/json";
    /**
     * Together with HEADER_ACCEPT this fixes the exchange format. Request bodies are form-encoded
     * key=value pairs, and responses are requested as JSON. The OAuth2 values below are plain
     * strings that go directly into such pairs.
     */
    public static final String HEADER_CONTENT_TYPE = "application/x-www-form-urlencoded";


    //请求msg头文件中的参数(参数)
    public static final String KEY = "aW9zX2FuZHJvaWRfa2V5"; //验证key,固定值
    /**
     * KEY is the fixed verification value named in its own comment and is used exactly as written.
     * This expiry value is held as a String rather than an int, so it goes into a form field or
     * header beside KEY with no conversion.
     */
    public static final String REQUEST_SEND_MESSAGE_EXPIRE = "1";//发送短信的时效性


    //请求body中的参数(参数)
    public static final String PARAMS_GRANT_TYPE_GET_TOKEN = "password";
    /**
     * GET_TOKEN_URL, REFRESH_TOKEN_URL and LOGIN_BY_MSG_URL are the same address, so the grant
     * type in the body is what selects the flow. "password" is for account-and-password login, and
     * this value is for renewing tokens with a refresh token. Each constant must be paired with
     * the request parameters of its own flow, because the address alone does not distinguish them.
     */
    public static final String PARAMS_GRANT_TYPE_REFRESH_TOKEN = "refresh_token";
    /**
     * This value is not one of the standard OAuth2 grant types. It marks SMS-code login against
     * LOGIN_BY_MSG_URL, which shares its address with the other token URLs.
     */
    public static final String PARAMS_GRANT_TYPE_LOGIN_BY_MSG = "user_sms";
    /**
     * Grant type for device scan login. Unlike the three grants above, it goes with the separate
     * scan-login client id and secret at the end of this class, not with PARAMS_CLIENT_ID and
     * PARAMS_CLIENT_SECRET.
     */
    public static final String PARAMS_GRANT_TYPE_SCANING_LOGIN = "device";
    /**
     * Client id sent with the password, refresh_token and user_sms grants. PARAMS_CLIENT_SECRET
     * below is its pair, and the two must be changed together to stay a matching set.
     */
    public static final String PARAMS_CLIENT_ID = "YOUR_CLIENT_ID";
    public static final String PARAMS_CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    /**
     * Client id for the device grant only. Its secret is the next field, and mixing either with
     * the ordinary client pair gives a set that does not belong together.
     */
    public static final String PARAMS_CLIENT_ID_SCANING_LOGIN = "YOUR_SCAN_LOGIN_CLIENT_ID";
    public static final String PARAMS_CLIENT_SECRET_SCANING_LOGIN = "YOUR_SCAN_LOGIN_CLIENT_SECRET";
}
