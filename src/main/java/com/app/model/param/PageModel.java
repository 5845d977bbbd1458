package com.app.model.param;

import java.io.Serializable;

/**
 * 页面跳转参数
 */
public interface PageModel extends Serializable {
}
