/*
 * Declares no fields, constructors or methods; the class body is empty.
 */
package com.renratro.android.obfuscated;

public final class EmptyPlaceholder
{

}
