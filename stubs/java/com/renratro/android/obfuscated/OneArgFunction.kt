// kotlin-stdlib name (the obfuscated copy is not in the source): the one-argument function type the
// number animators implement; it is kotlin's Function1.
package com.renratro.android.obfuscated

typealias OneArgFunction<P1, R> = (P1) -> R
