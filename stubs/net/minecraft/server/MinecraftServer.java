// Stand-in for Minecraft's MinecraftServer (keeps its name in intermediary).
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import net.minecraft.class_2170;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

// An integrated server: its worlds and players, a task queue run on each tick, and the command manager.
public class MinecraftServer implements Executor {
    public final List<class_3218> worlds = new ArrayList<>();
    public final List<class_3222> players = new ArrayList<>();
    public final class_2170 commandManager = new class_2170();
    // Command feedback and other server output, oldest first.
    public final List<String> log = new ArrayList<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    public int ticks;

    public MinecraftServer() {
    }

    // Queues a task for the server thread; it runs at the start of the next tick (or runTasks()).
    @Override
    public void execute(Runnable task) {
        // Always queued; the game's server runs the task at once when called on the server thread.
        tasks.add(task);
    }

    // Host: runs every queued task now, including ones queued while running.
    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    // Host: one server tick: queued tasks, then time and entities of each world and the players.
    public void tick() {
        runTasks();
        ticks++;
        for (class_3218 world : worlds) {
            world.advanceTime();
            world.tickEntities();
        }
        for (class_3222 player : players) {
            player.method_5773();
        }
    }
}
