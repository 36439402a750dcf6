/*
 * Wraps a character stream as a pushback reader and runs decodeChar as a small state machine, one
 * character at a time, to spot numeric character references. While a reference is open, read
 * collects its characters; a completed one is replaced by the single decoded char, and a malformed
 * one is pushed back whole and read again as plain text. Parser state lives in fields and carries
 * across read calls.
 */
package com.renratro.android.obfuscated;

import com.adobe.internal.xmp.impl.Utils;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;

/**
 * This reader resolves numeric character references ('&#nn;' and '&#xhh;') in the
 * source stream. Any character, read directly or resolved from a reference, for
 * which Utils.c is true is output as a space character.
 */
public class XmlEntityReader extends PushbackReader {

    /**
     * States of decodeChar: IN_ENTITY after '&', IN_NUMBER after '&#', IN_HEX and IN_DECIMAL while
     * digits arrive, BAD_ENTITY once the sequence cannot form a valid reference.
     */
    private static final int IN_TEXT = 0;
    private static final int IN_ENTITY = 1;
    private static final int IN_NUMBER = 2;
    private static final int IN_HEX = 3;
    private static final int IN_DECIMAL = 4;
    private static final int BAD_ENTITY = 5;

    public int state = IN_TEXT;

    /**
     * Value and digit count of the reference being read, built up one character per decodeChar
     * call.
     */
    public int codePoint = 0;

    public int digitCount = 0;

    public XmlEntityReader(Reader in) {
        // Room for 8 chars: the longest sequence collected before it fails is '&#x' plus five hex
        // digits or '&#' plus six decimal digits, 8 chars either way, all unread at once.
        super(in, 8);
    }

    @Override
    public int read(char[] cbuf, int off, int len) throws IOException {

        char[] buffer = new char[8];
        int count = 0;
        int pending = 0;
        boolean haveData = true;

        // Reads one char at a time into buffer[pending]; count reaches len only right after a char
        // is written and pending reset, so no collected chars are left behind between calls.
        while (haveData && count < len) {

            haveData = super.read(buffer, pending, 1) == 1;

            if (haveData) {
                char dc = decodeChar(buffer[pending]);
                // IN_TEXT after decoding means a plain char or a finished reference: for '&#65;'
                // five chars are collected, and if Utils.c accepts 65 the one decoded char
                // replaces them all.
                if (state == IN_TEXT) {
                    cbuf[off++] = Utils.c(dc) ? ' ' : dc;
                    count++;
                    pending = 0;

                } else if (state == BAD_ENTITY) {
                    // push the collected characters back so they are read again as plain text
                    unread(buffer, 0, pending + 1);
                    pending = 0;

                } else {
                    pending++;
                }

            } else if (pending > 0) {
                // the stream ended inside a reference: hand its characters back as plain text
                unread(buffer, 0, pending);
                state = BAD_ENTITY;
                pending = 0;
                haveData = true;
            }
        }

        // -1 only when nothing was written and the stream is exhausted.
        return count <= 0 && !haveData ? -1 : count;
    }

    /**
     * Advances the state for one char and returns the char to output: the decoded value when a
     * reference completes, otherwise ch unchanged.
     */
    public final char decodeChar(char ch) {

        switch (state) {

            case IN_TEXT:
                if (ch == '&') {
                    state = IN_ENTITY;
                }
                break;

            case IN_ENTITY:
                if (ch == '#') {
                    state = IN_NUMBER;
                } else {
                    state = BAD_ENTITY;
                }
                break;

            case IN_NUMBER:
                // Only lowercase 'x' starts a hex reference, so "&#X41;" is passed through as
                // text.
                if (ch == 'x') {
                    codePoint = 0;
                    digitCount = 0;
                    state = IN_HEX;
                } else if ('0' <= ch && ch <= '9') {
                    codePoint = Character.digit(ch, 10);
                    digitCount = 1;
                    state = IN_DECIMAL;
                } else {
                    state = BAD_ENTITY;
                }
                break;

            case IN_HEX:
                if (('0' <= ch && ch <= '9') ||
                        ('a' <= ch && ch <= 'f') ||
                        ('A' <= ch && ch <= 'F')) {
                    codePoint = codePoint * 16 + Character.digit(ch, 16);
                    digitCount++;
                    // At most four hex digits or five decimal digits are accepted; one more makes
                    // the reference malformed.
                    if (digitCount <= 4) {
                        state = IN_HEX;
                    } else {
                        state = BAD_ENTITY;
                    }
                } else if (ch == ';' && Utils.c((char) codePoint)) {
                    state = IN_TEXT;
                    return (char) codePoint;
                } else {
                    state = BAD_ENTITY;
                }
                break;

            case IN_DECIMAL:
                if ('0' <= ch && ch <= '9') {
                    codePoint = codePoint * 10 + Character.digit(ch, 10);
                    digitCount++;
                    if (digitCount <= 5) {
                        state = IN_DECIMAL;
                    } else {
                        state = BAD_ENTITY;
                    }
                } else if (ch == ';' && Utils.c((char) codePoint)) {
                    state = IN_TEXT;
                    return (char) codePoint;
                } else {
                    state = BAD_ENTITY;
                }
                break;

            // Reached when the '&' of a pushed-back sequence is read again: it passes as text and
            // the rest follows as ordinary chars.
            case BAD_ENTITY:
                state = IN_TEXT;
                break;
        }

        return ch;
    }
}
