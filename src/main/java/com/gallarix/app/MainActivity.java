/*
 * Hosts the app's WebView and passes every incoming share intent to ShareInPlugin.receive, both
 * the one that launched the activity and later ones delivered while it is running, so the payload
 * is stored for JavaScript to pull.
 */
package com.gallarix.app;

import android.content.Intent;
import android.os.Bundle;

import com.getcapacitor.Bridge;
import com.getcapacitor.BridgeActivity;
import com.getcapacitor.PluginHandle;

// Capacitor hosts the WebView inside this Activity. ShareInPlugin handles the
// incoming-share intents (single + multiple files + text).
public class MainActivity extends BridgeActivity {
	@Override
	public void onCreate(Bundle s) {
		registerPlugin(ShareInPlugin.class); // register BEFORE super.onCreate / bridge init
		super.onCreate(s);
		// Capture an initial share intent. Store it; the JS pulls it via the plugin's take()
		// (the plugin instance may not exist yet at this point). Read on the plugins' thread, off the UI.
		getBridge().execute(() -> ShareInPlugin.receive(getIntent(), getContentResolver(), null));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the launch intent so later getIntent calls return this share.
		setIntent(intent);
		Bridge bridge = getBridge();
		// When the bridge or plugin is missing, receive gets null: it still stores the payload but
		// sends no 'shared' event.
		PluginHandle h = bridge != null ? bridge.getPlugin("ShareIn") : null;
		ShareInPlugin plugin = h != null ? (ShareInPlugin) h.getInstance() : null;
		Runnable read = () -> ShareInPlugin.receive(intent, getContentResolver(), plugin);
		if (bridge != null) bridge.execute(read); else read.run();
	}
}
