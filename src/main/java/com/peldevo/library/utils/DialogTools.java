/*
 * Static factories that build Android dialogs but do not show them: progress dialogs, dialogs
 * whose body comes from a layout resource or a View, and alert dialogs with preset buttons. Each
 * call creates a new dialog or builder from the given Context and leaves the title or message
 * unset when that argument is null. Some buttons left without a caller listener get one that only
 * dismisses. Callers still call show() on the result.
 */
package com.peldevo.library.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.Window;

public class DialogTools {
	public static ProgressDialog getProgressDialog(Context _context, String _message) {
		return getProgressDialog(_context, _message, null);
	}
	
	/**
	 * Indeterminate mode is turned on only when an AnimationDrawable is given, and that drawable
	 * becomes the spinning indicator; with null the dialog stays determinate.
	 */
	public static ProgressDialog getProgressDialog(Context _context, String _message, AnimationDrawable _animationDrawable) {
		ProgressDialog _progressDialog = new ProgressDialog(_context);
		_progressDialog.setMessage(_message);
		_progressDialog.setIndeterminate(false);
		if(_animationDrawable != null) {
			_progressDialog.setIndeterminate(true);
			_progressDialog.setIndeterminateDrawable(_animationDrawable);
		}
		return _progressDialog;
	}
	
	public static ProgressDialog getProgressingProgressDialog(Context _context, String _message) {
		ProgressDialog _progressDialog = new ProgressDialog(_context);
		_progressDialog.setMessage(_message);
		// Horizontal bar style and not cancelable, so the caller must advance the progress and
		// dismiss the dialog itself.
		_progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		_progressDialog.setCancelable(false);
		return _progressDialog;
	}
	
	public static Dialog getContentDialog(Context _context, String _title, int _contentResId) {
		Dialog _dialog = new Dialog(_context);
		_dialog.setCancelable(true);
		if(_title != null) {
			// requestWindowFeature must run before setContentView, which is why the title decision
			// comes before the content step; without a title the title bar is removed entirely.
			_dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
			_dialog.setTitle(_title);
		}
		else
			_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		_dialog.setContentView(_contentResId);
		return _dialog;
	}
	
	public static AlertDialog getContentAlertDialog(Context _context, String _title, int _contentResId) {
		AlertDialog.Builder _builder = new AlertDialog.Builder(_context);
		_builder.setCancelable(true);
		if(_title != null)
			_builder.setTitle(_title);
		// The layout is turned into a View by ViewTools.getView with a null parent before it is
		// set as the body.
		_builder.setView(ViewTools.getView(_context, null, _contentResId, false));
		return _builder.create();
	}
	
	public static AlertDialog getContentAlertDialog(Context _context, String _title, View _contentView) {
		AlertDialog.Builder _builder = new AlertDialog.Builder(_context);
		_builder.setCancelable(true);
		if(_title != null)
			_builder.setTitle(_title);
		_builder.setView(_contentView);
		return _builder.create();
	}
	
	/**
	 * Returns the builder instead of a dialog so callers can add buttons before create().
	 */
	public static AlertDialog.Builder getContentAlertBuilderDialog(Context _context, String _title, int _contentResId) {
		AlertDialog.Builder _builder = new AlertDialog.Builder(_context);
		_builder.setCancelable(true);
		if(_title != null)
			_builder.setTitle(_title);
		_builder.setView(ViewTools.getView(_context, null, _contentResId, false));
		return _builder;
	}
	
	public static AlertDialog.Builder getContentAlertBuilderDialog(Context _context, String _title, View _contentView) {
		AlertDialog.Builder _builder = new AlertDialog.Builder(_context);
		_builder.setCancelable(true);
		if(_title != null)
			_builder.setTitle(_title);
		_builder.setView(_contentView);
		return _builder;
	}
	
	/**
	 * The positive button uses the caller's text and listener; the negative button only dismisses,
	 * whatever its text.
	 */
	public static AlertDialog getTwoTypePickerAlertDialog(Context _context, String _title, String _positiveButtonText,
														  OnClickListener _onPositiveClickListener,
														  String _negativeButtonText) {
		AlertDialog.Builder _builder = new AlertDialog.Builder(_context);
		if(_title != null)
			_builder.setTitle(_title);
		_builder.setPositiveButton(_positiveButtonText, _onPositiveClickListener);
		_builder.setNegativeButton(_negativeButtonText, new OnClickListener() {
			@Override
			public void onClick(DialogInterface _dialog, int _which) {
				_dialog.dismiss();
			}
		});
		return _builder.create();
	}
	
	public static AlertDialog getOkCancelPickerAlertDialog(Context _context, String _title,
														   OnClickListener _onPositiveClickListener,
														   OnClickListener _onNegativeClickListener) {
		AlertDialog.Builder _builder = new AlertDialog.Builder(_context);
		if(_title != null)
			_builder.setTitle(_title);
		// The OK and Cancel labels come from the platform string resources, so they follow the
		// device language.
		_builder.setPositiveButton(android.R.string.ok, _onPositiveClickListener);
		// A null negative listener is replaced by one that only dismisses, so Cancel still closes
		// the dialog.
		if(_onNegativeClickListener != null)
			_builder.setNegativeButton(android.R.string.cancel, _onNegativeClickListener);
		else {
			_builder.setNegativeButton(android.R.string.cancel, new OnClickListener() {
				@Override
				public void onClick(DialogInterface _dialog, int _which) {
					_dialog.dismiss();
				}
			});
		}
		return _builder.create();
	}
	
	public static AlertDialog getOkAlertDialog(Context _context, String _title, String _message,
											   OnClickListener _onPositiveClickListener) {
		AlertDialog.Builder _builder = new AlertDialog.Builder(_context);
		if(_title != null)
			_builder.setTitle(_title);
		if(_message != null)
			_builder.setMessage(_message);
		// With no listener, OK gets a handler that only dismisses the dialog.
		if(_onPositiveClickListener != null)
			_builder.setPositiveButton(android.R.string.ok, _onPositiveClickListener);
		else {
			_builder.setPositiveButton(android.R.string.ok, new OnClickListener() {
				@Override
				public void onClick(DialogInterface _dialog, int _which) {
					_dialog.dismiss();
				}
			});
		}
		return _builder.create();
	}
	
	public static AlertDialog getConfirmationDialog(Context _context, String _title, String _message,
			   										OnClickListener _onPositiveClickListener,
			   										String _btnTitle) {
		AlertDialog.Builder _builder = new AlertDialog.Builder(_context);
		if(_title != null)
			_builder.setTitle(_title);
		if(_message != null)
			_builder.setMessage(_message);
		// _btnTitle labels the single button in both branches; only the click action differs.
		if(_onPositiveClickListener != null)
			_builder.setPositiveButton(_btnTitle, _onPositiveClickListener);
		else {
			_builder.setPositiveButton(_btnTitle, new OnClickListener() {
				@Override
				public void onClick(DialogInterface _dialog, int _which) {
					_dialog.dismiss();
				}
			});
		}
		return _builder.create();
	}
}
