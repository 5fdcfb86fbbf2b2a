/*
 * One file to download: its id, its URL and a type, with the final and temporary paths that a
 * subclass names for it.
 */
package com.zallarix.lib.download;

import java.io.Serializable;

public abstract class DownloadingModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String id;
    private final String url;
    private final int type;

    public DownloadingModel(String id, String url, int type) {
        this.id = id;
        this.url = url;
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Where the finished file is kept.
     */
    public abstract String getFilePath();

    /**
     * Where the file is written while it downloads; it is renamed to getFilePath when complete.
     */
    public abstract String getTempFilePath();
}
