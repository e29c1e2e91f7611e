/*
 * Runs with no UI. onCreate performs the crop synchronously, stores the outcome as the result code
 * and finishes at once. It reads the source Uri, output size and save Uri from the intent that
 * CropImageIntentBuilder builds.
 */
package com.pelnelio.base.tools.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops the centre of the source image to the outputX:outputY shape, scales it to outputX x outputY
 * and writes it as JPEG to the save Uri. RESULT_CANCELED when the source cannot be read or the
 * result cannot be written.
 */
public class CropImageActivity extends NoSearchActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(crop() ? RESULT_OK : RESULT_CANCELED);
		finish();
	}

	private boolean crop() {
		// A missing size extra defaults to 0. A zero size ends in an exception in the cropping
		// below, which the catch turns into false.
		int outputX = getIntent().getIntExtra(CropImageIntentBuilder.EXTRA_OUTPUT_X, 0);
		int outputY = getIntent().getIntExtra(CropImageIntentBuilder.EXTRA_OUTPUT_Y, 0);
		Uri saveUri = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try {
			InputStream in = getContentResolver().openInputStream(getIntent().getData());
			Bitmap source = BitmapFactory.decodeStream(in);
			in.close();
			if (source == null) {
				return false;
			}
			int width = source.getWidth();
			int height = source.getHeight();
			int cropWidth = width;
			int cropHeight = height;
			// Aspect ratios are compared by cross-multiplying in long. A 1000x500 source with
			// 200x200 output gives 200000 > 100000, so the width is cut to 500*200/200 = 500 and
			// the full height is kept.
			if ((long) width * outputY > (long) height * outputX) {
				cropWidth = height * outputX / outputY;
			}
			else {
				cropHeight = width * outputY / outputX;
			}
			// Offsetting by half the trimmed amount centres the crop; in that example x starts at
			// (1000-500)/2 = 250 and y at 0.
			Bitmap part = Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
			// The crop already has the output's aspect ratio, so scaling to outputX x outputY does
			// not stretch the image; filtering smooths the result.
			Bitmap scaled = Bitmap.createScaledBitmap(part, outputX, outputY, true);
			OutputStream out = getContentResolver().openOutputStream(saveUri);
			// JPEG at quality 90; compress returns false when encoding fails, which becomes a
			// cancelled result.
			boolean written = scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return written;
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
