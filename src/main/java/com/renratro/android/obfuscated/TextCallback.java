/*
 * Declares a single callback method that receives a String value.
 */
package com.renratro.android.obfuscated;

public interface TextCallback
{
	void onValueReceived(final String value);
}
