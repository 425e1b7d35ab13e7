package com.obterix.move.net.netengine;

/**
 * 传输结果的内存缓冲，由 CNetHttpTransfer 在完成前填入
 */
public class BufferData {

	private byte[] byteBuffer;

	public BufferData() {
	}

	public byte[] getByteBuffer() {
		return byteBuffer;
	}

	public void setByteBuffer(byte[] byteBuffer) {
		this.byteBuffer = byteBuffer;
	}
}
