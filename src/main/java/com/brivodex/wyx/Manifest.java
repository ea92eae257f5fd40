/*
 * Declares one permission name as a compile-time string constant for other code to reference.
 */
package com.brivodex.wyx;

public final class Manifest {
	public static final class permission {
		public static final java.lang.String JPUSH_MESSAGE = "com.brivodex.wyx.permission.JPUSH_MESSAGE";
	}
}
