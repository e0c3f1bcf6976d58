package com.melsaro.ws.host;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import com.melsaro.ws.jms.JMSBridge;
import com.melsaro.ws.jms.MercJMSException;

/**
 * STAND-IN for the host's test scripts driving the JMS bridge: loads the stand-in library, sets
 * the general properties given as key=value, then makes the JMSBridge calls named on the command
 * line in order, each followed by its arguments, and prints each result or MercJMSException.
 */
public class JmsHost {

	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.out.println("Usage: JmsHost [key=value ...] call [arg ...] ...   e.g. init_jms init_session send_message_queue hello dynamicQueues/q1");
			return;
		}
		System.loadLibrary("hoststub");
		int i = 0;
		for (; i < args.length && args[i].indexOf('=') > 0; i++) {
			int eq = args[i].indexOf('=');
			JMSBridge.jms_set_general_property(args[i].substring(0, eq), args[i].substring(eq + 1));
		}
		while (i < args.length) {
			Method call = find(args[i++]);
			Class<?>[] types = call.getParameterTypes();
			Object[] values = new Object[types.length];
			for (int p = 0; p < types.length; p++) {
				values[p] = types[p] == long.class ? (Object) Long.valueOf(args[i++]) : args[i++];
			}
			try {
				System.out.println(call.getName() + ": " + call.invoke(null, values));
			} catch (InvocationTargetException e) {
				Throwable t = e.getTargetException();
				if (!(t instanceof MercJMSException)) {
					throw e;
				}
				System.out.println(call.getName() + " failed: " + ((MercJMSException) t).getErrorCode() + " " + t.getMessage());
			}
		}
	}

	private static Method find(String name) {
		for (Method m : JMSBridge.class.getMethods()) {
			if (m.getName().equals(name)) {
				return m;
			}
		}
		throw new IllegalArgumentException("No JMSBridge call " + name);
	}
}
