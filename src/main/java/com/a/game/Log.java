/*
 * Prints an error message to standard output with an "ERROR >> " prefix.
 */
package com.a.game;

public final class Log {
	public static void error(String message) {
		System.out.println("ERROR >> " + message);
	}
}
