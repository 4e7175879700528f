/*
 * Application entry point for Tinker hot patching: it enables every patch type and hands the app's
 * work to the named application class, loaded through TinkerLoader.
 */
package tinker.sample.android.app;

import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;

public class SampleApplication extends TinkerApplication {
    public SampleApplication() {
            super(ShareConstants.TINKER_ENABLE_ALL, "com.draratra.driver95128.MyApplication",
                "com.tencent.tinker.loader.TinkerLoader", false, false);
    }
}
