package com.app.model.protocol.bean;

import com.app.model.param.PageModel;

/**
 * 页面参数基类
 */
public class BaseForm implements PageModel {
    // 是否在新任务中打开(清除之前的页面)
    public boolean isOpenNewTask = false;
}
