/*
 * Wraps one int callback value, 0 until set, read and written through a getter and setter.
 */
package cn.mivanix.android.tool;

/*
 * 回调类
 */
public class ForGetPassWordInfo {
	int callBackValue;

	public int getCallBackValue() {
		return callBackValue;
	}

	public void setCallBackValue(int callBackValue) {
		this.callBackValue = callBackValue;
	}
	
	
}
