/*
 * Student profile returned by the server, built on ErrorResult so a caller can check the error
 * before reading any field. Birth year, month and day are kept as three separate strings, and
 * money is text rather than a number.
 */
package com.lorrara.yinyuekestu.model.result;

/**
 * Description:学生信息（姓名、性别、生日、余额、已上课时、毕业证数）
 */
public class StudentInfoResult extends ErrorResult {
    private String realname;
    private String gender;
    /**
     * Each birth part is its own string, so a full date has to be assembled by the caller.
     */
    private String birthyear;
    private String birthmonth;
    private String birthday;
    //余额
    private String money;
    //已上课时
    private Integer cumclass;
    //毕业证数
    private Integer credit;

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthyear() {
        return birthyear;
    }

    public void setBirthyear(String birthyear) {
        this.birthyear = birthyear;
    }

    public String getBirthmonth() {
        return birthmonth;
    }

    public void setBirthmonth(String birthmonth) {
        this.birthmonth = birthmonth;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    /**
     * Returns Integer, not int, so an unset count is null rather than 0, and unboxing it into an
     * int throws NullPointerException.
     */
    public Integer getCumclass() {
        return cumclass;
    }

    public void setCumclass(Integer cumclass) {
        this.cumclass = cumclass;
    }

    public Integer getCredit() {
        return credit;
    }

    public void setCredit(Integer credit) {
        this.credit = credit;
    }
}
