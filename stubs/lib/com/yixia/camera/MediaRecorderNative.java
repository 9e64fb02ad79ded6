// Plain stand-in for the yixia camera recorder (not served by Maven Central): the recorder the
// app creates; all its members are in MediaRecorderBase (see the API there).
package com.yixia.camera;

public class MediaRecorderNative extends MediaRecorderBase {
}
