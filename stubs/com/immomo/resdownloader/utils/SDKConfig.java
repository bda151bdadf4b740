// Stand-in for the outside resource downloader library (com.immomo.resdownloader):
// the app configuration the downloader asks for; here only the app id.
package com.immomo.resdownloader.utils;

public abstract class SDKConfig {
    public abstract String getAppId();
}
