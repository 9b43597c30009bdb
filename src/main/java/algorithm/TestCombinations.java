/*
 * Reads a hits file of SNP interactions and recomputes case-only and case-versus-control p-values
 * for them. With a span of zero, each listed pair is tested and its counts and p-values are
 * written as a row of output. With a nonzero span, only the first hit is used as a pivot: every
 * pairing of variables within span markers of each pivot variable is tested, and the case-control
 * p-values are collected into a square matrix labelled by rsid and mode. getSignificance fills the
 * variables field through readHitsFile before anything else uses it, and it closes the output
 * writer when done.
 */
package algorithm;

import datastructures.MapfileWrapper;

import io.OutputWriter;
import io.SxpcFileReader;

import java.io.IOException;
import java.util.Vector;

import pac.SearchDatastructure;

public class TestCombinations {
	private SearchDatastructure searcher;
	private OutputWriter outputter;
	private MapfileWrapper snpSet;
	/**
	 * Raw hits as read from the file; interactionToVariables reads each entry as alternating mode
	 * and rsid strings.
	 */
	private Vector<String[]> variables;

	public TestCombinations(final SearchDatastructure searchDatastructure, final OutputWriter outputWriter)
			throws IOException {
		searcher = searchDatastructure;
		outputter = outputWriter;
		snpSet = new MapfileWrapper(searcher.snpList);
	}

	/**
	 * Ends the process with status 1 if the file cannot be read or yields null, so later code can
	 * assume variables is set.
	 */
	private void readHitsFile(final String hitsFileName) {
		try {
			SxpcFileReader reader = new SxpcFileReader();
			variables = reader.readUnprocessedHitsFile(hitsFileName);
			if (variables == null) {
				System.out.println("Nothing to process.");
				System.exit(1);
			}
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(1);
		}

	}

	/**
	 * A variable index is twice the SNP index plus the mode (0 dominant, 1 recessive), so stepping
	 * by 2 moves to neighbouring SNPs and keeps the mode. For example, span 1 and pivot 10 give
	 * the axis 8, 10, 12.
	 */
	private int[][] getVariablesAroundSpan(final int[] pivotVariables) {
		int totalVariables = searcher.userParams.getSpan() + 1 + searcher.userParams.getSpan();
		int[] Xaxis = new int[totalVariables];
		int[] Yaxis = new int[totalVariables];

		// all variables directly one marker to 3' \ 5' side.
		for (int i = searcher.userParams.getSpan(); i > 0; i--) {
			Xaxis[searcher.userParams.getSpan() - i] = pivotVariables[0] - 2 * i;
			Yaxis[searcher.userParams.getSpan() - i] = pivotVariables[1] - 2 * i;
		}
		// the variables themselves:
		Xaxis[searcher.userParams.getSpan()] = pivotVariables[0];
		Yaxis[searcher.userParams.getSpan()] = pivotVariables[1];
		for (int i = 1; i <= searcher.userParams.getSpan(); i++) {
			Xaxis[searcher.userParams.getSpan() + i] = pivotVariables[0] + 2 * i;
			Yaxis[searcher.userParams.getSpan() + i] = pivotVariables[1] + 2 * i;
		}

		// Builds pairs in row-major order, so pair i*totalVariables+j holds X[i] with Y[j];
		// getSignificance relies on this order to place each p-value back into its matrix cell.
		int[][] variableArray = new int[totalVariables * totalVariables][2];
		for (int i = 0; i < Xaxis.length; i++) {
			for (int j = 0; j < Yaxis.length; j++) {
				variableArray[i * totalVariables + j][0] = Xaxis[i];
				variableArray[i * totalVariables + j][1] = Yaxis[j];
			}
		}
		return variableArray;
	}

	private String[][] getRowAndColLabels(final int[] pivotVariables) {

		String[][] rowAndColLabels = new String[2][2 * searcher.userParams.getSpan() + 1];

		for (int row_var = -2 * searcher.userParams.getSpan(); row_var <= 2 * searcher.userParams.getSpan(); row_var += 2) {
			int currentVariable = pivotVariables[0] + row_var;
			// Maps the offset to an array slot, e.g. span 2 and offset -4 give row 0, and offset
			// +4 gives row 4.
			int row = (2 * searcher.userParams.getSpan() + row_var) / 2;
			String mode = "r";
			// An even variable index is the dominant encoding and an odd one the recessive.
			if (currentVariable % 2 == 0)
				mode = "d";
			rowAndColLabels[0][row] = snpSet.getSNPInfo(currentVariable / 2).getRsid() + "," + mode;
		}

		for (int col_var = -2 * searcher.userParams.getSpan(); col_var <= 2 * searcher.userParams.getSpan(); col_var += 2) {
			int currentVariable = pivotVariables[1] + col_var;
			int col = (2 * searcher.userParams.getSpan() + col_var) / 2;
			String mode = "r";
			if (currentVariable % 2 == 0)
				mode = "d";
			rowAndColLabels[1][col] = snpSet.getSNPInfo(currentVariable / 2).getRsid() + "," + mode;
		}

		return rowAndColLabels;
	}

	public void getSignificance(final String hitsFileName) throws IOException {

		readHitsFile(hitsFileName);

		// get all variables.
		int[][] variableArray = new int[variables.size()][2];
		// Only used when span is nonzero, in which case it is replaced below by a
		// (2*span+1)-square matrix.
		double[][] pvalMatrix = new double[variables.size()][1];

		if (searcher.userParams.getSpan() == 0) {
			for (int hit = 0; hit < variables.size(); hit++) {
				variableArray[hit] = snpSet.interactionToVariables(variables.elementAt(hit));
			}
		} else {
			// if a pivot interaction has been given, perform analyses for a matrix.

			int[] pivotVariables = snpSet.interactionToVariables(variables.elementAt(0));
			variableArray = getVariablesAroundSpan(pivotVariables);
			pvalMatrix = new double[2 * searcher.userParams.getSpan() + 1][2 * searcher.userParams.getSpan() + 1];
		}
		for (int len = 0; len < variableArray.length; len++) {

			// Each pair has two entries, so order is always 2 here.
			int order = variableArray[len].length;

			// get observed genotypes of the cases carrying both variables
			int[][] noOfCaseCarriers = searcher.snpIndices.getObservedCaseCarriers(searcher.userParams,
					variableArray[len]);
			// "... and get a p-value"
			double pvalueCaseOnly = searcher.significance.TestCasesOnly(order, noOfCaseCarriers);

			int[][] noOfControlCarriers = searcher.snpIndices.getObservedControlCarriers(searcher.userParams,
					variableArray[len]);
			// "Testing against controls available data..."
			double pvalueCaseControl = searcher.significance.TestCasesVsControls(order, noOfCaseCarriers,
					noOfControlCarriers);

			// A variable paired with itself, or the dominant and recessive variables of one SNP
			// (2k and 2k+1), is not a real interaction, so its case-control p-value is forced to
			// 1.
			if (variableArray[len][0] == variableArray[len][1]
					|| (((variableArray[len][0] - variableArray[len][1] == 1) && ((variableArray[len][0] % 2 == 1) && (variableArray[len][1] % 2 == 0))) || ((variableArray[len][1] - variableArray[len][0] == 1) && ((variableArray[len][1] % 2 == 1) && (variableArray[len][0] % 2 == 0))))) {
				pvalueCaseControl = 1;
			}

			if (searcher.userParams.getSpan() == 0) {
				// write the results to a hitsfile.
				outputter.WriteOutput(variableArray[len], noOfCaseCarriers, pvalueCaseOnly, noOfControlCarriers,
						pvalueCaseControl);
			} else {
				// Inverts the row-major layout from getVariablesAroundSpan, e.g. span 1 and len 5
				// give cell [1][2].
				pvalMatrix[len / (2 * searcher.userParams.getSpan() + 1)][len
						% (2 * searcher.userParams.getSpan() + 1)] = pvalueCaseControl;
			}

		}
		if (searcher.userParams.getSpan() != 0) {
			// The pivot is derived again from the first hit so the labels line up with the matrix
			// rows and columns.
			int[] pivotVariables = snpSet.interactionToVariables(variables.elementAt(0));
			String[][] rowAndColLabels = getRowAndColLabels(pivotVariables);
			outputter.writeOutputMatrix(pvalMatrix, rowAndColLabels);
		}

		System.out.println("Finished.");
		// Closing here means this object cannot write further output after a single run.
		outputter.Close();

	}
}
