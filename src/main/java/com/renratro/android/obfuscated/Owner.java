package com.renratro.android.obfuscated;

/**
 * Something that belongs to an owner (a pooled rect to the object that holds it).
 */
public interface Owner {
    void setOwner(Owner owner);

    Owner owner();
}
