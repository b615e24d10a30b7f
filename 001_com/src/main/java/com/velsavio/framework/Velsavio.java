package com.velsavio.framework;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The framework's activity, in which the game engine runs. The framework's parts reach it through
 * getActivity(), and their listeners hear when it pauses or stops.
 */
public class Velsavio extends Activity {
	private static Activity activity;
	private static final List<AbstractActivityListener> listeners = new ArrayList<AbstractActivityListener>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
	}

	@Override
	protected void onPause() {
		super.onPause();
		for (AbstractActivityListener listener : listeners) listener.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		for (AbstractActivityListener listener : listeners) listener.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (activity == this) activity = null;
	}

	public static Activity getActivity() {
		return activity;
	}

	public static void addListener(AbstractActivityListener listener) {
		listeners.add(listener);
	}

	/**
	 * Queues the runnable on the given thread; AndroidUi is the Android UI thread.
	 */
	public static void queueEvent(ThreadingContext context, Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
