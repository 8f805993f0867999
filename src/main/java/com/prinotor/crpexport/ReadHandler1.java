package com.prinotor.crpexport;

import android.util.Log;

public class ReadHandler1 implements ReaderHandler {
	private OnReadListener	mListener;
	
	public ReadHandler1(OnReadListener listener) {
		mListener = listener;
	}
	
	// MRReader에서 호출됩니다.
	public boolean handle(short[] buffer, int len) {
		return recBufferHandler(buffer, len);
	}
	
	// 다시 처음 상태(코드를 찾는 상태로 리셋) (실패했을 때도 반드시 리셋해야함)
	public void reset() {
		resetFsk();
	}	
	
	// ** FSK 디코딩 시작
	private long	mFskIdx;			// 현재 sound idx (샘플링 당 증가)
	private long	mFskHiIdx;			// High 값 idx (샘플링 당 증가)
	private long	mFskHiVal;			// 가장 비교적 큰값
	private long 	mFskLoIdx;			// Low 값 idx
	private long	mFskLoVal;			// 가장 비교적 작은값
	private long	mFskPreVal;			// 지난 평균 값 태깅용
	private boolean	mFskIsHi;			// High Low 여부 상태 태깅용
	
	private long	mResPrevVal;		// 4, 5단계에서 타이밍 구분용 (1/2단위)
	private float	mResValAvg;			// 계산용
	private long	mResBitValIdx;		// 5비트 인덱스
	private byte	mResBitVals;		// 5비트 스트림		
	private short	mResStatus;			// 단계 상태값 (fsk read loop에서 변경됨)

	private char[] mResCodeVals = new char[1024];
	private short mResCodeValIdx;
	
	
	private static final long max_offset_idx = 500; // 한 구간으로 인정하는 최대 샘플 수
	private static final float max_avg_comp_percent = 30.0f;
	
	private static final float ll_h = 1.3f;
	private static final float ll_l = 0.7f;
	private static final float hh_h = 2.3f;
	private static final float hh_l = 1.7f;
	private static final float sh_val = 0.3f;

	private boolean recBufferHandler(short[] buffer, int len) {
		for(int i = 0; i < len; ++i)
		{
			// 샘플링 값(정규화 있음)
			long fskVal = (buffer[i] + mFskPreVal) / 2; 			
			if ( MRReader.CALC_FSK_CHANGE_VAL > 1 )
			{
				float v = ((float)(fskVal) / ((fskVal > 0) ? (Short.MAX_VALUE) : (Short.MIN_VALUE)));
				fskVal = (long) ( (v * MRReader.CALC_FSK_CHANGE_VAL + 1.0f) * (float)fskVal );
			}						
			
			// fsk 패턴 번갈아가면서(+-교차) 몇개 샘플링 되었는지 기록
			int rval = -1;
			if ( !mFskIsHi && fskVal >= MRReader.MIN_FSK_CHANGE_VAL )
			{
				// High
				mFskIsHi = true;
				if ( mFskHiIdx < mFskLoIdx && mFskHiIdx != 0 && mFskLoIdx != 0 ) 
				{
					rval =  (int)(mFskLoIdx - mFskHiIdx); 
					mFskHiIdx = 0;
					mFskHiVal = 0;
				}
			} 
			else if ( mFskIsHi && fskVal < -MRReader.MIN_FSK_CHANGE_VAL )
			{
				// Low
				mFskIsHi = false;
				if ( mFskLoIdx < mFskHiIdx && mFskLoIdx != 0 && mFskHiIdx != 0 )
				{   
					rval = (int)(mFskHiIdx - mFskLoIdx); 
					mFskLoIdx = 0;
					mFskLoVal = 0;
				}	
			}				
			
			// 구간 길이가 측정되면 처리, 코드를 찾으면 종료
			if ( rval != -1 && rval <= max_offset_idx )
			{
				if ( processFsk(rval) )
				{
					return true;
				}
			}
			
			// 이전 값 저장
			if ( fskVal > mFskHiVal ) 
			{
				mFskHiVal = fskVal;
				mFskHiIdx = mFskIdx;
			} 
			else if ( fskVal < mFskLoVal )
			{ 
				mFskLoVal = fskVal;
				mFskLoIdx = mFskIdx;
			}
			
			mFskPreVal = fskVal;

			++mFskIdx;
		}
		
		return false;
	}
	
	private boolean processFsk( int result )
	{
		boolean ret = false;
		
		/*
		** 짧을수록 1, 길수록 0
		
		비율( n+1개 값 / n개 값 ):
			ll-l ~= 0.7(70%), ll-h ~= 1.3(130%), hh-l ~= 1.7(170%), hh-h ~= 2.3(230%)
		*/
		
		if ( mResPrevVal == 0 ) // 초기 상태
		{
			mResPrevVal = result;
			mResStatus = MRReader.resStatus_StartCheck;
		} else 
		{
			switch ( mResStatus )
			{

			case MRReader.resStatus_StartCheck: // 0 ** Prepare
				mResValAvg = 0;
				mResBitValIdx = 0;
				mResBitVals = 0;

				// 여기에 break가 없는 이유는 위의 step인
				// start bit를 한번 더 체크하기 위해.

			case MRReader.resStatus_StartChecked1:
				// 하나의 블럭 비교(ll_l ~= l ~= ll_h 0.7 - 1.3)(first check)

			case MRReader.resStatus_StartChecked2:
				// 하나의 블럭 비교(ll_l ~= l ~= ll_h 0.7 - 1.3)(first and first check)

			case MRReader.resStatus_StartChecked5:
				// 하나의 블럭 비교(ll_l ~= l ~= ll_h 0.7 - 1.3)(1-bit check)
			{
				float comp_point = (float) mResPrevVal / (float) result; // 비율
				if (comp_point <= ll_h && comp_point >= ll_l)
				{
					++mResStatus;

					// 갭 계산
					if (mResValAvg == 0)
						mResValAvg = (float)result;
					else
						mResValAvg = (mResValAvg + (float)result) / 2;
				} else
					mResStatus = MRReader.resStatus_StartCheck;
			}
			break;

			case MRReader.resStatus_StartChecked3:
				// 이전 하나의 블럭과 지금 하나의 블럭 비교(hh_l ~= hh~= hh_h)(5-bit start check) => 스타트를 찾은 상태

			case MRReader.resStatus_StartChecked6:
				// 하나의 블럭 비교(hh_l ~= hh~= hh_h)(5-bit end check)
			{
				float comp_point = (float) result / (float) mResPrevVal; // 비율
				if (comp_point >= hh_l)
				{
					++mResStatus;

					// 갭 계산(0.5의 값이 들어옴)(이전 갭 + (결과값 / 2)) / 2
					if (mResValAvg == 0)
						mResValAvg = (float)result;
					else
						mResValAvg = (mResValAvg + (result / 2)) / 2;

					// 5-bit-last(prev) ok
					if (mResStatus == MRReader.resStatus_StartChecked7_OK)
					{
						byte readEnd = 11; // 01011 (';')
						processCode( readEnd );
					}
				} else
				{
					mResStatus = MRReader.resStatus_StartCheck;
				}
			}
			break;

			case MRReader.resStatus_StartChecked4:
				// 하나의 블럭 비교(hh_l ~= hh~= hh_h)(희망 상태3)
			{
				float comp_point = (float) mResPrevVal / (float) result; // 비율
				if (comp_point >= hh_l)
				{
					++mResStatus;
				} else
					mResStatus = MRReader.resStatus_StartCheck;
			}
			break;

			case MRReader.resStatus_StartChecked7_OK:
				// 0 or 1?
			{
				float curBit = ((float) result / mResValAvg);
				if (curBit <= ll_h)
				{
					mResValAvg = (mResValAvg + (float) result) / 2;
					mResStatus = MRReader.resStatus_Checked1Bit; // 1 detected
				} else if (curBit >= hh_l)
				{
					mResValAvg = (mResValAvg + (result / 2)) / 2;
					mResStatus = MRReader.resStatus_Checked0Bit_OK; // 0 detected
				} else
					mResStatus = MRReader.resStatus_StartCheck; // 값이 이상함
			}
			break;

			case MRReader.resStatus_Checked1Bit:
				// 하나의 값이 이전 비트의 1에 가까움
			{
				float curBit = ((float) result / mResValAvg);
				if (curBit <= ll_h)
				{
					mResValAvg = (mResValAvg + (float) result) / 2;
					mResStatus = MRReader.resStatus_Checked1Bit_OK; // 1 detected
				} else
					mResStatus = MRReader.resStatus_Checked1Bit; // 계속 대기
			}
			break;

			default:
				mResStatus = MRReader.resStatus_StartCheck;
				break;
			}

			if ( MRReader.log )
			{
				String strDebug = "result: " + result + ", status: " + mResStatus + ", avg: " + mResValAvg;
				Log.i("[Handler1]", strDebug);
			}
			
			mResPrevVal = result; // 값 교체
			Byte bitVal = null;
			if (mResStatus == MRReader.resStatus_Checked1Bit_OK) // 1 detected
			{
				bitVal = (byte) 1;
				mResStatus = MRReader.resStatus_StartChecked7_OK;
			} else if (mResStatus == MRReader.resStatus_Checked0Bit_OK)
			{
				bitVal = (byte) 0;
				mResStatus = MRReader.resStatus_StartChecked7_OK;
			} else
				return ret;
			
			mResBitVals |= bitVal << mResBitValIdx++;

			if (mResBitValIdx >= 5)
			{
				if (processCode(mResBitVals))
					ret = true;
				else
				{
					mResBitValIdx = 0;
					mResBitVals = 0;
				}					
			}			
			
		}

		return ret;
	}	
	
	private boolean processCode(byte code)
	{
		boolean ret = false;
		
		char code_tab[] = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', ':', ';', '<', '=', '>', '?'};
		
		byte p0 = (byte)((code >> 4) & 1);
		byte p1 = (byte)((code >> 3) & 1);
		byte p2 = (byte)((code >> 2) & 1);
		byte p3 = (byte)((code >> 1) & 1);
		byte p4 = (byte)((code >> 0) & 1);
		
		// 홀수 패리티 검사
		int sum = (p0 + p1 + p2 + p3 + p4) % 2;
		if ( sum != 1 ) {
			resetFsk();
			return false;
		}
		
		byte code2 = (byte)(code & 0x0F);
		char currCode = code_tab[code2];
		if ( MRReader.log )
			Log.i("[Handler1]", String.format("DECODE['%c']", currCode));
		
		if ( currCode == ';' )	// start
		{
			mResCodeValIdx = 0;
		}
		else if ( currCode == '?' ) // last
		{
			if ( mResCodeValIdx < 15) { // 15자리 미만이면 무시
				mResCodeValIdx = 0;
			}
			else {
				mResCodeVals[mResCodeValIdx] = '\0'; 	
				Log.i("[Handler1]", "process ok");
				mListener.onMRRead(mResCodeVals.clone(), mResCodeValIdx);
			}
			
			resetFsk();
			ret = true;
		} 
		else
		{
			mResCodeVals[mResCodeValIdx++] = currCode;
		}
		
		if ( mResCodeValIdx > 40 ) // overflow
			resetFsk();
		
		return ret;
	}
	
	protected void resetFsk()
	{
		mFskIdx = 0;
		mFskHiVal = 0;
		mFskHiIdx = 0;
		mFskLoVal = 0;
		mFskLoIdx = 0;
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
