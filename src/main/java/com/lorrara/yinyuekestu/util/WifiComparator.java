/*
 * Integer.compare with swapped operands gives descending level order without the overflow risk of
 * subtraction.
 */
package com.lorrara.yinyuekestu.util;

import android.net.wifi.ScanResult;

import java.util.Comparator;

/**
 * 按信号强度排序 wifi，信号最强（level 最大，如 -40 强于 -80）的在前.
 */
public class WifiComparator implements Comparator<ScanResult> {
    @Override
    public int compare(ScanResult lhs, ScanResult rhs) {
        return Integer.compare(rhs.level, lhs.level);
    }
}
