package com.renratro.android.obfuscated

/** Byte count as binary gigabytes (1 GB = 1024^3 bytes). */
fun Long.inGigabytes(): Double = this / (1024.0 * 1024.0 * 1024.0)
