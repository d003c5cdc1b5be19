/*
 * Checked exception with an optional message; the no-argument constructor leaves the message null.
 */
package com.qualazo.mpn.android;

public class MpnSessionDisableException extends Exception {

	private static final long serialVersionUID = 1L;

	public MpnSessionDisableException(String message){
		super(message);
	}
	
	public MpnSessionDisableException(){}
}
