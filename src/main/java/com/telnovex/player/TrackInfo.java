/*
 * Plain holder of public fields describing one media track's type, size, codec and metadata; the
 * TYPE_ constants give the values for Type, with -1 for unknown.
 */
package com.telnovex.player;

public class TrackInfo {
	public static final int TYPE_UNKNOWN = -1;
	public static final int TYPE_AUDIO = 0;
	public static final int TYPE_VIDEO = 1;
	public static final int TYPE_TEXT = 2;
	public static final int TYPE_META = 3;

	public int Id;
	public String Language;
	public String Codec;
	public int Type;
	public int Width;
	public int Height;
	public float Framerate;
	public int Samplerate;
	public int Channels;
	public String Title;
	public String Genre;
	public long Length;
	public String Artist;
	public String Album;
	public String ArtworkURL;
}
