package com.gallarix.app;

import static com.gallarix.app.Launch.launch;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.webkit.WebResourceRequest;

import com.getcapacitor.Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void opensThePageWithShareIn() throws Exception {
		Bridge bridge = launch(null).get().getBridge();
		assertTrue(bridge.getPlugin("ShareIn").getInstance() instanceof ShareInPlugin);
		WebResourceRequest get = new WebResourceRequest() {
			public Uri getUrl() { return Uri.parse("https://localhost/"); }
			public boolean isForMainFrame() { return true; }
			public boolean isRedirect() { return false; }
			public boolean hasGesture() { return false; }
			public String getMethod() { return "GET"; }
			public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
		};
		byte[] page = bridge.getLocalServer().shouldInterceptRequest(get).getData().readAllBytes();
		assertTrue(new String(page, StandardCharsets.UTF_8).contains("ShareIn.addListener('shared'"));
	}
}
