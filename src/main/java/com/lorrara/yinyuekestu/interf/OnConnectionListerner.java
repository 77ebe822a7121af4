/*
 * Connection callbacks: a result string, a failure message with code, and connectivity status with
 * its type.
 */
package com.lorrara.yinyuekestu.interf;

public interface OnConnectionListerner {
    void onSuccessConnection(String result);
    void onFailConnection(String message, int code);
    void isConnection(boolean isConnection, String type);
}
