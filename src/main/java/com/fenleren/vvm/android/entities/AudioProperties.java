/*
 * Immutable holder for an audio length in seconds; the private setter that the constructor calls
 * rejects negative values through Preconditions.check, so zero is the smallest length it accepts.
 */
package com.fenleren.vvm.android.entities;

import com.fenleren.android.common.utils.Preconditions;

public final class AudioProperties {
	
	private int lengthSeconds;
	
	public AudioProperties(int lengthSeconds) {
		setLengthSeconds(lengthSeconds);
	}

	public final int getLengthSeconds() {
		return lengthSeconds;
	}

	private void setLengthSeconds(int lengthSeconds) {
		Preconditions.check(lengthSeconds >= 0, "lengthSeconds may not be < 0 (actual: %d)", lengthSeconds);
		this.lengthSeconds = lengthSeconds;
	}
}
