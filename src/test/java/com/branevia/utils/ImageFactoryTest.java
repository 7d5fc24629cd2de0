/*
 * Checks that ImageFactory loads an image from a path or a file URL, optionally scales it, draws
 * on it through its graphics field and saves it as JPEG. It also checks that a missing file fails
 * instead of hanging. Pixel colours are compared loosely because JPEG is lossy.
 */
package com.branevia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImageFactoryTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Allows up to 40 per channel, which absorbs JPEG error.
	 */
	static boolean near(int rgb, Color c) {
		Color p = new Color(rgb);
		return Math.abs(p.getRed() - c.getRed()) < 40 && Math.abs(p.getGreen() - c.getGreen()) < 40
				&& Math.abs(p.getBlue() - c.getBlue()) < 40;
	}

	@Test
	public void loadsScalesDrawsAndWritesJpeg() throws Exception {
		// The left half is red and the right half blue.
		BufferedImage src = new BufferedImage(80, 40, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 80; x++)
			for (int y = 0; y < 40; y++)
				src.setRGB(x, y, x < 40 ? Color.RED.getRGB() : Color.BLUE.getRGB());
		File png = tmp.newFile("in.png");
		ImageIO.write(src, "png", png);

		ImageFactory image = new ImageFactory();
		// Scaling by 0.5 turns 80×40 into 40×20. The probes at x 5 and 35 sit well away from the
		// seam at 20.
		image.loadImage(png.getPath(), 0.5);
		File jpg = tmp.newFile("out.jpg");
		image.saveImage(jpg.getPath());
		BufferedImage out = ImageIO.read(jpg);
		assertEquals(40, out.getWidth());
		assertEquals(20, out.getHeight());
		assertTrue(near(out.getRGB(5, 10), Color.RED));
		assertTrue(near(out.getRGB(35, 10), Color.BLUE));

		image = new ImageFactory();
		// File URL form with no scale, so the size stays 80 wide.
		image.loadImage("file://" + png.getAbsolutePath());
		image.graphics.setColor(Color.GREEN);
		image.graphics.fillRect(0, 0, 10, 10);
		image.saveImage(jpg.getPath());
		out = ImageIO.read(jpg);
		assertEquals(80, out.getWidth());
		assertTrue(near(out.getRGB(3, 3), Color.GREEN));
		assertTrue(near(out.getRGB(20, 30), Color.RED));
	}

	/**
	 * Fails if loading hangs for 10 s, and expects an exception.
	 */
	@Test(timeout = 10000, expected = Exception.class)
	public void missingImageFails() throws Exception {
		new ImageFactory().loadImage(new File(tmp.getRoot(), "none.png").getPath());
	}
}
