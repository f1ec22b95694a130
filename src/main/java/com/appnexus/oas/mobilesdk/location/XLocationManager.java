/*
 * Turns the device's last known network location into a "country:postal" string by reverse
 * geocoding with the platform Geocoder. The Context given to the constructor is used both for the
 * location service and for the Geocoder.
 */
package com.appnexus.oas.mobilesdk.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class XLocationManager {
	
private Context context;

public XLocationManager(Context context) {
	super();
	this.context = context;
}

public String getZipcode(){
	String cCode = "",pCode="";
	try{
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE); 
		Location loc =locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		// When there is no cached network fix, no lookup is made and the result is the empty
		// string.
		if (loc == null) {
			return "";
		}
        double longitude = loc.getLongitude();
        double latitude = loc.getLatitude();
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());

        List<Address> listAddresses = geocoder.getFromLocation(latitude, longitude, 20);
         
        // only the first address is used
        for(int a=0;a<listAddresses.size();a++){
        	pCode=listAddresses.get(a).getPostalCode();
        	cCode=listAddresses.get(a).getCountryCode();
        	break;
         } 
         
	}
		catch (IOException e){
				e.printStackTrace();
				return "";
		}
	  return cCode+":"+pCode;
}
}
