/*
 * Iterates any Java array, primitive ones included, through reflection, boxing each element into
 * an Object and advancing from index zero; remove always throws.
 */
package com.renratro.android.obfuscated;

import java.lang.reflect.Array;
import java.util.Iterator;

/**
 * An iterator over the elements of an array.
 */
public class ArrayIterator implements Iterator<Object>
{
    public final Object _array;
    public int _index = 0;

    public ArrayIterator(Object array)
    {
        // Rejects non-array objects here, so hasNext and next never see one.
        if(!array.getClass().isArray())
            throw new IllegalArgumentException("not an array");
        _array = array;
    }

    @Override
    public boolean hasNext()
    {
        return _index < Array.getLength(_array);
    }

    @Override
    public Object next()
    {
        return Array.get(_array, _index++);
    }

    @Override
    public void remove()
    {
        throw new UnsupportedOperationException("cannot remove items from an array");
    }
}
