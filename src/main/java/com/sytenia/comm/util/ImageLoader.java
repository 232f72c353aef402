/*
 * Wraps Glide to load an image URL into an ImageView, either as is or cropped to a circle. Any
 * exception thrown while starting the load is ignored, so the view keeps its current content.
 */
package com.sytenia.comm.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

@SuppressWarnings("WeakerAccess")
public class ImageLoader {

	public static void loadWithOptions(Context context, ImageView imageView, String url) {
		try {
			Glide
					.with(context)
					.load(url)
					.apply(new RequestOptions()
							.circleCrop()
					)
					.into(imageView);
		} catch (Exception ignored) {

		}
	}

	public static void loadImage(Context context, ImageView imageView, String url) {
		try {
			Glide
					.with(context)
					.load(url)
					.into(imageView);
		} catch (Exception ignored) {

		}
	}

}
