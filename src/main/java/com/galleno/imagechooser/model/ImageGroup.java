/*
 * Collects the image paths of one folder under a display name, in the order they are added;
 * getImages hands out the live list, so callers see and can change the group's contents.
 */
package com.galleno.imagechooser.model;

import java.util.ArrayList;

/**
 * 一个文件夹下的图片
 */
public class ImageGroup {
    // 文件夹名
    private String dirName;
    // 图片路径
    private ArrayList<String> images = new ArrayList<String>();

    public ImageGroup(String dirName) {
        this.dirName = dirName;
    }

    public String getDirName() {
        return dirName;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public void addImage(String path) {
        images.add(path);
    }

    /**
     * 第一张图片的路径，作为封面
     */
    public String getFirstImgPath() {
        return images.isEmpty() ? null : images.get(0);
    }

    public int getImageCount() {
        return images.size();
    }
}
