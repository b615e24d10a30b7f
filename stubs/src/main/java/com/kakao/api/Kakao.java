// Stand-in for the Kakao SDK's client and its sign-in service (a sign-in service is not rebuilt).
// It keeps its state in memory: tokens exist only after a completed login (login, then the login
// screen's result through onActivityResult); calls that need them answer onError with -400
// ("invalid_grant") without them. The local user and friends are what the account holds:
// "user", "app_friends_info" and "friends_info" in getAccount().
package com.kakao.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Kakao {
    public static final String ACTION_LOGIN = "com.kakao.api.action.LOGIN";
    public static final int REQUEST_LOGIN = 0x4b4b;
    public static final int RESULT_INVALID_GRANT = -400;
    public static final int RESULT_NOT_FOUND = -404;

    private final JSONObject account = new JSONObject();
    private String accessToken;

    public JSONObject getAccount() {
        return account;
    }

    public boolean hasTokens() {
        return accessToken != null;
    }

    public void login(Activity activity, KakaoResponseHandler handler) {
        handler.onStart();
        activity.startActivityForResult(new Intent(ACTION_LOGIN), REQUEST_LOGIN);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity, KakaoResponseHandler handler) {
        if (requestCode != REQUEST_LOGIN || handler == null) return;
        if (resultCode != Activity.RESULT_OK) {
            handler.onError(requestCode, resultCode, json("error", "login canceled"));
            return;
        }
        // The token is a random UUID made on the device. The Kakao SDK gets its token from Kakao's
        // servers.
        accessToken = UUID.randomUUID().toString();
        handler.onComplete(requestCode, resultCode, json("access_token", accessToken));
    }

    public void logout(KakaoResponseHandler handler) {
        if (!signedIn(handler)) return;
        accessToken = null;
        handler.onComplete(0, 0, new JSONObject());
    }

    public void unregister(KakaoResponseHandler handler) {
        if (!signedIn(handler)) return;
        accessToken = null;
        account.remove("user");
        account.remove("app_friends_info");
        account.remove("friends_info");
        handler.onComplete(0, 0, new JSONObject());
    }

    public void localUser(KakaoResponseHandler handler) {
        if (!signedIn(handler)) return;
        JSONObject user = account.optJSONObject("user");
        handler.onComplete(0, 0, user != null ? user : new JSONObject());
    }

    public void friends(KakaoResponseHandler handler) {
        if (!signedIn(handler)) return;
        JSONObject data = new JSONObject();
        for (String key : new String[] {"app_friends_info", "friends_info"}) {
            if (account.has(key)) put(data, key, account.opt(key));
        }
        handler.onComplete(0, 0, data);
    }

    /**
     * The context, push and metaInfo arguments are ignored in this stub. Nothing is sent: the
     * reply only echoes the receiver and the message, while the SDK delivers the message through
     * Kakao's servers.
     */
    public void sendMessage(Context context, KakaoResponseHandler handler, String receiverId, boolean push,
            String message, ArrayList<Map<String, String>> metaInfo) {
        if (!signedIn(handler)) return;
        if (!isFriend(receiverId)) {
            handler.onError(0, RESULT_NOT_FOUND, json("error", "no such friend: " + receiverId));
            return;
        }
        handler.onComplete(0, 0, put(json("receiver_id", receiverId), "message", message));
    }

    public void startPostStoryActivity(KakaoResponseHandler handler, Activity activity, Class<? extends Activity> story, Bitmap image) {
        if (!signedIn(handler)) return;
        activity.startActivity(new Intent(activity, story).putExtra("image", image));
        handler.onComplete(0, 0, new JSONObject());
    }

    /**
     * Nothing is reported anywhere. The reply only echoes the store, price and currency it was
     * given.
     */
    public void sendPaymentInfo(KakaoResponseHandler handler, String store, float price, String currency) {
        if (!signedIn(handler)) return;
        handler.onComplete(0, 0, put(put(json("store", store), "price", (double) price), "currency", currency));
    }

    private boolean signedIn(KakaoResponseHandler handler) {
        handler.onStart();
        if (hasTokens()) return true;
        handler.onError(0, RESULT_INVALID_GRANT, json("error", "invalid_grant"));
        return false;
    }

    private boolean isFriend(String id) {
        for (String key : new String[] {"app_friends_info", "friends_info"}) {
            JSONArray friends = account.optJSONArray(key);
            for (int i = 0; friends != null && i < friends.length(); i++) {
                JSONObject friend = friends.optJSONObject(i);
                if (friend != null && id.equals(friend.optString("user_id"))) return true;
            }
        }
        return false;
    }

    private static JSONObject json(String key, String value) {
        return put(new JSONObject(), key, value);
    }

    private static JSONObject put(JSONObject object, String key, Object value) {
        try {
            return object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
