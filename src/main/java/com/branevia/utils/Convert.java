package com.branevia.utils;

public class Convert {

	private static final byte[] HEX = "0123456789ABCDEF".getBytes();

	/**
	 * Swaps the byte order of an int, turning a little-endian int read from the SMS wire into a
	 * Java int.
	 */
	public static int WinToJava(int winInt) {
		return Integer.reverseBytes(winInt);
	}

	/**
	 * The reverse of WinToJava: an int written by DataOutputStream then lands little-endian.
	 */
	public static int JavaToWin(int javaInt) {
		return Integer.reverseBytes(javaInt);
	}

	// 16进制串转为字节数组, "4F60" gives 0x4F 0x60
	public static byte[] hexStringToByteArray(String hex) {
		byte[] ret = new byte[hex.length() / 2];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return ret;
	}

	// 一个字节的两位16进制字符
	public static byte[] byteToHex(byte b) {
		return new byte[] { HEX[(b >> 4) & 0x0F], HEX[b & 0x0F] };
	}
}
