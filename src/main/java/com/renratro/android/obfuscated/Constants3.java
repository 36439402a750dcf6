/*
 * Empty interface whose EMPTY constant is a shared anonymous implementation of itself.
 */
package com.renratro.android.obfuscated;

public interface Constants3 {
    Constants3 EMPTY = new Constants3(){};
}
