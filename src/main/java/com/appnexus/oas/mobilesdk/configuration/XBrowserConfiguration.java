package com.appnexus.oas.mobilesdk.configuration;

import java.util.HashMap;

/**
 * Class used to configure the integrated browser.
 *
 */

public class XBrowserConfiguration 
{
	public enum TOOLBAR_BUTTON {OPEN_IN_BROWSER, BACK, FORWARD, REFRESH};
	
	private static XBrowserConfiguration _instance;
	private HashMap<TOOLBAR_BUTTON, Boolean> toolbarButtonState;
	
	/**
	 * Fetches singleton instance of the configuration
	 * @return Singleton instance.
	 */
	public static XBrowserConfiguration getInstance()
	{
		// Check and create run under the class lock, so concurrent first calls all get the same
		// instance.
		synchronized (XBrowserConfiguration.class) 
		{
			if (_instance == null) 
			{
				_instance = new XBrowserConfiguration();
			}
		}
		
		return _instance;
	}
	
	/**
	 * This method sets/hides which toolbar buttons should be displayed on the integrated browser
	 * @param button	Chooses one of the button
	 * @param isHide	Defines whether the button should be hidden
	 */
	public void hideToolbarButton(TOOLBAR_BUTTON button, Boolean isHide)
	{
		// The map is created on first use, so an unconfigured browser keeps it null.
		if(toolbarButtonState == null)
			toolbarButtonState = new HashMap<TOOLBAR_BUTTON, Boolean>();
		// A later call for the same button replaces the earlier value. A null isHide is stored as
		// is.
		toolbarButtonState.put(button, isHide);
	}
	
	/**
	 * Checks if the specified button is hidden or not on the integrated browser's toolbar.
	 * @param button			Refers to one of the buttons
	 * @param defaultIsHide		Specifies whether the button should be hidden in case it has not been configured
	 * @return					True or false
	 */
	public Boolean isToolbarButtonHidden(TOOLBAR_BUTTON button, Boolean defaultIsHide){
		// containsKey is used instead of a null check on get, so an explicitly stored null is
		// returned rather than the default.
		if(toolbarButtonState != null && toolbarButtonState.containsKey(button))
			return toolbarButtonState.get(button);
		else
			return defaultIsHide;
	}
}
