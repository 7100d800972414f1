// Stand-in for the Bugtags options (not served).
package com.bugtags.library;

public class BugtagsOptions {

    private boolean location, crashLog, consoleLog, userSteps;

    public static class Builder {
        private final BugtagsOptions options = new BugtagsOptions();

        public Builder trackingLocation(boolean on) {
            options.location = on;
            return this;
        }

        public Builder trackingCrashLog(boolean on) {
            options.crashLog = on;
            return this;
        }

        public Builder trackingConsoleLog(boolean on) {
            options.consoleLog = on;
            return this;
        }

        public Builder trackingUserSteps(boolean on) {
            options.userSteps = on;
            return this;
        }

        public BugtagsOptions build() {
            return options;
        }
    }
}
