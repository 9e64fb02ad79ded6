// Replacement for TakePhoto 4.x's LubanOptions (not served by Maven Central): compression limits.
// This replacement does not compress, so the builder accepts the limits and nothing reads them.
package com.jph.takephoto.model;

public class LubanOptions {

    public static class Builder {

        public Builder setMaxWidth(int maxWidth) {
            return this;
        }

        public Builder setMaxHeight(int maxHeight) {
            return this;
        }

        public Builder setMaxSize(int maxSize) {
            return this;
        }

        public LubanOptions create() {
            return new LubanOptions();
        }
    }
}
