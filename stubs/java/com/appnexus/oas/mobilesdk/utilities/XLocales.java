// Stand-in for part of the AppNexus OAS SDK, which no registry serves: only the members this tree calls.
package com.appnexus.oas.mobilesdk.utilities;

// Read by XUtility.getLocal through reflection: public fields named KEY_locale, en_US as fallback.
public class XLocales {
	public String STRING_ACTION_POPUP_MSG_en_US = "Save this picture to your device?";
	public String STRING_YES_BTN_en_US = "Yes";
	public String STRING_NO_BTN_en_US = "No";
	public String STRING_ACTION_POPUP_MSG_fr_FR = "Enregistrer cette image sur l'appareil ?";
	public String STRING_YES_BTN_fr_FR = "Oui";
	public String STRING_NO_BTN_fr_FR = "Non";
}
