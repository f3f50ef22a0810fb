package joni.wildrtp.utils.location;

/**
 * How a standing spot is found in a column. AUTO takes BELOW_ROOF in a world with a roof and
 * SURFACE elsewhere.
 */
public enum RtpStrategy {
    AUTO, SURFACE, BELOW_ROOF
}
