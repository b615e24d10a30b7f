/*
 * Wraps the Kakao calls the activity uses and forwards each result to the Unity object
 * KakaoListener as a named message with a string payload. SetPlatform must run first, since every
 * call uses the stored Kakao object. Each method builds an anonymous response handler whose
 * callbacks turn a JSON result or error into UnitySendMessage calls. Login is the exception: it
 * takes the caller's handler.
 */
package com.simple.customactivity;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.kakao.api.Kakao;
import com.kakao.api.KakaoResponseHandler;
import com.kakao.api.Logger;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class KakaoPlatform {
	private Kakao mKakao;
	private EditText etSearch;
	private TextView tvFriendType;
	private ArrayList<JSONObject> appFriends;
	private ArrayList<JSONObject> friends;
	private String kakaoListener = "KakaoListener";
	private UnityPlayer mUnityPlayer;
    private ArrayList<Map<String, String>> metaInfo;
	
    // Initial friend type is app friends.
	enum FriendInfoType {
		AppFriends, Friends
	};

	private FriendInfoType friendType = FriendInfoType.AppFriends;
	
	public void SetPlatform(Kakao mKakao, UnityPlayer mUnityPlayer)
	{
		this.mKakao = mKakao;
		this.mUnityPlayer = mUnityPlayer;
	}

	public void Login(Activity activity, KakaoResponseHandler responseHandler)
	{
		// Login results go to the passed handler, not straight to Unity.
		mKakao.login(activity, responseHandler);
	}

	public void Logout(Context context)
	{
		mKakao.logout(new KakaoResponseHandler(context) {

			@Override
			public void onComplete(int requestCode, int resultCode,
					JSONObject data) {
				UnityPlayer.UnitySendMessage(kakaoListener, "OnLogoutComplete", "success");
			}

			@Override
			public void onError(int requestCode, int resultCode,
					JSONObject data) {
				UnityPlayer.UnitySendMessage(kakaoListener, "OnLogoutError", "error");
			}			
		});
	}

	public void Unregister(Context context)
	{
		mKakao.unregister(new KakaoResponseHandler(context) {
			@Override
			public void onComplete(int requestCode, int resultCode,
					JSONObject data) {
				UnityPlayer.UnitySendMessage(kakaoListener, "OnUnRegisterComplete", "success");
			}

			@Override
			public void onError(int requestCode, int resultCode,
					JSONObject data) {
				UnityPlayer.UnitySendMessage(kakaoListener, "OnUnRegisterError", "error");
			}
		});
	}

	public void GetLocalUser(Context context)
	{
		KakaoResponseHandler responseHandler = new KakaoResponseHandler(context) {

			@Override
			public void onError(int requestCode, int resultCode, JSONObject data) {
				// A result code of -400 is reported as invalid_grant instead of the raw JSON.
				if (resultCode == -400) {
					UnityPlayer.UnitySendMessage(kakaoListener, "OnLocalUserError", "invalid_grant");
				} else {
					UnityPlayer.UnitySendMessage(kakaoListener, "OnLocalUserError", data.toString());
				}
			}

			@Override
			public void onComplete(int requestCode, int resultCode, JSONObject data) {
				UnityPlayer.UnitySendMessage(kakaoListener, "OnLocalUserComplete", data.toString());
			}
		};

		mKakao.localUser(responseHandler);
	}

	public void GetFriends(Context context)
	{
		// Without tokens the method returns at once, and Unity receives neither OnFriendsComplete
		// nor OnFriendsError.
		if (mKakao.hasTokens() == false)
			return;

		appFriends = new ArrayList<JSONObject>();
		friends = new ArrayList<JSONObject>();

		mKakao.friends(new KakaoResponseHandler(context) {
			@Override
			public void onError(int requestCode, int resultCode, JSONObject data) {
				UnityPlayer.UnitySendMessage(kakaoListener, "OnFriendsError", data.toString()); 		
			}

			@Override
			public void onComplete(int requestCode, int resultCode, JSONObject data) {
            
				// A response with neither list still sends OnFriendsComplete, after only a log
				// line.
				if (!data.has("app_friends_info") && !data.has("friends_info")) {
				  Logger.getInstance().e("Firend", "friends info is null." );
				  UnityPlayer.UnitySendMessage(kakaoListener, "OnFriendsComplete", "success");
				  return;
				}
			    JSONArray appFriendArray = data.optJSONArray("app_friends_info");
			    JSONArray friendArray = data.optJSONArray("friends_info");
			    // A response may carry only one of the two lists: the missing one counts as empty.
			    if (appFriendArray == null) appFriendArray = new JSONArray();
			    if (friendArray == null) friendArray = new JSONArray();
			    
			    // Each app friend goes to Unity as one OnAppFriend message, then each other friend
			    // as OnNonAppFriend, and OnFriendsComplete marks the end. Entries that are not
			    // objects are skipped. For example, two app friends and three others give five
			    // messages and then the completion.
			    int length = appFriendArray.length();
	            for (int i = 0; i < length; i++) {
	                JSONObject friend = appFriendArray.optJSONObject(i);
	                if (friend != null) {
	                	UnityPlayer.UnitySendMessage(kakaoListener, "OnAppFriend", friend.toString()); 
	                }
	            }
	            
			    int length1 = friendArray.length();
	            for (int i = 0; i < length1; i++) {
	                JSONObject friend = friendArray.optJSONObject(i);
	                if (friend != null) {
	                	UnityPlayer.UnitySendMessage(kakaoListener, "OnNonAppFriend", friend.toString()); 
	                }
	            }
	            
	            UnityPlayer.UnitySendMessage(kakaoListener, "OnFriendsComplete", "success");
	            
			}
			
		});
	}
	
	public void SendMessage(String uuid, String message, Context context, Context activity)
	{
		// Push is always off for these messages.
		boolean push = false;

		// The per-OS metadata, each entry with an empty execute URL, is built on the first call
		// and reused afterwards.
		if (metaInfo == null) {
            metaInfo = new ArrayList<Map<String, String>>();
            Map<String, String> androidInfo = new HashMap<String, String>();
            androidInfo.put("os", "android");
            androidInfo.put("executeurl", "");
            metaInfo.add(androidInfo);

            Map<String, String> iosInfo = new HashMap<String, String>();
            iosInfo.put("os", "ios");
            iosInfo.put("executeurl", "");
            metaInfo.add(iosInfo);
        }
		
		// context goes to the Kakao call and activity to the response handler, and Unity hears
		// OnSendMessageComplete or OnSendMessageError with the JSON text.
		mKakao.sendMessage(context, new KakaoResponseHandler(activity) {
			@Override
			public void onComplete(int requestCode, int resultCode, JSONObject data) {
				UnityPlayer.UnitySendMessage(kakaoListener, "OnSendMessageComplete", data.toString());
			}

			@Override
			public void onError(int requestCode, int resultCode, JSONObject data) {
				UnityPlayer.UnitySendMessage(kakaoListener, "OnSendMessageError", data.toString());
			}

		},
		uuid, push, message, metaInfo);
	}
	
}
