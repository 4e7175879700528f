// Stand-in for Aliyun push's PushInitConfig (com.alibaba.sdk.android.push.noonesdk): the settings
// PushServiceFactory.init starts the push service with.
package com.alibaba.sdk.android.push.noonesdk;

import android.app.Application;

public class PushInitConfig {
    final Application application;
    final boolean loopStartChannel;
    final long loopInterval;

    private PushInitConfig(Builder builder) {
        application = builder.application;
        loopStartChannel = builder.loopStartChannel;
        loopInterval = builder.loopInterval;
    }

    public static class Builder {
        private Application application;
        private boolean loopStartChannel;
        private long loopInterval;

        public Builder application(Application application) {
            this.application = application;
            return this;
        }

        /** Whether the polling channel starts with the service. */
        public Builder loopStartChannel(boolean loopStartChannel) {
            this.loopStartChannel = loopStartChannel;
            return this;
        }

        /** Polling period in milliseconds. */
        public Builder loopInterval(long loopInterval) {
            this.loopInterval = loopInterval;
            return this;
        }

        public PushInitConfig build() {
            return new PushInitConfig(this);
        }
    }
}
