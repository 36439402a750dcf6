/*
 * Single-method callback that takes a path and its basic attributes and returns a FileVisitResult.
 */
package com.renratro.android.obfuscated;

import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;

@FunctionalInterface
public interface FileVisitCallback {
    FileVisitResult accept(Path path, BasicFileAttributes attr);
}
