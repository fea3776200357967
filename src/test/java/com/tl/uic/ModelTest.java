/*
 * Unit checks on the library's model classes, with the collector rule providing clean state and
 * server settings. They cover client-state equality, the colour fields Style writes to JSON,
 * equals and hashCode of Control, BaseTarget and Style, and the xpath-style ids used once
 * UseXpathId is switched on.
 */
package com.tl.uic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.eo.EOCore;
import com.tl.uic.host.R;
import com.tl.uic.model.BaseTarget;
import com.tl.uic.model.ClientState;
import com.tl.uic.model.Control;
import com.tl.uic.model.Style;
import com.tl.uic.model.kotlin.Accessibility;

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
    public void clientStatesCompareByTheirValuesOnly() {
        ClientState first = TLFCache.createClientState();
        ClientState second = TLFCache.createClientState();
        // The counts differ, yet the two states must still be equal.
        second.setCount(9);
        assertEquals(first, second);
    }

    @Test
    public void styleWritesTextBackgroundAndPrimaryDarkColours() {
        Style style = new Style();
        // Three different colours, so a field written under the wrong key would fail one of the
        // checks below.
        style.setBgColor(0x112233);
        style.setTextBGColor(0x445566);
        style.setColorPrimaryDark(0x778899);
        JSONObject json = style.getJSON();
        assertEquals(0x445566, json.optLong("textBGColor"));
        assertEquals(0x112233, json.optLong("bgColor"));
        assertEquals(0x778899, json.optLong("colorPrimaryDark"));
        style.setColorPrimary(0x010203);
        // A dark colour of -1 leaves the key out of the JSON even after another colour was set.
        style.colorPrimaryDark = -1L;
        assertFalse(style.getJSON().has("colorPrimaryDark"));
        // A new Style writes no text background colour.
        assertFalse(new Style().getJSON().has("textBGColor"));
    }

    @Test
    public void equalModelsHaveEqualHashCodes() {
        Control named = new Control();
        named.setTouchedOnLogicalPageName("Cart");
        // Checked in both orders, so equals must not ignore the logical page name or the
        // accessibility from either side.
        assertNotEquals(new Control(), named);
        assertNotEquals(named, new Control());
        BaseTarget labelled = new BaseTarget();
        labelled.accessibility = new Accessibility("pay", "Pay", null);
        assertNotEquals(new BaseTarget(), labelled);
        assertNotEquals(labelled, new BaseTarget());
        Style style = new Style();
        // Equal extra style maps must give equal styles and equal hash codes.
        style.getExtraStyles().put("elevation", 4);
        Style same = new Style();
        same.getExtraStyles().put("elevation", 4);
        assertEquals(style, same);
        assertEquals(style.hashCode(), same.hashCode());
    }

    @Test
    public void xpathIdKeepsTheViewsOwnIdAsOriginal() {
        // Switched on before the activity is built; the id must then hold the view's class and
        // index, while originalId keeps the resource name "button".
        EOCore.updateConfig("UseXpathId", "true", TealeafEOLifecycleObject.getInstance());
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        BaseTarget target = new BaseTarget();
        target.setId(Tealeaf.getPropertyName(activity.findViewById(R.id.button)));
        assertTrue(target.getId(), target.getId().contains("[Button,0]"));
        assertEquals("button", target.getJSON().optString("originalId"));
    }
}
