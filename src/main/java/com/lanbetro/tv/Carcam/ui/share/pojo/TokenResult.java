/*
 * Plain data holder of three public fields: an int ok and the strings key and msg.
 */
package com.lanbetro.tv.Carcam.ui.share.pojo;

public class TokenResult {
	public int ok;
	public String key;
	public String msg;
}
