/*
 * Holds the string keys read from incoming push message extras, in two alternative spellings, plus
 * the package name used to look up resources.
 */
package com.alnovex.plugin;

public class GcmConstants {
	static final String PNAME          = "com.alterix.bowlingking";

	static final String NTitle   = "Title";
	static final String NMsg     = "Message";
	static final String NTicker  = "Ticker";
	
	static final String NTitle2   = "contentTitle";
	static final String NMsg2     = "message";
	static final String NTicker2  = "tickerText";	
}
