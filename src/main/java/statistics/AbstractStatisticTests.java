/*
 * Reads the case and control totals and the rare-testing flag once from the user parameters, for
 * subclasses to share. Also converts a 2x2 count table to and from a flat four-element array, and
 * computes the table's expected counts under independence.
 */
package statistics;

import datastructures.UserParameters;

public abstract class AbstractStatisticTests{
	
	protected final UserParameters userParams;
	protected final int totalCases; 
	protected final int totalControls;
	protected final boolean testRare;
	
	public AbstractStatisticTests(UserParameters userparams){
		this.userParams = userparams;
		this.totalCases = userparams.getNumber_of_cases();
		this.totalControls = userparams.getNumber_of_controls();
		this.testRare = userparams.toTestRare();
	}
	
	/**
	 * The flat order is row by row: index 0 is [0][0], 1 is [0][1], 2 is [1][0] and 3 is [1][1];
	 * make1DArray reverses this mapping exactly.
	 */
	public int[][] make2DArray(int[] singleD){
		int multiD[][] = new int[2][2];
		multiD[1][1]=singleD[3];
		multiD[1][0]=singleD[2]; 
		multiD[0][1]=singleD[1]; 
		multiD[0][0]=singleD[0]; 
		
		return multiD;
	}
	
	public int[] make1DArray(int[][] multiD){
		int singleD[] = new int[4];
		  
		singleD[3] = multiD[1][1];
		singleD[2] = multiD[1][0];
		singleD[1] = multiD[0][1];
		singleD[0] = multiD[0][0];
	
		return singleD;
	}
	
	
	/**
	 * Computes the expected counts of a 2x2 table under independence
	 * of its row and column margins.
	 * 
	 * @param observations - the observed 2x2 counts.
	 * @return the expected 2x2 counts.
	 */
	public double[][] computeExpectations(int[][] observations){
		int total = observations[1][1]+observations[1][0]+observations[0][1]+observations[0][0];
		
		// P is the share of row 1 and Q the share of column 1. For {{2,3},{1,4}} the total is 10,
		// P = 0.5, Q = 0.7 and expected[1][1] = 3.5. A zero total makes P and Q NaN.
		double P = (observations[1][1]+observations[1][0])/(double)total;
		double Q = (observations[1][1]+observations[0][1])/(double)total;
		
		double[][] expectations = new double[2][2];
		
		expectations[1][1] = P*Q*total;
		expectations[1][0] = P*(1-Q)*total;
		expectations[0][1] = (1-P)*Q*total;
		expectations[0][0] = (1-P)*(1-Q)*total;
		
		return expectations;
	}
}
