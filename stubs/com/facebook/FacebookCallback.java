package com.facebook;

/**
 * Plain stand-in of the Facebook SDK's FacebookCallback (the Facebook sign-in service is not
 * rebuilt here).
 */
public interface FacebookCallback<T> {

    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
