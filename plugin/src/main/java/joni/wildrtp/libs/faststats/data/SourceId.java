package joni.wildrtp.libs.faststats.data;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.intellij.lang.annotations.Pattern;
import org.jetbrains.annotations.NonNls;

/**
 * An annotation indicating that a string corresponds to an expected source identifier.
 */
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.FIELD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
@NonNls
@Pattern(SourceId.PATTERN)
public @interface SourceId {
  /**
   * The pattern that a source id must match.
   */
  String PATTERN = "^[a-z0-9_]+$";
}
