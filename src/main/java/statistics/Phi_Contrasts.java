package statistics;

import datastructures.UserParameters;

import edu.rit.numeric.Statistics;

import java.math.BigDecimal;

/**
 * z is ad - bc divided by the square root of the product of the four margins over the sample
 * total.
 */
public class Phi_Contrasts extends AbstractStatisticTests implements IStatisticalTest{

	static BigDecimal[] lnFactorialList;
	
	//initializing ln factorial array
	static{
		lnFactorialList = new BigDecimal[5000];
		lnFactorialList[0] = new BigDecimal("0");
		
		for(int i = 1; i<5000; i++)
		{
			BigDecimal number = new BigDecimal(Math.log(i));
			lnFactorialList[i] = lnFactorialList[i-1].add(number);
		}
	}
	
	
	public Phi_Contrasts(UserParameters userParams){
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
	public double TestCasesOnly_Zscore(int order, int[][] observedCases) {

		// Example: {{10,20},{30,40}} with totalCases 100 gives -200 over sqrt(70*60*30*40/100) ≈
		// 224.5, so z ≈ -0.89.
		double phi_coeff = (double)observedCases[1][1]*observedCases[0][0] 
	           - (double)observedCases[1][0]*observedCases[0][1];

		// The cast to double happens before the margins are multiplied, so the four-factor product
		// cannot overflow int. An empty margin makes std_dev 0.
		double std_dev = Math.sqrt(((double)(observedCases[1][1] 
		     + observedCases[1][0]) * (observedCases[1][1] 
		     + observedCases[0][1]) * (observedCases[0][0] + observedCases[0][1])
		     * (observedCases[0][0] + observedCases[1][0]))/totalCases);
		
		double z_cases = phi_coeff/std_dev;
		
		return z_cases;
	}
	
	@Override
	public double TestCasesVsControls_Zscore(int order, int[][] observedCases, 
		int[][] observedControls) {
		
		double phi_coeff_cases = (double)observedCases[1][1]*observedCases[0][0] 
		                       - (double)observedCases[1][0]*observedCases[0][1];
		
		// Divides by totalCases, not by the table's own cell sum.
		double var_cases = ((double)(observedCases[1][1] 
		      + observedCases[1][0]) * (observedCases[1][1] 
		      + observedCases[0][1]) * (observedCases[0][0] + observedCases[0][1])
		      * (observedCases[0][0] + observedCases[1][0]))/totalCases;
		
		double phi_coeff_controls = (double)observedControls[1][1]*observedControls[0][0] 
				                   - (double)observedControls[1][0]*observedControls[0][1];
				
		double var_controls = ((double)(observedControls[1][1] 
			      + observedControls[1][0]) * (observedControls[1][1] 
			      + observedControls[0][1]) * (observedControls[0][0] + observedControls[0][1])
			      * (observedControls[0][0] + observedControls[1][0]))/totalControls;
		
		// Cases and controls are treated as independent, so their variances add.
		double z_contrast = (phi_coeff_cases - phi_coeff_controls)/
										Math.sqrt(var_cases + var_controls);
		
		return z_contrast;
	}
}
