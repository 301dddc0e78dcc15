// Stand-in for the VPAID (MisaVo) SDK's event listener.
package com.misavo.library.events;

public interface VPAIDEventListener
{
	void onEvent(VPAIDEvent event);
}
