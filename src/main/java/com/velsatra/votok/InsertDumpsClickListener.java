/*
 * Click listener that ignores its stored owner and runs Core.insertDumps with the clicked view's
 * context.
 */
package com.velsatra.votok;

import android.view.View;

class InsertDumpsClickListener implements View.OnClickListener {
    final View.OnClickListener owner;

    InsertDumpsClickListener(final View.OnClickListener owner) {
        this.owner = owner;
    }

    public void onClick(final View view) {
        Core.insertDumps(
                view.getContext()
        );
    }
}
