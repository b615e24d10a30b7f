package com.alterix.bowlingking;

import com.alterix.GameActivity;

/**
 * The game's launcher activity, opened by the notifications. It is a GameActivity, so the static
 * helpers that cast UnityPlayer.currentActivity find it.
 */
public class UnityPlayerActivity extends GameActivity {
}
