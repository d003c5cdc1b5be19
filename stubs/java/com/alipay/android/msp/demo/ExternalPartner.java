package com.alipay.android.msp.demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Alipay payment screen (a payment service). It takes no payment: it answers
 * resultCode 100 with result 0, unpaid, at once.
 */
public class ExternalPartner extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent answer = new Intent();
		answer.putExtra("result", 0);
		setResult(100, answer);
		finish();
	}
}
