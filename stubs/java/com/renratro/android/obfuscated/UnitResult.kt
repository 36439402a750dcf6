// kotlin-stdlib name (the obfuscated copy is not in the source): the result of the number
// animators' callbacks; it is kotlin.Unit.
package com.renratro.android.obfuscated

typealias UnitResult = Unit
