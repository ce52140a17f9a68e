package com.android.objects;

/** A saved work: the path of its picture file. */
public class FrameData {
    public String path;

    public FrameData(String path) {
        this.path = path;
    }
}
