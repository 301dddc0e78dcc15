// Stand-in for the YuMe SDK's checked exception, thrown by the SDK calls on a wrong state or input.
package com.calrefen.android.sdk;

public class YuMeException extends Exception
{
	public YuMeException(String message)
	{
		super(message);
	}
}
