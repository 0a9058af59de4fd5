/*
 * Parses one LRC file into a list kept by the instance: readLRC replaces the list, and getLrcList
 * returns that same list object, sorted by start time.
 */
package com.zallalor.timber.Lyric;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads an LRC file: each "[mm:ss.xx]text" line becomes one LrcContent (a line with several time
 * tags becomes one per tag); tags without a time, such as [ar:...], are skipped. The lines are
 * sorted by time.
 */
public class LrcProcess {

    private static final Pattern TAG = Pattern.compile("\\[(\\d+):(\\d+(?:\\.\\d+)?)\\]");

    private List<LrcContent> lrcList = new ArrayList<LrcContent>();

    public void readLRC(String path) {
        lrcList.clear();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher m = TAG.matcher(line);
                List<Integer> times = new ArrayList<Integer>();
                int end = 0;
                // Only tags that follow each other from the start of the line are taken; a later
                // tag stops the loop and stays in the text. Example: "[01:02.5][00:10]Hi" gives
                // 62500 and 10000 ms, both with the text "Hi".
                while (m.find() && m.start() == end) {
                    times.add(Integer.parseInt(m.group(1)) * 60000 + Math.round(Float.parseFloat(m.group(2)) * 1000));
                    end = m.end();
                }
                String text = line.substring(end).trim();
                for (int time : times) {
                    lrcList.add(new LrcContent(text, time));
                }
            }
            reader.close();
        } catch (IOException e) {
            // On a read error the lines read so far stay in the list and are still sorted.
            e.printStackTrace();
        }
        // Collections.sort is stable, so lines with equal times keep their file order.
        Collections.sort(lrcList, new Comparator<LrcContent>() {
            @Override
            public int compare(LrcContent a, LrcContent b) {
                return a.getLrcTime() - b.getLrcTime();
            }
        });
    }

    public List<LrcContent> getLrcList() {
        return lrcList;
    }
}
