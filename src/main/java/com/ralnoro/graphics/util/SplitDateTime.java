package com.ralnoro.graphics.util;

import com.ralnoro.text.SASDateTimeFormat;
import com.ralnoro.text.SASFormat;

/**
 * This class has methods to determine if a SASFormat is a date-time and if it can be represented
 * on a chart with split date and time information.  In order for it to be split, it must be a datetime
 * format that has either a long-term or short-term form (or both) which represents only the datetime
 * information.   For example, DATETIME can be split into a date long-term form and a TIME short-term form.
 */
public class SplitDateTime {

  /**
   * Hold part of the form used with datetimes - datetimes must start with 'DT' so check for these as well
   */
  private static String[] fmtnames = 
        {"DAY     ", "WEEKDAY ", "DOWNAME ", "MONTH   ", "MONNAME ", "QTR     ", "QTRR    ", "NENGO   ", 
         "DTSEMIYEAR", "DTYEAR  ", "YEAR    ", "JULDAY  ", "JULIAN  ", "DTWKDATX", "DTDATE", "DATE    ", 
         "DDMMYY  ", "MMDDYY  ", "MMDDYYS ", "YYMMDD  ", "WEEKDATE", "WEEKDATX", "WORDDATE", "WORDDATX", 
         "DTMONYY ", "MMYY    ", "MMYYC   ", "MMYYD   ", "MMYYP   ", "MMYYS   ", "MMYYN   ", "MONYY   ", 
         "YYMM    ", "YYMMC   ", "YYMMD   ", "YYMMP   ", "YYMMS   ", "YYMMN   ", "YYMON   ", "DTYYQC  ",
         "YYQ     ", "YYQC    ", "YYQD    ", "YYQP    ", "YYQS    ", "YYQN    ", "YYQR    ", "YYQRC   ", 
         "YYQRD   ", "YYQRP   ", "YYQRS   ", "YYQRN   ", "DATETIME", "DATEAMPM", "HHMM    ", "HOUR    ", 
         "MMSS    ", "TIME    ", "TOD     ", "TIMEAMPM"};

  
  /**
   * Start indices of the splittable groups in fmtnames: 13 is "DTWKDATX" (day-month-year), 24
   * "DTMONYY" (month-year), 39 "DTYYQC" (quarter-year) and 52 "DATETIME". Inserting or reordering
   * table entries shifts these boundaries. Names before index 13 or after 52 are never split.
   */
  private final static int DAY_MONTH_YEAR = 13;
  private final static int MONTH_YEAR   = 24 ;
  private final static int QTR_YEAR     = 39 ;
  private final static int DATE_TIME    = 52 ;
  
  /**
   * dateTime means the values are SAS datetimes in seconds. timeToDate means the short-term label
   * also formats the day number rather than the seconds within the day.
   */
  private boolean timeToDate, dateTime;
  private boolean splittable;
  /**
   * Both formats are assigned only by splitDateTimeFormat and are not cleared when a format is
   * found unsplittable, so check isSplittable before asking for labels.
   */
  private SASFormat longTermFormat, shortTermFormat;
  private DateFormatNameConversion formatNameConvertor = null;
  
  public SplitDateTime() {
  }
  
  
  /**
   * False until splitDateTimeFormat has accepted a format.
   */
  public boolean isSplittable() {
    return splittable;
  }

  
  
  
  /**
   * Returns one trimmed label per value, or null when no long-term format has been chosen.
   */
  public String[] getLongTermLabels(double[] values) {
    if (longTermFormat == null)
      return null;
    
    int length = values.length;
    String[] labels = new String [length];
    
    
    for (int i = 0; i < length; i++) {
      if (dateTime) {   // For DATETIME, SAS first converts datetime to date before formatting
        // floor rather than a cast, so times before the epoch fall on the previous day: -3600
        // gives -1, not 0.
        double sasDate = Math.floor( values [i] /86400);
        labels [i] = longTermFormat.format(new Double(sasDate)).trim();
      }
      else
        labels [i] = longTermFormat.format(new Double(values [i])).trim();
    }
        
    return labels;
  }
       
  /**
   * For datetimes the short-term label formats either the day number (DT-prefixed names) or the
   * seconds within the day. Returns null when no short-term format is set.
   */
  public String[] getShortTermLabels(double[] values) {
    if (shortTermFormat == null)
      return null;
    
    int length = values.length;
    String[] labels = new String [length];
    
    
    for (int i = 0; i < length; i++) {
      if (dateTime) {
        
        double sasValue;
        if(timeToDate)  // For DATETIME, SAS first converts datetime to date before formatting
          sasValue = Math.floor( values [i] /86400);
        else {
          // Example: -3600 % 86400 is -3600; adding 86400 gives 82800, which is 23:00 on the
          // previous day.
          sasValue = values [i]%86400;
          if (sasValue < 0)    // mod operator %  can return a negative value, so we adjust it
            sasValue += 86400;
        }
        labels [i] = shortTermFormat.format(new Double(sasValue)).trim();
        
      }
      else
        labels [i] = shortTermFormat.format(new Double(values [i])).trim();
    }
        
    return labels;
  }
       

  
  

  /**
   * Decides whether the format can be split and, if so, picks the long-term and short-term
   * formats. A null format, or one that is not a SASDateTimeFormat, is unsplittable.
   */
  public void splitDateTimeFormat(SASFormat format) {
    if (format == null || !(format instanceof SASDateTimeFormat)) {    
      splittable = false;
      return;
    }

    splittable = true;
    
    String fmtnm = format.getName(); // SASFormat name
    
    
       // See if we can extract a length
    int e = -1;    
    // The base name is the letters before the first non-letter, and the rest is the width.
    // "DATETIME12" gives "DATETIME" and 12. If the rest is not a plain integer, as in
    // "DATETIME18.2", the width stays 0.
    for(int c = 0; c < fmtnm.length(); ++c) {
        char a = fmtnm.charAt(c);
        if(!Character.isLetter(a)) {
            e = c;
            break;
        }
    }
    if(e != -1) {
      fmtnm = fmtnm.substring(0, e);
    }
    
    // When needed, calculate width of format - like DATETIME12 or WORDDATE18
    int length = 0;   // presume no length specified
    if (e != -1) {
      try
      {
        length = Integer.parseInt(format.getName().substring(e));
      }
      catch(NumberFormatException ex)
      {
      }
    }
    
    // Only English format names can be split
    formatNameConvertor = DateFormatNameConversion.newDataFormatNameConversion(fmtnm.toUpperCase());

    String fmtnm_en = formatNameConvertor.getEnglishFormatName(); 
    
    // A name the converter maps to a different English name is treated as unsplittable.
    if (!fmtnm_en.equalsIgnoreCase(fmtnm)) {
      splittable = false;
      return;
    }
    
    // Reset on every call so flags from an earlier format do not carry over.
    timeToDate = false;
    dateTime = false;
  
    // Get the index of the date name. If exists, it specifies whether it is a DATE or DATETIME; so should be split
    int i = -1;
    for (int s = 0; s < fmtnames.length; s++) {
      if(fmtnm.trim().equalsIgnoreCase(fmtnames[s].trim())) {
        i = s;
        // DT-prefixed names hold datetime values, so both labels first convert seconds to a day
        // number.
        if(fmtnm.substring(0, 2).equalsIgnoreCase("DT")) {
          dateTime = true;
          timeToDate = true;
        }
        break;
      }
    }

    // Not found in the date format array, or a format that cannot be split
    if(i < DAY_MONTH_YEAR) {  
      splittable = false;
    }
    else if(i < MONTH_YEAR) { 
      if (fmtnm.equalsIgnoreCase("DATE")) {
        // DATE widths 5–6 split into month and day, 7–8 into month-year and day, and 9 into year
        // and day-month. Any other width is unsplittable.
        if (length == 5 || length == 6) {
          longTermFormat = SASFormat.getInstance("MONNAME3");
          shortTermFormat = SASFormat.getInstance("DAY2");
        }
        else if (length == 7 || length == 8) {
          longTermFormat = SASFormat.getInstance("MONYY5");
          shortTermFormat = SASFormat.getInstance("DAY2");
        }
        else if (length == 9) {
          longTermFormat = SASFormat.getInstance("YEAR4");
          shortTermFormat = SASFormat.getInstance("DATE5");
        }
        else {
          splittable = false;
        }
      }
      else if(fmtnm.equalsIgnoreCase("WEEKDATE")) {
        // WEEKDATE widths up to 14 cannot be split. Wider forms pair a date with a weekday name,
        // abbreviated below width 23.
        if(length <= 14) {
          splittable = false;
        }
        else if(length == 15 || length == 17) {
          longTermFormat = SASFormat.getInstance("DATE5");
          shortTermFormat = SASFormat.getInstance("WEEKDATE3");
        }
        else if(length == 16) {
          longTermFormat = SASFormat.getInstance("DATE7");
          shortTermFormat = SASFormat.getInstance("WEEKDATE3");
        }
        else if(length >= 18 && length <= 22) {
          longTermFormat = SASFormat.getInstance("WORDDATE12");
          shortTermFormat = SASFormat.getInstance("WEEKDATE3");
        }
        else if(length >= 23 && length <= 24) {
          longTermFormat = SASFormat.getInstance("DATE5");
          shortTermFormat = SASFormat.getInstance("WEEKDATE9");
        }                    
        else if(length == 25) {
          longTermFormat = SASFormat.getInstance("DATE7");
          shortTermFormat = SASFormat.getInstance("WEEKDATE9");
        }                    
        else if(length == 26) {
          longTermFormat = SASFormat.getInstance("WORDDATE12");
          shortTermFormat = SASFormat.getInstance("WEEKDATE9");
        }
        else if(length >= 27 && length <= 37) {
          longTermFormat = SASFormat.getInstance("WORDDATE32");
          shortTermFormat = SASFormat.getInstance("WEEKDATE9");
        }
      }                    
      else if(fmtnm.equalsIgnoreCase("WORDDATE")) {
        // WORDDATE widths up to 3 and from 9 to 11 cannot be split.
        if(length <= 3) {
          splittable= false;
        }
        else if(length >= 4 && length <= 8) {
          longTermFormat = SASFormat.getInstance("MONNAME3");
          shortTermFormat = SASFormat.getInstance("DAY2");
        }
        else if(length >= 9 && length <= 11) {
          splittable= false;
        }
        else if(length >= 12 && length <= 17) {
          longTermFormat = SASFormat.getInstance("YEAR4");
          shortTermFormat = SASFormat.getInstance("DATE5");
        }
        else if(length == 18) {
          longTermFormat = SASFormat.getInstance("MONNAME9");
          shortTermFormat = SASFormat.getInstance("DAY2");
        }                    
        else if(length >= 19 && length <= 32) {
          longTermFormat = SASFormat.getInstance("YEAR4");
          shortTermFormat = SASFormat.getInstance("DATE5");
        }
      }                    
      else {               // Other formats should always be splittable
        longTermFormat = SASFormat.getInstance("YEAR4");
        shortTermFormat = SASFormat.getInstance("DATE5");
      }
    }
    else if(i < QTR_YEAR) { // month-year format
      longTermFormat = SASFormat.getInstance("YEAR4");
      shortTermFormat = SASFormat.getInstance("MONNAME3");
    }
    else if(i < DATE_TIME) { 
      // Names containing "QR" use the roman-numeral quarter. Widths 6–7 take a two-digit year, and
      // any other width a four-digit year.
      if(fmtnm.toUpperCase().indexOf("QR") >= 0) {
        if (length == 6 || length == 7) {
          longTermFormat = SASFormat.getInstance("YEAR2");
          shortTermFormat = SASFormat.getInstance("QTRR3");
        }
        else {
          longTermFormat = SASFormat.getInstance("YEAR4");
          shortTermFormat = SASFormat.getInstance("QTRR3");
        }
      }
      else {
        // Widths 4–5 take a two-digit year.
        if (length == 4 || length == 5) {
          longTermFormat = SASFormat.getInstance("YEAR2");
          shortTermFormat = SASFormat.getInstance("QTR1");
        }
        else {
          longTermFormat = SASFormat.getInstance("YEAR4");
          shortTermFormat = SASFormat.getInstance("QTR1");
        }
      }
    }
    else if(i == DATE_TIME) {
      // DATETIME values are in seconds. Widths 7–9 keep only date parts, so timeToDate is set and
      // the short-term label uses the day number. Any other width splits into date and TIME8,
      // using the seconds within the day.
      dateTime = true;
      timeToDate = length >= 7 && length <= 9;
      if (length == 7) {
        longTermFormat = SASFormat.getInstance("MONNAME3");
        shortTermFormat = SASFormat.getInstance("DAY2");
      }
      else if (length == 8) {
        longTermFormat = SASFormat.getInstance("MONYY5");
        shortTermFormat = SASFormat.getInstance("DAY2");
      }
      else if (length == 9) {
        longTermFormat = SASFormat.getInstance("YEAR4");
        shortTermFormat = SASFormat.getInstance("DATE5");
      }
      else {
        longTermFormat = SASFormat.getInstance("DATE7");
        shortTermFormat = SASFormat.getInstance("TIME8");    
      }
    }
    else {
      splittable = false;
    }

  }
  
  
    /**
     * Strips the width and maps the English base name through the converter, so the returned
     * format has no width. This needs an earlier splitDateTimeFormat call that created
     * formatNameConvertor.
     */
    private SASFormat getNLSFormat(SASFormat format) throws IllegalArgumentException {

      String fmtnm = format.getName(); // SASFormat name
       // See if we can extract a length
      int e = -1;    
      for(int c = 0; c < fmtnm.length(); ++c) {
          char a = fmtnm.charAt(c);
          if(!Character.isLetter(a)) {
              e = c;
              break;
          }
      }
      if(e != -1) {
        fmtnm = fmtnm.substring(0, e);
      }
      
      fmtnm = formatNameConvertor.convertEnglishFormatName(fmtnm.toUpperCase());

      return SASFormat.getInstance(fmtnm);
    }


}
//End of SplitDateTime
