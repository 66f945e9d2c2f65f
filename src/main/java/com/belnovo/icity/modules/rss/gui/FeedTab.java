/*
 * Shows an RSS feed tab that fetches its url on a background thread the first time it is about to
 * show. In list mode it binds the first channel's items to the list; in single-item mode it
 * renders the first item's description in a WebView added to the tab content. Tapping a listed
 * item opens its description as the next page. The worker thread writes channels and items, and
 * runnables posted to the owner's handler read them; the loading flag and a null channels value
 * decide whether a fetch starts.
 */
package com.belnovo.icity.modules.rss.gui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belnovo.icity.application.control.MessageCenter;
import com.belnovo.icity.application.data.ConfigManager;
import com.belnovo.icity.modules.rss.control.FeedAdapter;
import com.belnovo.kekkh.R;
import com.zalmerel.AppManager;
import com.zalmerel.XMLElement;
import com.zalmerel.XMLManager;
import com.zalmerel.rss.RssChannel;
import com.zalmerel.rss.RssItem;
import com.zalmerel.rss.RssReader;
import com.peldevo.library.HandlerAndResourceOwner;
import com.peldevo.library.VTabForPagedContent;

import java.util.Vector;

public class FeedTab extends VTabForPagedContent implements AdapterView.OnItemClickListener {

    Vector<RssChannel> channels = null;
    Vector<RssItem>    items    = null;

    TextView  noNetwork = null;
    ListView  list      = null;

    String    url;
    boolean   onlyFirstItem;
    String    addFullLink;

    volatile boolean loading = false;

    public FeedTab(final HandlerAndResourceOwner haro, String caption, String url, boolean onlyFirstItem, String label) {
        super(haro, caption, ConfigManager.getInstance().headerColor);

        this.url = url;
        this.onlyFirstItem = onlyFirstItem;
        this.addFullLink = label;

        LinearLayout layout = null;
        layout = (LinearLayout) AppManager.inflate(R.layout.raceslist, null, false);
        layout.setBackgroundColor(ConfigManager.getInstance().bgColor);

        noNetwork = (TextView) layout.findViewById(R.id.NoNetwork);
        list = (ListView) layout.findViewById(R.id.List);
        list.setBackgroundColor(ConfigManager.getInstance().bgColor);
        // The list's cache color hint matches the background, so the list's scroll drawing uses
        // the same color as the layout behind it.
        list.setCacheColorHint(ConfigManager.getInstance().bgColor);

        subContent.addView(layout);
    }// constructor

    // private

    private void reloadIfNeeded() {
        // A fetch starts only when nothing has been parsed yet and none is in flight. If parsing
        // yields a null result, channels stays null and the next show tries again; an empty vector
        // counts as loaded and stops any retry.
        if (channels == null && !loading) {
            loading = true;
            reload();
        }
    }// reloadIfNeeded

    private void reload() {
        // The no-network message and the list are shown in turn, according to network state when
        // reload starts. The fetch is attempted either way.
        noNetwork.setVisibility(AppManager.isNetworkAvailable() ? View.GONE : View.VISIBLE);
        list.setVisibility(!AppManager.isNetworkAvailable() ? View.GONE : View.VISIBLE);

        Thread thread = new Thread() {
            @Override
            public void run() {
                // The progress indicator is requested before openXML blocks this thread. It is
                // hidden at the end of run, whatever the parse result.
                MessageCenter.getInstance().sendMessage("SHOW_PROGRESS", null, true);

                XMLElement rssElement = XMLManager.openXML(url, false);
                if (rssElement != null) {
                    channels = RssReader.parse(rssElement, onlyFirstItem);

                    if (channels != null && channels.size() > 0) {
                        // Only the first channel's items are used, and further channels are
                        // ignored.
                        items = channels.elementAt(0).items;

                        if (onlyFirstItem == false) {
                            // View changes are posted to the owner's handler so they run on the
                            // thread that owns the views.
                            haro.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    FeedAdapter feedAdapter = new FeedAdapter(haro, items);
                                    list.setAdapter(feedAdapter);
                                    list.setOnItemClickListener(FeedTab.this);
                                }// run
                            });
                        } else haro.getHandler().post(new Runnable() {
                            // a WebView is made and filled on the UI thread only
                            @Override
                            public void run() {
                            String description = "";
                            if (items.size() > 0)
                                description = items.elementAt(0).description;

                            final WebView webView = new WebView((Context) haro);
                            webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                            // A description that already contains a body tag is loaded as a full
                            // page. Anything else is wrapped in a page using the configured
                            // colors.
                            if (description.toLowerCase().contains("<body") == false) {
                                // The "full article" link is appended only when a label was given
                                // and the first item has a non-empty link.
                                if (addFullLink.length() > 0 && items.size() > 0 && items.elementAt(0).link.equals("") == false)
                                    description += "<br><br><a href=\"" + items.elementAt(0).link + "\">" + addFullLink + "</a>";

                                // toHexString of an ARGB color such as 0xFF336699 gives ff336699,
                                // and keeping the last six digits yields 336699 without the alpha.
                                // A short value such as 0xABC gives abc, which is padded to
                                // 000abc.
                                String bgColorHex = Integer.toHexString(ConfigManager.getInstance().bgColor);
                                if (bgColorHex.length() <= 6) {
                                    while (bgColorHex.length() < 6)
                                        bgColorHex = "0" + bgColorHex;
                                } else {
                                    bgColorHex = bgColorHex.substring(bgColorHex.length() - 6);
                                }

                                String textColorHex = Integer.toHexString(ConfigManager.getInstance().textColor);
                                if (textColorHex.length() <= 6) {
                                    while (textColorHex.length() < 6)
                                        textColorHex = "0" + textColorHex;
                                } else {
                                    textColorHex = textColorHex.substring(textColorHex.length() - 6);
                                }

                                // &#37; is the HTML entity for a percent sign, so the table gets
                                // width 100%.
                                String url = "<html><head><meta http-equiv=\"Content-type\" content=\"text/html; charset=utf-8\"/></head><body style=\"background-color: #"
                                        + bgColorHex
                                        + "; color: #"
                                        + textColorHex + "\"><table width=\"100&#37;\"><tr><td>" + description + "</td></tr></table></body></html>";
                                webView.loadDataWithBaseURL(null, url, "text/html", "UTF-8", null);
                            } else {
                                webView.loadData(description, "text/html", "");
                            }

                            // The WebView is added to subContent next to the list layout, not
                            // pushed as a separate page.
                            subContent.addView(webView);
                            }// run
                        });
                    }// if
                }// if

                // Cleared on every normal end of run, so a failed fetch lets a later willShow
                // retry.
                loading = false;
                MessageCenter.getInstance().sendMessage("HIDE_PROGRESS", null, true);
            }// run
        };
        thread.start();
    }// reload

    // view for tab protocol

    @Override
    public void willShow(Object data) {
        // Showing the tab is what triggers the one-time load.
        reloadIfNeeded();
    }// willShow

    @Override
    public void willHide() {
    }// willHide

    @Override
    public void didShow() {
    }// didShow

    @Override
    public void didHide() {
    }// didHide

    // list view delegate

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks are ignored until a fetch has filled items.
        if (items != null) {
            RssItem item = items.elementAt(position);
            String description = item.description;
            WebView webView = new WebView((Context) haro);
            webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            webView.setBackgroundColor(ConfigManager.getInstance().bgColor);
            if (description.toLowerCase().contains("<body") == false) {
                if (addFullLink.length() > 0 && item.link.equals("") == false)
                    description += "<br><br><a href=\"" + item.link + "\">" + addFullLink + "</a>";

                String url = "<html><head><meta http-equiv=\"Content-type\" content=\"text/html; charset=utf-8\"/><link type=\"text/css\" href=\"rss.css\" rel=\"stylesheet\"/></head><body>"
                        + description + "</body></html>";

                webView.loadDataWithBaseURL("file:///android_asset/", url, "text/html", "UTF-8", "");
            } else {
                webView.loadData(description, "text/html", "");
            }

            // The description is pushed as a new page onto this paged tab.
            goToNextPage(webView);
        }// if
    }// onItemClick

}// class
