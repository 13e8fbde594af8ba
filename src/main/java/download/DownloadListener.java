package download;

/**
 * Progress of a picture download. Finish codes: 0 done, 1 failed.
 */
public interface DownloadListener {

    void onDownloadStart(String url);

    void onDownloadProgress(String url, long complete, long count);

    void onDownloadFinish(String url, int code);
}
