/*
 * One filter category. The server fills type_id, type and items, where items is the options array
 * still as JSON text. itemsList holds the parsed options and selectedSignalItem the chosen one;
 * both are set only on the client, so itemsList stays null until something parses items.
 */
package com.lorrara.yinyuekestu.model.result;

import java.util.List;

/**
 * Description:一类筛选条件（科目、年龄、性别、价格、上课时间）
 * items 为服务端返回的选项数组的 JSON 文本；itemsList 与 selectedSignalItem 只在客户端使用
 */
public class FilterTypeResult {
    //subject / age / sex / class_price / class_time
    private String type_id;
    private String type;
    private String items;
    //由 items 解析出的选项
    private List<FilterItemResult> itemsList;
    //当前选中的选项
    private FilterItemResult selectedSignalItem;

    public String getType_id() {
        return type_id;
    }

    public void setType_id(String type_id) {
        this.type_id = type_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getItems() {
        return items;
    }

    public void setItems(String items) {
        this.items = items;
    }

    /**
     * Not derived from items: setItems leaves this list unchanged.
     */
    public List<FilterItemResult> getItemsList() {
        return itemsList;
    }

    public void setItemsList(List<FilterItemResult> itemsList) {
        this.itemsList = itemsList;
    }

    /**
     * Null means no option has been picked yet.
     */
    public FilterItemResult getSelectedSignalItem() {
        return selectedSignalItem;
    }

    public void setSelectedSignalItem(FilterItemResult selectedSignalItem) {
        this.selectedSignalItem = selectedSignalItem;
    }
}
