/*
 * Keeps one shared OManagerInfo in a static field, created eagerly; setOmanager replaces what both
 * getters return.
 */
package com.zenvario.readerapi.entity;

public class OManagerInfo {
	private static OManagerInfo omanager = new OManagerInfo();
	
	public static OManagerInfo getInstance(){
		return omanager;
	}

	public static OManagerInfo getOmanager() {
		return omanager;
	}

	public static void setOmanager(OManagerInfo omanager) {
		OManagerInfo.omanager = omanager;
	}
	
}
