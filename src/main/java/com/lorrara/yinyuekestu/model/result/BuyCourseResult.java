package com.lorrara.yinyuekestu.model.result;

/**
 * Description:购买课程后返回的每一个课时
 * 调用方只判断列表是否非空，不读取其中的字段
 */
public class BuyCourseResult {
}
