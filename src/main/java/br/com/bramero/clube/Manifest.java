/*
 * Holds the custom C2D_MESSAGE permission name as a constant for code to reference.
 */
package br.com.bramero.clube;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE="br.com.bramero.clube.permission.C2D_MESSAGE";
	}
}
