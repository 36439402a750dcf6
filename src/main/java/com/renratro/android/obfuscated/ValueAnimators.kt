package com.renratro.android.obfuscated

import android.animation.TypeEvaluator
import android.animation.ValueAnimator

/**
 * Value animators over numbers that hand each value to a function.
 */
object ValueAnimators {
    /**
     * Animates from [from] to [to] (Long, Int, Float or Double) and calls [update] with each value.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : Number> of(from: T, to: T, update: (T) -> Unit): ValueAnimator {
        val evaluator = TypeEvaluator<T> { fraction, start, end ->
            when (start) {
                is Long -> (start + ((end.toLong() - start) * fraction).toLong()) as T
                is Int -> (start + ((end.toInt() - start) * fraction).toInt()) as T
                is Float -> (start + (end.toFloat() - start) * fraction) as T
                else -> (start.toDouble() + (end.toDouble() - start.toDouble()) * fraction) as T
            }
        }
        return ValueAnimator.ofObject(evaluator, from, to).apply {
            addUpdateListener { update(it.animatedValue as T) }
        }
    }
}
