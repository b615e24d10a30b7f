package com.velsavio.newsfeed;

/**
 * The newsfeed's bridge to the game engine: it holds the board's GUI, and its native methods tell
 * the engine what the board does.
 */
public class Newsfeed {
	private static Newsfeed instance;

	NewsfeedGUI gui;

	public static synchronized Newsfeed instance() {
		if (instance == null) {
			instance = new Newsfeed();
			instance.gui = new NewsfeedGUI();
		}
		return instance;
	}

	native void newsfeedMessageLoaded(int messageID);

	native void newsfeedBoardWillAppear();

	native void newsfeedBoardDidAppear();

	native void newsfeedBoardWillDisappear();

	native void newsfeedBoardDidDisappear();

	native void newsfeedMessageGetItPressed(int messageID);

	native void newsfeedMessageDisplayed(int messageID);
}
