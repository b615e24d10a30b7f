/*
 * Static helpers that reach the running Unity activity through UnityPlayer.currentActivity. The
 * helpers that cast it need that activity to be a GameActivity, or the cast throws. They forward
 * focus, pause, resume and quit calls to its Unity player, and read the package version data and
 * default locale. They also keep the window in sticky immersive fullscreen. Elapsed seconds are
 * reported from the bootTime that onCreate records.
 */
package com.alterix;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Locale;

public class GameActivity extends UnityPlayerActivity {

    /**
     * Holds SystemClock.elapsedRealtime in milliseconds as taken in onCreate; it stays 0 until
     * then, so the elapsed-time helper would measure from device boot.
     */
    protected long bootTime = 0;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        bootTime = SystemClock.elapsedRealtime();
    }

    static public boolean unityHasFocus() {
        GameActivity activity = (GameActivity) UnityPlayer.currentActivity;
        UnityPlayer player = activity.mUnityPlayer;
        // Returns true only when the player view has input focus and its window has focus too.
        return player.hasFocus() && player.hasWindowFocus();
    }

    static public void unityPause() {
        GameActivity activity = (GameActivity) UnityPlayer.currentActivity;
        activity.mUnityPlayer.pause();
    }

    static public void unityResume() {
        GameActivity activity = (GameActivity) UnityPlayer.currentActivity;
        activity.mUnityPlayer.resume();
    }

    static public void unityQuit() {
        GameActivity activity = (GameActivity) UnityPlayer.currentActivity;
        activity.mUnityPlayer.quit();
    }


    public static String getVersionName() throws PackageManager.NameNotFoundException {
        PackageInfo pInfo = UnityPlayer.currentActivity.getPackageManager().getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0);
        return pInfo.versionName;
    }

    public static int getVersionCode() throws PackageManager.NameNotFoundException {
        PackageInfo pInfo = UnityPlayer.currentActivity.getPackageManager().getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0);
        return pInfo.versionCode;
    }

    public static String getLocaleLanguage() {
        // Returns the full locale text such as en_US, not just the language code.
        return Locale.getDefault().toString();
    }

    public static void SetImmersiveModeFlag() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The LAYOUT flags lay content out as if the bars were hidden, the HIDE flags hide
            // them, and sticky mode lets a swipe reveal them only briefly.
            UnityPlayer.currentActivity.getWindow().getDecorView().setSystemUiVisibility(0x0
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    public static void SetSystemVisibilityChangeListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            UnityPlayer.currentActivity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener
                    (new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            // Reapplies the immersive flags whenever system bar visibility
                            // changes, so fullscreen comes back.
                            SetImmersiveModeFlag();
                        }
                    });
        }
    }
    public static float GetRealtimeSinceApplicationLaunch() {
        GameActivity activity = (GameActivity) UnityPlayer.currentActivity;
        // Converts milliseconds to seconds; 2500 ms since onCreate gives 2.5f.
        return (SystemClock.elapsedRealtime() - activity.bootTime) * 0.001f;
    }
}
