/*
 * Builds one each of the switch, slider, arrow choice and tactile button, disables them, and sends
 * a click and three keys to each. Every change callback calls fail, so any reaction fails the
 * test.
 */
package io.github.evmefen.profetsettings;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** A control drawn dimmed (enabled = false) takes no click and no key. */
class DisabledControlsTest {
    @Test
    void aDisabledSwitchSliderChoiceOrButtonIgnoresClicksAndKeys() {
        Ctx c = new Ctx();
        // The pointer sits inside the 20x10 bounds set below, so a control that ignored enabled
        // would see itself hovered and hit.
        c.mx = c.my = 5;
        SwitchToggle sw = new SwitchToggle();
        ThinSlider slider = new ThinSlider();
        slider.max = 10;
        ArrowChoice choice = new ArrowChoice();
        choice.options = new String[] { "a", "b", "c" };
        TactileButton button = new TactileButton();
        sw.onChange = v -> fail("switch flipped");
        slider.onChange = v -> fail("slider moved");
        choice.onChange = i -> fail("choice stepped");
        button.onClick = () -> fail("button pressed");
        for (Widget w : new Widget[] { sw, slider, choice, button }) {
            w.bounds(0, 0, 20, 10);
            w.enabled = false;
            w.mouseDown(c, 5, 5, 0);
            w.mouseUp(c, 5, 5, 0); // a button fires on release
            // Enter, Space and Right must each return false from keyEvent. Widget's default
            // already declines when disabled, so this catches subclass overrides that skip that
            // check.
            for (int key : new int[] { GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_SPACE, GLFW.GLFW_KEY_RIGHT })
                assertFalse(w.keyEvent(c, new KeyIn(key, 0, 0, false, false, false, false, false, false)), w + " took key " + key);
        }
    }
}
