/*
 * Keeps three position readings side by side, a current one plus an entry and an exit one, each
 * with latitude, longitude, an update time string and an accuracy string, alongside three ids and
 * an error message. The accessors only copy values in and out, with no conversion or range checks.
 */
package com.pelroria.entity;

import java.io.Serializable;

public class Location implements Serializable {

	/**
	 * id, entryId and exitId are separate ints defaulting to 0; nothing here ties them to each
	 * other or to a reading.
	 */
	private int id;
	private int exitId;
	private int entryId;
	/**
	 * Coordinates are doubles defaulting to 0.0, so an unset reading is indistinguishable from
	 * latitude 0, longitude 0.
	 */
	private double latitude;
	private double entryLatitude;
	private double exitLatitude;
	private double longitude;
	private double exitLongitude;
	private double entryLongitude;
	/**
	 * Times are strings stored unparsed; comparing or ordering them is left to callers.
	 */
	private String lastUpdatedTime;
	private String exitLastUpdatedTime;
	private String entryLastUpdatedTime;
	/**
	 * Accuracy values are strings, not numbers, for all three readings. This field is spelled
	 * Accuracy, which is why setAccuracy assigns it without this.
	 */
	private String Accuracy;
	private String errorMessage;
	private String entryAccuracy;
	private String exitAccuracy;


	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getExitId() {
		return exitId;
	}
	public void setExitId(int exitId) {
		this.exitId = exitId;
	}
	public int getEntryId() {
		return entryId;
	}
	public void setEntryId(int entryId) {
		this.entryId = entryId;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getExitLatitude() {
		return exitLatitude;
	}

	public void setExitLatitude(double exitLatitude) {
		this.exitLatitude = exitLatitude;
	}

	public double getEntryLatitude() {
		return entryLatitude;
	}

	public void setEntryLatitude(double entryLatitude) {
		this.entryLatitude = entryLatitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public double getExitLongitude() {
		return exitLongitude;
	}
	public void setExitLongitude(double exitLongitude) {
		this.exitLongitude = exitLongitude;
	}
	public double getEntryLongitude() {
		return entryLongitude;
	}
	public void setEntryLongitude(double entryLongitude) {
		this.entryLongitude = entryLongitude;
	}
	public String getLastUpdatedTime() {
		return lastUpdatedTime;
	}
	public void setLastUpdatedTime(String lastUpdatedTime) {
		this.lastUpdatedTime = lastUpdatedTime;
	}
	public String getExitLastUpdatedTime() {
		return exitLastUpdatedTime;
	}
	public void setExitLastUpdatedTime(String exitLastUpdatedTime) {
		this.exitLastUpdatedTime = exitLastUpdatedTime;
	}
	public String getEntryLastUpdatedTime() {
		return entryLastUpdatedTime;
	}
	public void setEntryLastUpdatedTime(String entryLastUpdatedTime) {
		this.entryLastUpdatedTime = entryLastUpdatedTime;
	}
	public String getAccuracy() {
		return Accuracy;
	}
	public void setAccuracy(String accuracy) {
		Accuracy = accuracy;
	}
	public String getExitAccuracy() {
		return exitAccuracy;
	}
	public void setExitAccuracy(String exitAccuracy) {
		this.exitAccuracy = exitAccuracy;
	}
	public String getEntryAccuracy() {
		return entryAccuracy;
	}
	public void setEntryAccuracy(String entryAccuracy) {
		this.entryAccuracy = entryAccuracy;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
