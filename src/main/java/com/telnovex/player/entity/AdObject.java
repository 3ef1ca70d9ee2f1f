/*
 * Plain mutable holder for one ad record. It keeps seven string fields, filled either through the
 * full constructor or through the no-argument constructor followed by setters, and returns them
 * unchanged. No parsing or validation happens here.
 */
package com.telnovex.player.entity;

public class AdObject {
	
	/**
	 * All values, including minute and the two dates, stay as raw text.
	 */
	private String ad_id, gif_1, gif_2, link, minute, start_date, end_date;
	
	public AdObject(String ad_id, String gif_1, String gif_2, String link,
			String minute, String start_date, String end_date) {
		this.ad_id = ad_id;
		this.gif_1 = gif_1;
		this.gif_2 = gif_2;
		this.link = link;
		this.minute = minute;
		this.start_date = start_date;
		this.end_date = end_date;
	}
	
	/**
	 * Leaves every field null, so getters return null until the matching setter runs.
	 */
	public AdObject() {
		this.ad_id = null;
		this.gif_1 = null;
		this.gif_2 = null;
		this.link = null;
		this.minute = null;
		this.start_date = null;
		this.end_date = null;
	}

	public String getAd_id() {
		return ad_id;
	}

	public String getGif_1() {
		return gif_1;
	}

	public String getGif_2() {
		return gif_2;
	}

	public String getLink() {
		return link;
	}

	public String getMinute() {
		return minute;
	}

	public String getStart_date() {
		return start_date;
	}

	public String getEnd_date() {
		return end_date;
	}

	public void setAd_id(String ad_id) {
		this.ad_id = ad_id;
	}

	public void setGif_1(String gif_1) {
		this.gif_1 = gif_1;
	}

	public void setGif_2(String gif_2) {
		this.gif_2 = gif_2;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setMinute(String minute) {
		this.minute = minute;
	}

	public void setStart_date(String start_date) {
		this.start_date = start_date;
	}

	public void setEnd_date(String end_date) {
		this.end_date = end_date;
	}
	
	
}
