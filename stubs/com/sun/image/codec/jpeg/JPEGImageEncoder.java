/*
 * Stand-in for com.sun.image.codec.jpeg (see JPEGCodec): encodes an image as JPEG onto a stream.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class JPEGImageEncoder {

	private OutputStream out;

	JPEGImageEncoder(OutputStream out) {
		this.out = out;
	}

	public void encode(BufferedImage image, JPEGEncodeParam param) throws IOException {
		if (!ImageIO.write(image, "jpeg", out)) {
			throw new IOException("no JPEG writer for this image");
		}
	}
}
