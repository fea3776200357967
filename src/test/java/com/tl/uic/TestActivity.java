/*
 * Builds the host screen in code as a vertical LinearLayout whose views carry ids from the host R
 * class, so that tests can find each of them by id.
 */
package com.tl.uic;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.tl.uic.host.R;

/**
 * A screen of the host app: a button, a text field, a date picker, and a web view when the
 * intent asks for one.
 */
public class TestActivity extends AppCompatActivity {
    /**
     * Incremented by the button's click listener, so a test can check that a click reached the
     * app.
     */
    public int clicks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button button = new Button(this);
        button.setId(R.id.button);
        button.setText("Pay");
        button.setOnClickListener(v -> clicks++);
        root.addView(button);
        EditText text = new EditText(this);
        text.setId(R.id.text);
        root.addView(text);
        DatePicker date = new DatePicker(this);
        date.setId(R.id.date);
        // The fixed 400 by 400 pixel layout params give the picker a known size on screen.
        root.addView(date, new LinearLayout.LayoutParams(400, 400));
        // The extra defaults to false, so an activity built without an intent has no web view.
        if (getIntent().getBooleanExtra("web", false)) {
            WebView web = new WebView(this);
            web.setId(R.id.web);
            root.addView(web, new LinearLayout.LayoutParams(400, 200));
        }
        setContentView(root);
    }
}
