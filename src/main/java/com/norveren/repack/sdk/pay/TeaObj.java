package com.norveren.repack.sdk.pay;

/**
 * An ad item of the app's settings: the app it belongs to and its ad position.
 */
public class TeaObj {

	public String appId;
	public String videoId;
}
