package com.velsavio.framework;

/**
 * Hears the Velsavio activity's pause and stop; a listener overrides the ones it needs.
 */
public abstract class AbstractActivityListener {
	public void onPause() {
	}

	public void onStop() {
	}
}
