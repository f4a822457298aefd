/*
 * Stand-in for Google Mobile Ads, which no registry here serves: it loads nothing and reports no fill.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

	public LoadAdError(int code, String message, String domain) {
		super(code, message, domain);
	}
}
