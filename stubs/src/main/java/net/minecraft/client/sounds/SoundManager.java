// Stand-in for Minecraft's SoundManager: no audio; it keeps the sounds it was asked to play, in order.
package net.minecraft.client.sounds;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.resources.sounds.SoundInstance;

public final class SoundManager {
    private final List<SoundInstance> played = new CopyOnWriteArrayList<>();

    public void play(SoundInstance sound) { played.add(sound); }

    /** Every sound played so far. */
    public List<SoundInstance> played() { return played; }
}
