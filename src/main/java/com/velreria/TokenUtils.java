package com.velreria;

/**
 * Download addresses of the update files: the name under the storage space's address.
 */
public class TokenUtils {
    public String obtainTokenByUrl2(String spaceUrl, String fileName, String versionMode) {
        String base = spaceUrl == null ? "" : spaceUrl;
        return base.endsWith("/") ? base + fileName : base + "/" + fileName;
    }
}
