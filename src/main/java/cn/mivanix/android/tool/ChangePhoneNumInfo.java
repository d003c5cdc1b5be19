/*
 * Carries one int callback value from its setter to its getter; it starts at 0.
 */
package cn.mivanix.android.tool;

public class ChangePhoneNumInfo{
	int callBackValue;
	public int getCallBackValue() {
		return callBackValue;
	}
	public void setCallBackValue(int callBackValue) {
		this.callBackValue = callBackValue;
	}
	
}
