/*
 * Holds one permission name as a nested compile-time string constant.
 */
package com.ixsafen.NAME;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.alterix.bowlingking.permission.C2D_MESSAGE";
	}
}
