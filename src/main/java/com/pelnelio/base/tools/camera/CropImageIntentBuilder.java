/*
 * Gathers the crop parameters and packs them into an explicit intent for CropImageActivity. Call
 * setSourceImage before getIntent; otherwise the intent data is null and the crop fails to open
 * its source.
 */
package com.pelnelio.base.tools.camera;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Builds the intent that opens CropImageActivity on a source image, with the output size and the
 * Uri the cropped JPEG is written to.
 */
public class CropImageIntentBuilder {
	/**
	 * Keys shared with CropImageActivity, which reads them back with a default of 0.
	 */
	public static final String EXTRA_OUTPUT_X = "outputX";
	public static final String EXTRA_OUTPUT_Y = "outputY";

	private final int outputX;
	private final int outputY;
	private final Uri saveUri;
	private Uri sourceImage;

	public CropImageIntentBuilder(int outputX, int outputY, Uri saveUri) {
		this.outputX = outputX;
		this.outputY = outputY;
		this.saveUri = saveUri;
	}

	/**
	 * Returns the builder so that the source can be chained straight into getIntent.
	 */
	public CropImageIntentBuilder setSourceImage(Uri sourceImage) {
		this.sourceImage = sourceImage;
		return this;
	}

	public Intent getIntent(Context context) {
		Intent intent = new Intent(context, CropImageActivity.class);
		intent.setData(sourceImage);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, saveUri);
		intent.putExtra(EXTRA_OUTPUT_X, outputX);
		intent.putExtra(EXTRA_OUTPUT_Y, outputY);
		return intent;
	}
}
