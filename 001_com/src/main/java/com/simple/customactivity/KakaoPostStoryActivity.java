package com.simple.customactivity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * The screen that Kakao opens to post a story. It shows the story's picture, handed on by Kakao as
 * the "image" extra; without one the screen stays empty.
 */
public class KakaoPostStoryActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView picture = new ImageView(this);
		picture.setImageBitmap((Bitmap) getIntent().getParcelableExtra("image"));
		setContentView(picture);
	}
}
