package ly.img.android.pesdk.utils

import com.renratro.android.obfuscated.Pool
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Fast Thread safe Queue implementation
 */
class SpeedDeque<T> {
    val nodePool = Pool(10000) { Node<T>() }
    val tailLock = ReentrantLock(true)
    val headLock = ReentrantLock(true)
    /**
     * head and tail start as one shared node; a node whose value is null marks an empty queue.
     */
    private var tail = Node<T>()
    private var head: Node<T> = tail

    fun hasItems(): Boolean = head.value != null

    /**
     * Tries to obtain the head of the Queue, removes it and returns it.
     */
    fun poll(): T? {
        var recycledNode: Node<T>? = null
        val returnValue = headLock.withLock<T?> { tailLock.withLock<T?> {
            val node = head
            val nextElement = node.next
            val value = node.value

            // With a successor, the old head is unlinked and recycled; the last node is only
            // cleared, so head and tail stay shared.
            nextElement?.let { element ->
                node.next = null
                node.value = null
                recycledNode = node

                head = element
            } ?: kotlin.run {
                node.value = null
            }

            value
        } }
        // The removed node goes back to the pool after the lock is released.
        recycledNode?.let { nodePool.recycle(it) }
        return returnValue
    }

    /**
     * Adds given value as NEW node to the tail of the Queue.
     */
    fun offer(value: T) = tailLock.withLock<Unit> Lock@{
        val currentTail = tail
        // An empty tail slot is filled in place instead of appending.
        if (currentTail.value == null) {
            currentTail.value = value
            return@Lock
        }

        nodePool.obtain().apply {
            // Pooled nodes may still hold an old link.
            next = null

            this.value = value
            tail.next = this
            tail = this
        }
    }

    class Node<T> {
        var next: Node<T>? = null

        var value: T? = null
    }
}
