// Stand-in for the HTTP client library's exception, handed to SimpleCallBack.onError.
package com.appbox.retrofithttp.exception;

public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }
}
