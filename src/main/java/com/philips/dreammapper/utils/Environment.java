package com.philips.dreammapper.utils;

/**
 * Fixes the build stage at PROD and derives every stage query from it. For PROD all queries return
 * true except isDebuggable and isInternalBuild, and isInternalBuild returns false for both stages.
 */
public class Environment {
    public static final Stage currentStage = Stage.PROD;

    public enum Stage {
        PROD,
        DEV;

        public boolean isProd() {
            return this == PROD;
        }

        public boolean isInternalBuild() {
            return false;
        }

        public boolean isProduction() {
            return isProd();
        }

        public boolean isRelease() {
            return isProd();
        }

        public boolean isRemote() {
            return isProd();
        }

        public boolean isSilent() {
            return isProd();
        }

        public boolean isDebuggable() {
            return !isProd();
        }
    }
}
