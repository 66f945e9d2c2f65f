/*
 * Lists programs under a search bar with date, place and category buttons, and pushes a
 * ProgramView page when a row is tapped. Each button opens a dialog whose choice
 * vectorDialogResult stores in programFilters under "date", "place" or "category", and
 * filterPrograms then rebuilds the shown list from all programs. The filtered vector is the one
 * the adapter holds, so it is refilled in place and the adapter is only notified. willShow can
 * preset a place filter or open a program by id, and both willShow and willHide switch the
 * orientation listener of a visible ProgramView.
 */
package com.belnovo.icity.modules.programs.gui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belnovo.icity.application.data.ConfigManager;
import com.belnovo.icity.modules.places.core.data.Place;
import com.belnovo.icity.modules.programs.control.ProgramAdapter;
import com.belnovo.icity.modules.programs.data.Program;
import com.belnovo.icity.modules.programs.data.ProgramCategory;
import com.belnovo.icity.modules.programs.data.ProgramDate2;
import com.belnovo.kekkh.R;
import com.zalmerel.AppManager;
import com.peldevo.library.HandlerAndResourceOwner;
import com.peldevo.library.ObjectVectorDialog;
import com.peldevo.library.ObjectWithId;
import com.peldevo.library.VTabActivity;
import com.peldevo.library.VTabForPagedContent;
import com.peldevo.library.ViewForVTab;
import com.peldevo.library.VectorAdapter;
import com.peldevo.library.VectorDialogDelegate;

import java.util.HashMap;
import java.util.Vector;

public class ProgramsTab extends VTabForPagedContent implements VectorDialogDelegate
{
	// GUI

	LinearLayout layout;
	ListView list;
	Button dateButton;
	Button placeButton;
	Button categoryButton;

	// COMMON

	HashMap<String, Long> programFilters;
	/**
	 * The same instance is handed to the adapter in update, so it must be refilled in place, not
	 * replaced, between updates.
	 */
	Vector<Program> filteredPrograms;
	VectorAdapter adapter;
	/**
	 * Makes the program data load in willShow happen only on the first plain show.
	 */
	boolean firstShow = true;
	ProgramView programView = null;
	EditText searchEdit;

	public ProgramsTab(final HandlerAndResourceOwner haro, String caption)
	{
		super(haro, caption, ConfigManager.getInstance().headerColor);

		try
		{
			layout = (LinearLayout) AppManager.inflate(R.layout.list, null, false);

			layout.setBackgroundColor(ConfigManager.getInstance().bgColor);
            
			list = (ListView) layout.findViewById(R.id.List);
			list.setBackgroundColor(ConfigManager.getInstance().bgColor);
			list.setCacheColorHint(ConfigManager.getInstance().bgColor);
			list.setDivider(haro.getResources().getDrawable(R.drawable.empty));
			list.setDividerHeight(0);
			list.setOnItemClickListener(new ListView.OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{               
					 // position indexes filteredPrograms, which is the vector the adapter
					 // displays.
					 Program p = filteredPrograms.elementAt(position);
					 
					 if (p != null) {
						ProgramView programView = new ProgramView(AppManager.getApplicationContext(), haro, true, p);
						goToNextPage((ViewForVTab)programView, true);					 
					 }
				}	
               });

			LinearLayout searchLayout = (LinearLayout) AppManager.inflate(R.layout.programsearch, null, false);
			
			dateButton=(Button) searchLayout.findViewById(R.id.DateButton);
			dateButton.setTextColor(ConfigManager.getInstance().textColor);
			if (dateButton != null)
			{
				dateButton.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						// The "date" name given to the dialog comes back in vectorDialogResult and
						// becomes the filter key.
						ObjectVectorDialog vd = new ObjectVectorDialog((VTabActivity) haro, ProgramsTab.this, AppManager.getApplicationContext().getString(R.string.date), "date", Program.getDateVector(), true);
						vd.show();
					}
				});
			}

			placeButton=(Button) searchLayout.findViewById(R.id.PlaceButton);
			placeButton.setTextColor(ConfigManager.getInstance().textColor);
			if (placeButton != null)
			{
				placeButton.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						ObjectVectorDialog vd = new ObjectVectorDialog((VTabActivity) haro, ProgramsTab.this, AppManager.getApplicationContext().getString(R.string.place), "place", Place.getValuableVector(), true);

						vd.show();
					}
				});
			}

			categoryButton=(Button) searchLayout.findViewById(R.id.CategoryButton);
			categoryButton.setTextColor(ConfigManager.getInstance().textColor);
			if (categoryButton != null)
			{
				categoryButton.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						ObjectVectorDialog vd = new ObjectVectorDialog((VTabActivity) haro, ProgramsTab.this, AppManager.getApplicationContext().getString(R.string.category), "category", ProgramCategory.getVector(false, null), true);
						vd.show();
					}
				});
			}

			// Runs before the views are added, so the list already has its adapter when it first
			// appears.
			update();
			// The search bar is added before the list, so it sits above it.
			subContent.addView(searchLayout);
			subContent.addView(layout);



		}
		catch(Exception e)
		{
		}
	}

	public void updateFromAnotherThread()
	{
		// Posts to the owner's handler so that update, which touches the list and page stack, runs
		// on that handler's thread.
		haro.getHandler().post(new Runnable()
		{
			public void run()
			{
				update();
			}
		});
	}

	private void update()
	{
		while(canGoBack()) goBack(false);

		// Starts with no filters and a fresh vector, so the adapter built below shares this new
		// vector.
		programFilters = new HashMap<String, Long>();
		filteredPrograms = new Vector<Program>();

		filterPrograms(false);
		adapter = new ProgramAdapter(haro, filteredPrograms);
		list.setAdapter(adapter);
	}

	public void filterPrograms(boolean update)
	{
		// Cleared in place so the adapter's vector stays the same object.
		filteredPrograms.removeAllElements();
		Vector<Program> programs;
		programs = Program.getVector(false, null);

		// Filter
		ProgramDate2 d = null;

		try
		{
			// If the stored date id cannot be turned into a ProgramDate2, the exception is
			// swallowed, d stays null and no date filter applies.
			Long id = programFilters.get("date");

			if(id == null)
			{
			}
			else
			{
				d = new ProgramDate2(id.longValue());
			}
		}
		catch(Exception e)
		{
		}

		for(int i = 0; i < programs.size(); i++)
		{
			boolean ok = true;
			Program program = programs.elementAt(i);

			// Filter
			if(d != null && ok)
			{
				// ok stays true unless a set filter rejects the program; once false, the later
				// filters are skipped.
				ok = program.isValidForDate(d);
			}

			Long id = programFilters.get("place");

			if(id != null && ok)
			{
				// Exact id match: with a place filter of 7, a program with place_id 7 is kept and
				// one with 8 is dropped.
				if(id.longValue() == program.place_id)
				{
					ok = true;
				}
				else
				{
					ok = false;
				}
			}

			id = programFilters.get("category");

			if(id != null && ok)
			{
				if(id.longValue() == program.category_id)
				{
					ok = true;
				}
				else
				{
					ok = false;
				}
			}

			if(ok)
			{
				filteredPrograms.add(program);
			}
		}

		// Button labels are set in a posted task so they change on the handler's thread; with no
		// filter a label shows its resource name, and a failed lookup leaves the old text.
		haro.getHandler().post(new Runnable()
		{
			public void run()
			{
				Long id = programFilters.get("date");

				if(id == null)
				{
					dateButton.setText(haro.getResources().getString(R.string.date));
				}
				else
				{
					try
					{
						dateButton.setText(new ProgramDate2(id.longValue()).getShort());
					}
					catch(Exception e)
					{
					}
				}

				id = programFilters.get("place");

				if(id == null)
				{
					placeButton.setText(haro.getResources().getString(R.string.place));
				}
				else
				{
					try
					{
						placeButton.setText(Place.findPlaceWithId(id.longValue()).title);
					}
					catch(Exception e)
					{
					}
				}

				id = programFilters.get("category");

				if(id == null)
				{
					categoryButton.setText(haro.getResources().getString(R.string.category));
				}
				else
				{
					try
					{
						categoryButton.setText(ProgramCategory.findProgramCategoryWithId(id.longValue()).title);
					}
					catch(Exception e)
					{
					}
				}
			}
		});

		// update passes false because it builds a new adapter right after filtering.
		if(update)
		{
			adapter.notifyDataSetChanged();
		}
	}

	// VectorDialogDelegate

	public void vectorDialogResult(String name, Object object, int index)
	{
		if(programFilters != null)
		{
			// An earlier choice under this name is always dropped first, so a dialog result of
			// index -1 or a null object just clears that filter.
			if(programFilters.containsKey(name))
			{
				programFilters.remove(name);
			}

			if(index > -1 && object != null)
			{
				try
				{
					programFilters.put(name, ((ObjectWithId) object).getId());
				}
				catch(Exception e)
				{
				}
			}

			filterPrograms(true);
		}
	}

	// VTabForPagedContent
	@Override
	public void willHide()
	{
		super.willHide();
		View v=subFlipper.getCurrentView();
		if (v instanceof ProgramView) {
			ProgramView pv=(ProgramView) v;
			pv.myOrientationEventListener.disable();
		}
	}

	public void willShow(Object object)
	{
		if(object instanceof Place)
		{
			// Other filters are cleared, so only the given place limits the list.
			programFilters.clear();
			programFilters.put("place", ((Place) object).id);
			filterPrograms(true);
		}
		else if(object instanceof Long)
		{
			while(canGoBack()) goBack(false);

			programFilters.clear();
			filterPrograms(true);
			Program p = new Program(((Long) object).longValue());

			if(p!=null)
			{
				ProgramView programView = new ProgramView(AppManager.getApplicationContext(), haro, true, p);
				goToNextPage((ViewForVTab)programView, false);
			}
		}
		else
		{
			if(firstShow)
			{
				firstShow = false;
				// Program.getVector is called with true only on this first plain show, before
				// refiltering.
				Program.getVector(true, null);
				filterPrograms(true);
			}
		}
		
		View v=subFlipper.getCurrentView();
		if (v instanceof ProgramView) {
			ProgramView pv=(ProgramView) v;
			// Orientation detection of a shown detail view is switched on again
			if (pv.myOrientationEventListener != null) pv.myOrientationEventListener.enable();
		}
	}

	public void onClick(View v)
	{
		// The right button opens the shown program's menu; any other click, or no ProgramView on
		// top, goes to the base tab.
		if(v == rightButton)
		{
			View view = subFlipper.getCurrentView();

			if(view instanceof ProgramView)
			{
				ProgramView pv = (ProgramView) view;
				pv.startMenu();
				return;
			}
		}

		super.onClick(v);
	}

	@Override
	public void goBack(boolean animated)
	{
		super.goBack(animated);
		// After any page is popped the menu button is hidden; ProgramView.open shows it again for
		// a program page.
		rightButton.setVisibility(View.GONE);
	}
}
