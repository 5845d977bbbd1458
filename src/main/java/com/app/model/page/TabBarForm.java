/*
 * Web page parameters plus an optional map of extra values, which stays null until it is set.
 */
package com.app.model.page;

import java.util.HashMap;

/**
 * 标签页参数
 */
public class TabBarForm extends WebForm {
    private HashMap<String, Object> params = null;

    public void setParams(HashMap<String, Object> params) {
        this.params = params;
    }
}
