package joni.wildrtp.compatibility;

/**
 * The kind of server the plugin runs on. Paper and Folia have the region and entity schedulers and
 * asynchronous teleports; other Bukkit servers have neither.
 */
public enum ServerPlatform {
    PAPER, BUKKIT;

    public static final ServerPlatform CURRENT = detect();

    private static ServerPlatform detect() {
        try {
            Class.forName("io.papermc.paper.threadedregions.scheduler.EntityScheduler");
            return PAPER;
        } catch (ClassNotFoundException e) {
            return BUKKIT;
        }
    }

    public boolean isPaper() {
        return this == PAPER;
    }
}
