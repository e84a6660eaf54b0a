package net.sf.brarodex.util;

/**
 * Class whose instances represent mutable integers.
 * The purpose of having an entity representing a mutable int is so it
 * can be returned from a a routine and it's value changed as part of the
 * return mechanism.
 */
public class Mutint
    {
    // >> Fields

    /**
     * The value of this mutable integer.
     */
    public int value;

    // >> Constructors

    public Mutint(int startingValue)
        {
        value = startingValue;
        }


    // >> Methods

    /**
     * Test for equality against the argument.
     * @param anObject the object to compare with this instance.
     * @return true if this object is the same as the obj argument; false otherwise.
     */
    public boolean equals(Object anObject)
        {
        // A null argument, or one that is not a Mutint, returns false; equality compares only the
        // current value, so it can change later.
        if (!(anObject instanceof Mutint))
            return false;
        else
            return value == ((Mutint) anObject).value;
        }

    /**
     * Not supported: a mutable object must not be used as a hash key.
     * @throws UnsupportedOperationException always
     */
    public int hashCode()
        {
        // Throwing here keeps instances out of hash-based collections, where a value change would
        // leave them unreachable.
        throw new UnsupportedOperationException("Don't use a mutable object as a hash key.");
        }

    /**
     * Return the String representation of this object.
     * @return the String representation of this object.
     */
    public String toString()
        {
        return Integer.toString(value);
        }
    }
