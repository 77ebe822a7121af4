package com.lorrara.yinyuekestu.model.param;

public class UploadFileParam {
}
