/*
 * Holds the fields of one push message: title, type, text, an afterOpen value, a picture address,
 * a URL, an activity name and three alert flags. Values are only stored and returned; nothing is
 * parsed or checked here.
 */
package com.evlador.browser.data.model;

public class BrowserUmengPushBean {

	private String mTitle;
	private String mType;
	private String mText;
	private String mAfterOpen;
	private String mBigPictureUrl;
	private String mUrl;
	private String mActivity;
	/**
	 * These boxed Boolean flags stay null until set. A caller that unboxes one into a boolean must
	 * check for null first, or it gets a NullPointerException.
	 */
	private Boolean mPlayVibrate;
	private Boolean mPlaySound;
	private Boolean mPlayLights;

	public String getType() {
		return mType;
	}

	public void setType(String type) {
		this.mType = type;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public String getText() {
		return mText;
	}

	public void setText(String text) {
		this.mText = text;
	}

	public String getAfterOpen() {
		return mAfterOpen;
	}

	public void setAfterOpen(String open) {
		this.mAfterOpen = open;
	}

	public String getBigPictureUrl() {
		return mBigPictureUrl;
	}

	public void setBigPictureUrl(String bigpicture) {
		this.mBigPictureUrl = bigpicture;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		this.mUrl = url;
	}

	public String getActivity() {
		return mActivity;
	}

	public void setActivity(String activity) {
		this.mActivity = activity;
	}

	public Boolean getPlayVibrate() {
		return mPlayVibrate;
	}

	public void setPlayVibrate(Boolean vibrate) {
		this.mPlayVibrate = vibrate;
	}

	public Boolean getPlaySound() {
		return mPlaySound;
	}

	public void setPlaySound(Boolean sound) {
		this.mPlaySound = sound;
	}

	public Boolean getPlayLights() {
		return mPlayLights;
	}

	public void setPlayLights(Boolean lights) {
		this.mPlayLights = lights;
	}
}
