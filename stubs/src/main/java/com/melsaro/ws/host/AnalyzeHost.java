package com.melsaro.ws.host;

import java.util.Vector;

import com.melsaro.ws.AxisAnalyzer;
import com.melsaro.ws.EncodingUse_EN;

/**
 * STAND-IN for the host's part in WSDL analysis: loads the stand-in library, hands the analyzer
 * its analyzer data (with the credentials, when given) and prints what the host reads.
 */
public class AnalyzeHost {

	public static void main(String[] args) {
		if (args.length == 0) {
			System.out.println("Usage: AnalyzeHost WSDL_URL [USER PASSWORD]");
			return;
		}
		AxisAnalyzer analyzer = new AxisAnalyzer();
		analyzer.LoadNative("hoststub");
		int data = Host.newData();
		if (args.length > 2) {
			Host.put(data, "protected", "1");
			Host.put(data, "user", args[1]);
			Host.put(data, "password", args[2]);
		}
		analyzer.SetAnalyzeDataPtr(data);
		if (analyzer.SetWSDLUrl(args[0]) != 0) {
			System.out.println("SetWSDLUrl failed: " + analyzer.getLastException());
			return;
		}
		Vector services = analyzer.GetServiceNames();
		for (int s = 0; s < services.size(); s++) {
			String service = (String) services.get(s);
			System.out.println("Service: " + service + " (" + analyzer.GetServiceDocumentation(service) + ")");
			analyzer.SetServiceName(service);
			Vector ports = analyzer.GetPortNames(service);
			for (int p = 0; p < ports.size(); p++) {
				System.out.println(" Port: " + ports.get(p));
				analyzer.SetPortName((String) ports.get(p));
				printOperations(analyzer);
			}
		}
		Vector schemas = analyzer.GetTypesSchemas();
		for (int i = 0; i < schemas.size(); i++) {
			System.out.println("Schema " + i + ":\n" + schemas.get(i));
		}
	}

	private static void printOperations(AxisAnalyzer analyzer) {
		Vector ids = analyzer.GetOperationsIDs();
		for (int o = 0; o < ids.size(); o++) {
			String id = (String) ids.get(o);
			System.out.println("  Operation " + id + ": " + analyzer.GetOperationName(id)
				+ (analyzer.GetOperationEncodingUse(id) == EncodingUse_EN.ENCODED_EN ? " encoded" : " literal")
				+ ", returns " + describe(analyzer, id, -1));
			for (int p = 0; p < analyzer.GetParametersCount(id); p++) {
				System.out.println("   " + analyzer.GetParameterName(id, p) + " direction "
					+ analyzer.GetParameterDirection(id, p) + ": " + describe(analyzer, id, p));
			}
		}
	}

	private static String describe(AxisAnalyzer analyzer, String id, int p) {
		int type = p < 0 ? analyzer.GetRetValType(id) : analyzer.GetParameterType(id, p);
		String s = "VARTYPE " + type;
		if (type == 29) {
			s += " enum " + analyzer.GetEnumTypeName(id, p) + " " + analyzer.GetEnumData(id, p);
		} else if ((type & 0x24) == 36) {
			s += " complex " + analyzer.GetComplexTypeData(id, p);
		}
		return s;
	}
}
