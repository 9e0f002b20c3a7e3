/*
 * Supplies Html.fromHtml with images: each source is resolved against a base address, an empty
 * placeholder drawable is returned at once, and Picasso fills it later. When the bitmap arrives
 * the placeholder takes the bitmap and its size, and the TextView's text is set again so layout
 * makes room for it.
 */
package com.velvitix.starcatbook.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Html 中的图片: 先返回一个空图, 用 Picasso 异步加载后刷新 TextView
 */
public class UrlImageGetter implements Html.ImageGetter {
	private final TextView textView;
	private final Context context;
	private final String baseUrl;
	// Picasso 只弱引用 Target, 这里保存以免被回收
	private final List<Target> targets = new ArrayList<Target>();

	public UrlImageGetter(TextView textView, Context context, String baseUrl) {
		this.textView = textView;
		this.context = context;
		this.baseUrl = baseUrl;
	}

	@Override
	public Drawable getDrawable(String source) {
		final UrlDrawable urlDrawable = new UrlDrawable();
		String url;
		try {
			// Appending "/" makes the base act as a directory, so a relative source lands inside
			// it instead of replacing its last segment; an absolute source is used as given.
			url = new URL(new URL(baseUrl + "/"), source).toString();
		} catch (MalformedURLException e) {
			// A malformed address returns a placeholder with zero bounds that is never filled.
			return urlDrawable;
		}
		Target target = new Target() {
			@Override
			public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
				Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
				drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
				urlDrawable.drawable = drawable;
				urlDrawable.setBounds(drawable.getBounds());
				// Setting the same text again rebuilds the layout with the new bounds; without it
				// the picture would stay zero-sized on screen.
				textView.setText(textView.getText());
			}

			@Override
			public void onBitmapFailed(Drawable errorDrawable) {
			}

			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable) {
			}
		};
		targets.add(target);
		Picasso.with(context).load(url).into(target);
		return urlDrawable;
	}

	public static class UrlDrawable extends BitmapDrawable {
		public Drawable drawable;

		@Override
		public void draw(Canvas canvas) {
			// Draws nothing until the bitmap has arrived.
			if (drawable != null) {
				drawable.draw(canvas);
			}
		}
	}
}
