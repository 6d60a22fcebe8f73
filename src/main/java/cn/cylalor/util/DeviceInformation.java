package cn.cylalor.util;

import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class DeviceInformation {

	static final String TAG = DeviceInformation.class.getSimpleName();

	/**
	 * Logs each Build field, then returns them as one line of "KEY:value" pairs joined by '|' in
	 * fixed order, e.g. "BOARD:goldfish|BRAND:...|SDK_INT:28". UNKNOWN is always the literal
	 * "unknown", and TIME is Build.TIME in milliseconds.
	 */
	private static String getSystemInfo() {
		Log.i(TAG, "Build.BOARD:" + Build.BOARD);// The name of the underlying
													// board, like "goldfish".
		Log.i(TAG, "Build.BRAND:" + Build.BRAND);// The consumer-visible brand
													// with which the product/hardware
													// will be associated, if any.
		Log.i(TAG, "Build.CPU_ABI:" + Build.CPU_ABI);// The name of the
														// instruction set
														// (CPU type + ABI
														// convention) of native
														// code.
		Log.i(TAG, "Build.CPU_ABI2:" + Build.CPU_ABI2);// The name of the
														// second instruction
														// set (CPU type + ABI
														// convention) of native
														// code.
		Log.i(TAG, "Build.DEVICE:" + Build.DEVICE);// The name of the industrial
													// design.
		Log.i(TAG, "Build.DISPLAY:" + Build.DISPLAY);// A build ID string meant
														// for displaying to the
														// user
		Log.i(TAG, "Build.FINGERPRINT:" + Build.FINGERPRINT);// A string that
																// uniquely
																// identifies
																// this build.
		Log.i(TAG, "Build.HARDWARE:" + Build.HARDWARE);// The name of the
														// hardware (from the
														// kernel command line or
														// /proc).
		Log.i(TAG, "Build.ID:" + Build.ID);// Either a changelist number, or a
											// label like "M4-rc20".
		Log.i(TAG, "Build.MANUFACTURER:" + Build.MANUFACTURER);// The
																// manufacturer
																// of the
																// product/hardware.
		Log.i(TAG, "Build.MODEL:" + Build.MODEL);// The end-user-visible name
													// for the end product.
		Log.i(TAG, "Build.PRODUCT:" + Build.PRODUCT);// The name of the overall
														// product.
		Log.i(TAG, "Build.RADIO:" + Build.RADIO);//./getprop gsm.version.baseband
		// The serial is logged but not included in the returned string.
		Log.i(TAG, "Build.SERIAL:" + Build.SERIAL);// A hardware serial number,
													// if available.
		Log.i(TAG, "Build.TAGS:" + Build.TAGS);// Comma-separated tags
												// describing the build, like
												// "unsigned,debug".
		Log.i(TAG, "Build.TIME:" + Build.TIME);// Date build used.
												// System.currentTimeMillis()
		Log.i(TAG, "Build.TYPE:" + Build.TYPE);// The type of build, like "user"
												// or "eng".
		Log.i(TAG, "Build.UNKNOWN:" + "unknown");// A value used for
													// VERSION.INCREMENTAL
													// meaning "incremental
													// value is unknown".
		Log.i(TAG, "Build.USER:" + Build.USER);
		Log.i(TAG, "Build.VERSION:" + android.os.Build.VERSION.SDK_INT);// The
																		// user-visible
																		// SDK
																		// version
																		// of
																		// the
																		// framework;
																		// its
																		// possible
																		// values
																		// are
																		// defined
																		// in
																		// Build.VERSION_CODES.

		return String.format(
				"BOARD:%s|BRAND:%s|CPU_ABI:%s|CPU_ABI2:%s|DEVICE:%s|DISPLAY:%s|" + "FINGERPRINT:%s|HARDWARE:%s|ID:%s|"
						+ "MANUFACTURER:%s|MODEL:%s|PRODUCT:%s|RADIO:%s|TAGS:%s|"
						+ "TIME:%d|TYPE:%s|UNKNOWN:%s|USER:%s|SDK_INT:%s",
				Build.BOARD, Build.BRAND, Build.CPU_ABI, Build.CPU_ABI2, Build.DEVICE, Build.DISPLAY, Build.FINGERPRINT,
				Build.HARDWARE, Build.ID, Build.MANUFACTURER, Build.MODEL, Build.PRODUCT, Build.RADIO, Build.TAGS,
				Build.TIME, Build.TYPE, "unknown", Build.USER, Build.VERSION.SDK_INT);
	}

	/**
	 * Runs on its own thread because Android throws NetworkOnMainThreadException for network calls
	 * on the main thread. Failures are only logged, and nothing is returned to the caller.
	 */
	private static void sendRequest(final String url) {
		new Thread(new Runnable() {
			public void run() {
				try {
					/* 建立HTTPost对像 */
					HttpURLConnection httpRequest = (HttpURLConnection) new URL(
							"http://sdk.media-backend.example/record/device.do").openConnection();
					httpRequest.setRequestProperty("Cookie", null);
					httpRequest.setDoOutput(true);
					httpRequest.setRequestMethod("POST");
					// A reply that takes more than 10000 ms (10 s) to read ends in the logged
					// exception.
					httpRequest.setReadTimeout(10000);
					OutputStreamWriter writer = new OutputStreamWriter(httpRequest.getOutputStream());
					writer.write("name=demo_user&pass=PASSWORD_PLACEHOLDER");
					writer.flush();
					writer.close();
					// Reading the status code sends the request and waits for the reply; the body
					// is never read.
					httpRequest.getResponseCode();
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
			}
		}).start();
	}

	/**
	 * Returns "" when the connection fails or the status is not 200. Lines are joined without line
	 * breaks, and an IOException keeps whatever was read before it.
	 */
	private String getOutputFromUrl(String url) {
		StringBuffer stringBuffer = new StringBuffer("");
		BufferedReader buffer = null;
		try {
			InputStream inputStream = getHttpConnection(url);
			if (inputStream == null)
				return stringBuffer.toString();
			buffer = new BufferedReader(new InputStreamReader(inputStream));
			String s;
			while ((s = buffer.readLine()) != null)
				stringBuffer.append(s);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return stringBuffer.toString();

	}

	/**
	 * Returns the body stream only for HTTP 200; any other status or an exception gives null.
	 */
	private InputStream getHttpConnection(String url) {
		InputStream inputStream = null;
		int httpCode = -1;
		try {
			HttpURLConnection httpConnection = (HttpURLConnection) new URL(url).openConnection();
			httpConnection.setRequestMethod("GET");
			httpConnection.connect();
			httpCode = httpConnection.getResponseCode();
			if (httpCode == HttpURLConnection.HTTP_OK) {
				inputStream = httpConnection.getInputStream();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return inputStream;

	}

}
