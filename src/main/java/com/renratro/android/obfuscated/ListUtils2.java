/*
 * Builds a list from one element by way of ArrayUtils.asList.
 */
package com.renratro.android.obfuscated;

import java.util.List;

public final class ListUtils2 {
   public static List asList(Object element) {
      return ArrayUtils.asList(new Object[]{element});
   }
}
