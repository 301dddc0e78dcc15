// Stand-in for the VPAID (MisaVo) SDK's optional adapter features, which an adapter answers for in
// supportsFeature. The app's only adapter supports none, so no feature is named here.
package com.misavo.library.adapters;

public enum AdapterFeature
{
}
