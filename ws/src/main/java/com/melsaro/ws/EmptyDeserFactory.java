package com.melsaro.ws;

import java.util.Iterator;
import java.util.Vector;

import javax.xml.rpc.encoding.Deserializer;

import org.apache.axis.encoding.ser.BaseDeserializerFactory;

/**
 * THE FACTORY CLASS OF EMPTYDESERIALIZER:
 * returns EmptyDeserializer object for every request of deserializing!
 */
public class EmptyDeserFactory extends BaseDeserializerFactory
{
    /**
     * Returns a new EmptyDeserializer whatever the mechanism type.
     */
    public Deserializer getDeserializerAs(String mechanismType)
    {
         // A fresh instance per call, since a deserializer keeps state for the element it reads.
         return new EmptyDeserializer();
    }

    /**
     * Constructor.
     * Registers the EmptyDeserializer class with the super class.
     * A 'Class' object is used instead of an instance because
     * deserializers maintain state, and they must be unique for a given deserialization
     * session!  The super class has methods for dealing with getting instances of the
     * deserializer when needed.
     */
    public EmptyDeserFactory()
    {
        // The first construction loads the class by name and caches it in the static field, and
        // later constructions reuse it.
        super(emptyDeserializerClass == null ?
            (emptyDeserializerClass = classForName("com.melsaro.ws.EmptyDeserializer")) :
            emptyDeserializerClass);
    }

    /**
     * Return an iterator over supported flavors.
     */
    public Iterator getSupportedMechanismTypes() 
    {
        // The list is built lazily once per factory and holds a single mechanism name.
        if (mechanisms == null) {
            mechanisms = new Vector();
            mechanisms.add("Axis SAX Mechanism");
        }
        return mechanisms.iterator();
    }

    /**
     * This turns the checked ClassNotFoundException into an error, so it can be called inside the
     * super(...) argument, where no catch is possible.
     */
    static Class classForName(String className)
    {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /** The list of supported mechanisms */
    private Vector mechanisms;

    /** The cached deserializer class */
    static Class emptyDeserializerClass;

}
