// Stand-in for the outside resource downloader library (com.immomo.resdownloader):
// callback adapter for resource loading; both callbacks do nothing unless overridden.
package com.immomo.resdownloader;

public class ResourceCallbackAdapter {
    public void onSuccess() {
    }

    public void onFailed(String message) {
    }
}
