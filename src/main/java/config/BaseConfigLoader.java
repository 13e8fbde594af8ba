package config;

import app.util.AppHolder;
import app.util.IoUtils;
import app.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import request.RequestManager;

/**
 * A config with three sources: a copy downloaded to a local file, the server, and the copy
 * bundled in the assets, used until a download succeeds.
 */
public abstract class BaseConfigLoader<T> {

    protected abstract String getAssetPath();

    protected abstract String getRemoteUrl();

    protected abstract String getLocalPath();

    protected abstract T parseConfig(InputStream stream) throws Exception;

    /**
     * The downloaded copy, else the bundled one; null when neither parses.
     */
    public T loadLocal() {
        File file = new File(getLocalPath());
        if (file.exists()) {
            T config = parse(file);
            if (config != null) {
                return config;
            }
        }
        InputStream stream = null;
        try {
            stream = AppHolder.getInstance().getContext().getAssets().open(getAssetPath());
            return parseConfig(stream);
        } catch (Exception e) {
            LogUtil.error("BaseConfigLoader", e);
            return null;
        } finally {
            IoUtils.closeQuietly(stream);
        }
    }

    /**
     * Fetches the server's copy into a temporary file and parses it; null when either fails.
     */
    public T loadRemote() {
        File file = new File(getLocalPath() + ".tmp");
        return RequestManager.download(getRemoteUrl(), file, null) ? parse(file) : null;
    }

    /**
     * Keeps the copy loadRemote fetched as the local one.
     */
    public boolean saveRemote() {
        File file = new File(getLocalPath() + ".tmp");
        return file.exists() && file.renameTo(new File(getLocalPath()));
    }

    private T parse(File file) {
        InputStream stream = null;
        try {
            stream = new FileInputStream(file);
            return parseConfig(stream);
        } catch (Exception e) {
            LogUtil.error("BaseConfigLoader", e);
            return null;
        } finally {
            IoUtils.closeQuietly(stream);
        }
    }
}
