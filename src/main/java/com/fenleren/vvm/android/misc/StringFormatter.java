/*
 * Static helpers that turn durations, dates, phone numbers, byte counts and page counts into
 * display strings, and map enum names back to constants. formatDate and getDate both set and read
 * the one shared CALENDAR, and each call resets it with setTime before reading fields. formatDate
 * also sets the minimum digit count on the shared NUMBER_FORMAT before using it.
 */
package com.fenleren.vvm.android.misc;

import android.content.Context;
import android.text.format.DateFormat;

import com.fenleren.vvm.android.R;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public final class StringFormatter {
	private final static Calendar CALENDAR = Calendar.getInstance();
	/**
	 * formatDate sets the minimum integer digits to 2, so minute 5 prints as "05".
	 */
	private final static NumberFormat NUMBER_FORMAT = NumberFormat.getInstance();
	
    /**
     * The match is case-sensitive, and a null or unknown name gives null.
     */
    public static <E extends Enum<E>> E enumFromString(E[] values, String enumName) {
      for (E value : values) {
	    	if (value.name().equals(enumName)) {
	            return value;
	        }
	      }
	      return null;

      }

	public static String formatAudioTime(int seconds)
	{
		// Hours are not split out: 125 seconds gives "02:05" and 3725 seconds gives "62:05".
		final int numSeconds = seconds % 60;
		final int numMinutes = seconds / 60;
		return String.format("%02d:%02d", numMinutes, numSeconds); 
	}

	public static String formatAudioTimeShort(int seconds)
	{
		final int numSeconds = seconds % 60;
		final int numMinutes = seconds / 60;
		
		StringBuilder builder = new StringBuilder();
		// 45 seconds gives "45s", and 65 seconds gives "1:05" with unpadded minutes.
		if (numMinutes > 0)
		{
			builder.append(numMinutes);
			builder.append(':');
			builder.append(String.format("%02d", numSeconds));
		} 
		else
		{
			builder.append(numSeconds);
			builder.append('s');
		}
		return builder.toString();
	}
	
    public static String smartFormatDate(Date date, Context context) {
        GregorianCalendar dateCal = new GregorianCalendar();
        dateCal.setTime(date);
        
        GregorianCalendar nowCal = new GregorianCalendar();
        nowCal.setTime(new Date());
        
        // A date on the current day shows only its time, in the device's time format.
        if((dateCal.get(Calendar.YEAR) == nowCal.get(Calendar.YEAR)) && (dateCal.get(Calendar.DAY_OF_YEAR) == nowCal.get(Calendar.DAY_OF_YEAR))){
            return android.text.format.DateFormat.getTimeFormat(context).format(date);
        }
        
        // Both this check and the next compare days of the year within the same year.
        if((dateCal.get(Calendar.YEAR) == nowCal.get(Calendar.YEAR)) && (dateCal.get(Calendar.DAY_OF_YEAR) == (nowCal.get(Calendar.DAY_OF_YEAR) - 1))){
            return context.getString(R.string.yesterday);
        }
        
        // Dates up to six days back show the full weekday name from the "EEEE" pattern.
        if((dateCal.get(Calendar.YEAR) == nowCal.get(Calendar.YEAR)) && (nowCal.get(Calendar.DAY_OF_YEAR) - dateCal.get(Calendar.DAY_OF_YEAR)) <= 6 ){
            return DateFormat.format("EEEE", date).toString();            
        }
        
        return android.text.format.DateFormat.getDateFormat(context).format(date).toString();
    }
    
    public static String formatPhoneNumber(String number) {
    	
        String resultString = number;
        
        // Email addresses and values starting with a letter are returned unchanged. The number
        // must not be null.
        if ( !number.contains("@") && !(number.length() > 0 && Character.isLetter(number.charAt(0)) ) ) {
            
        	// "+1 (555) 123-4567" becomes "15551234567", then loses its leading 1 to give
        	// "5551234567", then becomes "(555) 123-4567". Fewer than ten digits are returned as
        	// bare digits.
        	resultString = number.replaceAll("[^0-9]", "");
            
        	if (resultString.startsWith("1")) {
        		resultString = resultString.substring(1);
        	}
        
        	if (resultString.length() >= 10) {
        		String areaCode = resultString.substring(0, 3);
        		String prefix = resultString.substring(3, 6);
        		String suffix = resultString.substring(6);
        		resultString = "(" + areaCode + ") " + prefix + "-" + suffix;
        	}
        }
        
        return resultString;
    }

    private static String formatSize(long bytes, String prefixFormat) {
        final String[] POSTFIXES = { "kb", "mb", "gb"}; 
        // The size starts in kb and is divided by 1024 while it is 1000 or more. 5,000,000 bytes
        // gives 4882.8 kb, then 4.77 mb. Values past 1000 mb stop at gb, the last unit.
        double dbytes = bytes / (1024.0);
        String result = "";
        for (int i = 0; i < POSTFIXES.length; ++i)
        {
            // The 1000 threshold means 1,024,000 bytes, which is 1000 kb, prints as 0.98 mb.
            if (dbytes < 1000 || i == POSTFIXES.length - 1)
            {
                result = String.format(prefixFormat + " %s", dbytes, POSTFIXES[i]); 
                break;
            }
            else
            {
                dbytes = dbytes / (1024.0);
            }
        }
        return result;
    }
    
    public static String formatLongSize(long bytes) {
        // Two decimals, so 5,000,000 bytes gives "4.77 mb", while formatSize(long) gives "5 mb".
        return formatSize(bytes, "%.2f");

    }
	public static String formatSize(long bytes) {
		return formatSize(bytes, "%.0f");

	}
	
	public static String formatDate(Date d){
		NUMBER_FORMAT.setMinimumIntegerDigits(2);
		StringBuilder builder = new StringBuilder();
		CALENDAR.setTime(d);
        String month = stringMonthConvertor(CALENDAR.get(Calendar.MONTH));
		builder.append(month + " ");
		// Day and suffix are joined, so day 22 gives "22nd ".
		String day = CALENDAR.get(Calendar.DAY_OF_MONTH) + getOrdinalFor(CALENDAR.get(Calendar.DAY_OF_MONTH)) + " ";
		builder.append(day);
		builder.append(CALENDAR.get(Calendar.YEAR) + " at ");
		// Calendar.HOUR is 0 for twelve o'clock
		int hour = CALENDAR.get(Calendar.HOUR);
		builder.append((hour == 0 ? 12 : hour) + ":");
		builder.append(NUMBER_FORMAT.format(CALENDAR.get(Calendar.MINUTE)));
		if (CALENDAR.get(Calendar.AM_PM) == Calendar.AM) {
			builder.append("am");
		} else {
			builder.append("pm");
		}
	
		return builder.toString();
	}

	/**
	 * Takes the zero-based month index from Calendar.MONTH; any value outside 0 to 11 returns
	 * null.
	 */
	public static String stringMonthConvertor(int month)
    {
        String monthString = null;
        
        switch (month) {
        case 0 : monthString = "January";
        break;
        case 1 : monthString = "February";
        break;
        case 2 : monthString = "March";
        break;
        case 3 : monthString = "April";
        break;
        case 4 : monthString = "May";
        break;
        case 5 : monthString = "June";
        break;
        case 6 : monthString = "July";
        break;
        case 7 : monthString = "August";
        break;
        case 8 : monthString = "September";
        break;
        case 9 : monthString = "October";
        break;
        case 10 : monthString = "November";
        break;
        case 11 : monthString = "December";
        break;
        default :
            break;
           }
         return monthString;
    }
	
	public static String getOrdinalFor(int value) {
	    int hundredRemainder = value % 100;
	    // Remainders 10 to 20 always take "th", so 11, 12, 13 and 111 end in "th" while 21 gives
	    // "st" and 22 gives "nd".
	    if (hundredRemainder >= 10 && hundredRemainder <= 20) {
	        return "th";
	    }
	    int tenRemainder = value % 10;
	    switch (tenRemainder) {
	        case 1:
	        	return "st";
	        case 2:
	        	return "nd";
	        case 3:
	        	return "rd";
	        default:
	        	return "th";
	    }
	}	
	
	public static String formatNumPages(int numPages) {
		
		StringBuilder builder = new StringBuilder();
		builder.append(numPages);
		builder.append(" ");
		// Only exactly 1 is singular, so 0 gives "0 pages".
		if(numPages == 1){
			builder.append("page");
		} else {
			builder.append("pages");
		}
	
		return builder.toString();
	}
	
    public static String getDate(Date sendingdate){
        
        CALENDAR.setTime(sendingdate);
        
        int day = CALENDAR.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, so 1 is added to print months 1 to 12.
        int month = CALENDAR.get(Calendar.MONTH) + 1; 
        int year = CALENDAR.get(Calendar.YEAR);
        
        
        String dd = ""+day;
        String mm = ""+month;
        String yy = ""+year;
        
        String dd1 = "0"+dd;
        String mm1 = "0"+mm;
        
        // Month and day are each padded to two digits, so day 7 of month 3 gives "03/07/" followed
        // by the year.
        if((day>=1 && day<=9) && (month>=1 && month<=9) ){
            
            return  mm1+"/"+ dd1+"/"+yy;
        }
        else if(day>=1 && day<=9){
            
            return  mm+"/"+ dd1+"/"+yy;
        }
        
        else if(month>=1 && month<=9){
            
            return  mm1+"/"+ dd+"/"+yy;
        }
        return  mm+"/"+ dd+"/"+yy;
    }
}
