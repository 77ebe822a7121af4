/*
 * Toggles a view's enabled flag; each disable needs a matching enable on every path.
 */
package com.lorrara.yinyuekestu.service;

import android.view.View;

/**
 * 防止重复点击：请求发出前禁用控件，请求返回后再启用
 */
public class ViewSaveService {

    public void setViewUnEnabled(View view) {
        view.setEnabled(false);
    }

    public void setViewEnabled(View view) {
        view.setEnabled(true);
    }
}
