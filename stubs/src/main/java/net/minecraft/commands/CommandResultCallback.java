// Stand-in for Minecraft's CommandResultCallback: told whether a command succeeded and its result.
package net.minecraft.commands;

@FunctionalInterface
public interface CommandResultCallback {
    CommandResultCallback EMPTY = (success, result) -> {};

    void onResult(boolean success, int result);

    static CommandResultCallback chain(CommandResultCallback a, CommandResultCallback b) {
        return a == EMPTY ? b : b == EMPTY ? a : (s, r) -> {
            a.onResult(s, r);
            b.onResult(s, r);
        };
    }
}
