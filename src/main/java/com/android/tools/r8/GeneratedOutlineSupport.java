package com.android.tools.r8;

import android.util.Log;

import app.forms.RequestUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashMap;
import java.util.Map;

/**
 * The code R8 outlined from the interactors: the request envelope for a request code, delivery on the main
 * thread, and the error log line. The readable names are the ones the interactors call it by.
 */
public final class GeneratedOutlineSupport
{
    public static Map<String, String> p(String wsCode)
    {
        Map<String, String> params = new HashMap<>();
        RequestUtils.addEntry(params, wsCode);
        return params;
    }

    /** message: the null-check text R8 kept for the chain's result. */
    public static <T> Observable<T> m(Observable<T> observable, String message)
    {
        return observable.observeOn(AndroidSchedulers.mainThread());
    }

    public static void C(Throwable error, String name, String prefix, Throwable cause, String tag)
    {
        Log.e(tag, prefix + cause, error);
    }

    public static Map<String, String> createParams(String wsCode) { return p(wsCode); }

    public static Map<String, String> createParamMap(String wsCode) { return p(wsCode); }

    public static Map<String, String> newParams(String wsCode) { return p(wsCode); }

    public static Map<String, String> createMap(String wsCode) { return p(wsCode); }

    public static <T> Observable<T> observeOnMainThread(Observable<T> observable, String message) { return m(observable, message); }

    public static <T> Observable<T> withMessage(Observable<T> observable, String message) { return m(observable, message); }

    public static <T> Observable<T> track(Observable<T> observable) { return m(observable, ""); }

    public static void logError(Throwable error, String name, String prefix, Throwable cause, String tag)
    {
        C(error, name, prefix, cause, tag);
    }
}
