/*
 * Wraps one int callback value, 0 until set, read and written through a getter and setter.
 */
package cn.mivanix.android.tool;

/*
 * set password info call back
 */
public class SetPassWordInfo {
	int callBackValue;

	public int getCallBackValue() {
		return callBackValue;
	}

	public void setCallBackValue(int callBackValue) {
		this.callBackValue = callBackValue;
	}
}
