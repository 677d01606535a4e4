/*
 * Single-value callback, used for connect and disconnect result codes and for channel info
 * strings.
 */
package com.pritatix.sdk.callback;

/**
 * 单个结果的回调
 */
public interface Callable<T> {
    void call(T data);
}
