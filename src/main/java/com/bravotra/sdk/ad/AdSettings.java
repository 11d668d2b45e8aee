/*
 * Holds the configuration an ad request draws on: client credentials, endpoint, environment, user
 * agent, location and region. Every string getter turns an unset or null value into an empty
 * string, so callers get no null text from them. The environment getter instead writes its default
 * into the field on first read, and the coordinates start at 0,0.
 */
package com.bravotra.sdk.ad;

import com.bravotra.sdk.Environment2;

public final class AdSettings {
	private String clientId;
	private String endpoint;
	private String secret;
	private Environment2 environment;
	private String userAgent;
	private double latitude;
	private double longitude;
	private String region;

	public AdSettings() {
		super();
		// 0,0 is also a real coordinate, so an unset location cannot be told apart from one set to
		// 0,0.
		this.latitude = 0;
		this.longitude = 0;
	}

	public final String getClientId() {
		return this.clientId != null ? this.clientId : "";
	}

	public final void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public final String getEndpoint() {
		return this.endpoint != null ? this.endpoint : "";
	}

	public final void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}

	public final String getSecret() {
		return this.secret != null ? this.secret : "";
	}

	public final void setSecret(String secret) {
		this.secret = secret;
	}

	// Falls back to the live environment when none was set
	public final Environment2 getEnvironment() {
		// The default is stored in the field, so after setEnvironment(null) the next read stores
		// and returns LIVE again.
		if (this.environment == null) {
			this.environment = Environment2.LIVE;
		}
		return this.environment;
	}

	public final void setEnvironment(Environment2 environment) {
		this.environment = environment;
	}

	public final String getUserAgent() {
		return this.userAgent != null ? this.userAgent : "";
	}

	public final void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public final double getLatitude() {
		return this.latitude;
	}

	public final void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public final double getLongitude() {
		return this.longitude;
	}

	public final void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public final String getRegion() {
		return this.region != null ? this.region : "";
	}

	public final void setRegion(String region) {
		this.region = region;
	}

}
