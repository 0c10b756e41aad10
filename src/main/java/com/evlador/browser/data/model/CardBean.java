package com.evlador.browser.data.model;

import android.graphics.Bitmap;

/**
 * Holds one card entry: its ordering key, name, URL, info text, icon address and loaded bitmap,
 * type, the deletable and shown flags, and an operation code. Nothing here links the icon URL to
 * the bitmap; each one is set on its own.
 */
public class CardBean {
	private int mId;// 用于区分数据的唯一
	private int mSort;// 用于标识数据的排序
	private String mName;// 名字，或者标题
	private String mUrl; // url
	private String mInfo;
	private String mIconUrl;
	private Bitmap mIcon;
	private int mType;
	/**
	 * Both flags default to false, so a new card is neither deletable nor shown until the setters
	 * run.
	 */
	private boolean mDeletable; // 能否删除
	private boolean mShow; // 是否显示
	/**
	 * A plain int code that defaults to 0; this class gives its values no meaning.
	 */
	private int mOperation;

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public int getSort() {
		return mSort;
	}

	public void setSort(int sort) {
		this.mSort = sort;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		this.mUrl = url;
	}

	public String getInfo() {
		return mInfo;
	}

	public void setInfo(String info) {
		this.mInfo = info;
	}

	public String getIconUrl() {
		return mIconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.mIconUrl = iconUrl;
	}

	public Bitmap getIcon() {
		return mIcon;
	}

	public void setIcon(Bitmap iconBitmap) {
		this.mIcon = iconBitmap;
	}

	public int getType() {
		return mType;
	}

	public void setType(int type) {
		this.mType = type;
	}

	public boolean isDeletable() {
		return mDeletable;
	}

	public void setDeletable(boolean deletable) {
		this.mDeletable = deletable;
	}

	public boolean isShow() {
		return mShow;
	}

	public void setShow(boolean show) {
		this.mShow = show;
	}

	public int getOperation() {
		return mOperation;
	}

	public void setOperation(int mOperation) {
		this.mOperation = mOperation;
	}

}
