package collections

@JvmField
val EMPTY_ARRAY: Array<Any?> = arrayOfNulls<Any>(0)

fun Collection<*>.toArray(): Array<Any?> {
    // All empty results share this zero-length array.
    if (size == 0) return EMPTY_ARRAY
    val it = iterator()
    // The size can be stale if the collection changes during the copy, so the iterator decides the
    // real count.
    if (!it.hasNext()) return EMPTY_ARRAY
    var result = arrayOfNulls<Any>(size)
    var i = 0
    while (true) {
        result[i++] = it.next()
        if (i >= result.size) {
            if (!it.hasNext()) return result
            // Grow by about half, capped near Int.MAX_VALUE
            var newSize = (i * 3 + 1) ushr 1
            if (newSize <= i) {
                newSize = 2147483645
                if (i >= 2147483645) throw OutOfMemoryError()
            }
            result = result.copyOf(newSize)
        } else if (!it.hasNext()) {
            // When fewer elements come than size reported, the result is trimmed to the i copied.
            return result.copyOf(i)
        }
    }
}

fun Collection<*>.toArray(a: Array<Any?>): Array<Any?> {
    val size = size
    if (size == 0) {
        // A null at index 0 marks an empty result in the caller's array.
        if (a.isNotEmpty()) a[0] = null
        return a
    }
    val it = iterator()
    if (!it.hasNext()) {
        if (a.isNotEmpty()) a[0] = null
        return a
    }
    // The caller's array is reused when it fits. Otherwise a new array with the same component
    // type is made.
    var result: Array<Any?> = if (size <= a.size) {
        // we'll fill up a with elements
        a
    } else {
        // Create new array with a's runtime type but our contents and size
        java.lang.reflect.Array.newInstance(a.javaClass.componentType, size) as Array<Any?>
    }
    var i = 0
    while (true) {
        result[i++] = it.next()
        if (i >= result.size) {
            if (!it.hasNext()) return result
            // Grow by about half, capped near Int.MAX_VALUE
            var newSize = (i * 3 + 1) ushr 1
            if (newSize <= i) {
                newSize = 2147483645
                if (i >= 2147483645) throw OutOfMemoryError()
            }
            result = result.copyOf(newSize)
        } else if (!it.hasNext()) {
            if (result === a) {
                // Index i is always inside a here. The null marks the end only because a has spare
                // room.
                a[i] = null // null terminator as per toArray contract
                return a
            } else {
                return result.copyOf(i)
            }
        }
    }
}
