package net.sf.brarodex.util;

import java.util.Calendar;

/**
 * Pool whose elements are plain objects.
 */
public class ObjectPool
    extends ResourcePool<Object>
    {
    /**
     * Create a new element.
     * @return a new object to be used as an element in the pool
     */
    public Object newElement()
        {
        return new Object();
        }
    
    /**
     * An element times out when it was last in use more than a day ago.
     * @param elementHolder the holder wrapping the element to be tested
     * @return true if this element should be deleted
     */
    public boolean timedOut(ResourcePool<Object>.Holder<Object> elementHolder)
        {
        Calendar cal;
        
        cal = Calendar.getInstance();
        // Subtracting one calendar day, for example from noon today to noon yesterday, gives the
        // cutoff; anything last used before it has timed out.
        cal.add(Calendar.DAY_OF_MONTH, -1);
        
        return elementHolder.lastInUse.before(cal.getTime());
        }
    }
