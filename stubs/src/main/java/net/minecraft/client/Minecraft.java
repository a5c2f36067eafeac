// Stand-in for Minecraft's Minecraft: the client singleton with its GUI, window, input handlers, textures,
// sounds and resources. It is an executor for its own thread (the render thread: the one that made it).
// extractFrame() paints the open screen into an image of the window.
package net.minecraft.client;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import com.mojang.blaze3d.platform.TextInputManager;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.DeviceInfo;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;

public class Minecraft implements Executor {
    private static volatile Minecraft instance;

    public final File gameDirectory;
    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui;
    public final KeyboardHandler keyboardHandler;
    public final MouseHandler mouseHandler;
    private final Window window;
    private final User user;
    private final ResourceManager resourceManager = MultiPackResourceManager.classPath(PackType.CLIENT_RESOURCES);
    private final TextureManager textureManager = new TextureManager(resourceManager);
    private final SoundManager soundManager = new SoundManager();
    private final TextInputManager textInputManager = new TextInputManager();
    private final Thread thread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    /** Makes the client on the calling thread, with a window of {@code width} x {@code height} pixels. */
    public Minecraft(File gameDirectory, int width, int height, User user) {
        this.gameDirectory = gameDirectory;
        this.user = user;
        this.window = new Window(width, height);
        this.gui = new Gui(this);
        this.keyboardHandler = new KeyboardHandler(this);
        this.mouseHandler = new MouseHandler(this);
        RenderSystem.initRenderer(new GpuDevice(new DeviceInfo("Software GUI raster", "Java2D", "stand-in")));
        resizeGui();
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }

    public Window getWindow() { return window; }
    public User getUser() { return user; }
    public ResourceManager getResourceManager() { return resourceManager; }
    public TextureManager getTextureManager() { return textureManager; }
    public SoundManager getSoundManager() { return soundManager; }
    public TextInputManager textInputManager() { return textInputManager; }

    // ---- the world, client side (helper "client") ---------------------------

    public volatile net.minecraft.client.multiplayer.ClientLevel level;
    public volatile net.minecraft.client.player.LocalPlayer player;
    public volatile net.minecraft.client.multiplayer.MultiPlayerGameMode gameMode;
    private volatile net.minecraft.client.server.IntegratedServer singleplayerServer;
    private final net.minecraft.client.color.block.BlockColors blockColors = new net.minecraft.client.color.block.BlockColors();
    private final net.minecraft.client.resources.model.ModelManager modelManager = new net.minecraft.client.resources.model.ModelManager(blockColors);
    public final DeltaTracker.Timer deltaTracker = new DeltaTracker.Timer(20, System.currentTimeMillis());
    public final net.minecraft.client.renderer.LevelRenderer levelRenderer = new net.minecraft.client.renderer.LevelRenderer(this);
    public final net.minecraft.client.renderer.GameRenderer gameRenderer = new net.minecraft.client.renderer.GameRenderer(this);
    public final net.minecraft.client.particle.ParticleEngine particleEngine = new net.minecraft.client.particle.ParticleEngine();

    public net.minecraft.client.color.block.BlockColors getBlockColors() { return blockColors; }
    public net.minecraft.client.resources.model.ModelManager getModelManager() { return modelManager; }
    public DeltaTracker getDeltaTracker() { return deltaTracker; }
    public net.minecraft.client.multiplayer.ClientPacketListener getConnection() { var p = player; return p == null ? null : p.connection; }
    public net.minecraft.client.server.IntegratedServer getSingleplayerServer() { return singleplayerServer; }
    public boolean hasSingleplayerServer() { return singleplayerServer != null; }
    public void setSingleplayerServer(net.minecraft.client.server.IntegratedServer server) { singleplayerServer = server; }

    /** One client tick (20 a second): the level's part, then Fabric's END_LEVEL_TICK. */
    public void tick() {
        var l = level;
        if (l != null) {
            l.tick(() -> true);
            particleEngine.tick();
            net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents.END_LEVEL_TICK.invoker().onEndTick(l);
        }
    }

    /** One frame: queued tasks, the ticks that are due (at most 10), then the frame itself. */
    public void runTick(boolean renderLevel) {
        runAllTasks();
        int ticks = deltaTracker.advanceTime(System.currentTimeMillis());
        for (int i = 0; i < Math.min(10, ticks); i++) tick();
        gameRenderer.render(deltaTracker, renderLevel);
    }

    /** Takes the GUI scale from the options (0 = the largest that fits) and resizes the open screen. */
    public void resizeGui() {
        window.setGuiScale(window.calculateScale(options.guiScale().get(), false));
        Screen s = gui.screen();
        if (s != null) s.resize(window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /** Paints a frame: nothing of the world (black), then the open screen with the mouse where it is. */
    public BufferedImage extractFrame() {
        BufferedImage img = new BufferedImage(window.getWidth(), window.getHeight(), BufferedImage.TYPE_INT_ARGB);
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(this, img, window.getGuiScale());
        g.fill(0, 0, g.guiWidth(), g.guiHeight(), 0xFF000000);
        Screen s = gui.screen();
        if (s != null) s.extractRenderStateWithTooltipAndSubtitles(g, (int) mouseHandler.x(), (int) mouseHandler.y(), 0f);
        g.close();
        return img;
    }

    // ---- lifetime (the start's loop runs while isRunning) ---------------

    private volatile boolean running = true, gameLoadFinished;

    public boolean isRunning() { return running; }
    public void stop() { running = false; LockSupport.unpark(thread); }
    public boolean isGameLoadFinished() { return gameLoadFinished; }
    public void onGameLoadFinished() { gameLoadFinished = true; }

    // ---- executor ----------------------------------------------------------

    public boolean isSameThread() { return Thread.currentThread() == thread; }

    /** Runs the task now on the render thread, else queues it for {@link #runAllTasks}. */
    @Override public void execute(Runnable task) {
        if (isSameThread()) task.run();
        else {
            tasks.add(task);
            LockSupport.unpark(thread);
        }
    }

    /** Queues the task for the render thread's next {@link #runAllTasks}, even on that thread. */
    public void schedule(Runnable task) { tasks.add(task); }

    public CompletableFuture<Void> submit(Runnable task) { return CompletableFuture.runAsync(task, this); }

    public <T> CompletableFuture<T> submit(Supplier<T> task) { return CompletableFuture.supplyAsync(task, this); }

    public void runAllTasks() {
        for (Runnable r; (r = tasks.poll()) != null; ) r.run();
    }

    /** Runs queued tasks until {@code done} holds. */
    public void managedBlock(BooleanSupplier done) {
        while (!done.getAsBoolean()) {
            Runnable r = tasks.poll();
            if (r != null) r.run();
            else LockSupport.parkNanos(1_000_000);
        }
    }
}
