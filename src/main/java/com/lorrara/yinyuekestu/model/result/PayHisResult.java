/*
 * One wallet transaction: time text, name, amount as a string, and a change type that decides
 * income or expense.
 */
package com.lorrara.yinyuekestu.model.result;

/**
 * Description:钱包流水的一条记录
 * change_time 形如 yyyy-MM-dd HH:mm:ss；change_type 1、3、6、7 为收入，其余为支出
 */
public class PayHisResult {
    private String change_time;
    private String name;
    private String money;
    private Integer change_type;

    public String getChange_time() {
        return change_time;
    }

    public void setChange_time(String change_time) {
        this.change_time = change_time;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Amount as text; parse it before summing.
     */
    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    /**
     * Integer, so null when unset; check before unboxing. For example 3 counts as income and 2 as
     * expense.
     */
    public Integer getChange_type() {
        return change_type;
    }

    public void setChange_type(Integer change_type) {
        this.change_type = change_type;
    }
}
