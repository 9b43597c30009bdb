package statistics;

import datastructures.UserParameters;

import edu.rit.numeric.Statistics;

import java.math.BigDecimal;

/**
 * This class performs joint tests of association using the R-contrasts method.
 *
 */
public class R_Contrasts extends AbstractStatisticTests implements IStatisticalTest
{
	// cumulative table of ln(i!) for i in [0, 5000)
	static BigDecimal[] lnFactorialList = new BigDecimal[5000];

	static
	{
		lnFactorialList[0] = new BigDecimal("0");

		for (int i = 1; i < 5000; i++)
		{
			// ln(i!) = ln((i-1)!) + ln(i); the BigDecimal holds the exact binary value of the
			// double.
			BigDecimal number = new BigDecimal(Math.log(i));
			lnFactorialList[i] = lnFactorialList[i - 1].add(number);
		}
	}

	public R_Contrasts(UserParameters userParams)
	{
		super(userParams);
	}

	@Override
	public double TestCasesOnly(int order, int[][] observedCases)
	{
		double z_cases = TestCasesOnly_Zscore(order, observedCases);
		// Squaring drops the sign, so the 1-df chi-square p-value is the two-sided p-value of z.
		double probability = Statistics.chiSquarePvalue(1, Math.pow(z_cases, 2));
		return probability;
	}

	@Override
	public double TestCasesVsControls(int order, int[][] observedCases, int[][] observedControls)
	{
		double z_diff = TestCasesVsControls_Zscore(order, observedCases, observedControls);
		double probability = Statistics.chiSquarePvalue(1, Math.pow(z_diff, 2));
		return probability;
	}


	@Override
	public double TestCasesOnly_Zscore(int order, int[][] observedCases)
	{
		// avoid frequencies being exactly 0, limit minimum frequency to 1/(n+1)
		double MIN_CASE_FREQ = 1.0 / (totalCases + 1);
		
		// Frequency of carriers in the first position
		
		double P = (double) (observedCases[1][1] + observedCases[1][0]) / totalCases;
		// Frequency of carriers in the second position
		double Q = (double) (observedCases[1][1] + observedCases[0][1]) / totalCases;
		// avoid frequencies being exactly 0, limit minimum frequency to 1/(n+1)
		P = Math.max(P, MIN_CASE_FREQ);
		// The floor keeps sigma above zero when a margin count is 0; with 99 cases it is 0.01.
		Q = Math.max(Q, MIN_CASE_FREQ);

		// NUMErATOR
		// Expectation

		double expectedCoCarriers = P * Q * totalCases;
		// OBserved - Expected Co-carriers
		double D_cases = (observedCases[1][1] - expectedCoCarriers) / totalCases;
		
		// DENOMINATOR
		// standard deviation
		double sigma_cases = Math.sqrt(P * (1 - P) * Q * (1 - Q) / totalCases);
		
		// This equals r times sqrt(totalCases); for example, r = 0.1 with 400 cases gives z = 2.
		double z_cases = D_cases / sigma_cases;

		return z_cases;
	}
	
	@Override
	public double TestCasesVsControls_Zscore(int order, int[][] observedCases, int[][] observedControls)
	{
		// avoid frequencies being exactly 0, limit minimum frequency to 1/(n+1)
		double MIN_CASE_FREQ = 1.0 / (totalCases + 1);
		double MIN_CONTROL_FREQ = 1.0 / (totalControls + 1);
		
		
		// Index 1 marks carriers, the row for the first position and the column for the second, so
		// [1][1] counts co-carriers.
		double P = (double) (observedCases[1][1] + observedCases[1][0]) / totalCases;
		double Q = (double) (observedCases[1][1] + observedCases[0][1]) / totalCases;
		// avoid frequencies being exactly 0, limit minimum frequency to 1/(n+1)
		P = Math.max(P, MIN_CASE_FREQ);
		Q = Math.max(Q, MIN_CASE_FREQ);
		
		//NUMERATOR
		// Expectation
		double expectedCaseCarriers = P * Q * totalCases;
		// OBserved - Expected Co-carriers
		double D_cases = (observedCases[1][1] - expectedCaseCarriers) / totalCases;
					
		// DENOMINATOR
		// standard deviation
		double sigma_cases = Math.sqrt(P * (1 - P) * Q * (1 - Q));
		// Sigma here is not divided by totalCases, so r_cases is the correlation of the two
		// carrier indicators, not a z-score.
		double r_cases = D_cases / sigma_cases;

		double p = (double) (observedControls[1][1] + observedControls[1][0]) / totalControls;
		double q = (double) (observedControls[1][1] + observedControls[0][1]) / totalControls;
		p = Math.max(p, MIN_CONTROL_FREQ);
		q = Math.max(q, MIN_CONTROL_FREQ);
		
		//NUMERATOR
		// Expectation
		double expectedControlCarriers = p * q * totalControls;
		// OBserved - Expected Co-carriers
		double D_controls = (observedControls[1][1] - expectedControlCarriers) / totalControls;
					
		// DENOMINATOR
		// standard deviation
		double sigma_controls = Math.sqrt(p * (1 - p) * q * (1 - q));
		double r_controls = D_controls / sigma_controls;

		// This is positive when the association is stronger in cases than in controls.
		double r_contrast = r_cases - r_controls;
		
		// Under no association each r has variance about 1/n, so the difference of two independent
		// r values has variance 1/totalCases + 1/totalControls.
		double sigma_contrast = Math.sqrt(1.0 / totalCases + 1.0 / totalControls);
		double z_contrast = r_contrast / sigma_contrast;
		return z_contrast;
	}
	
}
