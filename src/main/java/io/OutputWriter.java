package io;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.BitSet;

import pac.SearchDatastructure;

import statistics.SignificanceHelper;

/**
 * instances of this class write the stage 2 results (expected and observed carrier counts,
 * p-values, Dprime scores and optionally carrier IDs) to the output file specified by the user
 */
public class OutputWriter {
	
	private SearchDatastructure searcher;
	private SignificanceHelper significanceHelper;
	
	private BufferedWriter bwriter;

	/**
	 * the following formatters are used for the numbers in the output
	 */
	private DecimalFormat doubleF;
	private DecimalFormat twiceDoubleF;
	private DecimalFormat scientificF;

	/**
	 * initialize a new writer with the output file specified by the user
	 * @param searcher
	 * @param significanceHelper
	 */
	public OutputWriter(SearchDatastructure searcher, SignificanceHelper significanceHelper) throws IOException {
		super();
		this.searcher  = searcher;
		this.significanceHelper = significanceHelper;
		
		/* create new writer in append mode (existing content is not overwritten) */
		FileWriter fstream = new FileWriter(this.searcher.userParams.getStage2Output(),true);
		this.bwriter = new BufferedWriter(fstream);
		
		/* initialize formatters */
		this.doubleF = new DecimalFormat("#.##");
		// Dprime uses four decimals. The -999 sentinel prints as "-999".
		this.twiceDoubleF = new DecimalFormat("#.####");
		// Two exponent digits are always shown, so 0.000123 prints "1.23E-04".
		this.scientificF = new DecimalFormat("0.##E00");
		
	}
	
//------------------------------------------------------------------------------------------------------------------------
//----------------------------------------write all output files of stage 2---------------------------------------------
//------------------------------------------------------------------------------------------------------------------------
	/**
	 * GetCaseCarrierIDs lists all cases who carry every variable of the combination. 
	 * Only the first four variables are taken into account.
	 * @param variableArray	coded variables 
	 * @return comma separated IDs of the case carriers
	 */
	private String getCaseCarrierIDs(int variableArray[]) {
		/** get all carriers for the genotypes given*/
		BitSet combinedCases=new BitSet();
		// Lengths above four fall through to default and use only the first four variables. An
		// empty array also lands in default and fails on variableArray[0].
		switch(variableArray.length) {
			case 1:
				combinedCases= searcher.snpIndices.getCaseCarrierIndex(variableArray[0]);
				break;
			case 2:
				combinedCases= searcher.snpIndices.getCaseCarrierIndex(variableArray[0]);	
				BitSet cases2=searcher.snpIndices.getCaseCarrierIndex(variableArray[1]);
				combinedCases.and(cases2);
				break;
			case 3:
				combinedCases= searcher.snpIndices.getCaseCarrierIndex(variableArray[0]);	
				cases2=searcher.snpIndices.getCaseCarrierIndex(variableArray[1]);
				BitSet cases3=searcher.snpIndices.getCaseCarrierIndex(variableArray[2]);
				combinedCases.and(cases2);
				combinedCases.and(cases3);
				break;
			case 4:
			default:
				combinedCases= searcher.snpIndices.getCaseCarrierIndex(variableArray[0]);	
				cases2=searcher.snpIndices.getCaseCarrierIndex(variableArray[1]);
				cases3=searcher.snpIndices.getCaseCarrierIndex(variableArray[2]);
				BitSet cases4=searcher.snpIndices.getCaseCarrierIndex(variableArray[3]);
				combinedCases.and(cases2);
				combinedCases.and(cases3);
				combinedCases.and(cases4);
		}
		/** create the full IDs string*/
		StringBuffer caseCarrierIDs=new StringBuffer(); 
		// Bit positions are row indices into caseInfo. Every ID gets a trailing comma, and no
		// carriers gives an empty string.
		for (int i = combinedCases.nextSetBit(0); i >= 0; i = combinedCases.nextSetBit(i+1)) {
			caseCarrierIDs.append( this.searcher.caseInfo[i].getIND_ID()+",");
		}
		return caseCarrierIDs.toString();
	}
	/**
	 * GetControlCarrierIDs lists all controls who carry every variable of the combination. 
	 * Only the first four variables are taken into account.
	 * @param variableArray	coded variables 
	 * @return comma separated IDs of the control carriers
	 */
	private String getControlCarrierIDs(int variableArray[]) {
		/** get all carriers for the genotypes given*/
		BitSet combinedControls=new BitSet();
				switch(variableArray.length) {
					case 1:
						combinedControls= searcher.snpIndices.getControlCarrierIndex(variableArray[0]);
						break;
					case 2:
						combinedControls= searcher.snpIndices.getControlCarrierIndex(variableArray[0]);	
						BitSet controls2=searcher.snpIndices.getControlCarrierIndex(variableArray[1]);
						combinedControls.and(controls2);
						break;
					case 3:
						combinedControls= searcher.snpIndices.getControlCarrierIndex(variableArray[0]);	
						controls2=searcher.snpIndices.getControlCarrierIndex(variableArray[1]);
						BitSet controls3=searcher.snpIndices.getControlCarrierIndex(variableArray[2]);
						combinedControls.and(controls2);
						combinedControls.and(controls3);
						break;
					case 4:
					default:
						combinedControls= searcher.snpIndices.getControlCarrierIndex(variableArray[0]);	
						controls2=searcher.snpIndices.getControlCarrierIndex(variableArray[1]);
						controls3=searcher.snpIndices.getControlCarrierIndex(variableArray[2]);
						BitSet controls4=searcher.snpIndices.getControlCarrierIndex(variableArray[3]);
						combinedControls.and(controls2);
						combinedControls.and(controls3);
						combinedControls.and(controls4);				
				}
		/** create the full IDs string*/
		StringBuffer controlCarrierIDs=new StringBuffer();
		// Bit positions index controlInfo. Every ID is followed by a comma, and an empty set
		// yields an empty column.
		for (int i = combinedControls.nextSetBit(0); i >= 0; i = combinedControls.nextSetBit(i+1)) {
		    controlCarrierIDs.append( this.searcher.controlInfo[i].getIND_ID()+",");
		}
		return controlCarrierIDs.toString();		
	}
	/**
	 * variables are coded as 2*SNP+INHERITANCE 
	 * where INHERITANCE = 0 for dominant and 1 for recessive
	 * only the first two variables are described
	 * @param variableArray coded SNPs
	 * @return SNP number, mode (d|r) and SNP description for each of the two variables, tab separated
	 */
	private String getSNPDetailsfromVariables(int variableArray[]) {
		StringBuffer interactionString=new StringBuffer();
		// At least two variables are required. A longer combination is still described by its
		// first two only.
		for (int varNo=0;varNo<2;varNo++) {
			/**assume implicit coding SNPvarNo*2+INHERITANCE*/
			int snpNo=variableArray[varNo]/2;
			char mode=variableArray[varNo]%2==0?'d':'r';
			interactionString.append((snpNo+1)+","+mode+","   //dominant or recessive
					+this.searcher.snpList[snpNo].toString()+"\t");
		}	
		return interactionString.toString();
	}
	
	/**
	 * computes the expected counts of a 2x2 table from its marginal frequencies,
	 * assuming independence of rows and columns
	 * @param observed 2x2 observed counts
	 * @return 2x2 expected counts
	 */
	private double[][] computeExpectations(int observed[][]) {
		double expectations[][]=new double[2][2];
		// n is the table total. When it is 0, P and Q are 0/0 in double arithmetic, so NaN, and
		// every expectation is NaN rather than an exception being thrown.
		int n = (observed[1][1]+observed[1][0])+(observed[0][1]+observed[0][0]);
		double P=(double) (observed[1][1]+observed[1][0])/n;
		double Q=(double) (observed[1][1]+observed[0][1])/n;
		// For example, observed [0][0]=10, [0][1]=20, [1][0]=30, [1][1]=40 gives n=100, P=0.7 and
		// Q=0.6, so the expectations are 42, 28, 18 and 12.
		expectations[1][1] = P*Q*n;
		expectations[1][0] = P*(1-Q)*n;
		expectations[0][1] = (1-P)*Q*n;
		expectations[0][0] = (1-P)*(1-Q)*n;
		return expectations;

	}

	/**
 	 * getCaseAndControlDisequilibria 
 	 * computes the normalized disequilibrium (Dprime) for cases and controls.
	 * @param expectedCaseCarriers 2-D matrix of expected carriers in cases only
	 * @param noOfCaseCarriers 2-D matrix of observed carriers in cases only
	 * @param expectedControlCarriers 2-D matrix of expected carriers in controls only
	 * @param noOfControlCarriers 2-D matrix of observed  carriers in controls only
	 * @return double array of [2] which contain scores for cases and controls respectively, -999 if any required expectation is zero.
	 */
		private double[] getCaseAndControlDisequilibria(double expectedCaseCarriers[][],int noOfCaseCarriers[][], double expectedControlCarriers[][], int noOfControlCarriers[][]) {
		
		// check for div by 0 errors
		double Dprime_cases=-999;
		double Dprime_controls=-999;
		// Both the [1][1] and [0][0] expectations must be positive, which forces 0 < P < 1 and 0 <
		// Q < 1 for both groups, so no Dmax below can be zero. An all-zero table gives NaN
		// expectations, fails this test, and leaves both scores at -999.
		if (expectedCaseCarriers[1][1] > 0 && expectedCaseCarriers[0][0] > 0 && expectedControlCarriers[1][1] > 0 && expectedControlCarriers[0][0] > 0) {

			/* cases */
			double P=(expectedCaseCarriers[1][1] + expectedCaseCarriers[1][0]) /	searcher.userParams.getNumber_of_cases();
			double Q=(expectedCaseCarriers[1][1] + expectedCaseCarriers[0][1]) /	searcher.userParams.getNumber_of_cases();
			//disequilibria
			double Dcases= (noOfCaseCarriers[1][1] - expectedCaseCarriers[1][1])
			/ (searcher.userParams.getNumber_of_cases());
			
			// the maximum depends on the sign of Dcases
			double Dcases_max = 0;
			// A negative D is bounded by min(PQ,(1-P)(1-Q)) and a positive one by
			// min(P(1-Q),(1-P)Q), so Dprime stays within [-1,1]. For example, observed 10/20/30/40
			// with 100 cases gives P=0.7, Q=0.6, D=(40-42)/100=-0.02, Dmax=0.12 and
			// Dprime=-0.1667. D=0 takes this branch and yields 0.
			if (Dcases <= 0) {
				Dcases_max = Math.min(P*Q, (1-P)*(1-Q));
			} else {
				Dcases_max = Math.min(P*(1-Q), (1-P)*Q);
			}
			Dprime_cases = Dcases/Dcases_max;
			
			/* controls */
			double p=(expectedControlCarriers[1][1] + expectedControlCarriers[1][0])
			/ (searcher.userParams.getNumber_of_controls());
			double q=(expectedControlCarriers[1][1] + expectedControlCarriers[0][1])
			/ (searcher.userParams.getNumber_of_controls());
			//disequilibria
			double Dcontrols = (noOfControlCarriers[1][1] - expectedControlCarriers[1][1])
			/ (searcher.userParams.getNumber_of_controls());

			// the maximum depends on the sign of Dcontrols
			double Dcontrols_max = 0;
			if (Dcontrols <= 0) {
				Dcontrols_max = Math.min(p*q, (1-p)*(1-q));
			} else {
				Dcontrols_max = Math.min(p*(1-q), (1-p)*q);
			}
			Dprime_controls = Dcontrols/Dcontrols_max;
			
		} // end if statement for zero expectations
		
		return new double[]{Dprime_cases,Dprime_controls};
	}
	
	/**
	 * Full output: SNP details, expected and observed counts and p-values for cases and controls,
	 * Dprime for cases and controls, case IDs and control IDs
	 * @param variableArray Coded variables  
	 * @param noOfCaseCarriers 2-D matrix of carriers in cases only
	 * @param noOfControlCarriers 2-D matrix of controls only
	 * @param pvalueCaseOnly case only p-value
	 * @param pvalueCaseControl case-control p-value
	 */
	private synchronized void WriteOutputFull(int variableArray[],double expectedCaseCarriers[][], int noOfCaseCarriers[][],
			double pvalueCaseOnly, double expectedControlCarriers[][], int noOfControlCarriers[][],
			double pvalueCaseControl) throws IOException {
		/* generate a textual representation for the selected SNPs*/
		String interactionString=getSNPDetailsfromVariables(variableArray);
		// disequilibria
		double[] disequilibria = this.getCaseAndControlDisequilibria(expectedCaseCarriers, noOfCaseCarriers, expectedControlCarriers, noOfControlCarriers);
		
		/* IDs holding everybody with the variant in the given SNPs */
		String caseIDs = this.getCaseCarrierIDs(variableArray);
		String controlIDs = this.getControlCarrierIDs(variableArray);
		
		// Each 2x2 block is written in the order [0][0]/[0][1]/[1][0]/[1][1], and the columns are
		// tab separated.
		this.bwriter.write(interactionString+	
				doubleF.format(expectedCaseCarriers[0][0])+"/"+doubleF.format(expectedCaseCarriers[0][1])+"/"
				+doubleF.format(expectedCaseCarriers[1][0])+"/"+doubleF.format(expectedCaseCarriers[1][1])+"\t"
				+noOfCaseCarriers[0][0]+"/"+noOfCaseCarriers[0][1]+"/"+noOfCaseCarriers[1][0]+"/"+noOfCaseCarriers[1][1]+"\t"
				+ scientificF.format(pvalueCaseOnly)+"\t"
				// controls
				+ doubleF.format(expectedControlCarriers[0][0])+"/"+doubleF.format(expectedControlCarriers[0][1])+"/"
				+doubleF.format(expectedControlCarriers[1][0])+"/"+doubleF.format(expectedControlCarriers[1][1])+"\t"
				+noOfControlCarriers[0][0]+"/"+noOfControlCarriers[0][1]+"/"+noOfControlCarriers[1][0]+"/"+noOfControlCarriers[1][1]+"\t"
				+ scientificF.format(pvalueCaseControl)+"\t"
				// disequilibria
				+ twiceDoubleF.format(disequilibria[0])+"\t"+ twiceDoubleF.format(disequilibria[1])+"\t"
				// carrier IDs
				+caseIDs+"\t"+controlIDs+"\n");
		
		// Flushing after every row puts it in the file even if Close is never reached.
		this.bwriter.flush();
	}
	/**
	 * Reduced output - don't print case/control IDs	 
	 * SNP details, expected and observed counts and p-values for cases and controls,
	 * Dprime for cases and controls
	 * @param variableArray Coded variables  
	 * @param noOfCaseCarriers 2-D matrix of carriers in cases only
	 * @param noOfControlCarriers 2-D matrix of controls only
	 * @param pvalueCaseOnly case only p-value
	 * @param pvalueCaseControl case-control p-value
	 */
	private synchronized void WriteOutputNormal(int variableArray[],double expectedCaseCarriers[][], int noOfCaseCarriers[][],
			double pvalueCaseOnly, double expectedControlCarriers[][], int noOfControlCarriers[][],
			double pvalueCaseControl) throws IOException {
		
	//write SNP details 
		String interactionString=getSNPDetailsfromVariables(variableArray);
		// disequilibria
		double[] disequilibria = this.getCaseAndControlDisequilibria(expectedCaseCarriers, noOfCaseCarriers, expectedControlCarriers, noOfControlCarriers);
		
		this.bwriter.write(interactionString+	
				doubleF.format(expectedCaseCarriers[0][0])+"/"+doubleF.format(expectedCaseCarriers[0][1])+"/"
				+doubleF.format(expectedCaseCarriers[1][0])+"/"+doubleF.format(expectedCaseCarriers[1][1])+"\t"
				+noOfCaseCarriers[0][0]+"/"+noOfCaseCarriers[0][1]+"/"+noOfCaseCarriers[1][0]+"/"+noOfCaseCarriers[1][1]+"\t"
				+ scientificF.format(pvalueCaseOnly)+"\t"
				// controls
				+ doubleF.format(expectedControlCarriers[0][0])+"/"+doubleF.format(expectedControlCarriers[0][1])+"/"
				+doubleF.format(expectedControlCarriers[1][0])+"/"+doubleF.format(expectedControlCarriers[1][1])+"\t"
				+noOfControlCarriers[0][0]+"/"+noOfControlCarriers[0][1]+"/"+noOfControlCarriers[1][0]+"/"+noOfControlCarriers[1][1]+"\t"
				+ scientificF.format(pvalueCaseControl)+"\t"
				// disequilibria
				+ twiceDoubleF.format(disequilibria[0])+"\t"+ twiceDoubleF.format(disequilibria[1])+"\n"
				);
		
		this.bwriter.flush();
	}
	/**
	 * Reduced output - don't print case/control IDs	 
	 * like the normal output, but with the control Dprime written before the case Dprime
	 * @param variableArray 
	 * @param noOfCaseCarriers
	 * @param noOfControlCarriers
	 * @param pvalueCaseOnly
	 * @param pvalueCaseControl
	 */
	private synchronized void WriteOutputBrief(int variableArray[],double expectedCaseCarriers[][], int noOfCaseCarriers[][],
			double pvalueCaseOnly, double expectedControlCarriers[][], int noOfControlCarriers[][],
			double pvalueCaseControl) throws IOException {

		String interactionString=getSNPDetailsfromVariables(variableArray);
		// disequilibria
		double[] disequilibria = this.getCaseAndControlDisequilibria(expectedCaseCarriers, noOfCaseCarriers, expectedControlCarriers, noOfControlCarriers);
				
		// Brief rows swap the Dprime columns relative to normal rows, so readers must know which
		// verbosity produced a file.
		this.bwriter.write(interactionString+	
				doubleF.format(expectedCaseCarriers[0][0])+"/"+doubleF.format(expectedCaseCarriers[0][1])+"/"
				+doubleF.format(expectedCaseCarriers[1][0])+"/"+doubleF.format(expectedCaseCarriers[1][1])+"\t"
				+noOfCaseCarriers[0][0]+"/"+noOfCaseCarriers[0][1]+"/"+noOfCaseCarriers[1][0]+"/"+noOfCaseCarriers[1][1]+"\t"
				+ scientificF.format(pvalueCaseOnly)+"\t"
				+ doubleF.format(expectedControlCarriers[0][0])+"/"+doubleF.format(expectedControlCarriers[0][1])+"/"
				+doubleF.format(expectedControlCarriers[1][0])+"/"+doubleF.format(expectedControlCarriers[1][1])+"\t"
				+noOfControlCarriers[0][0]+"/"+noOfControlCarriers[0][1]+"/"+noOfControlCarriers[1][0]+"/"+noOfControlCarriers[1][1]+"\t"
				+ scientificF.format(pvalueCaseControl)+"\t"
				// disequilibria: controls first, then cases
				+ twiceDoubleF.format(disequilibria[1])+"\t"+ twiceDoubleF.format(disequilibria[0])+"\n"
				);
		
		this.bwriter.flush();
	}
	
	/**
	 * The public writer dispatches values to functions writing the actual output table based on the verbosity of the output.
	 * @param variableArray	Coded variables for the interaction being output
	 * @param noOfCaseCarriers 2x2 matrix holding observed carrier counts in cases
	 * @param pvalueCaseOnly significance score for genotypes of carriers in the Cases only
	 * @param noOfControlCarriers 2x2 matrix holding observed carrier counts in controls
	 * @param pvalueCaseControl significance score for genotypes of carriers in Cases and controls
	 */
	public void WriteOutput(int variableArray[], int noOfCaseCarriers[][],double pvalueCaseOnly, int noOfControlCarriers[][], double pvalueCaseControl) {
		// compute expectations
		double[][] expectedCaseCarriers = this.computeExpectations(noOfCaseCarriers);
		// Expectations are computed before the synergy test because that test needs them.
		double[][] expectedControlCarriers = this.computeExpectations(noOfControlCarriers);
		
		/* report only interactions which are synergistic */
		if (this.searcher.userParams.getSynergyOnly())
		{
			double[] disequilibria = this.getCaseAndControlDisequilibria(expectedCaseCarriers, noOfCaseCarriers, expectedControlCarriers, noOfControlCarriers);
			// skip if the disequilibrium score in cases is less than the score in controls
			if (disequilibria[0] - disequilibria[1] < 0)
				return;
		}
		
		
		// The dispatch is not synchronized itself. Each row stays whole because the write methods
		// it calls are.
		try {
			// Verbosity 0 gives brief output, 1 gives normal output, and any other value, negative
			// ones included, gives full output with IDs.
			switch(this.searcher.userParams.getVerboseState()) {
				case 0:
					/* brief output, no IDs */
					this.WriteOutputBrief(variableArray,expectedCaseCarriers, noOfCaseCarriers, pvalueCaseOnly, expectedControlCarriers, noOfControlCarriers, pvalueCaseControl);
					break;
				case 1:
					/* normal output, no IDs */
					this.WriteOutputNormal(variableArray,expectedCaseCarriers, noOfCaseCarriers, pvalueCaseOnly, expectedControlCarriers, noOfControlCarriers, pvalueCaseControl);
					break;
				default:
					this.WriteOutputFull(variableArray,expectedCaseCarriers, noOfCaseCarriers, pvalueCaseOnly, expectedControlCarriers, noOfControlCarriers, pvalueCaseControl);
					break;
			}
		} catch (IOException e) {
			// A failed write is only printed. That row is lost, and the caller carries on with the
			// next one.
			e.printStackTrace();
		}
		
	}

	/*	 
	*  print a matrix of minus log10 p-values with row and column labels
	*/
	public void writeOutputMatrix(double[][] pvalueMatrix, String[][] rowAndColLabels)
	        throws IOException {		
		
		
		// The leading tab leaves the corner cell empty so the labels sit above their columns. With
		// no column labels, the header line gets no newline.
		this.bwriter.write("\t");
		for( int col = 0; col < rowAndColLabels[1].length; col++ ) {
			this.bwriter.write(rowAndColLabels[1][col]);
			if (col != rowAndColLabels[1].length - 1)
				this.bwriter.write("\t");
			else
				this.bwriter.write("\n");
		}
		for( int i = 0; i < pvalueMatrix.length; i++ ) {
			// rowAndColLabels[0] needs at least as many entries as pvalueMatrix has rows.
			this.bwriter.write(rowAndColLabels[0][i] + "\t");
	        for( int j = 0; j < pvalueMatrix[i].length; j++ ) {
	        	// minus log10 of p-value
	        	this.bwriter.write(-Math.log10(pvalueMatrix[i][j]) + "\t");
	        }
	        this.bwriter.write("\n");
	    }
	}

	
	/*
	 * writeOutputClustered:
	 * write output in clustering mode including the count of nearby hits
	 */
	
	synchronized public void WriteOutputClustered(int variableArray[], int noOfCaseCarriers[][],
			double pvalueCaseOnly, int noOfControlCarriers[][], double pvalueCaseControl, Integer countOfNearbyHits) throws IOException {
		
		// compute expectations
		double[][] expectedCaseCarriers = this.computeExpectations(noOfCaseCarriers);
		double[][] expectedControlCarriers = this.computeExpectations(noOfControlCarriers);
		
		
		int order = variableArray.length;
		
		String interactionString=getSNPDetailsfromVariables(variableArray);
		// disequilibria
		double[] disequilibria = this.getCaseAndControlDisequilibria(expectedCaseCarriers, noOfCaseCarriers, expectedControlCarriers, noOfControlCarriers);
		
		// Orders other than 2 or 3 write nothing but still flush. Even for order 3,
		// interactionString covers only the first two variables.
		switch (order) {
			case 2:
				this.bwriter.write(interactionString+	
						doubleF.format(expectedCaseCarriers[0][0])+"/"+doubleF.format(expectedCaseCarriers[0][1])+"/"
						+doubleF.format(expectedCaseCarriers[1][0])+"/"+doubleF.format(expectedCaseCarriers[1][1])+"\t"
						+noOfCaseCarriers[0][0]+"/"+noOfCaseCarriers[0][1]+"/"+noOfCaseCarriers[1][0]+"/"+noOfCaseCarriers[1][1]+"\t"
						+ scientificF.format(pvalueCaseOnly)+"\t"
						// controls
						+ doubleF.format(expectedControlCarriers[0][0])+"/"+doubleF.format(expectedControlCarriers[0][1])+"/"
						+doubleF.format(expectedControlCarriers[1][0])+"/"+doubleF.format(expectedControlCarriers[1][1])+"\t"
						+noOfControlCarriers[0][0]+"/"+noOfControlCarriers[0][1]+"/"+noOfControlCarriers[1][0]+"/"+noOfControlCarriers[1][1]+"\t"
						+ scientificF.format(pvalueCaseControl)+"\t"
						// disequilibria
						+ twiceDoubleF.format(disequilibria[0])+"\t"+ twiceDoubleF.format(disequilibria[1])+"\t"
						// number of nearby hits
						+ countOfNearbyHits+"\n");
				break;
			case 3:
				// Order 3 writes expectations and p-values with Double.toString, so these columns
				// are unrounded, unlike the order-2 rows.
				this.bwriter.write(interactionString 
						+ expectedCaseCarriers[0][0]+"/"+expectedCaseCarriers[0][1]+"/"+expectedCaseCarriers[1][0]+"/"+expectedCaseCarriers[1][1]+"\t"
						+ noOfCaseCarriers[0][0]+"/"+noOfCaseCarriers[0][1]+"/"+noOfCaseCarriers[1][0]+"/"+noOfCaseCarriers[1][1]+"\t"
						+ pvalueCaseOnly+"\t"
						// controls
						+ expectedControlCarriers[0][0]+"/"+expectedControlCarriers[0][1]+"/"+expectedControlCarriers[1][0]+"/"+expectedControlCarriers[1][1]+"\t"
						+ noOfControlCarriers[0][0]+"/"+noOfControlCarriers[0][1]+"/"+noOfControlCarriers[1][0]+"/"+noOfControlCarriers[1][1]+"\t"
						+ pvalueCaseControl+"\t"
						// disequilibria
						+ twiceDoubleF.format(disequilibria[0])+"\t"+ twiceDoubleF.format(disequilibria[1])+"\t"
						// number of nearby hits
						+ countOfNearbyHits+"\n");
				break;
			
		}
		this.bwriter.flush();
	}
	
	/**
	 * close flushes the internal buffers and closes the writer
	 */
	synchronized public void Close() throws IOException {
		this.bwriter.flush();
		this.bwriter.close();
	}

}
