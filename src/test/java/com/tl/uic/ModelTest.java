package com.tl.uic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tl.uic.model.ClientState;
import com.tl.uic.model.Style;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {
    @Rule
    public final Collector collector = new Collector();

    @Test
    public void queuedMessagesAsTheCollectorReceivesThem() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        activity.findViewById(com.tl.uic.host.R.id.button).performClick();
        JSONObject control = collector.find(m -> m.optInt("type") == 4);
        assertFalse(control.optBoolean("fromWeb", true));
        assertTrue(control.optLong("offset") > 0 && control.optInt("count") > 0);
        JSONObject target = control.optJSONObject("target");
        assertTrue(target.optJSONObject("position").has("width"));
        assertTrue(target.optJSONObject("style").has("paddingTop"));
        assertEquals("Pay", target.optJSONObject("currState").optString("text"));

        JSONObject state = collector.findType(7);
        assertEquals(320, state.optJSONObject("mobileState").optInt("deviceWidth"));
        assertTrue(state.optJSONObject("mobileState").has("androidState"));

        long down = android.os.SystemClock.uptimeMillis();
        Tealeaf.logGestureEvent(activity, android.view.MotionEvent.obtain(down, down, 0, 10, 70, 0), "tap", Tealeaf.getCurrentLogicalPageName());
        JSONObject touch = collector.findType(11).optJSONArray("touches").optJSONArray(0).optJSONObject(0);
        assertEquals(70, touch.optInt("y"));
        assertTrue(touch.optJSONObject("control").has("position"));
    }

    @Test
    public void clientStatesCompareByTheirValuesOnly() {
        ClientState first = TLFCache.createClientState();
        ClientState second = TLFCache.createClientState();
        second.setCount(9);
        assertEquals(first, second);
    }

    @Test
    public void styleWritesTextBackgroundAndPrimaryDarkColours() {
        Style style = new Style();
        style.setBgColor(0x112233);
        style.setTextBGColor(0x445566);
        style.setColorPrimaryDark(0x778899);
        JSONObject json = style.getJSON();
        assertEquals(0x445566, json.optLong("textBGColor"));
        assertEquals(0x112233, json.optLong("bgColor"));
        assertEquals(0x778899, json.optLong("colorPrimaryDark"));
        style.setColorPrimary(0x010203);
        style.colorPrimaryDark = -1L;
        assertFalse(style.getJSON().has("colorPrimaryDark"));
    }
}
