/*
 * Turns per-window-pair probabilities into work units that say how many samples to draw for each
 * interaction order k. optimallyDistributeWork walks every pair of frequency windows (i, j) with j
 * ≥ i. For each pair it reads the significance, null and exhaustive-combination matrices at
 * [i][j], plus the window upper bounds and variable counts from the searcher's window maker, and
 * passes them to findOptimalSearchParameters. That method greedily adds sample increments to
 * whichever k gives the most power per cost, using getCandidatesPerSampleIncrement for the cost,
 * until the summed power reaches the user's required power. The window maker's counter must
 * already be filled, as makeWindowedGenomesFromData does, before work is distributed.
 */
package preprocessing;

import datastructures.WorkUnit;

import gridmath.CaseMatrixBase;
import gridmath.NumberOfCombinations;

import java.util.Vector;

import pac.SearchDatastructure;

/**
 * ParameterOptimizer can distribute a workload between all the specified windows
 */

public class ParameterOptimizer {
   private SearchDatastructure searcher;
   /**
    * Scratch value shared across calls: findOptimalSearchParameters resets it to 1 for each k and
    * may then enlarge it, so it carries no meaning between calls.
    */
   private int sample_increment;
   /**
    * k runs from min_k to max_k - 1, that is 1 to 39; arrays indexed by k have max_k slots, so
    * slot 0 stays unused.
    */
   private final int min_k = 1;
   private final int max_k = 40;
   /**
    * The same array the window maker returns, read once here; row w holds the lower and upper
    * frequency bound of window w.
    */
   private double[][] windowBoundaries;


    public ParameterOptimizer(SearchDatastructure searcher) {
        this.searcher = searcher;
        this.sample_increment = 1;
        this.windowBoundaries = searcher.windowMaker.getWindowBoundaries();
    }

    public Vector<WorkUnit> optimallyDistributeWork(CaseMatrixBase pSignificantMatrix, CaseMatrixBase pLEMatrix, NumberOfCombinations exhaustiveCombinations) {
        Vector<WorkUnit> distributedWork = new Vector<WorkUnit>();
        System.out.println("|----------------------------------------------------------------------| 100%");
        System.out.print(" ");
        // Prints one dot per outer window as progress under the bar printed above.
        for (int i = 0; i < searcher.windowMaker.getNoOfWindows(); i++) {
            System.out.print(".");
            // j starts at i, so each unordered window pair, including a window paired with itself,
            // is handled once.
            for (int j = i; j < searcher.windowMaker.getNoOfWindows(); j++) {

                // Each window is costed at its upper frequency bound, the largest frequency it
                // admits.
                double[] maxFreqs = new double[]{windowBoundaries[i][1], windowBoundaries[j][1]};
                int numberOfVariables[] = {searcher.windowMaker.counter[i], searcher.windowMaker.counter[j]};
                WorkUnit optimalWorkUnit2D = findOptimalSearchParameters(pSignificantMatrix.getMatrix2D()[i][j],
                                                                         pLEMatrix.getMatrix2D()[i][j],
                                                                         maxFreqs,
                                                                         numberOfVariables,
                                                                         (long) exhaustiveCombinations.getMatrix2D()[i][j],new int[]{i,j});
                // Pairs with a zero probability, zero bound, zero variables or no k that gains
                // power yield null and are left out.
                if (optimalWorkUnit2D != null) distributedWork.add(optimalWorkUnit2D);
            }
        }
        return distributedWork;
    }

    /**
     * Returns the number of candidates per sample increment for a given degree k (order of interaction)
     */
    public double getCandidatesPerSampleIncrement(int k, int trial_increments, double[] maxFrequencies, int numberOfVariables[]) {
        // Candidates are each window's variable count times its frequency to the power k,
        // multiplied across both windows and by the sample count; e.g. k = 1, 10 variables at 0.1
        // and 20 at 0.2 give 1 × 4 = 4 per sample.
        double vars_from_window1 = numberOfVariables[0] * Math.pow(maxFrequencies[0], k);
        double vars_from_window2 = numberOfVariables[1] * Math.pow(maxFrequencies[1], k);
        double candidates_per_trial_increment = trial_increments * vars_from_window1 * vars_from_window2;
        return candidates_per_trial_increment;
    }

    /**
     * Goal of the method: make most efficient use of samples while achieving required power on the searcher
     * (provided by user)
     */
    public WorkUnit findOptimalSearchParameters(double pSignificance, double pNull,
                                                double[] maxFrequencies, int[] numberOfVariables, long exhaustiveCombinations, int[] coordinates) {
        // Zero probabilities or an empty window make every k useless, so no work unit is built.
        if (pSignificance == 0 || pNull == 0) return null;
        for (int varIndex = 0; varIndex < maxFrequencies.length; varIndex++) {
            if (maxFrequencies[varIndex] == 0 || numberOfVariables[varIndex] == 0) return null;
        }

        double worstCaseCombinations = 0;
        // After every update power_per_k[k] equals 1 - (1 - pSignificance^k)^samples_per_k[k],
        // because each gain is the new total minus the stored value.
        int[] samples_per_k = new int[max_k];
        double[] power_per_k = new double[max_k];

        double required_power = searcher.userParams.getPower();
        double total_power = 0;

        // Each round picks the single k with the best gain per cost and adds its increment;
        // total_power is the plain sum of the per-k powers.
        while (total_power < required_power) {
            int best_k = -1;
            double best_power = 0;
            double best_candidates = 0;
            double best_sample_increment = 0;
            double best_bang_per_buck = 0;

            for (int this_k = min_k; this_k < max_k; this_k++) {
                sample_increment = 1;
                // Gain from one more sample: power with one more sample minus power already
                // banked; e.g. pSignificance 0.5, k 1, no samples yet gives 1 - 0.5 - 0 = 0.5.
                double power_increment_k = 1 - Math.pow(1 - Math.pow(pSignificance, this_k), samples_per_k[this_k] + sample_increment) - power_per_k[this_k];

                // Gains below 1e-8 are ignored; if that holds for every k, best_k stays -1.
                if (power_increment_k < 0.00000001) { //skip trial
                    continue;
                }

                // small power gains are evaluated over larger sample increments
                if (power_increment_k < 0.00000005) {
                    // Thresholds are tested from the smallest up, so each branch covers a band:
                    // gains from 1e-8 to 5e-8 get 25000 samples, up to 1e-7 get 5000, and so on;
                    // gains of 5e-6 or more keep 1.
                    sample_increment = 25000;
                } else if (power_increment_k < 0.0000001) {
                    sample_increment = 5000;
                } else if (power_increment_k < 0.0000005) {
                    sample_increment = 1000;
                } else if (power_increment_k < 0.000001) {
                    sample_increment = 250;
                } else if (power_increment_k < 0.000005) {
                    sample_increment = 50;
                }

                // Recomputed so the gain matches the enlarged increment.
                power_increment_k = 1 - Math.pow(1 - Math.pow(pSignificance, this_k), samples_per_k[this_k] + sample_increment) - power_per_k[this_k];

                double candidates_per_sample_increment = getCandidatesPerSampleIncrement(this_k, sample_increment, maxFrequencies, numberOfVariables);
                // Continuing the example, 0.5 / (4 + 0.1 × 1) ≈ 0.122.
                double bang_per_buck = power_increment_k / (candidates_per_sample_increment + 0.10 * sample_increment); // includes a per-sample cost

                // Strictly greater, so on a tie the smaller k is kept.
                if (bang_per_buck > best_bang_per_buck) {
                    best_k = this_k;
                    best_power = power_increment_k;
                    best_candidates = candidates_per_sample_increment;
                    best_sample_increment = sample_increment;
                    best_bang_per_buck = bang_per_buck;
                }
            }
            if (best_k == -1) return null; // no k gains power: the required power cannot be reached
            // When one increment on a single k already meets the required power, every other k is
            // cleared and the totals restart, so the work unit uses that k alone.
            if (best_power >= searcher.userParams.getPower()) {
                for (int i = 0; i < samples_per_k.length; i++) {
                    if (i != best_k) {
                        samples_per_k[i] = 0;
                        power_per_k[i] = 0;
                        worstCaseCombinations = 0;
                        total_power = 0;
                    }
                }
            }
            // The compound assignment narrows the double increment back to int.
            samples_per_k[best_k] += best_sample_increment;
            power_per_k[best_k] += best_power;
            worstCaseCombinations += best_candidates;
            total_power += best_power;
        }

        // worstCaseCombinations is the summed candidate count of every increment chosen.
        return new WorkUnit(samples_per_k, power_per_k, coordinates, exhaustiveCombinations, worstCaseCombinations);
    }


}
