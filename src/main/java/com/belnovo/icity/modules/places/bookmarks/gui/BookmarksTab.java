/*
 * Shows bookmarked places in a list, with two buttons switching between the shared set in
 * PlacesBookmarks.bookmarks and the private set in PlacesBookmarks.localBookmarks. The displayed
 * vector is a copy filled from whichever set is selected; setShared and willShow refill it and
 * notify the adapter, while update creates a new vector and adapter after going back through any
 * pages. Selecting a row passes the place to tab 0 of the owning activity. Shared mode with no
 * entries and no network shows a no-network notice.
 */
package com.belnovo.icity.modules.places.bookmarks.gui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belnovo.icity.application.data.ConfigManager;
import com.belnovo.icity.modules.PlacesBookmarks;
import com.belnovo.icity.modules.places.core.control.PlaceAdapter;
import com.belnovo.icity.modules.places.core.data.Place;
import com.belnovo.kekkh.R;
import com.zalmerel.AppManager;
import com.peldevo.library.HandlerAndResourceOwner;
import com.peldevo.library.VTabActivity;
import com.peldevo.library.VTabForPagedContent;

import java.util.Vector;

/**
 * Represents the content view having a list of bookmarked places
 */
public class BookmarksTab extends VTabForPagedContent implements AdapterView.OnItemClickListener
{
    LinearLayout layout;
    PlaceAdapter adapter;
    /**
     * Copy of the selected bookmark set backing the adapter; update replaces it, setShared and
     * willShow refill it in place.
     */
    Vector<Place> places;
    boolean sortByDistance;
    boolean showThumbnails;
    ListView list;
    TextView noNetwork;
    /**
     * Current mode, true meaning shared; read again when the list is rebuilt from another thread.
     */
    private Boolean shared = true;
    private Button leftButton;
    private Button rightButton;

    public BookmarksTab(HandlerAndResourceOwner haro, String caption, boolean showThumbnails, String privateCaption, String sharedCaption, 
        boolean sortByDistance)
    {
        super(haro, caption, ConfigManager.getInstance().headerColor);

        this.showThumbnails = showThumbnails;
        this.sortByDistance = sortByDistance;

        layout = (LinearLayout)AppManager.inflate(R.layout.bookmarks, null, false);
        layout.setBackgroundColor(ConfigManager.getInstance().bgColor);

        list = (ListView)layout.findViewById(R.id.List);
        list.setBackgroundColor(ConfigManager.getInstance().bgColor);
        list.setCacheColorHint(ConfigManager.getInstance().bgColor);
        list.setDivider(haro.getResources().getDrawable(R.drawable.empty)); // empty divider
        list.setDividerHeight(0);
        list.setOnItemClickListener(this);

        noNetwork = (TextView)layout.findViewById(R.id.NoNetwork);

        // Must run before setShared, which fills places and notifies adapter, both created by
        // update.
        update();

        subContent.addView(layout);

        leftButton = (Button)layout.findViewById(R.id.LeftButton);
        leftButton.setTextColor(ConfigManager.getInstance().headerColor);
        leftButton.setText(privateCaption);
        leftButton.setOnClickListener(new android.view.View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                BookmarksTab.this.setShared(false);
            }
        });

        rightButton = (Button)layout.findViewById(R.id.RightButton);
        rightButton.setTextColor(ConfigManager.getInstance().headerColor);
        rightButton.setText(sharedCaption);
        rightButton.setSelected(true);
        rightButton.setOnClickListener(new android.view.View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                BookmarksTab.this.setShared(true);
            }
        });

        // Runs only after both buttons are assigned, since setShared sets their selected state;
        // the tab starts in shared mode.
        setShared(true);
    }

    /**
     * Rebuilds the list on the UI thread
     */
    public void updateFromAnotherThread()
    {
        // Posts through the owner's handler so the list work runs on that handler's thread; update
        // makes an empty adapter, so setShared re-applies the current mode to fill it.
        haro.getHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                BookmarksTab.this.update();
                BookmarksTab.this.setShared(BookmarksTab.this.shared);
            }
        });
    }

    private void update()
    {
        // Goes back through every page opened on this tab before the adapter is replaced.
        while(canGoBack())
        {
            goBack(false);
        }

        places = new Vector<Place>();
        adapter = new PlaceAdapter(haro, places, showThumbnails, PlaceAdapter.SHOW_DISTANCE_IN_SUBTITLE, PlaceAdapter.CELL_FORMAT_NORMAL);
        list.setAdapter(adapter);
    }

    /** 
     * Switches between private and shared bookmarks
     * @param value true for shared, false for private
     */
    private void setShared(Boolean value)
    {
        shared = value;

        leftButton.setSelected(!value);
        rightButton.setSelected(value);

        places.removeAllElements();
        Vector<Place> list;
        if(value) // shared
        {
            list = PlacesBookmarks.bookmarks;
        }
        else // private
        {
            list = PlacesBookmarks.localBookmarks;
        }
        // Copies element by element, so later changes to the source vectors appear only after the
        // next refill.
        for(int index = 0; index < list.size(); index++)
        {
            places.add(list.elementAt(index));
        }
        adapter.notifyDataSetChanged();

        // Example: shared mode, zero places and no network shows the notice; private mode never
        // shows it, whatever the count.
        boolean showNoNet = value && (places.size() == 0) && !AppManager.isNetworkAvailable();
        noNetwork.setVisibility(showNoNet ? View.VISIBLE : View.GONE);
    }

    /**
     * Refills from the current mode each time the tab is shown, without touching button state or
     * the no-network notice.
     */
    @Override
    public void willShow(Object extras)
    {
        places.removeAllElements();
        Vector<Place> list;
        if(shared) // shared
        {
            list = PlacesBookmarks.bookmarks;
        }
        else // private
        {
            list = PlacesBookmarks.localBookmarks;
        }
        for(int i = 0; i < list.size(); i++)
        {
            places.add(list.elementAt(i));
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The position indexes the adapter, whose items come from places; the chosen place is
        // handed to tab 0 as its extras.
        Place place = (Place)adapter.getItem(position);
        ((VTabActivity)haro).showTab(0, true, place);
    }
}
