package com.batch.android;

import android.content.Context;

import com.batch.android.parameters.ParameterStore;

import java.util.Date;
import java.util.UUID;

/* Information about the install */
final class InstallInfo {
	/* Install id */
	private String installId;
	/* Install date */
	private Date installDate;

	/* Constructor */
	protected InstallInfo(Context aContext) {
		super();

		if (aContext == null) {
			throw new NullPointerException("Null context");
		}

		// Both values are persisted when first created, so every later instance reads back the
		// same id and date.
		installId = readOrCreateInstallId(aContext.getApplicationContext());
		installDate = readOrCreateInstallDate(aContext.getApplicationContext());
	}

	/* Install Id */

	// Reads install id from Parameters, otherwise create & store it.
	private String readOrCreateInstallId(Context aContext) {
		String lId = ParameterStore.getInstance(aContext).getParameter("app.install.id");
		if (lId == null) {
			lId = generateInstallId(aContext);
			// This is written only when absent, so an existing id is never regenerated here.
			ParameterStore.getInstance(aContext).setParameter("app.install.id", lId, true);
		}
		return lId;
	}

	// Generates an UUID
	private String generateInstallId(Context aContext) {
		UUID lId = UUID.randomUUID();
		return lId.toString();
	}

	/* Install Date */

	// Reads install date from Parameters, otherwise create & store it.
	private Date readOrCreateInstallDate(Context aContext) {
		String lTimestampString = ParameterStore.getInstance(aContext).getParameter("app.install.timestamp");

		Date lDate;
		if (lTimestampString == null) {
			lDate = new Date();
			// Stored as the decimal string of getTime() milliseconds and parsed back below with
			// Long.valueOf.
			ParameterStore.getInstance(aContext).setParameter("app.install.timestamp", String.valueOf(lDate.getTime()), true);
		} else {
			// A stored value that is not a number throws NumberFormatException out of the
			// constructor.
			lDate = new Date(Long.valueOf(lTimestampString));
		}

		return lDate;
	}

	/* Getters */

	public String getInstallId() {
		return installId;
	}

	public Date getInstallDate() {
		return installDate;
	}
}
