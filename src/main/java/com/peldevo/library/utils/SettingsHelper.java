package com.peldevo.library.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.peldevo.library.lists.SimpleListAdapter;
import com.peldevo.library.lists.SimpleListItem;

import java.util.ArrayList;

/**
 * Builds AlertDialog pickers; the single-choice pickers put _firstItem at row 0 ahead of the
 * source list.
 */
public class SettingsHelper {

	/** Interface to return a SimpleListItem selected from the dialog. */
	public interface ListItemDelegate {
		void didSelectItem(SimpleListItem item, int index);
	}

	public interface MultipleListItemDelegate {
		/**
		 * Receives null, not an empty array, when nothing is checked.
		 */
		void didSelectItems(SimpleListItem[] item);
	}

	/* Interface to get a String selected. */
	public interface StringItemDelegate {
		void didSelectItem(String item, int index);
	}

	/* Listview data source. */
	public interface ListItemDataSource {
		public SimpleListItem[] getList();

		boolean isSelected(int position);
	}

	public interface StringItemDataSource {
		public String[] getList();
	}

	/**
	 * 
	 * @param _context
	 * @param _dataSource
	 * @param _adapterDelegate
	 * @param _title
	 * @param _firstItem
	 * @return an AlertDialog
	 */
	public static AlertDialog getListItemPickerWithAdapter(Context _context,
			final SimpleListAdapter.SimpleListAdapterDataSource _dataSource,
			final SimpleListAdapter.SimpleListAdapterDelegate _adapterDelegate, String _title,
			final String _firstItem) {
		SimpleListAdapter _adapter = new SimpleListAdapter(_context);
		_adapter.setAdapterDataSource(_dataSource);
		_adapter.setAdapterDelegate(_adapterDelegate);
		_adapter.refreshDataSet();

		AlertDialog.Builder builder = new AlertDialog.Builder(_context);
		builder.setTitle(_title);

		// The click listener only dismisses the dialog; nothing is reported to _adapterDelegate
		// from here.
		builder.setAdapter(_adapter,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int item) {
						dialogInterface.dismiss();
					}
				});

		AlertDialog dialog = builder.create();
		return dialog;
	}

	/**
	 * Get a multiple choice list item picker
	 * 
	 * @param _context
	 * @param _source
	 * @param _delegate
	 * @param _title
	 * @return
	 */
	public static AlertDialog getMultipleListItemPicker(Context _context,
			ListItemDataSource _source, final MultipleListItemDelegate _delegate,
			String _title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(_context);
		if (_title != null)
			builder.setTitle(_title);

		// The list is read once when the dialog is built; later changes to the source are not
		// shown.
		final SimpleListItem[] _itemList = _source.getList();
		final String[] _itemNames = renderStringListFromListItems(_itemList);

		final ArrayList<SimpleListItem> _selectedItems = new ArrayList<SimpleListItem>();

		// With a null list the dialog has neither a list view nor an OK button.
		if (_itemNames != null) {

			LinearLayout _stagePickerLayout = new LinearLayout(_context);
			final ListView _stagePickerListView = new ListView(_context);

			_stagePickerLayout.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			_stagePickerListView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

			_stagePickerLayout.addView(_stagePickerListView);

			ArrayAdapter<String> _adapter = new ArrayAdapter<String>(_context,
					android.R.layout.simple_list_item_multiple_choice, _itemNames);

			_stagePickerListView.setAdapter(_adapter);
			_stagePickerListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			for (int i = 0; i < _itemNames.length; i++)
				_stagePickerListView.setItemChecked(i, _source.isSelected(i));

			/*
			 * The user confirms the list choice with the OK button.
			 */
			builder.setPositiveButton(_context.getString(android.R.string.ok),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// ArrayAdapter uses the row position as item id, so each id indexes
							// _itemList directly.
							long[] _checkedIds = _stagePickerListView.getCheckItemIds();
							if (_delegate != null) {

								// The same list is reused across OK presses, so it is cleared
								// before filling.
								_selectedItems.clear();

								for (long id : _checkedIds)
									_selectedItems.add(_itemList[(int) id]);

								/* 
								 * No items checked: report null to the delegate. 
								 */
								if (_checkedIds.length == 0) {
									_delegate.didSelectItems(null);
									return;
								}
								
								SimpleListItem[] _selectedItemsAry = new SimpleListItem[_selectedItems
										.size()];
								_delegate.didSelectItems(_selectedItems
										.toArray(_selectedItemsAry));
							}
						}
					});

			builder.setView(_stagePickerLayout);
		}

		AlertDialog _dialog = builder.create();
		return _dialog;
	}

	/**
	 * 
	 * @param _context
	 * @param _source
	 * @param _delegate
	 * @param _title
	 * @return
	 */
	public static AlertDialog getListItemPicker(Context _context,
			ListItemDataSource _source, final ListItemDelegate _delegate,
			String _title, final String _firstItem) {
		AlertDialog.Builder builder = new AlertDialog.Builder(_context);
		if (_title != null)
			builder.setTitle(_title);

		// Row 0 is _firstItem, so row n maps to _itemList[n - 1]: with three items there are four
		// rows and row 2 gives _itemList[1].
		final SimpleListItem[] _itemList = _source.getList();
		final CharSequence[] _itemNames = renderListFromListItems(_itemList,
				_firstItem);

		if (_itemNames != null) {
			builder.setItems(_itemNames, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int item) {
					if (_delegate != null) {
						// Row 0 gets a new SimpleListItem built from 0 and _firstItem; the index
						// passed on is the row, not the list position.
						if (item == 0)
							_delegate.didSelectItem(new SimpleListItem(0, _firstItem), item);
						else
							_delegate.didSelectItem(_itemList[item - 1], item);
					}
				}
			});
		}

		AlertDialog dialog = builder.create();
		return dialog;
	}

	/**
	 * 
	 * @param _context
	 * @param _source
	 * @param _delegate
	 * @param _title
	 * @return
	 */
	public static AlertDialog getStringPicker(Context _context,
			StringItemDataSource _source, final StringItemDelegate _delegate,
			String _title, final String _firstItem) {
		AlertDialog.Builder builder = new AlertDialog.Builder(_context);
		if (_title != null)
			builder.setTitle(_title);

		final String[] _itemList = _source.getList();
		final CharSequence[] _itemNames = renderListFromStrings(_itemList,
				_firstItem);

		if (_itemNames != null) {
			builder.setItems(_itemNames, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int item) {
					// item counts _firstItem as row 0, so it is one above the position in the
					// source array.
					if (_delegate != null)
						_delegate.didSelectItem(_itemNames[item].toString(), item);
				}
			});
		}

		AlertDialog dialog = builder.create();
		return dialog;
	}

	/**
	 * 
	 * @param _itemList
	 * @param _firstItem
	 * @return
	 */
	private static CharSequence[] renderListFromListItems(
			SimpleListItem[] _itemList, String _firstItem) {
		// Returns null for a null list; otherwise one more entry than _itemList, with _firstItem
		// first.
		CharSequence[] _items = null;

		if (_itemList == null)
			return null;

		_items = new CharSequence[_itemList.length + 1];
		_items[0] = _firstItem;

		for (int i = 1; i < _items.length; i++)
			_items[i] = _itemList[i - 1].getName();

		return _items;
	}

	/**
	 * 
	 * @param _itemList
	 * @return
	 */
	protected static String[] renderStringListFromListItems(
			SimpleListItem[] _itemList) {
		String[] _items = null;

		if (_itemList == null)
			return null;

		// Names only, with no leading entry, so row i matches _itemList[i].
		_items = new String[_itemList.length];

		for (int i = 0; i < _items.length; i++)
			_items[i] = _itemList[i].getName();

		return _items;
	}

	/**
	 * 
	 * @param _itemList
	 * @param _firstItem
	 * @return
	 */
	private static CharSequence[] renderListFromStrings(String[] _itemList,
			String _firstItem) {
		CharSequence[] _items = null;

		// _itemList is read without a null check, so it must not be null; _firstItem is placed
		// first as in renderListFromListItems.
		_items = new CharSequence[_itemList.length + 1];
		_items[0] = _firstItem;

		for (int i = 1; i < _items.length; i++)
			_items[i] = _itemList[i - 1];

		return _items;
	}

}
