/*
 * Shows the teacher filter screen. On creation it asks the server for the filter configuration
 * using the stored access token. On success, each type's raw items string is parsed into an item
 * list and types without items are dropped. The first item becomes each remaining type's default
 * selection, and the types are shown through FilterListAdapter. Tag clicks store the picked item
 * on its type. The right header button pops back to the "MainMenuFragment" entry and hands the
 * selections to MainMenuActicity, while the footer's clear-all resets every type to its first
 * item.
 */
package com.lorrara.yinyuekestu.fragment.findteacher;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.lorrara.net.HttpUtils;
import com.lorrara.net.method.StuHttpApi;
import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.activity.MainMenuActicity;
import com.lorrara.yinyuekestu.adapter.FilterListAdapter;
import com.lorrara.yinyuekestu.app.LorraRaSApplication;
import com.lorrara.yinyuekestu.base.ContainerHeadFragment;
import com.lorrara.yinyuekestu.cache.GlobalMap;
import com.lorrara.yinyuekestu.model.result.FilterItemResult;
import com.lorrara.yinyuekestu.model.result.FilterTypeResult;
import com.lorrara.yinyuekestu.util.LogUtils;
import com.lorrara.yinyuekestu.view.flowtag.FlowTagLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 老师筛选页面
 */
public class TeacherFilterFragment extends ContainerHeadFragment implements View.OnClickListener{
    private final String TAG = "TeacherFilterFragment";
    private View view;
    private ListView filterList; //筛选分类显示
    private FilterListAdapter adapter; //筛选列表的Adapter
    private LorraRaSApplication context;
    /**
     * Replaced by the parsed server response; stays empty if the request fails or the response
     * cannot be parsed.
     */
    private List<FilterTypeResult> typeResults = new ArrayList<>();  //类型列表
    private View mFootView;
    /**
     * Empty until the filter list loads, then the same list object as typeResults, so confirming
     * before a successful load hands an empty list to the activity.
     */
    private List<FilterTypeResult> selectedData = new ArrayList<>();  //选择之后
    private TextView clearAllTextView;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public TeacherFilterFragment() {

    }

    @Override
    public View onCreateContent(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        //设置UI界面
        view = inflater.inflate(R.layout.fragment_teacher_filter, container, true);
        //获取对象的数据
        getViewObject();
        //获取筛选配置文件类表
        getFilterConfig();
        //初始化界面
        setInitView();
        //注册事件的监听器
        registerListener();

        return view;
    }


    private void getViewObject() {
        context = LorraRaSApplication.getInstance();
        filterList = (ListView) view.findViewById(R.id.filterList);
        // The footer holding the clear-all text is added here, before setAdapter runs in the
        // network callback; older ListView versions reject addFooterView once an adapter is set.
        mFootView = getActivity().getLayoutInflater().inflate(R.layout.filter_list_footview_layout, null);
        clearAllTextView = (TextView) mFootView.findViewById(R.id.clearAllTextView);
        filterList.addFooterView(mFootView);
    }

    /**
     * 请求服务器得到筛选配置文件的列表
     */
    private void getFilterConfig() {
        Object token = GlobalMap.getValue("access_token", false);
        // Of these callbacks only onSuccessConnection changes the screen; the other two just log.
        StuHttpApi.filterList(context, (String) token, new HttpUtils.OnConnectionListerner() {
            @Override
            public void isConnection(boolean b, String s) {
                LogUtils.info(TAG, "filterList->isConnection boolean: " + b + " String： " + s, 0);
            }

            @Override
            public void onSuccessConnection(String s) {
                LogUtils.info(TAG, "filterList->isConnection onSuccessConnection: " + s, 0);
                try {
                    // parseArray throws JSONException on malformed text, which is caught below and
                    // leaves the list without an adapter; a null result skips the setup the same
                    // way.
                    typeResults = JSON.parseArray(s, FilterTypeResult.class);
                    if(typeResults!=null){
                        // remove(i--) keeps the index in step: for types [A, B] where A has no
                        // items, A is removed at i = 0, i drops to -1, and the loop's i++ visits B
                        // at index 0.
                        for(int i=0; i < typeResults.size(); i++){
                            List<FilterItemResult> itemsResult = JSON.parseArray(typeResults.get(i).getItems(), FilterItemResult.class);
                            // A type whose items string is empty or missing has nothing to pick, so
                            // it is left out of the list.
                            if (itemsResult == null || itemsResult.isEmpty()) {
                                typeResults.remove(i--);
                                continue;
                            }
                            typeResults.get(i).setItemsList(itemsResult);
                            // The first item of each type becomes its default selection.
                            typeResults.get(i).setSelectedSignalItem(itemsResult.get(0));
                        }
                        adapter = new FilterListAdapter(context, typeResults);
                        filterList.setAdapter(adapter);
                        // From here both names point to one list, so selections the adapter makes
                        // on these type objects are already in selectedData.
                        selectedData = typeResults;
                        adapter.setOnItemClickListener(new FilterListAdapter.FilterListItemClickListener() {
                            @Override
                            public void onItemClick(FlowTagLayout parent, List<Integer> selectedList, FilterTypeResult filterTypeResult) {
                                // selectedList holds tag positions. For each position, the item
                                // whose content equals the tag adapter's entry at that position
                                // becomes the type's selected item, so with several positions the
                                // last match wins. Example: position 2 whose text matches item X's
                                // content selects X.
                                if(selectedList != null && selectedList.size() > 0) {
                                    for(int i : selectedList) {
                                        if(filterTypeResult == null) {
                                            break;
                                        }
                                        for(FilterItemResult item : filterTypeResult.getItemsList()) {
                                            if(parent != null) {
                                                if( parent.getAdapter().getItem(i).equals(item.getContent()) ) {
                                                    filterTypeResult.setSelectedSignalItem(item);
                                                    break;
                                                }
                                            } else {
                                                break;
                                            }
                                        }
                                    }
                                }
                                // The type is then looked up by type_id in selectedData. A match
                                // copies the selected item onto it, otherwise the type is
                                // appended; since selectedData is the adapter's own list, a match
                                // is the usual case.
                                boolean isExist = false;
                                for (FilterTypeResult type : selectedData) {
                                    if(filterTypeResult.getType_id().equals(type.getType_id())) {
                                        type.setSelectedSignalItem(filterTypeResult.getSelectedSignalItem());
                                        isExist = true;
                                        break;
                                    } else {
                                        isExist = false;
                                    }
                                }
                                if(!isExist){
                                    selectedData.add(filterTypeResult);
                                }
                            }
                        });
                    }

                } catch (JSONException e) {
                    // has none json data
                    // do nothing
                    return;
                }
            }

            @Override
            public void onFailConnection(String s, int i) {
                LogUtils.info(TAG, "filterList->onFailConnection onSuccessConnection: " + s + "error code :" + i, 0);
            }
        });

    }

    /**
     * The header reads 筛选, with a 确定 confirm button on the right and a visible left view with
     * empty text, both handled in onClick.
     */
    private void setInitView() {
        middleText.setText("筛选");
        rightText.setText("确定");
        leftText.setText("");
        rightView.setVisibility(View.VISIBLE);
        leftView.setVisibility(View.VISIBLE);
        rightImage.setVisibility(View.GONE);
        rightText.setVisibility(View.VISIBLE);
    }
    private void registerListener() {
        leftView.setOnClickListener(this);
        rightView.setOnClickListener(this);
        clearAllTextView.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        setInterceptCallBack(getActivity(), this, "MainMenuFragment");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.HeadLeftView:
                // Going back pops without passing selectedData, so the activity keeps the filter
                // list it held before.
                popBackStackByNameContain("MainMenuFragment");
                break;
            case R.id.HeadRightView:
                popBackStackByNameContain("MainMenuFragment");
                // The activity receives the selectedData object itself, which
                // IndexFindTeacherFragment reads through getmFilterList and passes to
                // TeacListService when its content is created.
                MainMenuActicity activity = (MainMenuActicity) getActivity();
                activity.setmFilterList(selectedData);
                break;
            case R.id.clearAllTextView:  //清除所有的筛选条件
                if(selectedData != null) {
                    // Example: with types A and B whose selections are their third items, each is
                    // reparsed from its items string and set back to item 0.
                    for ( int i=0; i < selectedData.size(); i++ ) {
                        // Each type is reset to its first item by reparsing its raw items string;
                        // types without items were left out when the list loaded.
                        List<FilterItemResult> itemsResult = JSON.parseArray(selectedData.get(i).getItems(), FilterItemResult.class);
                        selectedData.get(i).setItemsList(itemsResult);
                        selectedData.get(i).setSelectedSignalItem(itemsResult.get(0));
                    }
                    // Setting the same adapter again (it holds the same reset objects and keeps its
                    // item listener) redraws the tag views with default selections.
                    filterList.setAdapter(adapter);
                }

                break;
            default:
                break;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.info(TAG, "onDestroy被调用了", 0);
    }
}
