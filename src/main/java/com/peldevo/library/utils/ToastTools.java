/*
 * Builds Android toasts with a short or long duration and shows them at once; each show method
 * creates its toast through getToast, which only wraps Toast.makeText, and the boolean variants
 * choose one of two messages first.
 */
package com.peldevo.library.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Tools for Popups / Toasts.
 */
public class ToastTools
	{
	public static Toast getToast(Context _context, String _msg, int _length)
		{
		return Toast.makeText(_context, _msg, _length);
		}

	public static void showShortToast(Context _context, String _msg)
		{
		getToast(_context, _msg, Toast.LENGTH_SHORT).show();
		}

	public static void showLongToast(Context _context, String _msg)
		{
		getToast(_context, _msg, Toast.LENGTH_LONG).show();
		}

	/**
	 * Only the message matching _bool is shown, so each call puts up exactly one toast.
	 */
	public static void showShortToastBoolean(Context _context, boolean _bool, String _msgTrue,
		String _msgFalse)
		{
		if (_bool)
			{
			getToast(_context, _msgTrue, Toast.LENGTH_SHORT).show();
			}
		else
			{
			getToast(_context, _msgFalse, Toast.LENGTH_SHORT).show();
			}
		}

	public static void showLongToastBoolean(Context _context, boolean _bool, String _msgTrue,
		String _msgFalse)
		{
		if (_bool)
			{
			getToast(_context, _msgTrue, Toast.LENGTH_LONG).show();
			}
		else
			{
			getToast(_context, _msgFalse, Toast.LENGTH_LONG).show();
			}
		}
	}
