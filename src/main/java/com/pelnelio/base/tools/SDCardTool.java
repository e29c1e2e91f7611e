/*
 * Small helpers over Android external storage: checking that it is mounted, returning its root
 * path, testing for a file under that root, and creating a folder on demand.
 */
package com.pelnelio.base.tools;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class SDCardTool {
	// 判断SD卡是否可写
	public static boolean isSDCardWritable() {
		String sdState = Environment.getExternalStorageState();
		if (sdState.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		
		return false;
	}

	// 判断SD卡上的文件是否存在
	public static boolean isFileExistedInSDCard(String strFile) {
		boolean bRet = false;
		File sd = Environment.getExternalStorageDirectory();
		if (sd == null)
			return bRet;
		try {
			// strFile is appended with no separator, so it should start with "/": "/a.png" checks
			// <root>/a.png.
			File picFile = new File(sd.getCanonicalPath() + strFile);
			bRet = picFile.exists();
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
	
		return bRet;
	}
	
	public static boolean isFolderExists(String strFolder) 
	{  
        boolean bRet = false;
        if(strFolder != null)
        {
            File file = new File(strFolder);
            
            if(file == null || !file.exists()) {
            	// mkdir makes only the last level, so false is returned when a parent folder is
            	// missing.
            	if(file.mkdir()) {
            		bRet = true;
            	}
            }
            else {
            	bRet = true;
            }
        }
        
         return bRet;  
    }
	
	public static String getSdCardPath() {
		boolean exist = isSdCardExist();
 		String sdDir = null;
 		if (exist) {
 			// Stays null whenever the state is not MEDIA_MOUNTED, and FileManager treats that null
 			// as no storage.
 			sdDir = Environment.getExternalStorageDirectory().getAbsolutePath();
 		}
 		
 		return sdDir;
	}
	
	public static boolean isSdCardExist() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
}
