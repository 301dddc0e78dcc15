/*
 * Sends app logging to Android's Log with a tag that names the calling class, method and line.
 * Each public logger builds its text, turning a null message into "null", and passes a level code
 * to log, which reads the current thread's stack to find the caller. The d, i, v, t, test and cpu
 * methods log only while debug mode is set through setInDebugMode; e, ex, w and the performance
 * methods always log. The mode flags and the throttle timestamp are static and shared across the
 * process.
 */
package com.valreren.android.library.debug;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import java.text.MessageFormat;

public final class DebugLog
{
	public static final boolean USE_CLASS_NAMES_IN_MSG = true;

	private static boolean inDebugMode        = false;
	private static boolean inPerformanceMode  = false;

	public static final int THROTTLE_TIME     = 60;
	/**
	 * Time in milliseconds of t's last logged message; starting at zero makes the first t call
	 * always log.
	 */
	public static long lastTime               = 0;
	public static final int DEBUG             = 0;
	public static final int ERROR             = 1;
	public static final int INFO              = 2;
	public static final int VERBOSE           = 3;
	public static final int WARN              = 4;

	public static final int STACK_NUM         = 4;    // this value represents the stack element from execution stack where the DebugLog.LOG method was called

	private DebugLog()
	{

	}

	public static void setInDebugMode(boolean debug)
	{
		inDebugMode = debug;
	}

	public static boolean isInPerformanceMode()
	{
		return inPerformanceMode;
	}

	public static void setInPerformanceMode(boolean perf)
	{
		inPerformanceMode = perf;
	}

	public static boolean isInDebugMode()
	{
		return inDebugMode;
	}

	@TargetApi(9)
	public static void setStrictMode()
	{
		// StrictMode exists from API level 9, so older devices skip this.
		if(Build.VERSION.SDK_INT >= 9)
		{
			try
			{
				StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
				// penaltyDeath ends the process when a leaked SQLite object is found, after
				// logging it.
				StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath().build());
			}
			catch(Exception ex)
			{
				ex("Error", ex);
			}
		}
	}

	public static <T> void d(String msg, T... args)
	{
		if(isInDebugMode())
		{
			// MessageFormat fills {n} placeholders, e.g. d("{0}+{1}", 1, 2) gives "1+2"; a call
			// with a single extra argument resolves to d(String, Object) instead, because Java
			// picks the fixed-arity overload first.
			msg = MessageFormat.format(msg, args);

			log(msg, DEBUG);
		}
	}

	public static void d(Object msg)
	{
		// A null tag leaves the output as just the message text.
		d(null, msg);
	}

	public static void d(String tag, Object msg)
	{
		if(isInDebugMode())
		{
			String message = "null";

			if(msg != null)
			{
				message = msg.toString();
			}
			// Example: d("Net", 5) logs "Net - 5".
			log((tag != null ? tag + " - " : "") + message, DEBUG);
		}
	}

	public static void e(Object msg, Throwable e)
	{
		String message;

		if(msg != null)
		{
			message = msg.toString();
		}
		else
		{
			message = "null";
		}

		// A null throwable adds "null" and "NULL" in place of a stack trace.
		log(message + " " + e + "\n" + (e != null ? Log.getStackTraceString(e) : "NULL"), ERROR);
	}

	public static void ex(Object msg, Throwable ex)
	{
		String message = msg != null ? msg.toString() : "null";

		log(message + "\n" + Log.getStackTraceString(ex), ERROR);
	}

	public static void i(Object msg)
	{
		if(isInDebugMode())
		{
            String message = msg != null ? msg.toString() : "null";
			log(message, INFO);
		}
	}

	public static void v(Object msg)
	{
		if(isInDebugMode())
		{
			String message;

			if(msg != null)
			{
				message = msg.toString();
			}
			else
			{
				message = "null";
			}
			log(message, VERBOSE);
		}
	}

	public static <T> void v(String msg, T... args)
	{
		if(isInDebugMode())
		{
			msg = MessageFormat.format(msg, args);

			log(msg, VERBOSE);
		}
	}

	public static void v(String tag, Object msg)
	{
		if(isInDebugMode())
		{
			String message;

			if(msg != null)
			{
				message = msg.toString();
			}
			else
			{
				message = "null";
			}

			// The separator here is a colon, unlike the " - " that d uses.
			log(tag + ":" + message, VERBOSE);
		}
	}

	public static void w(Object msg)
	{
		String message;

		if(msg != null)
		{
			message = msg.toString();
		}
		else
		{
			message = "null";
		}

		log(message, WARN);
	}

	public static void w(Object msg, Throwable tr)
	{
		String message;

		if(msg != null)
		{
			message = msg.toString();
		}
		else
		{
			message = "null";
		}

		log(message + " " + tr + "\n" + Log.getStackTraceString(tr), WARN);
	}

	public static void t(Object msg)
	{
		if(isInDebugMode())
		{
			String message;

			if(msg != null)
			{
				message = msg.toString();
			}
			else
			{
				message = "null";
			}

			long curTime = System.currentTimeMillis();

			// Logs at most once per 60000 ms; calls inside that window are dropped, not queued.
			if(curTime - lastTime > 60000)
			{
				log(message, DEBUG);

				// Reads the clock again instead of reusing curTime, so the window starts after the
				// message is written.
				lastTime = System.currentTimeMillis();
			}
		}
	}

	public static void test(String label, Object msg)
	{
		if(isInDebugMode())
		{
			String message;

			if(msg != null)
			{
				message = msg.toString();
			}
			else
			{
				message = "null";
			}

			log(label + " -> " + message, DEBUG);
		}
	}

	public static void cpu()
	{
		if(isInDebugMode())
		{
			final String message = "CPU USAGE : " + CPULoad.getUsage() + "\n" + "MEM USAGE : " + CPULoad.getMemory();

			log(message, WARN);
		}
	}

	public static long startPerformance()
	{
		return System.nanoTime();
	}

	public static double endPerformance(String title, long start)
	{
		final long time = System.nanoTime() - start;

		// Nanoseconds to milliseconds, e.g. 2,500,000 ns gives 2.5.
		double ms = (double) time / 1000000;

		logPerformance(title, ms);

		return ms;
	}

	public static void logPerformance(String msg, double time)
	{
		log("PERFORMANCE : " + msg + " took " + time + " ms", WARN);
	}

	private static void log(String msg, final int LOGTYPE)
	{
		try
		{
			StackTraceElement[] stack = Thread.currentThread().getStackTrace();

			// STACK_NUM counts frames from the top of the stack, so the frame it picks shifts with
			// the number of DebugLog calls above the caller; d(Object) passes through d(String,
			// Object), which adds one.
			String rawClass = stack[STACK_NUM].getClassName();

			// Keeps only the simple name, e.g. "a.b.Player" becomes "Player"; a name with no dot
			// stays whole, since lastIndexOf returns -1.
			String clazz = rawClass.substring(rawClass.lastIndexOf(".")+1);

			String method = stack[STACK_NUM].getMethodName();

			int line = stack[STACK_NUM].getLineNumber();

			String message;                 // tag passed to the log method

			msg = clazz + " - " + msg;

			// The tag reads like "Player.play():42", while the message body carries the class
			// prefix.
			message = clazz + "." + method + "():" + line;

            switch(LOGTYPE)
            {
                case DEBUG:
                    Log.d(message, msg);
                    break;
                case VERBOSE:
                    Log.v(message, msg);
                    break;
                case WARN:
                    Log.w(message, msg);
                    break;
                case INFO:
                    Log.i(message, msg);
                    break;
                case ERROR:
                    Log.e(message, msg);
                    break;
                // Unknown level codes are logged as verbose.
                default:
                    Log.v(message, msg);
            }
		}
		catch(Exception ex)
		{
			// Any failure here, such as a stack too short for STACK_NUM, falls back to standard
			// output with the message as built so far.
			System.out.println(msg);
		}
	}
}
