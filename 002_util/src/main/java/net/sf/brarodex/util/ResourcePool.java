package net.sf.brarodex.util;

import java.util.Date;
import java.util.LinkedList;

/**
 * A pool of reusable elements. Released elements are handed out again, the most recently released
 * first, until they time out.
 * @param <T> the element type
 */
public abstract class ResourcePool<T>
    {
    private final LinkedList<Holder<T>> m_free = new LinkedList<>();

    /**
     * Create a new element.
     * @return a new object to be used as an element in the pool
     */
    protected abstract T newElement();

    /**
     * @param elementHolder the holder wrapping the element to be tested
     * @return true if this element should be deleted
     */
    protected abstract boolean timedOut(Holder<T> elementHolder);

    /**
     * Takes an element from the pool, or a new one if none is free. Free elements that have timed
     * out are dropped first.
     * @return the element
     */
    public synchronized T getElement()
        {
        // Expired holders are dropped only when an element is asked for; releasing never prunes.
        m_free.removeIf(this::timedOut);
        // The front holds the most recently released element, so the freshest is reused and older
        // ones are left at the back to time out.
        return m_free.isEmpty() ? newElement() : m_free.removeFirst().element;
        }

    /**
     * Gives an element back to the pool.
     * @param element an element the pool handed out
     */
    public synchronized void releaseElement(T element)
        {
        // Each release makes a new holder stamped now. Releasing the same element twice puts it in
        // the pool twice.
        m_free.addFirst(new Holder<>(element));
        }

    /**
     * A free element with the time it was last in use.
     * @param <E> the element type
     */
    public class Holder<E>
        {
        final E element;
        /** When the element was given back. */
        Date lastInUse = new Date();

        private Holder(E element)
            {
            this.element = element;
            }
        }
    }
