package com.lorrara.yinyuekestu.model.result;

/**
 * Description:取消课程后返回的结果，只用到错误信息
 */
public class CancelCourseResult extends ErrorResult {
}
