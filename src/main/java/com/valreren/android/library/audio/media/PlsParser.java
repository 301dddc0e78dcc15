/*
 * Extracts stream URLs from a playlist, either from a local file or from a web address fetched on
 * a background thread. getUrls reads the reader line by line, keeps the text from "http" onward
 * and closes the reader. The download task opens the address, points the reader at it, runs
 * getUrls and stores the first URL in the controller's mAudioStreamLink. The reader has to be set
 * before getUrls runs, by the file constructor or by the task.
 */
package com.valreren.android.library.audio.media;

import android.os.AsyncTask;

import com.valreren.android.library.audio.AudioController;
import com.valreren.android.library.debug.DebugLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

public class PlsParser implements PlaylistParser
{
    /**
     * Static, so every instance shares the last stream the task opened.
     */
    private static InputStreamReader stream;
    private BufferedReader reader;
    private AudioController mAudioController;

    public PlsParser(File f) throws FileNotFoundException
    {
        reader = new BufferedReader(new FileReader(f),1024);
    }

    public PlsParser(AudioController p) throws FileNotFoundException
    {
        mAudioController = p;
    }

    /**
     * Returns at once; the link reaches the controller later, from the task's background thread.
     */
    public void downloadPlayList(String fileLink) {
        new RetreivePlsTask().execute(fileLink);
    }

    @Override
    public List<String> getUrls()
    {
        LinkedList<String> urls = new LinkedList<>();
        // Runs to end of input, and the reader is closed afterwards, so a second call on the same
        // instance finds it closed and returns an empty list.
        while(true) {
            // fetch each line in file, until there are no more lines to be read
            try {
                String line = reader.readLine();

                // if line == null, has reached end of file, ready to exit while loop
                if(line == null)
                    break;

                // keep the part of the line starting at "http", if any
                String url = parseLine(line);

                // Skips lines without "http", which parseLine turns into "".
                if(url != null && !url.equals(""))
                    urls.add(url);
            }
            catch(IOException ex) {
                // A read error ends the loop, keeping the URLs read so far.
                DebugLog.ex("Error",ex);
                break;
            }
        }

        try {
            reader.close();
        }
        catch(IOException ex) {
            DebugLog.ex("Error",ex);
        }

        return urls;
    }

    private String parseLine(String line)
    {
        if(line == null)
            return null;

        line = line.trim();
        String url = "";

        if(line.indexOf("http") >= 0)
            url = line.substring(line.indexOf("http"));

        return url;
    }

    class RetreivePlsTask extends AsyncTask<String,Void,Boolean>
    {
        @Override
        protected Boolean doInBackground(String... uri) {
            try
            {
                try
                {
                    stream = new InputStreamReader(new URL(uri[0]).openStream());
                }
                catch(MalformedURLException ex)
                {
                    DebugLog.ex("Error",ex);
                }
                catch(IOException ex)
                {
                    DebugLog.ex("Error",ex);
                }

                reader = new BufferedReader(stream,1000);

                // An empty playlist makes get(0) throw, and the outer catch turns that into a
                // false result.
                mAudioController.mAudioStreamLink = getUrls().get(0);
            }
            catch(Exception ex)
            {
                DebugLog.ex("Error",ex);
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            // Drops the controller reference once the background work ends.
            mAudioController = null;
        }
    }
}
