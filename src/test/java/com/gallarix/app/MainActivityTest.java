package com.gallarix.app;

import static com.gallarix.app.Launch.launch;
import static com.gallarix.app.Launch.page;
import static com.gallarix.app.Launch.share;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.webkit.WebResourceRequest;

import com.getcapacitor.Bridge;
import com.getcapacitor.JSObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/** A file of the given size that another app shares. */
	String file(String name, int size) throws Exception {
		// The file holds only zero bytes, so its base64 is predictable: 1 byte gives "AA==", 2
		// give "AAA=", 3 give "AAAA". Launch.share splits paths on commas, so names must not
		// contain one.
		return Files.write(new File(tmp.getRoot(), name).toPath(), new byte[size]).toString();
	}

	/** The page's take: the data of the one answer that the bridge hands back. */
	static String take(ActivityController<MainActivity> app) throws Exception {
		List<String> lines = page(app, "take", "{}");
		// A take must make the bridge evaluate exactly one script.
		assertEquals(1, lines.size());
		// The regex drops everything up to the first "(" and the final ")", so "f({...})" leaves
		// the JSON argument, whose "data" holds the payload.
		return new JSObject(lines.get(0).replaceAll("^[^(]*\\(|\\)$", "")).getJSObject("data").toString();
	}

	@Test
	public void opensThePageWithShareIn() throws Exception {
		Bridge bridge = launch(null).get().getBridge();
		assertTrue(bridge.getPlugin("ShareIn").getInstance() instanceof ShareInPlugin);
		// A bare main-frame GET for the root, handed straight to the local server so the served
		// page can be read without loading it.
		WebResourceRequest get = new WebResourceRequest() {
			public Uri getUrl() { return Uri.parse("https://localhost/"); }
			public boolean isForMainFrame() { return true; }
			public boolean isRedirect() { return false; }
			public boolean hasGesture() { return false; }
			public String getMethod() { return "GET"; }
			public Map<String, String> getRequestHeaders() { return Map.of(); }
		};
		String page = new String(bridge.getLocalServer().shouldInterceptRequest(get).getData().readAllBytes());
		assertTrue(page.contains("ShareIn.addListener('shared'"));
	}

	@Test
	public void shareAtLaunchIsTakenOnce() throws Exception {
		ActivityController<MainActivity> app = launch(share(file("a.jpg", 3), "hi"));
		// The share is served once: the first take returns it, and the second answers an empty
		// object.
		assertEquals("{\"files\":[{\"name\":\"a.jpg\",\"mime\":\"image\\/jpeg\",\"data\":\"AAAA\"}],\"skipped\":[],\"text\":\"hi\"}", take(app));
		assertEquals("{}", take(app));
	}

	@Test
	public void shareWhileRunningReachesTheListener() throws Exception {
		ActivityController<MainActivity> app = launch(share(file("old", 1), null));
		page(app, "addListener", "{\"eventName\":\"shared\"}");
		app.newIntent(share(file("b", 1) + "," + file("c", 2), null));
		assertTrue(Launch.idle(app).get(0).contains("\"callbackId\":\"addListener\""));
		assertEquals("{\"files\":[{\"name\":\"b\",\"mime\":\"*\\/*\",\"data\":\"AA==\"},{\"name\":\"c\",\"mime\":\"*\\/*\",\"data\":\"AAA=\"}],"
				+ "\"skipped\":[],\"text\":\"\"}", take(app));
	}

	@Test
	public void tenFilesAtMostAndAFailedReadTakesNoSlot() throws Exception {
		String[] paths = new String[12];
		// Index 2 gets the relative path "f3", which does not exist, so no stream is registered
		// and reading it fails.
		for (int n = 0; n < 12; n++) paths[n] = n == 2 ? "f3" : file("f" + (n + 1), 0);
		JSObject p = new JSObject(take(launch(share(String.join(",", paths), null))));
		assertEquals(10, p.getJSONArray("files").length());
		// Eleven files are readable. The failed f3 takes no slot, so f1, f2 and f4 to f11 fill the
		// ten, and f12 is skipped.
		assertEquals("[\"f3\",\"f12\"]", p.getJSONArray("skipped").toString());
	}

	@Test
	public void aFileOverTheLimitIsDroppedWhole() throws Exception {
		// 10485760 is 10 × 1024 × 1024. A file of exactly that size is kept, and one byte more
		// skips the whole file.
		JSObject p = new JSObject(take(launch(share(file("max", 10485760) + "," + file("over", 10485761), null))));
		assertEquals("max", p.getJSONArray("files").getJSONObject(0).getString("name"));
		assertEquals("[\"over\"]", p.getJSONArray("skipped").toString());
	}

	@Test
	public void fileAndOwnStreamsAreSkippedUnreadAndNamesFallBack() throws Exception {
		Robolectric.setupContentProvider(OwnProvider.class, "com.gallarix.app.own");
		// This URI has no path segment to name it, so the expected name is the plugin's fallback.
		Uri bare = Uri.parse("content://other.app");
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(bare, new ByteArrayInputStream(new byte[1]));
		ArrayList<Uri> uris = new ArrayList<>(List.of(Uri.fromFile(new File(file("plain", 1))), Uri.parse("content://com.gallarix.app.own/1"), bare));
		Intent i = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("text/plain").putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		assertEquals("{\"files\":[{\"name\":\"ملف\",\"mime\":\"text\\/plain\",\"data\":\"AA==\"}],\"skipped\":[\"plain\",\"own\"],\"text\":\"\"}", take(launch(i)));
	}

	@Test
	public void anEmptyShareKeepsThePendingOne() throws Exception {
		ActivityController<MainActivity> app = launch(share(null, "kept"));
		// A share with neither stream nor text leaves the pending "kept" share in place.
		app.newIntent(new Intent(Intent.ACTION_SEND));
		assertEquals("{\"files\":[],\"skipped\":[],\"text\":\"kept\"}", take(app));
	}

	/** This app's own provider, run in its process: it names its stream "own" and fails the test when read. */
	public static class OwnProvider extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] columns, String s, String[] a, String o) {
			assertTrue(Looper.myLooper() != Looper.getMainLooper()); // read off the main thread
			MatrixCursor c = new MatrixCursor(columns);
			// This assumes the query asks for exactly one column, since addRow needs one value per
			// column.
			c.addRow(new Object[] {"own"});
			return c;
		}
		/**
		 * Opening any stream fails the test, which shows this app's own URIs are never read.
		 */
		public ParcelFileDescriptor openFile(Uri u, String mode) { throw new AssertionError("read"); }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}
}
