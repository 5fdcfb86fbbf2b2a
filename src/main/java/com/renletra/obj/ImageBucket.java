/*
 * One album of the device (a MediaStore bucket): its name and its pictures.
 */
package com.renletra.obj;

import java.util.LinkedList;

public class ImageBucket {
    private String bucketName;
    private LinkedList<ImageItem> imageList = new LinkedList<ImageItem>();

    public ImageBucket(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getBucketName() {
        return bucketName;
    }

    public LinkedList<ImageItem> getImageList() {
        return imageList;
    }
}
