/*
 * Runs an image pick for the native side and reports the outcome through AndroidNDKHelper as
 * "Local_Choose_File_Result", with "success" or "error" set to "1". local_Choose_File_Start stores
 * the request JSON and opens the gallery or camera, and OnActivityResult routes each returned
 * request code onward. m_imagePickerJson is the pending request shared across these calls; it is
 * reported and nulled at the end, and while it is null, results are not claimed. Gallery and
 * camera results normally go to a crop activity whose output URI is the request's
 * "temp_save_image_path", and the crop result completes the request. On one device brand, a
 * gallery result is instead decoded and sized by saveBitmap directly.
 */
package com.pelnelio.base.tools.camera;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.pelnelio.base.AppActivity;
import com.easyndk.classes.AndroidNDKHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InlinedApi")
public class CameraManager {
	
	/**
	 * Request codes passed to startActivityForResult and matched in OnActivityResult. They must
	 * stay distinct from any other request codes the host activity uses.
	 */
	public static  int  Activity_Tag_ChoosePhoto = 95165;
	public static  int  Activity_Tag_TakePhoto = 95166;
	public static  int  Activity_Tag_CropPhoto = 95167;
	
	private JSONObject m_imagePickerJson;
	private AppActivity mContext = null;
	public boolean isOpenCameraManger=false;
	public CameraManager(AppActivity context) {
		mContext = context;
	}
	
	/**
	 * Returns false only when no pick is pending, so the caller can pass the result on. A result
	 * that is not OK reports an error and clears the pending request.
	 */
	public boolean  OnActivityResult(int requestCode, int resultCode, Intent data) {
		
		boolean result = false;
		if (m_imagePickerJson != null) {
			if (resultCode != AppActivity.RESULT_OK) {
				try {
					m_imagePickerJson.put("error", "1");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				result = true;
				AndroidNDKHelper.SendMessageWithParameters("Local_Choose_File_Result", m_imagePickerJson);
				m_imagePickerJson = null;
				return result;
			}
			ContentResolver resolver = mContext.getContentResolver();
			String fileTempSave = null;
			try {
				// A missing key leaves fileTempSave null and is only logged.
				fileTempSave = m_imagePickerJson.getString("temp_save_image_path");
			} catch (Exception e) {
				e.printStackTrace();
			}
			Bitmap bitmap;
			
			// On this brand a gallery result skips cropping. The picked image is read whole,
			// center-cropped and scaled by saveBitmap to want_width × want_height, and reported at
			// once.
			if(Build.BRAND.equals("Meizu") && requestCode == Activity_Tag_ChoosePhoto){
				try {
					Uri originalUri = data.getData();
					if (originalUri != null) {
						byte[] content = readStream(resolver.openInputStream(originalUri)); 			

						bitmap = getPicFromBytes(content,null);
						boolean saved = saveBitmap(bitmap,fileTempSave);
						bitmap.recycle();
						// saveBitmap's boolean picks the key, so a failed JPEG write reports
						// error. An image that fails to decode makes saveBitmap throw, which lands
						// in the catch below.
						m_imagePickerJson.put(saved ? "success" : "error", "1");
					}else{
						m_imagePickerJson.put("error", "1");
						
					}
				} catch (Exception e) {
					try {
						m_imagePickerJson.put("error", "1");
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					
					System.out.println(e.getMessage());
				}
				AndroidNDKHelper.SendMessageWithParameters("Local_Choose_File_Result", m_imagePickerJson);
				m_imagePickerJson = null;
				result = true;
			}else if (requestCode ==Activity_Tag_TakePhoto){
				
				// The camera wrote to the fixed external file given as EXTRA_OUTPUT in
				// local_Choose_File_Start. That file is the crop source, and the temp save path is
				// the crop target. The request stays pending until the crop result arrives.
				Uri outputUri = Uri.fromFile(new File(fileTempSave));
					
				File file = new File(Environment.getExternalStorageDirectory(), "tmp_contact_.jpg");
				Uri originUri = Uri.fromFile(file);
				
				CropImageIntentBuilder cropImage = new CropImageIntentBuilder(512, 512, outputUri);// 512, 512为剪切的宽高
				cropImage.setSourceImage(originUri);
				
				mContext.startActivityForResult(cropImage
						.getIntent(mContext), Activity_Tag_CropPhoto);
				result = true;
				
			} else if (requestCode == Activity_Tag_ChoosePhoto) {
				// The gallery URI becomes the crop source directly.
				Uri outputUri = Uri.fromFile(new File(fileTempSave));
				
				CropImageIntentBuilder cropImage = new CropImageIntentBuilder(512, 512, outputUri);// 512, 512为剪切的宽高
				cropImage.setSourceImage(data.getData());
				mContext.startActivityForResult(cropImage.getIntent(mContext), Activity_Tag_CropPhoto);
				result =true;

			} else if (requestCode == Activity_Tag_TakePhoto) { 
				
				try {
                    if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
    					
                        try {
                        	try {
                            	Uri imageCaptureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "tmp_contact_.jpg"));
                        		
    						byte[] content = readStream(resolver.openInputStream(imageCaptureUri));      				
                            bitmap = getPicFromBytes(content,null);
                            saveBitmap(bitmap,fileTempSave);
                            bitmap.recycle();
    					} catch (FileNotFoundException e) {
    						e.printStackTrace();
    					}
						}catch(Exception e){
							
						}
                       
                    }else{
                    	bitmap = (Bitmap) data.getExtras().get("data");
                    	saveBitmap(bitmap,fileTempSave);
                        bitmap.recycle();
                        
                    }
				
					
                    m_imagePickerJson.put("success", "1");
				} catch (Exception e) {
					try {
						m_imagePickerJson.put("error", "1");
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					
					e.printStackTrace();
				}
				result = true;
				
			} else if (requestCode == Activity_Tag_CropPhoto) {
					
				try {
					// The crop step is taken as successful without checking the file at the temp
					// path.
					m_imagePickerJson.put("success", "1");
				} catch (Exception e) {
					try {
						m_imagePickerJson.put("error", "1");
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					 
					System.out.println(e.getMessage());
				}
				AndroidNDKHelper.SendMessageWithParameters(
						"Local_Choose_File_Result", m_imagePickerJson);
				m_imagePickerJson = null;
				result =true;
			} else {
				result = true;
			}

		}else{
			result =false;
		}
		return result;
	}

	/**
	 * Starts a pick for prms, which stays pending until OnActivityResult or a dialog cancel
	 * reports it. One device model goes straight to the gallery without a chooser.
	 */
	public void local_Choose_File_Start(JSONObject prms)
	{
		m_imagePickerJson = prms;
		String samsungModel = "GT-I9500";
		if (Build.MODEL.equals(samsungModel)) {
			Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
			getImage.addCategory(Intent.CATEGORY_OPENABLE);
			getImage.setType("image/jpeg");
			
			mContext.startActivityForResult(getImage,Activity_Tag_ChoosePhoto);
			return;
		}
		
		CharSequence[] items = {"相册", "拍照"};
		String title = "选择图片";

		// org.json's getString throws when "en" is absent, so the Chinese labels stay unless the
		// key exists with any value.
		try {
			if(m_imagePickerJson != null )
				if(m_imagePickerJson.getString("en") != null)
				{
					title = "choose picture";
					items[0] = "Photo Lib";
					items[1] = "Take Photo";
				}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		AlertDialog dlg = new AlertDialog.Builder(mContext).setTitle(title)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// Item 1 is the camera; any other index opens the gallery.
						if (item == 1) {
							
								// The same file OnActivityResult later opens as the crop source
								// for a camera result.
								Uri imageCaptureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "tmp_contact_.jpg"));
								Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								if (imageCaptureUri != null) {
									intent.putExtra(MediaStore.EXTRA_OUTPUT, imageCaptureUri);
								}
									intent.putExtra("return-data", true);
									mContext.startActivityForResult(intent, Activity_Tag_TakePhoto);
							 
							
						} else {
							Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
							getImage.addCategory(Intent.CATEGORY_OPENABLE);
							getImage.setType("image/jpeg");
							mContext.startActivityForResult(getImage, Activity_Tag_ChoosePhoto);

						}
					}
				}).create();
		dlg.setCancelable(true);
		
		// Fires on back or an outside tap, not after an item is chosen, so only a dismissal
		// without a choice reports error. The message is sent even if the request is already null.
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener(){

			@Override
			public void onCancel(DialogInterface dialog) {
				Log.d("on cancel listener","on cancel listernner");
				try {
					if(m_imagePickerJson != null)
						m_imagePickerJson.put("error", "1");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				AndroidNDKHelper.SendMessageWithParameters("Local_Choose_File_Result", m_imagePickerJson);
				m_imagePickerJson = null;
			}			
		});
		dlg.show();

	}

	/**
	 * Center-crops the bitmap to the aspect ratio of the request's want_width and want_height,
	 * scales it to that size and writes it to url as a JPEG at quality 70. A want_width of 0 keeps
	 * the source size. Example: a 1000×500 source with want 200×200 is wider, so theWidthCut =
	 * 500, and the 500×500 middle from x = 250 is scaled by 0.4 to 200×200. Returns true only if
	 * compress succeeds. Non-numeric or missing sizes throw to the caller, while file errors are
	 * only logged.
	 */
	public boolean saveBitmap(Bitmap bitmap, String url) throws IOException, NumberFormatException, JSONException {
	    
	     boolean result = false;
	
		File file = new File(url);
		try {
			
			int bitMapWidth = bitmap.getWidth();
			int bitMapHeight = bitmap.getHeight();
			
			int wantWidth = Integer.valueOf(m_imagePickerJson.getString("want_width"));
			int wantHeight = Integer.valueOf(m_imagePickerJson.getString("want_height"));
			
			Log.d("sss", "Majiang bitMapWidth="+bitMapWidth+" bitMapHeight="+bitMapHeight+" wantWidth="+wantWidth+" wantHeight="+wantHeight);
			if(wantWidth == 0)
			{
				wantWidth = bitMapWidth;
				wantHeight = bitMapHeight;
			}
			
			Bitmap bitmapCutPart;
			Matrix matrix = new Matrix(); 
			if(bitMapWidth *1.0 / bitMapHeight > wantWidth *1.0 / wantHeight)//图片比目标更宽，裁掉左右两侧
			{
				int theWidthCut = (int)((wantWidth *1.0 / wantHeight)*bitMapHeight);
				matrix.postScale(wantHeight *1.0f / bitMapHeight, wantHeight *1.0f / bitMapHeight); 

				Log.d("sss", "Majiang 1111111 theWidthCut="+theWidthCut);
				bitmapCutPart = Bitmap.createBitmap(bitmap, (int)(bitMapWidth/2.0f - theWidthCut/2.0f), 0, theWidthCut, bitMapHeight, matrix, true);
				
			}
			else
			{
				matrix.postScale(wantWidth *1.0f / bitMapWidth, wantWidth *1.0f / bitMapWidth); 
				int theHeightCut = (int)(bitMapWidth*1.0 / ((wantWidth *1.0 / wantHeight)));
				Log.d("sss", "Majiang 22222 theHeightCut="+theHeightCut);
				// Taller case: a 400×800 source with want 200×100 gives scale 0.5 and theHeightCut
				// = 200, so rows 300 to 499 become a 200×100 image.
				bitmapCutPart = Bitmap.createBitmap(bitmap, 0, bitMapHeight/2 - theHeightCut/2, bitMapWidth, theHeightCut, matrix, true);

			}
			
			FileOutputStream out = new FileOutputStream(file);
			try {
				if (bitmapCutPart.compress(Bitmap.CompressFormat.JPEG, 70, out)) {
					out.flush();
					result = true;
				}
			} finally {
				// Closed in finally so the stream is released even when compress throws.
				out.close();
			}
			// The source bitmap is left for the caller to recycle.
			bitmapCutPart.recycle();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Reads the whole stream into memory 1 KB at a time and closes it even if a read fails.
	 */
	public byte[] readStream(InputStream inStream) throws Exception{  
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();  
        byte[] buffer = new byte[1024];  
        int len = -1;  
        try {
            while( (len=inStream.read(buffer)) != -1 ){  
                outStream.write(buffer, 0, len);  
            }  
        } finally {
            inStream.close();  
        }
        byte[] data = outStream.toByteArray();  
        outStream.close();  
        return data;  
    }  
	
	/**
	 * Returns null for null bytes, and decodeByteArray itself returns null for data it cannot
	 * decode. Both branches pass opts through unchanged.
	 */
	public Bitmap getPicFromBytes(byte[]bytes, BitmapFactory.Options opts){  
        if(bytes != null)  
            if(opts !=null){  
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length,opts);  
            }else{  
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length,null);  
            }  
            return null;  
    }  
	
}
