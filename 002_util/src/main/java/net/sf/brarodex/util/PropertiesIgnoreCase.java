package net.sf.brarodex.util;

import java.util.AbstractMap;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * A version of Properties that ignores key case.
 */
public class PropertiesIgnoreCase
    extends Properties // which extends HashTable
{
    @Override
    public Object get(Object key)
    {
        Object result = null;
        if (key instanceof String)
        {
            // Lookup goes through StringHolder, so "Key" and "KEY" find the same entry.
            result = super.get(new StringHolder((String) key));
            // Any value that is not a String is reported as absent.
            if (!(result instanceof String)) // should be either null or String
            {
                result = null;
            }
        } else
            throw new IllegalArgumentException("PropertiesIgnoreCase.get: key is not a String");
        
        return result;
    }

    @Override
    public Object put(Object key, Object value)
    {
        Object result = null;
        
        if (key instanceof String)
        {
            if (value instanceof String)
            {
                // A key differing only in case replaces the old entry's value, while keeping the
                // old entry's original key spelling.
                result = super.put(new StringHolder((String) key), value);
                if (!(result instanceof String)) // should be either null or String
                {
                    result = null;
                }
            } else
                throw new IllegalArgumentException("PropertiesIgnoreCase.put: value is " + value.getClass().getName() + ", not a String");
        } else
            throw new IllegalArgumentException("PropertiesIgnoreCase.put: key is " + key.getClass().getName() + ", not a String");
        
        return result;
    }
    
    /**
     * Since get and put have been changed so that String keys are now stored in a StringHolder class, 
     * need to override getProperty and setProperty to match.
     */
    @Override
    public String setProperty(String key, String value)
    {
        return (String)put(key, value);
    }

    @Override
    public String getProperty(String key)
    {
        return (String)get(key);
    }

    @Override
    public String getProperty(String key, String defaultValue)
    {
        String result;
        
        result = getProperty(key);
        return result==null ? defaultValue : result;
    }

    @Override
    public boolean containsKey(Object key)
    {
        // A non-String key returns false instead of throwing.
        return key instanceof String && super.containsKey(new StringHolder((String) key));
    }
    
    /**
     * Return enumeration of case-sensitive keys.
     */
    @Override
    public Enumeration<Object> keys()
    {
        return new Enumerator(super.keys());
    }
        
    private static class Enumerator
        implements Enumeration<Object>
    {
        Enumeration<Object> content;

        Enumerator(Enumeration<Object> e)
        {
            content = e;
        }

        public boolean hasMoreElements()
        {
            return content.hasMoreElements();
        }

        public Object nextElement()
        {
            Object element = content.nextElement();
            // StringHolder keys are unwrapped back to their original spelling; any other entry is
            // passed through unchanged.
            if(element instanceof StringHolder)
                element = element.toString();
            return element;            
        }
    }
 
    /**
     * Class so we can hang a hashcode on a String.
     */
    private static class StringHolder
    {
        private String content, lCase;

        public StringHolder(String s)
        {
            if (s == null)
                throw new IllegalArgumentException("PropertiesIgnoreCase.StringHolder.<init>: String parameter is null");

            content = s;
            // toLowerCase uses the default locale, so case folding can differ between locales, for
            // example with Turkish I.
            lCase = content.toLowerCase();
        }

        @Override
        public String toString()
        {
            return content;
        }

        @Override
        public int hashCode()
        {
            // Hashing the lower-cased form, together with equals, makes keys that differ only in
            // case collide and match.
            return lCase.hashCode();
        }

        @Override
        public boolean equals(Object o)
        {
            boolean result = false;

            if (o instanceof StringHolder)
            {
                result = lCase.equals(((StringHolder) o).lCase);
            }
            return result;
        }
    }

    /**
     * Overriding keySet is more difficult as now it would involve having to strip the wrapper for all the keys...
     */
    @Override
    public Set<Object> keySet()
    {
        throw new UnsupportedOperationException("Cannot use keySet() on this class - please use keys() instead.");
    }

    /**
     * Since Java 9, Properties lists, stores and names its keys through entrySet, so this gives a copy of
     * the entries with their keys in the original spelling.
     */
    @Override
    public Set<Map.Entry<Object, Object>> entrySet()
    {
        Set<Map.Entry<Object, Object>> result = new HashSet<>();
        for (Map.Entry<Object, Object> e : super.entrySet())
            result.add(new AbstractMap.SimpleEntry<>(e.getKey().toString(), e.getValue()));
        return result;
    }

    /**
     * Since Java 9, Properties.putAll no longer goes through put, so it is done here.
     */
    @Override
    public void putAll(Map<?, ?> t)
    {
        for (Map.Entry<?, ?> e : t.entrySet())
            put(e.getKey(), e.getValue());
    }
}
