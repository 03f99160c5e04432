// Stand-in for the Facebook Android SDK, a service that can't be had here:
// the token of the test identity (user id from the app's string stub_account_id).
package com.facebook;

public final class AccessToken {

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
