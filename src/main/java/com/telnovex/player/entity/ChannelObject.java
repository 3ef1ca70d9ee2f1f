/*
 * Describes one channel: its title, index, standard and HD stream URLs, and two position-paired
 * lists of ad images and ad links. Equality and hashing use only the index, so a channel built
 * from a bare index can find the full one in a collection. getAdUrl picks a random ad and records
 * that ad's link as a side effect. getAdLink therefore returns the link for the most recent
 * successful getAdUrl call.
 */
package com.telnovex.player.entity;

import java.util.ArrayList;
import java.util.Random;

public class ChannelObject {
	
	private String 				title;
	private int 				index;
	
	private String 				vodUrl;
	private String				vodHDUrl;
	/**
	 * Set only inside getAdUrl; null before the first pick, or when the chosen position has no
	 * link.
	 */
	private String				adLink;
	
	/**
	 * adLinks.get(i) belongs to adUrls.get(i); adLinks may be null or shorter.
	 */
	private ArrayList<String>	adUrls;
	private ArrayList<String>	adLinks;
	
	public ChannelObject(String title, String vodUrl, String vodHDUrl,	int index,
			ArrayList<String> adUrls, ArrayList<String> adLinks) {
		this.title = title;
		this.vodUrl = vodUrl;
		this.vodHDUrl = vodHDUrl;
		this.index =  index;
		this.adUrls = adUrls;
		this.adLinks = adLinks;
	}
	
	/**
	 * Leaves title, URLs and ad lists null; enough for equals and hashCode, which read only index.
	 */
	public ChannelObject(int index) {
		this.index = index;
	}
	
	/**
	 * Two channels are equal when their index matches; title and URLs are ignored. Anything that is
	 * not a channel, null included, is unequal.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof ChannelObject)) {
			return false;
		}
		ChannelObject temp = (ChannelObject)obj;
		if (this.index == temp.index) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * The index alone, as in equals, so equal channels share a hash.
	 */
	public int hashCode() {
		return index;
	}

	public String getTitle() {
		return title;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getVodUrl() {
		return vodUrl;
	}

	public void setVodUrl(String vodUrl) {
		this.vodUrl = vodUrl;
	}

	/**
	 * HD counts as available whenever any HD URL was given; the URL itself is not checked.
	 */
	public boolean hasHD() {
		return vodHDUrl != null;
	}
	
	public String getVodHDUrl() {
		return vodHDUrl;
	}

	public void setVodHDUrl(String vodHDUrl) {
		this.vodHDUrl = vodHDUrl;
	}

	public void setAdUrls(ArrayList<String> adUrls) {
		this.adUrls = adUrls;
	}
	
	public String getAdUrl() {
		if (adUrls != null && adUrls.size() > 0) {
			// With three ads, nextInt(3) gives 0, 1 or 2, and that one position selects both the
			// link and the returned URL.
			int index = new Random().nextInt(adUrls.size());
			try {				
				adLink = this.adLinks.get(index);
			} catch (Exception e) {
				// A null or too-short adLinks lands here, so the previous pick's link is not kept.
				adLink = null;
			}
			return adUrls.get(index);
		}
		else {
			// No ads: returns null and leaves adLink as it was.
			return null;
		}
	}
	
	public String getAdLink() {
		return adLink;
	}
}
