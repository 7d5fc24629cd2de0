/*
 * Stand-in for the JDK's old com.sun.image.codec.jpeg package, which Java 7 dropped and no
 * registry serves: only what ImageFactory calls, writing the JPEG through javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.OutputStream;

public class JPEGCodec {

	public static JPEGImageEncoder createJPEGEncoder(OutputStream out) {
		return new JPEGImageEncoder(out);
	}

	public static JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage image) {
		return new JPEGEncodeParam();
	}
}
