/*
 * Builds the example app's single screen in code: a vertical layout holding an order button that
 * opens a dialog, a name field, a date picker whose changes are logged as events, and a web view
 * wired to the library's web view client and JavaScript bridge.
 */
package com.tl.uic.example;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.tl.uic.Tealeaf;
import com.tl.uic.javascript.JavaScriptInterface;
import com.tl.uic.util.DialogUtil;
import com.tl.uic.util.TLFWebViewClient;

/**
 * The example host app's one screen. The library starts itself (the manifest names
 * UICApplication); this is the host's part: the bridge for the web view, the dialog, and the
 * events the app wants to log.
 */
public class ExampleActivity extends AppCompatActivity {
    /**
     * The widgets are public fields so that a test session can click, type into and read them
     * directly.
     */
    public Button order;
    public EditText name;
    public DatePicker date;
    public WebView web;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        order = new Button(this);
        order.setText("Order");
        order.setOnClickListener(v -> DialogUtil.showDialog(this, "Order", "Order sent", "OK"));
        root.addView(order);
        name = new EditText(this);
        name.setHint("Your name");
        root.addView(name);
        date = new DatePicker(this);
        // DatePicker months count from zero, so 11 is the twelfth month; each change calls
        // Tealeaf.logEvent with the picker and the event type "dateChange".
        date.init(2026, 11, 12, (view, year, month, day) -> Tealeaf.logEvent(view, "dateChange"));
        root.addView(date, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 400));
        web = new WebView(this);
        // Gives the web view a fixed id taken from the platform's own id table instead of leaving
        // it without one.
        web.setId(android.R.id.custom);
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new TLFWebViewClient("example"));
        // Script in the page reaches this interface under the name "tlBridge", which is where the
        // page's DOM capture answers come back.
        web.addJavascriptInterface(new JavaScriptInterface(this, web, "exampleWeb"), "tlBridge");
        root.addView(web, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 200));
        setContentView(root);
    }
}
