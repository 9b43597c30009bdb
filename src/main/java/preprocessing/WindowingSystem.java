/*
 * Splits the allele-frequency range into 79 fixed windows and sorts each SNP's dominant and
 * recessive variables into them by case carrier frequency. The constructor builds the boundaries:
 * three decade-wide windows below 0.001, 75 equal-width windows, then one ending at 0.8.
 * makeWindowedGenomesFromData counts control and case carriers per SNP, stores them on the SNP
 * list and assigns variables to windows. It then packs each window's variables into compact
 * per-case bitsets, with counter giving each window's size and globalPositionHash mapping packed
 * positions back to global variable indices. The public whichMask and getExpectedCases answer
 * frequency lookups against the same boundaries.
 */
package preprocessing;

import java.util.BitSet;
import java.util.HashMap;
import java.util.Vector;

import pac.SearchDatastructure;

/**
 * Windowing system translates genotypes (allelic frequencies) to a large set of windows
 */
public class WindowingSystem {
    private final int noOfWindows = 79;

    /**
     * Row w holds the inclusive lower and exclusive upper frequency of window w; adjacent windows
     * share a boundary value, so the windows cover 0 to 0.8 with no gaps or overlaps.
     */
    private final double[][] windowBoundaries = new double[noOfWindows][2];

    /**
     * Indexed [window][case]; bit n is the window's n-th packed variable for that case.
     */
    public BitSet[][] caseGenotypes;

    /**
     * Per window, maps packed position to global variable index (2*snp for dominant, 2*snp+1 for
     * recessive).
     */
    public HashMap<Integer, Integer>[] globalPositionHash;
    /**
     * Number of variables packed into each window; ParameterOptimizer reads it as the variable
     * count of each window.
     */
    public int[] counter;

    public static double Dom(double x) {
        // Algebraically 1 - (1 - x)^2; x = 0.1 gives 0.18 + 0.01 = 0.19.
        return 2 * x * (1 - x) + Rec(x); // Dom = 2 x (1-x) + Rec
    }

    public static double Rec(double x) {
        // x = 0.1 gives 0.01; for x in [0, 1] this never exceeds Dom(x).
        return x * x;
    }

    public double[][] getWindowBoundaries() {
        // Returns the internal array itself, not a copy.
        return windowBoundaries;
    }

    public int getNoOfWindows() {
        return noOfWindows;
    }

    public double[][] getExpectedCases(int[] coordinates, int numberOfCases) {
        // expected cases for one or two windows, using each window's lower frequency bound
        double[][] expectedCases = new double[2][2];
        // One coordinate fills only row 1; two or more use the first two coordinates and treat the
        // windows as independent. Example: 1000 cases with lower bounds 0.1 and 0.2 give
        // [1][1]=20, [1][0]=80, [0][1]=180, [0][0]=720.
        switch (coordinates.length) {
            case 1:
                double p_min = windowBoundaries[coordinates[0]][0];
                expectedCases[1][1] = numberOfCases * (p_min);
                expectedCases[1][0] = numberOfCases - expectedCases[1][1];
                break;
            default:
                p_min = windowBoundaries[coordinates[0]][0];
                double q_min = windowBoundaries[coordinates[1]][0];
                expectedCases[1][1] = numberOfCases * (p_min) * (q_min);
                expectedCases[1][0] = numberOfCases * p_min * (1 - q_min);
                expectedCases[0][1] = numberOfCases * (1 - p_min) * (q_min);
                // Taken as the remainder, so the four cells sum to numberOfCases.
                expectedCases[0][0] = numberOfCases - expectedCases[1][1] - expectedCases[1][0] - expectedCases[0][1];
                break;
        }

        return expectedCases;
    }

    public WindowingSystem() {
        // window 0 : 0 - 10^-5
        // window 1 : 10^-5 - 10^-4
        // window 2 : 10^-4 - 10^-3
        int i = 0;

        double lastWindowMax = 0;
        for (i = 0; i < 3; i++) {

            // Upper bounds are 1e-5, 1e-4 and 1e-3 for i = 0, 1, 2; window 0 starts at 0.
            double currentWindowMax = Math.pow(10, i - 5);

            windowBoundaries[i][0] = lastWindowMax;
            windowBoundaries[i][1] = currentWindowMax;
            lastWindowMax = windowBoundaries[i][1];

        }

        // windows 3 to 77 have equal width, the last window ends at 0.8
        for (; i < 78; i++) {

            // Fixed step width; window 3 spans 0.001 to about 0.011122.
            double currentWindowMax = lastWindowMax + 0.010121621621621621;

            windowBoundaries[i][0] = lastWindowMax;
            windowBoundaries[i][1] = currentWindowMax;
            lastWindowMax = windowBoundaries[i][1];

        }

        // The final window closes the range at 0.8; frequencies of 0.8 or more fall in no window.
        windowBoundaries[78][0] = lastWindowMax;
        windowBoundaries[78][1] = 0.8;

        counter = new int[noOfWindows];
        // Array of generic maps, filled with one empty map per window before use.
        globalPositionHash = new HashMap[noOfWindows];
        for (int p=0;p<noOfWindows;p++) {
            globalPositionHash[p]=new HashMap<>();
        }
    }

    /**
     * Helper method to identify bin numbers for a given frequencies in dominant and recessive settings
     *
     * @param x minor allelic frequency
     * @return freq bins for the searcher. x=dominant bin index, y = recessive bin index, i.e. (3,5) would be dominant frequency
     * in the frequency window of index 3 and recessive in window of index 5; -1 means no window was found
     */
    public int[] whichMask(double x) {
        int[] coordinates = new int[]{-1, -1};

        // Dom(x) is never below Rec(x) for x in [0, 1], so the recessive window is reached no
        // later than the dominant one and breaking at the dominant match cannot skip it. Example:
        // x = 0.1 puts 0.01 in window 3 and 0.19 in window 21.
        double recf = Rec(x), domf = Dom(x);
        for (int i = 0; i < windowBoundaries.length; i++) {
            if (windowBoundaries[i][0] <= recf && windowBoundaries[i][1] > recf) {
                coordinates[1] = i;

            }
            if (windowBoundaries[i][0] <= domf && windowBoundaries[i][1] > domf) {
                coordinates[0] = i;
                break;
            }
        }
        return coordinates;
    }

    /**
     * Frequencies are carrier counts over cohortSize; a zero frequency is excluded, so an
     * uncarried variable gets -1, as does one at 0.8 or above or a zero cohort. Windows do not
     * overlap, so each scan matches at most one window without breaking.
     */
    private int[] whichMask(int[] domAndRecCarriers, int cohortSize) {

        int[] coordinates = new int[]{-1, -1};
        double freqDom = (double) domAndRecCarriers[0] / cohortSize;
        double freqRec = (double) domAndRecCarriers[1] / cohortSize;
        for (int i = 0; i < windowBoundaries.length; i++) {
            if ((freqDom != 0) && (windowBoundaries[i][0] <= freqDom) && (freqDom < windowBoundaries[i][1])) {
                coordinates[0] = i;
            }
        }
        for (int i = 0; i < windowBoundaries.length; i++) {
            if ((freqRec != 0) && (windowBoundaries[i][0] <= freqRec) && (freqRec < windowBoundaries[i][1])) {
                coordinates[1] = i;
            }
        }
        return coordinates;

    }

    public void makeWindowedGenomesFromData(SearchDatastructure searcher) {
        int noOfSNPs = searcher.userParams.getNumber_of_snps();
        // Sized by the configured case count, while window choice divides by
        // searcher.caseGenotypes.length; the code expects both to agree and every case row to
        // exist.
        caseGenotypes = new BitSet[noOfWindows][searcher.userParams.getNumber_of_cases()];

        Vector<Integer>[] windowAssignedVariables = new Vector[noOfWindows];
        for (int i = 0; i < noOfWindows; i++) {
            windowAssignedVariables[i] = new Vector<Integer>();
        }

        int wastedDomFeatures = 0, wastedRecFeatures = 0;
        for (int snp = 0; snp < noOfSNPs; snp++) {
            int[] domAndRecCarriers = new int[2];

            // In each genotype row, bit 2*snp is the dominant variable and bit 2*snp+1 the
            // recessive one.
            for (int i = 0; i < searcher.controlGenotypes.length; i++) {
                if (searcher.controlGenotypes[i].get(2 * snp)) {
                    domAndRecCarriers[0]++;
                }
                if (searcher.controlGenotypes[i].get(2 * snp + 1)) {
                    domAndRecCarriers[1]++;
                }
            }
            searcher.snpList[snp].setControlDomCarriers(domAndRecCarriers[0]);
            searcher.snpList[snp].setControlRecCarriers(domAndRecCarriers[1]);


            // Cleared so the case counts do not include control carriers.
            domAndRecCarriers[0] = 0;
            domAndRecCarriers[1] = 0;

            for (int i = 0; i < searcher.caseGenotypes.length; i++) {
                if (searcher.caseGenotypes[i].get(2 * snp)) {
                    domAndRecCarriers[0]++;
                }
                if (searcher.caseGenotypes[i].get(2 * snp + 1)) {
                    domAndRecCarriers[1]++;
                }
            }
            searcher.snpList[snp].setCaseDomCarriers(domAndRecCarriers[0]);
            searcher.snpList[snp].setCaseRecCarriers(domAndRecCarriers[1]);
            // Windows are chosen by case carrier frequency only; control counts are stored but not
            // used here.
            int[] window = whichMask(domAndRecCarriers, searcher.caseGenotypes.length); // this is where in the window system SNP belongs


            if (window[0] != -1) {
                windowAssignedVariables[window[0]].add(2 * snp);
            } else {
                wastedDomFeatures++;
            }
            if (window[1] != -1) {
                windowAssignedVariables[window[1]].add(2 * snp + 1);
            } else {
                wastedRecFeatures++;
            }

        }
        System.out.println("Discarded " + wastedDomFeatures + " dom variables and " + wastedRecFeatures + " rec variables (carried by 0 cases).");

        // Second pass: builds the packed bitsets window by window.
        for (int window = 0; window < noOfWindows; window++) {
            int vars = windowAssignedVariables[window].size();

            for (int i = 0; i < searcher.userParams.getNumber_of_cases(); i++) {
                caseGenotypes[window][i] = new BitSet(vars);
                caseGenotypes[window][i].clear(); // initialize to all zeros
            }

            for (Integer variable : windowAssignedVariables[window]) {
                int varNo = variable.intValue();

                for (int i = 0; i < searcher.userParams.getNumber_of_cases(); i++) {
                    if (searcher.caseGenotypes[i].get(varNo)) {
                        // Sets the single bit at the window's next packed position; counter
                        // advances only after all cases, so every case uses the same position for
                        // this variable.
                        caseGenotypes[window][i].set(counter[window], counter[window] + 1);
                    }

                }

                globalPositionHash[window].put(counter[window], variable); // maps the position in the window to the global variable
                counter[window]++;
            }

        }

    }

}
