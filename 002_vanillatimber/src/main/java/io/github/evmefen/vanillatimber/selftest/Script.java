package io.github.evmefen.vanillatimber.selftest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;

/**
 * A selftest script: steps that {@link SelfTest} runs on client ticks, in order. A step returns
 * true when it is done; the next one then runs in the same tick. Each builder method appends a step.
 */
final class Script {
    /** One step of a script. */
    interface Step {
        /** Runs the step for this tick; true when it is done. */
        boolean tick(Minecraft mc);
    }

    /**
     * Run in list order; a step stays current until it returns true.
     */
    final List<Step> steps = new ArrayList<>();

    /** Runs an action once. */
    Script run(Consumer<Minecraft> action) {
        steps.add(mc -> {
            action.accept(mc);
            return true;
        });
        return this;
    }

    /** Lets {@code ticks} client ticks pass. */
    Script waitTicks(int ticks) {
        // waitTicks(2) is not done on its first two ticks and is done on the third, where the next
        // step also runs; waitTicks(0) is done at once.
        int[] left = {ticks};
        steps.add(mc -> left[0]-- <= 0);
        return this;
    }

    /** Waits until the condition holds, for at most {@code maxTicks}; records a pass or a time-out. */
    Script until(String name, int maxTicks, Predicate<Minecraft> done) {
        int[] waited = {0};
        steps.add(mc -> {
            if (done.test(mc)) {
                SelfTest.record(name, true, "after " + waited[0] + " ticks");
                return true;
            }
            // With maxTicks 1 a first failed test already times out. A time-out is recorded and
            // the script goes on.
            if (++waited[0] < maxTicks)
                return false;
            SelfTest.record(name, false, "timed out after " + maxTicks + " ticks");
            return true;
        });
        return this;
    }

    /** Records a result: the check returns null when it passes, else what it found. */
    Script check(String name, Function<Minecraft, String> check) {
        return run(mc -> {
            String failure;
            try {
                failure = check.apply(mc);
            } catch (RuntimeException e) {
                failure = e.toString();
            }
            SelfTest.record(name, failure == null, failure == null ? "ok" : failure);
        });
    }

    /** Opens a frame capture of the next {@code frames} frames; the script goes on at once. */
    Script capture(String name, int frames) {
        return run(mc -> SelfTest.startCapture(name, frames));
    }

    /** Runs an action on the integrated server's thread and waits until it has run. */
    Script server(Consumer<MinecraftServer> action) {
        // The action is submitted once; later ticks only poll whether it is done.
        CompletableFuture<?>[] task = {null};
        steps.add(mc -> {
            if (task[0] == null) {
                MinecraftServer srv = mc.getSingleplayerServer();
                // Needs a running integrated server, so a script uses this only after the world is
                // entered.
                task[0] = srv.submit(() -> action.accept(srv));
            }
            if (!task[0].isDone())
                return false;
            // join() rethrows, wrapped, any exception the action threw, here on the client thread.
            task[0].join();
            return true;
        });
        return this;
    }
}
