package com.daldalor.cardipush.client;

/**
 * A push message that carries campaign content: short and long texts and titles, template
 * shortcut, action and image URLs, send type and custom data.
 */
public interface CardiPushCampaignMessage extends CardiPushMessage {

	public String getTemplateShortcut();

	public String getShortText();

	public String getShortTitle();

	public String getLongText();

	public String getLongTitle();

	public String getActionUrl();

	public String getImageUrl();
	
	public String getSendType();
	
	public String getCustomData();
	
}
