/*
 * Runs the follow and unfollow flows for teachers against the server and keeps the client-side
 * follow state in step. addCare and cancelCare send the request and disable the tapped icon until
 * a callback re-enables it. On success they update either a list adapter with its uid list or,
 * when none is given, the GlobalMap entries used by the teacher page. getCareList fills
 * careResultList, which setAdapter hands to a CareListAdapter, and a row click runs setTeacInfo
 * before opening TeacherInfoActivity. canceledIdList is shared across these calls and records care
 * ids cancelled in this instance, so a clicked row then reports "-1" instead of a stale id.
 */
package com.lorrara.yinyuekestu.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.lorrara.net.HttpUtils;
import com.lorrara.net.method.StuHttpApi;
import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.activity.teachertnfoactivity.TeacherInfoActivity;
import com.lorrara.yinyuekestu.adapter.CareListAdapter;
import com.lorrara.yinyuekestu.app.LorraRaSApplication;
import com.lorrara.yinyuekestu.base.BaseFragment;
import com.lorrara.yinyuekestu.cache.GlobalMap;
import com.lorrara.yinyuekestu.config.UMengAnalyticsConfig;
import com.lorrara.yinyuekestu.model.result.AddCareResult;
import com.lorrara.yinyuekestu.model.result.ErrorResult;
import com.lorrara.yinyuekestu.model.result.GetCareListResult;
import com.lorrara.yinyuekestu.model.result.TeacherResult;
import com.lorrara.yinyuekestu.model.result.TuidAndCidResult;
import com.lorrara.yinyuekestu.util.LogUtils;
import com.lorrara.yinyuekestu.util.ToastUtil;
import com.lorrara.yinyuekestu.util.UMengAnalyticsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:与关注相关的业务
 */
public class AboutCareService {
    private final String TAG = "AboutCareService";
    /**
     * Application instance used as the request context by cancelCare; addCare and getCareList use
     * their own Context parameter instead.
     */
    private LorraRaSApplication context;
    /**
     * Rows of the follow list. getCareList clears and refills it in place, addCare patches care
     * ids into it, and setAdapter passes this same instance to the adapter.
     */
    private List<GetCareListResult> careResultList = new ArrayList<>();
    /**
     * Null until setAdapter runs; getCareList checks it to choose between refreshing and building
     * an adapter. The cancelCare parameter of the same name shadows it.
     */
    private CareListAdapter careListAdapter;
    private ViewSaveService viewSaveService;
    /**
     * Care id of the row last clicked, or "-1" when that id is in canceledIdList.
     */
    private String careId;
    // 保存已经取消的CareId的集合
    private List<String> canceledIdList = new ArrayList<>();

    public AboutCareService() {
        context = LorraRaSApplication.getInstance();
        viewSaveService = new ViewSaveService();
    }

    /**
     * 添加关注老师
     *
     * @param teacherUid 搜索老师之后选择的老师的uid
     */
    public void addCare(String teacherUid, ImageView teacListAddCare, Context context, final BaseAdapter adapter, final List<String> caredTeacUIdList) {
        // Disabled before the request to stop repeated taps; every callback path that re-enables
        // it must be kept, or the button stays dead.
        // With a null uid no request is sent, so the view is not disabled.
        if (teacherUid != null) viewSaveService.setViewUnEnabled(teacListAddCare);
        if (teacherUid == null) ToastUtil.showMsgShort("您确定已选择老师了吗？");
        else {
            //关注的老师的uid
            final String uid = teacherUid;
            // The token is read from GlobalMap on every call rather than kept in a field.
            String access_token = (String) GlobalMap.getValue("access_token", false);
            // Here context is the method parameter, which shadows the application field.
            StuHttpApi.addAttention(context, uid, access_token, new HttpUtils.OnConnectionListerner() {
                @Override
                public void onSuccessConnection(String result) {
                    // Re-enabled before parsing, so a reply that is unparseable or reports failure
                    // still frees the button.
                    viewSaveService.setViewEnabled(teacListAddCare);
                    Log.d("找老师主页添加关注：", "连接成功: " + result);
                    // A body that is not a JSON object yields null and falls into the 关注失败 branch.
                    AddCareResult addCareResult = JSON.isValidObject(result) ? JSON.parseObject(result, AddCareResult.class) : null;
                    //如果调用添加关注的接口成功
                    if (addCareResult != null && addCareResult.getError() == null
                            && uid.equals(addCareResult.getFollow_uid())) {
                        // The new care id. The list branch writes it into careResultList rows with
                        // the same uid, so a later click in setTeacInfo reports it. It is also
                        // removed from canceledIdList, so it is not turned into "-1": if id "12"
                        // was cancelled earlier and comes back for uid "7", row "7" gets "12" and
                        // "12" leaves the cancelled list.
                        final String cid = String.valueOf(addCareResult.getId());
                        ToastUtil.showMsgShort("关注成功");
                        teacListAddCare.setImageResource(R.drawable.yiguanzhu);
                        if (adapter != null && caredTeacUIdList != null) {
                            // No duplicate check, so following the same uid twice leaves two
                            // entries in the caller's list.
                            caredTeacUIdList.add(teacherUid);
                            //重新关注后从已取消的集合中移除
                            if (canceledIdList.contains(cid)) canceledIdList.remove(cid);
                            for (GetCareListResult care : careResultList) if (uid.equals(care.getUid())) care.setId(cid);
                            adapter.notifyDataSetChanged();
                        } else {
                            //保存老师的uid和关注id
                            setTeacherInfoCareUid(addCareResult.getFollow_uid(), cid);
                            GlobalMap.putValue("teacher_info_care_id", String.valueOf(addCareResult.getId()));
                        }
                    }
                    //否则，关注失败
                    else ToastUtil.showMsgShort("关注失败");
                }

                @Override
                public void onFailConnection(String message, int code) {
                    Log.d("找老师主页添加关注：", "连接错误: " + message + "连接错误状态码： " + code);
                    // Besides logging, this only re-enables the icon; no toast is shown and its
                    // image is left as it was.
                    viewSaveService.setViewEnabled(teacListAddCare);
                }

                @Override
                public void isConnection(boolean isConnection, String type) {
                    Log.d("找老师主页添加关注：", "是否连接: " + isConnection + "连接类型： " + type);
                }
            });
        }
    }

    /**
     * 取消关注老师
     *
     * @param id                   将要取消的关注的id
     */
    public void cancelCare(final String id, final String tuid,
                           final CareListAdapter careListAdapter,
                           final List<String> caredTeacUidList, final int position, final ImageView teaInfoCare) {
        // Both onSuccessConnection and onFailConnection re-enable this view, so neither callback
        // may drop that call.
        viewSaveService.setViewUnEnabled(teaInfoCare);
        LogUtils.info("cancelCare", "id： " + id, 0);
        String access_token = (String) GlobalMap.getValue("access_token", false);
        // A reply with an error is shown as "取消失败" and changes nothing; any other reply that
        // reaches the success callback is shown as "取消成功".
        StuHttpApi.cancleAttention(context, id, access_token, new HttpUtils.OnConnectionListerner() {
            @Override
            public void onSuccessConnection(String result) {
                viewSaveService.setViewEnabled(teaInfoCare);
                Log.d("取消关注：", "连接成功: " + result);
                ErrorResult errorResult = JSON.isValidObject(result) ? JSON.parseObject(result, ErrorResult.class) : null;
                if (errorResult != null && errorResult.getError() != null) {
                    ToastUtil.showMsgShort("取消失败");
                    return;
                }
                ToastUtil.showMsgShort("取消成功");
                // The uid leaves the caller's list and the care id joins canceledIdList, so a
                // later row click in setTeacInfo maps it to "-1". List.remove(Object) drops only
                // the first matching uid.
                if (careListAdapter != null && caredTeacUidList != null) {
                    caredTeacUidList.remove(tuid);
                    canceledIdList.add(id);
                    careListAdapter.notifyDataSetChanged();
                    LogUtils.info(TAG, "canceledIdList: " + canceledIdList, 0);
                } else {
                    // The change is toggled in GlobalMap and the teacher page's care id is set to
                    // "-1", the same not-followed marker that setTeacInfo writes.
                    setTeacherInfoCareUid(tuid, id);
                    GlobalMap.putValue("teacher_info_care_id", "-1");
                }
                // Null-checked only here, so the image changes only when a view was passed.
                if (teaInfoCare != null) teaInfoCare.setImageResource(R.drawable.weiguanzhuwomen);
            }

            @Override
            public void onFailConnection(String message, int code) {
                Log.d("取消关注：", "连接错误: " + message + "连接错误状态码： " + code);
                viewSaveService.setViewEnabled(teaInfoCare);
            }

            @Override
            public void isConnection(boolean isConnection, String type) {
                Log.d("取消关注：", "是否连接: " + isConnection + "连接类型： " + type);
            }
        });
    }

    /**
     * 获取已关注老师的数据
     *
     * @param context
     * @param fragment
     * @param listView
     * @param isUpdate
     */
    public void getCareList(final Context context, final BaseFragment fragment, final ListView listView, final boolean isUpdate) {
        String access_token = (String) GlobalMap.getValue("access_token", false);
        StuHttpApi.getAttentionList(context, access_token, new HttpUtils.OnConnectionListerner() {

            @Override
            public void onSuccessConnection(String result) {
                Log.d("获取我的关注列表：", "连接成功: " + result);
                // The error body is an object and the list is an array; parsing any array, the
                // empty one too, as an object throws JSONException, which is what sends control to
                // the list branch.
                try {
                    //当返回错误信息时，数据的格式与其他的不一样，所有使用try捕获异常
                    //首先转为对象，来判断是否是错误信息
                    ErrorResult errorResult = JSON.toJavaObject(JSON.parseObject(result), ErrorResult.class);
                    // A valid object without error_code does nothing: no toast, and the list is
                    // left as it was.
                    if (errorResult != null && errorResult.getError_code() != null) {
                        ToastUtil.showMsgShort("数据请求失败");
                    }

                } catch (JSONException e) {
                    //如果不是错误信息，就转换为list集合
                    List<GetCareListResult> list = JSON.isValidArray(result) ? JSON.parseArray(result, GetCareListResult.class) : null;
                    //判断是否有数据返回，空列表也要清空显示
                    if (list != null) {
                        // The list is refilled rather than replaced, so the instance given to the
                        // adapter in setAdapter is still the one holding the data. With isUpdate
                        // false, or before any adapter exists, setAdapter builds a new adapter and
                        // a new click listener.
                        careResultList.clear();
                        careResultList.addAll(list);
                        //如果数据已经加载了
                        if (isUpdate && careListAdapter != null) {
                            //直接更新
                            careListAdapter.notifyDataSetChanged();
                        } else {
                            //否则初始化adapter
                            setAdapter(context, fragment, listView);
                        }
                    }
                }
            }

            @Override
            public void onFailConnection(String message, int code) {
                // A failure is only logged; careResultList and any adapter already shown are left
                // unchanged.
                Log.d("获取我的关注列表：", "连接错误: " + message + "连接错误状态码： " + code);
            }

            @Override
            public void isConnection(boolean isConnection, String type) {
                Log.d("获取我的关注列表：", "是否连接: " + isConnection + "连接类型： " + type);
            }
        });
    }

    /**
     * 当获取服务器的关注老师列表之后，为listview设置adapter
     */
    private void setAdapter(Context context, final BaseFragment fragment, ListView listView) {
        // Always true in this class, because the field is assigned at its declaration and never
        // reassigned.
        if (careResultList != null) {
            // Passes this service to the adapter and replaces any earlier adapter and click
            // listener on the ListView.
            careListAdapter = new CareListAdapter(context, careResultList, this);
            listView.setAdapter(careListAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The click is counted for analytics before any navigation.
                    UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.MY_ATTENTION_ITEMLAY);
                    // Must run before goTeacherInfo so the row's data and care id are already in
                    // GlobalMap when the page opens.
                    setTeacInfo(careResultList, position);
                    goTeacherInfo(fragment);
                }
            });

        }
    }

    /**
     * 当点击listview某条之后的处理结果,将老师的信息全部保存起来
     */
    protected void setTeacInfo(List<GetCareListResult> list, int position) {
        // position must be within the list's bounds, or List.get throws IndexOutOfBoundsException.
        GetCareListResult careResult = list.get(position);
        TeacherResult teacherResult = new TeacherResult();
        String video = careResult.getVideo();
        String teacName = careResult.getName();
        String teacGender = careResult.getGender();
        String age = careResult.getAges();
        String price = careResult.getCourse_price();
        String workAge = careResult.getSchool_age();
        String subjectName = careResult.getSubject_name();
        String schoolName = careResult.getSchool_name();
        String major = careResult.getMajor();
        String education = careResult.getEducation();
        String uid = careResult.getUid();
        // 将老师的关注Id传递给老师主页
        careId = careResult.getId();
        // 如果被取消关注

        if (canceledIdList != null && canceledIdList.size() > 0 && canceledIdList.contains(careId)) {
            //重新赋值一个-1
            careId = "-1";
            LogUtils.info(TAG, "careId0: " + careId, 0);
        }
        // 将CareId传递给老师主页
        LogUtils.info(TAG, "careId1: " + careId, 0);
        // Stored before the defaults below, so it is the raw id or "-1"; a row without an id
        // passes null through here.
        GlobalMap.putValue("teacher_info_care_id", careId);
        //为空的字段统一赋默认值
        if (TextUtils.isEmpty(teacName)) teacName = "姓名";
        if (TextUtils.isEmpty(teacGender)) teacGender = "性别";
        if (TextUtils.isEmpty(age)) age = "0";
        if (TextUtils.isEmpty(price)) price = "0";
        if (TextUtils.isEmpty(workAge)) workAge = "0";
        // Empty subject name is left unchanged.
        if (TextUtils.isEmpty(subjectName)) {}
        if (TextUtils.isEmpty(schoolName)) schoolName = "院校";
        if (TextUtils.isEmpty(major)) major = "专业";
        if (TextUtils.isEmpty(education)) education = "学历";
        if (TextUtils.isEmpty(uid)) uid = "0";

        // uid, age and workAge must be integer strings and price a decimal string; a non-empty,
        // non-numeric value makes valueOf throw NumberFormatException. E.g. an empty age becomes
        // "0" and then 0.
        teacherResult.setUid(Integer.valueOf(uid));
        teacherResult.setName(teacName);
        teacherResult.setSubject_name(subjectName);
        teacherResult.setSchool_name(schoolName);
        teacherResult.setAges(Integer.valueOf(age));
        teacherResult.setMajor(major);
        teacherResult.setEducation(education);
        teacherResult.setSchool_age(Integer.valueOf(workAge));
        teacherResult.setCourse_price(Float.valueOf(price));
        // video is copied with no default, so it may stay null or empty.
        teacherResult.setVideo(video);
        teacherResult.setGender(teacGender);
        // Overwrites any earlier teacher_result, so only the last clicked row is kept.
        GlobalMap.putValue("teacher_result", teacherResult);
    }

    /**
     * 跳转到老师主页
     *
     * @param fragment
     */
    private void goTeacherInfo(final BaseFragment fragment) {
        // Passes an empty Intent; the teacher's data is already in GlobalMap under teacher_result
        // and teacher_info_care_id.
        fragment.startActivity(fragment.getActivity(), TeacherInfoActivity.class, new Intent(), false);
    }

    /**
     * 关注状态改变时，将该老师的uid和关注id放到map中保存；若已有记录，则清除该记录
     */
    private void setTeacherInfoCareUid(String follow_uid, String cid) {
        // Works as a toggle: with no saved entry, the uid and cid are stored; with one present,
        // the entry is removed, whichever teacher it held, and the new values are dropped. E.g.
        // following and then unfollowing the same teacher leaves no entry, because the two changes
        // cancel out.
        Object obj = GlobalMap.getValue("teacher_info_change_care_ucid");
        TuidAndCidResult result = new TuidAndCidResult();
        result.setUid(follow_uid);
        result.setCid(cid);
        if (obj == null) {
            GlobalMap.putValue("teacher_info_change_care_ucid", result);
        } else GlobalMap.removeValue("teacher_info_change_care_ucid");
    }

}
