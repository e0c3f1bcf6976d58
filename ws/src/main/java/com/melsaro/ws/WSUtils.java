package com.melsaro.ws;

import javax.wsdl.Operation;

public class WSUtils {
	/**
	 * Builds "name>inputName>outputName"; a null message name, or the missing output of a one-way
	 * operation, leaves its slot empty, for example "getQuote>>".
	 */
	public static String generateOperationID(Operation operation) {
			
			StringBuffer sbOperationID = new StringBuffer(operation.getName());
			sbOperationID .append('>');
					
			
			if (operation.getInput().getName() != null)
				sbOperationID.append(operation.getInput().getName());
			
			sbOperationID .append('>');
			
			if ( operation.getOutput() != null && operation.getOutput().getName() != null)
				sbOperationID.append(operation.getOutput().getName());

			return sbOperationID.toString();
	}
	
}
