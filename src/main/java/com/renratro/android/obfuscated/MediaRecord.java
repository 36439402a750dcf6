/*
 * Plain holder of a name and four nullable Long ids.
 */
package com.renratro.android.obfuscated;

public class MediaRecord {
    public Long fileId;
    public Long parentId;
    public String name;
    public Long ownerId;
    public Long userId;
}
