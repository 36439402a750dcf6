/*
 * Base for visitors that pass each visit call to an optional delegate held in a public, mutable
 * field. With no delegate, annotation visits return null and the other visits do nothing. The api
 * value is fixed at construction and decides whether type annotations are allowed.
 */
package com.renratro.android.obfuscated;

public abstract class DelegatingVisitor {
    public DelegatingVisitor delegate;
    public final int api;

    public DelegatingVisitor(int i) {
        this(i, null);
    }

    public DelegatingVisitor(int i, DelegatingVisitor delegatingVisitor) {
        // Only these two exact values are accepted; any other value, including one between them,
        // throws IllegalArgumentException.
        if (i == 262144 || i == 327680) {
            this.api = i;
            this.delegate = delegatingVisitor;
            return;
        }
        throw new IllegalArgumentException();
    }

    public AnnotationVisitor visitAnnotation(String str, boolean z) {
        if (this.delegate != null) {
            return this.delegate.visitAnnotation(str, z);
        }
        return null;
    }

    public void visitAttribute(Attribute attribute) {
        if (this.delegate != null) {
            this.delegate.visitAttribute(attribute);
        }
    }

    public void visitEnd() {
        if (this.delegate != null) {
            this.delegate.visitEnd();
        }
    }

    public AnnotationVisitor visitTypeAnnotation(int i, TypePath typePath, String str, boolean z) {
        // The constructor admits only two values, so this throws exactly when api is 262144.
        if (this.api < 327680) {
            throw new RuntimeException();
        } else if (this.delegate != null) {
            return this.delegate.visitTypeAnnotation(i, typePath, str, z);
        } else {
            return null;
        }
    }
}
