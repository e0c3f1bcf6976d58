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
        super(EmptyDeserializer.class);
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

    /** The list of supported mechanisms */
    private Vector mechanisms;

}
