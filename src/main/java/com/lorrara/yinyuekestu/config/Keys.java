/*
 * Gathers int request and message codes and string keys shared across screens. Several string
 * values equal literals used elsewhere, so changing one can split the readers and writers of the
 * same entry.
 */
package com.lorrara.yinyuekestu.config;

public class Keys {

	/**
	 * Pick, take and cutting use 0, 1 and 2, which are distinct so a result handler can tell which
	 * photo step returned.
	 */
	public static final int REQUESTCODE_PICK = 0;//裁剪取来的图片

	public static final int REQUESTCODE_TAKE = 1;//裁剪拍来的图片

	public static final int REQUESTCODE_CUTTING = 2;//获取裁剪后的图片

	/**
	 * 0x31 is 49 in decimal.
	 */
	public static final int SWEEP_CODE = 0x31; // 扫描码

	public static final int CANCEL_COURSE       = 1;

	public static final String CANCEL_COURSE_ID = "cancel_ourse_id";

	public static final int ASSESS_TEAC_COURSE = 2;

	/**
	 * Same string as SharedPreferencesKey.USER_SUID.
	 */
	public static final String SUID = "student_uid";

	/**
	 * Same literal as the access_token keys in WilddogConfig.
	 */
	public static final String TOKEN = "access_token";

	public static final String BIND ="bind";

	public static final String REGISTER ="register";

	public static final String QUICKLOGIN ="quick_login";

	public static final String RESETPASSWAORD ="resetpassword";

	public static final String EXITLOGIN = "exit_login";

	public static final String MOBILE = "user_mobile";

	/**
	 * Differs from SharedPreferencesKey.AMOUNTNUM, useable_amount_num, so the two name separate
	 * entries.
	 */
	public static final String USERAMOUNT ="useable_amounut";

	/**
	 * Pay types are String codes "1" to "3"; compare them with equals, not ==.
	 */
	public static final String PAY_TYPE_ALIPAY = "1"; //支付宝支付

	public static final String PAY_TYPE_WECHAT = "2"; //微信支付

	public static final String PAY_TYPE_UNION = "3";	//银联支付

	public static final String PAY_CARD_SELECT = "current_selected_card";  //充值卡

	public static final String SELECTIONAMOUNTPOSITION = "selection_recharge_amount_position";  //充值金额选中位置

	public static final String SELECT_SUBJECT_NAME = "select_subject_name";

	public static final String SELECT_WORK_AGE_NAME = "select_work_age_name";

	/**
	 * 999 does not collide with any other int code in this class.
	 */
	public static final int ALIPAY_PAY_FLAG = 999;

	/**
	 * 0x00001000 is 4096, a single set bit.
	 */
	public static final int CLEAR_MESSAGE = 0x00001000;   //清空消息

	public static final String RESET_PW_ACCOUNT = "reset_pw_mobile";

	public static final String RESET_TOKEN = "reset_password_token";

	public static final String TEACHERRESULT = "teacher_result";

	public static final String JUDGE_SETPHOTO_WAY = "judge_set_photo_way";

	public static final int CONFIRM_UPDATE_APK = 3;     //提示升级title

	public static final String CLICKEDIMAGEURL = "clicked_image_url";

	public static final String CLIP_PHOTO_PATH = "clip_photo_path";

	public static final String SELECT_PHOTO_PATH = "select_photo_path";

	public static final String CURR_HEAD_IMG = "cur_head_img";

	public static final String WIFIPW = "personal_device_wifi_password";

	public static final String BEGIN_FRAGMENT = "begin_fragment";

	public static final String CURRSUBFRAGMENT = "current_sub_fragment";

	public static final String FROM_RECHARGE = "which_fragment_to_recharge";

	public static final String CURRCOURSEIDS = "current_course_ids";  //串联课程记录下来的当课程的courseid

	public static final String EXPIREDCOURSEIDS = "expire_course_ids";

	public static final String ISHASINTERCEPT = "is_has_intercept_fragment_back";  //返回时是否拦截返回事件 yes or no

	public static final String TEAC_INFO_CHANGE_CARE_UCID = "teacher_info_change_care_ucid";

	public static final String TEACINFO_CARE_ID = "teacher_info_care_id";  //从个人中心点击我的关注进入教师的fid

	public static final String STUDENT_INFO = "student_information" ;

	/**
	 * Same literal that NetState uses with GlobalMap, where an Integer 1 means logged in and -1 is
	 * written when the network drops.
	 */
	public static final String SUCCESS_LOGIN = "success_login" ;

	public static final String PAY_SUCCESS = "pay_success" ;

	public static final String SELECT_WIFI_TYPE = "select_wifi_type" ;

}
