/*
 * Writes the text of a Description into an Appendable by implementing the visitor's string and
 * character write hooks. The static helpers build over a fresh StringBuilder, run visit on the
 * description and turn the outcome into a String.
 */
package com.renratro.android.obfuscated;

import java.io.IOException;

public class DescriptionBuilder extends DescriptionVisitor {
    public final Appendable appendable;

    public DescriptionBuilder(Appendable appendable) {
        this.appendable = appendable;
    }

    public static String describe(Description description) {
        return describeToString(description);
    }

    public static String describeToString(Description description) {
        return new DescriptionBuilder().visit(description).toString();
    }

    public DescriptionBuilder() {
        this(new StringBuilder());
    }

    @Override
    public void writeString(String value) {
        try {
            appendable.append(value);
        } catch (IOException e) {
            // Appendable.append declares IOException, so the error is rethrown as an unchecked
            // RuntimeException with the cause kept, and callers of the hooks need no checked
            // handling.
            throw new RuntimeException("Could not write description", e);
        }
    }

    @Override
    public void writeChar(char c) {
        try {
            appendable.append(c);
        } catch (IOException e) {
            throw new RuntimeException("Could not write description", e);
        }
    }

    @Override
    public String toString() {
        // With the default constructor this returns everything appended so far.
        return appendable.toString();
    }
}
