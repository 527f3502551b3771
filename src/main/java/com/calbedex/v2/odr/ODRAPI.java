package com.calbedex.v2.odr;

import android.content.Context;
import android.util.Log;

import com.calbedex.v2.odr.impl.IReportHandler;

import org.json.JSONObject;

/**
 * Entry point of the offline report store (ODR). Holds the one IReportHandler, which sends each
 * report and keeps undelivered ones in its database until they go through.
 */
public class ODRAPI {
	private static final String TAG = "ODR_ODRAPI";

	private static volatile IReportHandler mReportHandler;

	private ODRAPI() {
	}

	/**
	 * Creates the handler on the first call. Every call passes context to its initialize.
	 */
	public static void initialize(Context context) {
		synchronized (ODRAPI.class) {
			if (mReportHandler == null) {
				mReportHandler = new IReportHandler();
			}
		}
		mReportHandler.initialize(context);
	}

	/**
	 * Hands one report to the handler as JSON text with "method", "url" and, when data is not
	 * null, "http_request_params". A report submitted before initialize is logged and dropped.
	 */
	public static void submitReportTask(Context ctx, String method, String url, String data, boolean isexit) {
		IReportHandler handler = mReportHandler;
		if (handler == null) {
			Log.e(TAG, "submitReportTask before initialize, report dropped: " + url);
			return;
		}
		String reportInfos;
		try {
			JSONObject reportInfosJson = new JSONObject();
			reportInfosJson.put("method", method);
			reportInfosJson.put("url", url);
			reportInfosJson.put("http_request_params", data);
			reportInfos = reportInfosJson.toString();
		} catch (Exception e) {
			Log.e(TAG, "submitReportTask error:" + e.getMessage());
			return;
		}
		handler.submitReportTask(ctx, reportInfos, isexit);
	}
}
