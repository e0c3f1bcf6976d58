package com.melsaro.ws.types;

import java.math.BigInteger;

public class ByteArrayConvertor implements Convertor
{
    static Class byteArrayType;

    @Override
    public Object Convert(Class cls, Object o)
    {
        // Applies when the target accepts byte[], and that includes Object. BigInteger must be
        // tested before Number, since it is one. Other numbers are narrowed to a single byte, so
        // 300 becomes 44.
        if(cls.isAssignableFrom(byteArrayType == null ? byteArrayType = loadClass("[B") : byteArrayType))
        {
            if(o instanceof String)
            {
                return ((String)o).getBytes();
            }
            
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
    
    static Class loadClass(String className) 
    {
        Class clazz;
        try 
        {
            clazz = Class.forName(className);
        } 
        catch (ClassNotFoundException e) 
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
        
        return clazz;
    }

}
