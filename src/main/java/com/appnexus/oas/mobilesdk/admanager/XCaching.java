/*
 * Holds one shared AdModel and a list of LinearAdModel entries, reached through getInstance.
 */
package com.appnexus.oas.mobilesdk.admanager;

import com.appnexus.oas.mobilesdk.model.AdModel;
import com.appnexus.oas.mobilesdk.model.LinearAdModel;

import java.util.ArrayList;

public class XCaching {

	private static XCaching cachInstance;
	private AdModel adModel;
	public ArrayList<LinearAdModel> linearAdModelArrayList = new ArrayList<LinearAdModel>();

	/**
	 * Created on the first call; later calls return the same object.
	 */
	public static XCaching getInstance() {
		if (cachInstance == null) {
			cachInstance = new XCaching();
		}
		return cachInstance;
	}

	public void clear() {
		linearAdModelArrayList.clear();
		adModel = null;
	}

	/**
	 * Creates a new model when none exists, including after clear.
	 */
	public AdModel getAdModel() {
		if (adModel == null) {
			adModel = new AdModel();
		}
		return adModel;
	}
}
