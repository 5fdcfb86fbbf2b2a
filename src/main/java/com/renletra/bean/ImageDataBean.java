/*
 * One frame of an emoticon: the image bytes read from assets/emotion.zip.
 */
package com.renletra.bean;

public class ImageDataBean {
    public byte[] data;
}
