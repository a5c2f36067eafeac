/*
 * Checks two static helpers of CrashPrompt against hand-written crash text. The first, names,
 * decides whether one line points at a mod id. The second, head, cuts a report down to the part
 * that names is run over. The last test chains them, so a mod seen only inside the transformer
 * audit or after the walkthrough marker does not count.
 */
package io.github.evmefen.profetsettings;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Whether a crash report is about a mod: only the head counts, and only a frame's class and method. */
class CrashPromptTest {
    @Test
    void namesByPackageHandlerOrMixinConfigButNotByAFramesLocation() {
        assertTrue(CrashPrompt.names("\tat io.github.evmefen.vanillatimber.server.chops.tick(chops.java:40)", "vanilla_timber"));
        assertTrue(CrashPrompt.names("\tat net.minecraft.server.level.servergamemode.handler$zza000$vanilla_timber$ontick(servergamemode.java:9)", "vanilla_timber"));
        assertTrue(CrashPrompt.names("mixin config vanilla_timber.mixins.json does not exist", "vanilla_timber"));
        // The id appears only in the frame's file-and-line part in parentheses, so the expected
        // answer is false.
        assertFalse(CrashPrompt.names("\tat net.minecraft.world.level.level.tick(vanilla_timber.mixins.json:12)", "vanilla_timber"));
        assertFalse(CrashPrompt.names("\tat io.github.evmefen.profetsettings.gfx.text(gfx.java:3)", "vanilla_timber"));
    }

    @Test
    void headSkipsTheTransformerAuditAndStopsAtTheWalkthrough() {
        String head = CrashPrompt.head(List.of(
                "---- Minecraft Crash Report ----",
                "Description: Ticking player",
                "Transformer Audit:",
                "  io.github.evmefen.vanillatimber.server.Chops",
                "",
                "    REASON: mixin",
                "Time: 2025-01-01",
                "A detailed walkthrough of the error, its code path and all known details is as follows:",
                "\tat io.github.evmefen.vanillatimber.server.Chops.tick(Chops.java:40)"));
        // The expected head is lowercased, with one newline after each kept line. The audit line
        // and the lines after it, up to and including the REASON line, are dropped, and nothing
        // from the walkthrough marker on is kept.
        assertEquals("---- minecraft crash report ----\ndescription: ticking player\ntime: 2025-01-01\n", head);
        assertFalse(CrashPrompt.names(head, "vanilla_timber"));
    }
}
