package com.app.fragment;

/**
 * <p>
 * 用于Fragment回调时,向上传递事件或调用。
 * </p>
 * 
 */
public interface FragmentListener {

}
