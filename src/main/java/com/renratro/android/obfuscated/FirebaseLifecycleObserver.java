/*
 * Empty class that declares FirebaseAppLifecycleListener and defines no members itself.
 */
package com.renratro.android.obfuscated;

import com.google.firebase.FirebaseAppLifecycleListener;

public final class FirebaseLifecycleObserver
	implements FirebaseAppLifecycleListener
{
	
}
