package datastructures;

/**
 * One line of the phenotype file: family ID, individual ID and phenotype.
 */
public class PhenotypeInfo {
	private final String FAM_ID;
	private final String IND_ID;
	private final String phenotype;

	public PhenotypeInfo(final String FAM_ID, final String IND_ID, final String phenotype) {
		this.FAM_ID = FAM_ID;
		this.IND_ID = IND_ID;
		this.phenotype = phenotype;
	}

	public String getFAM_ID() {
		return FAM_ID;
	}

	public String getIND_ID() {
		return IND_ID;
	}

	public String getPhenotype() {
		return phenotype;
	}
}
