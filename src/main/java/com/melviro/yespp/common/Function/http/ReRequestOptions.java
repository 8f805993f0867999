package com.melviro.yespp.common.Function.http;

public class ReRequestOptions {
	/**
	 * <pre>
	 * 	 Communication timeout time(Second unit)
	 * 	 DEFAULT 10 Second
	 * </pre>
	 */
	private int timeout = 10;

	/**
	 * <pre>
	 * Number of Communication retries
	 * DEFAULT 2 Count
	 * </pre>
	 */
	private int reRequestCount = 2;

	/**
	 * <pre>
	 * Sleep time before retrying while the network is suspended
	 * DEFAULT 3 Second
	 * </pre>
	 */
	private int suspendedSleepSec = 3;

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public int getReRequestCount() {
		return reRequestCount;
	}

	public void setReRequestCount(int maxExecutionCount) {
		this.reRequestCount = maxExecutionCount;
	}

	public int getSuspendedSleepSec() {
		return suspendedSleepSec;
	}

	/**
	 * <pre>
	 * DEFAULT 3 Second
	 * </pre>
	 * 
	 * @param suspendedWiteSec
	 *            sleep time in seconds
	 */
	public void setSuspendedSleepSec(int suspendedWiteSec) {
		this.suspendedSleepSec = suspendedWiteSec;
	}
}
