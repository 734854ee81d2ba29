/*
 * Smoke tests for the two entry points: the input method typing into an editor through ImeHarness,
 * and the settings screen built from its preferences. The typing test taps a fixed sequence unless
 * a keys system property gives a list of key codes, in which case it prints the editor text and
 * candidates after each tap. Both tests write a screenshot under target for inspection.
 */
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
        // With no stored preferences the default keyboard is the flick layout.
        assertTrue(h.keyboard() instanceof com.obtelix.net.aiuopenwnn.JAJP.DefaultSoftKeyboardFlick);
        assertNotNull(h.candidatesView);
        String keys = System.getProperty("keys");
        // Without the property, the test taps -201 and expects あ, then taps -216 and expects the
        // text to stay あ.
        if (keys == null) {
            h.tap(-201);
            assertEquals("あ", h.text());
            h.tap(-216);
            assertEquals("あ", h.text());
        } else {
            for (String k : keys.split(",")) {
                // Codes are comma-separated integers; a code that is not a number ends the test
                // with NumberFormatException.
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
        // an entry for every preference the keyboard, the candidates and the engines read
        String read = "bg_gasitu cand_12dan cand_12dan_land cand_12height cand_12height_land cand_dan cand_dan_land"
                + " cand_height cand_height_land cand_ryouiki carrier_num ccb_h ccb_w delpop_key_dan delpop_key_height"
                + " delpop_key_wide flick_kand flick_kand2 home_end hori_12gap hori_12gap_land hori_gap hori_gap_land"
                + " kbd_2t_type kbd_num_type key_12height key_12height_land key_12type key_basecolor_change"
                + " key_basecolor_color key_dan key_dan_land key_height key_height_land key_icon_size key_mask_color"
                + " key_moji_size key_pop_moji1 key_pop_moji2 key_sound_onryou key_sound_seek key_sound_type"
                + " key_top_change key_top_color key_waku_color keyboard_12marginR keyboard_12marginR_land"
                + " keyboard_12sitaH keyboard_12sitaH_land keyboard_12width keyboard_12width_land keyboard_land"
                + " keyboard_marginR keyboard_marginR_land keyboard_port keyboard_qt_type keyboard_qt_type_land"
                + " keyboard_qt_type_port keyboard_sitaH keyboard_sitaH_land keyboard_skin keyboard_width"
                + " keyboard_width_land kidou_time kotei_kbd land_10 number3 plus_conv pop_iti pop_key_height"
                + " pop_key_moji1 pop_key_wide pop_panel_base pop_panel_moji1 pop_size popup_preview_long tap_m"
                + " uni_emoji ver_12gap ver_12gap_land ver_gap ver_gap_land vibration_time vibration_timing";
        // Each missing key fails with the key itself as the message.
        for (String k : read.split(" ")) {
            assertNotNull(k, cp.findPreference(k));
        }
        android.view.View root = cp.getWindow().getDecorView();
        ImeHarness.png(root, "target/settings.png");
        // The printed count is taken from the list view, not from the preference tree.
        System.out.println("settings: " + cp.getListView().getCount() + " entries");
    }
}
