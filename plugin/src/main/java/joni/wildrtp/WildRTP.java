/*
 * Starts and stops the plugin. onEnable builds the scheduler, the config, and the feedback,
 * move-timer, cooldown and teleport services in the order they depend on each other. It then hands
 * them to the /wild command, the join and death listeners and, when PlaceholderAPI is on, the
 * placeholder expansion, and last starts the update checker and metrics. The static instance lets
 * other classes, such as the location search, reach the scheduler. onDisable shuts down the
 * teleport service and the move timer when they were made.
 */
package joni.wildrtp;

import joni.wildrtp.cmd.WildCommand;
import joni.wildrtp.cmd.services.CooldownManager;
import joni.wildrtp.cmd.services.FeedbackService;
import joni.wildrtp.cmd.services.MoveTimerManager;
import joni.wildrtp.cmd.services.TeleportService;
import joni.wildrtp.compatibility.PlatformScheduler;
import joni.wildrtp.libs.UpdateChecker;
import joni.wildrtp.libs.faststats.bukkit.BukkitMetricsImpl;
import joni.wildrtp.listener.OnDeath;
import joni.wildrtp.listener.OnJoin;
import joni.wildrtp.utils.Debug;
import joni.wildrtp.utils.Placeholder;
import joni.wildrtp.utils.config.ConfigManager;
import joni.wildrtp.utils.hooks.VaultHook;

import org.bukkit.Bukkit;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class WildRTP extends JavaPlugin {
    private static WildRTP instance;
    private PlatformScheduler scheduler;
    private UpdateChecker updateChecker;
    private TeleportService teleportService;
    private MoveTimerManager moveTimerManager;

    @Override
    public void onEnable() {
        // getInstance() returns null until this line has run.
        instance = this;
        // Made before any service, so every later step can schedule through getScheduler();
        // GetSafeRTP does so for each try.
        scheduler = new PlatformScheduler(this);
        Debug.init();

        ConfigManager configManager = new ConfigManager(this);
        // A failed migration has disabled the plugin already.
        if (!isEnabled()) return;

        FeedbackService feedbackService = new FeedbackService(this, configManager);
        moveTimerManager = new MoveTimerManager(configManager, feedbackService);
        CooldownManager cooldownManager = new CooldownManager();
        // The teleport service takes the cooldowns, feedback and move timer built just above, so
        // these must exist first.
        teleportService = new TeleportService(this, configManager, cooldownManager, feedbackService, moveTimerManager, new VaultHook());

        // getCommand returns null unless "wild" is declared in the plugin's description, so that
        // entry is required.
        getCommand("wild").setExecutor(new WildCommand(configManager, teleportService, getLogger()));
        PluginManager pm = Bukkit.getPluginManager();
        pm.registerEvents(new OnJoin(configManager, this), this);
        pm.registerEvents(new OnDeath(configManager, this), this);
        if (pm.isPluginEnabled("PlaceholderAPI")) {
            // The placeholders read the same cooldown and move-timer instances the teleport
            // service uses.
            new Placeholder(configManager, moveTimerManager, cooldownManager).register();
        }

        // The constructor only stores the version; no request is sent until
        // isUpdateAvailableWithCache() is called.
        updateChecker = new UpdateChecker(getVersion());
        new BukkitMetricsImpl.Factory(this).create();
    }

    @Override
    public void onDisable() {
        // Both are null when the start stopped early.
        if (teleportService != null) teleportService.shutdown();
        if (moveTimerManager != null) moveTimerManager.shutdown();
    }

    public static WildRTP getInstance() {
        return instance;
    }

    public static String getAuthor() {
        // Reads the static instance, so it works only after onEnable has set it.
        return String.join(", ", instance.getDescription().getAuthors());
    }

    public String getVersion() {
        return getDescription().getVersion();
    }

    public PlatformScheduler getScheduler() {
        return scheduler;
    }

    /**
     * May be null before the start has finished.
     */
    public UpdateChecker getUpdateChecker() {
        return updateChecker;
    }

    public TeleportService getTeleportService() {
        return teleportService;
    }
}
