package com.lorrara.yinyuekestu.model.result;

public class ComResult {
}
