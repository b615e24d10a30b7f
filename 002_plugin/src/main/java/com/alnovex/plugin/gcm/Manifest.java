/*
 * Exposes the custom C2D message permission string as a named constant.
 */
package com.alnovex.plugin.gcm;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.alnovex.plugin.permission.C2D_MESSAGE";
	}
}
