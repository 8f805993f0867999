/*
 * Decodes a stream of 16-bit audio samples carrying a frequency-shift-keyed signal into a string
 * of characters. recBufferHandler follows alternating positive and negative peaks and measures the
 * sample distance from each peak to the next. It passes each distance to processFsk, which first
 * matches a start pattern of short and long intervals and then turns intervals into bits. Every
 * five bits go to processCode, which checks odd parity, maps the low four bits to a character and
 * hands a finished string to the listener. All three stages share the instance fields, and
 * resetFsk clears them together.
 */
package com.prinotor.crpexport;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ReadHandler4 implements ReaderHandler {

	/**
	 * Ratio bounds used by processFsk: a ratio from ll_l to ll_h means two intervals of about the
	 * same length, and a ratio of at least hh_l marks a long interval against a short one.
	 */
	private static final float
		sh_val = 0.45f, hh_h=2.45f, hh_l=1.55f, ll_h=1.45f, ll_l=0.55f;
	
	/**
	 * Hysteresis fraction: a swing of the other sign must pass 40% of the last peak's magnitude
	 * before the half-cycle flips.
	 */
	private static final double C=(0.4);
	
	private OnReadListener mListener;
	/**
	 * The listener receives each complete decoded string from processCode.
	 */
	public ReadHandler4(OnReadListener listener)
	{
		this.mListener = listener;
	}

	public boolean handle(short[] recBuffer, int recd)
	{
		return recBufferHandler(recBuffer, recd);
	}
	
	/**
	 * Drops all partial decoding, so the next buffer starts with a fresh peak search at sample
	 * index 0.
	 */
	public void reset()
	{
		resetFsk();
	}
	
	private FileOutputStream fos = null;
	private int TESTF = -1;

	/**
	 * Runs every sample through gain, half-cycle switching and peak tracking. Returns true as soon
	 * as processCode sees the end character, and the rest of the buffer is then left unread.
	 */
	private boolean recBufferHandler(short[] buffer, int recd)
	{
		long mCurVal;
		int compLen;
		
		for (int j=0; j<recd; j++)
		{	
			mCurVal = buffer[j];
			
			// 진폭에 비례해 증폭
			if (MRReader.CALC_FSK_CHANGE_VAL>1) {
				// The factor is 1 plus the sample's share of full scale times CALC_FSK_CHANGE_VAL,
				// so louder samples grow more. Dividing negatives by MIN_VALUE keeps the share
				// positive. With a setting of 2, a sample of 16384 gets about 16384/32767*2+1 = 2
				// and becomes 32768, while 0 stays 0.
				mCurVal = (long) ((mCurVal/(float)(mCurVal>0 ? Short.MAX_VALUE : Short.MIN_VALUE) *MRReader.CALC_FSK_CHANGE_VAL + 1) * mCurVal);
		    }
			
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
			
			// -1 means that this sample completed no interval.
			compLen = -1;
			
			// mFskIsHi 변수값으로 하이와 로우값을 구분
			// 마지막 피크값의 40%를 넘는 반대 부호 값이 들어오면 하이/로우를 교체
			if (mFskIsHi == false && mCurVal>=MRReader.MIN_FSK_CHANGE_VAL) {
				// Example: a last low peak of -1000 gives cmpVal 400, so only a sample above 400
				// flips to high. The interval counts only when a high peak came before the low
				// peak. Index 0 also means no peak, so a peak on the first sample after a reset is
				// never measured.
				long cmpVal = - ( (long)(mFskLoVal*C) );
				if (mFskLoVal<0 && mCurVal>cmpVal) {
					// change to hi
					mFskIsHi = true;
					mFskStatus = 0;
					
					if (mFskHiIdx<mFskLoIdx && mFskHiIdx!=0 && mFskLoIdx!=0) {
						// Clearing the high peak makes the coming high half-cycle search for a new
						// maximum starting from zero.
						compLen = (int)(mFskLoIdx - mFskHiIdx);
						// next ready
						mFskHiIdx = 0;
						mFskHiVal = 0;
					}					
				}
			}
			// 마지막으로 변경된 하이값에 대해서 40%이상 음의값으로 되면 로우로 교체
			else if (mFskIsHi == true && mCurVal<-MRReader.MIN_FSK_CHANGE_VAL) {
				// Mirror of the low-to-high case: a high peak of 1000 gives cmpVal -400.
				long cmpVal = - ( (long)(mFskHiVal*C) );
				if (mFskHiVal>0 && mCurVal<cmpVal) {
					// change low
					mFskIsHi = false;
					mFskStatus = 0;
					
					if (mFskLoIdx<mFskHiIdx && mFskLoIdx!=0 && mFskHiIdx!=0) {
						compLen = (int)(mFskHiIdx - mFskLoIdx);
						// next ready
						mFskLoIdx = 0;
						mFskLoVal = 0;
					}
				}
			}
			
			// Intervals longer than max_offset_idx (500 samples) are dropped instead of being
			// decoded.
			if (compLen!=-1 && compLen<=max_offset_idx) {
					if (processFsk(compLen)) { // end code received, stop
						return true;	
					}
				}
			
			// If no switch follows a peak for more than 250 samples, all decoding state is
			// cleared.
			if (mFskStatus > 250) { // reset
				resetFsk();
			}
			
			// 현재 구간의 피크값과 해당 인덱스(mFskIdx)를 저장
			if (mFskIsHi) {
				// mCurVal>mFskHiVal 해당 피크가 이제까지 들어온 hi값들 중에서 가장 높은 경우
				// 1차로 값이 계속해서 커지면 값 업데이트, 최고값이며, 변경값에 대한 카운트가 누적안됨.
				if (mFskStatus<2 && mCurVal>mFskHiVal) {	
					// 값에 따른 index를 저장
					mFskHiVal = mCurVal;
					mFskHiIdx = mFskIdx;
					mFskStatus = 0;
				} 
				// 피크가 이미 있으면 카운트만 계속누적함.
				else if (mFskHiIdx!=0) {
					// Once two samples in a row fail to top the peak, the status reaches 2 and the
					// peak is frozen; later larger values only advance the count.
					mFskStatus++;
				}
			}
			else { // is low
				if (mFskStatus<2 && mCurVal<mFskLoVal) {	
					mFskLoVal = mCurVal;
					mFskLoIdx = mFskIdx;
					mFskStatus = 0;
				}
				else if (mFskLoIdx!=0) {
					mFskStatus++;
				}
			}	
			// 이전값으로 재대입
			mFskPreVal = mCurVal;
			
			mFskIdx++; // index
		}
		return false;
	}
	
	/**
	 * Consumes one peak-to-peak interval. The first interval after a reset only seeds mResPrevVal.
	 * Later intervals are compared with the one before during the start pattern, and with the
	 * running average mResValAvg after it. Returns true only when processCode reports the end
	 * character.
	 */
	private boolean processFsk(int compLen) 
	{
		if (mResPrevVal==0) {
			mResPrevVal = compLen;
			mResStatus = MRReader.resStatus_StartCheck;
		}
		else {
			boolean isbit=false;
			Byte bitVal=null;
			float comp;
			switch(mResStatus) {
			// There is no break, so the first comparison after a reset clears the accumulators and
			// then runs the same short-step test.
			case MRReader.resStatus_StartCheck: //init
				mResValAvg = 0;
				mResBitValIdx = 0;
				mResBitVals = 0;
			case MRReader.resStatus_StartChecked1:	// Bit 0-1
			case MRReader.resStatus_StartChecked2:	// Bit 1-1
			case MRReader.resStatus_StartChecked5: // Bits 1-0 -- start pattern
				// Example: a previous interval of 20 and a current one of 18 give 1.11, a short
				// step. The state advances, and the average becomes 18 or its mean with the old
				// average.
				comp = (float)mResPrevVal / compLen;
				// Short step: the previous interval is 0.55 to 1.45 times the current one.
				if (comp<=ll_h && comp>=ll_l) {
					mResStatus++;
					if (mResValAvg==0) {
						mResValAvg = compLen;
					}
					else {
						mResValAvg = (mResValAvg+compLen) / 2;
					}
				}
				else {
					mResStatus = MRReader.resStatus_StartCheck;
				}
				break;
			case MRReader.resStatus_StartChecked3: // Bits "10" next--
			case MRReader.resStatus_StartChecked6:	// Bits "1--"
				// Here the current interval must be at least 1.55 times the previous one; for
				// example, 20 then 40 gives 2.0. The average takes half of it, since a long
				// interval counts as two short units.
				comp = (float)compLen / mResPrevVal;
				if (comp>=hh_l) {
					mResStatus++;
					if (mResValAvg==0) {
						mResValAvg = compLen;
					}
					else {
						mResValAvg = (mResValAvg+(compLen/2)) / 2;
					}
					
					// long Bits Check
					if (mResStatus == MRReader.resStatus_StartChecked7_OK) { 
						// Entering the data phase sends code 11 (0b01011, odd parity, low bits 11
						// = ';'), which empties the character buffer before the first data
						// character.
						processCode( (byte) 11 );
					}
				}
				else {
					mResStatus = MRReader.resStatus_StartCheck;
				}
				break;
			case MRReader.resStatus_StartChecked4: // Bits "0"
				// The reverse test: a long interval followed by one at most 1/1.55 of its length.
				comp = (float)mResPrevVal / compLen;
				if (comp>=hh_l) {
					mResStatus++;
				}
				else {
					mResStatus = MRReader.resStatus_StartCheck;
				}
				break;
			case MRReader.resStatus_StartChecked7_OK:	// Bit --0
				// compLen is divided by the float average, so this is a real ratio. Up to 1.45 is
				// a short interval, half of a 1 bit. At least 1.55 is a long interval, a whole 0
				// bit. Anything in between is also taken as short.
				comp = compLen / mResValAvg;
				if (comp<=ll_h) {
					mResValAvg = (mResValAvg+compLen) / 2;
					mResStatus = MRReader.resStatus_Checked1Bit;
					isbit=true;
				}
				else if (comp>=hh_l) {
					mResValAvg = (mResValAvg+(compLen/2)) / 2;
					mResStatus = MRReader.resStatus_Checked0Bit_OK;
					isbit=true;
				}	
				else {
					isbit = true;
					mResStatus = MRReader.resStatus_Checked1Bit;
				}
				break;
			case MRReader.resStatus_Checked1Bit: // Bit -0 + 6 empty byte check
				// A second short interval completes a 1 bit. Anything else stays in this state,
				// and no bit is produced.
				comp = compLen / mResValAvg;	
				if (comp<=ll_h) {
					mResValAvg = (mResValAvg+compLen) / 2;
					mResStatus = MRReader.resStatus_Checked1Bit_OK;
					isbit=true;
				}	
				else {
					isbit=true;
					mResStatus = MRReader.resStatus_Checked1Bit;
				}
				break;
			default:
				mResStatus = MRReader.resStatus_StartCheck;
				break;
			}
			
			if (MRReader.log) {
				String strDebug = "result: "+compLen
					+ ", status: "+mResStatus
					+ ", avg: "+ mResValAvg;
					
				Log.i("[Handler4]", strDebug);
			}
							
			// This is stored after the switch so that the cases above compare against the earlier
			// interval.
			mResPrevVal = compLen;
			
			if (isbit) {
				if (mResStatus == MRReader.resStatus_Checked1Bit_OK) {
					bitVal = (byte)1;
					mResStatus = MRReader.resStatus_StartChecked7_OK;
				}
				else if (mResStatus == MRReader.resStatus_Checked0Bit_OK) {
					bitVal = (byte)0;
					mResStatus = MRReader.resStatus_StartChecked7_OK;
				}
					
				if (bitVal != null) {
					// Bits fill from the least significant end: the first bit lands in bit 0 and
					// the fifth in bit 4.
					mResBitVals |= bitVal <<mResBitValIdx++ ; 
					
					if (mResBitValIdx>=5) { // one code processing
						if (processCode(mResBitVals)) {
							// end code received, stop
							return true;
						}
						
						mResBitValIdx = 0;
						mResBitVals = 0;
					}
				}
			}
		}
		
		return false;
	}
	
	private char[] mResCodeVals = new char[1024]; //처리값
	private short mResCodeValIdx;
	/**
	 * Accepts only an odd number of ones among the five bits. For example, 0b10000 passes and its
	 * low bits 0 map to '0', while 0b00000 fails and resets everything. ';' restarts the buffer,
	 * '?' ends it, and any other character is appended.
	 */
	private boolean processCode(byte byteCode)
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
			resetFsk();
		} else {
			byteCode = (byte) (byteCode & 0x0F);
			char c = keyMap[byteCode];
			if (MRReader.log) {
				Log.i("[Handler4]", String.format("DECODE['%c']", c));
			}

			if (c == ';') {
				mResCodeValIdx = 0; // always reset
				if (TESTF==0) { 
					TESTF=1;	
				}
			} else if (c == '?') {
				// An end character after fewer than 15 characters discards the string, but it
				// still returns true and stops reading, as a success does.
				if (mResCodeValIdx<15) { // too short
					mResCodeValIdx = 0; // fail
				} else { // complete
					// The zero char follows the last character. The listener gets a copy of the
					// array and the count, so the reset below does not change what it holds.
					mResCodeVals[mResCodeValIdx] = 0; // truncate
					
					Log.i("[Handler4]", "process ok");
					mListener.onMRRead(mResCodeVals.clone(), mResCodeValIdx);
				}
				resetFsk();
				return true;
			} else {
				mResCodeVals[mResCodeValIdx++] = c;
			}
			// The 40-character limit keeps the index far inside the 1024-entry array.
			if (mResCodeValIdx>40) { 
				resetFsk();
			}
		}
		
		return false;
	}

	// fsk
	private long mFskIdx;
	private long mFskHiVal, mFskHiIdx;
	private long mFskLoVal, mFskLoIdx;
	private int mFskStatus;
	private long mFskPreVal;
	private boolean mFskIsHi;

	// result process
	private long mResPrevVal;
	private byte mResBitVals;
	private long mResBitValIdx;
	private float mResValAvg;
	private short mResStatus;
	
	private static final int HOLE = 2;
	
	private static final float max_avg_comp_percent = 45;
	private static final long max_offset_idx = 500; 

	/**
	 * Clears peak tracking, the bit state machine and the character buffer in one step, and
	 * restarts the sample index at 0.
	 */
	protected void resetFsk()
	{
		mFskIdx = 0;
		mFskHiVal = 0;
		mFskHiIdx = 0;
		mFskLoVal = 0;
		mFskLoIdx = 0;
		mFskStatus = 0;
		mFskPreVal = 0;
		mFskIsHi = false;
				
		mResStatus = MRReader.resStatus_StartCheck;
		
		mResPrevVal = 0;
		mResValAvg = 0;
		mResBitValIdx = 0;
		mResBitVals = 0;
		mResCodeValIdx = 0;
	}
}
