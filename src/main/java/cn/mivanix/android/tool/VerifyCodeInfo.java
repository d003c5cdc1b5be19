/*
 * Holds one int callback value that callers set and read back through a plain getter and setter.
 */
package cn.mivanix.android.tool;

public class VerifyCodeInfo {

    int callBackValue;

    public int getCallBackValue() {
        return callBackValue;
    }

    public void setCallBackValue(int callBackValue) {
        this.callBackValue = callBackValue;
    }
}
