/*
 * Loads, pages and displays a list of teachers matching the chosen filters in a pull-to-refresh
 * list, and tracks which teachers the student follows. The host passes filters to the constructor
 * and must inject the views and token through the setters before calling refreshTeacherListInfo.
 * The first non-empty refresh creates the adapter, which then fetches the follow list. Follow
 * state lives in two parallel lists: the uid strings the adapter reads, and the follow records
 * with ids that item clicks use. These are kept in step by getCareList, addCare and
 * notifyAdapterUpdate. repeatLogin gets a new token from stored credentials and then refreshes.
 */
package com.lorrara.yinyuekestu.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorrara.net.HttpUtils;
import com.lorrara.net.method.ComHttpApi;
import com.lorrara.net.method.StuHttpApi;
import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.activity.LoginActivity;
import com.lorrara.yinyuekestu.activity.teachertnfoactivity.TeacherInfoActivity;
import com.lorrara.yinyuekestu.adapter.TeacherListAdapter;
import com.lorrara.yinyuekestu.app.LorraRaSApplication;
import com.lorrara.yinyuekestu.cache.GlobalMap;
import com.lorrara.yinyuekestu.config.UMengAnalyticsConfig;
import com.lorrara.yinyuekestu.fragment.findteacher.IndexFindTeacherFragment;
import com.lorrara.yinyuekestu.model.result.AddCareResult;
import com.lorrara.yinyuekestu.model.result.ErrorResult;
import com.lorrara.yinyuekestu.model.result.FilterTypeResult;
import com.lorrara.yinyuekestu.model.result.GetCareListResult;
import com.lorrara.yinyuekestu.model.result.LoginResult;
import com.lorrara.yinyuekestu.model.result.TeacherResult;
import com.lorrara.yinyuekestu.model.result.TuidAndCidResult;
import com.lorrara.yinyuekestu.util.LogUtils;
import com.lorrara.yinyuekestu.util.SharedPreferencesUtil;
import com.lorrara.yinyuekestu.util.ToastUtil;
import com.lorrara.yinyuekestu.util.UMengAnalyticsUtils;

import java.util.ArrayList;
import java.util.List;

public class TeacListService {
    private static final String TAG = "TeacListService";

    private Activity activity;
    private TeacherListAdapter adapter;

    /**
     * Time in milliseconds of the last accepted pull gesture, used for the 2000 ms debounce; it
     * starts at 0, so the first pull always passes.
     */
    private long currTime;

    private LorraRaSApplication context;


    private LinearLayout teacherListFailTip;//老师列表端口失败提示
    private PullToRefreshListView ptrlistView;//老师列表
    private ProgressBar teacherListLoadingprogress;//老师列表加载进度


    /**
     * Sent with each page request; set by setToken or replaced in requestToken, while the follow
     * calls read the access token from GlobalMap instead.
     */
    private String token;//请求时的token
    /**
     * Each filter id stays "0" unless setFilterItem finds a selection of that type.
     */
    private String subjectId = "0";
    private String ageId = "0";
    private String genderId = "0";
    private String priceId = "0";
    private String classtimeId = "0";

    /**
     * The adapter holds this same list object, so refresh clears and refills it in place rather
     * than replacing it.
     */
    private  List<TeacherResult> teacherList = new ArrayList<>();


    //已关注老师的uid
    private List<String> caredTeacUIdList = new ArrayList<>();


    /**
     * One-based number of the last page held in teacherList; reset to 1 on refresh and moved
     * forward or back by uploadTeacherListInfo.
     */
    private int pageIndex = 1;

    /**
     * Follow records carrying both teacher uid and follow id; kept parallel to caredTeacUIdList so
     * an item click can look up the follow id.
     */
    private List<GetCareListResult> careListResultList = new ArrayList<>();

    /**
     * Set true by the pull listeners before a request and cleared in the request callbacks;
     * refreshTeacherListInfo does not set it itself.
     */
    boolean isLoading = false;//是否在加载或刷新中

    private List<FilterTypeResult> selectedData = new ArrayList<>();//filter选择结果

    /**
     * Filters are read only here, so later changes to the passed list are not seen by this
     * instance.
     */
    public TeacListService(Activity activity,List<FilterTypeResult> filterlist){
        this.activity = activity;
        selectedData = filterlist;
        setFilterItem();
        context = LorraRaSApplication.getInstance();

    }

    /**
     * Maps each filter by type_id onto one id field; unknown types are ignored and a later entry
     * of the same type wins. Example: subject item "3" and sex item "1" give subjectId "3",
     * genderId "1", and "0" for the rest. Each entry must have a selected item.
     */
    private void setFilterItem(){
        if (selectedData != null && selectedData.size() != 0){
            for (FilterTypeResult type : selectedData){
                switch (type.getType_id()){
                    case "subject":
                        subjectId = type.getSelectedSignalItem().getItem_id();
                        break;
                    case "age":
                        ageId = type.getSelectedSignalItem().getItem_id();
                        break;
                    case "sex":
                        genderId = type.getSelectedSignalItem().getItem_id();
                        break;
                    case "class_price":
                        priceId = type.getSelectedSignalItem().getItem_id();
                        break;
                    case "class_time":
                        classtimeId = type.getSelectedSignalItem().getItem_id();
                        break;
                }
            }
        }
    }

    /**
     * Always requests page 1 with the current filters; isFirst only controls whether the progress
     * bar is shown first.
     */
    public void refreshTeacherListInfo(boolean isFirst){
        if (isFirst){
            startLoading();
        }
        pageIndex = 1;
        StuHttpApi.findTec(context, token, subjectId, ageId, genderId, priceId, classtimeId, pageIndex+"", new HttpUtils.OnConnectionListerner() {
            @Override
            public void isConnection(boolean arg0, String arg1) {
                LogUtils.info(TAG,"refreshTeacherListInfo->isConnection arg0: "+arg0 + " arg1： "+arg1,0);
            }
            @Override
            public void onFailConnection(String arg0, int arg1) {
                LogUtils.info(TAG,"refreshTeacherListInfo->onFailConnection arg0: "+arg0 + " arg1： "+arg1,0);
                // On failure the list is emptied only when an adapter exists, so the cleared state
                // is drawn; the fail tip is shown either way.
                ErrorFailCodeService.setRequestFailCode(arg1);
                completeRefreshAnim();
                teacherListFailTip.setVisibility(View.VISIBLE);

                isLoading = false;
                if (adapter != null) {
                    teacherList.clear();
                    adapter.notifyDataSetChanged();
                }
            }
            @Override
            public void onSuccessConnection(String arg0) {
                LogUtils.info(TAG, "refreshTeacherListInfo->onFailConnection arg0: " + arg0, 0);
                completeRefreshAnim();
                try {
                    List<TeacherResult> list = JSON.parseArray(arg0, TeacherResult.class);
                    if (list != null && list.size() > 0) {

                        //让failip隐藏，listview显示
                        teacherListFailTip.setVisibility(View.GONE);
                        ptrlistView.setVisibility(View.VISIBLE);


                        // A non-empty page replaces the whole contents in place, keeping the
                        // adapter's reference valid.
                        teacherList.clear();
                        teacherList.addAll(list);


                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }else{
                            // The first non-empty result builds the adapter, which also starts the
                            // follow-list request.
                            setListView();
                        }
                    } else {
                        // An empty page shows a toast and the fail tip and empties the list, but
                        // leaves the list view's visibility unchanged.
                        ToastUtil.showMsgShort("暂无老师可选");
                        teacherListFailTip.setVisibility(View.VISIBLE);
                        teacherList.clear();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }

                    }

                } catch (JSONException jsone) {
                    // A body that is not a JSON array is treated as a possible error object.
                    handleerror(arg0);
                }
                // Cleared after either branch, so a new pull can be accepted.
                isLoading = false;

            }
        });
    }

    /**
     * Loads the next page and appends it. pageIndex is advanced before the request and rolled back
     * on failure, an empty page or unparsable data, so the next pull retries the same page.
     * Example: with 2 pages held, a pull asks for page 3; if it is empty, pageIndex returns to 2.
     */
    private void  uploadTeacherListInfo()
    {
        pageIndex++;
        StuHttpApi.findTec(context, token, subjectId, ageId, genderId, priceId, classtimeId, pageIndex+"", new HttpUtils.OnConnectionListerner() {
            @Override
            public void isConnection(boolean arg0, String arg1) {
                LogUtils.info(TAG, "uploadTeacherListInfo->isConnection arg0: " + arg0 + " arg1： " + arg1, 0);
            }

            @Override
            public void onFailConnection(String arg0, int arg1) {
                LogUtils.info(TAG, "uploadTeacherListInfo->onFailConnection arg0: " + arg0 + " arg1： " + arg1, 0);
                ErrorFailCodeService.setRequestFailCode(arg1);
                completeRefreshAnim();

                isLoading = false;
                pageIndex--;
            }

            @Override
            public void onSuccessConnection(String arg0) {
                LogUtils.info(TAG, "uploadTeacherListInfo->onSuccessConnection arg0: " + arg0, 0);
                try {
                    List<TeacherResult> list = JSON.parseArray(arg0, TeacherResult.class);
                    if (list != null && list.size() > 0) {
                        teacherListFailTip.setVisibility(View.GONE);
                        ptrlistView.setVisibility(View.VISIBLE);

                        // Appends rather than clears, so earlier pages stay in view.
                        teacherList.addAll(list);

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        pageIndex--;
                    }
                } catch (JSONException jsone) {
                    pageIndex--;
                }

                isLoading = false;
                completeRefreshAnim();
                LogUtils.info(TAG, "uploadTeacherListInfo->onSuccessConnection " + pageIndex, 0);
            }
        });
    }


    protected void setListView() {
        setAdapterForListV();
    }

    /**
     * Shows the fail tip and hides the list when the body is not an error object or carries an
     * error code; an error object without a code leaves the views as they are.
     */
    private void handleerror(String arg0) {
        ErrorResult errorResult = null;
        try {
            errorResult = JSON.parseObject(arg0,ErrorResult.class);
        } catch (JSONException jsone) {
            //返回的不是JSON，同样提示失败
        }
        if (errorResult == null || errorResult.getError_code() != null){
            teacherListFailTip.setVisibility(View.VISIBLE);
            ptrlistView.setVisibility(View.GONE);
        }
    }

    private void setAdapterForListV() {
        if (teacherList != null && ptrlistView != null) {
            // The adapter shares teacherList and the followed uid list, and gets this service so
            // it can call addCare.
            adapter = new TeacherListAdapter(context, teacherList,caredTeacUIdList,this);
            ptrlistView.setAdapter(adapter);

            //获取关注列表
            getCareList();
        }
    }

    /**
     * Fetches the follow list with the token from GlobalMap. A non-empty answer rebuilds both
     * follow lists and redraws. A failure, an empty list or a non-list body leaves them unchanged.
     * Callers must ensure the adapter exists first.
     */
    private void getCareList(){
        StuHttpApi.getAttentionList(context, (String)GlobalMap.getValue("access_token",false),new HttpUtils.OnConnectionListerner() {
            @Override
            public void isConnection(boolean arg0, String arg1) {

            }

            @Override
            public void onFailConnection(String arg0, int arg1) {
                LogUtils.info(TAG,"getCareList->onFailConnection arg0: "+arg0 + " arg1： "+arg1,0);
            }

            @Override
            public void onSuccessConnection(String arg0) {
                LogUtils.info(TAG,"getCareList->onSuccessConnection arg0: "+arg0,0);
                List<GetCareListResult> list = null;
                try {
                    list = JSON.parseArray(arg0, GetCareListResult.class);
                } catch (JSONException jsone) {
                    //返回的不是关注列表（如错误对象），不更新
                }
                if (list != null && list.size() > 0){
                    careListResultList.clear();
                    careListResultList.addAll(list);


                    // Collects the uids first and then swaps them in, so the shared uid list is
                    // cleared and refilled as a single step.
                    List<String> ids = new ArrayList<String>();
                    for (GetCareListResult result : careListResultList){
                        ids.add(result.getUid());
                    }

                    caredTeacUIdList.clear();
                    caredTeacUIdList.addAll(ids);
                    LogUtils.info(TAG,"getCareList->onSuccessConnection caredTeacUIdList: "+caredTeacUIdList.toString() + " size: "+caredTeacUIdList.size(),0);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Follows a teacher. The caller supplies the adapter and the uid list to update, and success
     * requires no error and a follow_uid equal to the requested uid. A null uid only shows a toast
     * and makes no request.
     */
    public void addCare(final String teacherUid,final ImageView teacListAddCare,Context context,final BaseAdapter adapter,final List<String> caredTeacUIdList){
        if (teacherUid == null){
            ToastUtil.showMsgShort("您确定已选择老师了吗？");
        }else {
            final String uid = teacherUid;
            StuHttpApi.addAttention(context, uid, (String)GlobalMap.getValue("access_token",false), new HttpUtils.OnConnectionListerner() {
                @Override
                public void isConnection(boolean arg0, String arg1) {
                    LogUtils.info(TAG,"addCare->isConnection arg0: "+arg0 + " arg1： "+arg1,0);
                }

                @Override
                public void onFailConnection(String arg0, int arg1) {
                    LogUtils.info(TAG,"addCare->onFailConnection arg0: "+arg0 + " arg1： "+arg1,0);

                }

                @Override
                public void onSuccessConnection(String arg0) {
                    LogUtils.info(TAG, "addCare->onSuccessConnection arg0: " + arg0, 0);
                    AddCareResult addCareResult = JSON.parseObject(arg0,AddCareResult.class);
                    if (addCareResult != null && addCareResult.getError() == null &&uid.equals(addCareResult.getFollow_uid())){
                        ToastUtil.showMsgShort("关注成功");
                        // The icon is switched at once on success, even when no adapter or list
                        // was passed.
                        teacListAddCare.setImageResource(R.drawable.yiguanzhu);
                        if (adapter != null && caredTeacUIdList != null) {
                            GetCareListResult careListresult = new GetCareListResult();
                            careListresult.setId(String.valueOf(addCareResult.getId()));
                            careListresult.setUid(addCareResult.getFollow_uid());

                            // The new record keeps the server's follow id, so a later item click
                            // on this teacher finds it.
                            careListResultList.add(careListresult);

                            caredTeacUIdList.add(teacherUid);//加入已关注列表


                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }

    /**
     * Both pull directions share one gate: a pull is skipped if a load is running or the last
     * accepted pull was within 2000 ms. Skipped pulls close the indicator one second later.
     * Example: a pull accepted at t=0 causes a pull at t=1500 to be rejected.
     */
    public  void setRefreshListener(){
        if (ptrlistView != null){
            ptrlistView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    if (!isLoading) {

                        if (System.currentTimeMillis() - currTime > 2000) {//防连点
                            currTime = System.currentTimeMillis();

                            // Set before the request so overlapping pulls are rejected until a
                            // callback clears it.
                            isLoading = true;
                            refreshTeacherListInfo(false);



                        } else {
                            shutRefresh();
                        }

                    } else {
                        shutRefresh();
                    }
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    if (!isLoading) {

                        if (System.currentTimeMillis() - currTime > 2000) {//防连点

                            currTime = System.currentTimeMillis();

                            isLoading = true;
                            uploadTeacherListInfo();

                            startLoading();
                        } else {
                            shutRefresh();
                        }
                    } else {
                        shutRefresh();
                    }
                    // Runs in every case, so the pull-up indicator closes one second later whether
                    // or not the page has arrived.
                    shutRefresh();
                }
            });
        }
    }

    /**
     * Uses the account and password stored by a previous requestToken; if either is empty, only
     * the fail tip is shown.
     */
    public void repeatLogin(){
        String account = SharedPreferencesUtil.readSharedPreferences("student_user_account");
        String password = SharedPreferencesUtil.readSharedPreferences("student_user_password");

        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password))
        {
            requestToken(account,password);
        }else {
            teacherListFailTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the progress bar and requests a token. On failure the login screen opens when
     * setRequestFailCode returns false, and the fail tip is shown.
     */
    private void requestToken(final String account, final String password){
        startLoading();
        ComHttpApi.getToken(context, account, password, new HttpUtils.OnConnectionListerner() {
            @Override
            public void isConnection(boolean arg0, String arg1) {

            }

            @Override
            public void onFailConnection(String arg0, int arg1) {
                LogUtils.info(TAG, "requestToken->onFailConnection arg0: " + arg0 + " arg1: " + arg1, 0);


                if (!ErrorFailCodeService.setRequestFailCode(arg1)){
                    goLogin();
                }
                closeLoading();
                teacherListFailTip.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccessConnection(String arg0) {
                // 响应中含有access_token，不写入日志
                LogUtils.info(TAG, "requestToken->onSuccessConnection", 0);
                LoginResult loginResult = JSON.parseObject(arg0,LoginResult.class);
                if (loginResult != null && loginResult.getAccess_token() != null && loginResult.getUid() != null){

                    // A role of 1 is not accepted here: nothing is stored and no refresh follows.
                    if (1 == loginResult.getRole()){
                        return;
                    }
                    // The token is stored in this field, in GlobalMap and, with the credentials
                    // and uid, in preferences before the list is reloaded with the progress bar.
                    token = loginResult.getAccess_token();
                    GlobalMap.putValue("access_token",loginResult.getAccess_token());
                    GlobalMap.putValue("student_uid",loginResult.getUid());
                    SharedPreferencesUtil.writeSharedPreferences("student_user_account",account);
                    SharedPreferencesUtil.writeSharedPreferences("student_user_password",password);
                    SharedPreferencesUtil.writeSharedPreferences("student_uid", loginResult.getUid());
                    GlobalMap.putValue("success_login",1);


                   refreshTeacherListInfo(true);

                }
                closeLoading();
            }
        });
    }

    private void goLogin(){
        if (activity != null){
            // Sets begin_fragment to 1 before opening the login screen.
            GlobalMap.putValue("begin_fragment",1);
            Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * Item clicks pass the selected teacher, and its follow id if it is followed, to the detail
     * screen through GlobalMap.
     */
    public void setOnItemClickListener(IndexFindTeacherFragment fragment){
        if (ptrlistView != null){
            ptrlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.FIND_TEACHER_CLICK_ITEM);
                    // Position 0 is the header row, so data rows start at 1; position 1 maps to
                    // teacherList.get(0).
                    if (position > 0) {
                        LogUtils.info(TAG, "setOnItemClickListener->position：" + position + " id: " + id, 1);
                        if (teacherList != null && teacherList.size() > 0) {
                            TeacherResult teacherResult = teacherList.get(position - 1);//因为headview占一格 位置从1开始
                            // The uid is turned into a String so it can be compared with the
                            // follow records' uids.
                            String tuid = String.valueOf(teacherResult.getUid());
                            GlobalMap.putValue("teacher_result", teacherResult);
                            LogUtils.info(TAG, "setOnItemClickListener->tuid：" + tuid, 1);


                            if (careListResultList != null && careListResultList.size() > 0) {


                                for (GetCareListResult careResult : careListResultList) {
                                    if (careResult.getUid().equals(tuid)) {
                                        GlobalMap.putValue("teacher_info_care_id", careResult.getId());

                                        LogUtils.info(TAG, "setOnItemClickListener->cid：" + careResult.getId(), 1);

                                        break;
                                    }
                                }

                                LogUtils.info(TAG, "setOnItemClickListener careListResultList.size：" + careListResultList.size(), 1);
                            }

                            goTeacherInfo(fragment);

                        }


                    }
                }
            });
        }
    }

    /**
     * Installs a scroll listener whose callbacks do nothing.
     */
    public void setScrollListener(){
        if (ptrlistView != null){
            ptrlistView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });
        }
    }

    /**
     * The intent carries no extras; the detail screen's data comes from the GlobalMap entries set
     * on click.
     */
    private void goTeacherInfo(IndexFindTeacherFragment fragment)
    {
        Intent intent = new Intent();
        fragment.startActivity(fragment.getActivity(), TeacherInfoActivity.class, intent, false);
    }

    /**
     * Applies a follow change made on the detail screen, read from teacher_info_change_care_ucid.
     * If the uid is already followed, it is removed from both lists; otherwise a record with the
     * given uid and follow id is added. The adapter is redrawn whenever it exists, even with no
     * change stored.
     */
    public void notifyAdapterUpdate(){
        if (adapter != null){
            Object objUCid = GlobalMap.getValue("teacher_info_change_care_ucid");
            if (objUCid != null ){

                TuidAndCidResult result = (TuidAndCidResult) objUCid;
                String careUid = result.getUid();
                String careId = result.getCid();

                GetCareListResult careListresult = new GetCareListResult();

                if (caredTeacUIdList.contains(careUid)){


                    caredTeacUIdList.remove(careUid);

                    for(GetCareListResult result0 : careListResultList){
                        String uid0 = result0.getUid();
                        if (TextUtils.equals(careUid, uid0)){
                            // Removing while iterating is only valid because the loop breaks right
                            // after.
                            careListResultList.remove(result0);
                            break;
                        }
                    }

                }else {
                    caredTeacUIdList.add(careUid);

                    careListresult.setUid(careUid);
                    careListresult.setId(careId);

                    careListResultList.add(careListresult);
                }
            }

            adapter.notifyDataSetChanged();

        }
    }

    /**
     * Rebuilds follow state from the server instead of from GlobalMap; it does nothing before the
     * adapter exists.
     */
    public void notifyAdapterUpdate1(){
        if(adapter != null){
            getCareList();
        }
    }



    /**
     * Closes the pull indicator after a one-second delay rather than at once.
     */
    private void shutRefresh(){
        if (ptrlistView != null){
            ptrlistView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ptrlistView.onRefreshComplete();
                }
            },1000);

        }
    }

    /**
     * Assumes setPtrlistView was called; the list view is not null-checked here.
     */
    private void completeRefreshAnim(){
        ptrlistView.onRefreshComplete();
        closeLoading();
    }
    private void startLoading(){
        if (teacherListLoadingprogress != null){
            teacherListLoadingprogress.setVisibility(View.VISIBLE);
        }
    }
    private void closeLoading(){
        if (teacherListLoadingprogress != null){
            teacherListLoadingprogress.setVisibility(View.GONE);
        }
    }

    /**
     * Must be set before the first refresh, since page requests send this value as it is.
     */
    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Replaces the reference; an adapter that already exists keeps the list it was built with.
     */
    public void setTeacherList(List<TeacherResult> teacherList) {
        this.teacherList = teacherList;
    }

    /**
     * The list view and fail tip must be injected before any request, because the callbacks use
     * them without null checks.
     */
    public void setPtrlistView(PullToRefreshListView ptrlistView) {
        this.ptrlistView = ptrlistView;
    }

    public void setTeacherListFailTip(LinearLayout teacherListFailTip) {
        this.teacherListFailTip = teacherListFailTip;
    }

    public void setTeacherListLoadigProgress(ProgressBar teacherListLoadingprogress) {
        this.teacherListLoadingprogress = teacherListLoadingprogress;
    }
}
