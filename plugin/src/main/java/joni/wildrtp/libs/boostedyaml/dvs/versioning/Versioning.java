package joni.wildrtp.libs.boostedyaml.dvs.versioning;

import joni.wildrtp.libs.boostedyaml.block.implementation.Section;
import joni.wildrtp.libs.boostedyaml.dvs.Version;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reports the version of an existing document and the first version in the route chain, and may
 * update the version ID before routes run.
 */
public interface Versioning {

    /* Retrieve version of existing document, before performing route updates.
     */
    @Nullable Version getDocumentVersion(@NotNull Section document, boolean isUsingDefaults);
    
    /* First route pin version
     */
    @NotNull Version getFirstVersion();

    /* Upgrade document versionID, if needed, before performing routes.
     */
    default void updateVersionID(@NotNull Section updated, @NotNull Section def) {}

}
