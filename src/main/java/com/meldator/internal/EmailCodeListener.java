/*
 * Reports an email-code request: onCodeSent with the feature, otherwise a failure or error
 * message.
 */
package com.meldator.internal;

import com.meldator.core.Feature;

public interface EmailCodeListener {
	public void onCodeSent(Feature feature);

	public void onCodeFail(String message);

	public void onCodeError(String message);
}
