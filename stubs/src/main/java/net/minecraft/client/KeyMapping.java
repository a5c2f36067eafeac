// Stand-in for Minecraft's KeyMapping: a named action bound to a key or mouse button.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.network.chat.Component;

public class KeyMapping {
    private final String name, category;
    private InputConstants.Key key;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.category = category;
        this.key = new InputConstants.Key(type, keyCode);
    }

    public String getName() { return name; }

    /** The bound key's name, as options.txt stores it ("key.mouse.left", "key.keyboard.left.shift"). */
    public String saveString() { return key.getName(); }

    public Component getTranslatedKeyMessage() { return key.getDisplayName(); }
}
