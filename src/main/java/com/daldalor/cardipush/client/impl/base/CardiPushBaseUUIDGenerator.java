/*
 * Produces identifiers as random UUID strings in the standard 36-character form.
 */
package com.daldalor.cardipush.client.impl.base;

import com.daldalor.cardipush.client.CardiPushUUIDGenerator;

import java.util.UUID;

public class CardiPushBaseUUIDGenerator implements CardiPushUUIDGenerator {

	@Override
	public String generate() {
		return UUID.randomUUID().toString();
	}

}
