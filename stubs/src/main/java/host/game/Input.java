// Stand-in for the player's (or the server console's) input: typed lines from standard input, each done
// before the next is read. The verbs are host.md's; world verbs act through the client's game mode and
// connection on a client run, through the server player (or the console) on a dedicated one.
package host.game;

import com.mojang.blaze3d.platform.InputConstants;
import com.terraformersmc.modmenu.api.ModMenuApi;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import javax.imageio.ImageIO;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket.Action;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.lwjgl.glfw.GLFW;

/**
 * Reads typed lines from standard input on a daemon thread that first waits for the given future,
 * and runs each line as a verb before reading the next. Most world verbs are posted to the server
 * thread and GUI verbs to the render thread, and the reader joins each task. A held attack is
 * shared through the volatile dig field: the reader posts a Dig and blocks on its future until
 * clientTick (client run) or serverTick (dedicated run) advances it once a tick and completes it
 * when the block is air, a break happens or the tick limit is reached. Failures print as "? line:
 * message", and the end of input quits unless this is a selftest run.
 */
final class Input {
    /** Held attack: on the render thread (client run) or the server thread (dedicated run). */
    private static final class Dig {
        final BlockPos pos;
        final int limit; // ticks to hold, or -1: until one break
        final CompletableFuture<Void> done = new CompletableFuture<>();
        int ticks, delay, breaks;
        boolean going;
        float progress;

        Dig(BlockPos pos, int limit) {
            this.pos = pos;
            this.limit = limit;
        }
    }

    private static volatile Dig dig;

    static void start(CompletableFuture<Void> ready) {
        Thread t = new Thread(() -> {
            ready.join();
            read();
        }, "Input");
        t.setDaemon(true);
        t.start();
    }

    private static void read() {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        try {
            for (String line; (line = in.readLine()) != null; ) {
                line = line.strip();
                if (line.isEmpty()) continue;
                try {
                    if (!run(line)) return;
                } catch (Exception e) {
                    Throwable c = e.getCause() != null && !(e instanceof IllegalArgumentException) ? e.getCause() : e;
                    System.out.println("? " + line + ": " + (c instanceof IllegalArgumentException || c instanceof IllegalStateException ? c.getMessage() : c));
                }
            }
        } catch (IOException ignored) {
        }
        if (!Start.SELFTEST) quit();
    }

    private static boolean run(String line) throws Exception {
        String[] a = line.split("\\s+");
        MinecraftServer s = Start.server;
        Minecraft mc = Start.mc;
        if (line.startsWith("/")) {
            String c = line.substring(1);
            if (mc != null) player();
            if (mc == null) server(() -> s.getCommands().performPrefixedCommand(s.createCommandSourceStack(), c));
            else {
                client(() -> mc.getConnection().sendCommand(c));
                server(() -> {});
            }
            return true;
        }
        switch (a[0]) {
            case "break", "mine" -> {
                player();
                Dig d = new Dig(pos(a), a[0].equals("mine") ? Integer.parseInt(a[4]) : -1);
                if (mc == null) server(() -> dig = d);
                else client(() -> dig = d);
                d.done.join();
            }
            case "place" -> server(() -> {
                ServerPlayer p = player();
                ItemStack hand = p.getMainHandItem();
                if (a.length > 4) p.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(item(a[4])));
                BlockPos pos = pos(a);
                var r = p.gameMode.useItemOn(p, p.level(), p.getMainHandItem(), InteractionHand.MAIN_HAND,
                        new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
                if (a.length > 4) p.setItemSlot(EquipmentSlot.MAINHAND, hand);
                if (!r.consumesAction()) System.out.println("place: " + r);
            });
            case "hold" -> server(() -> {
                Item item = item(a[1]);
                player().setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(item, item.getDefaultMaxStackSize()));
            });
            case "sneak" -> server(() -> player().setShiftKeyDown(a[1].equals("on")));
            case "look" -> server(() -> player().setYRot(Float.parseFloat(a[1])));
            case "tick" -> {
                for (int i = Integer.parseInt(a[1]); i > 0; i--) {
                    server(Start::serverTick);
                    if (mc != null) client(mc::tick);
                }
            }
            case "console" -> server(() -> s.getCommands().performPrefixedCommand(s.createCommandSourceStack(), line.substring(7).strip()));
            case "guest" -> server(() -> Start.guest(a[1]));
            case "quit" -> {
                quit();
                return false;
            }
            case "block" -> server(() -> System.out.println(player().level().getBlockState(pos(a))));
            case "hand" -> server(() -> System.out.println("hand: " + player().getMainHandItem()));
            case "entities" -> server(() -> {
                var all = s.overworld().getAllEntities();
                System.out.println("entities: " + all.size());
                for (Entity e : all) System.out.println("  " + e + (e instanceof ItemEntity i ? " " + i.getItem() : ""));
            });
            default -> {
                if (mc == null) throw new IllegalArgumentException("unknown verb (no client on a dedicated server)");
                gui(mc, a, line);
            }
        }
        return true;
    }

    private static void gui(Minecraft mc, String[] a, String line) throws Exception {
        MouseHandler m = mc.mouseHandler;
        switch (a[0]) {
            case "key" -> client(() -> {
                String[] k = a[1].toLowerCase().split("\\+");
                int mods = 0;
                for (int i = 0; i < k.length - 1; i++) mods |= k[i].equals("shift") ? 1 : k[i].equals("ctrl") ? 2 : k[i].equals("alt") ? 4 : 0;
                var key = InputConstants.getKey("key.keyboard." + k[k.length - 1]);
                if (key == null) throw new IllegalArgumentException("no key " + a[1]);
                // Scancode 0 in this stub, unlike a real key press from GLFW, which carries the
                // key's own scancode, so code that reads the scancode sees none here.
                KeyEvent e = new KeyEvent(key.getValue(), 0, mods);
                mc.keyboardHandler.keyPress(GLFW.GLFW_PRESS, e);
                mc.keyboardHandler.keyPress(GLFW.GLFW_RELEASE, e);
            });
            // Only character events in this stub, with no key press or release around them, unlike
            // a real keyboard, where typing a letter also fires that key's events.
            case "type" -> client(() -> line.substring(5).codePoints().forEach(c -> mc.keyboardHandler.charTyped(new CharacterEvent(c))));
            case "move" -> client(() -> m.onMove(d(a[1]), d(a[2])));
            case "click" -> client(() -> {
                m.onMove(d(a[1]), d(a[2]));
                m.onButton(0, true, 0);
                m.onButton(0, false, 0);
            });
            case "scroll" -> client(() -> {
                m.onMove(d(a[1]), d(a[2]));
                m.onScroll(0, d(a[3]));
            });
            case "shot" -> {
                Thread.sleep(500); // screens animate: let a few frames pass
                File f = new File(a[1]);
                client(() -> {
                    try {
                        ImageIO.write(mc.extractFrame(), "png", f);
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                    System.out.println("shot: " + f + " (level pass: vertices " + mc.levelRenderer.submitNodeStorage().verticesByType + ", section quads " + mc.levelRenderer.sectionQuads.values().intStream().sum() + ")");
                });
            }
            case "screen" -> client(() -> {
                Screen s = mc.gui.screen();
                System.out.println("screen: " + (s == null ? "none" : name(s) + " \"" + s.getTitle().getString() + "\""));
                if (s != null) for (var c : s.children()) {
                    if (!(c instanceof AbstractWidget w)) System.out.println("  " + name(c));
                    else System.out.println("  " + name(w) + " \"" + w.getMessage().getString() + "\""
                            + (w.getTooltip() == null ? "" : " (" + w.getTooltip().message().getString() + ")")
                            + " at " + w.getX() + "," + w.getY() + " " + w.getWidth() + "x" + w.getHeight() + (w.isActive() ? "" : " inactive"));
                }
            });
            case "config" -> client(() -> {
                for (var c : FabricLoader.getInstance().getEntrypointContainers("modmenu", ModMenuApi.class)) {
                    if (!c.getProvider().getMetadata().getId().equals(a[1])) continue;
                    Screen s = c.getEntrypoint().getModConfigScreenFactory().create(mc.gui.screen());
                    if (s == null) System.out.println("config: " + a[1] + " has no config screen");
                    else mc.gui.setScreen(s);
                    return;
                }
                System.out.println("config: no Mod Menu entry for " + a[1]);
            });
            default -> throw new IllegalArgumentException("unknown verb");
        }
        client(() -> mc.gameRenderer.render(mc.deltaTracker, true)); // a frame between inputs, as a user sees one
        Start.framesUntil = System.nanoTime() + 1_000_000_000L;
    }

    /** Render thread, each client tick: the held attack through the client's game mode. */
    static void clientTick(Minecraft mc) {
        Dig d = dig;
        if (d == null) return;
        var gm = mc.gameMode;
        boolean air = gm == null || mc.level.getBlockState(d.pos).isAir();
        if (!air && d.ticks++ == 0) gm.startDestroyBlock(d.pos, Direction.UP);
        else if (!air) gm.continueDestroyBlock(d.pos, Direction.UP);
        if (air || (d.limit < 0 ? !gm.isDestroying() || d.ticks >= 1200 : d.ticks >= d.limit)) {
            if (gm != null) gm.stopDestroyBlock();
            dig = null;
            d.done.complete(null);
        }
    }

    /** Server thread, each tick of a dedicated run: the held attack as a plain client sends it. */
    static void serverTick() {
        Dig d = dig;
        ServerPlayer p = Start.player;
        if (d == null || Start.mc != null) return;
        BlockState s = p.level().getBlockState(d.pos);
        boolean air = s.isAir();
        if (!air && d.delay > 0) d.delay--;
        else if (!air && !d.going) {
            act(p, d, Action.START_DESTROY_BLOCK);
            d.going = true;
            d.progress = 0;
        } else if (!air && (d.progress += s.getDestroyProgress(p, p.level(), d.pos)) >= 1) {
            act(p, d, Action.STOP_DESTROY_BLOCK);
            d.going = false;
            d.delay = 5;
            d.breaks++;
        }
        if (air || ++d.ticks >= (d.limit < 0 ? 1200 : d.limit) || d.limit < 0 && d.breaks > 0) {
            if (d.going) act(p, d, Action.ABORT_DESTROY_BLOCK);
            dig = null;
            d.done.complete(null);
        }
    }

    private static void act(ServerPlayer p, Dig d, Action a) {
        // Sequence 0 for every action in this stub, unlike the game's client, which numbers its
        // block actions with a rising sequence that the server acknowledges.
        p.gameMode.handleBlockBreakAction(d.pos, a, Direction.UP, p.level().getMaxY(), 0);
    }

    private static void quit() {
        if (Start.mc != null) Start.mc.stop();
        else Start.server.halt(false);
    }

    private static ServerPlayer player() {
        ServerPlayer p = Start.player;
        if (p == null) throw new IllegalStateException("not in a world");
        return p;
    }

    private static void server(Runnable r) {
        Start.server.submit(r).join();
    }

    private static void client(Runnable r) {
        Start.mc.submit(r).join();
    }

    private static BlockPos pos(String[] a) {
        return new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
    }

    private static Item item(String id) {
        Identifier i = Identifier.parse(id);
        if (!BuiltInRegistries.ITEM.containsKey(i)) throw new IllegalArgumentException("no item " + id);
        return BuiltInRegistries.ITEM.getValue(i);
    }

    private static double d(String s) {
        return Double.parseDouble(s);
    }

    private static String name(Object o) {
        String n = o.getClass().getName();
        return n.substring(Math.max(n.lastIndexOf('.'), n.lastIndexOf('$')) + 1);
    }
}
