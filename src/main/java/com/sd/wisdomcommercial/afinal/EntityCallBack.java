/*
 * Declares a progress callback taking total count, current amount and flag.
 */
package com.sd.wisdomcommercial.afinal;

public interface EntityCallBack{
	
	public void callBack(long count,long current,boolean progress);
	
}
