// Stand-in for the Bugtags options (not served): nothing reads them.
package com.bugtags.library;

public class BugtagsOptions {

    public static class Builder {

        /**
         * These setters ignore their flag; Bugtags keeps it.
         */
        public Builder trackingLocation(boolean on) {
            return this;
        }

        public Builder trackingCrashLog(boolean on) {
            return this;
        }

        public Builder trackingConsoleLog(boolean on) {
            return this;
        }

        public Builder trackingUserSteps(boolean on) {
            return this;
        }

        public BugtagsOptions build() {
            return new BugtagsOptions();
        }
    }
}
