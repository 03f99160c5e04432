// Stand-in for the Facebook Android SDK, a service that can't be had here:
// the Graph "me" request answers, asynchronously on the main thread, the asked fields it knows
// (id, name, picture as {"data":{"url":..}}) from the test identity strings stub_account_id,
// stub_account_name and stub_account_photo; other fields are left out. No fields asked: id,name.
package com.facebook;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.download.snake.video.R;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(me(), new GraphResponse());
            }
        });
    }

    private JSONObject me() {
        Context context = FacebookSdk.getApplicationContext();
        String fields = parameters.getString("fields", "id,name");
        JSONObject object = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                String name = field.trim().split("\\.")[0];
                if (name.equals("id")) {
                    object.put("id", accessToken.getUserId());
                } else if (name.equals("name")) {
                    object.put("name", context.getString(R.string.stub_account_name));
                } else if (name.equals("picture")) {
                    JSONObject data = new JSONObject().put("url", context.getString(R.string.stub_account_photo));
                    object.put("picture", new JSONObject().put("data", data));
                }
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return object;
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
