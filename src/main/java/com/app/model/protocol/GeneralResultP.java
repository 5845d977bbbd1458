/*
 * Base of every response here; subclasses add fields and inherit error, reason and sid.
 */
package com.app.model.protocol;

/**
 * 服务器返回结果的基类, error为0表示没有错误
 */
public class GeneralResultP {
    public int error = 0;
    public String error_reason = "";
    public String sid;

    /**
     * True only for 0; any other code, negative ones included, counts as an error.
     */
    public boolean isErrorNone() {
        return error == 0;
    }

    public int getError() {
        return error;
    }

    public String getError_reason() {
        return error_reason;
    }

    public String getSid() {
        return sid;
    }
}
