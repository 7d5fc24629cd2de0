/*
 * Loads an image from a URL or file path, draws it, optionally scaled, into an RGB BufferedImage,
 * and writes that buffer out as JPEG to a stream or file. loadImage, or createImage for a blank
 * canvas, must run before outputImage or saveImage, because both encode imageBuf. The public
 * graphics field exposes that buffer's Graphics2D for further drawing. A scale set through the
 * two-argument loadImage stays on the instance for later calls.
 */
package com.branevia.utils;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;


public class ImageFactory {

    /**
     * Multiplier for both the canvas size and the drawing; it stays 1.0 until loadImage sets it.
     */
    private double scale = 1.0;

    Image image;

    private BufferedImage imageBuf = null;

    public Graphics2D graphics = null;

    public void createImage(int nWidth, int nHeight) {
        // Sizes are truncated after scaling; e.g. 333x200 at 0.5 gives a 166x100 canvas.
        imageBuf = new BufferedImage((int) (nWidth * scale), (int) (nHeight * scale),
                BufferedImage.TYPE_INT_RGB);
        graphics = imageBuf.createGraphics();
    }

    public void loadImage(String sImagePath, double dScale) throws Exception {
        scale = dScale;
        loadImage(sImagePath);
    }

    public void loadImage(String sImagePath) throws Exception {
        // A "://" after the first character marks a URL; anything else is treated as a file path.
        if (sImagePath.indexOf("://") > 0) {
            URL url = new URL(sImagePath);
            image = Toolkit.getDefaultToolkit().getImage(url);
        } else {
            image = Toolkit.getDefaultToolkit().getImage(sImagePath);
        }
        // Toolkit loads asynchronously; wait until the width is known, or the load fails
        if (image != null) {
            // Polls every 100 ms with no limit on the total wait, leaving only when a width
            // appears or ERROR/ABORT is reported.
            while (image.getWidth(null) == -1) {
                if ((Toolkit.getDefaultToolkit().checkImage(image, -1, -1, null)
                        & (ImageObserver.ERROR | ImageObserver.ABORT)) != 0) {
                    throw new Exception("图片加载失败:" + sImagePath);
                }
                Thread.sleep(100);
            }
        }
        createImage(image.getWidth(null), image.getHeight(null));
        // Scaling the Graphics2D lets the full-size image be drawn into the canvas that was
        // already sized by scale.
        graphics.scale(scale, scale);
        graphics.drawImage(image, 0, 0, null);
    }

    public void outputImage(OutputStream outputStream) throws Exception {
        JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(outputStream);
        // Uses the default encode parameters for the buffer; the stream is flushed but left open
        // for the caller.
        JPEGEncodeParam jep = JPEGCodec.getDefaultJPEGEncodeParam(imageBuf);
        encoder.encode(imageBuf, jep);
        outputStream.flush();
    }

    public void saveImage(String sFile) throws Exception {
        // The file stream is closed even when encoding throws.
        OutputStream outputStream = new FileOutputStream(sFile);
        try {
            outputImage(outputStream);
        } finally {
            outputStream.close();
        }
    }

    public Image getImage() {
        return image;
    }

}
