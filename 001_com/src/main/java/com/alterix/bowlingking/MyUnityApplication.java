/*
 * Application class adding nothing beyond MultiDexApplication's multidex support.
 */
package com.alterix.bowlingking;

import androidx.multidex.MultiDexApplication;

public class MyUnityApplication extends MultiDexApplication {
}
