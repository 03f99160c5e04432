/*
 * Shows one of three web pages in a WebView, chosen by the string extra under EXTRA_PAGE_TYPE that
 * the login and settings screens set. The same string becomes the toolbar title. Links load inside
 * the view, except phone, SMS, MMS and mail schemes, which go to other apps. Back walks the
 * WebView history before leaving the screen.
 */
package com.belrerix.core;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import app.CustomApp;

import com.download.snake.video.R;

public class PrivacyPolicy extends BaseAct {

    /**
     * The page values are matched with equals in setupWebView and also used as toolbar titles; a
     * missing or unknown value loads no page.
     */
    public static String EXTRA_PAGE_TYPE     = "what";
    public static String PRIVACY_POLICY      = "Privacy Policy";
    public static String TERMS_OF_USE        = "Terms Of Use";
    public static String COMMUNITY_STANDARDS = "Community Content Standards";

    public String pageType = null;
    public WebView webView;
    public ProgressBar progressBar;

    @SuppressLint("SetJavaScriptEnabled")
    public final void setupWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(final WebView view, final String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // These schemes go to an external app; if no app handles one,
                // ActivityNotFoundException is logged and the page stays as it is.
                if (url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("smsto:") || url.startsWith("mailto:") || url.startsWith("mms:") || url.startsWith("mmsto:")) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    view.loadUrl(url);
                    // Shows the progress bar again for each in-view navigation; onPageFinished
                    // hides it.
                    progressBar.setVisibility(View.VISIBLE);
                }
                // Returning true in both branches stops the WebView from loading by itself; the
                // else branch has already called loadUrl explicitly.
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }
        });

        if (PRIVACY_POLICY.equals(pageType)) {
            webView.loadUrl(CustomApp.privacyPolicyUrl);
        } else if (TERMS_OF_USE.equals(pageType)) {
            webView.loadUrl(CustomApp.termsUrl);
        } else if (COMMUNITY_STANDARDS.equals(pageType)) {
            webView.loadUrl(CustomApp.getStandard());
        }

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        pageType = getIntent().getStringExtra(EXTRA_PAGE_TYPE);
        setupToolbar(pageType);
        enableHomeButton();

        webView = (WebView) findViewById(R.id.webViewPrivacy);
        progressBar = (ProgressBar) findViewById(R.id.progressBarPrivacy);

        // Runs after both views are found, since setupWebView uses webView and progressBar.
        setupWebView();
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }
}
