package com.melsaro.ws;

import java.util.Iterator;
import java.util.Vector;

import javax.xml.rpc.encoding.Serializer;

import org.apache.axis.encoding.SerializerFactory;

/**
 * SerializerFactory according to the javax.xml.rpc.encoding.SerializerFactory interface.
 *
 */
public class ComplexTypeSerFactory implements SerializerFactory {

	private static final long serialVersionUID = 1L;

	/**
	 * Vector of supported mechanism types.
	 */
	private Vector mechanisms;

    /**
     * Get a serializer according to a specific Mechanism.
     * 
     * @return a new ComplexTypeSerializer
	 * @see com.melsaro.ws.ComplexTypeSerializer
     */
    public Serializer getSerializerAs( String mechanismType ) {

		// mechanismType is ignored, and a new serializer is returned every time.
		return(new ComplexTypeSerializer());
    }

    /** 
     * Return an <code>Iterator</code> over a <code>Vector</code> of supported mechanism types:<br>
     * <li>"Axis SAX Mechanism"
     * <br>
     * 
     * @return the vector of supported mechanism types
     */
    public Iterator getSupportedMechanismTypes() {

        // Created lazily on first call. The string must match
        // ComplexTypeSerializer.getMechanismType.
        if (mechanisms == null) {
            mechanisms = new Vector();
            mechanisms.add("Axis SAX Mechanism");
        }

        return mechanisms.iterator();
    }

};
