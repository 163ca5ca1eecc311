package com.velnora.cursocarr;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * The WebView that Video shows. It sits in the frame that getLayout() returns, and its
 * WebChromeClient lets the page's HTML5 video play.
 */
public class HTML5WebView extends WebView {

	private FrameLayout mLayout;

	public HTML5WebView(Context context) {
		super(context);
		setWebChromeClient(new WebChromeClient());
		mLayout = new FrameLayout(context);
		mLayout.addView(this);
	}

	public FrameLayout getLayout() {
		return mLayout;
	}
}
