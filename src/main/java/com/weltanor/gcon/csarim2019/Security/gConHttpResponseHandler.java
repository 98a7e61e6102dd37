package com.weltanor.gcon.csarim2019.Security;

import android.content.Context;

import com.loopj.android.http.TextHttpResponseHandler;

/**
 * Response handler of the requests that carry gConParams
 */
public abstract class gConHttpResponseHandler extends TextHttpResponseHandler {

    public gConHttpResponseHandler(Context context) {
        super();
    }
}
