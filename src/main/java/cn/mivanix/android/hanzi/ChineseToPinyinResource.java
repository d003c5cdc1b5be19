package cn.mivanix.android.hanzi;

/**
 * 汉字转拼音的资源表. 本应用没有载入它, 退出时无可回收
 */
public class ChineseToPinyinResource {

	public static void recyleChineseToPinyin() {
	}
}
