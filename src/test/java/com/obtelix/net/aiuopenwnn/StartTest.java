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
        h.tap(-201);
        assertEquals("あ", h.text());
        h.tap(-216);
        System.out.println("editor: " + h.text());
        assertEquals("あ", h.text());
        ImeHarness.png(h.inputView, "target/keyboard.png");
    }
}
