package com.alrerix.uc.common;

import android.content.Context;

/**
 * The logged-in user's id, as login handed it to the session.
 */
public class UserIds {
    public static String getUserId(Context context) {
        return AppSession.getInstance().getUser();
    }
}
