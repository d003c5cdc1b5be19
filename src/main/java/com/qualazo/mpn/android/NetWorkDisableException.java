/*
 * Checked exception with an optional message; without an argument its message stays null.
 */
package com.qualazo.mpn.android;

public class NetWorkDisableException extends Exception {

	private static final long serialVersionUID = 1L;

	public NetWorkDisableException(String message){
		super(message);
	}
	
	public NetWorkDisableException(){}
}
