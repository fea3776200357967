package com.tl.uic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.tl.uic.model.ClientState;
import com.tl.uic.model.Style;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {
    @Rule
    public final Collector collector = new Collector();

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
