/*
 * Tests saving images into the bailin album folder on shadowed external storage. A 40x20 red PNG
 * written to the cache directory serves as input. A shared check asserts that exactly one JPEG
 * with the expected name prefix was written, that a media-scan broadcast named it, and that the
 * native side was told. Other tests cover a file that does not decode and raw RGBA pixels saved
 * through the content resolver.
 */
package com.pelnelio.base.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import com.easyndk.classes.AndroidNDKHelper;
import com.pelnelio.base.AppActivityCase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ImageToolsTest extends AppActivityCase {
	/**
	 * The album folder; if it does not exist, nothing was saved.
	 */
	private File bailin;

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		bailin = new File(Environment.getExternalStorageDirectory(), "bailin");
	}

	private String imageFile() throws Exception {
		// 40x20, so a saved width of 40 shows the image was not resized.
		Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		File file = new File(activity.getCacheDir(), "shot.png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getPath();
	}

	private void assertSavedAsJpeg(String prefix) {
		File[] saved = bailin.listFiles();
		assertEquals(1, saved.length);
		// The name must be the prefix, then digits, then .jpg; only the form of the digits is
		// checked.
		assertTrue(saved[0].getName().matches(prefix + "\\d+\\.jpg"));
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decoding with options fills outMimeType, which distinguishes the saved JPEG from the PNG
		// that went in.
		assertEquals(40, BitmapFactory.decodeFile(saved[0].getPath(), options).getWidth());
		assertEquals("image/jpeg", options.outMimeType);

		List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
		// Only the latest broadcast is checked; it must be a media scan of the saved file's path.
		Intent scan = broadcasts.get(broadcasts.size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(saved[0].getPath(), scan.getData().getPath());
		// The save notification is expected to be the first message the native side received.
		assertEquals("NDKRecevier_NofityGuestAccoutSaveSuccess", AndroidNDKHelper.sent.get(0).name);
	}

	@Test
	public void saveImageWritesAJpegUnderBailin() throws Exception {
		ImageTools.saveImageToAlbum(new JSONObject().put("imagePath", imageFile()).put("isCommonImageSave", "1"), activity);

		assertSavedAsJpeg("GAS");
		assertEquals("图片保存成功，请到相册查看", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void saveScreenShotWritesAJpegUnderBailin() throws Exception {
		ImageTools.saveScreemShotToAlbum(new JSONObject().put("imagePath", imageFile()), activity);

		assertSavedAsJpeg("screemShot");
		assertEquals("截图保存成功，请到相册查看", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anImageThatDoesNotDecodeReturnsSilently() throws Exception {
		File notImage = new File(activity.getCacheDir(), "text.png");
		// An empty file with a .png name does not decode, so the save is expected to leave no
		// folder, no toast and no message.
		new FileOutputStream(notImage).close();

		ImageTools.saveImageToAlbum(new JSONObject().put("imagePath", notImage.getPath()), activity);

		assertFalse(bailin.exists());
		assertNull(ShadowToast.getLatestToast());
		assertTrue(AndroidNDKHelper.sent.isEmpty());
	}

	@Test
	public void rawRgbaIsSavedToTheAlbumOnlyAtItsLength() {
		// Eight bytes, which is exactly 2x1 pixels at 4 bytes each.
		byte[] pixels = {(byte) 0xFF, 0, 0, (byte) 0xFF, 0, (byte) 0xFF, 0, (byte) 0x80};

		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// The save is expected to write its JPEG to this content Uri, and registering a stream for
		// it captures the bytes.
		shadowOf(activity.getContentResolver()).registerOutputStream(Uri.parse("content://media/external/images/media/1"), jpeg);

		// 2x2 pixels need 16 bytes, so 8 bytes are expected to be refused; 2x1 needs exactly 8 and
		// succeeds.
		assertFalse(ImageTools.saveImageToAlbum(2, 2, pixels, activity));
		assertTrue(ImageTools.saveImageToAlbum(2, 1, pixels, activity));
		assertNotNull(ImageTools.m_Uri);
		int first = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size()).getPixel(0, 0);
		// JPEG is lossy, so the first pixel is checked only as mostly red, not for an exact value.
		assertTrue(Color.red(first) > 100 && Color.blue(first) < 50);
	}
}
