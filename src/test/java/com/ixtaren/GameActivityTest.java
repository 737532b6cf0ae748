/*
 * Drives GameActivity under Robolectric through its static entry points and checks what reaches
 * Android's services and native code. setUp gives each test a freshly launched activity. Native
 * calls are observed through lastEngineCall, which returns the most recent call as text: the
 * method name followed by each argument in square brackets. Storage tests mount external storage
 * and register StatFs block counts, so memoryCheck sees a known amount of room. Work that
 * GameActivity does on another thread is awaited with waitFor, and work posted to the main thread
 * is run with idle.
 */
package com.ixtaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.lifecycle.Lifecycle;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import mobi.mgh.mong.daihiep.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	// The last line that the engine's stand-in printed.
	static native String lastEngineCall();

	/**
	 * Built and resumed by setUp before every test; tests read its package path, files dir and
	 * system services from it.
	 */
	private GameActivity activity;

	@Before
	public void setUp() {
		// setup() takes the activity through create, start, post-create, resume and visible, so it
		// is in the RESUMED state when each test begins.
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
	}

	/**
	 * Runs the tasks queued on the main looper, so work posted by a click or a call finishes
	 * before the assertions that follow.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Marks external storage as mounted and registers StatFs stats for its root, with the given
	 * count as the total, free and available blocks, so code that measures free space there sees
	 * exactly that many blocks; returns the root.
	 */
	private static File mountExternalStorage(int availableBlocks) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File external = Environment.getExternalStorageDirectory();
		ShadowStatFs.registerStats(external, availableBlocks, availableBlocks,
				availableBlocks);
		return external;
	}

	@Test
	public void launchStartsTheActivityUnderAppTheme() {
		assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle()
				.getCurrentState());
		assertEquals(R.style.AppTheme, activity.getThemeResId());
	}

	@Test
	public void initPathsHandsThePathAndVersionToTheEngine() {
		// Only a prefix of the recorded call is checked: apk path, files dir, the given path,
		// package name and version name, in InitPaths' order. The remaining arguments depend on
		// the device.
		GameActivity.initPaths("/sdcard/game");

		String call = lastEngineCall();
		assertTrue(call, call.startsWith("InitPaths ["
				+ activity.getPackageResourcePath() + "] ["
				+ activity.getFilesDir().getAbsolutePath()
				+ "] [/sdcard/game] [mobi.mgh.mong.daihiep] [1.0]"));
	}

	@Test
	public void appAndDeviceInfoComeFromTheManifestAndTheDevice()
			throws Exception {
		// With no manifest metadata, string keys other than homepage read as empty and integer
		// keys read as 0, while homepage yields the HOMEPAGE constant.
		assertEquals("1.0", GameActivity.getClientVersionName());
		assertEquals(1, GameActivity.GetPackageVersionCode());
		assertEquals(GameActivity.HOMEPAGE,
				GameActivity.getApplicationInfoBykey("homepage"));
		assertEquals("", GameActivity.getApplicationInfoBykey("channel"));
		assertEquals(0, GameActivity.getApplicationInfoBykeyRI("id"));

		Bundle metaData = new Bundle();
		// A 51-character value, one x then 50 c's; the check below expects it back with its first
		// character dropped, leaving the 50 c's.
		String channel = "x" + "c".repeat(50);
		metaData.putString("channel", channel);
		metaData.putInt("id", 42);
		// The metadata is replaced after launch, and the getters below must still see the new
		// values.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(
				activity.getPackageName()).applicationInfo.metaData = metaData;
		assertEquals(channel.substring(1),
				GameActivity.getApplicationInfoBykey("channel"));
		// Absent keys still give "" for strings and 0 for integers when other metadata exists.
		assertEquals("", GameActivity.getApplicationInfoBykey("missing"));
		assertEquals(42, GameActivity.getApplicationInfoBykeyRI("id"));
		assertEquals(0, GameActivity.getApplicationInfoBykeyRI("missing"));

		// The device ID is the secure ANDROID_ID setting, returned unchanged.
		Settings.Secure.putString(activity.getContentResolver(),
				Settings.Secure.ANDROID_ID, "a1b2c3");
		assertEquals("a1b2c3", GameActivity.getDeviceID());

		// The MAC address is read from the Wi-Fi manager's connection info, and its lower-case hex
		// digits come back in upper case.
		WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
		shadowOf(wifiInfo).setMacAddress("0a:1b:2c:3d:4e:5f");
		shadowOf((WifiManager) activity.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
		assertEquals("0A:1B:2C:3D:4E:5F", GameActivity.getMacAddress());

		// Both figures are native-heap byte counts divided by 1024 with integer division:
		// getAvailableMem uses the heap size and getmem_SELF the allocated part.
		assertEquals(Debug.getNativeHeapSize() / 1024,
				GameActivity.getAvailableMem());
		assertEquals(Debug.getNativeHeapAllocatedSize() / 1024,
				GameActivity.getmem_SELF());
	}

	@Test
	public void pathsCarryThePackageAndVersion() {
		// Called before the paths are read. The resource folder sits under the app's internal
		// files dir and ends with the version name 1.0, and audio is its audio subfolder.
		GameActivity.initPackageInfo();

		assertEquals(Environment.getDataDirectory()
				+ "/data/mobi.mgh.mong.daihiep/files/cutefighters2014_resource1.0",
				GameActivity.getPath());
		assertEquals(GameActivity.getPath() + "/audio",
				GameActivity.getAudioPath());
	}

	@Test
	public void memoryCheckPicksExternalStorageWhenItHasRoom() {
		GameActivity.initPackageInfo();
		// With 100000 blocks free, a request of 100 fits. memoryCheck returns 1, creates the
		// versioned folder under a package-named directory on external storage, and saves that
		// folder under loadPathkey.
		File external = mountExternalStorage(100000);
		String folder = external + "/mobi.mgh.mong.daihiep/cutefighters2014_resource1.0";

		assertEquals(1, GameActivity.memoryCheck(100));
		assertTrue(new File(folder).isDirectory());
		assertEquals(folder, GameActivity.getPerences("loadPathkey"));

		// Short now, but already the saved location: 0 for a large download, also on the
		// first call of a new process.
		ShadowStatFs.registerStats(external, 100000, 0, 0);
		// The stats above leave 100000 total blocks but none free or available, and
		// UPDATE_SAVENAME is emptied before the check.
		GameActivity.UPDATE_SAVENAME = "";
		assertEquals(0, GameActivity.memoryCheck(100));
	}

	@Test
	public void memoryCheckFallsBackToInternalStorage() {
		GameActivity.initPackageInfo();
		// With no room on external storage and nothing registered for the data directory,
		// memoryCheck returns -1 and saves no path, so loadPathkey reads as none.
		mountExternalStorage(0);
		assertEquals(-1, GameActivity.memoryCheck(10));
		assertEquals("none", GameActivity.getPerences("loadPathkey"));

		File data = Environment.getDataDirectory();
		// Once the data directory reports 100000 free blocks, the same request of 10 succeeds
		// there, and the folder is SYS_RESOURCE appended to the data directory.
		ShadowStatFs.registerStats(data, 100000, 100000, 100000);
		String folder = data + GameActivity.SYS_RESOURCE;
		assertEquals(1, GameActivity.memoryCheck(10));
		assertTrue(new File(folder).isDirectory());
		assertEquals(folder, GameActivity.getPerences("loadPathkey"));
		// External storage is mounted, so the engine is told of the new folder.
		String call = lastEngineCall();
		// The new folder directly follows the files-dir argument, in the slot that initPaths fills
		// with its path argument.
		assertTrue(call, call.contains(activity.getFilesDir() + "] [" + folder + "]"));
	}

	@Test
	public void deleteDirectoryRemovesANestedTree() throws Exception {
		// Files sit at two levels, and a nested folder sits between them; the root can only
		// disappear once every file and folder inside it has gone first.
		File root = Files.createTempDirectory("tree").toFile();
		new File(root, "a/b").mkdirs();
		new File(root, "a/b/file").createNewFile();
		new File(root, "top").createNewFile();

		GameActivity.deleteDirectory(root.getPath());

		assertFalse(root.exists());
	}

	@Test
	public void preferencesReadBackAndMissingKeysReadNone() {
		// Values round-trip through the app's preferences, and a key never written reads as the
		// string none, not null.
		GameActivity.setPerences("key", "value");

		assertEquals("value", GameActivity.getPerences("key"));
		assertEquals("none", GameActivity.getPerences("other"));
	}

	@Test
	public void launchRemovesOldVersionFolders() throws Exception {
		// An older version's resource folder, holding a nested file, sits beside the current
		// version's folder in the package's directory on external storage.
		File packageDir = new File(mountExternalStorage(0), "mobi.mgh.mong.daihiep");
		File old = new File(packageDir, "sqsd_resource2.4.2");
		File current = new File(packageDir, "sqsd_resource1.0");
		new File(old, "maps").mkdirs();
		new File(old, "maps/map1").createNewFile();
		current.mkdirs();

		// A new launch removes the old folder on another thread, so the test polls before
		// asserting; the current-version folder must survive.
		Robolectric.buildActivity(GameActivity.class).setup();
		waitFor(() -> !old.exists());

		assertFalse(old.exists());
		assertTrue(current.exists());

		// Without external storage, the old folders are in the app's internal files.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// The internal location is the files folder under the app's own data directory, the same
		// base that getPath uses.
		File internalOld = new File(Environment.getDataDirectory(),
				"data/mobi.mgh.mong.daihiep/files/sqsd_resource2.3.0");
		internalOld.mkdirs();
		Robolectric.buildActivity(GameActivity.class).setup();
		waitFor(() -> !internalOld.exists());
		assertFalse(internalOld.exists());
	}

	/**
	 * Checks every 50 ms, at most 100 times (about five seconds), and returns either way; the
	 * assertions after it turn a timeout into a failure.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
	}

	@Test
	public void resourceInfoPacksTheAssetsOffsetAndLength() throws Exception {
		// GetResourceInfo packs where the asset lies inside the APK into one long: the high 32
		// bits hold its byte offset and the low 32 bits its length.
		long info = GameActivity.GetResourceInfo("hit.ogg");

		// The 0xffffffffL mask reads the low half as an unsigned length; >>> 32 brings the offset
		// down without sign extension.
		byte[] asset = new byte[(int) (info & 0xffffffffL)];
		try (RandomAccessFile apk = new RandomAccessFile(
				activity.getPackageResourcePath(), "r")) {
			apk.seek(info >>> 32);
			apk.readFully(asset);
		}
		byte[] expected = Files.readAllBytes(new File("src/test/assets/hit.ogg")
				.toPath());
		// ISO-8859-1 maps each byte to one char, so the strings compare byte for byte. They can
		// only match if the asset is stored uncompressed in the APK.
		assertEquals(new String(expected, "ISO-8859-1"),
				new String(asset, "ISO-8859-1"));
		// A missing asset gives 0, which unpacks to offset 0 and length 0.
		assertEquals(0, GameActivity.GetResourceInfo("missing.ogg"));
	}

	@Test
	public void clipboardUrlAndSmsReachTheSystem() throws Exception {
		// The text must land on the system clipboard unchanged.
		GameActivity.CopyToSystemClipBoard("copied text");
		ClipboardManager clipboard = (ClipboardManager) activity
				.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("copied text", clipboard.getText().toString());

		// OpenURL must start a VIEW intent carrying the address as its data.
		GameActivity.OpenURL("http://example.com/page");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://example.com/page", intent.getDataString());

		// The message goes through the default SmsManager, whose shadow keeps the destination and
		// text of the last message sent.
		GameActivity.sendSMS("10086", "hello");
		assertEquals("10086", shadowOf(SmsManager.getDefault())
				.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("hello", shadowOf(SmsManager.getDefault())
				.getLastSentTextMessageParams().getText());
	}

	@Test
	public void crashReportHoldsWhatTheAppLogged() {
		// The report returned by onNativeCrashed must include this warning, which was logged just
		// before.
		Log.w("game", "last words before the crash");

		assertTrue(GameActivity.onNativeCrashed().contains(
				"last words before the crash"));
	}

	@Test
	public void waitOverlayShowsOnceAndCloses() {
		// A second showWait while the dialog is up must not open another one.
		GameActivity.showWait();
		GameActivity.showWait();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertTrue(dialog.isShowing());
		// The wait dialog can't be dismissed with back or an outside tap.
		assertFalse(shadowOf(dialog).isCancelable());
		// The dialog's content is a ViewGroup whose first child is the progress spinner.
		View content = ((ViewGroup) dialog.findViewById(android.R.id.content))
				.getChildAt(0);
		assertTrue(((ViewGroup) content).getChildAt(0) instanceof ProgressBar);

		GameActivity.closeWait();
		assertFalse(dialog.isShowing());

		// After closing, showing the dialog again with a message builds a new dialog rather than
		// reopening the closed one.
		GameActivity.showWait("loading");
		assertNotSame(dialog, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		GameActivity.closeWait();
	}

	@Test
	public void messageBoxSendsTheTagToTheEngineAndEachListener() {
		final List<String> heard = new ArrayList<String>();
		MessageBoxListener listener = new MessageBoxListener() {
			public void okPressed(int tag) {
				heard.add("ok " + tag);
			}

			public void cancelPressed(int tag) {
				heard.add("cancel " + tag);
			}
		};
		// Adding the same listener twice returns false the second time, so each listener is told
		// once per press.
		assertTrue(GameActivity.addMsgBoxListener(listener));
		assertFalse(GameActivity.addMsgBoxListener(listener));
		try {
			// The tag comes back to native code and to the listener; with a last argument of 2
			// both buttons show, and with 1 the negative button is GONE.
			GameActivity.showDialog("title", "text", 7, 2);
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Idling runs any work that the click posted before the native call is checked.
			idle();
			assertEquals("okPressed [7]", lastEngineCall());

			GameActivity.showDialog("title", "text", 8, 2);
			dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			idle();
			assertEquals("cancelPressed [8]", lastEngineCall());

			GameActivity.showDialog("title", "text", 9, 1);
			dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals(View.GONE, dialog.getButton(
					DialogInterface.BUTTON_NEGATIVE).getVisibility());
		} finally {
			// Removed in finally, so a failing assertion doesn't leave the listener registered;
			// removal returns true because it was added.
			assertTrue(GameActivity.removeMsgBoxListener(listener));
		}
		// Only the two pressed dialogs reach the listener, in order and with their own tags; the
		// one-button dialog is never pressed.
		assertEquals("[ok 7, cancel 8]", heard.toString());
	}

	@Test
	public void obbArchiveUnpacksIntoTheOutputFolder() throws Exception {
		// GetOBBFileHomeDir lies on external storage, so storage is mounted first. The archive
		// holds a directory entry and one 9-byte file.
		mountExternalStorage(0);
		File obbDir = new File(GameActivity.GetOBBFileHomeDir());
		obbDir.mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(
				new File(obbDir, "main.obb")))) {
			zip.putNextEntry(new ZipEntry("data/"));
			zip.putNextEntry(new ZipEntry("data/level.txt"));
			zip.write("level one".getBytes("UTF-8"));
		}
		File out = Files.createTempDirectory("obb").toFile().getCanonicalFile();

		// Unpacked off the main thread, which stays free meanwhile.
		GameActivity.UnZipFolder("main.obb", out.getPath());
		File level = new File(out, "data/level.txt");
		// The file can exist before all 9 bytes are written, so the wait is on its length.
		waitFor(() -> level.length() == 9);

		assertEquals("level one", new String(Files.readAllBytes(level.toPath()),
				"UTF-8"));
		assertEquals("nativeOnOBBMainFileUnzipping [2] [2]", lastEngineCall());
		// A missing archive makes the call itself throw.
		assertThrows(Exception.class, () -> GameActivity.UnZipFolder(
				"missing.obb", out.getPath()));
	}

	@Test
	public void httpGetGivesTheBodyOnlyOnStatus200() throws Exception {
		// Binding to port 0 lets the system choose a free port, which is read back for the URLs.
		HttpServer server = HttpServer.create(new InetSocketAddress(
				"127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = "page body".getBytes("UTF-8");
			// /ok answers 200 and every other path answers 404, both with the same body.
			// requestHttpGet must return that body for 200 and null for the 404, even though the
			// 404 also carried it.
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath()
					.equals("/ok") ? 200 : 404, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			assertEquals("page body", GameActivity.requestHttpGet(base + "/ok"));
			assertNull(GameActivity.requestHttpGet(base + "/gone"));
		} finally {
			// stop(0) shuts the server down without waiting for open exchanges.
			server.stop(0);
		}
	}
}
