/*
 * One option for subject or teaching age: an id, a label and a start and end bound, all kept as
 * strings.
 */
package com.lorrara.yinyuekestu.model.result;

/**
 * Description:科目或教龄的选项
 * end 为 "-1" 表示没有上限
 */
public class SubjectAndAgeListResult {
    private String id;
    private String name;
    /**
     * Bounds are text, so numeric comparison needs parsing first, and an end of "-1" has to be
     * handled before any comparison.
     */
    private String start;
    private String end;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }
}
