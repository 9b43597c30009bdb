package statistics;

import datastructures.UserParameters;

import pac.KeyGen;

/**
 * 
 * This class acts as an interface to select joint tests of association. User has to select the number of SNPs to fix an initial bound on
 * significance thresholds calculated.
 * 
 * Unless the user specifies a threshold, significance thresholds are derived from the total number of possible joint tests of each order.
 * 
 *
 */

public class SignificanceHelper extends AbstractStatisticTests
{
	// P_value CutOff is based on 0.05, scaled by a lenience
	// parameter for each order of joint test (up to 4).
	private static final int allOrders = 4;
	private static double[] p_cutoff = new double[allOrders];

	public static int[][] significanceListCases;

	static KeyGen keygen = new KeyGen(10000);
	
	private ExactTest exactTest;	
	private IStatisticalTest asymptoticTest;
	
	
	/*
	 * By default, if any cell count is below these limits in the case or control groups, the exact test is run
	 * (when rare testing is enabled) instead of the asymptotic test.
	 */
	private double MIN_CASES = 4;
	private double MIN_CONTROLS = 4;

	public SignificanceHelper(UserParameters userParams)
	{
		super(userParams);
		
		String testName = userParams.getTestName();

		if (testName.compareTo("D") == 0)
		{
			asymptoticTest = new D_Contrasts(userParams);
		}
		else if (testName.compareTo("R") == 0)
		{
			asymptoticTest = new R_Contrasts(userParams);
		}
		else if (testName.compareTo("lod") == 0)
		{
			asymptoticTest = new LOD_Contrasts(userParams);
			initializeBoundaryConditionsForExactTest(1,1);
		}
		else if (testName.compareTo("phi") == 0)
		{
			asymptoticTest = new Phi_Contrasts(userParams);
		}
		else if (testName.compareTo("Dprime") == 0)
		{
			asymptoticTest = new Dprime_Contrasts(userParams);
		}
		else
		{
			System.err.println("No such test. Using default R-contrast ... ");
			asymptoticTest = new R_Contrasts(userParams);
		}
		
		exactTest = new ExactTest(asymptoticTest, userParams);
	}

	/* Initialize regular tests */
	public void initializeBoundaryConditionsForExactTest(int min_cases, int min_controls)
	{
		MIN_CASES = min_cases;
		MIN_CONTROLS = min_controls;

	}

	/*
	 * Calculates the p-value cutoff for each order, iteratively building the number of combinations.
	 */
	public double[] calculatePvalCutoffs(UserParameters userParams)
	{
		p_cutoff = new double[allOrders];
		int denominator = 1;
		long numerator = 1;
		long combinations = 1;
		// Calculate p-value cutoff based on the number of SNPs
		for (int order = 1; order <= allOrders; order++)
		{
			if (userParams.getSignificanceThreshold() != 1.0)
			{
				p_cutoff[order - 1] = userParams.getSignificanceThreshold(); // use user specified cutoff
			}
			else
			{
				denominator = denominator * order;
				numerator = numerator * (2 * userParams.getNumber_of_snps() - order);
				combinations = numerator / denominator;
				p_cutoff[order - 1] = 0.05 * userParams.getLenience() / combinations;
			}
		}
		return p_cutoff;
	}

	public double getCaseOnlyThreshold(int order)
	{
		double baseExponent = 1.0;
		double pvalue = Math.pow(p_cutoff[order - 1], baseExponent);
		return pvalue;
	}

	public double getCaseControlThreshold(int order)
	{
		double pvalue = p_cutoff[order - 1];
		return pvalue;
	}

	/**
	 * This method just calls the exactTest function if a rare test is requested and the number of cases for this variant is limiting
	 * otherwise it just runs the asymptotic test.
	 */
	public double TestCasesOnly(int order, int[][] observedCases)
	{
		/** Initial p-value is set at 1 to ensure correct behavior for cell counts less than minimum allowed in exact or asymptotic test */
		double probability = 1.0;
		if ((observedCases[1][1] < MIN_CASES) || // Check for 2-by-2 counts
				(observedCases[1][0] < MIN_CASES) || (observedCases[0][1] < MIN_CASES) || (observedCases[0][0] < MIN_CASES))
		{
			if (testRare)
			{	//what if the test is not rare? this will be probability=1.0...
				probability = exactTest.TestCasesOnly(order, observedCases);
			}
		}
		else
		{
			/* Not rare .. use the asymptotic test by default */
			probability = asymptoticTest.TestCasesOnly(order, observedCases);
		}
		return probability;
	}

	public double TestCasesVsControls(int order, int[][] observedCases, int[][] observedControls)
	{
		/**
		 * Initial p-value is set at 1 to ensure correct behavior for cell counts less than minimum allowed in exact or asymptotic test
		 */
		double probability = 1.0;
		if ((observedCases[1][1] < MIN_CASES) || // Check for 2-by-2 counts
				(observedCases[1][0] < MIN_CASES) || (observedCases[0][1] < MIN_CASES) || (observedCases[0][0] < MIN_CASES)
				|| (observedControls[1][1] < MIN_CONTROLS) || // Check for 2-by-2 counts
				(observedControls[1][0] < MIN_CONTROLS) || (observedControls[0][1] < MIN_CONTROLS)
				|| (observedControls[0][0] < MIN_CONTROLS))
		{
			if (testRare)
			{
				probability = exactTest.TestCasesVsControls(order, observedCases, observedControls);
			}
		}
		else
		{
			/* Not rare .. use the asymptotic test by default */
			probability = asymptoticTest.TestCasesVsControls(order, observedCases, observedControls);
		}
		return probability;
	}
	
	public double[] asymptoticAndExact_CaseOnly(int order,int[][] observedCases){
		double[] bothPvalues = new double[2];
		bothPvalues[0] = asymptoticTest.TestCasesOnly(order, observedCases);
		bothPvalues[1] = exactTest.TestCasesOnly(order, observedCases);
		return bothPvalues;
		
	}
	
	public double[] asymptoticAndExact_CaseVsControl(int order, int[][] observedCases, int[][] observedControls){
		double[] bothPvalues = new double[2];
		bothPvalues[0] = asymptoticTest.TestCasesVsControls(order, observedCases, observedControls);
		bothPvalues[1] = exactTest.TestCasesVsControls(order, observedCases, observedControls);
		return bothPvalues;
		
	}
}
