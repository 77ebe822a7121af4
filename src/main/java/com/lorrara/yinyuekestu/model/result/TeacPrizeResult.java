/*
 * Holds one award's image file name with a plain getter and setter; it starts as null.
 */
package com.lorrara.yinyuekestu.model.result;

/**
 * Description:老师的一个获奖项
 */
public class TeacPrizeResult {
    //获奖图片的文件名，拼在图片服务器地址之后
    private String img;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
