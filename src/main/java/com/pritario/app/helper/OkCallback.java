/*
 * Callback that hands a value back when an OK action is clicked.
 */
package com.pritario.app.helper;

public interface OkCallback {
    public void onOkClicked(Object value);
}
