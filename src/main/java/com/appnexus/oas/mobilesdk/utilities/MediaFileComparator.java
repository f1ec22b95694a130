/*
 * Orders media files by ascending numeric width parsed from each model's width string; compare
 * throws NumberFormatException if either width is not a decimal integer.
 */
package com.appnexus.oas.mobilesdk.utilities;

import com.appnexus.oas.mobilesdk.model.MediaFileModel;

import java.util.Comparator;

public class MediaFileComparator implements Comparator<MediaFileModel>{

	@Override
	public int compare(MediaFileModel aMediaFile, MediaFileModel bMediaFile) {
		int widthOfAMediaFileModel = Integer.parseInt(aMediaFile.getWidth());
		int widthOfBMediaFileModel = Integer.parseInt(bMediaFile.getWidth());
		return (widthOfAMediaFileModel - widthOfBMediaFileModel);
	}
	
}
