/*
 * Clears the back history of the assigned widget's web view; widget must be set before run.
 */
package com.app.webwidget;

class ClearHistoryRunnable implements Runnable {
    WebWidget widget;

    @Override
    public void run() {
        widget.webView.clearHistory();
    }
}
