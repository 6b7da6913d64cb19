// Plain stand-in for Google sign-in, written for this app: the account comes from the String extra
// "id_token" of the host's result intent; no token means an ApiException (12501, cancelled).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String token = data == null ? null : data.getStringExtra("id_token");
        if (token == null) return Tasks.forException(new ApiException(12501));
        return Tasks.forResult(new GoogleSignInAccount(token));
    }
}
