package com.melsaro.ws;

/**
* This is the 2 soap encoding model styles
*/
public class EncodingUse_EN
{
    /// A literal use of the WSDL; the elements of the generated SOAP message are defined by other than algorithms specified by the underlying encoding
	public static final int LITERAL_EN = 0;
	/// A encoded use of the WSDL; the elements of the generated SOAP message shall be constructed according the algorithms specified by the underlying encoding
	public static final int ENCODED_EN = 1;
}
