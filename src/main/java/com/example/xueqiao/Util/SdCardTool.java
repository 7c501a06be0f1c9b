/*
 * Reports true only when the external storage state equals MEDIA_MOUNTED; a read-only mount gives
 * false.
 */
package com.example.xueqiao.Util;

import android.os.Environment;

public class SdCardTool {
	public static boolean HasSdcard(){
		//判断是否存在SD卡以及sd卡是否已挂载可用
		String sdStatus = Environment.getExternalStorageState(); 
		if(sdStatus.equals(Environment.MEDIA_MOUNTED)){
		   return true;
		}
		else return false;
	}
}
