package com.brarovia.tad.tools.qml.sim.internal;

import java.math.BigDecimal;

public abstract class MathUtil {
	
	/**
	 * Round <tt>d</tt> to a given <tt>precision</tt> and <tt>roundingMode</tt>
	 * @param d A float that we want to round
	 * @param precision The number of digits after the comma to keep
	 * @param roundingMode The policy of rounding we want to apply
	 * @return the rounded number
	 */
	public static float precisionRound(float d, int precision, int roundingMode){
		// new BigDecimal(float) keeps the exact binary value, so 0.1f rounds from
		// 0.100000001490116…, not from 0.1.
		BigDecimal bd = new BigDecimal(d);
	    bd = bd.setScale(precision, roundingMode);
	    return bd.floatValue();
	}
}
