/*
 * Holds the package name used to find the app icon, and two alternative key sets for incoming
 * message extras.
 */
package com.alnovex.plugin;

public class GcmConstants {
	static final String PNAME = "com.alterix.bowlingking";
	
	static final String NTitle = "Title";
	static final String NTicker = "Ticker";
	static final String NMsg = "Message";
	
	static final String NTitle2 = "contentTitle";
	static final String NTicker2 = "tickerText";
	static final String NMsg2 = "message";

}
