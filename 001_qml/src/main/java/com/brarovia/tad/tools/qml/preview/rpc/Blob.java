/*
 * Wraps one binary payload's byte array, storing and returning that same array without copying.
 */
package com.brarovia.tad.tools.qml.preview.rpc;

/**
 * One binary payload that follows a framed RPC message (file contents, rendered frames).
 */
public class Blob {

	private final byte[] bytes;

	public Blob(byte[] bytes) {
		this.bytes = bytes;
	}

	public byte[] getBytes() {
		return bytes;
	}
}
