/*
 * Integer codes for a message's send progress: none, sending, succeeded, failed.
 */
package com.torsavio.social.model.datatype;

public interface MessageState {
    int NO_STATE = 0;
    int SENDING = 1;
    int SENT_SUCCESSFULLY = 2;
    int SEND_FAILED = 3;
}
