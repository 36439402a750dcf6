/*
 * A final BaseTypedBuilder subtype that passes itself as the first type argument, fixing the
 * builder's self type.
 */
package com.renratro.android.obfuscated;

public final class TypedBuilder<TranscodeType>
    extends BaseTypedBuilder<TypedBuilder<TranscodeType>, TranscodeType> {}
