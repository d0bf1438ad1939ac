/*
 * Declares a single permission name string, built under this app's package.
 */
package com.torvozo;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE="com.torvozo.permission.C2D_MESSAGE";
	}
}
