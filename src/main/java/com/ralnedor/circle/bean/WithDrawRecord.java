/*
 * Holds one withdrawal request parsed from JSON and turns its numeric state into a display label.
 */
package com.ralnedor.circle.bean;

import org.json.JSONObject;

public class WithDrawRecord {

    public int state;
    public double amount;
    public Long applyTime;
    public String reason;

    public String getStateText(){
        String str;
        // States 1 and 2 each have their own label; 0, a missing state (read as 0), or any other
        // value falls to the default label.
        switch (state){
            case 1:
                str = "已打款";
                break;
            case 2:
                str = "已拒绝";
                break;
            default:
                    str = "等待打款";
                break;
        }
        return str;
    }

    public WithDrawRecord(){}

    public WithDrawRecord(JSONObject jsonObject){
        state = jsonObject.optInt("state");
        amount = jsonObject.optDouble("amount");
        applyTime = jsonObject.optLong("applyTime");
        reason = jsonObject.optString("reason");
    }

}
