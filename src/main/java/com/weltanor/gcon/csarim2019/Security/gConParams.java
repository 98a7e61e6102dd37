/*
 * Request parameters that come pre-filled with the current user's id and password, taken from the
 * shared User at construction time.
 */
package com.weltanor.gcon.csarim2019.Security;

import com.loopj.android.http.RequestParams;

public class gConParams extends RequestParams {
    public gConParams(){
        User user = User.getInstance();
        this.put("user_id", String.valueOf(user.getId()));
        // String.valueOf turns a null password into the literal text "null".
        this.put("user_password", String.valueOf(user.getPassword()));
    }
}
