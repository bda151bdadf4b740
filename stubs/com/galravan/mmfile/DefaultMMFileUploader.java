// Stand-in for outside code: the log upload server is not available here, so
// this uploader sends nothing and always reports failure.
package com.galravan.mmfile;

public class DefaultMMFileUploader {

    private final String mmuid;
    private final String appId;

    public DefaultMMFileUploader(String mmuid, String appId) {
        this.mmuid = mmuid;
        this.appId = appId;
    }

    public boolean upload(String file) {
        return false;
    }
}
