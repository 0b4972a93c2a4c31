/*
 * Pins down two library pieces with plain unit tests, with no Android involved. The first is
 * CollectionToArrayKtKt's toArray, with and without a target array. The second is how
 * ChainedContext finds, removes, compares and prints coroutine context elements. Named elements
 * with three distinct keys build chains of two and three elements.
 */
package collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import coroutines.ChainedContext;
import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

public class LibraryCallsTest {
    /**
     * A context element tied to a given key, whose toString is its name, so a chain's toString
     * lists names.
     */
    private static final class Named extends AbstractCoroutineContextElement {
        private final String name;

        Named(CoroutineContext.Key<?> key, String name) {
            super(key);
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Anonymous keys compare by identity, so these three never match one another or any key made
     * later.
     */
    private static final CoroutineContext.Key<Named> FIRST = new CoroutineContext.Key<>() { };
    private static final CoroutineContext.Key<Named> SECOND = new CoroutineContext.Key<>() { };
    private static final CoroutineContext.Key<Named> THIRD = new CoroutineContext.Key<>() { };

    @Test
    public void collectionToArrayCopiesIntoANewOrTheGivenArray() {
        List<Object> three = List.of("a", "b", "c");
        // The no-array form returns a new array with the same elements in order.
        assertArrayEquals(new Object[]{"a", "b", "c"}, CollectionToArrayKtKt.toArray(three));
        // An empty collection gets the shared EMPTY_ARRAY instead of a new array.
        assertSame(CollectionToArrayKtKt.EMPTY_ARRAY, CollectionToArrayKtKt.toArray(new ArrayList<>()));

        Object[] roomy = {"x", "x", "x", "x", "x"};
        // A target with room is filled in place and returned: a, b and c go into slots 0 to 2.
        assertSame(roomy, CollectionToArrayKtKt.toArray(three, roomy));
        // Slot 3, just after the last element, is set to null, and slot 4 keeps its "x".
        assertArrayEquals(new Object[]{"a", "b", "c", null, "x"}, roomy);
        Object[] small = new String[1];
        Object[] grown = CollectionToArrayKtKt.toArray(three, small);
        // A target too small for 3 elements is replaced by a new array of the same runtime type,
        // here String[].
        assertEquals(String[].class, grown.getClass());
        assertArrayEquals(new Object[]{"a", "b", "c"}, grown);
        Object[] empty = {"x", "x"};
        CollectionToArrayKtKt.toArray(new ArrayList<>(), empty);
        // For an empty collection, only slot 0 becomes null and slot 1 is left alone.
        assertArrayEquals(new Object[]{null, "x"}, empty);
    }

    @Test
    public void chainedContextFindsRemovesAndComparesElements() {
        Named first = new Named(FIRST, "first");
        Named second = new Named(SECOND, "second");
        Named third = new Named(THIRD, "third");
        // The first argument is the newest element and the second the rest of the chain, so "two"
        // holds first then second.
        ChainedContext two = new ChainedContext(second, first);
        ChainedContext three = new ChainedContext(third, two);

        // Lookups reach the deepest element, and a key that is absent gives null.
        assertSame(first, three.get(FIRST));
        assertSame(third, three.get(THIRD));
        assertNull(two.get(THIRD));
        // Removing the newest element returns the rest; removing from a chain of two leaves the
        // bare element.
        assertEquals(two, three.minusKey(THIRD));
        assertSame(first, two.minusKey(SECOND));
        // Removing a middle element rebuilds the chain from the elements that remain, here third
        // over first.
        assertEquals(new ChainedContext(third, first), three.minusKey(SECOND));
        // An unknown key removes nothing and returns the same instance.
        assertSame(three, three.minusKey(new CoroutineContext.Key<Named>() { }));
        // A lone element that drops its own key leaves the empty context.
        assertSame(EmptyCoroutineContext.INSTANCE, first.minusKey(FIRST));

        // Equality ignores order: first over second equals second over first, and so do their
        // hashes.
        assertEquals(new ChainedContext(first, second), two);
        assertEquals(new ChainedContext(first, second).hashCode(), two.hashCode());
        // Chains of different size, or with a different element, are not equal.
        assertNotEquals(two, three);
        assertNotEquals(two, new ChainedContext(third, first));
        // toString lists the elements from the oldest to the newest.
        assertEquals("[first, second, third]", three.toString());
    }
}
