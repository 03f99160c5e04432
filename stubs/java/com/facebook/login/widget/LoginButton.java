// Stand-in for the Facebook Android SDK, a service that can't be had here.
// A click logs in at once as the test identity: it hands RESULT_OK for the login request code
// (64206) to the registered CallbackManager, on the main thread, and the callback gets onSuccess
// with an AccessToken for the app's string stub_account_id. The same CallbackManager given
// RESULT_CANCELED for 64206 calls onCancel, and any other result code onError.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.download.snake.video.R;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;

import java.util.List;

public class LoginButton extends Button {

    private static final int LOGIN_REQUEST_CODE = 64206;

    private CallbackManager callbackManager;

    public LoginButton(Context context) {
        super(context);
        FacebookSdk.sdkInitialize(context);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callbackManager != null) {
                            callbackManager.onActivityResult(LOGIN_REQUEST_CODE, Activity.RESULT_OK, null);
                        }
                    }
                });
            }
        });
    }

    public void setReadPermissions(List<String> permissions) {
        // the test identity is granted whatever is asked
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    String userId = getContext().getString(R.string.stub_account_id);
                    callback.onSuccess(new LoginResult(new AccessToken("stub-token-" + userId, userId)));
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else {
                    callback.onError(new FacebookException("Login failed"));
                }
                return true;
            }
        });
    }
}
