package statistics;

import datastructures.UserParameters;

import edu.rit.numeric.Statistics;

/**
 * z is the log odds ratio ln(ad/bc), with cells (1,1),(0,0) against (1,0),(0,1), divided by the
 * square root of half the sum of the cell reciprocals.
 */
public class LOD_Contrasts extends AbstractStatisticTests implements IStatisticalTest {

	public LOD_Contrasts(UserParameters userParams) {
		super(userParams);
	}

	/**
	 * Computes a P-value for testing cases using the given
	 * association test. The computed P-value is used to rank
	 * the association between genotype and categorical (case/control) phenotype
	 * as part of the total test of association for a genetic configuration.
	 * 
	 * @param order - not used by this test.
	 * @param observedCases - the genotype/phenotype counts observed in the 
	 * study of the specified number of cases.
	 * @return a P-value determined from the test of
	 * a gene configurations totaled cases data.
	 */
	
	@Override
	public double TestCasesOnly(int order, int[][] observedCases) {
			
		double z_cases = TestCasesOnly_Zscore(order, observedCases);
		
		double probability 
			= Statistics.chiSquarePvalue(1.0, Math.pow(z_cases,2));
		
		return probability;
	}

	@Override
	public double TestCasesOnly_Zscore(int order, int[][] observedCases) {
		// The rows are copied so the caller's table is unchanged. Each zero cell is raised to 1 to
		// keep the log and the reciprocals finite. Example: {{0,5},{5,10}} gives ln(10/25) ≈
		// -0.916, variance 0.75 and z ≈ -1.06.
		observedCases = new int[][]{observedCases[0].clone(), observedCases[1].clone()};
		observedCases[1][1] = Math.max(observedCases[1][1], 1);
		observedCases[1][0] = Math.max(observedCases[1][0], 1);
		observedCases[0][1] = Math.max(observedCases[0][1], 1);
		observedCases[0][0] = Math.max(observedCases[0][0], 1);
		
		double lod_cases = Math.log((double)observedCases[1][1]*observedCases[0][0]/
					  ((double)observedCases[1][0]*observedCases[0][1]));
		
		// The factor 0.5 halves the usual sum of reciprocal counts.
		double var_cases = 0.5*(1/(double)observedCases[1][1] + 
							    1/(double)observedCases[1][0] +
							    1/(double)observedCases[0][1] +
							    1/(double)observedCases[0][0]); 
		
		double z_cases = lod_cases / Math.sqrt(var_cases);
		
		return z_cases;
	}
	
	/**
	 * Computes a P-value for testing cases using the given
	 * association test. The computed P-value is used to rank
	 * the association between genotype and categorical (case/control) phenotype
	 * as part of the total test of association for a genetic configuration.
	 * 
	 * @param order - not used by this test.
	 * @param observedCases - the genotype/phenotype counts observed in the 
	 * study of the specified number of cases.
	 * @param observedControls - the genotype/phenotype counts observed in the 
	 * study of the specified number of controls.
	 * @return a P-value determined from the test of
	 * a gene configurations totaled cases data.
	 */
	
	@Override
	public double TestCasesVsControls(int order, int[][] observedCases, int[][] observedControls) {
			
		double z_diff = TestCasesVsControls_Zscore(order, observedCases, observedControls);
		
		double probability 
			= Statistics.chiSquarePvalue(1.0, Math.pow(z_diff,2));
		
		return probability;
	}

	@Override
	public double TestCasesVsControls_Zscore(int order, 
		int[][] observedCases, int[][] observedControls) {
		
		// Only rows 0 and 1 are copied, and the flooring below touches only those copies.
		observedCases = new int[][]{observedCases[0].clone(), observedCases[1].clone()};
		observedControls = new int[][]{observedControls[0].clone(), observedControls[1].clone()};
		observedCases[1][1] = Math.max(observedCases[1][1], 1);
		observedCases[1][0] = Math.max(observedCases[1][0], 1);
		observedCases[0][1] = Math.max(observedCases[0][1], 1);
		observedCases[0][0] = Math.max(observedCases[0][0], 1);
		
		double lod_cases = Math.log((double)observedCases[1][1]*observedCases[0][0]/
				  ((double)observedCases[1][0]*observedCases[0][1]));
	
		double var_cases = 0.5*(1/(double)observedCases[1][1] + 
						    1/(double)observedCases[1][0] +
						    1/(double)observedCases[0][1] +
						    1/(double)observedCases[0][0]); 

		observedControls[1][1] = Math.max(observedControls[1][1], 1);
		observedControls[1][0] = Math.max(observedControls[1][0], 1);
		observedControls[0][1] = Math.max(observedControls[0][1], 1);
		observedControls[0][0] = Math.max(observedControls[0][0], 1);
		
		double lod_controls = Math.log((double)observedControls[1][1]*observedControls[0][0]/
				  ((double)observedControls[1][0]*observedControls[0][1]));
	
		double var_controls = 0.5*(1/(double)observedControls[1][1] + 
						    1/(double)observedControls[1][0] +
						    1/(double)observedControls[0][1] +
						    1/(double)observedControls[0][0]); 
		
		// The two log odds ratios are treated as independent, so their variances add.
		double z_contrast = (lod_cases - lod_controls) / 
							Math.sqrt(var_cases + var_controls);
		
		return z_contrast;
	}
}
