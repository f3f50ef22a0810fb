package joni.wildrtp.utils.random;

import java.util.Random;

/**
 * A random offset {x, z} from the origin, between the start and the end radius.
 */
public enum RandomPointShape {
    /**
     * Evenly spread over the ring between the two circles.
     */
    CIRCLE {
        @Override
        public int[] randomPoint(Random random, int start, int end) {
            double r = Math.sqrt(start * (double) start + random.nextDouble() * ((double) end * end - (double) start * start));
            double angle = random.nextDouble() * 2 * Math.PI;
            return new int[]{(int) Math.round(r * Math.cos(angle)), (int) Math.round(r * Math.sin(angle))};
        }
    },
    /**
     * On the outline of a square whose half side lies between the two radii.
     */
    SQUARE {
        @Override
        public int[] randomPoint(Random random, int start, int end) {
            int half = start + random.nextInt(end - start + 1);
            int along = half == 0 ? 0 : random.nextInt(2 * half + 1) - half;
            int side = random.nextBoolean() ? half : -half;
            return random.nextBoolean() ? new int[]{side, along} : new int[]{along, side};
        }
    };

    public abstract int[] randomPoint(Random random, int start, int end);
}
