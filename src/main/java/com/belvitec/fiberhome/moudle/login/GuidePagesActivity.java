/*
 * Shows a bundled HTML guide in a WebView, then hands off to WelcomeActivity, passing optional
 * mail credentials through. The two static toGuidePage methods read preferences to choose between
 * showing the guide on first boot and going straight to WelcomeActivity, and they store the
 * current version code. The page ends the guide by navigating to NEXT_URL, which
 * shouldOverrideUrlLoading intercepts. Load errors and loadUrl exceptions also lead to toNext,
 * which forwards mail and password only when both are non-empty and then finishes the activity.
 */
package com.belvitec.fiberhome.moudle.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.NetUtils;
import com.belvitec.fiberhome.util.PreferenceUtils;
import com.belvitec.fiberhome.util.SystemUtils;

public class GuidePagesActivity extends BaseActivity {
    private WebView guidePages;
    private static final String PAGE_URL = "file:///android_asset/guidepage/index.html";
    /**
     * The WebView never loads this address; the guide page navigates to it as its signal that the
     * guide is done.
     */
    private static final String NEXT_URL = "http://belvitec-h5-back-to-native-loaded/";

    /**
     * Both are read from intent extras in initData and may be null when the activity was started
     * without a bundle.
     */
    private String mail,mailPassword;

    @Override
    protected int setContentViewResId() {
        return R.layout.guide_pages;
    }

    @Override
    protected void initView() {
        guidePages = (WebView) findViewById(R.id.guidepages);
        
        WebSettings settings = guidePages.getSettings();
        // With a network the normal cache policy applies; offline, cached content is used even if
        // expired, and the network only when nothing is cached.
        if (NetUtils.hasNetwork(GuidePagesActivity.this)) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        
        SystemUtils.removeUnsafeJsIntf(guidePages);

        guidePages.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The match is an exact string comparison, so it needs the same scheme and
                // trailing slash.
                if (url.equals(NEXT_URL)) {
                    toNext();
                } else {
                    loadUrl(view, url);
                }
                // Returning true for every URL means the WebView never navigates on its own; other
                // URLs are sent through loadUrl, so an exception there still ends in toNext.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // This runs for every finished page load, including pages reached from links.
                dismissLoadingView();
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Any reported load error skips the rest of the guide instead of leaving an error
                // page on screen.
                toNext();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancels the load on any certificate error; unlike onReceivedError, this path
                // does not call toNext.
                handler.cancel();
            }
        });
    }

    @Override
    protected void initData() {
        mail = getIntent().getStringExtra("mail");
        mailPassword = getIntent().getStringExtra("mailPassword");
        // guidePages must already be assigned by initView before this load starts.
        loadUrl(guidePages, PAGE_URL);
    }

    private void loadUrl(WebView browser, String url) {
        try {
            browser.loadUrl(url);
        } catch (Exception e) {
            toNext();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (guidePages != null) {
            guidePages.removeAllViews();
            // Child views are removed before destroy so the WebView is torn down empty.
            guidePages.destroy();
        }
    }
    
    public static void toGuidePage(){
        Context c = MyApplication.getContext();
        // "isFirst" defaults to true, so a fresh install with no stored preference sees the guide.
        boolean isFirstBoot = PreferenceUtils.getPrefBoolean(c, "isFirst", true);
        if(isFirstBoot){
            PreferenceUtils.setPrefBoolean(c, "isFirst", false);
            // Recording the version code here gives later launches a baseline to compare against.
            PreferenceUtils.setPrefInt(c, "pref_version_code", MyApplication.getApplication().versionCode);
            IntentUtil.goToActivity(c, GuidePagesActivity.class);
        }else{
            int lastVersionCode = PreferenceUtils.getPrefInt(c, "pref_version_code", 0);
            // Both branches open WelcomeActivity; the upgrade branch only refreshes the stored
            // code, e.g. stored 5 and current 6 stores 6.
            if (lastVersionCode < MyApplication.getApplication().versionCode) {
                PreferenceUtils.setPrefInt(c, "pref_version_code", MyApplication.getApplication().versionCode);
                IntentUtil.goToActivity(c, WelcomeActivity.class);
            }else{
                IntentUtil.goToActivity(c, WelcomeActivity.class);
            }
        }
    }

    /**
     * Makes the same first-boot and version decision as toGuidePage(), but passes mail and
     * mailPassword in a bundle to whichever activity it starts.
     */
    public static void toGuidePage(String mail,String mailPassword){
        Context c = MyApplication.getContext();
        boolean isFirstBoot = PreferenceUtils.getPrefBoolean(c, "isFirst", true);
        Bundle bundle = new Bundle();
        bundle.putString("mail",mail);
        bundle.putString("mailPassword",mailPassword);
        if(isFirstBoot){
            PreferenceUtils.setPrefBoolean(c, "isFirst", false);
            PreferenceUtils.setPrefInt(c, "pref_version_code", MyApplication.getApplication().versionCode);
            IntentUtil.goToActivity(c, GuidePagesActivity.class,bundle);
        }else{
            int lastVersionCode = PreferenceUtils.getPrefInt(c, "pref_version_code", 0);
            if (lastVersionCode < MyApplication.getApplication().versionCode) {
                PreferenceUtils.setPrefInt(c, "pref_version_code", MyApplication.getApplication().versionCode);
                IntentUtil.goToActivity(c, WelcomeActivity.class,bundle);
            }else{
                IntentUtil.goToActivity(c, WelcomeActivity.class,bundle);
            }
        }
    }

    private void toNext(){
        // If either value is empty, neither is forwarded and WelcomeActivity starts without
        // extras.
        if(TextUtils.isEmpty(mail) || TextUtils.isEmpty(mailPassword)){
            IntentUtil.goToActivity(this, WelcomeActivity.class);
        }else{
            Bundle bundle = new Bundle();
            bundle.putString("mail",mail);
            bundle.putString("mailPassword",mailPassword);
            IntentUtil.goToActivity(this, WelcomeActivity.class,bundle);
        }
        // Finishing removes the guide from the back stack, so Back from WelcomeActivity does not
        // return to it.
        finish();
    }
}
