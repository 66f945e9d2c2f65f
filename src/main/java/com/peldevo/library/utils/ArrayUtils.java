/*
 * Filters a string array by prefix or suffix and returns the matches in input order. It returns
 * null, never an empty array, when the prefix or suffix array is null or nothing matches.
 */
package com.peldevo.library.utils;

import java.util.ArrayList;
import java.util.List;

public class ArrayUtils {
	
	/* Public methods
	****************************************/
	/*
	 * Search methods
	 * ==============
	 */
	public static String[] getAllStringsWithPrefixes(String[] _strings, String[] _prefixes, boolean _caseSensitive) {
		String[] list = null;
		if (_prefixes != null) {
			List<String> tmpList = new ArrayList<String>();
			// check to find
			for(String tmpString : _strings) {
				// A string that matches several prefixes is added once per match, so the result
				// can hold duplicates.
				for(String prefix : _prefixes) {
					// Case-insensitive mode lowercases both sides with the default locale before
					// comparing.
					if(!_caseSensitive) {
						if(tmpString.toLowerCase().startsWith(prefix.toLowerCase()))
							tmpList.add(tmpString);
					}
					else {
						if(tmpString.startsWith(prefix))
							tmpList.add(tmpString);
					}
				}
			}
			// create
			if(tmpList.size() != 0)
				list = tmpList.toArray(new String[0]);
		}
		// Callers must handle null; _strings itself must be non-null or the loop throws.
		return list;
	}
	
	public static String[] getAllStringsWithSuffixes(String[] _strings, String[] _suffixes, boolean _caseSensitive) {
		String[] list = null;
		if (_suffixes != null) {
			List<String> tmpList = new ArrayList<String>();
			// check to find
			for(String tmpString : _strings) {
				// The same duplicate rule as the prefix search applies: one entry per matching
				// suffix.
				for(String suffix : _suffixes) {
					if(!_caseSensitive) {
						if(tmpString.toLowerCase().endsWith(suffix.toLowerCase()))
							tmpList.add(tmpString);
					}
					else {
						if(tmpString.endsWith(suffix))
							tmpList.add(tmpString);
					}
				}
			}
			// create
			if(tmpList.size() != 0)
				list = tmpList.toArray(new String[0]);
		}
		return list;
	}
}
