/*
 * The start, under Robolectric: plays the device, another app that shares files and the page's
 * JavaScript, and prints what the bridge hands to the page (see README).
 */
package com.gallarix.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;

import com.getcapacitor.MessageHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() throws Exception {
		ActivityController<MainActivity> app = launch(share(System.getProperty("share"), System.getProperty("text")));
		System.out.println(shadowOf(app.get().getBridge().getWebView()).getLastLoadedUrl());
		page(app, "addListener", "{\"eventName\":\"shared\"}").forEach(System.out::println);
		page(app, "take", "{}").forEach(System.out::println);
		if (System.getProperty("next") == null) return;
		app.newIntent(share(System.getProperty("next"), null));
		idle(app).forEach(System.out::println);
		page(app, "take", "{}").forEach(System.out::println);
	}

	/** Another app's share of files (comma-separated), each served as its content:// stream. */
	static Intent share(String files, String text) throws Exception {
		ArrayList<Uri> uris = new ArrayList<>();
		for (String path : files == null ? new String[0] : files.split(",")) {
			File f = new File(path);
			Uri u = Uri.parse("content://other.app/" + f.getName());
			// A path that does not exist serves nothing, so reading its stream fails.
			if (f.exists()) shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(u, new FileInputStream(f));
			uris.add(u);
		}
		Intent i = new Intent(uris.size() > 1 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
		String type = uris.size() == 1 ? URLConnection.guessContentTypeFromName(uris.get(0).getPath()) : null;
		i.setType(uris.isEmpty() ? "text/plain" : type != null ? type : "*/*");
		if (uris.size() == 1) i.putExtra(Intent.EXTRA_STREAM, uris.get(0));
		if (uris.size() > 1) i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		return text != null ? i.putExtra(Intent.EXTRA_TEXT, text) : i;
	}

	static ActivityController<MainActivity> launch(Intent share) {
		PackageInfo webViewPackage = new PackageInfo();
		webViewPackage.packageName = "com.android.webview";
		webViewPackage.versionName = "120.0";
		ShadowWebView.setCurrentWebViewPackage(webViewPackage);
		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class, share).setup();
		idle(app);
		return app;
	}

	/** The page calls a ShareIn method; answers what the bridge hands back. */
	static List<String> page(ActivityController<MainActivity> app, String method, String options) {
		((MessageHandler) shadowOf(app.get().getBridge().getWebView()).getJavascriptInterface("androidBridge")).postMessage("{\"type\":\"message\","
				+ "\"callbackId\":\"" + method + "\",\"pluginId\":\"ShareIn\",\"methodName\":\"" + method + "\",\"options\":" + options + "}");
		return idle(app);
	}

	/** Runs the plugins' thread, then the main one; answers the scripts evaluated in the page. */
	static List<String> idle(ActivityController<MainActivity> app) {
		ShadowWebView webView = shadowOf(app.get().getBridge().getWebView());
		for (Looper l : ShadowLooper.getAllLoopers()) if (l != Looper.getMainLooper()) shadowOf(l).idle();
		List<String> scripts = new ArrayList<>();
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		String last = webView.getLastEvaluatedJavascript();
		while (!main.isIdle()) {
			main.runOneTask();
			String js = webView.getLastEvaluatedJavascript();
			if (js != last) scripts.add(last = js); // each evaluation is a new string
		}
		return scripts;
	}

	/** A device's ServiceWorkerController, which Robolectric lacks, doing nothing. */
	@Implements(ServiceWorkerController.class)
	public static class NoServiceWorkers {
		@Implementation
		protected static ServiceWorkerController getInstance() {
			return new ServiceWorkerController() {
				public ServiceWorkerWebSettings getServiceWorkerWebSettings() { return null; }
				public void setServiceWorkerClient(ServiceWorkerClient client) {}
			};
		}
	}
}
