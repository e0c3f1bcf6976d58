package com.melsaro.ws.types;

import com.melsaro.ws.encoding.WSArrayOfType;

public class QTTypesConvertor implements Convertor
{
    static Class wsArrayOfTypeClass;

    @Override
    public Object Convert(Class cls, Object o)
    {
        // Applies when the target accepts WSArrayOfType, and that includes Object. The source
        // array is wrapped as Object[].
        if(cls.isAssignableFrom(wsArrayOfTypeClass == null ? wsArrayOfTypeClass = loadClass("com.melsaro.ws.encoding.WSArrayOfType") : wsArrayOfTypeClass))
        {
            if(o.getClass().isArray())
            {
                return new WSArrayOfType((Object[])o);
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
