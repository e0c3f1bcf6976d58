/*
 * Declines every conversion: Convert returns null for any input.
 */
package com.melsaro.ws.types;

public class ToStringConvertor implements Convertor
{

    @Override
    public Object Convert(Class cls, Object o)
    {
        return null;
    }

}
