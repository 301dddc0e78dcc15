package com.valreren.android.library.audio.media;

/**
 * Holds a running int total and a running string built by appending; the setters add to the
 * current values instead of replacing them.
 */
public class ParsedDataSet
{
    private int extractedInt         = 0;
    private String extractedString   = null;

    /**
     * @return the extractedString
     */
    public String getExtractedString()
    {
        return extractedString;
    }

    /**
     * @param extractedString the extractedString to set
     */
    public void setExtractedString(String extractedString)
    {
        // Appends to the current value; the first call stores the value as given.
        this.extractedString = this.extractedString == null ? extractedString : this.extractedString+extractedString;
    }

    /**
     * @return the extractedInt
     */
    public int getExtractedInt()
    {
        return extractedInt;
    }

    /**
     * @param extractedInt the extractedInt to set
     */
    public void setExtractedInt(int extractedInt)
    {
        this.extractedInt += extractedInt;
    }

    @Override
    public String toString()
    {
        return "ExtractedString = "+extractedString+"\nExtractedInt = "+extractedInt;
    }
}
