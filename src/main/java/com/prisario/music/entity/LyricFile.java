/*
 * Describes a file-system entry, file or directory, by name, parent directory, absolute path,
 * directory flag, last-modified time and a type code, and can be passed around as a Parcelable.
 * Equality compares only the path, through CommonUtils.isEqual.
 */
package com.prisario.music.entity;

import app.common.CommonUtils;
import app.model.OperationTarget;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class LyricFile implements Parcelable, OperationTarget {

    private long lastModified;
    private int type;
    private String fileName;
    private String path;
    private boolean directory;
    private String parentDir;


    public long getLastModified() {
        return lastModified;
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
     * Name, parent, absolute path and directory flag are read from the File here; lastModified and
     * type stay 0. File.getParent returns null when the path has no parent part.
     */
    public LyricFile(File f) {
        setFileName(f.getName());
        setParentDir(f.getParent());
        setPath(f.getAbsolutePath());
        setDirectory(f.isDirectory());
    }

    public String getPath() {
        return path;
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
        return CommonUtils.isEqual(path, that.path);
    }

    @Override
    public int hashCode() {
        // Every instance hashes to 0, which stays consistent with path-based equals, because equal
        // paths always give equal hashes.
        return 0;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }


    public void setParentDir(String parentDir) {
        this.parentDir = parentDir;
    }




    public void setPath(String path) {
        this.path = path;
    }


    public void setFileName(String fileName) {
        this.fileName = fileName;
    }


    /**
     * The order here must match the Parcel constructor below: lastModified, fileName, path,
     * parentDir, the directory byte, then type.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.lastModified);
        dest.writeString(this.fileName);
        dest.writeString(this.path);
        dest.writeString(this.parentDir);
        // The directory flag is sent as one byte, 1 or 0, and read back with != 0.
        dest.writeByte(directory ? (byte) 1 : (byte) 0);
        dest.writeInt(this.type);
    }

    protected LyricFile(Parcel in) {
        this.lastModified = in.readLong();
        this.fileName = in.readString();
        this.path = in.readString();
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
