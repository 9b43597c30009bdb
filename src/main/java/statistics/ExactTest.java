package statistics;

import datastructures.UserParameters;

import java.math.BigDecimal;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import pac.KeyGen;

/**
 * Computes exact P-values from hypergeometric probabilities of 2x2 tables with fixed margins.
 * configUp and configDown step between tables that share those margins.
 */
public class ExactTest extends AbstractStatisticTests{
	
	static BigDecimal[] lnFactorialList;
	private IStatisticalTest asymptoticTest;
	private static KeyGen keygen;
	
	/**
	 * These caches are static, so every instance and thread shares them. Keys come from
	 * keygen.makeKey of the four cells. Two threads may compute the same entry, and both store the
	 * same value.
	 */
	private static volatile Map<Double, BigDecimal> configurationToPointProbability;
	private static volatile Map<Double, BigDecimal> configurationToCummulativeProbability;
	
	//initializing ln factorial array
	static{
		lnFactorialList = new BigDecimal[5000];
		// A double's exact expansion here has at most about 53 decimal places. setScale(100)
		// therefore only pads with zeros and needs no rounding mode.
		lnFactorialList[0] = new BigDecimal("0").setScale(100);
		
		for(int i = 1; i<5000; i++)
		{
			BigDecimal number = new BigDecimal(Math.log(i)).setScale(100);
			lnFactorialList[i] = lnFactorialList[i-1].add(number);
		}
		
		keygen = new KeyGen(10000);
		configurationToPointProbability = new ConcurrentHashMap<Double, BigDecimal>();
		configurationToCummulativeProbability = new ConcurrentHashMap<Double, BigDecimal>();
	}
	
	
	public ExactTest(IStatisticalTest testOfChoice, UserParameters userParams){
		super(userParams);
		this.asymptoticTest = testOfChoice;
	}
	
	/**
	 * Computes m!/(k!(m-k)!) as the product of m down to greater+1, over lesser!. For example,
	 * choose(5,2) = 5*4/2 = 10. A k outside 0..m returns 1.
	 */
	private static BigDecimal choose(int m, int k){
		if(k<0 || k>m)
			return new BigDecimal(1);
		
		BigDecimal numerator = new BigDecimal(1).setScale(100);
		BigDecimal denominator = new BigDecimal(1).setScale(100);
		
		int greater = k>=m-k ? k: m-k;
		int lesser = k<m-k ? k: m-k;
		
		for(int i = m; i>greater; i--)
			numerator = numerator.multiply(new BigDecimal(i));
		for(int i = lesser; i>0; i--)
			denominator = denominator.multiply(new BigDecimal(i));
		
		// Rounding mode 4 is half-up. The result keeps the numerator's scale of 100.
		BigDecimal m_choose_k = numerator.divide(denominator, 4);
		
		return m_choose_k.setScale(100);
	}

	/**
	 * Moves one unit onto the diagonal and keeps all margins. Both configUp and configDown change
	 * the array in place and return it.
	 */
	private static int[] configUp(int[] configuration){
		
		configuration[0]++;
		configuration[1]--;
		configuration[2]--;
		configuration[3]++;
				
		return configuration;
	}
	
	private static int[] configDown(int[] configuration){
		
		configuration[0]--;
		configuration[1]++;
		configuration[2]++;
		configuration[3]--;
				
		return configuration;
	}
	
	/**
	 * Works on a copy. It jumps straight to the table with the smallest (0,0) or (1,1) cell, where
	 * one of them is 0.
	 */
	private int[] minConfig(int[] config){
		
		int[] configuration = config.clone();
		
		int delta = Math.min(configuration[0],configuration[3]);
		
		configuration[0] -= delta;
		configuration[1] += delta;
		configuration[2] += delta;
		configuration[3] -= delta;
		
		return configuration;
	}
	
	/**
	 * Example: {1,1,1,1} gives m = 2, N = 4, n = 2, k = 1, so C(2,1)*C(2,1)/C(4,2) = 4/6.
	 */
	private static BigDecimal calculatePointEventProbability(int[] config){

		int[] configuration = config.clone();
		
		double key = keygen.makeKey(configuration);
		
		BigDecimal probability = configurationToPointProbability.get(key);
		
		if(probability == null){
			int m = configuration[0] + configuration[1];
			int N_minus_m = configuration[2] + configuration[3];
			
			int N = m + N_minus_m;
			
			int n = configuration[0] + configuration[2]; 
			int k = configuration[0];
			int n_minus_k = n - k;
			
			//the hypergeometric distribution
			BigDecimal numerator = choose(m,k).multiply(choose(N_minus_m,n_minus_k));
			BigDecimal denominator = choose(N,n);

			probability = numerator.divide(denominator, 4);
			
			configurationToPointProbability.put(key, probability);
		}
		
		return probability;
	}
	
	private static BigDecimal calculateCummulativeEventProbability(int[] config){
		
		// Cloned because configDown mutates while the cache key is taken from the starting table.
		int[] configuration = config.clone();
		
		double key = keygen.makeKey(configuration);
		
		BigDecimal cumm_probability = configurationToCummulativeProbability.get(key);
		
		if(cumm_probability == null){
			
			cumm_probability = new BigDecimal("0");
			
			// Sums this table and every table below it until a cell would go negative. This is the
			// lower tail, including the start.
			while(isValid(configuration)){
				
				BigDecimal probability = calculatePointEventProbability(configuration);
				
				cumm_probability = cumm_probability.add(probability);

				configuration = configDown(configuration);
			}
			configurationToCummulativeProbability.put(key, cumm_probability);
		}
		return cumm_probability;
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
	
	public double TestCasesOnly(int order, int[][] observedCases) {
		
			// Sums the observed table and every table with a larger diagonal. configUp mutates
			// only the copy made by make1DArray.
			int[] configuration = make1DArray(observedCases);
			
			BigDecimal pValue = new BigDecimal("0");

			while(isValid(configuration)){
				pValue = pValue.add(calculatePointEventProbability(configuration));
				configuration = configUp(configuration);
			}
			
			return pValue.doubleValue();
	}

	/**
	 * Computes a P-value for testing cases using the given
	 * association test. The computed P-value is used to rank
	 * the association between genotype and categorical (case/control) phenotype
	 * as part of the total test of association for a genetic configuration.
	 * 
	 * @param order - passed on to the asymptotic test.
	 * @param observedCases - the genotype/phenotype counts observed in the 
	 * study of the specified number of cases.
	 * @param observedControls - the genotype/phenotype counts observed in the 
	 * study of the specified number of controls.
	 * @return a P-value determined from the test of
	 * a gene configurations totaled cases data.
	 */
	
	public double TestCasesVsControls(int order, int[][] observedCases, int[][] observedControls) {
			
			// If the observed contrast is negative, cases and controls are swapped so z is
			// non-negative. The tail then counts tables with z at least this value.
			double boundaryZscore = asymptoticTest.TestCasesVsControls_Zscore(order, observedCases, observedControls);
			
			//make sure Zscore is positive -- i.e. if negative, swap cases and controls
			if(boundaryZscore < 0){
				
				int[][] temp = observedCases;
				observedCases = observedControls;
				observedControls = temp;
				
				boundaryZscore = -boundaryZscore;
			}
			
			int[] case_configuration = make1DArray(observedCases);
			int[] control_configuration = make1DArray(observedControls);
			
			BigDecimal exactPvalue = new BigDecimal("0");
			
			double currentZscore = 0;
			

			case_configuration = minConfig(case_configuration);

			while(isValid(case_configuration)){
								
				int[][] case_config_2D = make2DArray(case_configuration);
				// For each case table, the loop scans control tables upward from the minimum until
				// z falls below the boundary.
				control_configuration = minConfig(control_configuration);
				
				while(isValid(control_configuration)){
					
					int[][] control_config_2D = make2DArray(control_configuration);

					currentZscore = asymptoticTest.
							TestCasesVsControls_Zscore(order,case_config_2D,control_config_2D);
		
					if(currentZscore < boundaryZscore){
						
						break;
					}
					
					control_configuration = configUp(control_configuration);
				}

				// Steps back to the last control table that met the boundary. If the very first
				// table failed, the step back leaves the valid range and configUp restores the
				// minimum.
				control_configuration = configDown(control_configuration);
				
				if(!isValid(control_configuration)){
					control_configuration = configUp(control_configuration);
				}
				
				int[][] control_config_2D = make2DArray(control_configuration);				
				
				currentZscore = asymptoticTest.
					TestCasesVsControls_Zscore(order, case_config_2D, control_config_2D);
		
				// Rechecked because the restored minimum may itself be below the boundary.
				if(currentZscore >= boundaryZscore && isValid(case_configuration) && isValid(control_configuration))					
				{
					BigDecimal casePointProbability 
						= calculatePointEventProbability(case_configuration);
					
					BigDecimal controlCummulativeProbability 
						= calculateCummulativeEventProbability(control_configuration);
					
					// The control tables from this one downward are assumed to all meet the
					// boundary. Their summed probability is weighted by this case table's
					// probability.
					BigDecimal configurationPvalue = casePointProbability.multiply(controlCummulativeProbability);
					
					exactPvalue = exactPvalue.add(configurationPvalue);
				}
				
					
				case_configuration = configUp(case_configuration);
			}
			
			return exactPvalue.doubleValue();
	}
	
	private static boolean isValid(int[] configuration){
				
		//0 is the 2D array row-lex ordered index to (0,0) 
		//and 3 is the 2D array row-lex ordered index to (1,1) 
		if(configuration[0] < 0 || configuration[1] < 0 || configuration[2] < 0 || configuration[3] < 0){
			return false;
		}
		else
			return true;
	}
}
