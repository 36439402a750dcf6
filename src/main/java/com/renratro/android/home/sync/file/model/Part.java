package com.renratro.android.home.sync.file.model;

import com.google.gson.annotations.Expose;

/**
 * One part of a multipart upload: its number, its pre-signed URL, its size and the ETag the
 * storage returned once it was sent.
 */
public class Part
{
    @Expose
    public int partNumber;
    @Expose
    public String url;
    @Expose
    public String eTag;
    public long partSize;
}
