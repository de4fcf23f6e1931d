/*
 * Serializable delay record for a bus, holding an id, a creation time, a bus id, a delay report
 * and a separate exit delay report, with plain accessors only.
 */
package com.pelroria.entity;

import java.io.Serializable;

public class TransportDelay implements Serializable {

	/**
	 * id and createdTime are package-private, so same-package code can read them without the
	 * getters.
	 */
	int id;

	String createdTime;

	public int busid;

	public String delayReport;

	public String exitDelayReport;

	public String getExitDelayReport() {
		return exitDelayReport;
	}

	public void setExitDelayReport(String exitDelayReport) {
		this.exitDelayReport = exitDelayReport;
	}

	public int getBusid() {
		return busid;
	}

	public void setBusid(int busid) {
		this.busid = busid;
	}

	public String getDelayReport() {
		return delayReport;
	}

	public void setDelayReport(String delayReport) {
		this.delayReport = delayReport;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}

}
