/*
 * Parses one tab-separated result line describing a two-SNP interaction into arrays, and exposes
 * them through getters. The getters return the internal arrays themselves, so changes made by
 * callers show through. The first two fields each hold six comma-separated SNP values: index,
 * mode, chromosome, id, cM position and bp position. Then come four slash-separated expected case
 * counts, four observed case counts, a case-only p-value, expected and observed control counts the
 * same way, and a case-versus-control p-value. A short line throws NoSuchElementException from
 * StringTokenizer, and a non-numeric value throws NumberFormatException.
 */
package datastructures;

import java.util.StringTokenizer;

public class Interaction {

	/**
	 * Fixed at 2, which matches the two SNP fields that the constructor reads.
	 */
	private final int interactionArity = 2;

	private int[] mapfileIndex;
	private String[] mode;
	private int[] chromosome;
	private String[] snpRSID;
	private double[] cmdistance;
	private long[] bpdistance;
	private double[][] expectedCases = new double[2][2];
	private int[][] observedCases = new int[2][2];
	private double caseOnlypValue;
	private double[][] expectedControls = new double[2][2];
	private int[][] observedControls = new int[2][2];
	private double caseControlpValue;

	public Interaction(final String entry) {

		// StringTokenizer merges adjacent delimiters, so an empty field is skipped rather than
		// read, and every later field shifts left by one.
		StringTokenizer st = new StringTokenizer(entry, "\t");

		mapfileIndex = new int[2];
		mode = new String[2];
		chromosome = new int[2];
		snpRSID = new String[2];
		cmdistance = new double[2];
		bpdistance = new long[2];

		// Element i of each per-SNP array comes from the i-th SNP field, keeping the six arrays
		// aligned by position.
		for (int i = 0; i < 2; i++) {
			StringTokenizer snp = new StringTokenizer(st.nextToken(), ",");
			mapfileIndex[i] = Integer.parseInt(snp.nextToken());
			mode[i] = snp.nextToken();
			chromosome[i] = Integer.parseInt(snp.nextToken());
			snpRSID[i] = snp.nextToken();
			cmdistance[i] = Double.parseDouble(snp.nextToken());
			bpdistance[i] = Long.parseLong(snp.nextToken());
		}

		// Cells are read in row order 00, 01, 10, 11, so "2.5/3.5/1.5/2.5" sets [0][0]=2.5,
		// [0][1]=3.5, [1][0]=1.5 and [1][1]=2.5, the same layout that CarrierIndex's count tables
		// use.
		StringTokenizer carrierCount = new StringTokenizer(st.nextToken(), "/");
		expectedCases[0][0] = Double.parseDouble(carrierCount.nextToken());
		expectedCases[0][1] = Double.parseDouble(carrierCount.nextToken());
		expectedCases[1][0] = Double.parseDouble(carrierCount.nextToken());
		expectedCases[1][1] = Double.parseDouble(carrierCount.nextToken());

		carrierCount = new StringTokenizer(st.nextToken(), "/");
		observedCases[0][0] = Integer.parseInt(carrierCount.nextToken());
		observedCases[0][1] = Integer.parseInt(carrierCount.nextToken());
		observedCases[1][0] = Integer.parseInt(carrierCount.nextToken());
		observedCases[1][1] = Integer.parseInt(carrierCount.nextToken());

		// Fields are consumed strictly in order, so this token must sit between the observed case
		// counts and the expected control counts.
		caseOnlypValue = Double.parseDouble(st.nextToken());

		carrierCount = new StringTokenizer(st.nextToken(), "/");
		expectedControls[0][0] = Double.parseDouble(carrierCount.nextToken());
		expectedControls[0][1] = Double.parseDouble(carrierCount.nextToken());
		expectedControls[1][0] = Double.parseDouble(carrierCount.nextToken());
		expectedControls[1][1] = Double.parseDouble(carrierCount.nextToken());

		carrierCount = new StringTokenizer(st.nextToken(), "/");
		observedControls[0][0] = Integer.parseInt(carrierCount.nextToken());
		observedControls[0][1] = Integer.parseInt(carrierCount.nextToken());
		observedControls[1][0] = Integer.parseInt(carrierCount.nextToken());
		observedControls[1][1] = Integer.parseInt(carrierCount.nextToken());

		// Last field read; any tokens after it are ignored.
		caseControlpValue = Double.parseDouble(st.nextToken());

	}

	public String[] getSnpRSID() {
		return snpRSID;
	}

	public int[] getMapfileIndex() {
		return mapfileIndex;
	}

	public String[] getMode() {
		return mode;
	}

	public int[] getChromosome() {
		return chromosome;
	}

	public double[] getCmdistance() {
		return cmdistance;
	}

	public long[] getBpdistance() {
		return bpdistance;
	}

	public int getInteractionArity() {
		return interactionArity;
	}

	public double[][] getExpectedCases() {
		return expectedCases;
	}

	public int[][] getObservedCases() {
		return observedCases;
	}

	public double getCaseOnlyPval() {
		return caseOnlypValue;
	}

	public double[][] getExpectedControls() {
		return expectedControls;
	}

	public int[][] getObservedControls() {
		return observedControls;
	}

	public double getCaseVsControlPval() {
		return caseControlpValue;
	}

}
