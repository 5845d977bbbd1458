package com.common.data;

/**
 * 结果错误
 */
public class ResultError {
}
