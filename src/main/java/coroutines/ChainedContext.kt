/*
 * Implements an immutable coroutine context as a chain: each node holds one element and everything
 * added before it in left, ending in a plain element. Lookups and removals start at the newest
 * element, folds start at the oldest, and equality and hashing ignore order.
 */
package coroutines

import java.io.Serializable
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.CoroutineContext.Element
import kotlin.coroutines.CoroutineContext.Key
import kotlin.coroutines.EmptyCoroutineContext

internal class ChainedContext(
    private val element: Element,
    private val left: CoroutineContext,
) : CoroutineContext, Serializable {

    override fun <R> fold(
        initial: R,
        operation: (R, Element) -> R
    ): R {
        // For left A and element B, elements are visited A then B, so toString gives "[A, B]".
        val currentLeft = left.fold(initial, operation)
        return operation(currentLeft, element)
    }

    override fun <E : Element> get(key: Key<E>): E? {
        var cur: ChainedContext = this

        // Loops rather than recursing through chained nodes; the first non-chained left answers
        // the lookup itself.
        while (true) {
            cur.element.get(key)?.let { return it }

            when (val next = cur.left) {
                is ChainedContext  -> cur = next
                else -> return next.get(key)
            }
        }
    }

    override fun minusKey(key: Key<*>): CoroutineContext = if (element.get(key) != null) left else {
        val newLeft = left.minusKey(key)
        // Reuses this node when left is unchanged and collapses to the bare element when left
        // became empty.
        if (newLeft === left) this else
            if (newLeft === EmptyCoroutineContext) element else ChainedContext(element, newLeft)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ChainedContext) return false

        // Both chains must hold the same number of elements
        var otherSize = 2
        // Counts start at 2 because the innermost node holds two elements; a three-element chain
        // counts 3.
        var otherCur: ChainedContext = other
        while (true) {
            otherCur = otherCur.left as? ChainedContext ?: break
            otherSize++
        }

        var thisSize = 2
        var thisCur: ChainedContext = this
        while (true) {
            thisCur = thisCur.left as? ChainedContext ?: break
            thisSize++
        }

        if (otherSize != thisSize)
            return false

        // Every element of this chain must be present in the other chain
        var cur: ChainedContext = this
        while (true) {
            if (other.get(cur.element.key) != cur.element)
                return false
            val next = cur.left
            if (next is ChainedContext) {
                cur = next
            } else {
                val last = next as Element
                return other.get(last.key) == last
            }
        }
    }
    /**
     * Summing element hashes is order-independent, matching equals, which checks membership rather
     * than position.
     */
    override fun hashCode(): Int = left.hashCode() + element.hashCode()
    override fun toString(): String = "[" + fold("") { acc, element ->
        if (acc.isEmpty()) element.toString() else "$acc, $element"
    } + "]"
}
