package com.melviro.yespp.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 파일핸들링을 위한 class
 */
public class FileUtil {
	// 외부 메모리 공간(sd카드가 마운트된 곳)의 절대경로를 구한다.
	public static String findSdCard(String mSdcardDbName, String mDbName) {
		File f = findFile(new File("/mnt"), mSdcardDbName, mDbName);
        String sdcardpath = null;

        if(f == null){
            sdcardpath = null;
        } else {
            // 외부 메모리(sd카드)의 절대경로 획득
            int lastindex = f.getAbsolutePath().indexOf(mSdcardDbName);
            sdcardpath = f.getAbsolutePath().substring(0, lastindex-1);
        }
		return sdcardpath;
	}

	// 파일을 검색한다.
	private static File findFile(File aFile, String sDir, String toFind) {
        File f = null;
        File temp;

		try {
			/*
				파일일 경우 경로와 이름이 맞으면 파일객체를 반환한다.
				디렉토리인 경우에는 하위 파일을 재귀호출로 검색하여
				처음 찾은 파일객체를 반환하고, 해당하는 파일이 없으면
				null 객체를 반환한다.
			*/

			 // 파일이고 경로와 이름이 맞으면 반환
            if (aFile.isFile() &&
                aFile.getAbsolutePath().contains(sDir) &&
                aFile.getName().contains(toFind)) {
                f = aFile;
            }
			else if (aFile.isDirectory()) {
	            for (File child : aFile.listFiles()) {
	                if (child != null) {
	                	temp = findFile(child, sDir, toFind);
	                	if (temp != null) {
	                		f = temp;
	                		break;
	                	}
	                }
	            }
	        }
        } catch (Exception e) {
        }
		return f;
	}
	public static Bitmap loadBackgroundBitMap(Context context, String imgFilePath) throws Exception,OutOfMemoryError {
  		File f = new File(imgFilePath);
		if (!f.exists()) {
			throw new FileNotFoundException("backgroud-image file not found : " + imgFilePath);
		}

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		int displayWidth = display.getWidth();
		int displayHeight = display.getHeight();

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;

		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imgFilePath, options);
		float widthScale = options.outWidth / displayWidth;
		float heightScale = options.outHeight / displayHeight;

		float scale = widthScale > heightScale ? widthScale : heightScale;

		if(scale >= 8) {
			options.inSampleSize = 8;
		} else if(scale >= 6) {
			options.inSampleSize = 6;
		} else if(scale >= 4){
			options.inSampleSize = 4;
		} else if(scale >=2) {
			options.inSampleSize = 1;
		} else {
			options.inSampleSize = 1;
		}

		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(imgFilePath, options);
  	}

  	/**
  	 * 한글은 2, 그 외 문자는 1로 치는 byte 사이즈 가져오기
  	 * @param str 크기를 구할 문자열.
  	 * @return byte 사이즈.
  	 */
  	public static final int getByteSizeToComplex(String str){
		int size = 0;
		char charactor[] = str.toCharArray();
		for(int j = 0; j < charactor.length; j++){
			if(charactor[j] >= 'A' && charactor[j] <= 'z'){
		    	size++;
		    } else if(charactor[j] >= 44032 && charactor[j] <= 55203){
		    	size += 2;
		    } else {
		    	size++;
		    }
		}
		return size;

  	}

  	/**
  	 * <pre>
  	 * String 자르기
  	 * </pre>
  	 * @param str String 자를 문자열.
  	 * @param byteCut String에서 자를 바이트 수.  스트링 앞에서 부터 byteCut만큼 자른다.
  	 * @return 자른 문자열.
  	 */
  	public static final String cutByteSizeToComplex(String str,int byteCut){
		int size = 0;
		char charactor[] = str.toCharArray();
		if(getByteSizeToComplex(str) < byteCut)
			return str;

		String result = "";
		for(int j = 0; j < charactor.length; j++){
			if(charactor[j] >= 'A' && charactor[j] <= 'z'){
		    	size++;
		    } else if(charactor[j] >= 44032 && charactor[j] <= 55203){
		    	size += 2;
		    } else {
		    	size++;
		    }

			if(byteCut < size)
				break;

			result  = str.substring(0, j + 1);
		}
		return result;
  	}

}
