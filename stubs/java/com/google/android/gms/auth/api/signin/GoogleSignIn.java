// Stand-in for Google Sign-In (play-services-auth), a service that can't be had here.
// The sign-in result data says OK when it is not null and carries no "googleSignInStatus" int
// extra other than 0 (SUCCESS); the account is then the test identity read from the app's strings
// stub_account_id, stub_account_name and stub_account_photo (photo Uri null when that string is
// empty). Otherwise the task fails with an ApiException: 12501 (SIGN_IN_CANCELLED) for no data,
// else the status given.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.download.snake.video.R;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {

    private static Context appContext;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        appContext = activity.getApplicationContext();
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        int status = data == null ? 12501 : data.getIntExtra("googleSignInStatus", 0);
        if (status != 0) {
            return new Task<>(null, new ApiException(status));
        }
        String photo = appContext.getString(R.string.stub_account_photo);
        GoogleSignInAccount account = new GoogleSignInAccount(
                appContext.getString(R.string.stub_account_id),
                appContext.getString(R.string.stub_account_name),
                TextUtils.isEmpty(photo) ? null : Uri.parse(photo));
        return new Task<>(account, null);
    }
}
