/*
 * Turns a share intent into one object with the file list (name, mime, Base64 data), the names of
 * skipped files and the shared text, and stores it in the static pending field. take later hands
 * that object to JavaScript and clears it. nameOf supplies display names and isExternalStream
 * filters sources before any bytes are read.
 */
package com.gallarix.app;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Base64;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

// Capacitor plugin: holds an incoming share (any file type + text). JS attaches a
// 'shared' listener on load and pulls the payload with take(). The payload is kept
// in a static field so the activity can hand it over before the plugin instance exists.
@CapacitorPlugin(name = "ShareIn")
public class ShareInPlugin extends Plugin {
	/**
	 * Counts only files actually accepted, so failed reads do not use up a slot.
	 */
	private static final int MAX_FILES = 10;        // extras are reported as skipped
	/**
	 * Per-file limit of 10,485,760 bytes, checked against the running total while reading.
	 */
	private static final long MAX_BYTES = 10L * 1024 * 1024;
	/**
	 * A new share overwrites one that was never taken.
	 */
	private static JSObject pending = null;

	static void receive(Intent i, ContentResolver cr, ShareInPlugin self) {
		if (i == null) return;
		String action = i.getAction();
		if (!Intent.ACTION_SEND.equals(action) && !Intent.ACTION_SEND_MULTIPLE.equals(action)) return;
		List<Uri> uris = new ArrayList<>();
		if (Intent.ACTION_SEND.equals(action)) {
			Uri u = i.getParcelableExtra(Intent.EXTRA_STREAM);
			if (u != null) uris.add(u);
		} else {
			// ACTION_SEND_MULTIPLE: several streams
			ArrayList<Uri> list = i.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
			if (list != null) uris.addAll(list);
		}
		JSArray files = new JSArray();
		JSArray skipped = new JSArray();
		for (Uri u : uris) {
			// Example: with 12 URIs where the 3rd fails, URIs 1–2 and 4–11 fill the ten slots and
			// the 12th is skipped.
			if (files.length() >= MAX_FILES) { skipped.put(nameOf(cr, u)); continue; }
			String name = nameOf(cr, u);
			if (!isExternalStream(cr, u)) { skipped.put(name); continue; }
			try (InputStream in = cr.openInputStream(u)) {
				if (in == null) { skipped.put(name); continue; }
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[65536]; int n; long total = 0;
				while ((n = in.read(buf)) != -1) {
					total += n;
					// A file over the limit is dropped whole, not truncated; the null marks it for
					// the check after the loop.
					if (total > MAX_BYTES) { skipped.put(name); bos = null; break; }
					bos.write(buf, 0, n);
				}
				if (bos == null) continue;
				JSObject f = new JSObject();
				f.put("name", name);
				String mime = cr.getType(u);
				// Falls back to the intent's type; mime can still end up null.
				if (mime == null) mime = i.getType();
				f.put("mime", mime);
				f.put("data", Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP));
				files.put(f);
			} catch (Exception e) {
				// Any read failure skips only this file, so the remaining streams are still read.
				skipped.put(name);
			}
		}
		JSObject out = new JSObject();
		out.put("files", files);
		out.put("skipped", skipped);
		String text = i.getStringExtra(Intent.EXTRA_TEXT);
		out.put("text", text != null ? text : "");
		// Single-shot: reset the action so the same intent is not read again.
		i.setAction(Intent.ACTION_MAIN);
		// The action was already reset above, so even an empty intent is not read again; an empty
		// share leaves pending untouched.
		if (files.length() == 0 && (text == null || text.isEmpty()) && skipped.length() == 0) return;
		pending = out;
		// The event carries no data and is retained, so a listener attached later still gets it
		// and then calls take.
		if (self != null) self.notifyListeners("shared", new JSObject(), true);
	}

	// Shared streams must come from another app: raw file paths and this app's own
	// providers are not read.
	private static boolean isExternalStream(ContentResolver cr, Uri u) {
		String scheme = u.getScheme();
		if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme)) return false;
		if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme)) {
			try {
				// If no client is returned, control falls through and the stream is accepted.
				ContentProviderClient c = cr.acquireUnstableContentProviderClient(u);
				if (c != null) {
					// A local provider means one running in this process; release runs in finally
					// even after the return value is computed.
					try { return c.getLocalContentProvider() == null; } finally { c.release(); }
				}
			} catch (Exception e) {
				return false;
			}
		}
		return true;
	}

	private static String nameOf(ContentResolver cr, Uri u) {
		try (Cursor c = cr.query(u, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
			// An empty name falls through to the last path segment, then to the fixed fallback
			// name.
			if (c != null && c.moveToFirst()) { String s = c.getString(0); if (s != null && !s.isEmpty()) return s; }
		} catch (Exception ignored) {}
		String lp = u.getLastPathSegment();
		return lp != null ? lp : "ملف";
	}

	@PluginMethod
	public void take(PluginCall call) {
		// With nothing pending, take resolves an empty object, so the caller must check for files
		// before using them.
		JSObject p = pending != null ? pending : new JSObject();
		pending = null; // one-shot: cleared once taken
		call.resolve(p);
	}
}
