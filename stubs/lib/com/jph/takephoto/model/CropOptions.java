// Replacement for TakePhoto 4.x's CropOptions (not served by Maven Central): crop settings. This
// replacement does not crop, so the builder accepts the settings and nothing reads them.
package com.jph.takephoto.model;

public class CropOptions {

    public static class Builder {

        public Builder setAspectX(int aspectX) {
            return this;
        }

        public Builder setAspectY(int aspectY) {
            return this;
        }

        public Builder setOutputX(int outputX) {
            return this;
        }

        public Builder setOutputY(int outputY) {
            return this;
        }

        public Builder setWithOwnCrop(boolean withOwnCrop) {
            return this;
        }

        public CropOptions create() {
            return new CropOptions();
        }
    }
}
