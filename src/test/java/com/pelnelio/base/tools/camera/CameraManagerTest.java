/*
 * Tests the camera manager's image-choosing flow through the activity. A request names the save
 * path and asks for 200x200, and a chooser dialog offers the gallery and the camera. Picking the
 * gallery starts a GET_CONTENT activity for a result. A gallery result is expected to start
 * CropImageActivity, which the tests run themselves, and the native side is expected to get a
 * Local_Choose_File_Result that marks success or error. Other tests cover an unreadable crop
 * source, the chooser labels and cancelling, and a device brand for which the manager crops the
 * pick itself.
 */
package com.pelnelio.base.tools.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import com.pelnelio.base.AppActivityCase;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;

public class CameraManagerTest extends AppActivityCase {
	private String savePath;

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		savePath = new File(activity.getCacheDir(), "head.jpg").getPath();
	}

	private JSONObject request() throws Exception {
		// The wanted width and height are passed as strings.
		return new JSONObject().put("temp_save_image_path", savePath).put("want_width", "200").put("want_height", "200");
	}

	private Uri photo(File file, int width, int height) throws Exception {
		// A solid blue PNG of the given size, returned as a file Uri that the content resolver can
		// open.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return Uri.fromFile(file);
	}

	/** Picks the gallery in the chooser and returns the intent that it started. */
	private ShadowActivity.IntentForResult pickFromGallery() throws Exception {
		activity.mCameraManager.local_Choose_File_Start(request());
		// Item 0 is the gallery entry, as the chooser test shows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Robolectric only records the started gallery activity; its result is delivered later
		// with receiveResult.
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	private void assertResult(String key) throws Exception {
		// The given key in the result message must be "1", which marks success or error.
		assertEquals("1", lastSent("Local_Choose_File_Result").getString(key));
	}

	@Test
	public void galleryPickIsCroppedTo512AndReported() throws Exception {
		ShadowActivity.IntentForResult gallery = pickFromGallery();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		Uri picked = photo(new File(activity.getCacheDir(), "picked.png"), 900, 600);
		// Returning a 900x600 picture as the gallery result is expected to start the crop activity
		// next.
		shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));

		ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
		// Robolectric does not run started activities, so the crop runs here with the intent the
		// manager built.
		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
		assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
		BitmapFactory.Options options = new BitmapFactory.Options();
		Bitmap cropped = BitmapFactory.decodeFile(savePath, options);
		assertEquals("image/jpeg", options.outMimeType);
		// Expected at 512x512 despite the 200x200 request. For 900x600, 900*512 > 600*512, so
		// CropImageActivity keeps a 600x600 square from x = 150 and scales it to 512.
		assertEquals(512, cropped.getWidth());
		assertEquals(512, cropped.getHeight());

		// Success is reported only once the crop activity's OK result is delivered.
		shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
		assertResult("success");
	}

	@Test
	public void aSourceThatCannotBeReadCancelsTheCrop() {
		// The source file does not exist, so opening it fails and the crop is cancelled before
		// anything is written.
		Intent crop = new CropImageIntentBuilder(512, 512, Uri.fromFile(new File(savePath)))
				.setSourceImage(Uri.fromFile(new File(savePath + ".missing"))).getIntent(activity);
		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();

		assertEquals(Activity.RESULT_CANCELED, shadowOf(cropper).getResultCode());
		assertFalse(new File(savePath).exists());
	}

	@Test
	public void chooserLabelsCancelAndAResultThatIsNotOk() throws Exception {
		activity.mCameraManager.local_Choose_File_Start(request());
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("选择图片", shadowOf(chooser).getTitle().toString());
		assertArrayEquals(new CharSequence[] {"相册", "拍照"}, shadowOf(chooser).getItems());
		// Cancelling the chooser is expected to report error once the posted work runs.
		chooser.cancel();
		idle(0);
		assertResult("error");
		// Afterwards the manager still declines a result with request code 1.
		assertFalse(activity.mCameraManager.OnActivityResult(1, Activity.RESULT_OK, null));

		// With en set to "1", the chooser title and items are expected in English.
		activity.mCameraManager.local_Choose_File_Start(request().put("en", "1"));
		chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("choose picture", shadowOf(chooser).getTitle().toString());
		assertArrayEquals(new CharSequence[] {"Photo Lib", "Take Photo"}, shadowOf(chooser).getItems());

		ShadowActivity.IntentForResult gallery = pickFromGallery();
		// A cancelled gallery result is expected to report error.
		shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_CANCELED, null);
		assertResult("error");
		assertFalse(activity.mCameraManager.OnActivityResult(1, Activity.RESULT_OK, null));
	}

	@Test
	public void onAMeizuAGalleryPickIsCentreCroppedToTheWantedSize() throws Exception {
		// With this build brand, the 1000x500 pick is expected to be saved directly as 200x200 at
		// the save path, with no crop activity started.
		ShadowBuild.setBrand("Meizu");
		ShadowActivity.IntentForResult gallery = pickFromGallery();
		Uri picked = photo(new File(activity.getCacheDir(), "wide.png"), 1000, 500);
		shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));

		assertResult("success");
		Bitmap saved = BitmapFactory.decodeFile(savePath);
		assertEquals(200, saved.getWidth());
		assertEquals(200, saved.getHeight());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}
}
