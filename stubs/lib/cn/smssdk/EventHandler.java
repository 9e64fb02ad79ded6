// Replacement for MobTech SMSSDK 2.x's EventHandler (not served by Maven Central): receives the
// SMSSDK results on the main thread.
package cn.smssdk;

public abstract class EventHandler {

    /**
     * @param event  one of SMSSDK.EVENT_*
     * @param result SMSSDK.RESULT_COMPLETE or SMSSDK.RESULT_ERROR
     * @param data   null when complete; a Throwable on error
     */
    public abstract void afterEvent(int event, int result, Object data);
}
