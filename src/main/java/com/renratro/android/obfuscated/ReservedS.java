/*
 * Final class with an empty body; it declares no members.
 */
package com.renratro.android.obfuscated;

public final class ReservedS {

}
