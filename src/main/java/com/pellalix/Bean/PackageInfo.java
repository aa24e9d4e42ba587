package com.pellalix.Bean;

/**
 * The game package read from assets/game/resource/PackageInfo.txt.
 */
public class PackageInfo {

    private String spid;
    private String asset;

    public String getSpid() {
        return spid;
    }

    public String getAsset() {
        return asset;
    }
}
