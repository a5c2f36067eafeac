// Stand-in for Minecraft's ProfilerFiller: sections that record nothing.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
    ProfilerFiller NONE = new ProfilerFiller() {};

    default void push(String name) {}

    default void pop() {}
}
