/*
 * Names each server call as a thin static wrapper over NetTools, so every method returns at once
 * and its answer arrives later on the main thread through onRequest. Each method picks only the
 * transport: GET with a cache period, JSON POST, or multipart file upload. The caller builds the
 * URL, and the result class comes from onRequest.getT(), so one wrapper serves any model.
 */
package com.welbezo.android_live.api;

import android.content.Context;

import org.json.JSONObject;

import java.util.Map;

/**
 * The app's server calls. GETs take how many seconds their answer may be reused (0 never), POSTs
 * send a JSON object, uploads send the files of fileMap (form name -> file path) as multipart.
 */
public class ApiUtility {

    /**
     * Every GET wrapper from here down passes url and cacheSeconds straight through. The cache is
     * keyed by the exact url string, so the same call with a different query is fetched
     * separately.
     */
    public static <T> void getUploadData(String url, Context context, int cacheSeconds, NetTools.OnRequest<T> onRequest) {
        NetTools.get(url, cacheSeconds, onRequest);
    }

    public static <T> void selectUserId(String url, Context context, int cacheSeconds, NetTools.OnRequest<T> onRequest) {
        NetTools.get(url, cacheSeconds, onRequest);
    }

    public static <T> void getRegistCode(String url, Context context, int cacheSeconds, NetTools.OnRequest<T> onRequest) {
        NetTools.get(url, cacheSeconds, onRequest);
    }

    public static <T> void thridPlatformLogin(String url, Context context, int cacheSeconds, NetTools.OnRequest<T> onRequest) {
        NetTools.get(url, cacheSeconds, onRequest);
    }

    public static <T> void sendThridPlatformCode(String url, Context context, int cacheSeconds, NetTools.OnRequest<T> onRequest) {
        NetTools.get(url, cacheSeconds, onRequest);
    }

    public static <T> void getUserPurview(String url, Context context, int cacheSeconds, NetTools.OnRequest<T> onRequest) {
        NetTools.get(url, cacheSeconds, onRequest);
    }

    public static <T> void getHotWorkData(String url, Context context, int cacheSeconds, NetTools.OnRequest<T> onRequest) {
        NetTools.get(url, cacheSeconds, onRequest);
    }

    public static <T> void getSearchResult(String url, Context context, int cacheSeconds, NetTools.OnRequest<T> onRequest) {
        NetTools.get(url, cacheSeconds, onRequest);
    }

    public static <T> void getTJResult(String url, Context context, int cacheSeconds, NetTools.OnRequest<T> onRequest) {
        NetTools.get(url, cacheSeconds, onRequest);
    }

    public static <T> void getVtourId(String url, Context context, int cacheSeconds, NetTools.OnRequest<T> onRequest) {
        NetTools.get(url, cacheSeconds, onRequest);
    }

    public static <T> void getCopyVtour(String url, Context context, int cacheSeconds, NetTools.OnRequest<T> onRequest) {
        NetTools.get(url, cacheSeconds, onRequest);
    }

    public static <T> void getUsefulCustomer(String url, Context context, int cacheSeconds, NetTools.OnRequest<T> onRequest) {
        NetTools.get(url, cacheSeconds, onRequest);
    }

    public static <T> void getAllCustomer(String url, Context context, int cacheSeconds, NetTools.OnRequest<T> onRequest) {
        NetTools.get(url, cacheSeconds, onRequest);
    }

    public static <T> void getCustomerDetail(String url, Context context, int cacheSeconds, NetTools.OnRequest<T> onRequest) {
        NetTools.get(url, cacheSeconds, onRequest);
    }

    public static <T> void getMyAttention(String url, Context context, int cacheSeconds, NetTools.OnRequest<T> onRequest) {
        NetTools.get(url, cacheSeconds, onRequest);
    }

    /**
     * For example, cacheSeconds 3600 lets a second call with the same url within an hour be
     * answered from memory without a request, while 0 always fetches.
     */
    public static <T> void getCityList(String url, Context context, int cacheSeconds, NetTools.OnRequest<T> onRequest) {
        NetTools.get(url, cacheSeconds, onRequest);
    }

    public static <T> void getHotCityList(String url, Context context, int cacheSeconds, NetTools.OnRequest<T> onRequest) {
        NetTools.get(url, cacheSeconds, onRequest);
    }

    public static <T> void checkVersion(String url, Context context, int cacheSeconds, NetTools.OnRequest<T> onRequest) {
        NetTools.get(url, cacheSeconds, onRequest);
    }

    /**
     * The POST wrappers send param as the whole JSON body and never read or fill the cache, so
     * each call reaches the server. A null param ends in onError(-1, ...).
     */
    public static <T> void mobileLogin(String url, Context context, JSONObject param, NetTools.OnRequest<T> onRequest) {
        NetTools.postJson(url, param, onRequest);
    }

    public static <T> void bindingWX(String url, Context context, JSONObject param, NetTools.OnRequest<T> onRequest) {
        NetTools.postJson(url, param, onRequest);
    }

    public static <T> void bindPhone(String url, Context context, JSONObject param, NetTools.OnRequest<T> onRequest) {
        NetTools.postJson(url, param, onRequest);
    }

    public static <T> void postUploadData(String url, Context context, JSONObject param, NetTools.OnRequest<T> onRequest) {
        NetTools.postJson(url, param, onRequest);
    }

    public static <T> void attentionUser(String url, Context context, JSONObject param, NetTools.OnRequest<T> onRequest) {
        NetTools.postJson(url, param, onRequest);
    }

    public static <T> void cancalAttention(String url, Context context, JSONObject param, NetTools.OnRequest<T> onRequest) {
        NetTools.postJson(url, param, onRequest);
    }

    public static <T> void traceShare(String url, Context context, JSONObject param, NetTools.OnRequest<T> onRequest) {
        NetTools.postJson(url, param, onRequest);
    }

    /**
     * Uploads post each fileMap entry as one file part named by its key. An empty map sends only
     * the closing boundary, and a path that cannot be opened ends in onError(-1, ...).
     */
    public static <T> void uploadImageFile(String url, Context context, Map<String, String> fileMap, String fieldName, NetTools.OnRequest<T> onRequest) {
        NetTools.postFiles(url, fileMap, onRequest);
    }

    /**
     * Same transport as uploadImageFile. The request does not mark the file kind, and every part
     * goes as application/octet-stream.
     */
    public static <T> void uploadVoiceFile(String url, Context context, Map<String, String> fileMap, String fieldName, NetTools.OnRequest<T> onRequest) {
        NetTools.postFiles(url, fileMap, onRequest);
    }
}
