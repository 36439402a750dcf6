/*
 * Pairs a Throwable with a message in two public mutable fields.
 */
package com.renratro.android.obfuscated;

public class ErrorInfo
{

	public Throwable cause;
	public String message;

	public ErrorInfo(Throwable cause, String message)
	{
		this.cause = cause;
		this.message = message;
	}
}
