@NullMarked
@ApiStatus.Internal
package joni.wildrtp.libs.faststats.internal;

import org.jetbrains.annotations.ApiStatus;
import org.jspecify.annotations.NullMarked;
