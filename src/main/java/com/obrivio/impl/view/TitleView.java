/*
 * Shows a centered loading image decoded from an embedded Base64 asset, sized from the screen size
 * for the current orientation.
 */
package com.obrivio.impl.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.obrivio.impl.assets.ImageAssets;
import com.obrivio.impl.store.DisplayUtils;

import java.io.ByteArrayInputStream;

public class TitleView extends FrameLayout {

	private int imageWidth;

	public TitleView(Context context) {
		super(context);
		// An orientation other than landscape or portrait leaves imageWidth at 0 and the image
		// at 0x0.
		int orientation = context.getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Landscape takes element 1 of getScreenSize, and portrait takes element 0.
			imageWidth = DisplayUtils.getScreenSize(context)[1];
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			imageWidth = DisplayUtils.getScreenSize(context)[0];
		}
		// The image is 60% of imageWidth wide, with a height of 30% of that width. For example,
		// 1080 gives 648 x 194 px.
		int width = (int) (imageWidth * 0.6);
		int height = (int) (width * 0.3);
		ImageView image = new ImageView(context);
		LayoutParams layoutParams = new LayoutParams(width, height);
		layoutParams.gravity = Gravity.CENTER;
		image.setScaleType(ScaleType.CENTER_CROP);
		image.setLayoutParams(layoutParams);
		byte[] imageBytes = Base64.decode(ImageAssets.REDIRECT_LOADING_IMG.base64, Base64.DEFAULT);
		image.setImageDrawable(new BitmapDrawable(null, new ByteArrayInputStream(imageBytes)));
		addView(image);
	}
}
