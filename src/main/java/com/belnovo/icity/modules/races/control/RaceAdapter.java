/*
 * Turns a vector of FeedItem into list rows and adds one extra row after the last item. When that
 * extra row is drawn, it shrinks to one pixel and asks the owning RacesTab to download the next
 * page. The adapter reads the vector it was given directly, so whoever changes that vector must
 * call notifyDataSetChanged afterwards. previousPosition keeps the same end position from asking
 * for a page twice.
 */
package com.belnovo.icity.modules.races.control;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnovo.icity.modules.races.data.FeedItem;
import com.belnovo.icity.modules.races.gui.RacesTab;
import com.belnovo.kekkh.R;
import com.zalmerel.AppManager;

import java.util.Vector;

public class RaceAdapter extends BaseAdapter {               
	
	protected Context context;
    protected Vector<FeedItem> items = null;
    protected RacesTab parentTab;
    /**
     * The end-row position that last triggered a download. Because it starts at 0, a fresh adapter
     * over an empty vector draws its end row at position 0 without requesting a page.
     */
    protected int previousPosition = 0;
    
    public RaceAdapter(Context context, Vector<FeedItem> items, RacesTab parentTab) {   
        this.context = context;   
        this.items = items;
        this.parentTab = parentTab;         
    }
    
    public Object getItem(int position) {   
        // A position equal to the size is the extra row counted by getCount, and it has no item
        // behind it.
        if (position == items.size())
        	return null;
        else 
        	return items.elementAt(position); 
    }   
    
    @Override
    public boolean hasStableIds() {   
        return true;   
    }
    
    // one extra row at the end triggers loading of the next page
    public int getCount() {   
        return items.size()+1;
    }

    public long getItemId(int position) {   
        return position;   
    }
    
    public View getView (int position, View convertView, ViewGroup parent) {   
        if (convertView == null)
        	convertView = AppManager.inflate(R.layout.raceitem, parent, false);
        
        try {
	        if (position == items.size()) {
	        	convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1));
	        	
	        	// Example: once the vector holds 20 items, the end row at 20 differs from the
	        	// stored 0 and triggers one download. Redrawing row 20 again does nothing until
	        	// the vector grows.
	        	if (position != previousPosition) {
	        		previousPosition = position;
	        		parentTab.downloadNextPage();
	        	}	        
	    	} else {
	    		// Recycled views may come from the one-pixel end row, so the height is set back to
	    		// wrap content for every normal row.
	    		convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		    	FeedItem item = items.elementAt(position);
		    	
		    	TextView t;
		    	
		    	t = (TextView)convertView.findViewById(R.id.Time);
		    	t.setText(DateFormat.format("HH:mm", item.time));
		    	
		    	t = (TextView)convertView.findViewById(R.id.Title);
		    	t.setText(item.title.toUpperCase());
		    	
		    	t = (TextView)convertView.findViewById(R.id.Description);
		    	t.setText(item.description);	    
		    	
		    	// The link marker is shown only for a non-null, non-empty link. Otherwise it is
		    	// removed from layout.
		    	convertView.findViewById(R.id.Link).setVisibility(item.link != null && item.link.length() > 0 ? View.VISIBLE : View.GONE);
	    	}
        } catch (Exception ex) {
        	// A failure while binding is only logged, and the view is still returned, possibly
        	// half filled.
        	AppManager.log(ex);
        }  	
        
        return convertView;   
    }   
}
