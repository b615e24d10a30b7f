package com.velsavio.rate;

/**
 * What MessageBox's handler needs to show, hide or close one dialog.
 */
class DialogMessage {
    final int msgId;
    String title;
    String message;
    boolean cancelable;
    String[] buttonTitles;

    DialogMessage(int msgId) {
        this.msgId = msgId;
    }
}
