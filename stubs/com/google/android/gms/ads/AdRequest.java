/*
 * Stand-in for Google Mobile Ads, which no registry here serves: it loads nothing and reports no fill.
 */
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
