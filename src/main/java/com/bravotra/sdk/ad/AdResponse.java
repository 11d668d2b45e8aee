/*
 * Mutable holder for one ad reply: its kind, banner size, text, image link, click behaviour and
 * target, refresh value and two flags. Setters fill the fields and getters read them back with no
 * checks or defaults, so unset references stay null, numbers stay zero and flags stay false.
 * toString renders the fields on one line for logging.
 */
package com.bravotra.sdk.ad;

import com.bravotra.sdk.AdType;

public final class AdResponse {
	private AdType type;
	private int bannerWidth;
	private int bannerHeight;
	private String text;
	private String imageUrl;
	private ClickType clickType;
	private String clickUrl;
	private UrlType urlType;
	private int refresh;
	private boolean scale;
	private boolean skipPreflight;

	public AdResponse() {
		super();
	}

	/**
	 * Returns null until setType is called; no default is substituted, unlike the string getters
	 * in AdSettings.
	 */
	public final AdType getType() {
		return this.type;
	}

	public final void setType(AdType type) {
		this.type = type;
	}

	public final int getBannerWidth() {
		return this.bannerWidth;
	}

	public final void setBannerWidth(int bannerWidth) {
		this.bannerWidth = bannerWidth;
	}

	public final int getBannerHeight() {
		return this.bannerHeight;
	}

	public final void setBannerHeight(int bannerHeight) {
		this.bannerHeight = bannerHeight;
	}

	public final String getImageUrl() {
		return imageUrl;
	}

	public final void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public final String getText() {
		return text;
	}

	public final void setText(String text) {
		this.text = text;
	}

	public final ClickType getClickType() {
		return clickType;
	}

	public final void setClickType(ClickType clickType) {
		this.clickType = clickType;
	}

	public final String getClickUrl() {
		return clickUrl;
	}

	public final void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}

	public final int getRefresh() {
		return this.refresh;
	}

	public final void setRefresh(int refresh) {
		this.refresh = refresh;
	}

	public final void setScale(boolean scale) {
		this.scale = scale;
	}

	public final boolean isSkipPreflight() {
		return this.skipPreflight;
	}

	public final void setSkipPreflight(boolean skipPreflight) {
		this.skipPreflight = skipPreflight;
	}

	@Override
	public final String toString() {
		// Concatenation prints unset references as the text null, e.g. text=null, instead of
		// throwing, and it also includes urlType and scale.
		return "Response [refresh=" + refresh + ", type=" + type
				+ ", bannerWidth=" + bannerWidth + ", bannerHeight="
				+ bannerHeight + ", text=" + text + ", imageUrl=" + imageUrl
				+ ", clickType=" + clickType + ", clickUrl=" + clickUrl
				+ ", urlType=" + urlType + ", scale=" + scale
				+ ", skipPreflight=" + skipPreflight + "]";
	}

}
