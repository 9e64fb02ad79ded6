// Replacement for TakePhoto 4.x's TakePhotoOptions (not served by Maven Central): picker
// settings. This replacement always uses the system picker and returns the image as stored, so
// the builder accepts the settings and nothing reads them.
package com.jph.takephoto.model;

public class TakePhotoOptions {

    public static class Builder {

        public Builder setWithOwnGallery(boolean withOwnGallery) {
            return this;
        }

        public Builder setCorrectImage(boolean correctImage) {
            return this;
        }

        public TakePhotoOptions create() {
            return new TakePhotoOptions();
        }
    }
}
