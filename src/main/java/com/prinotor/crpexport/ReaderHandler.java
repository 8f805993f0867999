package com.prinotor.crpexport;

/**
 * Both implementations keep decoding state between handle calls, so buffers must arrive in order.
 */
public interface ReaderHandler {
	/*
	 * Processes a buffer of audio samples.
	 * @param recBuffer a buffer containing audio samples
	 * @param recd a count of valid samples stored in buffer
	 * @return true if automatic reading should be stopped
	 */
	public boolean handle(short[] recBuffer, int recd);
	
	/*
	 * Resets any open automatic reading.
	 */
	public void reset();
}
