/*
 * Decodes frequency-shift-keyed audio into characters by comparing the signs of successive peaks
 * instead of their spacing. recBufferHandler first tracks high and low peaks until three
 * consecutive half-periods agree, and it takes their mean as the reference period. It then
 * searches a window about one period after the last peak for the next peak: the same sign gives a
 * 1 bit and the opposite sign a 0 bit. processFsk matches a start pattern and packs data bits five
 * at a time, and processCode checks parity and collects characters for the listener. mFskCheck
 * selects phase 0, 1 or 2, and resetFsk returns every stage to phase 0.
 */
package com.prinotor.crpexport;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ReadHandler6 implements ReaderHandler {

	/**
	 * st_l to st_h is the ratio range within which three intervals count as steady. sh_l and sh_h
	 * set the next-peak search window as fractions of the average period after the previous peak.
	 */
	private float
	st_l=0.7f, st_h=1.3f, sh_l=0.9f, sh_h=1.3f;
	
	/**
	 * A flip needs a swing past 60% of the last peak's magnitude in the other direction.
	 */
	private static final double C=(0.6);
	
	/**
	 * The weight the old average gets when phase 2 blends in a new period.
	 */
	private int avg_c = 2;
	
	private OnReadListener mListener;
	public ReadHandler6(OnReadListener listener)
	{
		this.mListener = listener;
	}
	
	/**
	 * Lets a caller tune the window bounds and the average weight. The one-argument constructor
	 * keeps 0.7, 1.3, 0.9, 1.3 and 2.
	 */
	public ReadHandler6(OnReadListener listener, float st_low, float st_high, float sh_low, float sh_high, int avg_cnt)
	{
		this.mListener = listener;
		this.st_l = st_low;
		this.st_h = st_high;
		this.sh_l = sh_low;
		this.sh_h = sh_high;
		this.avg_c = avg_cnt;
	}

	public boolean handle(short[] recBuffer, int recd)
	{
		return recBufferHandler(recBuffer, recd);
	}
	
	public void reset()
	{
		resetFsk();
	}
	
	private FileOutputStream fos = null;
	private int TESTF = -1;
	
	/**
	 * Returns true as soon as processFsk reports the end character, and the remaining samples in
	 * the buffer are left unread.
	 */
	private boolean recBufferHandler(short[] buffer, int recd)
	{
		long mCurVal, mAbsCurVal;
		long compLen;
		
		for (int j=0; j<recd; j++)
		{
			mCurVal = buffer[j];
			compLen = -1;
			
			// 진폭에 비례해 증폭
			if (MRReader.CALC_FSK_CHANGE_VAL>1) {
				// Same gain as in ReadHandler4: the factor rises with the sample's share of full
				// scale, and 0 stays 0.
				mCurVal = (long) ((mCurVal/(float)(mCurVal>0 ? Short.MAX_VALUE : Short.MIN_VALUE) *MRReader.CALC_FSK_CHANGE_VAL + 1) * mCurVal);
		    }
			mAbsCurVal = Math.abs(mCurVal);
			
			if (TESTF >= 1) {
				try {
					if (fos == null) {
						String path = "/sdcard/";
						File f = new File(path+"test.txt");
						try {
							fos = new FileOutputStream(f);
							fos.write("start\n".getBytes());
						} catch (Exception e) {
							Log.i("EX", e.getMessage());
						}
					}
					
					fos.write(String.format("%d\n", mCurVal).getBytes());
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (TESTF++ > 10000) {
					try {
						fos.write("end\n".getBytes());
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					fos = null;
					TESTF = 0;
				}
			}
			
			// Phase 0 measures half-periods. The peak is updated before the switch test, so a
			// switching sample is judged against the peak of the old half-cycle.
			if (mFskCheck==0) { // below process just measure a freq
					if (mFskIsHi) { // is high
						if (mFskStatus<2 && mCurVal>mFskHiVal) {
							mFskHiVal = mCurVal;
							mFskHiIdx = mFskIdx;
							mFskStatus = 0;
						} else if (mFskHiIdx!=0) {
							mFskStatus++;
						}
					} else { // is low
						if (mFskStatus<2 && mCurVal<mFskLoVal) {
							mFskLoVal = mCurVal;
							mFskLoIdx = mFskIdx;
							mFskStatus = 0;
						} else if (mFskLoIdx!=0) {
							mFskStatus++;
						}
					} 
					
					// If no switch follows a peak for 500 samples, everything is cleared.
					if (mFskStatus > 500) { // reset
						resetFsk();
					} else {
						if (mFskIsHi == false && (mCurVal >= MRReader.MIN_FSK_CHANGE_VAL)) {
							long cmpVal = - ((long) (mFskLoVal*C));
							if (mFskLoVal<0 && mCurVal>cmpVal) {
								// change to hi
								mFskIsHi = true;
								mFskStatus = 0;
								
								if (mFskHiIdx<mFskLoIdx && mFskHiIdx!=0 && mFskLoIdx!=0) {
									compLen = (int)(mFskLoIdx - mFskHiIdx);
									mFskHiIdx = mFskHiVal = 0;
									
									// The closing peak becomes the reference for phase 1, which
									// measures from its index and compares signs with its value.
									mFskPreIdx = mFskLoIdx;
									mFskPreVal = mFskLoVal;
								}						
							}
						}
						else if (mFskIsHi == true && (mCurVal < -MRReader.MIN_FSK_CHANGE_VAL)) {
							long cmpVal = - ((long) (mFskHiVal*C));
							if (mFskHiVal>0 && mCurVal<cmpVal) {
								mFskIsHi = false;
								mFskStatus = 0;
								
								if (mFskLoIdx<mFskHiIdx && mFskLoIdx!=0 && mFskHiIdx!=0) {
									compLen = (int)(mFskHiIdx - mFskLoIdx);
									mFskLoIdx = mFskLoVal = 0;
									
									mFskPreIdx = mFskHiIdx;
									mFskPreVal = mFskHiVal;
								}
							}
						}
						
						// An interval over 500 samples restarts the search instead of being
						// averaged.
						if (compLen > max_offset_idx) {
							resetFsk();
						} else if (compLen != -1) {
							if (mFskPrePreResult>0 && mFskPreResult>0 && compLen>0) {
								// Example: intervals 20, 22 and 21 give 20/22 = 0.91 and 22/21 =
								// 1.05, both within 0.7 to 1.3. The reference becomes 21, and
								// phase 1 starts.
								float comp = (float)mFskPrePreResult/mFskPreResult;
								 
								if (comp>=st_l && comp<=st_h) {
									comp = (float)mFskPreResult/compLen;
									if (comp>=st_l && comp<=st_h) {
										mFskResultAvg = ((mFskPrePreResult + mFskPreResult + compLen) / 3f);
										if (MRReader.log) {
											Log.i("[Handler6]", String.format("Avg Selected  %f", mFskResultAvg));
										}
										
										mFskCheck = 1;
										mFskCurIdx = mFskCurVal = 0;
										mFskStatus = 0;
									}
								}
							} 
							mFskPrePreResult = mFskPreResult;
							mFskPreResult = compLen;				
						}
					}
				
			} else if (mFskCheck==1) { // find next peak
				// Phase 1: with an average of 21 and a previous peak at 100, the window runs from
				// 118 to 127, since 18.9 and 27.3 are cut to whole samples.
				long checkIdx_l = (long) (mFskResultAvg*sh_l);
				long checkIdx_h = (long) (mFskResultAvg*sh_h);
				
				if (mFskIdx >= (mFskPreIdx+checkIdx_l)) {
					if (mFskIdx <= (mFskPreIdx+checkIdx_h) && mFskStatus<2) {
						// Tracks the largest magnitude of either sign. Two samples in a row that
						// do not top it end the search before the window closes.
						if (mFskStatus<2 && mAbsCurVal>Math.abs(mFskCurVal)) {
							mFskCurVal = mCurVal;
							mFskCurIdx = mFskIdx;
							mFskStatus = 0;
						} else if (mFskCurIdx!=0){
							mFskStatus++;
						} 
					} else if (mFskCurIdx==0){
						// No peak was found by the end of the window, so decoding restarts from
						// phase 0.
						resetFsk();	
					} else { // bit check
						mFskStatus = 0;
						mFskCheck = 2;
					}
				}
			} else { // ==2, check in/out comp
				// Phase 2 runs on the sample after the peak is chosen and does not use that
				// sample's value.
				int bit = -1;
					
				if (mFskPreIdx>0 && mFskPreIdx<mFskCurIdx) {
					compLen = mFskCurIdx - mFskPreIdx;
					
					// Two peaks of the same sign one period apart give a 1, and peaks of opposite
					// signs give a 0.
					if ((mFskCurVal>0 && mFskPreVal>0) || (mFskCurVal<0&& mFskPreVal<0)) {
						bit = 1;
					} else {
						bit = 0;
					}
					
					if (MRReader.log) {
						String strDebug =  String.format("Avg %.0f  Bit %d  Result %d  PreVal %d  CurVal %d", mFskResultAvg, bit, compLen, mFskPreVal, mFskCurVal);
						Log.i("[Handler6]", strDebug);
					}
					
					
					// With avg_c 2, an average of 21 and an interval of 24 give (42+24)/3 = 22.
					mFskResultAvg = ((mFskResultAvg * avg_c) + compLen)  / (float) (avg_c+1);
				}
								
				
				
				// The chosen peak becomes the reference for the next window, whether or not a bit
				// was produced.
				mFskPreIdx = mFskCurIdx;
				mFskPreVal = mFskCurVal;
				mFskCurIdx = mFskCurVal = 0;
				
				mFskCheck = 1; // only bit check process
								
				if (bit>=0 && processFsk(bit)) {
					// end code received, stop
					return true;	
				}
			}
	
			mFskIdx++; // index
		}
		
		return false;
	}
	
	/**
	 * States 1 to 5 wait for the start bits 1, 1, 0, 1, 0, and state 7 collects data bits. A bit
	 * that finds state 0 is tested as the first start bit. A 1 at state 3 or state 5 falls back to
	 * state 2 instead of 0.
	 */
	private boolean processFsk(int bit) 
	{
		
		if (mResStatus == 0) {
			mResStatus = 1; // is first
		} 

		switch (mResStatus) {
		case 1: 
		case 2: 
		case 4: 
			if (bit==1) {
				mResStatus++;
			} else {
				mResStatus = 0;
			}
			break;
		case 3: 
			if (bit==0) {
				mResStatus++;
			} else {
				mResStatus = 2;
			}	
			break;
		case 5:
			if (bit==0) {
				// Code 11 passes parity and decodes to ';', which clears the character buffer
				// before the first data character.
				processCode( 11 );
				mResBitValIdx = 0;
				mResBitVals = 0;
				mResStatus = 7;
			} else {
				mResStatus = 2;
			}	
			break;
		case 7:
			// Bits fill from the least significant end, and five bits form one code.
			mResBitVals |= bit <<mResBitValIdx++ ; 
			
			if (mResBitValIdx>=5) { // one code processing
				
				if (processCode(mResBitVals)) {
					// end code received, stop
					return true;
				}
				
				mResBitValIdx = 0;
				mResBitVals = 0;
			}
			break;
		default:
			mResStatus = 0;
			return false;
		}
		
		return false;
	}
	
	private char[] mResCodeVals = new char[1024]; //처리값
	private short mResCodeValIdx;
	/**
	 * Example: 0b10101 holds three ones, so it passes parity, and its low bits 0101 give '5'. A
	 * code with an even number of ones resets every stage.
	 */
	private boolean processCode(int byteCode)
	{		
		char[] keyMap = {'0','1','2','3','4','5','6','7','8','9', ':', ';', '<', '=', '>', '?' };
		
		// 5비트 홀수 패리티 검사
		byte paritySum = 0;
		paritySum = (byte) ((byteCode>>4)&0x01);
		paritySum += (byte) ((byteCode>>3)&0x01);
		paritySum += (byte) ((byteCode>>2)&0x01);
		paritySum += (byte) ((byteCode>>1)&0x01);
		paritySum += (byte) ((byteCode)&0x01);
		
		if ((paritySum&0x01)!=0x01) {
			if (MRReader.log) {
				Log.i("[Handler6]", "Odd Parity Error");
			}
			
			resetFsk();
		} else {
			byteCode = (byte) (byteCode & 0x0F);
			char c = keyMap[(byte)byteCode];
			if (MRReader.log) {
				Log.i("[Handler6]", String.format("DECODE['%c']", c));
			}
	
			if (c == ';') { // always begin of character
				mResCodeValIdx = 0; // always reset
				if (TESTF==0) { 
					TESTF=1;	
				}
			} else if (c == '?') {
				// Fewer than 15 characters before '?' discards the string, yet returning true
				// still stops reading.
				if (mResCodeValIdx<15) { // too short
					mResCodeValIdx = 0; // fail
				} else { // complete
					mResCodeVals[mResCodeValIdx] = 0; // truncate
					
					Log.i("[Handler6]", String.format("(%.2f, %.2f, %.2f, %.2f, %d) process ok", st_l, st_h, sh_l, sh_h, avg_c));
					// The listener receives a copy of the array and the count, and the zero
					// written above follows the last character.
					mListener.onMRRead(mResCodeVals.clone(), mResCodeValIdx);
				}
				resetFsk();
				return true;
			} else {
				mResCodeVals[mResCodeValIdx++] = c;
			}
			// Going over 40 characters starts over, which keeps the index well inside the
			// 1024-entry array.
			if (mResCodeValIdx>40) { 
				resetFsk();
			}
		}
		
		return false;
	}
	
	private long mFskIdx; 
	private long mFskHiVal, mFskHiIdx; // on FSK check
	private long mFskLoVal, mFskLoIdx; // on FSK check
	private int mFskStatus; 
	private int mFskCheck;
	private long mFskPreVal, mFskPreIdx, mFskCurVal, mFskCurIdx;// for signal modulation
	private float mFskResultAvg;
	private boolean mFskIsHi;

	private long mFskPrePreResult, mFskPreResult; // only use state 0
	
	// result process
	private int mResBitVals;
	private long mResBitValIdx;
	private short mResStatus;
		
	private static final int HOLE = 2;
	private static final long max_offset_idx = 500;

	/**
	 * Returns every stage to phase 0 and the first start state, and also clears the reference
	 * average and the steady-interval history.
	 */
	protected void resetFsk()
	{
		mFskIdx = 0;
		mFskHiVal = 0;
		mFskHiIdx = 0;
		mFskLoVal = 0;
		mFskLoIdx = 0;
		mFskStatus = 0;
		mFskCheck = 0;
		 
		mFskPreVal = 0;
		mFskPreIdx = 0;
		mFskCurVal = 0;
		mFskCurIdx = 0;	
		mFskResultAvg = 0;
		
		mFskPrePreResult = mFskPreResult = 0;
		
		mFskIsHi = false;
				
		mResStatus = 0;
		mResBitValIdx = 0;
		mResBitVals = 0;
		mResCodeValIdx = 0;
	}
}
