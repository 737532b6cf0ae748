/*
 * Loads the native "game" library and serves as the Java side of a native engine. Static helpers
 * reach the activity through the static app field, which the constructor sets. It chooses a
 * resource directory on external or internal storage by free space, saves that choice in shared
 * preferences and passes paths plus package and device details to GameRender.InitPaths. Other
 * helpers show wait and message dialogs on the UI thread and report button presses to native
 * callbacks and registered listeners, unpack an expansion archive on a worker thread with progress
 * reports, and fetch URLs, while onCreate starts a thread that deletes resource directories of
 * listed older versions.
 */
package com.ixtaren;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import mobi.mgh.mong.daihiep.R;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class GameActivity extends AppCompatActivity implements Runnable {
	static {
		// The library loads when the class is first initialized, before any native method here can
		// be called; if loading fails, class initialization fails with it.
		System.loadLibrary("game");
	}

	public GameActivity() {
		// Every static helper dereferences app, so calling one before an instance is constructed
		// throws NullPointerException on that field.
		app = this;
		Http.init();
	}

	public static GameActivity app;

	public static ClipboardManager mClipBoard;

	/**
	 * Shared by showWait and closeWait, and only touched on the UI thread; non-null means a dialog
	 * is up, and further showWait calls do nothing until closeWait clears it.
	 */
	public static ProgressDialog progressDialog = null;

	/**
	 * Forwarded to GameRender.InitPaths; it starts at CHANNEL_NORMAL.
	 */
	public static int channelId = 0;

	public static final int CHANNEL_NORMAL = 0;

	protected static FrameLayout fram;

	protected static RelativeLayout relative;

	public static boolean isSupportMultipleContext = true;

	protected static ProgressBar bar1;

	/**
	 * Passed to GameRender.InitPaths; nothing in this class assigns it, so it stays false unless
	 * set from outside.
	 */
	public static boolean isSupportEs2;

	public static boolean isGameRunning;

	public static String HOMEPAGE = "http://www.mydrivers.com";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mClipBoard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

		InitSinaAnalytics();
		// Runs run() on its own thread, so deleting old-version directories does not hold up
		// onCreate.
		new Thread(this).start();
	}

	/**
	 * Gathers the app label, version name, OS release, a shortened model name, the first-install
	 * time and telephony details, then sends them with the APK path, the files directory and the
	 * given path to GameRender.InitPaths; any exception in the outer block is printed and
	 * InitPaths is skipped.
	 */
	public static void initPaths(String path) {
		String phoneNumber = "";
		String deviceID = getDeviceID();
		try {
			String deviceName = "";
			PackageManager packageManager = app.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					app.getPackageName(), 0);
			String appName = app.getApplicationInfo().loadLabel(packageManager)
					.toString();
			String packageVersion = packageInfo.versionName;
			String osVersion = getAndroidOSVersion();
			String modelName = Build.MODEL;
			// A model name longer than 32 characters is cut to its first 31: a 40-character name
			// keeps 31, while an exactly 32-character name is kept whole; spaces are then removed.
			if (modelName.length() > 32) {
				modelName = modelName.substring(0, 31);
			}
			modelName = modelName.replace(" ", "");

			System.out.println("ok in GameActiviy InitPath   1["
					+ app.getPackageResourcePath() + "] 2["
					+ app.getFilesDir().getAbsolutePath() + "] 3[" + path + "]");
			long installTimeStamp = packageInfo.firstInstallTime;

			String IMEI = "";
			// Telephony lookups have their own try, so a failure such as a SecurityException
			// without phone-state permission leaves the values assigned so far (empty strings by
			// default) and InitPaths still runs; deviceName is set only if getDeviceId returned.
			try {
				TelephonyManager tm = (TelephonyManager) app
						.getSystemService(Context.TELEPHONY_SERVICE);
				phoneNumber = tm.getLine1Number();
				if (phoneNumber == null)
					phoneNumber = "";
				IMEI = tm.getDeviceId();
				deviceName = Build.USER;
			} catch (Exception e) {
				e.printStackTrace();
			}

			System.out.println("ok in GameActiviy InitPath deviceName:"
					+ deviceName);
			System.out.println("ok in GameActiviy InitPath IMEI:" + IMEI);
			System.out.println("ok in GameActiviy InitPath installTimeStamp:"
					+ installTimeStamp);
			System.out.println("ok in GameActiviy InitPath phoneNumber:"
					+ phoneNumber);
			GameRender.InitPaths(app.getPackageResourcePath(), app
					.getFilesDir().getAbsolutePath(), path, appName,
					packageVersion, deviceID, isSupportEs2, osVersion,
					modelName, channelId, deviceName, IMEI, phoneNumber,
					installTimeStamp);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Packs the asset's start offset into the high 32 bits and its length into the low 32: offset
	 * 0x1000 and length 0x200 give 0x0000100000000200. It returns 0 when openFd throws, for
	 * example for a missing asset or one stored compressed.
	 */
	public static long GetResourceInfo(String fileName) {
		try {
			AssetFileDescriptor mapFileFD = app.getApplicationContext()
					.getAssets().openFd(fileName);
			long startOffset = mapFileFD.getStartOffset();

			long length = mapFileFD.getLength();
			mapFileFD.close();
			return (startOffset << 32) | length;
		} catch (IOException ex) {
			return 0;
		}

	}

	public static void CopyToSystemClipBoard(String chat) throws Exception {
		mClipBoard.setText(chat);
	}

	/**
	 * Returns the data directory plus SYS_RESOURCE; if building that throws, it falls back to the
	 * same data directory plus SD_RESOURCE.
	 */
	public static String getPath() {
		File dataDir = null;
		String path = "";
		Log.e("test", "getPath==" + app.getFilesDir().getAbsolutePath());
		try {
			dataDir = Environment.getDataDirectory();
			path = dataDir.getPath() + SYS_RESOURCE;

			Log.i("test", "systempath==" + app.getFilesDir().getAbsolutePath());
			return path;
		} catch (Exception e) {
			Log.e("test", "getPath== error" + path);
			e.printStackTrace();
			return dataDir.toString() + SD_RESOURCE;
		}
	}

	public static final String RESOURCE_LOND_PATH_KEY = "loadPathkey";

	public static final String RESOURCE_LOND_PATH_NONE = "none";

	/**
	 * Defaults only: initPackageInfo rewrites both paths from the package name and version name.
	 */
	public static String SYS_RESOURCE = "/data/com.ixtaren.cutefighters2014/files/cutefighters2014_resourcenew";

	public static String SD_RESOURCE = "/cutefighters2014_resourcenew";

	/**
	 * Set by memoryCheck to the directory it chooses.
	 */
	public static String UPDATE_SAVENAME = "";

	public static final String AUDIO_RESOURCE_PATH = "/audio";

	/**
	 * size is in megabytes. Returns 1 when a directory is chosen and saved, 0 when the saved
	 * choice is external storage, that storage lacks room and size is over 90, and -1 when
	 * internal storage lacks room too. Example: size 100, external storage mounted with 200 MB
	 * free and no saved path, so the external path is saved and 1 is returned without calling
	 * initPaths.
	 */
	public static int memoryCheck(int size) {
		boolean sd_flag = false;

		long sizeBytes = size * 1024 * 1024;
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			File sdcardDir = Environment.getExternalStorageDirectory();

			StatFs sf = new StatFs(sdcardDir.getPath());

			long blockSize = sf.getBlockSize();

			long blockCount = sf.getAvailableBlocks();
			long availSize = blockCount * blockSize;
			Log.i("test", "sdcard  availSize==" + availSize / 1024 / 1024
					+ "   size==" + size);
			if (availSize > sizeBytes) {

				UPDATE_SAVENAME = sdcardDir.getPath() + SD_RESOURCE;

				File file = new File(UPDATE_SAVENAME);
				if (!file.exists()) {
					file.mkdirs();

				}

				// With no saved path ("none") the external directory is claimed; if that same path
				// is already saved it is kept, and either way 1 is returned at once.
				if (getPerences(RESOURCE_LOND_PATH_KEY).equals(
						RESOURCE_LOND_PATH_NONE)) {
					setPerences(RESOURCE_LOND_PATH_KEY, UPDATE_SAVENAME);
					sd_flag = true;
				} else if (getPerences(RESOURCE_LOND_PATH_KEY).equals(
						UPDATE_SAVENAME)) {
					sd_flag = true;
				}

				if (sd_flag) {

					setPerences(RESOURCE_LOND_PATH_KEY, UPDATE_SAVENAME);
					return 1;
				}
				// Reached only when a different path (such as the internal one) is saved: for
				// sizes over 50 the engine is first pointed at the external directory, then
				// control falls through to the internal-storage check below.
				if (size > 50) {
					initPaths(UPDATE_SAVENAME);
				}

			} else {

				// When external storage lacks room but was the saved choice, a request over 90 MB
				// gives 0 instead of moving to internal storage; smaller ones fall through.
				if (getPerences(RESOURCE_LOND_PATH_KEY).equals(
						sdcardDir.getPath() + SD_RESOURCE)) {
					if (size > 90) {
						return 0;
					}

				}

			}

			// Marks that external storage was mounted but not chosen, so the internal branch below
			// calls initPaths; with no external storage, initPaths is not called there.
			sd_flag = true;
		}

		File dataDir = Environment.getDataDirectory();
		StatFs sf2 = new StatFs(dataDir.getPath());
		long blockSize2 = sf2.getBlockSize();
		long blockCount2 = sf2.getAvailableBlocks();
		long availSize2 = blockCount2 * blockSize2;
		if (availSize2 > sizeBytes) {

			UPDATE_SAVENAME = dataDir.getPath() + SYS_RESOURCE;
			File file = new File(UPDATE_SAVENAME);
			if (!file.exists()) {
				file.mkdirs();
			}
			if (sd_flag) {
				Log.i("test", "path==" + UPDATE_SAVENAME);
				initPaths(UPDATE_SAVENAME);
			}
			setPerences(RESOURCE_LOND_PATH_KEY, UPDATE_SAVENAME);

			return 1;
		}
		return -1;
	}

	/**
	 * "homepage" returns HOMEPAGE without a lookup. Other keys come from the manifest meta-data; a
	 * "channel" value longer than 50 characters loses its first character, so 51 characters become
	 * 50. A missing key, missing meta-data or any exception yields "".
	 */
	public static String getApplicationInfoBykey(String key) {
		String value = "";
		if (key.equals("homepage")) {
			return HOMEPAGE;
		}

		try {
			ApplicationInfo appInfo = app.getPackageManager()
					.getApplicationInfo(app.getPackageName(),
							PackageManager.GET_META_DATA);

			if (appInfo != null) {
				value = appInfo.metaData.getString(key);
				if (key.equals("channel")) {
					if (value.length() > 50) {
						value = value.substring(1, value.length());
					}
				}

			} else {
				value = "";
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i("test", "msg===" + value);
		return (value == null ? "" : value);
	}

	/**
	 * Reads an int from the manifest meta-data; a missing key gives Bundle's default 0, and so
	 * does any exception.
	 */
	public static int getApplicationInfoBykeyRI(String key) {
		int value = 0;

		try {
			ApplicationInfo appInfo = app.getPackageManager()
					.getApplicationInfo(app.getPackageName(),
							PackageManager.GET_META_DATA);

			if (appInfo != null) {
				value = appInfo.metaData.getInt(key);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i("test", "msg===" + value);

		return value;
	}

	public native void setLowMem(long msg);

	public static native boolean nativeShowLastWindow();

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	public static final String PERENCES_NAME = "cutefighters_data";

	/**
	 * commit() writes synchronously, so a getPerences that follows in memoryCheck sees the new
	 * value.
	 */
	public static void setPerences(String key, String value) {
		SharedPreferences preferences = app.getSharedPreferences(PERENCES_NAME,
				MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();

		editor.putString(key, value);

		editor.commit();
	}

	/**
	 * The "none" default doubles as the marker memoryCheck uses for "no path saved yet".
	 */
	public static String getPerences(String key) {
		SharedPreferences preferences = app.getSharedPreferences(PERENCES_NAME,
				MODE_PRIVATE);
		return preferences.getString(key, RESOURCE_LOND_PATH_NONE);
	}

	public static void OpenURL(String url) {
		Log.i("test", "open url = " + url);
		try {
			Intent viewIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(url));
			app.startActivity(viewIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empties a directory tree but leaves the top directory itself; deleteDirectory removes it
	 * afterwards. A path that does not exist is ignored, and a plain file is just deleted.
	 */
	private static void deleteAllFile(String path) {
		File file = new File(path);
		if (!file.exists()) {
			return;
		}
		if (file.isFile()) {
			file.delete();
			return;
		}
		if (file.isDirectory()) {
			String[] tempList = file.list();
			File temp = null;
			for (int i = 0; i < tempList.length; i++) {
				if (path.endsWith(File.separator)) {
					temp = new File(path + tempList[i]);
				} else {
					temp = new File(path + File.separator + tempList[i]);
				}
				if (temp.isFile()) {
					temp.delete();
				}
				if (temp.isDirectory()) {
					deleteAllFile(path + "/" + tempList[i]);// 先删除文件夹里面的文件
					// Removes the now-empty subdirectory; File.delete only removes empty
					// directories, which is why the contents are deleted first.
					deleteDirectory(path + "/" + tempList[i]);

				}
			}
		}
		return;
	}

	/**
	 * Empties the tree, then deletes the top directory if it still exists; exceptions are printed,
	 * not thrown.
	 */
	public static void deleteDirectory(String dirString) {
		try {
			deleteAllFile(dirString);
			File dir = new File(dirString);
			if (dir.exists()) {
				dir.delete();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getAudioPath() {
		return getPath() + AUDIO_RESOURCE_PATH;
	}

	/**
	 * Sends a text through the default SmsManager; its sent-status PendingIntent starts
	 * GameActivity. Failures are only printed.
	 */
	public static void sendSMS(String num, String msg) {

		try {
			Log.i("test", "num==" + num + "   msg==" + msg);
			PendingIntent pi = PendingIntent.getActivity(app, 0, new Intent(
					app, GameActivity.class), 0);
			SmsManager sms = SmsManager.getDefault();
			sms.sendTextMessage(num, null, msg, pi, null);
			Log.i("test", "msgok");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the resource paths from package name p and version name v: SYS_RESOURCE becomes
	 * "/data/p/files/" plus a fixed prefix plus v, and SD_RESOURCE becomes "/p/" plus the same
	 * prefix and v. It must run before getPath or memoryCheck for them to use these versioned
	 * directories.
	 */
	public static void initPackageInfo() {
		try {
			PackageInfo packageInfo = app.getPackageManager()
					.getPackageInfo(app.getPackageName(), 0);
			String packageVersion = packageInfo.versionName;
			String packageName = packageInfo.packageName;
			SYS_RESOURCE = "/data/" + packageName + "/files/"
					+ "cutefighters2014_resource" + packageVersion;
			SD_RESOURCE = "/" + packageName + "/" + "cutefighters2014_resource"
					+ packageVersion;
			getAudioPath();

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取Mac地址
	 */
	public static String getMacAddress() {
		// Returns the Wi-Fi MAC in upper case, "" when there is no manager or connection info or a
		// lookup fails, and null if getMacAddress itself returns null.
		String strMacAddr = "";
		try {
			// 获得WifiManager
			try {
				WifiManager wifiMgr = (WifiManager) app
						.getApplicationContext().getSystemService(
								Context.WIFI_SERVICE);
				if (wifiMgr != null) {
					WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
					if (wifiInfo != null) {
						strMacAddr = wifiInfo.getMacAddress();
						if (strMacAddr != null && strMacAddr.length() > 0) {
							strMacAddr = strMacAddr.toUpperCase();
						}
					}
				}
			} catch (Exception e) {
				Log.i("test", "Error getting device mac address: "
						+ e.toString());
			}

		} catch (Throwable th) {

		}
		return strMacAddr;
	}

	/**
	 * Returns Settings.Secure.ANDROID_ID, or "" if the lookup throws.
	 */
	public static String getDeviceID() {
		String deviceID = "";
		try {
			deviceID = Settings.Secure.getString(app.getContentResolver(),
					Settings.Secure.ANDROID_ID);

		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i("test", "deviceID==" + deviceID);
		return deviceID;
	}

	public static String getAndroidOSVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Returns a fixed error message instead of a version name when the package lookup fails.
	 */
	public static String getClientVersionName() {
		String versionName = "";
		PackageManager pm = app.getPackageManager();
		PackageInfo pi = null;
		try {
			pi = pm.getPackageInfo(app.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (pi != null) {
			versionName = pi.versionName;
		} else {
			versionName = "获取版本号出错";
		}
		return versionName;
	}

	/**
	 * Dumps the last 500 logcat lines in threadtime format, echoing each one to stdout, and
	 * returns them joined with no line separators; on failure it returns whatever was read,
	 * possibly "".
	 */
	public static String onNativeCrashed() {
		Log.e("handller", "[onNativeCrashed]handle");
		Log.e("crash", "doInBackground begin");
		BufferedReader readerBuf;
		String info = "";
		try {
			Process logcatProc = Runtime.getRuntime().exec(
					new String[] { "logcat", "-d", "-t", "500", "-v",
							"threadtime" });
			readerBuf = new BufferedReader(new InputStreamReader(
					logcatProc.getInputStream()));

			String line = "";
			while ((line = readerBuf.readLine()) != null) {
				System.out.println("crash-report:" + line);
				info += line;
			}

			readerBuf.close();
			logcatProc.waitFor();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return info;
	}

	/**
	 * Both memory helpers return kilobytes: a native heap of 8,388,608 bytes gives 8192. This one
	 * reports heap size, getmem_SELF the allocated part.
	 */
	public static int getAvailableMem() {
		return (int) (Debug.getNativeHeapSize() / 1024);
	}

	public static int getmem_SELF() {
		return (int) (Debug.getNativeHeapAllocatedSize() / 1024);
	}

	/**
	 * Posts to the UI thread because dialogs must be built there. setContentView comes after
	 * show() because the dialog builds its own content when first shown, and the custom layout can
	 * only replace it afterwards.
	 */
	public static void showWait() {
		app.runOnUiThread(new Runnable() {
			public void run() {
				/* 创建ProgressDialog对象 */
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(app, R.style.AppTheme);

					progressDialog.setMessage("正在加载...");
					progressDialog.setIndeterminate(true);
					progressDialog.setCancelable(false);
					progressDialog.getWindow().setBackgroundDrawable(
							new ColorDrawable(Color.TRANSPARENT));
					progressDialog.show();
					progressDialog.setContentView(R.layout.progress_dialog);
				}
			}
		});

	}

	/**
	 * Same as showWait() but with the caller's message.
	 */
	public static void showWait(final String msg) {
		app.runOnUiThread(new Runnable() {
			public void run() {
				/* 创建ProgressDialog对象 */
				if (progressDialog == null) {
					Log.i("progressDialog", "showWait .... ");
					progressDialog = new ProgressDialog(app, R.style.AppTheme);

					progressDialog.setMessage(msg);
					progressDialog.setIndeterminate(true);
					progressDialog.setCancelable(false);
					progressDialog.getWindow().setBackgroundDrawable(
							new ColorDrawable(Color.TRANSPARENT));
					progressDialog.show();
					progressDialog.setContentView(R.layout.progress_dialog);
				}
			}
		});

	}

	/**
	 * Cancels and hides the dialog, then clears the field so the next showWait builds a new one.
	 */
	public static void closeWait() {
		app.runOnUiThread(new Runnable() {
			public void run() {
				if (progressDialog != null) {
					Log.i("progressDialog", "closeWait .... ");
					progressDialog.cancel();
					progressDialog.hide();
					progressDialog = null;
				}
			}
		});
	}

	private void InitSinaAnalytics() {

	}

	/**
	 * Called once for each archive entry with a 1-based counter and the entry total from
	 * UnZipFolder.
	 */
	public native static void nativeOnOBBMainFileUnzipping(int unzipCount,
															  int zipFileCount);

	/**
	 * The three fields below pass the source, destination and entry count from UnZipFolder to
	 * DoUnZipFolder on the worker thread.
	 */
	private static String obbUnZipSrc;

	private static String obbUnZipDest;

	private static int obbZipFileCount;

	public static void UnZipFolder(final String zipFileString,
			final String outPutPath) throws Exception {
		// zipFileString is a name relative to the app's expansion directory, joined directly to
		// GetOBBFileHomeDir, which ends in a separator.
		String srcZipFile = GetOBBFileHomeDir() + zipFileString;
		System.out
				.println("==============[GameActivityJODO][UnZipFolder]==========1= srcZipFile:"
						+ srcZipFile);

		obbUnZipSrc = srcZipFile;
		obbUnZipDest = outPutPath;
		// Opening the archive here counts entries for progress totals, and a missing or unreadable
		// archive throws to the caller before any work is started.
		ZipFile zipFile = new ZipFile(srcZipFile);
		obbZipFileCount = zipFile.size();
		zipFile.close();

		// Source and destination live in statics, so a second call before this runs replaces them.
		// A failed extraction is only logged: the engine's callback carries no error.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					DoUnZipFolder();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public static String GetOBBFileHomeDir() {
		return Environment.getExternalStorageDirectory()
				+ "/Android/obb/" + app.getPackageName() + "/";
	}

	/**
	 * Streams every entry, calling the native progress callback before each one: a three-entry
	 * archive reports (1,3), (2,3), (3,3), and the final log shows c:4. Directory entries are
	 * created, file entries are copied 1 KB at a time, and any exception goes to the caller.
	 */
	public static void DoUnZipFolder() throws Exception {
		System.out
				.println("==============[GameActivityJODO][DoUnZipFolder]==========1= ");

		String zipFileString = obbUnZipSrc;
		String outPutPath = obbUnZipDest;
		ZipInputStream inZip = new ZipInputStream(new FileInputStream(
				zipFileString));
		ZipEntry zipEntry;
		String szName = "";
		int count = 1;
		while ((zipEntry = inZip.getNextEntry()) != null) {
			szName = zipEntry.getName();
			nativeOnOBBMainFileUnzipping(count++, obbZipFileCount);

			if (zipEntry.isDirectory()) {
				// strip the trailing separator from the directory name
				szName = szName.substring(0, szName.length() - 1);
				File folder = new File(outPutPath + File.separator + szName);
				// Entries whose canonical path does not begin with outPutPath, such as "../x", are
				// skipped, as are their file counterparts below.
				if (!folder.getCanonicalPath().startsWith(outPutPath))
					continue;

				folder.mkdirs();
			} else {
				File file = new File(outPutPath + File.separator + szName);
				if (!file.getCanonicalPath().startsWith(outPutPath))
					continue;
				file.createNewFile();
				// get the output stream of the file
				FileOutputStream out = new FileOutputStream(file);
				int len;
				byte[] buffer = new byte[1024];
				// read (len) bytes into buffer
				while ((len = inZip.read(buffer)) != -1) {
					// write (len) byte from buffer at the position 0
					out.write(buffer, 0, len);
					out.flush();
				}
				out.close();
			}
		}
		inZip.close();
		System.out
				.println("==============[GameActivityJODO][DoUnZipFolder]========== c:"
						+ count + "  obbZipFileCount:" + obbZipFileCount);
	}

	public static String GetPackageName() {
		return app.getPackageName();
	}

	/**
	 * Returns 0 if the package lookup fails.
	 */
	public static int GetPackageVersionCode() {

		try {
			return app.getPackageManager().getPackageInfo(
							app.getPackageName(),
							0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static native void okPressed(int tag);

	public static native void cancelPressed(int tag);

	/**
	 * Registration order decides notification order; the add and remove methods use contains(), so
	 * a listener appears at most once, and both return false when nothing changes.
	 */
	private static List<MessageBoxListener> msgBoxListeners = new ArrayList<MessageBoxListener>();

	public static boolean addMsgBoxListener(MessageBoxListener listener) {
		if (!msgBoxListeners.contains(listener)) {
			return msgBoxListeners.add(listener);
		}
		return false;
	}

	public static boolean removeMsgBoxListener(MessageBoxListener listener) {
		if (msgBoxListeners.contains(listener)) {
			return msgBoxListeners.remove(listener);
		}
		return false;
	}

	/**
	 * Builds the dialog on the UI thread. A negative button is added only when btnCount is over 1,
	 * and the positive button is always added. Each press calls the native callback first, then
	 * every registered listener in order, each with the same tag.
	 */
	public static void showDialog(final String title, final String text,
			final int tag, final int btnCount) {
		Log.i("test", "showDialog title = " + title + ", text = " + text
				+ ", tag = " + tag + ", btnCount = " + btnCount);
		app.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder b = new AlertDialog.Builder(app)
						.setTitle(title).setMessage(text);
				if (btnCount > 1) {
					b.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									cancelPressed(tag);
									if (msgBoxListeners != null) {
										for (int i = 0, size = msgBoxListeners
												.size(); i < size; i++) {
											MessageBoxListener listener = msgBoxListeners
													.get(i);
											if (listener != null) {
												listener.cancelPressed(tag);
											}
										}
									}
								}
							});
				}
				b.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								okPressed(tag);
								if (msgBoxListeners != null) {
									for (int i = 0, size = msgBoxListeners
											.size(); i < size; i++) {
										MessageBoxListener listener = msgBoxListeners
												.get(i);
										if (listener != null) {
											listener.okPressed(tag);
										}
									}
								}
							}
						});
				b.show();
			}
		});
	}

	/**
	 * Only the connection timeout (10 s) is set. The body is returned when the status is 200 or
	 * the status line is missing; other statuses give null, and I/O errors propagate.
	 */
	public static String requestHttpGet(String httpUrl) throws Exception {
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpRequest = new HttpGet(httpUrl);
		int waitTime = 10000;// 超请求时限设置
		httpRequest.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
				waitTime);
		HttpResponse httpResponse = httpClient.execute(httpRequest);

		if (httpResponse != null) {
			StatusLine status = httpResponse.getStatusLine();
			int state = status != null ? status.getStatusCode()
					: HttpStatus.SC_OK;
			if (state == HttpStatus.SC_OK) {
				HttpEntity entity = httpResponse.getEntity();
				return EntityUtils.toString(entity);
			}
		}

		return null;
	}

	/**
	 * Deletes each listed old version's resource directory, on external storage when it is mounted
	 * and under the app's internal files directory otherwise.
	 */
	public void run() {
		String path = "";

		try {
			PackageManager packageManager = app.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					app.getPackageName(), 0);

			path = "/" + packageInfo.packageName + "/sqsd_resource";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Log.i("test", "delete  path 11");
		for (int i = 0; i < oldVersion.length; i++) {
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				File sdcardDir = Environment.getExternalStorageDirectory();
				final String pathnew = sdcardDir.getPath() + path + oldVersion[i];
				deleteDirectory(pathnew);
			} else {

				File dataDir = Environment.getDataDirectory();
				final String pathnew = dataDir.getPath() + "/data/"
						+ app.getPackageName() + "/files/sqsd_resource" + oldVersion[i];
				deleteDirectory(pathnew);
			}
		}
	}

	/**
	 * Each version here names one directory that run() tries to delete on every start.
	 */
	String[] oldVersion = { "2.3.0", "2.4.2", "2.4.3" };
}
