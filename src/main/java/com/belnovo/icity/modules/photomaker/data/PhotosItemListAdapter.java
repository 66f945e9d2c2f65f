/*
 * Binds PhotosItem entries to grid cells, showing each thumbnail and a remove button that is
 * visible only while the owning PhotomakerView is in edit mode. Pressing remove looks up the item
 * at the stored position, removes it from the view's list, saves the list through saveList and
 * refreshes the view's adapter.
 */
package com.belnovo.icity.modules.photomaker.data;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.belnovo.icity.modules.photomaker.gui.PhotomakerView;
import com.belnovo.kekkh.R;
import com.peldevo.library.lists.ItemListAdapter;

public class PhotosItemListAdapter  extends ItemListAdapter<PhotosItem>   {
	
	public PhotomakerView pmv = null;
	public PhotosItemListAdapter(Context _context,ItemListAdapter.ItemDisplayDelegate _itemDisplayDelegate,PhotomakerView _photomaker) {
		super(_context, _itemDisplayDelegate);
		pmv = _photomaker;
	}

	
	
	@Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PhotosItem _item = getItem(position);

        // Cells are reused, and only a null convertView inflates a new layout, so every per-item
        // setting below must be applied on each call.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.photomaker_item, parent, false);
        }
        ImageButton btnRemove = (ImageButton)convertView.findViewById(R.id.photomaker_remove);
        // Edit mode 0 hides the button; any other value shows it.
        if (pmv.gridEditMode == 0) {
        	btnRemove.setVisibility(View.INVISIBLE);
        } else {
        	btnRemove.setVisibility(View.VISIBLE);
        }
        
        if(itemDisplayDelegate != null) {
            convertView.setClickable(true);
            convertView.setFocusable(true);
        }
        
        // The position is stored on the button because a reused cell keeps its old listener data
        // until this call replaces it.
        btnRemove.setTag(Integer.valueOf(position));        
        Log.d("TST","item position:"+position);
        btnRemove.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int index = (Integer) v.getTag();
				Log.d("TST","index:"+index+" size:"+pmv.newsItems.size());
				if (index > -1) {
					// Removes by the object found at that position, then persists and redraws.
					pmv.newsItems.remove(getItem(index));
					pmv.saveList();
					pmv.newsItemListAdapter.notifyDataSetChanged();

				}
			}
		});
        
        final ImageView _icon = (ImageView) convertView.findViewById(R.id.photomaker_Icon);
        _icon.setImageBitmap(_item.getImage());
        convertView.setTag(_item);

        return convertView;
    }
}
