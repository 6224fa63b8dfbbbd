package com.prinetro.fire233.download;

/**
 * Posted on EventBus when a download is done: the file is baseFilePath + baseFileName.
 */
public class DownloadBaseInfo {

    /**
     * Ends with the file separator, so plain concatenation gives the full path.
     */
    public final String baseFilePath;
    public final String baseFileName;

    public DownloadBaseInfo(String baseFilePath, String baseFileName) {
        this.baseFilePath = baseFilePath;
        this.baseFileName = baseFileName;
    }
}
