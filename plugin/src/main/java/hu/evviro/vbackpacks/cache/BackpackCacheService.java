/*
 * Holds deserialized backpack instances in memory, keyed by instance id, so repeated lookups skip
 * reading the item, and writes changed instances back to their carrier items in batches. getOrLoad
 * fills the cache from items and markDirty records in-memory edits. A repeating task created by
 * start flushes dirty entries and then evicts idle ones, and each insert through getOrLoad trims
 * the map to a configured size. The map, the tick counter and the statistic counters are shared by
 * all these paths without locks, and the Bukkit timer runs its work on the main server thread.
 * stop cancels the tasks, forces a final write and empties the cache.
 */
package hu.evviro.vbackpacks.cache;

import hu.evviro.vbackpacks.backpack.BackpackInstance;
import hu.evviro.vbackpacks.backpack.BackpackMetadata;
import hu.evviro.vbackpacks.backpack.BackpackType;
import hu.evviro.vbackpacks.config.BackpackConfigLoader;
import hu.evviro.vbackpacks.config.ConfigManager;
import hu.evviro.vbackpacks.item.BackpackItemFactory;
import hu.evviro.vbackpacks.item.BackpackItemReader;
import hu.evviro.vbackpacks.util.ItemUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

/** Keeps backpack instances in memory and batches writes back to their items. */
public class BackpackCacheService {
    private static final long DEFAULT_FLUSH_INTERVAL_TICKS = 60L;
    /**
     * At 20 ticks per second this is ten minutes, or 12000 ticks.
     */
    private static final long DEFAULT_IDLE_EVICT_TICKS = 20L * 60L * 10L;
    private static final int DEFAULT_MAX_SIZE = 4096;
    /**
     * One minute, or 1200 ticks.
     */
    private static final long DEFAULT_DEBUG_INTERVAL_TICKS = 20L * 60L;

    private final BackpackItemReader reader;
    private final BackpackItemFactory factory;
    private final BackpackConfigLoader typeLoader;
    private final ConfigManager config;
    private final Logger logger;
    /**
     * Access-ordered: every get or put moves the entry to the end, so iteration starts at the
     * least recently used entry, and evictOverflow removes that one first.
     */
    private final Map<UUID, CachedBackpack> cache = new LinkedHashMap<>(128, 0.75F, true);
    private BukkitTask flushTask;
    private BukkitTask debugTask;
    /**
     * This is not the server tick: the flush timer advances it by the flush interval on each run.
     * With an interval of 60, it reads 180 after three runs, and all access and save times are
     * measured in these steps.
     */
    private long currentTick;

    /**
     * These counters feed only logStats.
     */
    private long getCalls;
    private long cacheHits;
    private long cacheMisses;
    private long deserializations;
    private long dirtyMarks;
    private long serializations;
    private long saveBatches;
    private long evictions;
    private long evictionFlushes;
    private long loadFailures;
    private long saveFailures;

    public BackpackCacheService(
            BackpackItemReader reader,
            BackpackItemFactory factory,
            BackpackConfigLoader typeLoader,
            ConfigManager config,
            Logger logger
    ) {
        this.reader = reader;
        this.factory = factory;
        this.typeLoader = typeLoader;
        this.config = config;
        this.logger = logger;
    }

    public void start(JavaPlugin plugin) {
        // Clamped to at least 20 ticks, so a configured 5 becomes 20.
        long flushInterval = Math.max(20L, config.integer("performance.cache.flush-interval-ticks", (int) DEFAULT_FLUSH_INTERVAL_TICKS));
        flushTask = plugin.getServer().getScheduler().runTaskTimer(plugin, () -> {
            // The counter is advanced before flushing and evicting so that markSaved and the idle
            // check both see the new time.
            currentTick += flushInterval;
            flushDirty(false);
            evictIdle();
        }, flushInterval, flushInterval);
        if (debugEnabled()) {
            // Clamped to at least 200 ticks between statistic reports.
            long debugInterval = Math.max(200L, config.integer("performance.cache.debug-interval-ticks", (int) DEFAULT_DEBUG_INTERVAL_TICKS));
            debugTask = plugin.getServer().getScheduler().runTaskTimer(plugin, this::logStats, debugInterval, debugInterval);
        }
    }

    /**
     * Returns the cached instance for the item's instance id, or else reads the item and caches
     * the result. Returns empty when the item carries no backpack metadata or cannot be read.
     */
    public Optional<BackpackInstance> getOrLoad(ItemStack item) {
        getCalls++;
        Optional<BackpackMetadata> metadata = reader.inspect(item);
        if (metadata.isEmpty()) {
            return Optional.empty();
        }
        CachedBackpack cached = cache.get(metadata.get().instanceId());
        if (cached != null) {
            cacheHits++;
            cached.touch(currentTick, item);
            // Only a clean entry takes metadata from the item. A dirty entry holds edits that have
            // not been written yet, and the item's older metadata would overwrite them.
            if (!cached.dirty()) {
                syncMetadata(cached.instance(), metadata.get());
            }
            return Optional.of(cached.instance());
        }

        cacheMisses++;
        Optional<BackpackInstance> loaded = reader.read(item);
        if (loaded.isEmpty()) {
            loadFailures++;
            return Optional.empty();
        }
        deserializations++;
        CachedBackpack entry = new CachedBackpack(loaded.get(), currentTick, item);
        cache.put(loaded.get().getInstanceId(), entry);
        evictOverflow();
        return Optional.of(entry.instance());
    }

    public Optional<BackpackMetadata> inspect(ItemStack item) {
        return reader.inspect(item);
    }

    public boolean isBackpack(ItemStack item) {
        return reader.isBackpack(item);
    }

    /**
     * computeIfAbsent caches an instance that is not present yet, together with the given carrier,
     * so the next flush has an item to write into.
     */
    public void markDirty(BackpackInstance instance, ItemStack carrier) {
        CachedBackpack entry = cache.computeIfAbsent(instance.getInstanceId(), id -> new CachedBackpack(instance, currentTick, carrier));
        entry.touch(currentTick, carrier);
        entry.markDirty(currentTick);
        dirtyMarks++;
    }

    /**
     * Writes at once even if the entry is clean, caching the instance first when it is absent.
     * Returns false only when factory.write throws.
     */
    public boolean flush(ItemStack carrier, BackpackType type, BackpackInstance instance) {
        CachedBackpack entry = cache.get(instance.getInstanceId());
        if (entry == null) {
            entry = new CachedBackpack(instance, currentTick, carrier);
            cache.put(instance.getInstanceId(), entry);
        }
        entry.touch(currentTick, carrier);
        return flushEntry(entry, carrier, type, true);
    }

    /**
     * With force set, every entry is written, clean or not. Entries with an empty carrier or a
     * type the loader no longer knows are skipped and stay dirty. saveBatches counts each call,
     * even when nothing is written.
     */
    public void flushDirty(boolean force) {
        saveBatches++;
        for (CachedBackpack entry : cache.values()) {
            if (!entry.dirty() && !force) {
                continue;
            }
            ItemStack carrier = entry.lastCarrier();
            if (ItemUtil.isEmpty(carrier)) {
                continue;
            }
            BackpackType type = typeLoader.get(entry.instance().getType()).orElse(null);
            if (type == null) {
                continue;
            }
            flushEntry(entry, carrier, type, force);
        }
    }

    /**
     * The tasks are cancelled first so no timer run follows. The forced flush then writes
     * everything before clearing, so later lookups reload from the items.
     */
    public void stop() {
        if (flushTask != null) {
            flushTask.cancel();
            flushTask = null;
        }
        if (debugTask != null) {
            debugTask.cancel();
            debugTask = null;
        }
        flushDirty(true);
        cache.clear();
    }

    public int cachedEntries() {
        return cache.size();
    }

    /**
     * Returns true without writing for a clean entry that is not forced. On success it clears the
     * dirty flag and refreshes the access tick. A RuntimeException is logged, counted and leaves
     * the entry dirty for a later flush.
     */
    private boolean flushEntry(CachedBackpack entry, ItemStack carrier, BackpackType type, boolean force) {
        if (!entry.dirty() && !force) {
            return true;
        }
        try {
            factory.write(carrier, type, entry.instance());
            entry.markSaved(currentTick);
            serializations++;
            return true;
        } catch (RuntimeException exception) {
            saveFailures++;
            logger.log(Level.WARNING, "Failed to save cached backpack " + entry.instance().getInstanceId(), exception);
            return false;
        }
    }

    private void evictOverflow() {
        // The limit is at least 128. Dirty entries that cannot be written are kept, so the loop
        // moves past them and the map can stay above the limit.
        int maxSize = Math.max(128, config.integer("performance.cache.max-size", DEFAULT_MAX_SIZE));
        Iterator<CachedBackpack> iterator = cache.values().iterator();
        while (cache.size() > maxSize && iterator.hasNext()) {
            evict(iterator, iterator.next(), false);
        }
    }

    private void evictIdle() {
        // The limit is at least 1200 ticks. With the default 12000, an entry last accessed at 0 is
        // evicted once currentTick reaches 12000.
        long idleTicks = Math.max(20L * 60L, config.integer("performance.cache.idle-evict-ticks", (int) DEFAULT_IDLE_EVICT_TICKS));
        Iterator<CachedBackpack> iterator = cache.values().iterator();
        while (iterator.hasNext()) {
            CachedBackpack entry = iterator.next();
            if (currentTick - entry.lastAccessTick() < idleTicks) {
                continue;
            }
            evict(iterator, entry, true);
        }
    }

    /**
     * A dirty entry is force-written first and is removed only if that write leaves it clean.
     * Otherwise it stays cached for a later attempt.
     */
    private void evict(Iterator<CachedBackpack> iterator, CachedBackpack entry, boolean idle) {
        if (entry.dirty()) {
            ItemStack carrier = entry.lastCarrier();
            BackpackType type = typeLoader.get(entry.instance().getType()).orElse(null);
            if (!ItemUtil.isEmpty(carrier) && type != null && flushEntry(entry, carrier, type, true)) {
                evictionFlushes++;
            }
            if (entry.dirty()) {
                return;
            }
        }
        // Removal goes through the caller's iterator because both callers are iterating
        // cache.values().
        iterator.remove();
        evictions++;
    }

    /**
     * Copies type, level, pages, data version and label from the item's metadata, but only when at
     * least one of them differs.
     */
    private void syncMetadata(BackpackInstance instance, BackpackMetadata metadata) {
        if (instance.getType().equals(metadata.type())
                && instance.getLevel() == metadata.level()
                && instance.getPages() == metadata.pages()
                && instance.getDataVersion() == metadata.dataVersion()
                && Objects.equals(instance.getLabel(), metadata.label())) {
            return;
        }
        instance.setType(metadata.type());
        instance.setLevel(metadata.level());
        instance.setPages(metadata.pages());
        instance.setDataVersion(metadata.dataVersion());
        instance.setLabel(metadata.label());
    }

    private boolean debugEnabled() {
        return config.bool("performance.cache.debug", false);
    }

    private void logStats() {
        long dirty = cache.values().stream().filter(CachedBackpack::dirty).count();
        // Reports 100% before any call, to avoid dividing by zero. For example, 30 hits out of 40
        // calls gives 75.00.
        double hitRate = getCalls == 0L ? 100.0D : (cacheHits * 100.0D) / getCalls;
        logger.info(String.format(
                "[VBackPacks Performance] getContents=%d cacheHits=%d cacheMisses=%d hitRate=%.2f%% deserializations=%d dirtyMarks=%d serializations=%d saveBatches=%d dirtyEntries=%d evictions=%d evictionFlushes=%d loadFailures=%d saveFailures=%d",
                getCalls,
                cacheHits,
                cacheMisses,
                hitRate,
                deserializations,
                dirtyMarks,
                serializations,
                saveBatches,
                dirty,
                evictions,
                evictionFlushes,
                loadFailures,
                saveFailures
        ));
    }
}
