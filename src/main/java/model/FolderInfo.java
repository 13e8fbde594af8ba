package model;

/**
 * A folder of the file browser: how many songs and how many subfolders it holds.
 */
public class FolderInfo {

    private final int musicCount;
    private final int folderCount;

    public FolderInfo(int musicCount, int folderCount) {
        this.musicCount = musicCount;
        this.folderCount = folderCount;
    }

    public int getMusicCount() {
        return musicCount;
    }

    public int getFolderCount() {
        return folderCount;
    }
}
