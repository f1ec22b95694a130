// Stand-in for part of the AppNexus OAS SDK, which no registry serves: only the members this tree calls.
package com.appnexus.oas.mobilesdk.model;

import java.util.ArrayList;

public class AdModel {
	private ArrayList<String> impressionArrayList = new ArrayList<String>();

	public ArrayList<String> getImpressionArrayList() {
		return impressionArrayList;
	}
}
