package com.galmeto.engine.push;

public final class VideoFrame {
	/** frame data */
	private byte[] data;
	private long timestamp;  //Timestamp
	private int srcWidth;
	private int srcHeight;
	private int dataSize; 
	
	/**
	 * Constructor
	 * This is just a bean class 。。
	 * @param yuvData 	yuv Data
	 * @param dataSize 	size
	 * @param width		width (not stored)
	 * @param height	height (not stored)
	 * @param time		timestamp
	 */
	protected VideoFrame(byte[] yuvData, int dataSize, int width, int height, long time) {
		// With dataSize 0, data stays null. The stop marker uses this.
		if(dataSize > 0){
			data = new byte[dataSize];
		}
		// The copy is skipped when yuvData is null or too short. data is then left zero-filled,
		// but getDataSize() still reports dataSize.
		if(yuvData != null && dataSize <= yuvData.length){
			System.arraycopy(yuvData, 0, data, 0, dataSize);
		}
		timestamp = time;
		
		// width and height are ignored, so srcWidth and srcHeight are always 0.
		srcHeight = 0;
		srcWidth  = 0;
		this.dataSize = dataSize;
	}
	
	public final byte[] getData() {
		return data;
	}

	public final long getTimestamp() {
		return timestamp;
	}

	private int getSrcWidth() {
		return srcWidth;
	}

	private int getSrcHeight() {
		return srcHeight;
	}
	
	public final int getDataSize() {
		return dataSize;
	}
}
