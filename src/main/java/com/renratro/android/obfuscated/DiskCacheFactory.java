package com.renratro.android.obfuscated;

import java.io.File;

/**
 * A {@link DiskCache.Factory} that builds a disk cache in the directory supplied by a
 * {@link DirectoryProvider}.
 */
public class DiskCacheFactory implements DiskCache.Factory {
  public final long maxSize;
  public final DirectoryProvider directoryProvider;

  /**
   * Creates a disk cache factory for the given directory path and size.
   *
   * @see #DiskCacheFactory(DirectoryProvider, long)
   */
  public DiskCacheFactory(final String diskCacheName, long diskCacheSize) {
    this(
        new DirectoryProvider() {
          @Override
          public File getDirectory() {
            return new File(diskCacheName);
          }
        },
        diskCacheSize);
  }

  /**
   * Creates a disk cache factory with the given name and size in the given directory under the
   * given parent directory.
   *
   * @see #DiskCacheFactory(DirectoryProvider, long)
   */
  public DiskCacheFactory(final String parentDir, final String diskCacheName, long diskCacheSize) {
    this(
        new DirectoryProvider() {
          @Override
          public File getDirectory() {
            return new File(parentDir, diskCacheName);
          }
        },
        diskCacheSize);
  }

  /**
   * Creates a disk cache factory for the disk cache in the directory returned by the given {@link
   * DirectoryProvider}.
   *
   * @param directoryProvider The provider to use to find the cache directory
   * @param maxSize The max size in bytes of the cache to use
   */
  public DiskCacheFactory(DirectoryProvider directoryProvider, long maxSize) {
    this.maxSize = maxSize;
    this.directoryProvider = directoryProvider;
  }

  @Override
  public DiskCache build() {
    final File file = directoryProvider.getDirectory();
    if (file == null) {
      return null;
    }
    if (!file.mkdirs() && (!file.exists() || !file.isDirectory())) {
      return null;
    }

    return FileDiskCache.create(file, maxSize);
  }

  /** Interface for providing the directory of the disk cache */
  public interface DirectoryProvider {
    /**
     * Returns the directory for the disk cache. If null, no disk cache is built.
     */
    File getDirectory();
  }
}
