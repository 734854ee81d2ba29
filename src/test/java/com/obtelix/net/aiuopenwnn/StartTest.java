package com.obtelix.net.aiuopenwnn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The starts of the README: the input method typing into an editor, and the settings screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void inputMethodTypesIntoTheEditor() throws Exception {
        ImeHarness h = new ImeHarness();
        assertTrue(h.keyboard() instanceof com.obtelix.net.aiuopenwnn.JAJP.DefaultSoftKeyboardFlick);
        assertNotNull(h.candidatesView);
        String keys = System.getProperty("keys");
        if (keys == null) {
            h.tap(-201);
            assertEquals("あ", h.text());
            h.tap(-216);
            assertEquals("あ", h.text());
        } else {
            for (String k : keys.split(",")) {
                h.tap(Integer.parseInt(k.trim()));
                System.out.println("key " + k.trim() + " -> editor: " + h.text() + "  candidates: " + h.candidates());
            }
        }
        System.out.println("editor: " + h.text());
        ImeHarness.png(h.inputView, "target/keyboard.png");
    }

    @Test
    public void settingsScreenShowsItsPreferences() throws Exception {
        OpenWnnControlPanelJAJP cp = org.robolectric.Robolectric.buildActivity(OpenWnnControlPanelJAJP.class).setup().get();
        assertNotNull(cp.findPreference("db_seiri"));
        android.view.View root = cp.getWindow().getDecorView();
        ImeHarness.png(root, "target/settings.png");
        System.out.println("settings: " + cp.getListView().getCount() + " entries");
    }
}
