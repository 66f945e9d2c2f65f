/*
 * Wraps a calendar day given as a yyyy-MM-dd string, a Date, or a yyyyMMdd number, and derives the
 * other forms from it. The id is the digits of the date string, and parsing happens at
 * construction. The three localized strings are computed together on the first call of any getter.
 * Equality and hashing both use the date string.
 */
package com.belnovo.icity.modules.programs.data;

import com.peldevo.library.ObjectWithId;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ProgramDate2 implements ObjectWithId {
  // Time format yyyy-mm-dd
  public String dateStr;
  public Date date;
  private String mediumLocalizedDateStr;
  private String shortLocalizedDateStr; 
  private String longLocalizedDateStr;
  private long id;
  private boolean fully = false;

  public ProgramDate2(String date) throws ParseException {
    this.dateStr = date;
    // The id drops the dashes, so yyyy-MM-dd becomes the number yyyyMMdd; a non-numeric string
    // throws NumberFormatException.
    this.id = Long.parseLong(date.replace("-", ""));
    convert(false);
  }
  public ProgramDate2(Date date) throws ParseException {
    this.date = date;
    // Because date is already set, convert skips parsing.
    dateStr = convertToDateStr(date);
    this.id = Long.parseLong(dateStr.replace("-", ""));
    
    convert(false);
  }
  public static String convertToDateStr(Date date) {
    String r = "";
    r += date.getYear()+1900;
    r += "-";
    // Date counts months from 0 and years from 1900; month 3 and day 7 become 03 and 07.
    r += extendTo2Chars(date.getMonth()+1);
    r += "-";
    r += extendTo2Chars(date.getDate());
    return r;
  }
  private static String extendTo2Chars(int in) {
    return extendTo2Chars(Integer.toString(in));
  }
  private static String extendTo2Chars(String in) {
    // Prepends zeros until the text is two characters long; longer input is returned unchanged.
    while (in.length() < 2) {
      in = "0" + in;      
    } 
    return in;
  }  
  public ProgramDate2(long date) throws ParseException {
    this.id = date;
    dateStr = Long.toString(date);
    // The digits are cut into groups of four, two and two, so yyyyMMdd regains its dashes; fewer
    // than eight digits throw StringIndexOutOfBoundsException.
    dateStr = dateStr.substring(0, 4) + "-" + dateStr.substring(4, 6) + "-" + dateStr.subSequence(6, 8);
        
    convert(false);
  }  
  
  private void convert(boolean localize) throws ParseException {
    if (date == null) {
      SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
      // Parses at midnight in the default time zone; a string not in yyyy-MM-dd form throws
      // ParseException.
      date = df.parse(dateStr + " 00:00:00:000");
    }
    
    if (localize) {
      shortLocalizedDateStr = DateFormat.getDateInstance(DateFormat.SHORT).format(date);
      mediumLocalizedDateStr = DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
      longLocalizedDateStr = DateFormat.getDateInstance(DateFormat.LONG).format(date);

      // fully is set only after all three formats succeed, so a failed attempt is retried by the
      // next getter.
      fully = true;
    }
  }

  public String getShort() {
    if (!fully) {
      try {
        convert(true);
      } catch (Exception ex) {
        // On failure, only this string is blanked and returned.
        shortLocalizedDateStr = "";
      }
    }
    return shortLocalizedDateStr;
  }

  public String getMedium() {
    if (!fully) {
      try {
        convert(true);
      } catch (Exception ex) {
        mediumLocalizedDateStr = "";
      }
    }
    return mediumLocalizedDateStr;
  }

  public String getLong() {
    if (!fully) {
      try {
        convert(true);
      } catch (Exception ex) {
        longLocalizedDateStr = "";
      }
    }
    return longLocalizedDateStr;
  }

  // ObjectWithId implementation

  public Long getId() {
    return id;
  }

  public String toString() {
    return getLong();
  }

  public boolean equals(Object o) {
    boolean r = false;
    if (o instanceof ProgramDate2) {
      ProgramDate2 pd2 = (ProgramDate2)o;
      // Two dates are equal when their strings match; hashCode uses the same string, so the two
      // stay consistent.
      r = dateStr.equals(pd2.dateStr);
    }
    return r;
  }

  public int hashCode() {
    return dateStr.hashCode();
  }
}
