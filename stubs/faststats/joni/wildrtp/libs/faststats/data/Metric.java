package joni.wildrtp.libs.faststats.data;

/**
 * Stand-in for a FastStats metric: a value the client would send.
 */
public interface Metric<T> {
}
