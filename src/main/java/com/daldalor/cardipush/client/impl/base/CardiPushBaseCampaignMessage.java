/*
 * Exposes campaign fields by reading named entries from the inherited property map. Each getter
 * returns null when its property was never set.
 */
package com.daldalor.cardipush.client.impl.base;

import com.daldalor.cardipush.client.CardiPushCampaignMessage;

public class CardiPushBaseCampaignMessage extends CardiPushBaseMessage implements CardiPushCampaignMessage {
	public static final long serialVersionUID = 743035711296070681L;

	@Override
	public String getActionUrl() {
		// Property names are case-sensitive map keys and must match exactly the names given to
		// setProperty.
		return getProperty("actionUrl");
	}

	@Override
	public String getCustomData() {
		return getProperty("customData");
	}

	@Override
	public String getImageUrl() {
		return getProperty("imageUrl");
	}

	@Override
	public String getLongText() {
		return getProperty("longText");
	}

	@Override
	public String getLongTitle() {
		return getProperty("longTitle");
	}

	@Override
	public String getSendType() {
		return getProperty("sendType");
	}

	@Override
	public String getShortText() {
		return getProperty("shortText");
	}

	@Override
	public String getShortTitle() {
		return getProperty("shortTitle");
	}

	@Override
	public String getTemplateShortcut() {
		return getProperty("templateShortcut");
	}

}
