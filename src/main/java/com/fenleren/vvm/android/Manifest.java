package com.fenleren.vvm.android;

// Permission name used for C2DM messages
public final class Manifest {
	public static final class permission {
		/**
		 * The prefix is not this class's package, so don't derive this string from the package
		 * name.
		 */
		public static final String C2D_MESSAGE = "com.ixroto.vvm.ixroto.permission.C2D_MESSAGE"; 
	}
}
