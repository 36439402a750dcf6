/*
 * Declares an abstract class that implements BaseContract and adds no members of its own.
 */
package com.renratro.android.obfuscated;

public abstract class AbstractBase implements BaseContract {}
