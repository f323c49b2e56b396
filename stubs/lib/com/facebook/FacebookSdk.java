// Stand-in for the Facebook SDK (its servers can't be reached here): the login screen is started
// by intent and its result intent carries the account the rider gave (see LoginManager).
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}
