package com.vellefen.emojistudio.filepicker.model;

import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every item the picker and the editor menus show: a name, a path, an id, a thumbnail
 * (a path or a drawable resource), a count and how its children are shown.
 */
public abstract class baseElement implements Parcelable {

    /**
     * List shows rows with a name and an icon; Gallery shows a grid of thumbnails.
     */
    public enum ViewType { List, Gallery }

    /**
     * Name, path, id and thumbPath stay null until set.
     */
    private String name;
    private String path;
    private String id;
    private String thumbPath;
    /**
     * For example, a folder whose three pictures each call incrementCount reaches 3.
     */
    private int count = 0;
    /**
     * 0 stands for no drawable, since 0 is never a valid resource id.
     */
    private int thumbResource = 0;
    private ViewType viewType = ViewType.List;
    /**
     * Not parcelled, so an element rebuilt from a parcel has no children.
     */
    private final List<baseElement> children = new ArrayList<>();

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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void incrementCount() {
        count++;
    }

    public int getThumbResource() {
        return thumbResource;
    }

    public void setThumbResource(int thumbResource) {
        this.thumbResource = thumbResource;
    }

    public ViewType getViewType() {
        return viewType;
    }

    public void setViewType(ViewType viewType) {
        this.viewType = viewType;
    }

    /**
     * This is the live list, and callers add children through it.
     */
    public List<baseElement> getChildren() {
        return children;
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors.
        return 0;
    }
}
