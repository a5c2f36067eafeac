// Stand-in for Minecraft's CommandSource: where command feedback goes.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

/**
 * Lacks vanilla's shouldInformAdmins member.
 */
public interface CommandSource {
    CommandSource NULL = new CommandSource() {
        public void sendSystemMessage(Component message) {}
        public boolean acceptsSuccess() { return false; }
        public boolean acceptsFailure() { return false; }
    };

    void sendSystemMessage(Component message);

    boolean acceptsSuccess();

    boolean acceptsFailure();
}
