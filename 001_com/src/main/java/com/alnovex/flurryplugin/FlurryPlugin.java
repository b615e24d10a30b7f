/*
 * Wraps the Flurry analytics agent in a lazily created singleton for Unity callers. Initialize
 * must run before the session calls, because it stores the current Unity activity that both
 * session methods hand to the agent.
 */
package com.alnovex.flurryplugin;

import android.app.Activity;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.unity3d.player.UnityPlayer;

public class FlurryPlugin {
	private final static String LOGTAG = "FlurryPlugin";

	private static FlurryPlugin mInstance = null;
	
	private Activity mActivity;

	public static FlurryPlugin GetInstance() {
		Log.d(LOGTAG, "GetInstance");
		if (mInstance == null)
			mInstance = new FlurryPlugin();

		return mInstance;
	}

	public void Initialize(String strApiKey, boolean isLog) {
		Log.d(LOGTAG, "Initialize");
		mActivity = UnityPlayer.currentActivity;
		
		// FLURRY 초기화
		FlurryAgent.setLogEnabled(isLog);
		FlurryAgent.init(mActivity, strApiKey);
	}

	public void StartSession() {
		// mActivity stays null here until Initialize has run.
		FlurryAgent.onStartSession(mActivity);
	}

	public void EndSession() {
		FlurryAgent.onEndSession(mActivity);
	}
}
