/*
 * Each test sets driver config keys on the test backend and checks what the app does with them.
 * "unipay" set to "1" shows the second collect-money row on the My tab. A "ttsPinyin" JSON with
 * version and url downloads the file at that url into filesDir as pinyin_ext.txt. "ttsEngineV2"
 * set to "system" makes Say.startTTS speak through the platform TextToSpeech, and "ttsSpeed" sets
 * the speech rate. The first two tests set keys before the app starts. The last sends them as an
 * MQTT PROPERTIES message to an already connected app.
 */
package com.draratra.driver95128.sys;

import static com.draratra.driver95128.Host.await;
import static com.draratra.driver95128.Host.openMain;
import static com.draratra.driver95128.fragments.MyTabJobsTest.PASSWORD;
import static com.draratra.driver95128.fragments.MyTabJobsTest.PHONE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.draratra.driver95128.Host;
import com.draratra.driver95128.JobsTestBase;
import com.draratra.driver95128.R;
import com.draratra.driver95128.utils.Say;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

/**
 * The server's configuration of the driver app (DRIVER_SYS_CONFIG) pulled at the start, and what reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class SysConfigsJobsTest extends JobsTestBase {

    @Before
    public void setUp() {
        // Every test logs in as this driver, whose phone and password are shared with
        // MyTabJobsTest. The same 4 is passed again to openMain.
        server.addDriver(PHONE, PASSWORD, 4);
    }

    @Test
    public void configPulledAtTheStartShowsTheSecondCollectEntryPicksTheSpeechEngineAndFetchesPinyin()
            throws Exception {
        byte[] pinyin = "银行:yin2 hang2\n".getBytes(StandardCharsets.UTF_8);
        server.setSysConfig("unipay", "1");
        server.setSysConfig("ttsEngineV2", "system");
        // The url is whatever putFile returns for the stored bytes, so the app downloads exactly
        // the file just placed on the server.
        server.setSysConfig("ttsPinyin", "{\"version\":\"3\",\"url\":\""
                + server.putFile("tts/pinyin_ext.txt", pinyin) + "\"}");
        Activity main = openMain(server, PHONE, PASSWORD, 4);
        main.findViewById(R.id.rb_my).performClick();
        // The row lives on the My tab, so rb_my is clicked before its visibility is awaited.
        await(() -> main.findViewById(R.id.rl_collect_money2).getVisibility() == View.VISIBLE);

        File file = new File(main.getFilesDir(), "pinyin_ext.txt");
        // Waiting for the full length only signals that the download has finished writing. The
        // byte comparison after it checks the content.
        await(() -> file.length() == pinyin.length);
        assertArrayEquals(pinyin, Files.readAllBytes(file.toPath()));

        // The phone's system speech engine has a Chinese voice; "system" makes the app speak through it.
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINESE);
        Say.startTTS("前方路口右转", null);
        // The spoken text is read off the most recent shadow TextToSpeech, so this passes only if
        // Say used a platform engine for the phrase.
        assertEquals("前方路口右转", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    @Test
    public void theDefaultSpeechEngineSpeaksAtTheConfiguredSpeed() throws Exception {
        server.setSysConfig("ttsSpeed", "1.5");
        openMain(server, PHONE, PASSWORD, 4);
        Say.startTTS("按设定的语速播报", null);
        await(() -> Host.saidLast("按设定的语速播报"));
        // The configured "1.5" is reported as 150 by Host.speechRate, i.e. the factor times 100.
        assertEquals(150, Host.speechRate("按设定的语速播报"));
    }

    @Test
    public void propertiesOverMqttChangeTheSettingsOfTheRunningApp() throws Exception {
        byte[] pinyin = "重庆:chong2 qing4\n".getBytes(StandardCharsets.UTF_8);
        Activity main = Host.openMainConnected(server, PHONE, PASSWORD);
        main.findViewById(R.id.rb_my).performClick();
        View secondCollect = main.findViewById(R.id.rl_collect_money2);
        // The row starts GONE, so its later VISIBLE state can only come from the PROPERTIES
        // message.
        assertEquals(View.GONE, secondCollect.getVisibility());

        JsonObject properties = new JsonObject();
        properties.addProperty("unipay", "1");
        properties.addProperty("ttsPinyin", "{\"version\":\"1\",\"url\":\""
                + server.putFile("tts/pinyin_ext.txt", pinyin) + "\"}");
        // The whole properties object travels as one JSON string under message type "PROPERTIES".
        server.publishToDriver(PHONE, "PROPERTIES", properties.toString());
        await(() -> secondCollect.getVisibility() == View.VISIBLE);
        // The pushed value is kept in SysConfigs, and the null default is not used because
        // "unipay" is now set.
        assertEquals("1", SysConfigs.getString("unipay", null));
        File file = new File(main.getFilesDir(), "pinyin_ext.txt");
        await(() -> file.length() == pinyin.length);
        assertArrayEquals(pinyin, Files.readAllBytes(file.toPath()));
    }
}
