// Stand-in for Google sign-in (play-services-auth): see Auth. Remembers the account of the last
// successful sign-in in this process, none before it.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    static GoogleSignInAccount lastAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInResult result = new GoogleSignInApi().getSignInResultFromIntent(data);
        return result.isSuccess() ? Tasks.forResult(result.getSignInAccount()) : Tasks.forException(new ApiException(result.getStatus()));
    }
}
