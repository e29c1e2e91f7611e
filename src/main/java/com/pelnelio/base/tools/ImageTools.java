/*
 * Saves images to the device gallery. One method turns a raw RGBA byte buffer into a bitmap and
 * inserts it into the media store. The other two take a JSON imagePath, decode that file, and copy
 * it as a JPEG into a bailin folder on external storage, or insert it into the media store when
 * storage is not mounted. Each path then broadcasts a media-scanner intent and records a Uri in
 * the shared static m_Uri. The JSON variants report through toasts and, on success, notify native
 * code through AndroidNDKHelper.
 */
package com.pelnelio.base.tools;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.easyndk.classes.AndroidNDKHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import org.json.JSONObject;

public class ImageTools {
	
	/**
	 * Holds the Uri set by the last save. The raw-pixel method stores the media-store Uri; the
	 * JSON methods store a file Uri of the source imagePath, not of the saved copy.
	 */
	public static Uri m_Uri = null;
	
	public static boolean saveImageToAlbum(int nWidth, int nHeight, byte[] pixels, Context context)
	{
		boolean bRet = true;
		// Four bytes per pixel in R, G, B, A order: a 2x3 image has 6 pixels and needs exactly 24
		// bytes, otherwise false is returned before any bitmap is made. A null pixels array throws
		// here and also ends in false.
		int nPixel = nWidth * nHeight;
		int nLen = nPixel * 4;
		
		try {
			if(nLen == pixels.length) {
				IntBuffer ib = ByteBuffer.wrap(pixels).order(ByteOrder.BIG_ENDIAN).asIntBuffer();
				if(ib != null) {
					// remaining() equals nPixel because the length was checked above, so the loop
					// covers every int.
					int[] pixelValues = new int[ib.remaining()];
					ib.get(pixelValues);
					for(int i = 0; i < nPixel; i++) {
						int value = pixelValues[i];
						// Each big-endian int reads as 0xRRGGBBAA, and this moves alpha to the top
						// as 0xAARRGGBB, the colour int that setPixels takes. For example, bytes
						// 11 22 33 44 become 0x44112233. The mask is needed because >> sign-extends
						// when red is 0x80 or more.
						int rgb = (value >> 8) & 0xFFFFFF;	// rgb
						int alpha = (value << 24) & 0xFF000000; // alpha
						pixelValues[i] = rgb | alpha;
					}
					
				    Bitmap bitmap = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
				    if (bitmap == null) 
				    	return false;
				    bitmap.setPixels(pixelValues, 0, nWidth, 0, 0, nWidth, nHeight);
				    // insertImage stores the bitmap as a new gallery image with a fixed title and
				    // description, and returns its Uri as a string.
				    String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "www.game-studio.example", "Guest account infomation Image");
				    
				    // insertImage returns the new image's content Uri, or null on failure.
				    // Uri.parse(null) then throws, and the catch returns false.
				    m_Uri = Uri.parse(path);
				    System.out.println("time 222 : " + System.currentTimeMillis());
				    System.out.println("@@@ 222: " + path);
				    // The scan broadcast is given the same content Uri that insertImage returned.
				    Intent sendBroadcast = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				    // 指定要更新相册的图片文件的路径  
				    Uri uri = Uri.parse(path);  
				    // 设置数据  
				    sendBroadcast.setData(uri);  
				    // 发送广播  
				    context.sendBroadcast(sendBroadcast); 
				}
				else {
					bRet = false;
				}
			}
			else {
				bRet = false;
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
			bRet = false;
		}
		
		return bRet; 
	}
	
	public static void saveScreemShotToAlbum(JSONObject json, Context context)	
	{
		try {
			String strPath = json.optString("imagePath");
			// decodeFile returns null for a missing or unreadable file. In the storage branch,
			// bitmap.compress then throws NullPointerException, and the outer catch shows the
			// failure toast.
			Bitmap bitmap = BitmapFactory.decodeFile(strPath);	
			String path = null;
			if(SDCardTool.isSDCardWritable())
			{
				File sd = Environment.getExternalStorageDirectory();
				// Copies go to <external root>/bailin/screemShot<millis>.jpg;
				// SDCardTool.isFolderExists creates bailin if it is missing.
				String strDir = sd.getCanonicalPath() + "/bailin";
				if(SDCardTool.isFolderExists(strDir)) {
					path = strDir + "/screemShot" + System.currentTimeMillis() + ".jpg";
					File file = new File(path); 
					file.createNewFile();
					FileOutputStream fOut = new FileOutputStream(file);
				    try {
				    	// compress returns false rather than throwing when it cannot write, so
				    	// that case is turned into an IOException. It then follows the same
				    	// failure path: a toast here, the stream closed in finally, and the
				    	// rethrow reaching the outer catch, which shows a second toast.
				    	if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut))
				    		throw new IOException("JPEG not written");
						fOut.flush();	
					}
					catch(IOException e) {
						Toast.makeText(context, "保存截图到存储卡失败！", Toast.LENGTH_LONG).show();
						e.printStackTrace();
						throw e;
					}
					finally {
				    	fOut.close();
					}
				}
				else {
					// When the folder cannot be made, path stays null. new File(path) below then
					// throws NullPointerException, so the outer failure toast follows this one.
					Toast.makeText(context, "保存截图到存储卡失败！！", Toast.LENGTH_LONG).show();
				}
			}
			else 
			{
				path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "www.game-studio.example", "Guest account infomation Image");
			}
			
			m_Uri = Uri.fromFile(new File(strPath));
			System.out.println("time 111 : " + System.currentTimeMillis());
			System.out.println("@@@ 111: " + strPath);
			
			Intent sendBroadcast = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			// 指定要更新相册的图片文件的路径  
			Uri uri = Uri.fromFile(new File(path));  
			// 设置数据  
			sendBroadcast.setData(uri);  
			// 发送广播  
			context.sendBroadcast(sendBroadcast); 
			Toast.makeText(context, "截图保存成功，请到相册查看", Toast.LENGTH_LONG).show();
			// Native code is told of success only after the broadcast and the toast; any earlier
			// exception skips this message.
			AndroidNDKHelper.SendMessageWithParameters("NDKRecevier_NofityGuestAccoutSaveSuccess", null);
		}
		catch(Exception ex)
		{
			Toast.makeText(context, "截图保存失败！", Toast.LENGTH_LONG).show();
			ex.printStackTrace();
		}
	}
	
	public static void saveImageToAlbum(JSONObject json, Context context)	
	{
		boolean isYouKeImageSave = false;
		try {
			String strPath = json.optString("imagePath");
			// A missing or empty isCommonImageSave sets isYouKeImageSave, which only chooses
			// between toast texts.
			String isCommonImageSave = json.optString("isCommonImageSave");
			if((isCommonImageSave == null) || (isCommonImageSave.length() == 0)) {
				isYouKeImageSave = true;
			}
			
			Bitmap bitmap = BitmapFactory.decodeFile(strPath);	
			// A bitmap that fails to decode ends the method silently, with no toast, broadcast or
			// native message; a null storage directory below does the same.
			if(bitmap != null){
				String path = null;
				if(SDCardTool.isSDCardWritable())
				{
					File sd = Environment.getExternalStorageDirectory();
					if(sd == null)
						return;
					String strDir = sd.getCanonicalPath() + "/bailin";
					if(SDCardTool.isFolderExists(strDir)) 
					{
						// Uses the same layout as the screenshot path, with a GAS prefix:
						// <external root>/bailin/GAS<millis>.jpg.
						path = strDir + "/GAS" + System.currentTimeMillis() + ".jpg";
						File file = new File(path);
						if(file != null) {
							file.createNewFile();
							FileOutputStream fOut = new FileOutputStream(file);
							if(fOut != null) {
								try {
								    if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut))
								    	throw new IOException("JPEG not written");
									fOut.flush();
								}
								catch(IOException e) {
									if(!isYouKeImageSave) {
										Toast.makeText(context, "保存图片到存储卡失败！", Toast.LENGTH_LONG).show();
									}
									else {
										Toast.makeText(context, "保存图片到存储卡失败！", Toast.LENGTH_LONG).show();
									}
									
									e.printStackTrace();
									throw e;
								}
								finally {
							    	fOut.close();
								}
							}
						}
					}
					else {
						if(isYouKeImageSave) {
							Toast.makeText(context, "保存图片到存储卡失败！！", Toast.LENGTH_LONG).show();
						}
						else {
							Toast.makeText(context, "保存图片到存储卡失败！！", Toast.LENGTH_LONG).show();
						}
					}
				}
				else 
				{
					// Without mounted storage, path holds the string that insertImage returns. If
					// that is null, new File(path) below throws, and the outer failure toast is
					// shown.
					path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "www.game-studio.example", "Guest account infomation Image");
				}
				
				Intent sendBroadcast = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				if(sendBroadcast != null)
				{
					m_Uri = Uri.fromFile(new File(strPath));
					System.out.println("time 000 : " + System.currentTimeMillis());
					System.out.println("@@@ 000: " + strPath);
					// 指定要更新相册的图片文件的路径
					Uri uri = Uri.fromFile(new File(path));  
					// 设置数据  
					sendBroadcast.setData(uri);  
					// 发送广播  
					context.sendBroadcast(sendBroadcast); 
				}
				
				if(isYouKeImageSave) {
					Toast.makeText(context, "保存图片保存成功，请到相册查看", Toast.LENGTH_LONG).show();
				}
				else {
					Toast.makeText(context, "图片保存成功，请到相册查看", Toast.LENGTH_LONG).show();
				}
				
				// Sent under the same message name as the screenshot save.
				AndroidNDKHelper.SendMessageWithParameters("NDKRecevier_NofityGuestAccoutSaveSuccess", null);
			}
		}
		catch(Exception ex)
		{
			if(isYouKeImageSave) {
				Toast.makeText(context, "保存图片信息失败！", Toast.LENGTH_LONG).show();
			}
			else {
				Toast.makeText(context, "保存图片失败！", Toast.LENGTH_LONG).show();
			}
			
			ex.printStackTrace();
		}
	}
}
