package com.raltarel.priority;

public class ButtonMapping implements Comparable {

	/**
	 * the button id
	 */
	private int button;

	/**
	 * the priority level number
	 */
	private int level;

	/**
	 * Get the button id
	 */
	public int getButton() {
		return button;
	}

	/**
	 * set the button id mapped to this priority level
	 * @param button the button number
	 */
	public void setButton(int button) {
		this.button = button;
	}

	/**
	 * get the level number
	 * @return level number
	 */
	public int getLevel() {
		return level;
	}

	/**
	 * set the level number of the priority level
	 */
	public void setLevel(int level) {
		this.level = level;
	}

	public int compareTo(Object _otherBM) {
		ButtonMapping otherBM = (ButtonMapping) _otherBM;
		int otherLevel = otherBM.getLevel();
		int otherButton = otherBM.getButton();
		if (this.level != otherLevel) {
			return this.level - otherLevel;
		} else if (this.button != otherButton) {
			return this.button - otherButton;
		} else {
			return 0;
		}
	}
}
