/*
 * Reads and writes text files under a folder of the external storage root, creating the folder and
 * the file on demand, and deletes a path named in a JSON object. The read and write methods build
 * root + strDir + "/" + strFile, then call isFolderExists and then isFileExists, and stop quietly
 * (or return null) when any step fails. I/O errors are printed, not thrown.
 */
package com.pelnelio.base.tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONObject;

public class FileManager {
	public static void writeStringToSDCard(String strDir, String strFile, String strValue, boolean bDel) 
	{
		// getSdCardPath returns null when external storage is not mounted, and then nothing is
		// written. strDir is appended with no separator, so it needs its own leading slash:
		// "/game" gives "<root>/game".
		String strPath = SDCardTool.getSdCardPath();
		if(strPath != null) {
			strPath += strDir;
			// isFolderExists creates a missing folder, but only its last level.
			if(FileManager.isFolderExists(strPath)) 
			{
				strPath += ("/" + strFile);
				// With bDel, an existing file is first replaced by an empty one, so the byte
				// stream below writes into a fresh file. Without bDel, the file is kept or
				// created, and the FileWriter opens it in append mode.
				if(FileManager.isFileExists(strPath, bDel)) {
					FileOutputStream outputStream = null;
					FileWriter outputWriter = null;
					try
					{	
						File file = new File(strPath);
						// Only one of the two writers is opened here, so the null checks below
						// follow the branch that was chosen.
						if(bDel) {
							outputStream = new FileOutputStream(file);
						}
						else {
							outputWriter = new FileWriter(file, true);
						}
						
						if(outputWriter != null) {
							outputWriter.write(strValue);
						}
						
						if(outputStream != null) {
							outputStream.write(strValue.getBytes());
							outputStream.close();
						}
					}
					catch(Exception ex)	{
						ex.printStackTrace();
					}
					finally {
						// The finally closes whichever writer was opened, including when write
						// throws.
						try {
							if(outputStream != null) {
								outputStream.close();
							}
							
							if(outputWriter != null) {
								outputWriter.close();
							}
						}
						catch(IOException ex) {
							ex.printStackTrace();
						}
					}
				}
			}
		}
	}
	
	public static String readStringFromSDCard(String strDir, String strFile)
	{
		String strRet = null;
		String strPath = SDCardTool.getSdCardPath();
		if(strPath != null) 
		{
			strPath += strDir;
			if(FileManager.isFolderExists(strPath))
			{
				strPath += ("/" + strFile);
				// Passing false keeps an existing file's content; a missing file is created empty,
				// so reading it returns "".
				if(FileManager.isFileExists(strPath, false)) 
				{
					BufferedReader br = null;
					try
					{
						File file = new File(strPath);
						if(file != null)
						{
							br = new BufferedReader(new FileReader(file));
							if(null != br)
							{
								StringBuffer buffer = new StringBuffer();
								String line = "";
								// readLine strips line terminators and they are not added back, so
								// a file holding "a\nb" yields "ab".
								while( (line = br.readLine()) != null ){
									buffer.append(line);
								}
								
								strRet = buffer.toString();
							}
						}
					}
					catch(Exception ex) {
						ex.printStackTrace();
					}
					finally {
						try {
							if(br != null) { 
								br.close();
							}
						}
						catch(IOException ex) {
							ex.printStackTrace();
						}
					}
				}
			}
		}
		
		// Still null if the storage, folder or file could not be reached, or if reading threw
		// before the buffer was turned into a string.
		return strRet;
	}
	
	// Creates the file if it is missing; with bDelete an existing file is replaced by an empty one
	public static boolean isFileExists(String strFile, boolean bDelete) 
	{
		boolean bRet = false;
		if(strFile != null)
		{
	        boolean bCreate = false; 
	        File file = new File(strFile);
	        if(file == null || !file.exists()) {
	        	bCreate = true;
	        }
	        else if(bDelete)
	        {
	        	if(file != null) {
	        		file.delete();
	        		bCreate = true;
	        	}
	        }
	        else {
	        	bRet = true;
	        }
	        
	        // The result is whatever createNewFile returns, so it is false if the file could not
	        // be made. An IOException is printed and also leaves false.
	        if(bCreate) 
	        {
	        	try 
	        	{  
		            bRet = file.createNewFile();  
		        }  
		        catch (IOException e) 
		        {  
		        	e.printStackTrace();  
		        }  
	        }
		}
		
		return bRet;
	}
	
	public static boolean isFolderExists(String strFolder) 
	{  
        boolean bRet = false;
        if(strFolder != null)
        {
            File file = new File(strFolder);
            
            // mkdir creates only the last path element, so a missing parent folder makes this
            // return false.
            if(file == null || !file.exists()) {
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
	
	public static void delete(JSONObject json) {
		// optString gives "" for a missing key, which the check below turns into a no-op.
		String strPath = json.optString("Directory");
		if(strPath != null && !"".equals(strPath)){
			File file = new File(strPath);
			if(file != null && file.exists()){
				deleteFile(file);
			}
		}
		
	}
	
	/**
	 * Recurses into directories, but the else branch is the only delete, so it removes only
	 * regular files. Directories themselves, including the one passed in, are left in place,
	 * emptied.
	 */
	public static void deleteFile(File file){
		if(file != null){
			if(file != null && file.isDirectory()){
			        File[] files = file.listFiles();
			        for(int i = 0;i< files.length;i++){
			            deleteFile(files[i]);
			        }
			}else{
		        file.delete();
			}			 		     
		 }	 
	}
}
