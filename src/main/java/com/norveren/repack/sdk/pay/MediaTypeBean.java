package com.norveren.repack.sdk.pay;

/**
 * An ad item picked by the media type of what is played.
 */
public class MediaTypeBean extends TeaObj {

	public String mediaType;
}
