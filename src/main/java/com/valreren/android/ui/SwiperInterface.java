/*
 * An empty marker type that declares no methods.
 */
package com.valreren.android.ui;

public interface SwiperInterface {

}
