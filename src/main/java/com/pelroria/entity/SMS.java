/*
 * Holds an SMS quota summary: total quota, consumed and available counts, plus colour and info
 * strings, all set and read without checks.
 */
package com.pelroria.entity;

public class SMS {
	/**
	 * smsQuotaAvailable is stored on its own, and nothing here derives it from totalSmsQuota minus
	 * smsConsumed. Callers must keep the three counts consistent.
	 */
	private int totalSmsQuota, smsConsumed, smsQuotaAvailable;
	private String smscolour, info;
	public int getTotalSmsQuota() {
		return totalSmsQuota;
	}
	public void setTotalSmsQuota(int totalSmsQuota) {
		this.totalSmsQuota = totalSmsQuota;
	}
	public int getSmsConsumed() {
		return smsConsumed;
	}
	public void setSmsConsumed(int smsConsumed) {
		this.smsConsumed = smsConsumed;
	}
	public int getSmsQuotaAvailable() {
		return smsQuotaAvailable;
	}
	public void setSmsQuotaAvailable(int smsQuotaAvailable) {
		this.smsQuotaAvailable = smsQuotaAvailable;
	}
	public String getSmscolour() {
		return smscolour;
	}
	public void setSmscolour(String smscolour) {
		this.smscolour = smscolour;
	}
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
}
