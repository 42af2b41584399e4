// Stand-in for the camera SDK's session states, as far as the screen uses them.
package com.ichano.rvs.viewer.constant;

public enum RvsSessionState {
	CONNECTED(1);

	private final int value;

	RvsSessionState(int value) {
		this.value = value;
	}

	public int intValue() {
		return value;
	}
}
