/*
 * Reuses the normal place rows, then changes each one. The row background shows an open or a
 * closed image depending on the place's isOpen(), and the title text is replaced by the place's
 * subtitle.
 */
package com.belnovo.icity.modules.places.core.control;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnovo.icity.modules.places.core.data.Place;
import com.belnovo.kekkh.R;
import com.zalmerel.AppManager;
import com.peldevo.library.HandlerAndResourceOwner;

import java.util.Vector;

public class PlacePOFinderAdapter extends PlaceAdapter {

    /**
     * The cell format is always NORMAL; the other settings pass straight to the parent.
     */
    public PlacePOFinderAdapter(HandlerAndResourceOwner haro, Vector<Place> places, boolean showThumbnails, int showDistance) {
        super(haro, places, showThumbnails, showDistance, CELL_FORMAT_NORMAL);
        Log.d("TST", "POF");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);

        ImageView iv = (ImageView)v.findViewById(R.id.placeBg);

        try {
            Place place = (Place) objects.elementAt(position);

            if (place != null && v != null) {
                if (place.isOpen()) {
                    iv.setImageResource(R.drawable.zip_cellbackground_open);
                }
                else {
                    iv.setImageResource(R.drawable.zip_cellbackground_closed);
                }
            }

            // This overwrites the title set by the parent, so the subtitle appears in the title
            // view.
            TextView tv = (TextView) v.findViewById(R.id.Title);
            tv.setText(place.subtitle);
        }
        catch (Exception ex) {
            AppManager.log(ex);
        }
        return v;
    }


}
