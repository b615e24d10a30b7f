package com.simple.customactivity;

import android.app.Activity;

/**
 * The screen that Kakao opens to post a story.
 */
public class KakaoPostStoryActivity extends Activity {
}
