/*
 * Looks up localized messages from the WSMessages resource bundle, loading it for the default
 * locale on first use and caching it in a static field for later calls.
 */
package com.melsaro.ws;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * This class provides access to the localized
 * messages of the "WSMessages" resource bundle.
 */
public class StringTable
{
    public static final String ATTACH_NOT_SUPPORTED         = "ATTACH_NOT_SUPPORTED";
    public static final String HTTP_HEADER_NOT_SUPPORTED    = "HTTP_HEADER_NOT_SUPPORTED";
    public static final String SECURITY_NOT_SUPPORTED       = "SCRURITY_NOT_SUPPORTED";
    
    public static String GetString(String name)
    {
        if (messages == null)
        {
            Locale locale = Locale.getDefault();
            messages = ResourceBundle.getBundle("WSMessages", locale);
        }
        // An unknown key makes getString throw MissingResourceException.
        return messages.getString(name);
    }
    
    private static ResourceBundle messages = null;
}
