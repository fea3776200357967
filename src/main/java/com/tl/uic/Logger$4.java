package com.tl.uic;

import android.view.View;

import com.tl.uic.model.Style;

class Logger$4 implements Runnable {

    public final Style val$style;

    public final View val$v;

    public Logger$4(Style style, View v) {
        this.val$style = style;
        this.val$v = v;
    }

    /**
     * Padding is read inside a Runnable so the view is queried when the runnable is executed, not
     * when it is created.
     */
    @Override
    public void run() {
        this.val$style.setPaddingLeft(this.val$v.getPaddingLeft());
        this.val$style.setPaddingRight(this.val$v.getPaddingRight());
    }
}
