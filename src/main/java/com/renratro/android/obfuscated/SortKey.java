/*
 * Plain holder; timestamp starts at Long.MAX_VALUE and rank at -1 until assigned.
 */
package com.renratro.android.obfuscated;

public class SortKey {

    public String mimeType;
    public String path;
    public String name;

    public long timestamp = Long.MAX_VALUE;
    public int rank = -1;

}
