/*
 * Reads a raw resource as text, line by line, using the platform default charset.
 */
package com.daldalor.cardidroid.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class RessourcesUtils {

	public String readRawTextFile(Context ctx, int resId)
	{
	    InputStream inputStream = ctx.getResources().openRawResource(resId);

	    InputStreamReader inputreader = new InputStreamReader(inputStream);
	    BufferedReader buffreader = new BufferedReader(inputreader);
	    String line;
	    StringBuilder text = new StringBuilder();

	    try {
	        while (( line = buffreader.readLine()) != null) {
	            text.append(line);
	            // Every line gets '\n', the last one included, so line endings become '\n' and an
	            // empty resource gives "".
	            text.append('\n');
	        }
	    } catch (IOException e) {
	        // A read error yields null, and the finally block still closes the reader.
	        return null;
	    } finally {
	        try {
	            buffreader.close();
	        } catch (IOException e) {
	        }
	    }
	    return text.toString();
	}
	
}
