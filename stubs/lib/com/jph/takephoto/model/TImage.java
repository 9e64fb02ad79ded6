// Replacement for TakePhoto 4.x's TImage (not served by Maven Central): one picked or taken
// image, by its file path. Serializable so that lists of it travel in Intents.
package com.jph.takephoto.model;

import java.io.Serializable;

public class TImage implements Serializable {

    private final String originalPath;

    public TImage(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }
}
