/*
 * Four screen density buckets, listed from XHDPI (highest, ordinal 0) down to LDPI.
 */
package com.fenvetix.cashier.datadefine;

public enum ScreenDensity {
	XHDPI, 
	HDPI, 
	MDPI, 
	LDPI
}
