/*
 * Runs MainActivity under Robolectric through consent, WeChat registration, WeChat pay and
 * messages sent to the game. Each test starts from a fresh application, so the "base" preferences
 * and the recorded broadcasts and activity starts begin empty. A static field in the WeChat SDK is
 * not cleared that way, so the @After method clears it. A test reads results back from the shadow
 * application, the shadow dialog, the process shadow, or the log that UnitySendMessage writes
 * under the "UnityPlayer" tag.
 */
package com.sollatix.wolfcoming;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The WeChat package's metadata advertises this pay entry class, and the pay test expects the
     * started intent to name it.
     */
    private static final String PAY_ENTRY = "com.tencent.mm.PayEntryActivity";

    private final Application context = RuntimeEnvironment.getApplication();

    @After
    public void forgetPayEntry() throws Exception {
        // The SDK keeps the pay entry class in a static field, which would outlive this test.
        ReflectionHelpers.setStaticField(
                Class.forName("com.tencent.mm.opensdk.openapi.BaseWXApiImplV10"), "wxappPayEntryClassname", null);
    }

    private MainActivity launch() {
        // setup() runs create, start, postCreate, resume and visible, so any dialog or
        // registration the activity does at startup has happened before this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private SharedPreferences base() {
        // The activity keeps the consent flag in a file with this name, so the tests read and seed
        // the same file.
        return context.getSharedPreferences("base", Context.MODE_PRIVATE);
    }

    // A button's listener runs from a message that the click posts to the main looper.
    private static void click(int button) {
        // Uses the most recently built dialog; with none it throws, and the test fails.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean registeredWithWeChat() {
        // Registration with WeChat is seen only as a broadcast, so this checks both the action and
        // the registration content to rule out other broadcasts.
        for (Intent intent : shadowOf(context).getBroadcastIntents()) {
            if ("com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER".equals(intent.getAction())
                    && "weixin://registerapp?appid=YOUR_WECHAT_APP_ID".equals(intent.getStringExtra("_mmessage_content"))) {
                return true;
            }
        }
        return false;
    }

    // The messages that reached UnityPlayer.UnitySendMessage, read back from the stand-in's log.
    private static List<JSONObject> sentToUnity() throws JSONException {
        // The prefix comes from the same constants as the sender, for example
        // "SDKManager.OnAndroidMessage: {...}", so the JSON starts right after it.
        String receiver = CommonTools.RECEIVER + "." + CommonTools.RECEIVER_METHOD + ": ";
        List<JSONObject> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            // Every logged message must go to this receiver; a message sent to any other object or
            // method fails the test.
            assertTrue(item.msg, item.msg.startsWith(receiver));
            sent.add(new JSONObject(item.msg.substring(receiver.length())));
        }
        return sent;
    }

    @Test
    public void freshInstallAsksForConsentOverTheUnityPlayer() {
        MainActivity activity = launch();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("隐私政策", shadowOf(dialog).getTitle().toString());
        // The dialog cannot be cancelled, so the back key cannot dismiss it without an answer.
        assertFalse(shadowOf(dialog).isCancelable());
        assertFalse(registeredWithWeChat());
    }

    @Test
    public void agreeStoresConsentAndRegistersWithWeChat() {
        launch();
        click(AlertDialog.BUTTON_POSITIVE);

        // The default of true means this passes only if false was written.
        assertFalse(base().getBoolean("PrivacyFlag", true));
        assertTrue(registeredWithWeChat());
    }

    @Test
    public void refuseEndsTheProcessAndAsksAgainNextLaunch() {
        launch();
        click(AlertDialog.BUTTON_NEGATIVE);

        // ShadowProcess only records the kill, so the test keeps running.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertFalse(base().contains("PrivacyFlag"));
        assertFalse(registeredWithWeChat());
        // Reset clears the first launch's dialog, so the check below sees one built by the second
        // launch.
        ShadowAlertDialog.reset();
        launch();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void launchAfterConsentRegistersAtOnce() {
        // commit writes before launch() reads, so the activity starts as if consent were already
        // given.
        base().edit().putBoolean("PrivacyFlag", false).commit();
        launch();

        // Null means no dialog was built at all, not just one that was hidden.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(registeredWithWeChat());
    }

    private MainActivity launchWithWeChatInstalled() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        wechat.applicationInfo.metaData = new Bundle();
        wechat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", PAY_ENTRY);
        // Installing this package is what makes WeChat count as present, and the metadata key is
        // where the pay entry class is read from.
        shadowOf(context.getPackageManager()).installPackage(wechat);
        base().edit().putBoolean("PrivacyFlag", false).commit();
        return launch();
    }

    @Test
    public void wxPayRequestStartsWeChatPayWithTheSevenValues() {
        MainActivity activity = launchWithWeChatInstalled();
        // timeStamp is a JSON number, yet the intent extra below is the string "1234567890", so
        // the request turns it into text.
        activity.WxPayRequest("{\"appid\":\"wx1\",\"partnerId\":\"p2\",\"prepayId\":\"pp3\","
                + "\"packageValue\":\"Sign=WXPay\",\"nonceStr\":\"n5\",\"timeStamp\":1234567890,\"sign\":\"s7\"}");

        Intent pay = shadowOf(context).getNextStartedActivity();
        assertEquals("com.tencent.mm", pay.getComponent().getPackageName());
        assertEquals(PAY_ENTRY, pay.getComponent().getClassName());
        assertEquals("wx1", pay.getStringExtra("_wxapi_payreq_appid"));
        assertEquals("p2", pay.getStringExtra("_wxapi_payreq_partnerid"));
        assertEquals("pp3", pay.getStringExtra("_wxapi_payreq_prepayid"));
        assertEquals("Sign=WXPay", pay.getStringExtra("_wxapi_payreq_packagevalue"));
        assertEquals("n5", pay.getStringExtra("_wxapi_payreq_noncestr"));
        assertEquals("1234567890", pay.getStringExtra("_wxapi_payreq_timestamp"));
        assertEquals("s7", pay.getStringExtra("_wxapi_payreq_sign"));
    }

    @Test
    public void wxPayRequestMissingAKeySendsNothing() {
        MainActivity activity = launchWithWeChatInstalled();
        // The sign key is missing here, while the other six keys are present.
        activity.WxPayRequest("{\"appid\":\"wx1\",\"partnerId\":\"p2\",\"prepayId\":\"pp3\","
                + "\"packageValue\":\"Sign=WXPay\",\"nonceStr\":\"n5\",\"timeStamp\":\"1234567890\"}");

        // Returns null when no activity was started, so no pay intent left the app.
        assertNull(shadowOf(context).getNextStartedActivity());
    }

    @Test
    public void testSendsItsMessageToUnity() throws JSONException {
        launch().Test("hello");

        List<JSONObject> sent = sentToUnity();
        assertEquals(1, sent.size());
        // Test("hello") must produce one message with eventName "test", testid 1, teststr
        // "teststr" and the argument as msg.
        assertEquals("test", sent.get(0).getString("eventName"));
        assertEquals(1, sent.get(0).getInt("testid"));
        assertEquals("teststr", sent.get(0).getString("teststr"));
        assertEquals("hello", sent.get(0).getString("msg"));
    }

    @Test
    public void initSDKProxyReportsInitToUnity() throws JSONException {
        assertTrue(launch().InitSDKProxy());

        List<JSONObject> sent = sentToUnity();
        assertEquals(1, sent.size());
        // Comparing the whole string also checks that the message carries no other key than the
        // eventName that CtSDK.Init puts in.
        assertEquals("{\"eventName\":\"init\"}", sent.get(0).toString());
    }
}
