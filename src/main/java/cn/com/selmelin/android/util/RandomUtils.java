/*
 * A single Random shared by all callers. getRandom(n) returns a value from 0 to n-1, and nextInt
 * throws IllegalArgumentException when n is not positive.
 */
package cn.com.selmelin.android.util;

import java.util.Random;

public class RandomUtils {
	private static final Random random = new Random();

	/**
	 * 0到n-1之间的随机数
	 */
	public static int getRandom(int n) {
		return random.nextInt(n);
	}
}
