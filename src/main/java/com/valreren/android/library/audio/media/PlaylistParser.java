/*
 * Contract for playlist readers: getUrls returns the stream URLs a playlist lists.
 */
package com.valreren.android.library.audio.media;

import java.util.List;

public interface PlaylistParser
{
	public List<String> getUrls();
}
