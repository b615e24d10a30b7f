/*
 * Hosts the Unity player as a fullscreen activity and exposes methods for Unity code to drive
 * Kakao login, friends, messages, links, story posts and payment reports, plus local alarms and
 * GCM registration. Most Kakao entry points do not call Kakao directly: they store their arguments
 * in a field or a message object and post a message whose what code selects a case in the handler.
 * That case then calls KakaoPlatform or the Kakao object on the activity's main thread. Results go
 * back to Unity through UnitySendMessage to named game objects. Alarm and AlarmReceiver share the
 * three static lists as a notification queue.
 */
package com.simple.customactivity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.android.gcm.GCMRegistrar;
import com.kakao.android.common.KakaoManager;
import com.kakao.api.Kakao;
import com.kakao.api.KakaoResponseHandler;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

public class CustomActivity extends Activity {
	
	protected static final int KAKAO_URL_LINK	= 1;
	protected static final int KAKAO_APP_LINK	= 2;
	protected static final int KAKAO_LOGIN		= 3;
	protected static final int KAKAO_FRIEND		= 4;
	protected static final int KAKAO_SEND_MSG	= 5;
	protected static final int KAKAO_LOCAL_USER	= 6;	
	protected static final int KAKAO_LOGOUT		= 7;	
	protected static final int KAKAO_UNREGISTER	= 8;
	protected static final int KAKAO_SEND_PAYMENT_INFO	= 9;
	

	/**
	 * These are parallel queues: index i of all three lists describes one pending notification.
	 * Alarm appends, AlarmReceiver removes index 0, and cancelNotification clears all three, so
	 * the lists must stay the same length.
	 */
	public static ArrayList<Integer> listId = new ArrayList<Integer>();
	public static ArrayList<String> listTitle = new ArrayList<String>();
	public static ArrayList<String> listContext = new ArrayList<String>();
	
	private static final int noti_id_1 = 0;
	private static final int noti_id_2 = 1;
	protected static final int KAKAO_POST_STORY = 10;
	protected static final int KAKAO_SEND_INVITE_LINK_MESSAGE = 11;
	protected static final int KAKAO_SEND_PAYMENT_INFO_RESTORE = 12;
	
	/**
	 * Shared by both payment entry points and read when the handler sends the report, so a second
	 * call before the message runs overwrites the first price.
	 */
	private float fSendPaymentPrice;

    // Setup activity layout
	@Override protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);

		// requestWindowFeature must come before setContentView below, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mUnityPlayer = new UnityPlayer(this);

		// Empties the notification queue and cancels the alarm matching request code 0 before the
		// player starts.
		cancelNotification();
		
		// The setting defaults to true, so the status bar is hidden unless the setting turns it
		// off.
		if(mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))
		{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		// gles_mode falls back to 1 when the setting is absent.
		int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);
		mUnityPlayer.init(glesMode, false);

		View playerView = mUnityPlayer.getView();
		setContentView(playerView);
		playerView.requestFocus();
		
		// This WebView is created only to clear the app's WebView cache, disk files included, and
		// to set a no-cache mode on its own settings.
		WebView wView = new WebView(getApplicationContext());
		wView.clearCache(true);
		wView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);	
		
		// KakaoPlatform must hold the Kakao object and player before any handler case uses it.
		// CheckKakaoTalk then records whether KakaoTalk can take a link intent.
		kakao = KakaoManager.getKakao(getApplicationContext());
		mKakaoPlatform = new KakaoPlatform();
		mKakaoPlatform.SetPlatform(kakao, mUnityPlayer);
		
		CheckKakaoTalk();
		
		GCMManager.getInstance().SetUnityPlayer(mUnityPlayer);
		
		// Registration runs last, and a device or manifest that cannot use GCM is caught in
		// CheckRegisterID.
		CheckRegisterID();
	}
	
	/**
	 * Maps the token check to 1 or 0.
	 */
	public int GetKakaoHasTokens()
    {
    	if(kakao.hasTokens())
    		return 1;
    	else
    		return 0;
    }
    
    /**
     * With stored tokens, Unity gets OnLoginComplete with the text hasTokens at once. Otherwise
     * the login flow is started through the handler.
     */
    void KakaoInit()
    {
    	if(kakao.hasTokens())
		{
			UnityPlayer.UnitySendMessage(kakaoListener, "OnLoginComplete", "hasTokens");
		}
		else
			handler.obtainMessage(KAKAO_LOGIN).sendToTarget();
    }
    
    void KakaoLogout()
    {
    	handler.obtainMessage(KAKAO_LOGOUT).sendToTarget();
    }
    
    void KakaoUnRegister()
    {
    	handler.obtainMessage(KAKAO_UNREGISTER).sendToTarget();
    }
    
    void FriendInit()
    {
    	handler.obtainMessage(KAKAO_FRIEND).sendToTarget();
    }
    
    void GetLocalUser()
    {
    	handler.obtainMessage(KAKAO_LOCAL_USER).sendToTarget();
    }
    
    void KakaoSendMsg(String strId, String strMessage)
    {
    	// The ID and text travel in a KkoSendMsg held in msg.obj, which the KAKAO_SEND_MSG case
    	// casts back.
    	Message msg = handler.obtainMessage(KAKAO_SEND_MSG);
		
		KkoSendMsg kmsg = new KkoSendMsg();
		kmsg.strId = strId;
		kmsg.strMessage = strMessage;
		msg.obj = kmsg;
		msg.sendToTarget();
    }
    
    public class KkoSendMsg
	{
		public String strId;
		public String strMessage;
	}
    
    void kakaoLogin()
	{
		// Kept in a field because onActivityResult passes this same handler to Kakao when the
		// login screen returns.
		loginResponseHandler = new KakaoResponseHandler(getApplicationContext()) {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onComplete(int requestCode, int resultCode, JSONObject data) {
				UnityPlayer.UnitySendMessage(kakaoListener, "OnLoginComplete", data.toString());
			}

			@Override
			public void onError(int requestCode, int resultCode, JSONObject data) {
				UnityPlayer.UnitySendMessage(kakaoListener, "OnLoginError", data.toString());
			}
			
		};
		
		mKakaoPlatform.Login(this, loginResponseHandler);
	}
    
    void kakaoLogout()
    {
    	mKakaoPlatform.Logout(this);
    }
    
    void kakaoUnRegister()
    {
    	mKakaoPlatform.Unregister(this);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Every activity result, not only login results, is handed to Kakao together with the
    	// login handler.
    	kakao.onActivityResult(requestCode, resultCode, data, this, loginResponseHandler);
    }
    
    void GetFriends()
	{
		mKakaoPlatform.GetFriends(this);
	}
    
    void KakaoSendMessage(String strId, String strMessage)
	{
		mKakaoPlatform.SendMessage(strId, strMessage, getApplicationContext(), this);
	}
    
    void KakaoLocalUser()
	{
		mKakaoPlatform.GetLocalUser(getApplicationContext());
	}
    
    private int kakaoInstalled = 0;
    void CheckKakaoTalk()
	{
		// kakaoInstalled becomes 1 when KakaoLink reports an intent that can open KakaoTalk, and 0
		// otherwise. onCreate sets it once.
		KakaoLink kakaoLink = KakaoLink.getLink(getApplicationContext());
		
		if (!kakaoLink.isAvailableIntent()) {
			kakaoInstalled = 0;
		}else{
			kakaoInstalled = 1;
		}
	}
    
    public int GetKakaoInstalled()
	{
		return kakaoInstalled;
	}
    
    public void PostStory(String strPostStoryPath)
    {
    	// The path waits in a field until the KAKAO_POST_STORY message runs, so a later call
    	// before then replaces it.
    	this.strPostStoryPath = strPostStoryPath;
    	handler.obtainMessage(KAKAO_POST_STORY).sendToTarget();
    }
    private String strPostStoryPath;
    private void RunPostStory()
    {
    	// decodeFile returns null when the file is missing or cannot be decoded, and that null is
    	// passed on to Kakao.
    	Bitmap bmp = BitmapFactory.decodeFile(strPostStoryPath);
    	
    	// Both callbacks are empty, so Unity receives no result from a story post.
    	KakaoResponseHandler respon = new KakaoResponseHandler(getApplicationContext()) {

			@Override
            public void onComplete(int requestCode, int resultCode, JSONObject data) {
            }

            @Override
            public void onError(int requestCode, int resultCode, JSONObject data) {
            }
        };
        
    	kakao.startPostStoryActivity(respon,this,KakaoPostStoryActivity.class,bmp);
    }
    
    public void UnitySendInviteLinkMessage(){
    	handler.obtainMessage(KAKAO_SEND_INVITE_LINK_MESSAGE).sendToTarget();
    }
    private void SendInviteLinkMessage()
    {
    	HashMap<String, Object> templateMap = new HashMap<String, Object>();
    }
    
    public void cancelNotification(){
    	// The three lists are cleared together so they stay aligned. FLAG_CANCEL_CURRENT cancels
    	// any existing PendingIntent with request code 0 for AlarmReceiver, and the fresh one is
    	// then used to cancel its alarm.
    	CustomActivity.listId.clear();
    	CustomActivity.listTitle.clear();
    	CustomActivity.listContext.clear();
    	
    	AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
    	PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiver.class), 
    			PendingIntent.FLAG_CANCEL_CURRENT);
    	alarmManager.cancel(pendingIntent);
    }
    
    private String TAG = "Unity";
    public void Alarm(int second, String title, String context, int id)
    {
    	Log.d(TAG,"AlarmStart");
    	
    	// Queues the text, then schedules a one-shot wake-up alarm that fires second seconds from
    	// now. The ID is also the request code, so a repeated ID replaces the earlier
    	// PendingIntent while both list entries remain.
    	CustomActivity.listId.add(id);
    	CustomActivity.listTitle.add(title);
    	CustomActivity.listContext.add(context);
    	
        Intent intent = new Intent(this, AlarmReceiver.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pIntent = PendingIntent.getBroadcast(this, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        Calendar clearCal = Calendar.getInstance();
        AlarmManager amMM =  (AlarmManager) getSystemService(ALARM_SERVICE);

        // For example, second = 30 sets the trigger at now plus 30,000 ms. The product is computed
        // as an int, so values of second above 2,147,483 wrap negative. RTC_WAKEUP wakes the
        // device at that wall-clock time.
        amMM.set(AlarmManager.RTC_WAKEUP, clearCal.getTimeInMillis() + second * 1000, pIntent);
    }
    
    public void SetsendPaymentInfo(float Price){
    	// Only stores the price and posts a message; SendPaymentInfoStart sends the report on the
    	// handler's thread.
    	fSendPaymentPrice = Price;
    	
    	handler.obtainMessage(KAKAO_SEND_PAYMENT_INFO).sendToTarget();
    }
    
    public void RestoresendPaymentInfo(float Price){
    	fSendPaymentPrice = Price;
    	
    	handler.obtainMessage(KAKAO_SEND_PAYMENT_INFO_RESTORE).sendToTarget();
    }
    private KakaoResponseHandler sendPaymentInfo;

    private void SendPaymentInfoStart()
    {
    	// Only an error reaches Unity, as KakaoSendPaymentInfoError carrying the price; success is
    	// silent.
    	sendPaymentInfo = new KakaoResponseHandler(getApplicationContext()) {

			@Override
            public void onStart() {
                super.onStart();
            }

			@Override
            public void onError(int requestCode, int resultCode, JSONObject data) {
                UnityPlayer.UnitySendMessage("InAppManager", "KakaoSendPaymentInfoError", String.valueOf(fSendPaymentPrice));

            }

			@Override
			public void onComplete(int requestCode, int resultCode,
					JSONObject data) {
				
			}
        };
        
        // The price goes to Kakao with fixed store and currency literals.
        kakao.sendPaymentInfo(sendPaymentInfo, "google", fSendPaymentPrice, "KRW");
    }
    
    private void RestoresendPaymentInfoStart()
    {
    	// Unlike SendPaymentInfoStart, Unity hears KakaoSendPaymentInfoComplete with Success or
    	// Error for either outcome. Both methods overwrite the one sendPaymentInfo field, so a
    	// newer request replaces the stored handler.
    	sendPaymentInfo = new KakaoResponseHandler(getApplicationContext()) {

			@Override
            public void onStart() {
                super.onStart();
            }

			@Override
            public void onError(int requestCode, int resultCode, JSONObject data) {
                UnityPlayer.UnitySendMessage("InAppManager", "KakaoSendPaymentInfoComplete", "Error");
            }

			@Override
			public void onComplete(int requestCode, int resultCode,
					JSONObject data) {
				UnityPlayer.UnitySendMessage("InAppManager", "KakaoSendPaymentInfoComplete", "Success");
			}
        };
        
        kakao.sendPaymentInfo(sendPaymentInfo, "google", fSendPaymentPrice, "KRW");
    }
	
	private static final String MENU_PAYMENT_SUBMIT = "결제정보 포스트"; 

	private Kakao kakao;
	private String encoding = "UTF-8";
	private KakaoResponseHandler loginResponseHandler;
	
	/**
	 * Name of the Unity object that receives login callbacks.
	 */
	private String kakaoListener = "KakaoListener";
	
	private KakaoPlatform mKakaoPlatform;
	private UnityPlayer mUnityPlayer;
	
	private String m_Register_ID = null;

	public class KakaoInfo
	{
		public String url;
		public String message;
		public String appName;
	}
	
	public void SendLink(String urlStr, String message, String appName)
	{
		// new String throws on a null argument, so null input fails here on the caller's thread
		// before any message is posted.
		KakaoInfo kakoinfo = new KakaoInfo();
		kakoinfo.url = new String(urlStr);
		kakoinfo.message = new String(message);
		kakoinfo.appName = new String(appName);

		Message msg = handler.obtainMessage(KAKAO_URL_LINK);
		msg.obj = kakoinfo;
		msg.sendToTarget();
	}
	
	/**
	 * Works like SendLink, but the handler opens an app link that carries per-OS metadata.
	 */
	public void SendApp(String urlStr, String message, String appName)
	{
		KakaoInfo kakoinfo = new KakaoInfo();
		kakoinfo.url = new String(urlStr);
		kakoinfo.message = new String(message);
		kakoinfo.appName = new String(appName);

		Message msg = handler.obtainMessage(KAKAO_APP_LINK);
		msg.obj = kakoinfo;
		msg.sendToTarget();
	}
	
	/**
	 * Created without a Looper argument, so it binds to the thread that constructs the activity,
	 * its main thread. Each case unpacks msg.obj where needed and runs the Kakao call there, and
	 * an unknown what code is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			case KAKAO_URL_LINK:
				KakaoInfo kakoinfo = (KakaoInfo)msg.obj;
				try {
					onSendUrlLink(kakoinfo.url, kakoinfo.message, kakoinfo.appName);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				break;
			case KAKAO_APP_LINK:
				KakaoInfo kakoinfo1 = (KakaoInfo)msg.obj;
				try {
					onSendAppData(kakoinfo1.url, kakoinfo1.message, kakoinfo1.appName);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				break;
			case KAKAO_LOGIN:
				kakaoLogin();
				break;
			case KAKAO_FRIEND:
				GetFriends();
				break;
			case KAKAO_SEND_MSG:
				KkoSendMsg kmsg = (KkoSendMsg)msg.obj;
				KakaoSendMessage(kmsg.strId, kmsg.strMessage);
				break;
			case KAKAO_LOCAL_USER:
				KakaoLocalUser();
				break;
			case KAKAO_LOGOUT:
				kakaoLogout();
				break;
			case KAKAO_UNREGISTER:
				kakaoUnRegister();
				break;
			case KAKAO_SEND_PAYMENT_INFO:
				SendPaymentInfoStart();
				break;
				
			case KAKAO_POST_STORY:
				RunPostStory();
				break;
			case KAKAO_SEND_INVITE_LINK_MESSAGE:
				SendInviteLinkMessage();
				break;
			case KAKAO_SEND_PAYMENT_INFO_RESTORE:
				RestoresendPaymentInfoStart();
				break;
			}
		}
	};
	
	public void onSendUrlLink(String Url, String Message, String applicationName) throws PackageManager.NameNotFoundException{
		// Shows a dialog and stops when KakaoTalk cannot take the intent. Otherwise it sends the
		// URL and message with this app's package name and version name.
		KakaoLink kakaoLink = KakaoLink.getLink(getApplicationContext());

		if (!kakaoLink.isAvailableIntent()) {
			alert("Not installed KakaoTalk.");
			return;
		}

		kakaoLink.openKakaoLink(this, Url, Message
				, getPackageName()
				, getPackageManager().getPackageInfo(getPackageName(), 0).versionName
				, applicationName, encoding);
	}

	public void onSendAppData(String Url, String Message, String applicationName) throws PackageManager.NameNotFoundException{
		
		// Builds one metadata map per target OS, each with install and execute URLs, which
		// openKakaoAppLink receives alongside the link.
		ArrayList<Map<String,String>> metaInfoArray = new ArrayList<Map<String,String>>(); 
		
        Map<String, String> metaInfoAndroid = new Hashtable<String, String>(1);
        metaInfoAndroid.put("os", "android");
        metaInfoAndroid.put("devicetype", "phone");
        metaInfoAndroid.put("installurl", "market://details?id=com.kakao.talk");
        metaInfoAndroid.put("executeurl", "kakaoLinkTest://starActivity");

        // iOS
        Map<String, String> metaInfoIOS = new Hashtable<String, String>(1);
        metaInfoIOS.put("os", "ios");
        metaInfoIOS.put("devicetype", "phone");
        metaInfoIOS.put("installurl", "your iOS app install url");
        metaInfoIOS.put("executeurl", "kakaoLinkTest://starActivity");

        // Add metaInfo in Array
        metaInfoArray.add(metaInfoAndroid);
        metaInfoArray.add(metaInfoIOS);

        KakaoLink kakaoLink = KakaoLink.getLink(getApplicationContext());

        if (!kakaoLink.isAvailableIntent()) {
            alert("Not installed KakaoTalk.");
            return;
        }

        kakaoLink.openKakaoAppLink(        
                this,
                Url,
                Message,
                getPackageName(),                                                    // AppExcutor Name
                getPackageManager().getPackageInfo(getPackageName(), 0).versionName, // AppExcutor Version
                applicationName,
                encoding,
                metaInfoArray);
	}
	
	private void alert(String message)
	{
		// The link handlers call this from the handler cases, so the dialog is built on the main
		// thread using the player's context.
		new AlertDialog.Builder(mUnityPlayer.getContext()).setMessage(message)
			.setPositiveButton(android.R.string.ok, null).create().show();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mUnityPlayer.quit();
	}

	@Override protected void onPause()
	{
		super.onPause();
		mUnityPlayer.pause();
		// Pausing while finishing quits the player here, and onDestroy calls quit again.
		if(isFinishing())
			mUnityPlayer.quit();
	}

	@Override protected void onResume()
	{
		super.onResume();
		mUnityPlayer.resume();
	}

	@Override public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	@Override public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}
	
	/**
	 * Key events go straight to the player, and its return value tells Android whether the event
	 * was consumed, so the default Activity key handling does not run.
	 */
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) { return mUnityPlayer.onKeyDown(keyCode, event); }
	@Override public boolean onKeyUp(int keyCode, KeyEvent event) { return mUnityPlayer.onKeyUp(keyCode, event); }
	
	public void SendTest()
	{
		
	}
	
	private void CheckRegisterID(){
		// Exceptions other than these two still propagate out of onCreate.
		try {
			SetRegisterID();
		} catch (UnsupportedOperationException | IllegalStateException e) {
			// The screen still starts, without push, where the device or manifest can't use GCM.
			Log.d(TAG, "GCM unavailable: " + e.getMessage());
		}
	}
	
	private void SetRegisterID(){
		    // checkDevice and checkManifest throw when the device or manifest cannot use GCM,
		    // which ends the registration.
		    GCMRegistrar.checkDevice(this);
	        GCMRegistrar.checkManifest(this);
	        final String regId = GCMRegistrar.getRegistrationId(this);	            
	        // An empty ID means none is stored, so registration is requested. A stored ID is only
	        // logged and is not passed to Unity here.
	        if (regId.equals("")) {
	            GCMRegistrar.register(this, new String[]{"YOUR_GCM_SENDER_ID"});
	        } else {
	        	Log.d(TAG,"OnCreate RegisterID = "+regId);
	        }
	}
}
