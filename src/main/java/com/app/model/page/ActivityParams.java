package com.app.model.page;

import com.app.model.param.PageModel;

/**
 * 打开Activity的参数
 */
public interface ActivityParams extends PageModel {
}
