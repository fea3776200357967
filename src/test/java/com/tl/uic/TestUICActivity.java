/*
 * A UICActivity whose screen is a FrameLayout with one "Welcome" text and one GONE view, set only
 * after super.onCreate has run.
 */
package com.tl.uic;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tl.uic.app.UICActivity;

public class TestUICActivity extends UICActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        TextView text = new TextView(this);
        text.setText("Welcome");
        root.addView(text);
        View hidden = new View(this);
        hidden.setVisibility(View.GONE);
        root.addView(hidden);
        setContentView(root);
    }
}
