/*
 * Holds a label with its measured width and height, and matches names against the label without
 * regard to case.
 */
package com.renratro.android.obfuscated;

public class LabelMetrics {
   public final String label;
   public final float height;
   public final float width;

   public LabelMetrics(String label, float width, float height) {
      this.label = label;
      this.height = height;
      this.width = width;
   }

   public boolean matchesIgnoringLineEnding(String name) {
      if (this.label.equalsIgnoreCase(name)) {
         return true;
      }

      // Also match when the label carries a trailing carriage return
      if (this.label.endsWith("\r")) {
         // For the label "Name\r" the substring is "Name", so "name" matches; only one trailing
         // carriage return is dropped.
         String substring = this.label.substring(0, this.label.length() - 1);
         if (substring.equalsIgnoreCase(name)) {
            return true;
         }
      }

      return false;
   }
}
