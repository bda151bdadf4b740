// Stand-in for outside code: settings for one MMFileHelper log file, made
// through the nested Builder.
package com.galravan.mmfile;

public class MMFileConfig {

    public final String cacheDir;
    public final String appId;
    public final String deviceId;
    public final MMLogInfo commonInfo;
    public final String logDir;
    public final DefaultMMFileUploader uploader;
    public final boolean isCrypt;
    public final boolean isCompress;
    public final int logUploadStrategy;
    public final String filePrefix;

    private MMFileConfig(Builder b) {
        this.cacheDir = b.cacheDir;
        this.appId = b.appId;
        this.deviceId = b.deviceId;
        this.commonInfo = b.commonInfo;
        this.logDir = b.logDir;
        this.uploader = b.uploader;
        this.isCrypt = b.isCrypt;
        this.isCompress = b.isCompress;
        this.logUploadStrategy = b.logUploadStrategy;
        this.filePrefix = b.filePrefix;
    }

    public static class Builder {
        private String cacheDir;
        private String appId;
        private String deviceId;
        private MMLogInfo commonInfo;
        private String logDir;
        private DefaultMMFileUploader uploader;
        private boolean isCrypt;
        private boolean isCompress;
        private int logUploadStrategy;
        private String filePrefix;

        public Builder cacheDir(String cacheDir) {
            this.cacheDir = cacheDir;
            return this;
        }

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder deviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder commonInfo(MMLogInfo commonInfo) {
            this.commonInfo = commonInfo;
            return this;
        }

        public Builder logDir(String logDir) {
            this.logDir = logDir;
            return this;
        }

        public Builder uploader(DefaultMMFileUploader uploader) {
            this.uploader = uploader;
            return this;
        }

        public Builder isCrypt(boolean isCrypt) {
            this.isCrypt = isCrypt;
            return this;
        }

        public Builder isCompress(boolean isCompress) {
            this.isCompress = isCompress;
            return this;
        }

        public Builder logUploadStrategy(int seconds) {
            this.logUploadStrategy = seconds;
            return this;
        }

        public Builder filePrefix(String filePrefix) {
            this.filePrefix = filePrefix;
            return this;
        }

        public MMFileConfig build() {
            return new MMFileConfig(this);
        }
    }
}
