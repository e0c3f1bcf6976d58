/*
 * Integer constants for parameter direction: in, out and reference.
 */
package com.melsaro.ws;

public class Direction_EN {
    public static final int IN_EN = 0;
    public static final int OUT_EN = 1;
    public static final int REF_EN = 2;

	public Direction_EN() {
	}
};
