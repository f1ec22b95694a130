package com.appnexus.oas.mobilesdk.configuration;

import android.location.Location;

public class XGlobalConfiguration
{
	private static XGlobalConfiguration _instance;
	
	/**
	 * -1 means never set, 1 means on and 0 means off. isGlobalMediationEnabled reports false for
	 * both -1 and 0, while getGlobalMediationEnabled keeps them apart.
	 */
	protected int mediationEnabledVal = -1;
	
	protected Location mediationTargetLocation;
	
	public static XGlobalConfiguration getInstance()
	{
		synchronized (XGlobalConfiguration.class) 
		{
			if (_instance == null) 
			{
				_instance = new XGlobalConfiguration();
			}
		}
		
		return _instance;
	}
	
	/*
	 * This method checks if global mediation is on. 
	 * 
	 * @return							Returns true if global mediation is on else false.
	 * 
	 */
	public Boolean isGlobalMediationEnabled()
	{
		return mediationEnabledVal == 1;
	}
	
	/**
	 * This method provides the support to invoke mediation across all the adspaces by setting the value to the global variable
	 * @param enabled
	 */
	public void setGlobalMediationEnabled(Boolean enabled)
	{
		// Unboxing a null Boolean throws NullPointerException.
		this.mediationEnabledVal = enabled ? 1 : 0;
	}

	/*
	 * This method gets the global mediation enabled value
	 * 
	 * @return							Returns the global mediation enabled value
	 */
	public int getGlobalMediationEnabled()
	{
		return mediationEnabledVal;
	}

	/**
	 * Sets the client's position, if available.
	 * @param location
	 */
	public void setMediationTargetLocation(Location location) {
		this.mediationTargetLocation = location;
	}
	
	public Location getMediationTargetLocation() {
		return this.mediationTargetLocation;
	}
}
