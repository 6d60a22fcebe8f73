/*
 * Holds one spend record's time, goods id, amount, cost type and count, set through setters, and
 * maps the cost type to a string resource.
 */
package com.ralnedor.circle.bean;

import com.ralnedor.circle.R;

public class ConsumeRecordSpendBean {

	Long createTime;
	Long goodsId;
	int amount;
	int costType;
	int count;

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public void setGoodsId(Long goodsId) {
		this.goodsId = goodsId;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void setCostType(int costType) {
		this.costType = costType;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public Long getGoodsId() {
		return goodsId;
	}

	public int getAmount() {
		return amount;
	}

	/**
	 * Codes 2, 1, 5, 6 and 7 map to resources _2, _3, _4, _5 and _6 in that order; any other code,
	 * such as 0 or 3, falls back to _1.
	 */
	public int getCostTypeRes() {
		int res = R.string.trade_item_cost_type_1;
		if (costType == 2) {
			res = R.string.trade_item_cost_type_2;
		} else if (costType == 1) {
			res = R.string.trade_item_cost_type_3;
		} else if (costType == 5) {
			res = R.string.trade_item_cost_type_4;
		} else if (costType == 6) {
			res = R.string.trade_item_cost_type_5;
		} else if (costType == 7) {
			res = R.string.trade_item_cost_type_6;
		}
		return res;
	}

	public int getCount() {
		return count;
	}

}
