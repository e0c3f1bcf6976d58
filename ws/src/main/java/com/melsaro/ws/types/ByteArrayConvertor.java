/*
 * Converts strings, BigIntegers and other Numbers to byte arrays when the target type accepts
 * byte[]; other inputs give null.
 */
package com.melsaro.ws.types;

import java.math.BigInteger;

public class ByteArrayConvertor implements Convertor
{
    @Override
    public Object Convert(Class cls, Object o)
    {
        if(cls.isAssignableFrom(byte[].class))
        {
            if(o instanceof String)
            {
                return ((String)o).getBytes();
            }
            
            // Checked before Number, which BigInteger extends: BigInteger 300 gives {1, 44}, while
            // Integer 300 gives the single truncated byte 44.
            if(o instanceof BigInteger)
            {
                return ((BigInteger)o).toByteArray();
            }
            if(o instanceof Number)
            {
                return new byte[]{((Number)o).byteValue()};
            }
        }
        
        return null;
    }

}
