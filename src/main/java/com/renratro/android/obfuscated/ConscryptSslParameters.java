/*
 * Builds an SSL parameters wrapper around the Conscrypt SSLParametersImpl class. It returns null
 * when Conscrypt is not available, when the SDK level is below 29, or when that class cannot be
 * loaded.
 */
package com.renratro.android.obfuscated;

import android.annotation.SuppressLint;

@SuppressLint("NewApi")
public class ConscryptSslParameters extends BaseSslParameters
{
	public ConscryptSslParameters(Class<?> sslParametersClass)
	{
		super(sslParametersClass, null, null, null, null);
	}

	public static ConscryptPlatform create()
	{
		if (!ConscryptPlatform.isAvailable())
		{
			return null;
		}
		else
		{
			try
			{
				if (getSdkInt() >= 29)
				{
					Class<?> sslParametersClass =
							Class.forName("com.android.org.conscrypt.SSLParametersImpl");
					return new ConscryptSslParameters(sslParametersClass);
				}
			}
			catch (ClassNotFoundException e)
			{
			}

			return null;
		}
	}
}
