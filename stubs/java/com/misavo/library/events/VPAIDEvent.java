// Stand-in for the VPAID (MisaVo) SDK's event: a named ad event ("AdLoaded", "AdStopped", ...)
// handed to the listeners added for that name.
package com.misavo.library.events;

public class VPAIDEvent
{
	private final String type;

	public VPAIDEvent(String type)
	{
		this.type = type;
	}

	public String getType()
	{
		return type;
	}
}
