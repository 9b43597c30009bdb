/*
 * A test scores a 2x2 table as a P-value or a z-score, either for cases alone or for cases
 * contrasted with controls.
 */
package statistics;

public interface IStatisticalTest{
	
	public double TestCasesOnly(int order, int[][] observedCases);
	
	public double TestCasesVsControls(int order, int[][] casesObservation, int[][] controlsObservation);
	
	public double TestCasesOnly_Zscore(int order, int[][] observedCases);
	
	public double TestCasesVsControls_Zscore(int order, 
			int[][] observedCases, int[][] observedControls);
}
