package com.bradavia.jjh.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

/**
 * 网络请求（android-async-http）。Replies arrive on the main thread: getNetData gets the raw
 * response text, requestDefeated the error body or the exception text.
 */
public class Asynce_NetWork {

    /**
     * Each request runs in its own HttpContext, falling back to the client's shared one for reads: the
     * shared context is not safe for requests that run at once, and one reply could read another
     * request's released connection from it and fail.
     */
    private static final AsyncHttpClient client = new AsyncHttpClient() {
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
                HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler,
                Context context) {
            return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType,
                    responseHandler, context);
        }
    };

    public interface AsynceHttpInterface {
        void getNetData(int requestCode, String data);

        void requestDefeated(int requestCode, String data);
    }

    /**
     * POST，参数为 UTF-8 表单；params 可为 null。activity (may be null) tags the request, so
     * client.cancelRequests(activity, true) could drop it.
     */
    public static void asyncHttpPost(String url, RequestParams params, AsynceHttpInterface cb,
                                     int requestCode, Activity activity) {
        LogUtils.i("haha", "post " + url + " " + params);
        client.post(activity, url, params, new ResponseHandler(cb, requestCode));
    }

    public static void asyncHttpGet(String url, AsynceHttpInterface cb, int requestCode) {
        LogUtils.i("haha", "get " + url);
        client.get(url, new ResponseHandler(cb, requestCode));
    }

    /**
     * Bound to the main looper, whatever thread starts the request.
     */
    private static class ResponseHandler extends AsyncHttpResponseHandler {
        private final AsynceHttpInterface cb;
        private final int requestCode;

        ResponseHandler(AsynceHttpInterface cb, int requestCode) {
            super(Looper.getMainLooper());
            this.cb = cb;
            this.requestCode = requestCode;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] body) {
            String data = TextHttpResponseHandler.getResponseString(body, "UTF-8");
            cb.getNetData(requestCode, data == null ? "" : data);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
            String data = TextHttpResponseHandler.getResponseString(body, "UTF-8");
            if (data == null) {
                data = error == null ? "" : error.toString();
            }
            LogUtils.i("haha", "request " + requestCode + " failed: " + statusCode + " " + data);
            cb.requestDefeated(requestCode, data);
        }
    }
}
