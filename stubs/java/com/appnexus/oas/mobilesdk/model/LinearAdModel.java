// Stand-in for part of the AppNexus OAS SDK, which no registry serves: only the members this tree calls.
package com.appnexus.oas.mobilesdk.model;

import java.util.ArrayList;

public class LinearAdModel {
	private String skipOffset;
	private ArrayList<MediaFileModel> mediaFilesArrayList = new ArrayList<MediaFileModel>();
	private ArrayList<TrackingModel> trackingEventArrayList = new ArrayList<TrackingModel>();
	private ArrayList<VideoClickModel> videoClicksArrayList = new ArrayList<VideoClickModel>();

	public String getSkipOffset() {
		return skipOffset;
	}
	public ArrayList<MediaFileModel> getMediaFilesArrayList() {
		return mediaFilesArrayList;
	}
	public ArrayList<TrackingModel> getTrackingEventArrayList() {
		return trackingEventArrayList;
	}
	public ArrayList<VideoClickModel> getVideoClicksArrayList() {
		return videoClicksArrayList;
	}
}
