/*
 * Single-method interface applying an ordering to a TestOrdering context, which may throw
 * InvalidOrderingException.
 */
package com.renratro.android.obfuscated;

import org.junit.runner.manipulation.InvalidOrderingException;

public  interface TestOrderer {

     void applyOrdering(TestOrdering context) throws InvalidOrderingException;

}
