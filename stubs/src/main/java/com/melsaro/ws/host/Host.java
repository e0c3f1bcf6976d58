package com.melsaro.ws.host;

/**
 * STAND-IN for the host's own side of its per-call data (replay data, analyzer data), implemented
 * by the stand-in library stubs/native/hoststub.c. Each handle holds named lists of entries of up
 * to three strings; a single value is a list of one.
 */
public final class Host {
	public static native int newData();

	public static native void put(int data, String key, String value);

	public static native void add(int data, String list, String a, String b, String c);

	public static native int count(int data, String list);

	/** Part which (0, 1, 2) of entry index of list. */
	public static native String get(int data, String list, int index, int which);
}
