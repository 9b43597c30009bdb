package datastructures;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Wraps the map file array and looks up SNP positions by rsid.
 */
public class MapfileWrapper {

	private SNPInfo[] snps;
	private Hashtable<String, Integer> snpIndex;

	public MapfileWrapper(final SNPInfo[] mapFile) {

		// get all the SNPs
		snps = mapFile;

		// construct hashtable to allow index searching.
		snpIndex = new Hashtable<String, Integer>();
		for (int index = 0; index < mapFile.length; index++) {
			// A repeated rsid keeps the last index. Hashtable throws on a null rsid.
			snpIndex.put(mapFile[index].getRsid(), index);
		}

	}

	public int getNumberOfSNPs() {
		return snps.length;
	}

	public SNPInfo getSNPInfo(final int index) {
		// Out-of-range indices give null instead of throwing, and the draw loops treat null as a
		// rejected pick.
		if ((index >= 0) && (index < snps.length)) {
			return snps[index];
		}
		return null;
	}

	public int getSNPIndex(final String rsID) {
		// An unknown rsID makes the lookup null, and unboxing it throws NullPointerException.
		return snpIndex.get(rsID);
	}

	public int[] interactionToVariables(final String[] interaction) {
		// convert interaction from the hitfiles to a required format

		int[] variables = new int[interaction.length / 2];

		for (int i = 0; i < (interaction.length / 2); i++) {

			// Hits alternate mode and rsid. Any mode other than "d" counts as recessive, and a
			// trailing odd element is ignored.
			String mode = interaction[2 * i];
			// if mode is dominant, offset should be zero
			int modeOffset = (mode.compareTo("d") == 0) ? 0 : 1;
			// strip spaces so the ID matches the keys in the snpIndex.
			String rsID = interaction[(2 * i) + 1].replace(" ", "");
			// For example, mode "r" with the rsid at index 5 gives 2 * 5 + 1 = 11.
			int snpOffset = 2 * snpIndex.get(rsID);

			variables[i] = snpOffset + modeOffset;
		}
		return variables;
	}

	/**
	 * Returns each SNP used by the variables once, in map order rather than input order; 6 and 7
	 * both give SNP 3.
	 */
	public Vector<SNPInfo> getSNPs(final int[] variables) {

		// Make a boolean array representing the individual SNPs in the mapfile
		boolean[] uniqueVariables = new boolean[snps.length];
		// Make another integer to hold the number of used SNPs
		int reducedNumberOfSNPs = 0;
		// Iterate over the variables
		for (int i = 0; i < variables.length; i++) {
			// Get the SNP number
			int snpNo = variables[i] / 2;
			// If it wasn't used before
			if (!uniqueVariables[snpNo]) {
				// Flag it
				uniqueVariables[snpNo] = true;
				// Increment the number of SNPs in the reduced set.
				reducedNumberOfSNPs++;
			}
		}
		// Make a vector that will hold all used SNPs
		// Iterate over all SNPs
		Vector<SNPInfo> reducedSNPset = new Vector<SNPInfo>();
		for (int snp = 0; snp < uniqueVariables.length; snp++) {
			// If this one was flagged
			if (uniqueVariables[snp]) {
				// Put it in the new vector
				reducedSNPset.add(snps[snp]);
			}
		}
		// Done, return reduced SNP set.
		return reducedSNPset;
	}

}
