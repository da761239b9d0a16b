/*
 * Plain EPG entry: anyone can read its four strings, but only this package or a subclass can set
 * them, and each stays null until set.
 */
package com.zaldaro;

/**
 * One programme of a service's EPG. Times are "h:mm".
 */
public class NBPEPGInfo {
	private String date;
	private String programName;
	/**
	 * Start and end are kept as the raw "h:mm" text and are never parsed, so a one-digit hour has
	 * no leading zero.
	 */
	private String startTime;
	private String endTime;

	public String getDate() {
		return date;
	}

	public String getProgramName() {
		return programName;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	protected void setDate(String date) {
		this.date = date;
	}

	protected void setProgramName(String programName) {
		this.programName = programName;
	}

	protected void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	protected void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}
