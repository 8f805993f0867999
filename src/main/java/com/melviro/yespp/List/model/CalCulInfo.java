/*
 * Holds one calculation record as string fields, with gettotal adding the charge sum and the
 * amount as integers.
 */
package com.melviro.yespp.List.model;

public class CalCulInfo {

	public String CALC_DATE;
	public String CALC_CD;
	public String CALC_AMT;
	public String CALC_CHARGESUM;
	public String total;

	public String getCALC_DATE() {
		return CALC_DATE;
	}

	public void setCALC_DATE(String cALC_DATE) {
		CALC_DATE = cALC_DATE;
	}

	public String getCALC_CD() {
		return CALC_CD;
	}

	public void setCALC_CD(String cALC_CD) {
		CALC_CD = cALC_CD;
	}

	public String getCALC_AMT() {
		return CALC_AMT;
	}

	public void setCALC_AMT(String cALC_AMT) {
		CALC_AMT = cALC_AMT;
	}

	public String getCALC_CHARGESUM() {
		return CALC_CHARGESUM;
	}

	public void setCALC_CHARGESUM(String cALC_CHARGESUM) {
		CALC_CHARGESUM = cALC_CHARGESUM;
	}
	
	/**
	 * Both strings go through Integer.parseInt: CALC_CHARGESUM "1500" and CALC_AMT "300" give
	 * 1800, while a null or non-numeric value throws NumberFormatException.
	 */
	public int gettotal(){
		
		return Integer.parseInt(CALC_CHARGESUM)+Integer.parseInt(CALC_AMT);
	}
	

}
