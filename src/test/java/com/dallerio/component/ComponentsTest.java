/*
 * Exercises the Components plug-in loader under Robolectric: init() scanning the private plugin
 * directory, and upgrade(Uri) from a file, from an asset and from an upgrade message. It also
 * covers the error codes. Each test builds small manifest-only APKs with the aapt tool against a
 * framework resource APK, then copies or serves them. It checks the returned code, the bytes of
 * the installed .component file and the version that getComponent reports. setUp empties the
 * singleton field by reflection, and Host.quiet ends the message test, so that no state carries
 * into the next test.
 */
package com.dallerio.component;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import com.dallerio.component.internal.Component;
import com.draratra.driver95128.Host;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import tinker.sample.android.app.SampleApplication;

/**
 * The plug-in loader's rules, through Components as the app calls it: MyApplication's
 * Components.getInstance(app).init() and MyMqttService's Components.getInstance().upgrade(uri).
 * Component APKs are made here with Debian's aapt (manifest only: no dex, so the rules are tested
 * up to the class loader; running component code is the phone's runtime).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ComponentsTest {

    /**
     * The driver's phone, used to register with the test server and as the topic the upgrade
     * message goes to.
     */
    private static final String PHONE = "13912345678";
    /**
     * aapt links against this file (-I); if it is missing, apk() fails with aapt's log as the
     * message.
     */
    private static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Components is a process singleton; each test has a new Application.
        Field instance = Components.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        // Setting null on a static field needs no target object, so the test's first
        // getInstance(app) meets an empty field.
        instance.set(null, null);
    }

    @Test
    public void initLoadsTheNewestComponentOfThePluginDir() throws Exception {
        File pluginDir = app.getDir(Components.PLUGIN_DIR, Context.MODE_PRIVATE);
        // The assertion expects version 2, so the .apk file holding version 3 must be ignored, and
        // the higher of the two .component files chosen.
        Files.copy(apk("com.example.demo", 1).toPath(), new File(pluginDir, "a.component").toPath());
        Files.copy(apk("com.example.demo", 2).toPath(), new File(pluginDir, "b.component").toPath());
        Files.copy(apk("com.example.demo", 3).toPath(), new File(pluginDir, "c.apk").toPath());

        Components components = Components.getInstance(app);
        CountDownLatch done = new CountDownLatch(1);
        // Only completion is awaited; the per-component callback is left empty.
        components.addCallback(new Components.LoadCallback() {
            @Override
            public void onLoadComponent(Component component) {
            }

            @Override
            public void onLoaderComplete() {
                done.countDown();
            }
        });
        components.init();
        // The callback may be posted to the main looper, so each round idles it and then waits 50
        // ms; 100 rounds give about 5 s before the count is asserted.
        for (int i = 0; i < 100 && done.getCount() > 0; i++) {
            ShadowLooper.idleMainLooper();
            done.await(50, TimeUnit.MILLISECONDS);
        }

        assertEquals(0, done.getCount());
        Component component = components.getComponent("com.example.demo");
        assertEquals(2, component.getVersionCode());
        assertTrue(component.isPlugin());
    }

    @Test
    public void upgradeFromAFileReplacesTheInstalledPackageWithAHigherVersion() throws Exception {
        // Binding the instance to the app first lets the later no-argument getInstance() calls
        // find it.
        Components.getInstance(app);
        File installed = new File(app.getDir(Components.PLUGIN_DIR, Context.MODE_PRIVATE), "com.example.demo.component");
        File v2 = apk("com.example.demo", 2);
        File v3 = apk("com.example.demo", 3);

        assertEquals(Components.SUCCESS, Components.getInstance().upgrade(Uri.fromFile(v2)));
        // Equal bytes show that the source file is copied unchanged to the package-named
        // .component file.
        assertArrayEquals(Files.readAllBytes(v2.toPath()), Files.readAllBytes(installed.toPath()));
        assertEquals(2, Components.getInstance().getComponent("com.example.demo").getVersionCode());

        // (The loaded version is not read back here: Robolectric caches a parsed APK by its path.)
        assertEquals(Components.SUCCESS, Components.getInstance().upgrade(Uri.fromFile(v3)));
        // Only the file bytes show that version 3 replaced version 2.
        assertArrayEquals(Files.readAllBytes(v3.toPath()), Files.readAllBytes(installed.toPath()));
    }

    /**
     * The job as the app runs it: the dispatch server's COMPONENT_UPGRADE message on the driver's topic names a
     * package that the stand-in serves; MyMqttService downloads it into app_tmp and installs it, and refuses a lower
     * versionCode (Components.UPGRADE_ERROR_VERSION_LOW).
     */
    @Test
    @Config(application = SampleApplication.class)
    public void componentUpgradeMessageInstallsTheServedPackageAndRefusesALowerVersion() throws Exception {
        BackendServer server = BackendServer.start();
        server.reset();
        try {
            Components components = Components.getInstance(app);
            // Waits until the driver is logged in and the app's MQTT client is connected, so the
            // message published below reaches the app.
            Host.openMainConnected(server, PHONE, "abc12345");
            File installed = new File(app.getDir(Components.PLUGIN_DIR, Context.MODE_PRIVATE), "com.example.upgrade.component");
            byte[] v2 = Files.readAllBytes(apk("com.example.upgrade", 2).toPath());
            String uri = server.serveComponent("upgrade-2.apk", v2);

            // A COMPONENT_UPGRADE message on the driver's topic makes the app download the served
            // URI and install it.
            server.publishToDriver(PHONE, "COMPONENT_UPGRADE", "{\"uri\":\"" + uri + "\"}");
            // Host.await idles the looper and runs started services until the component is loaded,
            // failing after 10 s.
            Host.await(() -> components.getComponent("com.example.upgrade") != null);
            assertArrayEquals(v2, Files.readAllBytes(installed.toPath()));
            // The download stays in the tmp directory under the served file name.
            assertTrue(new File(app.getDir(Components.TMP_DIR, Context.MODE_PRIVATE), "upgrade-2.apk").exists());

            String lower = server.serveComponent("upgrade-1.apk", Files.readAllBytes(apk("com.example.upgrade", 1).toPath()));
            server.publishToDriver(PHONE, "COMPONENT_UPGRADE", "{\"uri\":\"" + lower + "\"}");
            // The refused upgrade gives the test no return value, so it waits for the log line
            // that carries the result code.
            Host.await(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals(
                    "Upgrade end " + lower + " ret: " + Components.UPGRADE_ERROR_VERSION_LOW)));
            // The lower version was downloaded, so the refusal comes from reading the file's
            // version, not from skipping the download.
            assertTrue(server.received().contains("GET /components/upgrade-1.apk"));
            assertArrayEquals(v2, Files.readAllBytes(installed.toPath()));
            assertEquals(2, components.getComponent("com.example.upgrade").getVersionCode());
        } finally {
            // Destroys services and screens and waits for running requests, so nothing from this
            // test runs on into the next one.
            Host.quiet();
        }
    }

    @Test
    public void upgradeRefusesWhatIsNoPackage() throws Exception {
        Components components = Components.getInstance(app);
        File junk = tmp.newFile("junk.apk");
        Files.write(junk.toPath(), "no zip".getBytes(StandardCharsets.UTF_8));

        // Content that is not a zip gives ERROR_UNKNOWN, while a path that does not exist gives
        // ERROR_INVALID_PACKAGE.
        assertEquals(Components.ERROR_UNKNOWN, components.upgrade(Uri.fromFile(junk)));
        assertEquals(Components.ERROR_INVALID_PACKAGE, components.upgrade(Uri.fromFile(new File(tmp.getRoot(), "missing.apk"))));
        // Neither failure leaves a file in the plugin directory or a loaded component.
        assertEquals(0, app.getDir(Components.PLUGIN_DIR, Context.MODE_PRIVATE).list().length);
        assertTrue(components.getComponents().isEmpty());
    }

    @Test
    public void upgradeTakesAnAssetSource() throws Exception {
        Components components = Components.getInstance(app);

        // An APK carrying the component under assets/plugins/ joins the app's assets.
        File assets = tmp.newFolder("assets", "plugins");
        Files.copy(apk("com.example.asset", 5).toPath(), new File(assets, "asset.apk").toPath());
        // The folder's parent, assets, goes to aapt -A, so the carrier's assets hold
        // plugins/asset.apk.
        File carrier = apk("com.example.carrier", 1, "-A", assets.getParent());
        // addAssetPath is not public API, so reflection adds the carrier APK to the app's
        // AssetManager.
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(app.getAssets(), carrier.getAbsolutePath());

        assertEquals(Components.SUCCESS, components.upgrade(Uri.parse("assets:///plugins/asset.apk")));
        assertEquals(5, components.getComponent("com.example.asset").getVersionCode());
        assertTrue(new File(app.getDir(Components.PLUGIN_DIR, Context.MODE_PRIVATE), "com.example.asset.component").exists());
    }

    /**
     * Writes a manifest with the given package and versionCode, packages it with aapt into
     * out.apk, and returns that file. Extra options are appended, for example -A for an assets
     * folder. Each call uses a new temporary folder, so repeated calls do not collide.
     */
    private File apk(String packageName, int versionCode, String... aaptOptions) throws Exception {
        File dir = tmp.newFolder();
        File manifest = new File(dir, "AndroidManifest.xml");
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"" + packageName + "\" android:versionCode=\"" + versionCode + "\"><application/></manifest>")
                .getBytes(StandardCharsets.UTF_8));
        File out = new File(dir, "out.apk");
        File log = new File(dir, "aapt.log");
        List<String> command = new ArrayList<>(Arrays.asList(
                "aapt", "package", "-M", manifest.getPath(), "-I", FRAMEWORK_RES, "-F", out.getPath()));
        command.addAll(Arrays.asList(aaptOptions));
        // aapt's output goes to a log file, which becomes the assertion message on a non-zero
        // exit.
        int exit = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start().waitFor();
        assertEquals(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8), 0, exit);
        return out;
    }
}
