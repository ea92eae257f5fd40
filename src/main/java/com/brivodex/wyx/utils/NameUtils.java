/*
 * Builds random names that start with MARK, so contacts created from them can later be found by a
 * name search for that prefix.
 */
package com.brivodex.wyx.utils;

import java.util.Random;

/**
 * 随机中文姓名，前面带 "ss$" 标记（清空通讯录时按它查找）
 */
public class NameUtils {

	public static final String MARK = "ss$";

	private static final String SURNAMES = "赵钱孙李周吴郑王冯陈褚卫蒋沈韩杨朱秦尤许何吕施张孔曹严华金魏陶姜谢邹喻柏水窦章云苏潘葛范彭郎鲁韦马苗方俞任袁柳鲍史唐费薛雷贺倪汤罗毕郝安常傅齐康伍余顾孟黄穆萧尹姚邵汪毛狄米戴宋庞熊纪舒屈项祝董梁杜阮蓝季贾江郭林钟徐邱骆高夏蔡田胡凌霍万卢莫丁邓洪包左石崔龚程邢裴陆荣翁";
	private static final String GIVEN = "伟芳娜秀英敏静丽强磊军洋勇艳杰娟涛明超兰霞平刚桂华建国志红玉萍文辉鹏飞斌宇浩凯健俊帆帅旭晨嘉琳雪婷慧颖琪欣悦佳怡晓东海波宁峰亮成林春梅燕丹蕾倩瑶";

	private static final Random RANDOM = new Random();

	/**
	 * "ss$" + 姓 + 一到两个字的名
	 */
	public static String getRandName() {
		StringBuilder sb = new StringBuilder(MARK);
		sb.append(SURNAMES.charAt(RANDOM.nextInt(SURNAMES.length())));
		// nextInt(2) gives 0 or 1, so the given name has one or two characters and the whole name,
		// mark included, is five or six characters long.
		int len = 1 + RANDOM.nextInt(2);
		for (int i = 0; i < len; i++) {
			sb.append(GIVEN.charAt(RANDOM.nextInt(GIVEN.length())));
		}
		return sb.toString();
	}
}
