/*
 * Records one network status string together with the text of when it was added and the int id of
 * whoever added it, as plain get and set pairs with no logic; it is not Serializable.
 */
package com.pelroria.entity;

public class UserNetworkStatus {
	private String addedOn;
	private int addedbyId;
	private String networkStatus;
	public int getAddedbyId() {
		return addedbyId;
	}
	public void setAddedbyId(int addedbyId) {
		this.addedbyId = addedbyId;
	}
	public String getAddedOn() {
		return addedOn;
	}
	public void setAddedOn(String addedOn) {
		this.addedOn = addedOn;
	}
	public String getNetworkStatus() {
		return networkStatus;
	}
	public void setNetworkStatus(String networkStatus) {
		this.networkStatus = networkStatus;
	}
}
