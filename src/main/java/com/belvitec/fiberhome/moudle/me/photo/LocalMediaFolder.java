/*
 * Holds one album folder for the image picker: a display name, an absolute directory path, a
 * preview image path, a count and the media in it. LocalMediaLoader fills it and keeps imageNum in
 * step with images by raising the count once for each added item. The aggregate "all images"
 * folder has no path.
 */
package com.belvitec.fiberhome.moudle.me.photo;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册中的一个文件夹
 */
public class LocalMediaFolder {
    private String name;
    private String path;
    private String firstImagePath;
    private int imageNum;
    /**
     * Starts as an empty mutable list so the loader can add to it directly. setImages replaces the
     * list object itself instead of copying into it.
     */
    private List<LocalMedia> images = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFirstImagePath() {
        return firstImagePath;
    }

    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }

    public int getImageNum() {
        return imageNum;
    }

    public void setImageNum(int imageNum) {
        this.imageNum = imageNum;
    }

    public List<LocalMedia> getImages() {
        return images;
    }

    public void setImages(List<LocalMedia> images) {
        this.images = images;
    }
}
