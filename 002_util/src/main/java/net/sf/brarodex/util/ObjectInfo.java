package net.sf.brarodex.util;

import java.io.Serializable;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InaccessibleObjectException;

/**
 * Utility class for debugging.
 * The {@link #dump} method dumps the fields of an object.
 * Arrays are handled.
 */
public final class ObjectInfo
    implements Serializable
    {
    private ObjectInfo()
        {
        }
    
    /**
     * Dump the fields of the specified object.
     * @param log Log instance to write to
     * @param obj the object to dump
     */
    public static void dump(Log log, Object obj)
        {
        // Dumps are written only at log level 5 or above, so they cost nothing at lower levels.
        if(log.getLevel() < 5)
            return;
        
        dumpObj(log, obj, true);
        }
    
    /**
     * Dump the public fields of the specified object.
     * @param log Log instance to write to
     * @param obj the object to dump
     */
    public static void dumpPublic(Log log, Object obj)
        {
        if(log.getLevel() < 5)
            return;
        
        dumpObj(log, obj, false);
        }
    
    private static void dumpObj(Log log, Object obj, boolean allFields)
        {
        String thisMethod = "ObjectInfo.dump: ";
        Class<?> objClass;
        String className;
        
        // A null obj, such as a null array element reached by recursion, has no class to dump.
        if(null == obj)
            {
            log.write(5, thisMethod+"null");
            return;
            }
        
        log.write(5, thisMethod+"start ===== ===== ===== ===== =====");
        
        objClass = obj.getClass();
        className = objClass.getName();
        
        if(objClass.isArray())
            {
            // Array walks primitive arrays such as int[] too, boxing their elements.
            log.write(5, thisMethod+"content of array of class [" + className + "] follows as nested object dumps");
            
            for(int i = 0; i < Array.getLength(obj); i++)
                dumpObj(log, Array.get(obj, i), allFields);
            }
        else
            {
            log.write(5, thisMethod+"content of class [" + className + "] instance [" + obj + "] follows, " + (allFields ? "all fields" : "public fields"));
            
            try
                {
                Field[] fields;
                
                if(allFields)
                    {
                    // Only fields declared by this class are listed; inherited fields are not
                    // dumped in all-fields mode.
                    fields = objClass.getDeclaredFields();
                    // Private fields become readable; if the JVM refuses (SecurityException, or
                    // InaccessibleObjectException for a module's closed package), that is logged below.
                    AccessibleObject.setAccessible(fields, true);
                    }
                else
                    fields = objClass.getFields();
                
                for(int i = 0; i < fields.length; i++)
                    {
                    try
                        { log.write(5, thisMethod + fields[i] + ": [" + fields[i].get(obj) + "]"); }
                    catch(IllegalArgumentException x)
                        { log.write(Log.ERROR, thisMethod + fields[i] + " not a member of " + className); }
                    catch(IllegalAccessException x)
                        { log.write(-1, thisMethod + "cannot access " + fields[i]); }
                    }
                }
            catch(SecurityException | InaccessibleObjectException x)
                { log.write(Log.ERROR, thisMethod + "exception in objClass.getDeclaredFields: " + x); }
            }
        
        log.write(5, thisMethod + "end   ===== ===== ===== ===== =====");
        }
    }
