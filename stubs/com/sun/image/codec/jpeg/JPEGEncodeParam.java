/*
 * Stand-in for com.sun.image.codec.jpeg (see JPEGCodec): the encoding settings, here javax.imageio's
 * defaults.
 */
package com.sun.image.codec.jpeg;

public class JPEGEncodeParam {
}
