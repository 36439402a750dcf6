/*
 * Factory whose build call creates a new GlideRequests from the given Glide instance, listener,
 * tree node and context on every call.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.a;

public final class GlideComponentFactory implements ImageRequestRetriever.Factory {
  @NonNull
  @Override
  public ImageRequestManager build(
          @NonNull final a glide,
          @NonNull final ItemListener itemListener,
          @NonNull final RequestTreeNode treeNode,
          @NonNull final Context context) {
    return new GlideRequests(glide, itemListener, treeNode, context);
  }
}
