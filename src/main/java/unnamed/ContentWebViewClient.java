/*
 * Serves bundled assets to the WebView and steers its navigation. shouldInterceptRequest answers
 * asset requests from the APK with strict security headers, lets one public media endpoint through
 * to the network, and answers everything else with an empty 404. shouldOverrideUrlLoading blocks
 * main-frame navigation except to known pages, handing tel/mail, app and external https links to
 * the activity. onPageFinished prepares the view and passes the loader's current sync status back
 * through setSyncStatus.
 */
package unnamed;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import in.milelor.coachfinder.lite.MainActivity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class ContentWebViewClient extends WebViewClient {
	public final CoachWebView loader;
	public final MainActivity activity;

	public ContentWebViewClient(CoachWebView loader, MainActivity activity) {
		this.loader = loader;
		this.activity = activity;
	}

	@Override public final void onPageFinished(WebView view, String url) {
		AtomicHelper.prepareView(view);
		loader.setSyncStatus(loader.syncStatus);
	}

	@Override public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
		Uri requestUri = request.getUrl();
		// Subresource GETs to the HTTPS notice-media endpoint with audience=public and a
		// 32-character lowercase hex key return null, so the WebView fetches them itself; any
		// other shape falls through to asset lookup or the 404.
		if (!request.isForMainFrame() && "GET".equals(request.getMethod()) && "https".equals(requestUri.getScheme())
				&& "media.example".equals(requestUri.getEncodedAuthority()) && "/notice-media.php".equals(requestUri.getPath())) {
			String key = requestUri.getQueryParameter("key");
			if ("public".equals(requestUri.getQueryParameter("audience")) && key != null && key.matches("[a-f0-9]{32}")) return null;
		}

		String assetName = CoachWebView.assetNameOf(requestUri);
		// Subresources may load any mapped asset, but a main-frame load is served only when the
		// asset is one of PAGES.
		if (assetName != null && (!request.isForMainFrame() || CoachWebView.PAGES.contains(assetName))) try {
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Security-Policy", "default-src 'self'; script-src 'self'; style-src 'self' 'unsafe-inline'; img-src 'self' data: https://media.example/notice-media.php; media-src https://media.example/notice-media.php; connect-src 'none'; frame-src 'none'; object-src 'none'; base-uri 'none'; form-action 'none'");
			headers.put("X-Content-Type-Options", "nosniff");
			// The MIME type comes from the extension alone, so anything not .html, .css or .js,
			// for example "icon.svg", is sent as image/png.
			return new WebResourceResponse(
				assetName.endsWith(".html") ? "text/html" : assetName.endsWith(".css") ? "text/css" : assetName.endsWith(".js") ? "application/javascript" : "image/png",
				"UTF-8",
				200,
				"OK",
				headers,
				loader.getContext().getAssets().open(assetName)
			);
		} catch (IOException e) {}
		// Reached when the URL maps to no asset, a main-frame page isn't listed, or opening the
		// asset throws, so nothing else reaches the network.
		return new WebResourceResponse("text/plain", "UTF-8", 404, "Unavailable", Collections.EMPTY_MAP, new ByteArrayInputStream(new byte[0]));
	}

	@Override public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
		// Main-frame tel/mail links return the activity home and are cancelled.
		if (request.isForMainFrame() && AtomicHelper.isTelOrMail(request.getUrl())) { AtomicHelper.goHome(activity); return true; }
		if (request.isForMainFrame() && AtomicHelper.isAppUri(request.getUrl())) {
			// Without a user gesture an app URI skips this and is cancelled by the final return.
			if (request.hasGesture()) { activity.applyAppearance(); return true; }
		}
		else {
			// Gesture-started https links outside the assets open as online pages when they are
			// site URIs; otherwise an external app is tried, then a browser, with a toast if both
			// fail.
			if (request.isForMainFrame() && request.hasGesture() && "https".equals(request.getUrl().getScheme()) && CoachWebView.assetNameOf(request.getUrl()) == null) {
				Uri uri = request.getUrl();
				if (MainActivity.isSiteUri(uri)) activity.showOnlinePage(uri);
				else if (!activity.openExternal(uri) && !activity.openInBrowser(uri)) Toast.makeText(activity, "No web browser is available to open this website.", Toast.LENGTH_LONG).show();
			}
			if (request.isForMainFrame()) {
				String assetName = CoachWebView.assetNameOf(request.getUrl());
				// null is mapped to "" so that contains is never called with null.
				if (CoachWebView.PAGES.contains(assetName == null ? "" : assetName)) return false;
			}
		}
		return true;
	}
}
