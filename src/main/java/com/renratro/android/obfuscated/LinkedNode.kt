/*
 * Forms a node of a doubly linked list whose links are read and changed through atomic field
 * updaters, so several threads can append and unlink nodes without locks. markRemoved marks a node
 * removed by swapping its null next for the shared removed marker. After that, tryAppend fails on
 * the node, and next reports null for it. unlink walks to the nearest live neighbours and links
 * them to each other.
 */
package com.renratro.android.obfuscated

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

abstract class LinkedNode<N : LinkedNode<N>>(prev: N?) {

    @Volatile
    private var _prev: Any? = prev

    @Volatile
    private var _next: Any? = null  // next node or the removed marker

    val nextRaw: Any?
        get() = nextUpdater.get(this)

    abstract val isRemoved: Boolean

    @Suppress("UNCHECKED_CAST")
    val prev: N?
        get() = prevUpdater.get(this) as N?

    @Suppress("UNCHECKED_CAST")
    val next: N?
        get() {
            val next = nextOf(this)
            return if (next === NodeMarkers.removed()) null else next as N?
        }

    fun clearPrev() {
        prevUpdater.lazySet(this, null)
    }

    fun prevAlive(): N? {
        var current = prev
        while (current != null && current.isRemoved) current = current.prev
        return current
    }

    fun nextAlive(): N {
        var current = next!!
        // Stops at the last reachable node when the chain ends, even if that node is removed.
        while (current.isRemoved) current = current.next ?: return current
        return current
    }

    fun isTail(): Boolean {
        return next == null
    }

    fun markRemoved(): Boolean = nextUpdater.compareAndSet(this, null, NodeMarkers.removed())

    fun unlink() {
        if (isTail()) return
        while (true) {
            val prevNode = prevAlive()
            val nextNode = nextAlive()
            while (true) {
                // Mutate prev pointer in next
                val oldPrev = prevUpdater.get(nextNode)
                // A prev that is already null, for example after clearPrev, stays null.
                val newPrev = if (oldPrev == null) null else prevNode
                if (prevUpdater.compareAndSet(nextNode, oldPrev, newPrev)) break
            }
            if (prevNode != null) nextUpdater.set(prevNode, nextNode)
            // Repeats the splice when either neighbour became removed in the meantime, unless the
            // removed one is the tail.
            if ((!nextNode.isRemoved || nextNode.isTail()) && (prevNode == null || !prevNode.isRemoved)) break
        }
    }

    fun tryAppend(node: N): Boolean = nextUpdater.compareAndSet(this, null, node)


    companion object {
        private val nextUpdater = AtomicReferenceFieldUpdater
                .newUpdater(LinkedNode::class.java, Any::class.java, "_next")

        private val prevUpdater = AtomicReferenceFieldUpdater
                .newUpdater(LinkedNode::class.java, Any::class.java, "_prev")

        fun nextOf(node: LinkedNode<*>): Any? = node.nextRaw
    }
}
