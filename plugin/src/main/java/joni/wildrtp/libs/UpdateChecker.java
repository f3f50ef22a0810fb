package joni.wildrtp.libs;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Asks Modrinth for the plugin's version list; the newest entry comes first. The system property
 * "wildrtp.update-url" replaces the address.
 */
public class UpdateChecker {
    public static final String VERSIONS_URL = "https://api.modrinth.com/v2/project/wildrtp/version";
    private static final Pattern VERSION_NUMBER = Pattern.compile("\"version_number\"\\s*:\\s*\"([^\"]+)\"");

    private final String currentVersion;
    private volatile String latestVersion;
    private CompletableFuture<Boolean> cached;

    public UpdateChecker(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    /**
     * The first answer is kept, so later calls do not ask again. It is false when the list cannot
     * be had.
     */
    public synchronized CompletableFuture<Boolean> isUpdateAvailableWithCache() {
        if (cached == null) {
            cached = isUpdateAvailable();
        }
        return cached;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    private CompletableFuture<Boolean> isUpdateAvailable() {
        HttpRequest request = HttpRequest.newBuilder(URI.create(System.getProperty("wildrtp.update-url", VERSIONS_URL)))
                .timeout(Duration.ofSeconds(10)).build();
        return HttpClient.newHttpClient().sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenApply(response -> {
                    Matcher m = VERSION_NUMBER.matcher(response.body());
                    if (response.statusCode() != 200 || !m.find()) return false;
                    latestVersion = m.group(1);
                    return isNewer(latestVersion, currentVersion);
                })
                .exceptionally(ex -> false);
    }

    /**
     * Compares the numbers of two versions from left to right, e.g. 1.10.0 is newer than 1.9.2.
     */
    private static boolean isNewer(String latest, String current) {
        String[] a = latest.split("\\D+");
        String[] b = current.split("\\D+");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length && !a[i].isEmpty() ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length && !b[i].isEmpty() ? Integer.parseInt(b[i]) : 0;
            if (x != y) return x > y;
        }
        return false;
    }
}
