/*
 * Holds client settings as mutable fields, and every setter except setRequestsTimeout returns this
 * so a configuration can be built in one chained expression. Defaults are computed when the object
 * is constructed: device model and OS version both come from the os.name system property, the
 * language from the default locale, and the request timeout is 58. The listener, parser, storage,
 * transport, UUID generator, URL and application fields stay null until set.
 */
package com.daldalor.cardipush.client.impl.base;

import com.daldalor.cardipush.client.CardiPushListener;
import com.daldalor.cardipush.client.CardiPushMessageParser;
import com.daldalor.cardipush.client.CardiPushStorage;
import com.daldalor.cardipush.client.CardiPushTransport;
import com.daldalor.cardipush.client.CardiPushUUIDGenerator;

import java.util.Locale;

public class CardiPushBaseConfig {

	private String appName;
	private String appVersion;
	private String applicationId;
	private String baseUrl;
	private String deviceModel = System.getProperty("os.name");
	/**
	 * getISO3Language gives the three-letter ISO 639-2 code of the default locale, for example
	 * "fra" for French. It is read once at construction, so a later change of locale is not picked
	 * up.
	 */
	private String lang = Locale.getDefault().getISO3Language();
	private CardiPushListener listener;
	private CardiPushMessageParser messageParser;
	private String osVersion = System.getProperty("os.name");
	/**
	 * A plain count with no unit attached here. CardiPushAndroidTransport's constructor treats its
	 * timeout argument as seconds for both the connect and read limits.
	 */
	private int requestsTimeout = 58;
	private CardiPushStorage storage;
	private CardiPushTransport transport;
	private CardiPushUUIDGenerator uuidGenerator;

	public String getAppName() {
		return this.appName;
	}

	public String getAppVersion() {
		return this.appVersion;
	}

	public String getApplicationId() {
		return this.applicationId;
	}

	public String getBaseUrl() {
		return this.baseUrl;
	}

	public String getDeviceModel() {
		return this.deviceModel;
	}

	public String getLang() {
		return this.lang;
	}

	public CardiPushListener getListener() {
		return this.listener;
	}

	public CardiPushMessageParser getMessageParser() {
		return this.messageParser;
	}

	public String getOsVersion() {
		return this.osVersion;
	}

	public int getRequestsTimeout() {
		return this.requestsTimeout;
	}

	public CardiPushStorage getStorage() {
		return this.storage;
	}

	public CardiPushTransport getTransport() {
		return this.transport;
	}

	public CardiPushUUIDGenerator getUuidGenerator() {
		return this.uuidGenerator;
	}

	public CardiPushBaseConfig setAppName(String appName) {
		this.appName = appName;
		return this;
	}

	public CardiPushBaseConfig setAppVersion(String appVersion) {
		this.appVersion = appVersion;
		return this;
	}

	public CardiPushBaseConfig setApplicationId(String applicationId) {
		this.applicationId = applicationId;
		return this;
	}

	public CardiPushBaseConfig setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
		return this;
	}

	public CardiPushBaseConfig setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
		return this;
	}

	public CardiPushBaseConfig setLang(String lang) {
		this.lang = lang;
		return this;
	}

	public CardiPushBaseConfig setListener(CardiPushListener listener) {
		this.listener = listener;
		return this;
	}

	public CardiPushBaseConfig setMessageParser(CardiPushMessageParser messageParser) {
		this.messageParser = messageParser;
		return this;
	}

	public CardiPushBaseConfig setOsVersion(String osVersion) {
		this.osVersion = osVersion;
		return this;
	}

	/**
	 * Returns void, unlike the other setters, so it cannot sit in the middle of a chain and must
	 * be called as its own statement.
	 */
	public void setRequestsTimeout(int requestsTimeout) {
		this.requestsTimeout = requestsTimeout;
	}

	public CardiPushBaseConfig setStorage(CardiPushStorage storage) {
		this.storage = storage;
		return this;
	}

	public CardiPushBaseConfig setTransport(CardiPushTransport transport) {
		this.transport = transport;
		return this;
	}

	public CardiPushBaseConfig setUuidGenerator(CardiPushUUIDGenerator uuidGenerator) {
		this.uuidGenerator = uuidGenerator;
		return this;
	}

}
