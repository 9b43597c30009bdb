package io;

import datastructures.Interaction;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Reads hits files and hits index files.
 */
public class SxpcFileReader {


    /**
     * Read a (unencoded) processed hits file
     *
     * @param hitsfileName Name of the processed hits file
     */
    public Interaction[] readProcessedHitsFile(String hitsfileName) throws IOException {
        // setup
        BufferedReader hitsfile = new BufferedReader(new FileReader(hitsfileName));

        // The first line is a header and is not turned into an Interaction.
        hitsfile.readLine(); // consume header

        Vector<Interaction> hitsfileContents = new Vector<>();
        String entry;

        while ((entry = hitsfile.readLine()) != null) {
            // The whole line is passed to Interaction, which does the parsing.
            hitsfileContents.add(new Interaction(entry));
        }
        hitsfile.close();

        Interaction[] interactionList = new Interaction[hitsfileContents.size()];
        for (int i = 0; i < hitsfileContents.size(); i++) {
            interactionList[i] = hitsfileContents.elementAt(i);
        }

        return interactionList;
    }

    /**
     * Read an unencoded hits index file
     *
     * @param hitsIndexFileName Name for hits Index file
     * @return array of ints
     */
    public Integer[] readHitsIndexFile(String hitsIndexFileName) throws IOException {
        Vector<Integer> hitsIndices = new Vector<>();

        try {
            BufferedReader b = new BufferedReader(new FileReader(hitsIndexFileName));

            String line = null;
            while ((line = b.readLine()) != null) {
                // Each line must hold exactly one integer, so a blank line throws
                // NumberFormatException.
                hitsIndices.add(Integer.parseInt(line));
            }
            b.close();
        } catch (IOException e) {
            // A read failure ends the process with status 1 instead of returning partial results.
            e.printStackTrace();
            System.exit(1);
        }

        Integer[] hitsIndexArray = new Integer[hitsIndices.size()];
        hitsIndices.toArray(hitsIndexArray);

        return hitsIndexArray;
    }

    /**
     * @param hitsfileName This is the file name
     * @return m x 1 dimension Vector, where m is the number of variable sets in the entry of the hits file.
     * Takes in a file with the following:
     * ab1	cd1
     * ab1	cd1	ef2	gh3
     * Converts to a list of string arrays.
     */
    public Vector<String[]> readUnprocessedHitsFile(String hitsfileName) throws IOException {
        Vector<String[]> variables = new Vector<>();

        try {
            BufferedReader b = new BufferedReader(new FileReader(hitsfileName));

            String line = null;
            while ((line = b.readLine()) != null) {
                StringTokenizer strTok = new StringTokenizer(line, "\t");
                if (strTok.countTokens() == 0) {
                    continue;
                }

                // An odd token count means a trailing p-value column, which is left off.
                // "ab1\tcd1\t0.01" gives {"ab1", "cd1"}. A single-token line gives an empty array.
                boolean alreadyHasPvals = ((strTok.countTokens() % 2) != 0);
                int leaveBehindTokens = 0;
                if (alreadyHasPvals) {
                    leaveBehindTokens = 1;
                }

                String[] interaction = new String[strTok.countTokens() - leaveBehindTokens];
                int entry = 0;
                // countTokens drops as tokens are consumed, which is what stops this loop.
                while (strTok.countTokens() > leaveBehindTokens) {
                    interaction[entry] = strTok.nextToken();
                    entry++;
                }
                variables.add(interaction);
            }
            b.close();
        } catch (IOException e) {
            e.printStackTrace();
            System.exit(1);
        }
        return variables;
    }
}
