/*
 * Decimal arithmetic on doubles: each operand goes through Double.toString into BigDecimal, so 0.3
 * - 0.1 gives 0.2, and the result is converted back to double.
 */
package com.yy.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 类名称：YYDoubleUtils.java
 * 功能简述: double的精确运算（BigDecimal）
 */
public class YYDoubleUtils {

	public static double subtract(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).subtract(new BigDecimal(Double.toString(v2))).doubleValue();
	}

	public static double multiply(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).multiply(new BigDecimal(Double.toString(v2))).doubleValue();
	}

	/**
	 * 四舍五入保留scale位小数
	 */
	public static double round(double v, int scale) {
		// The string form keeps 2.345 exact, so HALF_UP at scale 2 gives 2.35.
		return new BigDecimal(Double.toString(v)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
	}
}
