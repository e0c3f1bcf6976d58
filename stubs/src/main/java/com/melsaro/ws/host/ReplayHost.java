package com.melsaro.ws.host;

import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import com.melsaro.ws.AxisReplay;
import com.melsaro.ws.HResult;
import com.melsaro.ws.SafeArray2;
import com.melsaro.ws.SecurityToken;
import com.melsaro.ws.Variant2;

/**
 * STAND-IN for the host's part in replay: loads the stand-in library, fills the replay data from
 * its options, selects the service and port, builds the parameter array as VARIANTs, invokes the
 * operation (or sends an envelope file) and prints what comes back and what the replay data
 * recorded.
 */
public class ReplayHost {

	public static void main(String[] args) throws Exception {
		if (args.length < 4) {
			System.out.println("Usage: ReplayHost WSDL SERVICE PORT OPERATION_ID [options] [values]\n"
				+ " options: -url URL  -timeout MS  -soapHeader XML  -httpHeader NAME=VALUE\n"
				+ "          -attach PATH=MIME|DIME  -user NAME -password PASSWORD\n"
				+ "          -jvm FILE  -toolkit FILE  -send ENVELOPE_FILE\n"
				+ " values: text, <xml/> for a complex type, [a,b,c] for an array, - for an out value");
			return;
		}
		AxisReplay replay = newReplay();
		replay.LoadNative("hoststub");
		int data = Host.newData();
		String url = null, envelope = null, user = null, password = null;
		List<String> values = new ArrayList<String>();
		for (int i = 4; i < args.length; i++) {
			String a = args[i];
			if (a.equals("-url")) url = args[++i];
			else if (a.equals("-timeout")) Host.put(data, "timeout", args[++i]);
			else if (a.equals("-soapHeader")) Host.add(data, "soapHeader", args[++i], null, null);
			else if (a.equals("-httpHeader")) addPair(data, "httpHeader", args[++i]);
			else if (a.equals("-attach")) addPair(data, "attachment", args[++i]);
			else if (a.equals("-user")) user = args[++i];
			else if (a.equals("-password")) password = args[++i];
			else if (a.equals("-jvm")) Host.put(data, "jvmProperties", args[++i]);
			else if (a.equals("-toolkit")) Host.put(data, "toolkitProperties", args[++i]);
			else if (a.equals("-send")) envelope = new String(Files.readAllBytes(Paths.get(args[++i])));
			else values.add(a);
		}
		if (user != null) {
			Host.add(data, "token", String.valueOf(SecurityToken.NETWORK_CREDENTIAL_TOKEN_TYPE), user, password);
		}
		replay.SetReplayDataPtr(data);
		String operationID = args[3];
		String method = operationID.substring(0, operationID.indexOf('>') < 0 ? operationID.length() : operationID.indexOf('>'));
		if (replay.SetWSDLUrl(args[0]) != 0 || replay.SetServiceName(args[1]) != 0 || replay.SetPortName(args[2]) != 0) {
			System.out.println("Failed: " + replay.GetErrorDescription());
			return;
		}
		if (url != null) {
			replay.SetServiceURL(url);
		}
		System.out.println("IsOperationSupported: " + replay.IsOperationSupported(method, operationID));
		if (envelope != null) {
			int hr;
			try {
				hr = replay.SendRequest(method, operationID, envelope);
			} catch (Exception e) {
				hr = HResult.E_FAIL;
				System.out.println("Exception: " + e);
			}
			System.out.println("HRESULT: " + hr);
			if (hr != 0) {
				System.out.println("Error: " + replay.GetErrorDescription());
			}
		} else {
			invoke(replay, method, operationID, values);
		}
		printRecorded(data);
	}

	/** The replay as the host creates it, through its package-private constructor. */
	static AxisReplay newReplay() throws Exception {
		Constructor<AxisReplay> constructor = AxisReplay.class.getDeclaredConstructor();
		constructor.setAccessible(true);
		return constructor.newInstance();
	}

	private static void invoke(AxisReplay replay, String method, String operationID, List<String> values) {
		SafeArray2 params = new SafeArray2(values.size());
		for (int i = 0; i < values.size(); i++) {
			Variant2 v = toVariant(values.get(i));
			params.setElement(v, i);
			v.dispose();
		}
		Variant2 vParams = new Variant2();
		vParams.set(params);
		SafeArray2 flags = new SafeArray2(values.size() + 1, 2);
		Variant2 vFlags = new Variant2();
		vFlags.set(flags);
		int hRet = new Variant2().detach();

		int hr = replay.InvokeOperation(method, operationID, vParams.detach(), vFlags.detach(), hRet);
		Variant2 ret = Variant2.AttachVariant(hRet);
		System.out.println("HRESULT: " + hr);
		if (hr != 0) {
			System.out.println("Error: " + replay.GetErrorDescription());
			return;
		}
		System.out.println("Return: " + show(ret.toObject()));
		for (int i = 0; i < values.size(); i++) {
			Variant2 v = new Variant2();
			params.getElement(v, i);
			System.out.println("Parameter " + i + ": " + show(v.toObject()) + " (out " + flags.getElement(i, 0).toObject()
				+ ", complex " + flags.getElement(i, 1).toObject() + ")");
		}
		System.out.println("Return flags: out " + flags.getElement(values.size(), 0).toObject()
			+ ", complex " + flags.getElement(values.size(), 1).toObject());
	}

	private static Variant2 toVariant(String value) {
		Variant2 v = new Variant2();
		if (value.startsWith("<")) {
			v.setComplexType(value);
		} else if (value.startsWith("[") && value.endsWith("]")) {
			String inner = value.substring(1, value.length() - 1);
			v.set(inner.length() == 0 ? new Object[0] : (Object[]) inner.split(","));
		} else if (!value.equals("-")) {
			v.set(value);
		}
		return v;
	}

	private static String show(Object o) {
		return o instanceof Object[] ? java.util.Arrays.deepToString((Object[]) o) : String.valueOf(o);
	}

	private static void printRecorded(int data) {
		System.out.println("Last request:\n" + Host.get(data, "lastRequest", 0, 0));
		System.out.println("Last response:\n" + Host.get(data, "lastResponse", 0, 0));
		for (int i = 0; i < Host.count(data, "responseHeader"); i++) {
			System.out.println("Response header: " + Host.get(data, "responseHeader", i, 0) + ": " + Host.get(data, "responseHeader", i, 1));
		}
		for (int i = 0; i < Host.count(data, "responseAttachment"); i++) {
			System.out.println("Response attachment: " + Host.get(data, "responseAttachment", i, 0));
		}
	}

	private static void addPair(int data, String list, String pair) {
		int eq = pair.lastIndexOf('=');
		Host.add(data, list, pair.substring(0, eq), pair.substring(eq + 1), null);
	}
}
