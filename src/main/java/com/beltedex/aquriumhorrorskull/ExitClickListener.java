/*
 * Dialog button handler that finishes the MainActivity it was built with and does nothing else.
 */
package com.beltedex.aquriumhorrorskull;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;


    ExitClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
