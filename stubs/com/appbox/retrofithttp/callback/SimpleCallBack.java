// Stand-in for the HTTP client library's callback: the two calls that a request answers with.
package com.appbox.retrofithttp.callback;

import com.appbox.retrofithttp.exception.ApiException;

public abstract class SimpleCallBack {

    public abstract void onSuccess(Object response);

    public abstract void onError(ApiException e);
}
