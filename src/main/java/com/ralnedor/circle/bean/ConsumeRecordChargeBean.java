/*
 * Holds one charge record's id, title, amount and charge type, filled through setters.
 */
package com.ralnedor.circle.bean;

import com.ralnedor.circle.R;

public class ConsumeRecordChargeBean {

	private Long recordId;
	private String title;
	private int amount;
	private int chargeType;
	
	public void setRecordId(Long recordId) {
		this.recordId = recordId;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setAmount(int amount) {
		this.amount = amount;
	}
	
	public void setChargeType(int chargeType) {
		this.chargeType = chargeType;
	}
	public Long getRecordId() {
		return recordId;
	}
	public String getTitle() {
		return title;
	}
	public int getAmount() {
		return amount;
	}
	/**
	 * Maps chargeType 0 to the first string resource and every other value, negatives included, to
	 * the second.
	 */
	public int getChargeTypeRes() {
		return chargeType == 0 ? R.string.trade_item_charge_type_1 : R.string.trade_item_charge_type_2;
	}
	
}
