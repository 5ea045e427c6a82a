/*
 * Shows the support website in a web view with a progress bar. loadPending is set in onCreate and
 * again in each onCreateView. onViewCreated therefore loads the site, with JavaScript enabled,
 * into every newly built view and then clears the flag. The web view client shows the bar while a
 * page loads, and the chrome client feeds it the page's progress.
 */
package com.Miteren.TheMiteRen.view.fragment;

import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.Miteren.TheMiteRen.R;
import com.Miteren.TheMiteRen.binding.WebViewBinding;
import com.Miteren.TheMiteRen.view.activity.DrawerMainActivity;

public class SupportFragment extends BaseFragment {

	WebViewBinding binding;
	DrawerMainActivity activity;
	boolean loadPending = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadPending = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = getMainActivity();
		binding = DataBindingUtil.inflate(inflater, R.layout.fragment_support, container, false);
		View rootView = binding.getRoot();
		// a new view's web view has loaded nothing yet
		loadPending = true;

		setupWebView();
		setupExtras();
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (loadPending) {
			binding.webView.getSettings().setJavaScriptEnabled(true);
			binding.webView.loadUrl(getString(R.string.miteren_website));
		}
		loadPending = false;
	}

	private void setupWebView() {
		// WebChromeClient reports progress from 0 to 100, so the bar's maximum is set to match.
		binding.progressBar.setMax(100);
		binding.webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				binding.progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				binding.progressBar.setVisibility(View.GONE);
			}
		});
		binding.webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
				binding.progressBar.setProgress(progress);
			}
		});
	}

	private void setupExtras() {
	}
}
