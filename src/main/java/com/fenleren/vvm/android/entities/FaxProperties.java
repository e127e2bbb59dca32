/*
 * Immutable page count for a fax. The constructor maps -1 to 1, and the setter rejects any other
 * negative value, so for example -2 fails the precondition.
 */
package com.fenleren.vvm.android.entities;

import com.fenleren.android.common.utils.Preconditions;

public final class FaxProperties {
	
	private int numPages;
	
	public FaxProperties(int numPages) {
		setNumberOfPages((numPages == -1 ? 1 : numPages)); // -1 is treated as a single page
	}

	public final int getNumberOfPages() {
		return numPages;
	}

	private void setNumberOfPages(int numPages) {
		Preconditions.check(numPages >= 0, "numPages may not be < 0 (actual: %d)", numPages);
		this.numPages = numPages;
	}
}
