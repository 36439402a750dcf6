package com.renratro.android.obfuscated;

/**
 * Interface for a shape data transformer.
 */
public interface Transformer extends GraphNode {

    /**
     * Returns the transformed data. Whether the input object is modified depends on the
     * implementation.
     */
    ShapeData transform(ShapeData data);
}
