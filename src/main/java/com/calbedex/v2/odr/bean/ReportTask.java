package com.calbedex.v2.odr.bean;

/**
 * One report request: method, url, params and head as sent, plus the bookkeeping ServiceDB and
 * IReportHandler keep for it. reportCount and recordId are public because ServiceDB raises and
 * reads them directly.
 */
public class ReportTask {

	private String method;
	private String url;
	private String requestParams;
	/**
	 * The head object as JSON text, or null when the report has none.
	 */
	private String requestHead;
	/**
	 * How many times the report has been stored or retried.
	 */
	public int reportCount;
	/**
	 * The _id of the stored row, or -1 after a failed insert.
	 */
	public int recordId;
	private boolean reportSucceed;

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getRequestParams() {
		return requestParams;
	}

	public void setRequestParams(String requestParams) {
		this.requestParams = requestParams;
	}

	public String getRequestHead() {
		return requestHead;
	}

	public void setRequestHead(String requestHead) {
		this.requestHead = requestHead;
	}

	public int getReportCount() {
		return reportCount;
	}

	public void setReportCount(int reportCount) {
		this.reportCount = reportCount;
	}

	public int getRecordId() {
		return recordId;
	}

	public void setRecordId(int recordId) {
		this.recordId = recordId;
	}

	public boolean getReportSucceed() {
		return reportSucceed;
	}

	public void setReportSucceed(boolean reportSucceed) {
		this.reportSucceed = reportSucceed;
	}
}
