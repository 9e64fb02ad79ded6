/*
 * View-type codes for chat message rows, giving each kind of message a left and a right layout.
 */
package com.torsavio.social.model.viewtype;

public class MessageTypeEntity {
    /**
     * Each left code is even, and its right counterpart is the next odd number.
     */
    public static final int MESSAGE_TEXT_TYPE_LEFT = 0;
    public static final int MESSAGE_TEXT_TYPE_RIGHT = 1;
    public static final int MESSAGE_IMAGE_TYPE_LEFT = 2;
    public static final int MESSAGE_IMAGE_TYPE_RIGHT = 3;
    public static final int MESSAGE_AUDIO_TYPE_LEFT = 4;
    public static final int MESSAGE_AUDIO_TYPE_RIGHT = 5;
    public static final int MESSAGE_VIDIO_TYPE_LEFT = 6;
    public static final int MESSAGE_VIDIO_TYPE_RIGHT = 7;

    public static final int MESSAGE_VIDIO_CHAT_TYPE_LEFT = 8;
    public static final int MESSAGE_VIDIO_CHAT_TYPE_RIGHT = 9;
}
