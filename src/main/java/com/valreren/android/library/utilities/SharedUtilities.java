/*
 * Gathers static Android helpers: toast and dialog display, CSV and string checks, date and
 * time-zone formatting, coordinate scaling, intents for the browser, e-mail, video and activities,
 * notifications, device-class checks and a hashed device identifier. The only state kept here is
 * the two most recent tracked toasts. Screen measurements are written to SharedGlobals by
 * setupScreenDimensions, which must run before other code reads those globals or relies on the
 * ImageUrlFactory sizes it sets up. Many methods catch their own exceptions, log through DebugLog
 * and return a fallback such as false, null or an empty string instead of throwing.
 */
package com.valreren.android.library.utilities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.valreren.android.library.R;
import com.valreren.android.library.debug.DebugLog;
import com.valreren.android.library.uberfeed.utilities.ImageUrlFactory;

import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@SuppressWarnings("deprecation")
public final class SharedUtilities
{
	/**
	 * These hold the last toasts from makeShortToast and makeLongToast so removeToastMessages can
	 * cancel them; toasts from makeToast are never stored here, so it can't cancel those.
	 */
	private static Toast sShortToast = null;
	private static Toast sLongToast = null;

	// Don't allow an instance of this class!
	private SharedUtilities() {
	}

	@SuppressLint("NewApi")
	private static class HelperGingerbreadInternal
	{
		/**
		 * Returns the build serial; getInternalDeviceId reaches this through getDeviceId only
		 * after getSdkInt reports 9 or higher.
		 */
		private static String getDeviceId()
		{
			if (DebugLog.isInDebugMode()) { DebugLog.v(" +++ getDeviceId() --- "); }

			return Build.SERIAL;
		}
	}

	private static class HelperEclairInternal
	{
		/**
		 * True when the package manager reports the telephony feature; getTelephony calls this
		 * only for SDK 5 and above.
		 */
		private static boolean getTelephonyInternal(Context context)
		{
			if (DebugLog.isInDebugMode()) { DebugLog.v(" +++ getTelephonyInternal() --- "); }

			return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);

		}
	}

	private static class HelperInternal
	{
		private static int getSdkIntInternal()
		{
			if (DebugLog.isInDebugMode()) { DebugLog.v(" +++ getSdkIntInternal() --- "); }
			
			return Build.VERSION.SDK_INT;
		}

		/**
		 * Masks screenLayout with the size mask so other layout bits don't affect the compare; any
		 * exception, such as one from a null context, is logged and yields false.
		 */
		private static boolean isScreenConfigXlarge(Context context)
		{
			if (DebugLog.isInDebugMode()) { DebugLog.v(" +++ isScreenConfigXlarge() +++ "); }

			boolean ret = false;

			try
			{
				if (DebugLog.isInDebugMode()) { DebugLog.d("isScreenConfigXlarge() Screen Layout = " + context.getResources().getConfiguration().screenLayout); }

				if((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) ret = true;

			}
			catch (Exception ex)
			{
				DebugLog.ex("Error", ex);
			}

			if (DebugLog.isInDebugMode()) { DebugLog.v(" +++ isScreenConfigXlarge() - " + ret + " +++ "); }
			
			return ret;

		}
	}

	/**
	 * Cancels both tracked toasts first, so at most one tracked toast is on screen; a null context
	 * does nothing. Centering keeps half of the toast's default offsets, e.g. a default y offset
	 * of 64 becomes 32.
	 */
	public static void makeShortToast(Context context, String message, boolean inCenter)
	{
		if (DebugLog.isInDebugMode()) { DebugLog.v(" +++ makeShortToast(" + context + ", " + message + ", " + inCenter + ") --- "); }
		
		if (context != null)
		{
			removeToastMessages();

			sShortToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);

			sShortToast.setText(message);

			if (inCenter) sShortToast.setGravity(Gravity.CENTER, sShortToast.getXOffset() / 2, sShortToast.getYOffset() / 2);

			sShortToast.show();
		}
	}

	/**
	 * Same flow as makeShortToast with the long duration; the new toast goes into sLongToast after
	 * both tracked toasts are cancelled.
	 */
	public static void makeLongToast(Context context, String message, boolean inCenter)
	{
		if (DebugLog.isInDebugMode()) { DebugLog.v(" +++ makeLongToast(" + context + ", " + message + ", " + inCenter + ") --- "); }
		
		if (context != null)
		{
			removeToastMessages();

			sLongToast = Toast.makeText(context, "", Toast.LENGTH_LONG);

			sLongToast.setText(message);

			if (inCenter) sLongToast.setGravity(Gravity.CENTER, sLongToast.getXOffset() / 2, sLongToast.getYOffset() / 2);

			sLongToast.show();
		}
	}

	/**
	 * Cancels and clears both tracked toasts; calling it with none shown does nothing.
	 */
	public static void removeToastMessages()
	{
		if (sShortToast != null)
		{
			sShortToast.cancel();
			sShortToast = null;
		}

		if (sLongToast != null)
		{
			sLongToast.cancel();
			sLongToast = null;
		}
	}

	public static boolean notNullOrEmpty(Object string)
	{
		return !SharedUtilities.isNullOrEmpty(string);
	}
	
	/**
	 * Null is empty and a String is empty only when its length is 0. Any other non-null object
	 * counts as not empty, so an empty list returns false. Whitespace-only text such as " " is not
	 * empty.
	 */
	public static boolean isNullOrEmpty(Object string)
	{
		boolean retVal = false;
		
		if (string == null) retVal = true;
		else if (string instanceof String) retVal = TextUtils.isEmpty((String)string);
		
		return retVal;
	}

	/**
	 * A null config returns false even when orientation is "LANDSCAPE"; otherwise either the
	 * config orientation or an exact, case-sensitive "LANDSCAPE" gives true, so "landscape" does
	 * not.
	 */
	public static boolean isLandscape(Configuration newConfig, String orientation)
	{
		return newConfig != null  && (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || orientation != null && orientation.equals("LANDSCAPE"));
	}

	public static boolean isLandscape(Configuration newConfig)
	{
		return newConfig != null && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
	
	/**
	 * Reads the boolean resource R.bool.isLargeScreen for the current configuration; a null
	 * context or a missing resource gives false.
	 */
	public static boolean isLargeScreen(Context contex)
	{
		if (contex != null)
		{
			try
			{
				return contex.getResources().getBoolean(R.bool.isLargeScreen);
			}
			catch (Resources.NotFoundException e)
			{
				e.printStackTrace();
			}
		}

		return false;
	}

	/**
	 * Joins with commas and no spaces or quoting, so ["a","b"] gives "a,b" and an element holding
	 * a comma splits into two after parseCsvList. Null or empty input gives an empty string, and a
	 * null element is appended as "null".
	 */
	public static String getCsvList(List<String> stringList)
	{
		if (DebugLog.isInDebugMode()) { DebugLog.v(" +++ getCsvList(" + stringList + ") +++ "); }

		StringBuffer buffer = new StringBuffer();

		if (stringList != null && stringList.size() > 0)
		{
			buffer.append(stringList.get(0));

			int size = stringList.size();

			for (int i = 1; i < size; i++)
			{
				buffer.append(',').append(stringList.get(i));
			}
		}

		if (DebugLog.isInDebugMode()) { DebugLog.v(" --- getCsvList() - " + buffer + " --- "); }

		return buffer.toString();
	}

	/**
	 * Splits on commas with String.split, so "a,,b" gives [a, "", b] while trailing empty parts
	 * are dropped ("a,b," gives [a, b]); parts are not trimmed. A null input throws inside the try
	 * and the empty ArrayList is returned. The list from Arrays.asList is fixed-size, so callers
	 * can't add or remove items.
	 */
	public static List<String> parseCsvList(String csvList)
	{		
		if (DebugLog.isInDebugMode()) { DebugLog.v(" +++ parseCsvList(" + csvList + ") +++ "); }
		
		List<String> listString = new ArrayList<String>();
		
		try
		{
			listString = Arrays.asList(csvList.split(","));
		}
		catch(Exception ex)
		{
			DebugLog.ex("CSV ERROR", ex);
		}
		
		if (DebugLog.isInDebugMode()) { DebugLog.v(" --- parseCsvList() - " + listString + " --- "); }
		
		return listString;
	}

	/**
	 * After trimming, accepts an optional sign, digits, and an optional fraction with at least one
	 * digit: " -12.5 " passes, while "1.", ".5" and "1e3" fail. Null gives false.
	 */
	public static boolean isNumeric(String inputData)
	{
		return (inputData == null ? false : (inputData.trim().matches("[-+]?\\d+(\\.\\d+)?")));
	}

	/**
	 * True only when more than cacheTime ms have passed since lastTimestamp: with lastTimestamp
	 * 1000 and cacheTime 500, a clock of 1500 is still fresh and 1501 is timed out. A
	 * lastTimestamp of 0 counts as timed out for any cacheTime below the current epoch time.
	 */
	public static boolean timedOut(long lastTimestamp, long cacheTime)
	{
		if (DebugLog.isInDebugMode()) { DebugLog.v(" +++ timedOut(" + lastTimestamp + ", " + cacheTime + ") +++ "); }

		boolean retVal = false;

		long currentTime = System.currentTimeMillis();
		if (DebugLog.isInDebugMode()) { DebugLog.d("currentTime = " + currentTime); }

		if (currentTime - lastTimestamp > cacheTime) retVal = true;

		if (DebugLog.isInDebugMode()) { DebugLog.v(" --- timedOut(-) - " + retVal + " --- "); }

		return retVal;
	}

	public static boolean isExternalAppURL(String url)
	{
		boolean result = false;

		if (DebugLog.isInDebugMode()) { DebugLog.v(" +++ isExternalAppURL(" + url + ") --- "); }

		if (
				(!TextUtils.isEmpty(url)
					&& !url.contains("market.android.com")
					&& !url.contains(".m3u8")
					&& !url.contains("play.google.com")
					&& !url.matches("http://www\\.youtube\\.[a-z]{2,3}(\\.[a-z]{2})?/.*")
					&& !url.matches("http://maps\\.google\\.[a-z]{2,3}(\\.[a-z]{2})?[/?].*")
					&& !url.matches("http://www\\.google\\.[a-z]{2,3}(\\.[a-z]{2})?/maps.*")
					&& url.startsWith("http"))
			)
		{
			result = false;
		}
		else
		{
			result = true;
		}

		return result;
	}


	/**
	 * True for text starting with wtai or tel, e.g. tel:123; only the prefix is checked, so any
	 * string beginning "tel" matches.
	 */
	public static boolean isCallAppURL(String url)
	{
		boolean result = false;

		if (DebugLog.isInDebugMode()) { DebugLog.v(" +++ isCallAppURL(" + url + ") --- "); }

		if (!TextUtils.isEmpty(url) && (url.startsWith("wtai") || url.startsWith("tel")))
		{
			result = true;
		}
		else
		{
			result = false;
		}

		return result;
	}
	
    /**
     * Scales integer micro-degrees to degrees, e.g. 37422006 becomes 37.422006.
     */
    public static double microDegreesToDegrees(int microDegrees)
    {
        return microDegrees / 1E6;
    }

    /**
     * Same scaling as microDegreesToDegrees but in float, which keeps about seven significant
     * digits, so a value like 37422006 may round in its last place.
     */
    public static float convertLocationToFloat(int location)
    {
    	return location / 1E6f;
    }

    /**
     * The cast truncates toward zero instead of rounding, so 1.0000009 gives 1000000 and
     * -1.0000009 gives -1000000.
     */
    public static int degreesToMicroDegrees(double degrees)
    {
        return (int) (degrees * 1E6);
    }

	/**
	 * Parses gmt in GMT, formats it in the device's default zone, then strips zeros: "09:07 AM"
	 * becomes "9:07 AM", and every " 0" or "/0" anywhere is shortened, so "/05" becomes "/5". Any
	 * empty argument or a parse failure returns an empty string. Both formats use the US locale,
	 * so month and AM/PM names stay English.
	 */
	public static String convertGmtToLocal(String gmt, String gmtFormat, String localFormat)
	{
		String retString = "";
		if (!TextUtils.isEmpty(gmt) && !TextUtils.isEmpty(gmtFormat) && !TextUtils.isEmpty(localFormat))
		{
			//Start with the GMT Time
			SimpleDateFormat sdfgmt = new SimpleDateFormat(gmtFormat, Locale.US);

			//Create the local Simple Date format
			SimpleDateFormat sdflocal = new SimpleDateFormat(localFormat, Locale.US);

			//Change to GMT
			sdfgmt.setTimeZone(TimeZone.getTimeZone("GMT"));

			try
			{
				
				//Parse the string we have
				Date date = sdfgmt.parse(gmt);

				//Change to the local time zone
				sdflocal.setTimeZone(TimeZone.getDefault());

				//Get the local time in our display format
				String dateString = sdflocal.format(date);

				//Drop a leading zero
				if(dateString.startsWith("0")) 
				{
					dateString = dateString.substring(1);
				}

				//Drop zeros that follow spaces and slashes
				dateString = dateString.replace(" 0", " ");
				dateString = dateString.replace("/0", "/");
				dateString = dateString.trim();

				//Stick it in the return value
				retString = dateString;
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}
		}

		return retString;
	}

	/**
	 * Parses with the US locale in the device's default zone; any failure, including a null or
	 * invalid format, is logged and returns null instead of throwing.
	 */
	public static Date convertDate(String formatString, String dateString)
	{
		DebugLog.v(" +++ convertDate(" + formatString + ", " + dateString + ") +++ ");
		
		Date date;
		
		try
		{
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formatString, Locale.US);
			date = simpleDateFormat.parse(dateString);
			DebugLog.v(" --- convertDate() - " + date + ("--- "));
		}
		catch (Exception ex)
		{
			DebugLog.ex("Date Error", ex);
			
			DebugLog.v(" --- convertDate() - null" + ("--- "));
			
			date = null;
		}

		return date;
	}

	/**
	 * Formats the current moment with the default locale, unlike the US locale used by the parsing
	 * helpers, so month and AM/PM text follow the device language; an empty format returns an
	 * empty string.
	 */
	public static String getCurrentTime(String timeFormat)
	{
		String currentTime;
		
		if (TextUtils.isEmpty(timeFormat))
		{
			currentTime = "";
		}
		else
		{
			SimpleDateFormat sdf = new SimpleDateFormat(timeFormat, Locale.getDefault());
			currentTime = sdf.format(new Date());
	
			DebugLog.v(" --- getCurrentTime() - " + currentTime + ("--- "));
		}

		return currentTime;
	}

	/**
	 * Integer division drops minutes and shows a sign only when negative: an offset of 19800000 ms
	 * gives "5:00", -12600000 gives "-3:00", and GMT itself gives "0:00". The offset is taken at
	 * the current instant, so daylight saving is included.
	 */
	public static String getGmtToLocalOffset()
	{
		long now = System.currentTimeMillis();
	    TimeZone localTz = TimeZone.getDefault(); // default timezone of your device
	    String timezoneOffset = (localTz.getOffset(now) / 3600000) + ":00";

		DebugLog.v(" --- getGmtToLocalOffset() - " + timezoneOffset + ("--- "));

	    return timezoneOffset;
	}

	/**
	 * Shows a short toast that is never stored, so removeToastMessages can't cancel it; a null
	 * context or empty message does nothing and creation errors are logged.
	 */
	public static void makeToast(Context context, String message, boolean inCenter)
	{
		if (context != null && !TextUtils.isEmpty(message))
		{
			try
			{
				Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);

				if(inCenter) toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);

				toast.show();
			}
			catch(Exception ex)
			{
				DebugLog.ex("Error Making Toast", ex);
			}
		}
	}

	/**
	 * Starts the browser before finishing; if the context isn't an Activity the cast throws and is
	 * logged, and the browser launch has already happened.
	 */
	public static void launchBrowserAndFinish(Context context, String url)
	{
		launchBrowser(context, url);

		try
		{
			((Activity)context).finish();
		}
		catch(Exception ex)
		{
			DebugLog.ex("Error finishing activity", ex);
		}
	}

	/**
	 * Any failure, such as a null url or no app able to open the link, is logged and nothing
	 * starts.
	 */
	public static void launchBrowser(Context context, String url)
	{
		try
		{
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			Uri uri = Uri.parse(url);

			// HLS streams are opened as video, everything else as plain data
			if (url.contains(".m3u8")) intent.setDataAndType(uri, "video/*");
			else intent.setData(uri);
			context.startActivity(intent);
		}
		catch(Exception e)
		{
			DebugLog.e("Error Creating Web Intent", e);
		}
	}

	/**
	 * Builds the chooser title: a label "Report" gives "Report" and "Pick an Email App:" on two
	 * lines. The label is also passed on, where the other overload uses it only in its log line.
	 */
	public static void launchEmail(Context context, String label, String [] to, String subject, String text, Uri contentUri)
	{
		if (DebugLog.isInDebugMode()) { DebugLog.v(" +++ launchEmail(" + context + ", " + label + ", " + to + ", " + subject + ", " + text + ", " + contentUri + ") --- "); }
		
		if (context != null)
		{
			String appLabel = "Pick an Email App:";
			
			if (!TextUtils.isEmpty(label)) appLabel = label + "\n" + appLabel;
			
			launchEmail(context, label, to, subject, text, contentUri, appLabel);
		}
	}
	
	/**
	 * Sends as text/html; EXTRA_EMAIL is set only when the first address is non-empty, so an array
	 * starting with "" sends no recipients even if later entries hold addresses. A given
	 * contentUri is both the intent data and the EXTRA_STREAM attachment. Unlike the browser
	 * helpers, errors from startActivity are not caught here.
	 */
	public static void launchEmail(Context context, String label, String [] to, String subject, String text, Uri contentUri, String pickAppLabel)
	{
		if (DebugLog.isInDebugMode()) { DebugLog.v(" +++ launchEmail(" + context + ", " + label + ", " + to + ", " + subject + ", " + text + ", " + contentUri + ", " + pickAppLabel + ") --- "); }
		
		if (context != null)
		{
			Intent emailIntent;
			
			if (contentUri != null) emailIntent = new Intent(android.content.Intent.ACTION_SEND, contentUri);
			else emailIntent = new Intent(android.content.Intent.ACTION_SEND);

			emailIntent.setType("text/html");

			if (to != null && to.length > 0 && !TextUtils.isEmpty(to[0]))
			{
				DebugLog.d("Email To field = {" + to + "}");

				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, to);
			}

			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);

			if (contentUri != null) emailIntent.putExtra(Intent.EXTRA_STREAM, contentUri);

			context.startActivity(Intent.createChooser(emailIntent, pickAppLabel));
		}
	}

	public static void launchVideoPlayer(Context context, String url)
	{
		try
		{
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.parse(url), "video/*");
			context.startActivity(i);
		}
		catch (Exception ex)
		{
			DebugLog.ex("Error", ex);
		}
	}

	public final static int HONEYCOMB_SDK = 11;
	public final static int JELLY_BEAN_SDK = 16;

	/**
	 * Builds the notification with Notification.Builder and posts it, then sets a custom
	 * RemoteViews layout and posts again under the same id, which replaces the first. The
	 * clear-top and single-top flags go on the caller's intent; a null intent throws there and is
	 * caught, so nothing is shown. The request code equals notificationID, so each id keeps its
	 * own PendingIntent while FLAG_UPDATE_CURRENT refreshes extras for a repeated id.
	 */
	public static void generateNotification(Context context, String title, String msg, int icon, int notificationID, Intent intent, boolean playSound)
	{
		if (DebugLog.isInDebugMode()) { DebugLog.v(" +++ generateNotification(" + context + ", " + title + ", " + msg + ", " + icon + ", " + notificationID + ", " + intent + ") +++ "); }

		if (context != null)
		{
			try
			{
				long when = System.currentTimeMillis();

				SimpleDateFormat date = new SimpleDateFormat("h:mm a", Locale.US);

				// Get a reference to the NotificationManager:
				NotificationManager mNotificationManager =	(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

				//Create a pending intent
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PendingIntent contentIntent = PendingIntent.getActivity(context, notificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

				//Create the notification object
				@SuppressWarnings("deprecation")
				Notification notification = new Notification(icon, msg, when);    

				//Set up its features
				notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(msg).setWhen(when).setContentTitle(title).setContentText(msg).setContentIntent(contentIntent).build();

				// Auto-cancel the notification
				notification.flags |= Notification.FLAG_AUTO_CANCEL;

				//Set it to vibrate
				notification.defaults |= Notification.DEFAULT_VIBRATE;

				if (playSound) notification.defaults |= Notification.DEFAULT_SOUND;

				// Pass the Notification to the NotificationManager:
				NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				nm.notify(notificationID, notification);

				// The layout's date field shows the posting time in h:mm a, e.g. "3:05 PM".
				RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.custom_notification);

				contentView.setImageViewResource(R.id.notification_image, icon);
				contentView.setTextViewText(R.id.notification_title, title);
				contentView.setTextViewText(R.id.notification_text, msg);
				contentView.setTextViewText(R.id.notificaton_date, date.format(new Date()));

				notification.contentView = contentView;
				notification.contentIntent = contentIntent;

				mNotificationManager.notify(notificationID, notification);
			}
			catch(Exception e)
			{
				DebugLog.ex("Error generating notification", e);
			}

			if (DebugLog.isInDebugMode()) { DebugLog.v(" --- generateNotification() --- "); }
		}
	}

	/**
	 * Uses notification id 0 and no sound, so each call replaces the last notification posted with
	 * id 0.
	 */
	public static void generateNotification(Context context, String title, String msg, int icon, Intent intent)
	{
		if (DebugLog.isInDebugMode()) { DebugLog.v(" +++ generateNotification(" + context + ", " + title + ", " + msg + ", " + intent + ") +++ "); }
		
		generateNotification(context, title, msg, icon, 0, intent, false);
		
		if (DebugLog.isInDebugMode()) { DebugLog.v(" --- generateNotification() --- "); }
	}

	/**
	 * Plays the default notification ringtone on the notification stream; a null context, missing
	 * default sound or unavailable ringtone skips playback with no error.
	 */
	public static void playNotificationSound(Context context)
	{
		if (DebugLog.isInDebugMode()) { DebugLog.v(" +++ playNotificationSound(" + context + ") --- "); }
		
		if(context != null)
		{
			Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

			if (uri != null)
			{
				Ringtone rt = RingtoneManager.getRingtone(context, uri);

				if (rt != null)
				{
					rt.setStreamType(AudioManager.STREAM_NOTIFICATION);

					rt.play();
				}
			}
		}
	}
	
	/**
	 * Cancels by id; a null context throws inside the try and is only logged.
	 */
	public static void removeNotification(Context context, int notificationId)
	{
		if (DebugLog.isInDebugMode()) { DebugLog.v(" +++ removeNotification(" + context + ", " + notificationId + ") +++ "); }
		
		try
		{
			NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(notificationId);
		}
		catch (Exception ex)
		{
			DebugLog.ex("Error", ex);
		}
		
		if (DebugLog.isInDebugMode()) { DebugLog.v(" --- removeNotification() --- "); }
	}
	
	/**
	 * Starts cls as an explicit activity; finish is honored only when the context is an Activity
	 * and ignored otherwise. A null context or class does nothing.
	 */
	public static void showActivity(Context context, Class<?> cls, boolean finish)
	{
		if (context != null && cls != null)
		{
			Intent intent = new Intent(context, cls);
			context.startActivity(intent);
			
			if (finish && context instanceof Activity)
			{
				((Activity)context).finish();
			}
		}
	}
	
	/**
	 * Shows a dialog whose fixed English "Yes" and "No" buttons call the given listeners; a null
	 * context does nothing.
	 */
	public static void showYesNoAlertDialog(Context context, String title, String message, int icon, DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener)
	{
		if (context != null)
		{
			AlertDialog alertDialog;
			alertDialog = new AlertDialog.Builder(context).create();

			alertDialog.setTitle(title);
			alertDialog.setMessage(message);

			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",yesListener);

			alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", noListener);

			alertDialog.show();
		}
	}
	
	public static void showOkAlertDialog(Context context, String title, String message, DialogInterface.OnClickListener okListener)
	{
		if (context != null)
		{
			AlertDialog alertDialog;
			alertDialog = new AlertDialog.Builder(context).create();

			alertDialog.setTitle(title);
			alertDialog.setMessage(message);

			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", okListener);

			alertDialog.show();
		}
	}

	/**
	 * Model names containing either listed string are never tablets, whatever their size;
	 * otherwise a smallestWidthDp of 600 or more is a tablet, and below that the screenLayout size
	 * decides. Example: 599 dp on a large layout (size 3) gives false since 3 & 4 is 0, while
	 * xlarge (4) gives true.
	 */
	public static boolean isTablet(Context context, int smallestWidthDp)
	{
		boolean result = false;
		
		if (DebugLog.isInDebugMode()) DebugLog.v("Model = " + Build.MODEL);
		
		if (Build.MODEL.toUpperCase(Locale.US).contains("KINDLE") || Build.MODEL.toUpperCase(Locale.US).contains("KFTT") )
		{
			result = false;
		}
		else if (smallestWidthDp >= 600)
		{
			result = true;
		}
		else
		{
			if (context == null)
			{
				result = false;
			}
			else
			{
			    // Verifies if the Generalized Size of the device is XLARGE
			    int xlargeBit = 4;
			    Configuration config = context.getResources().getConfiguration();
			    if ((config.screenLayout & xlargeBit) == xlargeBit) 
			    {
			    	result = true;
			    }
			    else
			    {
			    	result = false;
			    }
			}
		}

		return result;
	}

	/**
	 * Needs a non-null context, a manufacturer equal to the listed name, and a model starting with
	 * KF or containing the listed name, all compared in upper case with the US locale.
	 */
	public static boolean isKindle(Context context)
	{
		return context != null && Build.MANUFACTURER.toUpperCase(Locale.US).equals("AMAZON") && (Build.MODEL.toUpperCase(Locale.US).startsWith("KF") || Build.MODEL.toUpperCase(Locale.US).contains("KINDLE")); 
	}

	/**
	 * Decided only from the build tags string; any build whose tags contain test-keys reports
	 * true.
	 */
	public static boolean isEmulator()
	{
		return Build.TAGS.contains("test-keys");
	}

	/**
	 * Reads FLAG_DEBUGGABLE from this app's own ApplicationInfo; a null context or a failed
	 * package lookup gives false.
	 */
	public static boolean isDebuggable(Context context)
	{
		if (DebugLog.isInDebugMode()) { DebugLog.v(" +++ isDebuggable(" + context + ") +++ "); }
		
		boolean debuggable = false;
		
		if (context != null)
		{
			PackageManager pm = context.getPackageManager();
			
			try
			{
				ApplicationInfo appinfo = pm.getApplicationInfo(context.getPackageName(), 0);
				
				debuggable=(0 != ( appinfo.flags &=ApplicationInfo.FLAG_DEBUGGABLE ));
			}
			catch (PackageManager.NameNotFoundException ex)
			{
				DebugLog.ex("Name Not found Error", ex);
			}
		}
		
		return debuggable;
	}

	
	//////////////////////////////////////////////////////////////////
	//Dimensions
	//////////////////////////////////////////////////////////////////

	public static boolean isScreenConfigXlarge(Context context)
	{
		if (DebugLog.isInDebugMode()) { DebugLog.v(" +++ Controller.isScreenConfigXlarge() --- "); }
		
		// Delegates to HelperInternal, which compares the masked screen size against xlarge.
		return HelperInternal.isScreenConfigXlarge(context);
	}
	
	/**
	 * Writes screen facts into SharedGlobals in order: pixel sizes and scaled density, sScreenType
	 * from the smaller pixel side, dp values, ImageUrlFactory sizes, then sTabletDevice, which
	 * reads sSmallestWidthDp and so must come after it. Example: 1080 x 1920 px at density 3 gives
	 * 360 x 640 dp, sSmallestWidthDp 360, and sScreenType 768 because the bucket is chosen from
	 * pixels. A null context leaves the globals unchanged.
	 */
	public static void setupScreenDimensions(Context context)
	{
		if (DebugLog.isInDebugMode()) { DebugLog.v(" +++ DIMENSIONS setupScreenDimensions(" + context + ") --- "); }

		if(context != null)
		{
			// Get the logical screen dimensions

			DisplayMetrics display = context.getResources().getDisplayMetrics();
			
			SharedGlobals.sScreenWidth = display.widthPixels;
			SharedGlobals.sScreenHeight = display.heightPixels;
			SharedGlobals.sScreenScaleDensity = display.scaledDensity;

			SharedGlobals.sScreenType = getScreenType(Math.min(SharedGlobals.sScreenWidth, SharedGlobals.sScreenHeight));

			//Get display metrics, for the density and calculated screen width
			try
			{
				DisplayMetrics displayMetric = context.getResources().getDisplayMetrics();

				float density = displayMetric.density;
				int dpWidth = (int) (displayMetric.widthPixels / density);
				int dpHeight = (int) (displayMetric.heightPixels / density);
				
				SharedGlobals.sSmallestWidthDp = Math.min(dpWidth, dpHeight);
				
				SharedGlobals.sScreenDensity = displayMetric.densityDpi;
			}
			catch (Exception ex)
			{
				// On failure sSmallestWidthDp and sScreenDensity keep their earlier values, and
				// isTablet below uses that earlier width.
				DebugLog.ex("Error", ex);
			}

			ImageUrlFactory.setupRequestSizes(SharedGlobals.sScreenType);

			SharedGlobals.sTabletDevice = isTablet(context, SharedGlobals.sSmallestWidthDp);

			if (DebugLog.isInDebugMode()) { DebugLog.v("DIMENSIONS SharedGlobals.sScreenWidth = " + SharedGlobals.sScreenWidth); }
			if (DebugLog.isInDebugMode()) { DebugLog.v("DIMENSIONS SharedGlobals.sScreenHeight = " + SharedGlobals.sScreenHeight); }
			if (DebugLog.isInDebugMode()) { DebugLog.v("DIMENSIONS SharedGlobals.sSmallestWidthDp = " + SharedGlobals.sSmallestWidthDp); }
			if (DebugLog.isInDebugMode()) { DebugLog.v("DIMENSIONS SharedGlobals.sScreenType = " + SharedGlobals.sScreenType); }
			if (DebugLog.isInDebugMode()) { DebugLog.v("DIMENSIONS SharedGlobals.sTabletDevice = " + SharedGlobals.sTabletDevice); }
			if (DebugLog.isInDebugMode()) { DebugLog.v("DIMENSIONS SharedGlobals.sScreenDensity = " + SharedGlobals.sScreenDensity); }
		}
	}

	/**
	 * Rounds up to a bucket of 240, 320, 480, 600 or 768: 300 gives 320, 600 gives 600, 601 gives
	 * 768, and zero or negative gives 240.
	 */
	public static int getScreenType(int smallestWidth)
	{
		int defaultScreenType = 240;

		if (DebugLog.isInDebugMode()) { DebugLog.v(" +++ SCREEN getScreenType(" + smallestWidth + ") --- "); }

		if (smallestWidth <= 240)
		{
			defaultScreenType = 240;
		}
		else if (smallestWidth <= 320)
		{
			defaultScreenType = 320;
		}
		else if (smallestWidth <= 480)
		{
			defaultScreenType = 480;
		}
		else if (smallestWidth <= 600)
		{
			defaultScreenType = 600;
		}
		else
		{
			defaultScreenType = 768;
		}

		return defaultScreenType;
	}

	//////////////////////////////////////////////////////////////////
	//Device ID
	//////////////////////////////////////////////////////////////////

	public static String getInternalDeviceId(Context context)
	{
		if (DebugLog.isInDebugMode()) { DebugLog.v(" +++ getInternalDeviceId(" + context + ") +++ "); }
		
		// Tries sources in turn: telephony device id, then, only if that is empty, the build
		// serial on SDK 9 and above, then the Wi-Fi MAC address, then the secure Android ID, and
		// hashes whatever it ends with. The later steps test for null only, so an empty but
		// non-null serial or MAC stops the chain and is hashed as it is.
		String deviceId = null;

		//Try to get the phones device ID
		try
		{
			TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = telephonyManager.getDeviceId();
		}
		catch (Exception ex)
		{
			DebugLog.ex("Error getting the device id", ex);
		}
		
		if (DebugLog.isInDebugMode()) { DebugLog.d("Device ID : " + deviceId); }
		
       
		if (TextUtils.isEmpty(deviceId))
		{
			try
			{
				//If device id is empty then try for the serial code of the non phone device (API level 9+)
				if (getSdkInt() >= 9)
				{
					//Retrieve the serial
					deviceId = getDeviceId();
					if (DebugLog.isInDebugMode()) { DebugLog.d("Non Phone Device ID: Serial -> " + deviceId); }
				}
				
				//If it is still empty then use the WiFi's MAC Address
				if (deviceId == null)
				{
					WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInfo = manager.getConnectionInfo();
					deviceId = wifiInfo.getMacAddress();
					if (DebugLog.isInDebugMode()) { DebugLog.d("Non Phone Device ID: WiFi Mac Address -> " + deviceId); }
				}
			}
			catch (Exception ex)
			{
				DebugLog.ex("Could not get DeviceID", ex);
			}
		}

		//If it is still empty then use the android id
		if (deviceId == null)
		{
			try
			{
				if (DebugLog.isInDebugMode()) { DebugLog.d("DeviceId is null using Android ID"); }
				deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				if (DebugLog.isInDebugMode()) { DebugLog.d("Non Phone Device ID: Android ID -> " + deviceId); }
			}
			catch (Exception ex)
			{
				DebugLog.ex("Error getting Secure ID", ex);
			}
		}

		//Make it an MD5 Hash
		deviceId = createDeviceIdMD5Hash(deviceId);
		
		if (DebugLog.isInDebugMode()) { DebugLog.v(" --- getInternalDeviceId() -> " + deviceId + " --- "); }
		
		return deviceId;
	}


	/**
	 * Returns the build serial through HelperGingerbreadInternal with no SDK check of its own.
	 */
	public static String getDeviceId()
	{
		if (DebugLog.isInDebugMode()) { DebugLog.v(" +++ getDeviceId() --- "); }
		return HelperGingerbreadInternal.getDeviceId();
	}

	/**
	 * Hashes "android" followed by the input with MD5 in the platform default charset; a null
	 * input hashes "androidnull". Each byte is written as hex without zero padding, so 0x0a gives
	 * "a" and the result can be shorter than 32 characters; changing that would change every
	 * derived ID. If hashing fails, the input is returned unhashed.
	 */
	public static String createDeviceIdMD5Hash(String inputString)
	{
		if (DebugLog.isInDebugMode()) { DebugLog.v(" +++ createDeviceIdMD5Hash(" + inputString + ") +++ "); }
		
		String deviceId = inputString;

		try
		{
			//Hash the results
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(("android" + deviceId).getBytes());
			byte[] messageDigest = digest.digest();

			StringBuffer hexString = new StringBuffer();
			for (int i=0;i<messageDigest.length;i++)
			{
				hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
			}

			deviceId = hexString.toString();
		}
		catch (Exception ex)
		{
			DebugLog.ex("Error", ex);
		}
		
		if (DebugLog.isInDebugMode()) { DebugLog.v(" --- createDeviceIdMD5Hash() - " + deviceId + " --- "); }
		
		return deviceId;
	}

	/**
	 * Assumes telephony below SDK 5 and otherwise asks the package manager for the telephony
	 * feature.
	 */
	public static boolean getTelephony(Context context)
	{
		if (DebugLog.isInDebugMode()) { DebugLog.v(" +++ getTelephony() --- "); }
		
		return getSdkInt() < 5 ? true : HelperEclairInternal.getTelephonyInternal(context);
	}

	/**
	 * Release strings starting "1.5" and "1.6" map to 3 and 4 without reading SDK_INT; any other
	 * release uses SDK_INT, and any exception falls back to 3.
	 */
	public static int getSdkInt()
	{
		if (DebugLog.isInDebugMode()) { DebugLog.v(" +++ getSdkInt() +++ "); }
		
		int version;
		try
		{
			// cupcake-1.5 == API 3, donut-1.6 == API 4
			// Later releases use the SDK_INT API field

			if(Build.VERSION.RELEASE.startsWith("1.5"))
			{
				if (DebugLog.isInDebugMode()) { DebugLog.v(" --- getSdkInt() - 3 --- "); }
				
				version = 3;
			}
			else if(Build.VERSION.RELEASE.startsWith("1.6"))
			{
				if (DebugLog.isInDebugMode()) { DebugLog.v(" --- getSdkInt() - 4 --- "); }
				
				version = 4;
			}
			else
			{
				version = HelperInternal.getSdkIntInternal();
				
				if (DebugLog.isInDebugMode()) { DebugLog.v(" --- getSdkInt() - " + version + " --- "); }
			}
		}
		catch (Exception e)
		{
			DebugLog.e("Error getting SDK Version", e);
			
			if (DebugLog.isInDebugMode()) { DebugLog.v(" --- getSdkInt() - 3 --- "); }
			
			version = 3; //Fall back to 1.5 (API 3) if we fail
		}

		return version;
	}
}
