/*
 * Entry point that parses the options, reads the data once into a SearchDatastructure, and hands
 * it to one of three modes: testing listed pairs, testing random draws, or building and printing a
 * stage-1 search plan. Command-line errors print the message together with the usage text, and
 * input errors print an error line; both give exit status 1. Any other exception propagates out of
 * run.
 */
package pac;

import algorithm.RandomDraws;
import algorithm.TestCombinations;

import datastructures.UserParameters;
import datastructures.WorkUnit;

import gridmath.NumberOfCombinations;

import io.OutputWriter;
import io.PlinkFileException;

import java.io.IOException;
import java.util.Vector;

import preprocessing.ParameterOptimizer;
import preprocessing.SimpleConstraintHandler;

/**
 * The start of SixPac: reads the options and the data, then runs the mode asked for.
 */
public class SixPac {

	/**
	 * Printed after any command-line error; it describes each option that UserParameters accepts.
	 */
	static final String USAGE = String.join("\n",
			"Usage: java -jar sixpac.jar -raw FILE.raw -map FILE.map -out OUTFILE [options] MODE",
			"Modes, one at a time:",
			"  -hits FILE [-span N]   test the pairs listed in FILE (d|r<TAB>rsid<TAB>d|r<TAB>rsid), or with",
			"                         -span N > 0 (default 0) the -log10 p-value matrix of N markers either side",
			"                         of the first listed pair",
			"  -draws N               test N random pairs; -drawmode 0 all (default), 1 trans, 2 cis;",
			"                         -blocksize BP parts cis from trans (default 1000000)",
			"  -plan                  print the stage-1 search plan, one work unit per window pair (no -out)",
			"Options:",
			"  -pheno FILE            phenotypes (FID IID PHENO) from FILE, not from the RAW file",
			"  -permute               permute the case/control labels",
			"  -test R|D|Dprime|lod|phi   the test of association (default R)",
			"  -rare                  exact test for cells below the minimum (else their p-value is 1)",
			"  -verbose 0|1|2         0 brief, 1 normal (default), 2 with the carriers' IDs",
			"  -synergy               leave out pairs whose D' in cases is below that in controls",
			"  -threshold P           significance threshold (default 1.0: from the number of tests)",
			"  -lenience L            scales the derived threshold (default 1.0)",
			"  -power P               power the search plan must reach (default 0.8)",
			"  -maxorder K            order of interaction searched (default 2)",
			"  -frq FILE              PLINK FRQ file of allele frequencies",
			"  -freqwindows N         number of frequency windows of the FRQ masks (default 79)");

	public static void main(String[] args) throws Exception {
		// Ends the JVM with the status from run, which is 0 or 1.
		System.exit(run(args));
	}

	/**
	 * runs SixPac on the command line args
	 * @return the exit status: 0 done, 1 for a bad command line or input that cannot be read
	 */
	public static int run(String[] args) throws Exception {
		UserParameters userParams;
		// Any IllegalArgumentException, including a NumberFormatException from a malformed numeric
		// value, is reported with the usage text and gives status 1 before any file is opened.
		try {
			userParams = new UserParameters(args);
		} catch (IllegalArgumentException e) {
			System.err.println(e.getMessage());
			System.err.println(USAGE);
			return 1;
		}
		try {
			// The RAW, MAP and phenotype data are read once here. This also sets in userParams the
			// case, control and SNP counts that the modes read.
			SearchDatastructure searcher = new SearchDatastructure(userParams);
			// getMode is never null here, because UserParameters throws when no mode was given.
			switch (userParams.getMode()) {
				case "hits":
					new TestCombinations(searcher, new OutputWriter(searcher, searcher.significance))
							.getSignificance(userParams.getHitsfilename());
					break;
				case "draws":
					new RandomDraws(searcher, new OutputWriter(searcher, searcher.significance)).drawPairs();
					break;
				// Only "plan" reaches this branch, since UserParameters accepts just three modes.
				// The windows are built first because NumberOfCombinations reads the per-window
				// variable counts that makeWindowedGenomesFromData fills. The p-value cutoffs are
				// computed after the data has set the counts.
				default:
					searcher.windowMaker.makeWindowedGenomesFromData(searcher);
					searcher.significance.calculatePvalCutoffs(userParams);
					SimpleConstraintHandler constraints = new SimpleConstraintHandler(searcher);
					NumberOfCombinations combinations = new NumberOfCombinations(searcher.windowMaker);
					Vector<WorkUnit> plan = new ParameterOptimizer(searcher).optimallyDistributeWork(
							constraints.getPSignificantMatrix(), constraints.getPLEMatrix(), combinations);
					// Prints a blank line, then one line per work unit with its window pair,
					// samples per order, summed power and combination counts.
					System.out.println();
					for (WorkUnit workUnit : plan) {
						System.out.println(workUnit);
					}
			}
		} catch (IOException | PlinkFileException e) {
			// An IOException or PlinkFileException from any step in the try block, whether reading
			// or running a mode, ends here with status 1.
			System.err.println("Error: " + e.getMessage());
			return 1;
		}
		return 0;
	}
}
