/*
 * Accepts a string only if all of it matches Android's email address pattern.
 */
package com.meldator.util;

import android.util.Patterns;

public final class EmailValidator {
	public static boolean isValid(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}
