package com.lorrara.yinyuekestu.app;

public class LorraRaSCrashHandler {
}
