package datastructures;

/**
 * One line of the MAP file (chromosome, rsid, genetic distance in cM, position in bp), with the
 * carrier counts, frequency windows and block number that the readers attach to it.
 */
public class SNPInfo {
	private final int chromosome;
	private final String rsid;
	private final double cM;
	private final int bp;

	private int caseDomCarriers;
	private int caseRecCarriers;
	private int controlDomCarriers;
	private int controlRecCarriers;
	private int whichMaskForDom;
	private int whichMaskForRec;
	private int blockNo;

	public SNPInfo(final int chromosome, final String rsid, final double cM, final int bp) {
		this.chromosome = chromosome;
		this.rsid = rsid;
		this.cM = cM;
		this.bp = bp;
	}

	public int getChromosome() {
		return chromosome;
	}

	public String getRsid() {
		return rsid;
	}

	public int getBp_distance() {
		return bp;
	}

	public void setCaseDomCarriers(final int caseDomCarriers) {
		this.caseDomCarriers = caseDomCarriers;
	}

	public void setCaseRecCarriers(final int caseRecCarriers) {
		this.caseRecCarriers = caseRecCarriers;
	}

	public void setControlDomCarriers(final int controlDomCarriers) {
		this.controlDomCarriers = controlDomCarriers;
	}

	public void setControlRecCarriers(final int controlRecCarriers) {
		this.controlRecCarriers = controlRecCarriers;
	}

	public void setWhichMaskForDom(final int whichMaskForDom) {
		this.whichMaskForDom = whichMaskForDom;
	}

	public void setWhichMaskForRec(final int whichMaskForRec) {
		this.whichMaskForRec = whichMaskForRec;
	}

	public void setBlockNo(final int blockNo) {
		this.blockNo = blockNo;
	}

	/**
	 * the MAP line as Interaction reads it back: chromosome,rsid,cM,bp
	 */
	@Override
	public String toString() {
		return chromosome + "," + rsid + "," + cM + "," + bp;
	}
}
