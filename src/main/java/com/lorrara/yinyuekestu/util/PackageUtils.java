package com.lorrara.yinyuekestu.util;

public class PackageUtils {
}
