/*
 * Wraps an object array in WSArrayOfType when that type is assignable to the target class;
 * otherwise returns null.
 */
package com.melsaro.ws.types;

import com.melsaro.ws.encoding.WSArrayOfType;

public class QTTypesConvertor implements Convertor
{
    @Override
    public Object Convert(Class cls, Object o)
    {
        if(cls.isAssignableFrom(WSArrayOfType.class))
        {
            if(o.getClass().isArray())
            {
                return new WSArrayOfType((Object[])o);
            }
        }
        
        return null;
    }

}
