/*
 * Pages through articles in a ViewPager, showing each article's HTML content in its own WebView.
 * instantiateItem inflates a page, links a progress dialog to the start and end of page loads,
 * sends link taps to an external ACTION_VIEW activity and adds the page to the pager. destroyItem
 * removes the page again. The view returned by instantiateItem also serves as the page key, and
 * the layout passed to the constructor is made visible whenever a page is built.
 */
package com.pelroria.util.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelroria.entity.Article;
import com.pelroria.main.ParentEyeFeedDetailsActivity;
import com.pelroria.main.R;
import com.pelroria.util.ParentEyeProgressDialog;

import java.util.ArrayList;

public class WebViewFeedAdapter extends PagerAdapter {
    // Declare Variables
    Context context;
    ArrayList<Article> articles;
    RelativeLayout relativeLayout;
    private LayoutInflater inflater;
    /**
     * Overwritten on each instantiateItem call, and only that call's value is used.
     */
    private Article article;
    GestureDetector gestureDetector;

    public WebViewFeedAdapter(Context context,ArrayList<Article> articles,
                           RelativeLayout relativeLayout) {
        this.context = context;
        this.articles = articles;
        this.relativeLayout = relativeLayout;

    }

    @Override
    public int getCount() {
        return articles.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key from instantiateItem is the inflated view itself, so an identity check is
        // enough. The cast assumes the root of feed_webview_item is a RelativeLayout.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Each page gets its own dialog. A ViewPager builds neighbouring pages ahead of time, so
        // several dialogs can exist at once.
        final ParentEyeProgressDialog parentEyeProgressDialog = new ParentEyeProgressDialog();
        parentEyeProgressDialog.CreateDialog(context);

        article = articles.get(position);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView=null;
            itemView = inflater.inflate(R.layout.feed_webview_item, container,
                    false);


        final WebView webView = (WebView) itemView.findViewById(R.id.webview_single_item);
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                parentEyeProgressDialog.DialogShow();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                parentEyeProgressDialog.DialogHide();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links open in an external app instead of inside the feed
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
                        .parse(url));
                context.startActivity(browserIntent);
                return true;
            }
        });

        // Remove the WebView marker from the user agent
         webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString().replace("; wv", ""));

        webView.canGoBack();
        webView.canGoForward();

        // Scripts inside the article HTML run only because of this setting. Pinch zoom stays
        // enabled through the built-in zoom controls.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false); //this will not display the zoombuttons, doesn't effect on pinch zoom

        // Renders the article's HTML string directly as UTF-8 text/html instead of fetching it
        // from a URL.
        webView.loadDataWithBaseURL("", article.getContent(), "text/html", "UTF-8", "");
        relativeLayout.setVisibility(View.VISIBLE);
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on key-down handles one back press once rather than on both down and
                // up. With no WebView history, false lets the back key reach the host.
                if(event.getAction() == KeyEvent.ACTION_DOWN){
                    WebView webView = (WebView) v;

                    switch(keyCode){
                        case KeyEvent.KEYCODE_BACK:
                            if(webView.canGoBack()){
                                webView.goBack();
                                return true;
                            }
                            break;
                    }
                }
                return false;
            }
        });
        gestureDetector = new GestureDetector(new ParentEyeFeedDetailsActivity.CustomeGestureDetector());
        // Consuming the long press stops the WebView's default long-press handling, such as text
        // selection.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webView.setLongClickable(false);
        ((ViewPager) container).addView(itemView);

        return itemView;
    }

    /**
     * Returns true when the package manager finds a package with this name, and false when
     * getPackageInfo throws NameNotFoundException.
     */
    private boolean appInstalledOrNot(String uri) {
        PackageManager pm = context.getPackageManager();
        try
        {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }

        return false;
    }

    /**
     * Removes the page view that instantiateItem returned, using the same RelativeLayout cast as
     * isViewFromObject.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Remove the page from the ViewPager
        ((ViewPager) container).removeView((RelativeLayout) object);

    }
}
