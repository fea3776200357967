package com.tl.uic;

import android.os.Bundle;
import android.widget.TextView;

import com.tl.uic.app.UICActivity;

public class TestUICActivity extends UICActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Welcome");
        setContentView(text);
    }
}
