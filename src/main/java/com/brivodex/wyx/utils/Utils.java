package com.brivodex.wyx.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 通用工具
 */
public class Utils {

	/**
	 * 从列表中随机取 n 个不重复的项（不足 n 个时全部取出，顺序随机）
	 */
	public static List createRandomList(List list, int n) {
		// Shuffling a copy leaves the caller's list as it was; with 5 items, n = 3 returns three
		// and n = 8 returns all five.
		List copy = new ArrayList(list);
		Collections.shuffle(copy);
		if (copy.size() <= n) {
			return copy;
		}
		return new ArrayList(copy.subList(0, n));
	}
}
