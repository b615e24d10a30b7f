package com.velsavio.framework;

/**
 * The threads that Velsavio.queueEvent runs work on.
 */
public enum ThreadingContext {
	AndroidUi
}
