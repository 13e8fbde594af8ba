package com.prisario.music.entity;

import app.common.CommonUtils;
import app.model.OperationTarget;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class LyricFile implements Parcelable, OperationTarget {

    /**
     * Despite its name, this field holds the last-modified time. The file path is in path2.
     */
    private long path;
    private int type;
    private String fileName;
    private String path2;
    private boolean directory;
    private String parentDir;


    public long getLastModified() {
        return path;
    }
    public String getParentDir() {
        return parentDir;
    }
    public LyricFile() {
    }

    public LyricFile(String path) {
        this(new File(path));
    }

    /**
     * This constructor does not set the last-modified time, so it stays 0. For a root path
     * getParent() returns null.
     */
    public LyricFile(File f) {
        setFileName(f.getName());
        setParentDir(f.getParent());
        setPath(f.getAbsolutePath());
        setDirectory(f.isDirectory());
    }

    public String getPath() {
        return path2;
    }


    public String getFileName() {
        return fileName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LyricFile that = (LyricFile) o;
        // Files are equal when their path strings match.
        return CommonUtils.isEqual(path2, that.path2);
    }

    @Override
    public int hashCode() {
        // Every instance hashes to 0, which stays consistent with the path-based equals.
        return 0;
    }

    public void setLastModified(long lastModified) {
        path = lastModified;
    }


    public void setParentDir(String parentDir) {
        this.parentDir = parentDir;
    }




    public void setPath(String path) {
        path2 = path;
    }


    public void setFileName(String fileName) {
        this.fileName = fileName;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor below.
        dest.writeLong(this.path);
        dest.writeString(this.fileName);
        dest.writeString(this.path2);
        dest.writeString(this.parentDir);
        dest.writeByte(directory ? (byte) 1 : (byte) 0);
        dest.writeInt(this.type);
    }

    protected LyricFile(Parcel in) {
        this.path = in.readLong();
        this.fileName = in.readString();
        this.path2 = in.readString();
        this.parentDir = in.readString();
        this.directory = in.readByte() != 0;
        this.type = in.readInt();
    }

    public static final Parcelable.Creator<LyricFile> CREATOR = new Parcelable.Creator<LyricFile>() {
        @Override
        public LyricFile createFromParcel(Parcel source) {
            return new LyricFile(source);
        }

        @Override
        public LyricFile[] newArray(int size) {
            return new LyricFile[size];
        }
    };
}
