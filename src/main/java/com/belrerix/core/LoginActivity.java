/*
 * Shows a sign-in screen with Facebook and Google login, and both end by registering the user with
 * the app's server through loginToServer. Each provider path shows a non-cancelable loading dialog
 * and reads the name, id and optional photo URL. It then posts straight to the server, or first
 * downloads the photo in ProfileImageTask. The shared loadingDialog field is replaced on each
 * attempt and dismissed when the server request finishes. onActivityResult sends the Google
 * request code to the Google handler and every other result to the Facebook callback manager, so
 * setupFacebookLogin must run in onCreate before any result arrives.
 */
package com.belrerix.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.CustomApp;
import app.media.AppUtils;
import app.media.VideoApi;

import com.download.snake.video.R;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.loopj.android.http.RequestParams;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.GraphResponse;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.json.JSONObject;

public class LoginActivity extends BaseAct {

    /**
     * onCreate finds both link labels by indexOf, so termsText and privacyText must appear
     * verbatim in this string; a missing label gives -1, and setSpan then throws
     * IndexOutOfBoundsException.
     */
    public Spannable termsSpannable = Spannable.Factory.getInstance().newSpannable("By continuing you accept the\n<Terms of use> and <Privacy policy>");
    public String termsText  = "<Terms of use>";
    public String privacyText = "<Privacy policy>";
    /**
     * Worked example for the text above: the first line plus its newline is 29 chars, so
     * termsStartIndex is 29 and the terms span covers 29 to 43 (14 chars). Adding " and " gives
     * privacyStartIndex 48, with the span covering 48 to 64 (16 chars).
     */
    public int termsStartIndex, privacyStartIndex;
    public TextView tocTextView;
    public ImageView facebookButton;
    public ImageView googleButton;
    public AlertDialog loadingDialog;

    public CallbackManager callbackManager;
    public LoginButton facebookLoginButton;
    public GoogleSignInClient googleSignInClient;

    /**
     * Only this code is routed to the Google handler in onActivityResult; any other request code
     * goes to the Facebook callbackManager.
     */
    public int googleSignInRequestCode = 1012;

    @Override
    public void onBackPressed() {
        finish();
        // Plays the bottom_down exit animation for this screen, with R.anim.nothing for the screen
        // beneath.
        overridePendingTransition(R.anim.nothing, R.anim.bottom_down);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        tocTextView        = findView(R.id.txtLoginTOCAndPrivacy);
        facebookButton     = findView(R.id.imgBtnLoginFacebook);
        googleButton       = findView(R.id.imgBtnLoginGoogle);


        //Set "<..link..>" to clickable
        termsStartIndex = termsSpannable.toString().indexOf(termsText);
        privacyStartIndex = termsSpannable.toString().indexOf(privacyText);
        //--------------------------------- Terms Text Click --------------------------------------

        this.termsSpannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(final View widget) {
                final Intent intent = new Intent(LoginActivity.this, PrivacyPolicy.class);
                intent.putExtra(PrivacyPolicy.EXTRA_PAGE_TYPE, PrivacyPolicy.TERMS_OF_USE);
                startActivity(intent);
            } // END onClick()

        }, termsStartIndex, termsStartIndex + termsText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //--------------------------------- Privacy Text Click --------------------------------------

        this.termsSpannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(final View widget) {
                final Intent intent = new Intent(LoginActivity.this, PrivacyPolicy.class);
                intent.putExtra(PrivacyPolicy.EXTRA_PAGE_TYPE, PrivacyPolicy.PRIVACY_POLICY);
                startActivity(intent);
            } // END onClick()

        }, privacyStartIndex, privacyStartIndex + privacyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Colors the same two ranges white, using the indices computed above, so both the click
        // and color spans line up with the bracketed labels.
        this.termsSpannable.setSpan(new ForegroundColorSpan(Color.WHITE), this.termsStartIndex, this.termsStartIndex + this.termsText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.termsSpannable.setSpan(new ForegroundColorSpan(Color.WHITE), this.privacyStartIndex, this.privacyStartIndex + this.privacyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        this.tocTextView.setText(this.termsSpannable);
        // ClickableSpan.onClick fires only when the TextView has LinkMovementMethod; without it,
        // taps on the labels do nothing.
        this.tocTextView.setMovementMethod(LinkMovementMethod.getInstance());

        printHashKey();

        printSignatureHash(this,"SHA1");


        // Both setups must run before the click listener below, because that listener forwards to
        // facebookLoginButton, which is created in setupFacebookLogin.
        setupFacebookLogin();
        setupGoogleLogin();

        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the tap to the LoginButton created in code and not placed in the
                // layout, so the Facebook SDK flow starts from the app's own image.
                facebookLoginButton.performClick();
            }
        });
        findView(R.id.imgCloseLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        findView(R.id.imgSettingsLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(LoginActivity.this, SettingActivity.class);
                // SettingActivity reads this flag to hide its logout row.
                intent.putExtra("from_login_screen", true);
                startActivity(intent);
            }
        });
    }

    /**
     * Digests each signing certificate with "SHA" (SHA-1 in standard Java providers) and
     * Base64-encodes the result, which carries a trailing newline from Base64.DEFAULT. The string
     * stays local, and any exception is swallowed.
     */
    public void printHashKey() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA");
                messageDigest.update(signature.toByteArray());
                String hashKeyMessage = "printHashKey() Hash Key: " + new String(Base64.encode(messageDigest.digest(), Base64.DEFAULT));
            }
        } catch (Exception e) { }
    }

    /**
     * Builds the colon separated fingerprint of each signing certificate
     * with the given digest algorithm.
     */
    public static void printSignatureHash(Context context, final String algorithm) {
        try {
            // Looks up a fixed package name rather than context.getPackageName(), so a
            // NameNotFoundException lands in the first catch below.
            for (Signature signature : context.getPackageManager().getPackageInfo("com.download.snake.video", PackageManager.GET_SIGNATURES).signatures) {
                MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
                messageDigest.update(signature.toByteArray());
                byte[] digestBytes = messageDigest.digest();
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < digestBytes.length; i++) {
                    if (i != 0) {
                        sb.append(":");
                    }
                    // Masks the signed byte to 0..255 before hex conversion: byte -1 becomes 255
                    // and then "ff", while byte 10 becomes "a".
                    int value = digestBytes[i] & 255;
                    String hex = Integer.toHexString(value);
                    // A single hex digit is left-padded, so 10 gives "0a" and every byte takes
                    // exactly two chars, joined by ':'.
                    if (hex.length() == 1) {
                        sb.append("0");
                    }
                    sb.append(hex);
                }
                // For example "SHA1 0a:ff:…", built once per signature and kept only in this
                // local.
                String digest = algorithm + " " + sb.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            final String errMessage = e.toString();
        } catch (NoSuchAlgorithmException e) {
            final String errMessage = e.toString();
        } catch (Exception e) {
            final String errMessage = e.toString();
        }
    }

    /**
     * Can be called repeatedly, before any dialog exists, or after dismissal; the server callbacks
     * and the error paths all call it.
     */
    public final void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Binds an off-screen LoginButton, which asks only for public_profile, to a new
     * CallbackManager. onActivityResult feeds that manager, and the manager then calls back into
     * the callback below.
     */
    public final void setupFacebookLogin() {

        facebookLoginButton = new LoginButton(this);
        facebookLoginButton.setReadPermissions(Arrays.asList("public_profile"));
        callbackManager = CallbackManager.Factory.create();

        facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                // Fetches the profile with the new token. If the Graph call fails and jsonObject
                // is null, loginWithFacebook throws inside its own try, then dismisses the dialog
                // and shows the error toast.
                final GraphRequest graphRequest = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(final JSONObject jsonObject, final GraphResponse response) {
                        loginWithFacebook(jsonObject);
                    }
                });

                final Bundle parameters = new Bundle();
                // Requesting picture.type(large) gives the picture.data.url path that
                // loginWithFacebook reads.
                parameters.putString("fields", "id,name,link,email,picture.type(large)");

                graphRequest.setParameters(parameters);
                graphRequest.executeAsync();
            }

            @Override
            public void onCancel() {
                AppUtils.showToast(LoginActivity.this, "Operation has been cancelled !");
            }

            @Override
            public void onError(final FacebookException exception) {
                exception.printStackTrace();
                final String message = String.valueOf(exception.getMessage());
                AppUtils.showToast(LoginActivity.this, "Error while login !");
            }
        });
    }

    public final void setupGoogleLogin() {
        // Requests an ID token for the client_id string resource, plus the email. The click below
        // starts the Google UI, and the result returns through onActivityResult.
        final GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(getString(R.string.client_id)).requestEmail().build();
        googleSignInClient = GoogleSignIn.getClient(this, gso);
        googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent signInIntent = googleSignInClient.getSignInIntent();
                startActivityForResult(signInIntent, googleSignInRequestCode);
            }
        });
    }

    public final void loginWithFacebook(final JSONObject object) {
        try {
            // Each attempt creates a new dialog and overwrites the field, so dismissLoadingDialog
            // only reaches the most recent one.
            loadingDialog = new AlertDialog.Builder(this).create();
            loadingDialog.setMessage("Wait while login");
            loadingDialog.setCancelable(false);
            loadingDialog.show();

            String name = object.getString("name");
            String userId = object.getString("id");
            // The account id also serves as the password for the server login
            String accessToken = object.getString("id");
            // A missing picture object throws JSONException, which goes to the catch; an empty URL
            // skips the image download.
            String imageUrl = object.getJSONObject("picture").getJSONObject("data").getString("url");
            if (TextUtils.isEmpty(imageUrl)) {
                loginToServer(name, userId, accessToken, "facebook", null);
            } else {
                new ProfileImageTask(this, name, userId, accessToken, "facebook", imageUrl).execute();
            }
            // Logs out of the Facebook SDK right after reading the profile; the server login
            // started above continues on its own.
            LoginManager.getInstance().logOut();
        } catch (Exception e) {
            e.printStackTrace();
            dismissLoadingDialog();
            AppUtils.showToast(LoginActivity.this, "Error while login !");
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == googleSignInRequestCode) {
            // A cancelled or failed Google sign-in shows up as an ApiException when
            // handleGoogleSignInResult calls getResult.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleSignInResult(task);
        } else {
            // callbackManager is created in onCreate through setupFacebookLogin, so it is set
            // before any result arrives.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public final void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            loginWithGoogle(account);
        } catch (ApiException e) {
           String errorMsg =  "signInResult:failed code=" + e.getStatusCode();
            AppUtils.showToast(LoginActivity.this, "Error while login !");
        }
    }

    public final void loginWithGoogle(final GoogleSignInAccount account) {
        try {
            loadingDialog = new AlertDialog.Builder(this).create();
            loadingDialog.setMessage("Wait while login");
            loadingDialog.setCancelable(false);
            loadingDialog.show();
            String name = account.getDisplayName();
            String userId = account.getId();
            String accessToken = account.getId();
            // getPhotoUrl is null for accounts without a photo; a null URL passes
            // TextUtils.isEmpty, so login goes to the server with no bitmap.
            String imageUrl = account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : null;
            if (TextUtils.isEmpty(imageUrl)) {
                loginToServer(name, userId, accessToken, "google", null);
            } else {
                new ProfileImageTask(this, name, userId, accessToken, "google", imageUrl).execute();
            }
            // Signs out of the Google client right away; the completion listener is empty, so the
            // sign-out result is ignored.
            signOutGoogle();
        } catch (Exception e) {
            e.printStackTrace();
            dismissLoadingDialog();
            AppUtils.showToast(LoginActivity.this, "Error while login !");
        }
    }

    public final void signOutGoogle() {
        googleSignInClient.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
            }
        });
    }

    /**
     * Sends a request with name, username (provider id), password, type ("facebook" or "google")
     * and an optional JPEG image. If compression fails, the error is logged and the request still
     * goes out without the image. onFinish dismisses the dialog on success and on failure. The
     * screen closes only on code 200; other codes or unparsable bodies just show a toast.
     */
    public final void loginToServer(final String name, final String userId, final String accessToken, final String loginType, final Bitmap bitmap) {
        final RequestParams params = new RequestParams();
        params.put("name", name);
        params.put("username", userId);
        params.put("password", accessToken);
        params.put("type", loginType);
        try {
            if (bitmap != null) {
                final ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Compresses at JPEG quality 85 into memory, then attaches the bytes as
                // "image.jpg".
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, bos);
                final byte[] dataImage = bos.toByteArray();
                params.put("image", new ByteArrayInputStream(dataImage), "image.jpg");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        VideoApi.postRequest(VideoApi.userRegisterUrl(), params, new TextHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoadingDialog();
            }

            @Override
            public void onFailure(final int statusCode, final Header[] headers, final String responseString, final Throwable throwable) {
                throwable.printStackTrace();
                AppUtils.showToast(LoginActivity.this, "Error while login !");
            }

            @Override
            public void onSuccess(final int statusCode, final Header[] headers, final String responseString) {
                try {
                    final JSONObject object = new JSONObject(responseString.trim());
                    if (object.getInt("code") == 200) {
                        // The "values" array from the response is what the prefs manager stores as
                        // the login info.
                        CustomApp.getInstance().getPrefsManager().saveLoginInfo(object.getJSONArray("values"));
                        AppUtils.showToast(LoginActivity.this, "Successfully logged in");
                        dismissLoadingDialog();
                        finish();
                    } else {
                        AppUtils.showToast(LoginActivity.this, "Error while login !");
                    }
                } catch (Exception e) {
                    AppUtils.showToast(LoginActivity.this, "Error while login !");
                }
            }
        });
    }

    /**
     * Downloads the profile picture, then logs in to the server with it.
     */
    public static class ProfileImageTask extends AsyncTask<Void, Void, Bitmap> {

        /**
         * A weak reference, so a pending download does not keep a closed activity alive;
         * onPostExecute checks it before calling back.
         */
        public WeakReference<LoginActivity> activityRef;
        public String imageUrl;
        public String name, userId, accessToken, loginType;

        public ProfileImageTask(final LoginActivity activity, final String name, final String userId, final String accessToken, final String loginType, final String imageUrl) {
            activityRef = new WeakReference<>(activity);
            this.name = name;
            this.userId = userId;
            this.accessToken = accessToken;
            this.loginType = loginType;
            this.imageUrl = imageUrl;
        }

        @Override
        public Bitmap doInBackground(Void... params) {
            try {
                URL url = new URL(imageUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                // decodeStream returns null for data that is not an image. Only IOException is
                // caught, and MalformedURLException is one of them. Either way the login goes
                // ahead with a null bitmap, and so with no image.
                Bitmap myBitmap = BitmapFactory.decodeStream(connection.getInputStream());
                connection.disconnect();
                return myBitmap;
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // If the activity is gone or finishing, the server login is skipped entirely.
            if (activityRef.get() != null && !activityRef.get().isFinishing())
                activityRef.get().loginToServer(name, userId, accessToken, loginType, bitmap);
        }
    }
}
