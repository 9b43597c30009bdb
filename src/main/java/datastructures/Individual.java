/*
 * Pairs one person's pedigree record with a genotype BitSet holding two bits per SNP. The first
 * constructor builds the record and clones the bits. The second stores both objects as given, so
 * they stay shared with the caller. toString writes the record's six fields and then one genotype
 * count per SNP. The SNP count comes from the record, so it must match the bits stored.
 */
package datastructures;

import java.util.BitSet;

public class Individual {

	public static int count = 0;

	private IndividualInfo info;
	private final BitSet genotypeVariables;

	public Individual(final String FAM_ID, final String IND_ID, final String PAT_ID, final String MAT_ID,
			final String sex, final String phenotype, final int numberOfSNPs, final BitSet genotypeBitSet) {

		info = new IndividualInfo(FAM_ID, IND_ID, PAT_ID, MAT_ID, sex, phenotype, numberOfSNPs);
		// Cloned so later changes to the caller's BitSet do not reach this individual.
		genotypeVariables = (BitSet) genotypeBitSet.clone();

	}

	public Individual(final IndividualInfo indInfo, final BitSet genotypeBitSet) {

		info = indInfo;
		genotypeVariables = genotypeBitSet;

	}

	public IndividualInfo getIndividualInfo() {
		return info;
	}

	public void setIndividualInfo(final IndividualInfo indivInfo) {
		info = indivInfo;
	}

	public BitSet getGenotype() {
		return genotypeVariables;

	}

	@Override
	public String toString() {
		StringBuffer indiv = new StringBuffer(info.getFAM_ID() + "\t" + info.getIND_ID() + "\t" + info.getPAT_ID()
				+ "\t" + info.getMAT_ID() + "\t" + info.getSex() + "\t" + info.getPhenotype());

		// SNP k reads bits 2k and 2k+1, so SNP 3 uses bits 6 and 7.
		for (int snp = 0; snp < info.getNumberOfSNPs(); snp++) {
			int minallelecount = 0;
			// The higher bit wins: if it is set the count is 2 whatever the lower bit holds, the
			// lower bit alone gives 1, and neither gives 0.
			if (genotypeVariables.get((2 * snp) + 1)) {
				minallelecount = 2;
			} else if (genotypeVariables.get((2 * snp))) {
				minallelecount = 1;
			}

			indiv.append("\t" + minallelecount);
		}

		return indiv.toString();
	}
}
