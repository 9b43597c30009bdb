/*
 * Holds a person's identifiers, sex and phenotype, plus how many SNPs their genotype covers. The
 * identifiers and sex are fixed at construction, while the phenotype and SNP count can be changed
 * later. toString gives the six tab-separated text fields and leaves out the SNP count.
 */
package datastructures;

public class IndividualInfo {
	private final String FAM_ID;
	private final String IND_ID;
	private final String PAT_ID;
	private final String MAT_ID;
	private final String sex;
	private String phenotype;
	/**
	 * Individual.toString loops over this many SNPs, so it bounds which genotype bits get printed.
	 */
	private int numberOfSNPs;

	public IndividualInfo(final String FAM_ID, final String IND_ID, final String PAT_ID, final String MAT_ID,
			final String sex, final String phenotype, final int numberOfSNPs) {
		super();
		this.FAM_ID = FAM_ID;
		this.IND_ID = IND_ID;
		this.PAT_ID = PAT_ID;
		this.MAT_ID = MAT_ID;
		this.sex = sex;
		this.phenotype = phenotype;
		this.numberOfSNPs = numberOfSNPs;
	}

	public String getFAM_ID() {
		return FAM_ID;
	}

	public String getIND_ID() {
		return IND_ID;
	}

	public String getPAT_ID() {
		return PAT_ID;
	}

	public String getMAT_ID() {
		return MAT_ID;
	}

	public String getSex() {
		return sex;
	}

	public String getPhenotype() {
		return phenotype;
	}

	public void setPhenotype(final String pheno) {
		phenotype = pheno;
	}

	public int getNumberOfSNPs() {
		return numberOfSNPs;
	}

	public void setNumberOfSNPs(final int noOfSNPs) {
		numberOfSNPs = noOfSNPs;
	}

	@Override
	public String toString() {
		return FAM_ID + "\t" + IND_ID + "\t" + PAT_ID + "\t" + MAT_ID + "\t" + sex + "\t" + phenotype;
	}
}
