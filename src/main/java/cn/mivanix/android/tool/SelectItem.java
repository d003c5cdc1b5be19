/*
 * Pairs a stored code with its display label for drop-down choices; neither can change after
 * construction.
 */
package cn.mivanix.android.tool;

/**
 * 下拉选择项: value 为代码, label 为显示的名字
 */
public class SelectItem {
	private String value;
	private String label;

	public SelectItem(String value, String label) {
		this.value = value;
		this.label = label;
	}

	public String getValue() {
		return value;
	}

	public String getLabel() {
		return label;
	}
}
