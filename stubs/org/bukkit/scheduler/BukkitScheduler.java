// Stand-in for the Bukkit API (not part of the plug-in): main-thread tasks counted in ticks, async tasks on daemon threads.
package org.bukkit.scheduler;

import java.util.*;
import org.bukkit.Server;
import org.bukkit.plugin.*;

public class BukkitScheduler {
    private final Server server;
    private final List<BukkitTask> tasks = new ArrayList<>();
    private int ids, running;
    private long tick;

    public BukkitScheduler(Server server) { this.server = server; }

    private synchronized BukkitTask add(Plugin plugin, Runnable task, boolean sync, long delay, long period) {
        if (!plugin.isEnabled()) throw new IllegalPluginAccessException("Plugin attempted to register task while disabled");
        BukkitTask t = new BukkitTask(++ids, plugin, task, sync, tick + Math.max(0, delay), period);
        if (sync) tasks.add(t);
        return t;
    }

    public BukkitTask runTask(Plugin plugin, Runnable task) { return add(plugin, task, true, 0, -1); }
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return add(plugin, task, true, delay, -1); }
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return add(plugin, task, true, delay, period == 0 ? 1 : period); }

    /**
     * Unlike Bukkit, which hands async tasks to a thread pool on a later tick, this starts a new
     * thread at once, and since the task never enters the list, neither cancel() nor cancelTasks
     * stops it.
     */
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        BukkitTask t = add(plugin, task, false, 0, -1);
        synchronized (this) { running++; }
        Thread thread = new Thread(() -> {
            try {
                run(t);
            } finally {
                synchronized (this) { running--; notifyAll(); }
            }
        }, "Stand-in Scheduler Thread - " + t.id);
        thread.setDaemon(true);
        thread.start();
        return t;
    }

    public synchronized void cancelTasks(Plugin plugin) {
        for (BukkitTask t : tasks) if (t.owner == plugin) t.cancel();
        tasks.removeIf(BukkitTask::isCancelled);
    }

    private void run(BukkitTask t) {
        try {
            t.task.run();
        } catch (Throwable e) {
            e.printStackTrace();
            server.print("[log] WARNING: Task #" + t.id + " for " + t.owner.getDescription().getFullName() + " generated an exception: " + e);
        }
    }

    /** Non-API: moves the tick counter on by one. */
    public synchronized void advanceTick() { tick++; }

    /** Non-API: runs every main-thread task due at the current tick, including ones they schedule; true if any ran. */
    public boolean runDueTasks() {
        boolean any = false;
        while (true) {
            BukkitTask next;
            synchronized (this) {
                tasks.removeIf(BukkitTask::isCancelled);
                next = tasks.stream().filter(t -> t.due <= tick).min(Comparator.comparingLong((BukkitTask t) -> t.due).thenComparingInt(t -> t.id)).orElse(null);
                if (next == null) return any;
                if (next.period > 0) next.due = tick + next.period; else tasks.remove(next);
            }
            any = true;
            run(next);
        }
    }

    /** Non-API: waits up to millis for running async tasks to end; true when none is running. */
    public synchronized boolean awaitAsync(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (running > 0 && System.currentTimeMillis() < end) wait(Math.max(1, end - System.currentTimeMillis()));
        return running == 0;
    }
}
