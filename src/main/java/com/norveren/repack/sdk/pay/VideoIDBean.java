/*
 * Carries a video type string on top of TeaObj's fields.
 */
package com.norveren.repack.sdk.pay;

public class VideoIDBean extends TeaObj {

	public String videoType;
}
