/*
 * Collects device details, log lines and runtime reports into one JSON document, keeps it in a log
 * file under the game root, and uploads it as a form field on a background thread. The singleton
 * from get must first receive setEgretLogLab, which fixes the file and loads earlier entries,
 * before postLog or postRuntime run, since collectLog reads logFile. init adds device fields, and
 * nothing is posted while the device object is still empty. Uploads are gated by canPost, which is
 * only ever cleared, so each instance sends at most one request.
 */
package org.egret.egretframeworknative;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EgretLogLab {
	private static final String TAG = "EgretLogLab";

	private static final String EGRET_LOG_FILE = "egret.log";
	private static final String LOG_SERVER_URL = "https://log.example/test/www/post.php";

	// json key
	private static final String JSON_OBJECT_DEVICE = "device";
	private static final String JSON_BRAND = "brand";
	private static final String JSON_MODEL = "model";
	private static final String JSON_ANDROID = "android";
	private static final String JSON_ID = "id";
	private static final String JSON_RUNTIME = "runtime";
	private static final String JSON_ARRAY_LOG = "log";
	private static final String JSON_ARRAY_RUNTIME = "runtime";

	private static EgretLogLab instance = null;
	private File				logFile;
	/**
	 * Cleared just before an upload starts and never set back here, so later posts still record
	 * entries but send nothing.
	 */
	private boolean				canPost		= true;
	private JSONObject			device		= new JSONObject();
	private JSONArray			logs		= new JSONArray();
	private JSONArray			runtimes	= new JSONArray();

	private EgretLogLab() {
	}

	public static synchronized EgretLogLab get() {
		if (instance == null) {
			instance = new EgretLogLab();
		}
		return instance;
	}

	public synchronized void init(Context appContext) {
		try {
			device.put(JSON_BRAND, Build.BRAND);
			device.put(JSON_MODEL, Build.MODEL);
			device.put(JSON_ANDROID, Build.VERSION.SDK_INT);
			TelephonyManager _TelephonyMgr = (TelephonyManager) appContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			device.put(JSON_ID, _TelephonyMgr.getDeviceId());
		} catch (JSONException jsone) {
			jsone.printStackTrace();
		}
	}

	public void setEgretLogLab(String egretRoot, String version) {
		// RUNTIME_VERSION
		try {
			device.put(JSON_RUNTIME, version);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Only the path is set here: when the file is missing, loadLog merely creates its parent
		// folders, and collectLog writes only to a file that already exists.
		logFile = new File(egretRoot, EGRET_LOG_FILE);
		loadLog();
	}

	private void loadLog() {

		if (!logFile.exists()) {
			createLog();
		} else {
			try (FileInputStream in = new FileInputStream(logFile);
					DataInputStream dataIn = new DataInputStream(in)) {
				// readUTF expects the two-byte length prefix that saveLog's writeUTF writes; any
				// read or parse error falls to clearLog, which rewrites the file as {} and empties
				// both arrays.
				String content = dataIn.readUTF();
				Log.i(TAG, content);
				JSONObject saves = new JSONObject(new JSONTokener(content));
				if (saves.has(JSON_ARRAY_LOG)) {
					logs = saves.getJSONArray(JSON_ARRAY_LOG);
				}
				if (saves.has(JSON_ARRAY_RUNTIME)) {
					runtimes = saves.getJSONArray(JSON_ARRAY_RUNTIME);
				}
			} catch (Exception e) {
				e.printStackTrace();
				clearLog();
			}
		}
	}

	private void createLog() {
		File logRoot = new File(logFile.getParent());
		if (!logRoot.exists()) {
			logRoot.mkdirs();
		}
	}

	/**
	 * The arrays are reset only when the empty object was written, so a failed write keeps the
	 * in-memory entries.
	 */
	private boolean clearLog() {
		JSONObject nullObj = new JSONObject();
		boolean ret = saveLog(nullObj.toString());
		if (ret) {
			logs = new JSONArray();
			runtimes = new JSONArray();
		}
		return ret;
	}

	private boolean saveLog(String content) {
		try (FileOutputStream out = new FileOutputStream(logFile);
				DataOutputStream dataOut = new DataOutputStream(out)) {
			// writeUTF throws for text whose modified UTF-8 form exceeds 65535 bytes, so an
			// oversized log makes this return false.
			dataOut.writeUTF(content);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return false;
		}
		return true;
	}

	public static void postRuntime(String runtime) {
		if (instance != null) {
			instance.postSaves(null, runtime);
		} else {
			Log.e(TAG, "not instance!");
		}
	}

	public void postLog(String log) {
		postSaves(log, null);
	}

	private synchronized void postSaves(String log, String runtime) {
		// device gains its first key from setEgretLogLab or init; until then nothing is collected
		// or posted.
		if (device.length() == 0) {
			Log.e(TAG, "no device state log");
			return;
		}

		String _content = null;
		try {
			_content = collectLog(log, runtime);
		} catch (JSONException e) {
			e.printStackTrace();
			clearLog();
			return;
		}

		// Content is built and saved before canPost is checked, so entries reach the file even
		// after the single upload has gone out.
		if (_content.length() <= 0 || canPost == false) {
			return;
		}

		canPost = false;
		Log.i(TAG, _content);
		// The one-argument encode uses the platform default charset; the system property
		// egret.log.url, when set, replaces the default endpoint.
		final String _param = "runtime=" + URLEncoder.encode(_content);
		new Thread(new Runnable() {
			public void run() {
				postContent(System.getProperty("egret.log.url", LOG_SERVER_URL), _param);
			}
		}).start();
	}

	private String collectLog(String log, String runtime) throws JSONException {

		putArrayItem(logs, log);
		putArrayItem(runtimes, runtime);

		// Nothing is sent only when the file exists, no log entries are held and this call brought
		// no runtime report. Example: with no file yet, postLog(null) still yields the device
		// block with two empty arrays.
		if (logFile.exists() && logs.length() == 0 && (runtime == null || runtime.length() == 0)) {
			return "";
		}

		JSONObject result = new JSONObject();
		result.put(JSON_OBJECT_DEVICE, device);
		result.put(JSON_ARRAY_LOG, logs);
		result.put(JSON_ARRAY_RUNTIME, runtimes);

		if (logFile.exists()) {
			saveLog(result.toString());
		}
		return result.toString();
	}

	private void putArrayItem(JSONArray arr, String value)
			throws JSONException {
		if (value != null && value.length() > 0) {
			// Appends at the end; null and empty strings are dropped.
			arr.put(arr.length(), value);
		}
	}

	/**
	 * Sends param as the request body and returns the response lines joined without line breaks,
	 * or whatever was read before an exception; the connection and both streams are released in
	 * the finally block.
	 */
	public String postContent(String url, String param) {
		HttpURLConnection conn = null;
		PrintWriter out = null;
		BufferedReader in = null;
		String result = "";
		try {
			URL realUrl = new URL(url);
			// 打开和URL之间的连接
			conn = (HttpURLConnection) realUrl
					.openConnection();
			conn.setDoOutput(true);
			out = new PrintWriter(conn.getOutputStream());
			// 发送请求参数
			out.print(param);
			// flush输出流的缓冲
			out.flush();
			// 定义BufferedReader输入流来读取URL的响应
			in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line;
			while ((line = in.readLine()) != null) {
				result += line;
			}

		} catch (Exception e) {
			System.out.println("发送 POST 请求出现异常！" + e);
			e.printStackTrace();
		}
		// 使用finally块来断开连接、关闭输出流、输入流
		finally {
			try {
				if (conn != null) {
					conn.disconnect();
				}
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return result;
	}
}
