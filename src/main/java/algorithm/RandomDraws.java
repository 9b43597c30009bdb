package algorithm;

import datastructures.MapfileWrapper;
import datastructures.SNPInfo;

import io.OutputWriter;

import java.io.IOException;

import pac.SearchDatastructure;

/**
 * Draws random pairs of variables, tests each pair and writes it out. A variable is twice a SNP's
 * map index, plus one for the recessive coding, so variable / 2 is the SNP.
 */
public class RandomDraws {
	private SearchDatastructure searcher;
	private OutputWriter outputter;
	private MapfileWrapper snpSet;
	private long numberOfDraws;
	private int drawMode;
	private double pairDistance;

	public RandomDraws(final SearchDatastructure searchDatastructure, final OutputWriter outputWriter)
			throws IOException {
		searcher = searchDatastructure;
		outputter = outputWriter;
		snpSet = new MapfileWrapper(searcher.snpList);

		numberOfDraws = searcher.userParams.getNumberOfDraws();
		drawMode = searcher.userParams.getAllOrTransOrCis();
		pairDistance = searcher.userParams.getBlockSizeBp();

	}

	/**
	 * Returns a random partner for variable1 under the draw mode, or -1 when cis mode gives up.
	 * Mode 1 rejects partners on the same chromosome closer than pairDistance bp. The loops in
	 * modes 0 and 1 redraw without limit.
	 */
	public int findAnAppropriateVariableToPairWithThisOne(final int variable1) {

		SNPInfo snpinfo1 = snpSet.getSNPInfo(variable1 / 2);
		// get the snpinfo for the first pivot marker.
		int variable2 = (int) Math.floor(Math.random() * (2 * snpSet.getNumberOfSNPs()));
		SNPInfo snpinfo2 = snpSet.getSNPInfo(variable2 / 2);

		// if all pairings are allowed
		if (drawMode == 0) {
			// redraw while the drawn variable has no map information or is based on
			// the same SNP as the first one.
			while (snpinfo2 == null || variable2 / 2 == variable1 / 2) {
				variable2 = (int) Math.floor(Math.random() * (2 * snpSet.getNumberOfSNPs()));
				snpinfo2 = snpSet.getSNPInfo(variable2 / 2);
			}
			return variable2;
		}
		// if only trans pairings are allowed
		else if (drawMode == 1) {

			// pick another variable
			while (snpinfo2 == null
					|| (snpinfo1.getChromosome() == snpinfo2.getChromosome() && (Math.abs(snpinfo1.getBp_distance()
							- snpinfo2.getBp_distance()) < pairDistance))) {
				variable2 = (int) Math.floor(Math.random() * (2 * snpSet.getNumberOfSNPs()));
				snpinfo2 = snpSet.getSNPInfo(variable2 / 2);
			}
			return variable2;
		}
		// if only in cis pairings are allowed
		else if (drawMode == 2) {

			// pick a variable until one is found that matches the second marker
			// or until bailing.
			int counter = 0;
			// Accepts only the same chromosome, at most pairDistance bp apart, at a different bp
			// position. This also rejects both codings of the same SNP.
			while (snpinfo2 == null
					|| !(snpinfo1.getChromosome() == snpinfo2.getChromosome() && !(Math.abs(snpinfo1.getBp_distance()
							- snpinfo2.getBp_distance()) > pairDistance))
					|| snpinfo1.getBp_distance() == snpinfo2.getBp_distance()) {

				variable2 = (int) Math.floor(Math.random() * (2 * snpSet.getNumberOfSNPs()));
				snpinfo2 = snpSet.getSNPInfo(variable2 / 2);
				counter++;

				// Gives up after 100000 redraws. The -1 makes processValidPairs reject the pair,
				// and drawPairs then draws again.
				if (counter > 100000) {
					System.out.println("Skipping.");
					return -1;
				}

			}
			return variable2;
		}

		// any other draw mode accepts the drawn variable as it is.
		return variable2;
	}

	public void drawPairs() throws IOException {
		// for each time you want to draw variable pairs

		int[] variables = new int[2];

		for (int i = 0; i < numberOfDraws; i++) {

			// Prints progress whenever i is an exact percent of numberOfDraws, e.g. every 2nd draw
			// for 200 draws.
			if ((((i * 100) % numberOfDraws) == 0)) {
				System.out.println("Finished " + ((i * 100) / numberOfDraws) + "%");
			}

			// pick snp
			variables[0] = (int) Math.floor(Math.random() * (2 * snpSet.getNumberOfSNPs()));
			SNPInfo snpinfo1 = snpSet.getSNPInfo(variables[0] / 2);

			// if that snp isn't in the mapfile, try again.
			if (snpinfo1 == null) {
				// Undoing the increment keeps rejected first picks out of the numberOfDraws count.
				i--;
				continue;
			}
			// pick snp that's acceptable to pair with snp 1, using the above
			// rules.
			variables[1] = findAnAppropriateVariableToPairWithThisOne(variables[0]);

			// A rejected pair does not count either, so each counted draw writes one pair.
			boolean pairWasValid = processValidPairs(variables);
			if (!pairWasValid)
				i--;

		}

		System.out.println("Finished.");
		// The writer is closed here, after the last draw.
		outputter.Close();
	}

	public boolean processValidPairs(final int[] variables) {

		// -1 comes from the cis bail-out.
		if (variables[0] == -1 || variables[1] == -1) {
			return false;
		}

		// for each pair found:
		// the order of the interaction is two, by definition

		// get observed genotypes of the cases carrying both variables
		int order = variables.length;
		int[][] noOfCaseCarriers = searcher.snpIndices.getObservedCaseCarriers(searcher.userParams, variables);
		// "... and get a p-value"
		double pvalueCaseOnly = searcher.significance.TestCasesOnly(order, noOfCaseCarriers);

		int[][] noOfControlCarriers = searcher.snpIndices.getObservedControlCarriers(searcher.userParams, variables);
		// "Testing against controls available data..."
		double pvalueCaseControl = searcher.significance.TestCasesVsControls(order, noOfCaseCarriers,
				noOfControlCarriers);

		// True when the pair is one variable twice or both codings of one SNP. For example, 6 and
		// 7 are both SNP 3, while 5 and 6 are SNPs 2 and 3 and pass. Such pairs get a case-control
		// p-value of 1.
		if (variables[0] == variables[1]
				|| (((variables[0] - variables[1] == 1) && ((variables[0] % 2 == 1) && (variables[1] % 2 == 0))) || ((variables[1] - variables[0] == 1) && ((variables[1] % 2 == 1) && (variables[0] % 2 == 0)))))
			pvalueCaseControl = 1;

		// write the results to a hitsfile.
		outputter.WriteOutput(variables, noOfCaseCarriers, pvalueCaseOnly, noOfControlCarriers, pvalueCaseControl);
		return true;

	}
}
