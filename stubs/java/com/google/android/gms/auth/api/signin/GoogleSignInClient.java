// Stand-in for Google Sign-In (play-services-auth), a service that can't be had here:
// the sign-in intent only names an action (nothing answers it; the result comes back through
// onActivityResult, see GoogleSignIn), and sign-out completes at once.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public Task<Void> signOut() {
        return new Task<>(null, null);
    }
}
