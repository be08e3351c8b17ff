/*
 * Holds elements in a power-of-two ring of slots, null marking a free slot. offer fills the slot
 * at the producer index and then lazily advances that index; poll takes the slot at the consumer
 * index, advances it and nulls the slot. Neither index uses compare-and-set, so each side expects
 * a single calling thread.
 */
package app.queue;

import io.reactivex.internal.fuseable.SimplePlainQueue;
import io.reactivex.internal.util.Pow2;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReferenceArray;

public final class BoundedSpscQueue extends AtomicReferenceArray implements SimplePlainQueue {
    /**
     * Upper bound on the look-ahead distance, read once from a system property with 4096 as
     * default.
     */
    private static final Integer lookaheadStep = Integer.getInteger("jctools.spsc.max.lookahead.step", 4096);
    final AtomicLong consumerIndex;
    final int lookAhead;
    /**
     * Producer indices below this land on slots already seen free, so offer skips its slot checks
     * for them.
     */
    long producerLimit;
    final AtomicLong producerIndex;
    final int mask = (length() - 1);

    public BoundedSpscQueue(int capacity) {
        super(Pow2.roundToPowerOfTwo(capacity));
        this.producerIndex = new AtomicLong();
        this.consumerIndex = new AtomicLong();
        // Based on the requested capacity, not the rounded one: 16 gives 4, and 3 gives 0, in
        // which case offer re-checks the current slot on every call.
        this.lookAhead = Math.min(capacity / 4, lookaheadStep.intValue());
    }

    int elementIndex(long index) {
        return this.mask & ((int) index);
    }

    int indexFor(long index, int mask) {
        return ((int) index) & mask;
    }

    Object lvElement(int offset) {
        return get(offset);
    }

    @Override
    public void clear() {
        while (poll() != null || !isEmpty()) {
        }
    }

    void setConsumerIndex(long value) {
        this.consumerIndex.lazySet(value);
    }

    void setElement(int offset, Object element) {
        lazySet(offset, element);
    }

    void setProducerIndex(long value) {
        this.producerIndex.lazySet(value);
    }

    @Override
    public boolean isEmpty() {
        return this.producerIndex.get() == this.consumerIndex.get();
    }

    @Override
    public boolean offer(Object e) {
        if (e == null) {
            throw new NullPointerException("Null is not a valid element");
        }
        int length = this.mask;
        long u = this.producerIndex.get();
        int i = indexFor(u, length);
        // Past the known free range: probe a slot further ahead before checking the current one
        if (u >= this.producerLimit) {
            // With 16 slots and lookAhead 4, at u 0 a free slot 4 sets producerLimit to 4, so u 1
            // to 3 go in without any slot read.
            if (lvElement(indexFor((this.lookAhead + u), length)) == null) {
                this.producerLimit = (this.lookAhead + u);
            } else if (lvElement(i) != null) {
                // Both the probed slot and the current slot are filled, so the ring is full.
                return false;
            }
        }
        setElement(i, e);
        setProducerIndex(u + 1);
        return true;
    }

    @Override
    public boolean offer(Object v1, Object v2) {
        // Both go in or neither: the slot after the next one must be free as well.
        if (lvElement(indexFor(this.producerIndex.get() + 1, this.mask)) != null) {
            return false;
        }
        return offer(v1) && offer(v2);
    }

    @Override
    public Object poll() {
        long u = this.consumerIndex.get();
        int i = elementIndex(u);
        Object e = lvElement(i);
        if (e == null) {
            return null;
        }
        setConsumerIndex(u + 1);
        setElement(i, null);
        return e;
    }
}
