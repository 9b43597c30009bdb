package statistics;

import datastructures.UserParameters;

import edu.rit.numeric.Statistics;

import java.math.BigDecimal;

/**
 * Each D is divided by its largest attainable magnitude given the margins (D') before cases and
 * controls are contrasted. P-values are halved.
 */
public class Dprime_Contrasts extends AbstractStatisticTests implements IStatisticalTest{
	
	static BigDecimal[] lnFactorialList;	

	static{
		lnFactorialList = new BigDecimal[5000];
		lnFactorialList[0] = new BigDecimal("0");
		
		for(int i = 1; i<5000; i++)
		{
			BigDecimal number = new BigDecimal(Math.log(i));
			lnFactorialList[i] = lnFactorialList[i-1].add(number);
		}
	}
	
	public Dprime_Contrasts(UserParameters userParams){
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
		
		// Halving the two-sided chi-square value gives the single normal tail beyond |z|, whatever
		// the sign of z.
		double probability 
			= Statistics.chiSquarePvalue(1.0, Math.pow(z_cases,2)) / 2.0;
		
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
			= Statistics.chiSquarePvalue(1.0, Math.pow(z_diff,2)) / 2.0;
		
		return probability;
	}
	
	@Override
	public double TestCasesOnly_Zscore(int order, int[][] observedCases) {
	
		// The cases-only z floors the frequencies but does not divide by a Dmax.
		double MIN_CASE_FREQ = 1/(double)(totalCases+1);
		
		double P = (observedCases[1][1]+observedCases[1][0])/(double)totalCases;
		double Q = (observedCases[1][1]+observedCases[0][1])/(double)totalCases;
		
		P = Math.max(P,MIN_CASE_FREQ);
		Q = Math.max(Q,MIN_CASE_FREQ);
		
		double expectedCoCarriers = P*Q*totalCases;
		
		double D_cases = (observedCases[1][1]-expectedCoCarriers)/totalCases;

		double sigma_cases = Math.sqrt(P*(1 - P)*Q*(1 - Q)/totalCases);
		
		double z_cases = D_cases / sigma_cases;
				
		return z_cases;
	}
	
	@Override
	public double TestCasesVsControls_Zscore(int order, int[][] observedCases, int[][] observedControls){

		double MIN_CASE_FREQ = 1/(double)(totalCases+1);
		double MIN_CONTROL_FREQ = 1/(double)(totalControls+1);
		
		double P = (observedCases[1][1]+observedCases[1][0])/(double)totalCases;
		double Q = (observedCases[1][1]+observedCases[0][1])/(double)totalCases;
		
		//adjust allele frequencies to avoid zeroes
		P = Math.max(P,MIN_CASE_FREQ);
		Q = Math.max(Q,MIN_CASE_FREQ);
		
		double expectedCaseCarriers = P*Q*totalCases;
		
		double D_cases = (observedCases[1][1]-expectedCaseCarriers)/totalCases;
		
		double sigma_cases = Math.sqrt(P*(1 - P)*Q*(1 - Q)/totalCases);
		
		/* testing controls for mapping */
		
		double p = (observedControls[1][1]+observedControls[1][0])
					/(double)totalControls;
		
		double q = (observedControls[1][1]+observedControls[0][1])
					/(double)totalControls;
		
		p = Math.max(p,MIN_CONTROL_FREQ);
		q = Math.max(q,MIN_CONTROL_FREQ);
		
		double expectedControlCarriers = p*q*totalControls;
		
		double D_controls = (observedControls[1][1]-expectedControlCarriers)
									/totalControls;
		
		double sigma_controls = Math.sqrt(p*(1 - p)*q*(1 - q)/totalControls);
		
		double Dmax_cases;
		
		// The bound depends on the sign of D. Example: P = 0.3, Q = 0.4 and D > 0 gives min(0.28,
		// 0.18) = 0.18.
		if(D_cases <= 0){
			Dmax_cases = Math.min(P*Q,(1-P)*(1-Q));
		}
		else{
			Dmax_cases = Math.min((1-P)*Q,P*(1-Q));
			}
		
		double Dmax_controls;
		
		if(D_controls <= 0){
			Dmax_controls = Math.min(p*q,(1 - p)*(1 - q));
		}
		else{
			Dmax_controls = Math.min((1 - p)*q, p*(1 - q));
		}
		
		double Dprime_diff 
			= D_cases/Dmax_cases - D_controls/Dmax_controls;
		
		// Each standard error is scaled by the same Dmax as its D. If P, Q, p or q equals 1, Dmax
		// is 0 and the ratio is not finite. The floors only guard against 0.
		double Sprime_diff
			= Math.sqrt(sigma_cases/Dmax_cases*
			sigma_cases/Dmax_cases + sigma_controls/Dmax_controls*
			sigma_controls/Dmax_controls);
		
		double z_diff = Dprime_diff/Sprime_diff;
			
		return z_diff;
	}
}
