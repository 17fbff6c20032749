/*
 * Drives MainActivity under Robolectric against AppTest's backend replacement and checks how it
 * hosts the shared IM WebView. The tests cover loading with the access token, reloading for a
 * switched account, the retry panel after a load error, the back key answered through page
 * JavaScript, microphone requests, renderer loss and file choosing. Every test signs an account in
 * and builds the activity first. The tests call the WebViewClient and WebChromeClient methods
 * themselves, standing in for the page.
 */
package com.renvalor.jyyl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.renvalor.jyyl.login.LoginActivity;
import com.renvalor.jyyl.ui_mine.mine.set.SwitchActivity;
import com.renvalor.jyyl.ui_msg.IMWebViewUtil;
import com.velnono.lib.base.config.Config;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MainActivityTest extends AppTest {

    @Before
    public void freshImPage() {
        IMWebViewUtil.getInstance().destroy();
    }

    /**
     * Read afresh each time, because the singleton can hold a new WebView after a renderer loss.
     */
    private WebView imPage() {
        return IMWebViewUtil.getInstance().getWebView();
    }

    /**
     * Tapping the message tab must put the page first in rl_content, loaded with the signed-in
     * token. A second sign-in followed by an intent with type 1 must reload the page with the new
     * token.
     */
    @Test
    public void theImTabShowsThePageLoadedWithTheTokenAndTheUsersImIdAndReloadsForASwitchedAccount() {
        signIn("13800000001");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        tap(main.findViewById(R.id.rb_msg));
        RelativeLayout content = main.findViewById(R.id.rl_content);
        assertSame(imPage(), content.getChildAt(0));
        // Config.ACCESSTOKEN is read at assertion time, and signIn has just set it.
        assertEquals("https://im.app.example/5wtalk/?ThirdLogin&tgid=10001&token=" + Config.ACCESSTOKEN,
                shadowOf(imPage()).getLastLoadedUrl());

        // signIn replaces Config.ACCESSTOKEN, so the checks below compare against the second
        // account's token.
        signIn("13800000002");
        // newIntent hands the intent to the running activity instead of building a second one.
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("type", 1));
        assertTrue(shadowOf(imPage()).getLastLoadedUrl().endsWith("token=" + Config.ACCESSTOKEN));
        // After the reload, the tab must still show the same page object.
        tap(main.findViewById(R.id.rb_msg));
        assertSame(imPage(), main.<RelativeLayout>findViewById(R.id.rl_content).getChildAt(0));
    }

    /**
     * Walks from the account switcher into login, signs a new mobile in with an SMS code, and
     * passes the login's outgoing intent back to MainActivity.
     */
    @Test
    public void anAccountAddedFromTheSwitcherIsShownOnTheMineTabAndTheImPage() {
        signIn("13800000001");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        SwitchActivity switcher = Robolectric.buildActivity(SwitchActivity.class).setup().get();
        RecyclerView accounts = switcher.findViewById(R.id.rv_data);
        // The account list fills asynchronously, so row 1 is waited for before it is tapped.
        waitUntil(() -> accounts.findViewHolderForAdapterPosition(1) != null);
        tap(accounts.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_content));
        // Robolectric does not start activities by itself, so the intent the switcher started is
        // taken and built by hand.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(switcher).getNextStartedActivity()).setup().get();
        ((CheckBox) login.findViewById(R.id.cb_account)).setChecked(true);
        ((EditText) login.findViewById(R.id.et_phone)).setText("13912345678");
        // tap spaces each click past the 500 ms double-tap guard, so both this tap and the login
        // tap get through.
        tap(login.findViewById(R.id.tv_code));
        // The code request reaches the backend on a network thread, so the test waits until the
        // backend holds a captcha for the number.
        waitUntil(() -> backend.captcha("13912345678") != null);
        ((EditText) login.findViewById(R.id.et_code)).setText(backend.captcha("13912345678"));
        tap(login.findViewById(R.id.tv_login));
        // Login is done once it starts its next activity; that intent is then delivered to the
        // existing MainActivity.
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        controller.newIntent(shadowOf(login).getNextStartedActivity());

        // 13912345678 is new to the server: it gets the id after the seeded accounts'
        tap(main.findViewById(R.id.rb_mine));
        // The name is polled because the profile arrives over the network after the tab is shown.
        waitUntil(() -> "剧友10003".equals(text(main.findViewById(R.id.tv_username))));
        assertEquals("UID:10003", text(main.findViewById(R.id.tv_uid)));
        // The account change also reloads the IM page with the new token.
        assertTrue(shadowOf(imPage()).getLastLoadedUrl().endsWith("token=" + Config.ACCESSTOKEN));
    }

    /**
     * A failed main-frame load must show the ll_connect panel. A retry that fails again keeps the
     * panel, and a clean load hides it and shows the page.
     */
    @Test
    public void aFailedImPageShowsTheRetryPanelAndReconnectingLoadsItAgain() {
        signIn("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.findViewById(R.id.rb_msg));
        WebView page = imPage();
        WebViewClient client = shadowOf(page).getWebViewClient();
        String url = shadowOf(page).getLastLoadedUrl();
        // Stands for the page's own main-frame GET of the loaded URL.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
        // A host-lookup failure, as when the device is offline.
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        };
        // The calls are replayed in the order a real load follows: start, error, finish. The panel
        // is checked after finish.
        client.onPageStarted(page, url, null);
        client.onReceivedError(page, request, error);
        client.onPageFinished(page, url);
        View panel = main.findViewById(R.id.ll_connect);
        assertEquals(View.VISIBLE, panel.getVisibility());

        tap(main.findViewById(R.id.tv_try_connection));
        // waitTicking moves the clock 250 ms per round, so the reload runs even if the retry posts
        // it with a delay; exactly one reload call is expected.
        waitTicking(() -> shadowOf(page).getReloadInvocations() == 1);
        // The reloaded page fails as well, so the panel must stay.
        client.onPageStarted(page, url, null);
        client.onReceivedError(page, request, error);
        client.onPageFinished(page, url);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // the page loads when the network is back
        client.onPageStarted(page, url, null);
        // A start and finish with no error between them.
        client.onPageFinished(page, url);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, page.getVisibility());
    }

    /**
     * Presses back and then plays the page's answer: the activity asks the page through
     * isChatpage() and decides inside the callback, using the string it receives.
     */
    private void pressBack(MainActivity main, String pageAnswer) {
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("javascript:isChatpage()", shadowOf(imPage()).getLastEvaluatedJavascript());
        shadowOf(imPage()).getLastEvaluatedJavascriptCallback().onReceiveValue(pageAnswer);
    }

    /**
     * Inside a chat, back is passed to the page. Outside one, the first press only shows a toast,
     * and the second sends the user to the home screen.
     */
    @Test
    public void backGoesBackInsideAChatElseTwoPressesLeaveTheApp() {
        signIn("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        pressBack(main, "true");
        // In a chat, the activity tells the page to go back instead of leaving.
        assertEquals("javascript:click_back()", shadowOf(imPage()).getLastLoadedUrl());

        pressBack(main, "false");
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // The first press outside a chat starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        pressBack(main, "false");
        Intent home = shadowOf(app).getNextStartedActivity();
        // The second press starts an intent with the home category.
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    /**
     * A request made before RECORD_AUDIO is granted is denied. After granting, a request from
     * another origin is still denied, and only the IM origin is granted.
     */
    @Test
    public void onlyTheImPageGetsTheMicrophoneAndEveryRefusalIsAnsweredToThePage() {
        signIn("13800000001");
        Robolectric.buildActivity(MainActivity.class).setup();
        WebChromeClient chrome = shadowOf(imPage()).getWebChromeClient();
        List<String> answers = new ArrayList<>();
        chrome.onPermissionRequest(microphone("https://im.app.example/", answers));
        // Storage permissions are granted as well, so only the origin differs between the last two
        // requests.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chrome.onPermissionRequest(microphone("https://elsewhere.example/", answers));
        chrome.onPermissionRequest(microphone("https://im.app.example/", answers));
        // Answers are compared in order, one for each request.
        assertEquals(List.of("deny", "deny", "grant"), answers);
    }

    /**
     * A fake audio-capture request from the given origin; grant and deny append their answer to
     * the list.
     */
    private static PermissionRequest microphone(String origin, List<String> answers) {
        return new PermissionRequest() {
            public Uri getOrigin() {
                return Uri.parse(origin);
            }

            public String[] getResources() {
                return new String[]{PermissionRequest.RESOURCE_AUDIO_CAPTURE};
            }

            public void grant(String[] resources) {
                answers.add("grant");
            }

            public void deny() {
                answers.add("deny");
            }
        };
    }

    /**
     * A crashed renderer must leave the singleton holding a new WebView, placed in rl_content and
     * loaded with the old page's URL.
     */
    @Test
    public void aPageWhoseRendererDiedIsReplacedByANewOneThatLoadsItAgain() {
        signIn("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.findViewById(R.id.rb_msg));
        WebView dead = imPage();
        String url = shadowOf(dead).getLastLoadedUrl();
        shadowOf(dead).getWebViewClient().onRenderProcessGone(dead, new RenderProcessGoneDetail() {
            public boolean didCrash() {
                return true;
            }

            public int rendererPriorityAtExit() {
                return 0;
            }
        });
        assertNotSame(dead, imPage());
        assertSame(imPage(), main.<RelativeLayout>findViewById(R.id.rl_content).getChildAt(0));
        // Same URL as before the crash, so the token and user id carry over.
        assertEquals(url, shadowOf(imPage()).getLastLoadedUrl());
    }

    /**
     * A file request from the page must start a picker for result and return the picked URI to the
     * page's callback.
     */
    @Test
    public void aPageAskingForADocumentOpensADocumentPickerAndGetsTheChosenFile() {
        signIn("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the device has a document picker, and no picker for what it can't open
        shadowOf(app).checkActivities(true);
        // The platform document picker, registered to handle GET_CONTENT for any type in the
        // default and openable categories.
        ComponentName documents = new ComponentName("com.android.documentsui", "com.android.documentsui.picker.PickActivity");
        IntentFilter filter = IntentFilter.create(Intent.ACTION_GET_CONTENT, "*/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_OPENABLE);
        // With checkActivities(true), starting an intent that no activity resolves fails, so the
        // picker must be registered first.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(documents);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(documents, filter);

        // A one-slot array, so the lambda can store the chosen URIs.
        Uri[][] chosen = new Uri[1][];
        // Returning true means the activity takes charge of the callback.
        assertTrue(shadowOf(imPage()).getWebChromeClient().onShowFileChooser(imPage(), value -> chosen[0] = value, new WebChromeClient.FileChooserParams() {
            public int getMode() {
                return MODE_OPEN;
            }

            public String[] getAcceptTypes() {
                return new String[]{"application/pdf"};
            }

            public boolean isCaptureEnabled() {
                return false;
            }

            public CharSequence getTitle() {
                return null;
            }

            public String getFilenameHint() {
                return null;
            }

            public Intent createIntent() {
                return new Intent(Intent.ACTION_GET_CONTENT).setType("application/pdf");
            }
        }));
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The picker's result must reach the page's callback as the single chosen URI.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://documents/report.pdf")));
        assertEquals(Uri.parse("content://documents/report.pdf"), chosen[0][0]);
    }
}
