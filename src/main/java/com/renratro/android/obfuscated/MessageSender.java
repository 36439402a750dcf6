/*
 * Contract for sending a titled message to a phone number with an Android context.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

public interface MessageSender {
	void send(Context context, String phone, String title, String message);
}
