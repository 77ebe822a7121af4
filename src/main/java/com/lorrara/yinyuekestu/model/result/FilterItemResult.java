/*
 * One filter option: an id and the text shown for it, both strings; it has no error fields.
 */
package com.lorrara.yinyuekestu.model.result;

/**
 * Description:筛选条件的一个选项
 */
public class FilterItemResult {
    private String item_id;
    private String content;

    /**
     * The id is text, so compare it with equals, not ==.
     */
    public String getItem_id() {
        return item_id;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
