/*
 * Holds the settings of one teleport as final public fields, filled in through the Builder. Each
 * setter stores one value and returns the builder for chaining, and build() copies all seven
 * values into a new TpOptions. A value never set keeps Java's default, so an unset flag is false
 * and an unset price is 0.
 */
package joni.wildrtp.cmd.services;

/**
 * What one teleport uses: feedback, cooldown, move timer, bed spawn and the three prices. A price
 * of 0 charges nothing.
 */
public final class TpOptions {
    public final boolean useFeedback;
    public final boolean useCooldown;
    public final boolean useMovetimer;
    public final boolean setSpawnpoint;
    public final double chargeTeleport;
    public final double chargeDistance;
    public final double chargeWorldChange;

    /**
     * All values are primitives copied here, so changing the builder afterwards does not alter
     * options already built.
     */
    private TpOptions(Builder b) {
        this.useFeedback = b.useFeedback;
        this.useCooldown = b.useCooldown;
        this.useMovetimer = b.useMovetimer;
        this.setSpawnpoint = b.setSpawnpoint;
        this.chargeTeleport = b.chargeTeleport;
        this.chargeDistance = b.chargeDistance;
        this.chargeWorldChange = b.chargeWorldChange;
    }

    public static class Builder {
        private boolean useFeedback;
        private boolean useCooldown;
        private boolean useMovetimer;
        private boolean setSpawnpoint;
        private double chargeTeleport;
        private double chargeDistance;
        private double chargeWorldChange;

        public Builder useFeedback(boolean useFeedback) {
            this.useFeedback = useFeedback;
            return this;
        }

        public Builder useCooldown(boolean useCooldown) {
            this.useCooldown = useCooldown;
            return this;
        }

        public Builder useMovetimer(boolean useMovetimer) {
            this.useMovetimer = useMovetimer;
            return this;
        }

        public Builder setSpawnpoint(boolean setSpawnpoint) {
            this.setSpawnpoint = setSpawnpoint;
            return this;
        }

        public Builder chargeTeleport(double chargeTeleport) {
            this.chargeTeleport = chargeTeleport;
            return this;
        }

        public Builder chargeDistance(double chargeDistance) {
            this.chargeDistance = chargeDistance;
            return this;
        }

        public Builder chargeWorldChange(double chargeWorldChange) {
            this.chargeWorldChange = chargeWorldChange;
            return this;
        }

        /**
         * May be called again; each call gives a new TpOptions holding the builder's current
         * values.
         */
        public TpOptions build() {
            return new TpOptions(this);
        }
    }
}
