// Stand-in for the vendor animation library's network file types: the extension a fetched
// animation is cached under, and the temporary name used while it downloads.
package com.oplus.anim.network;

public enum FileExtension {
    JSON(".json"),
    ZIP(".zip");

    public final String extension;

    FileExtension(String extension) {
        this.extension = extension;
    }

    public String tempExtension() {
        return ".temp" + extension;
    }
}
