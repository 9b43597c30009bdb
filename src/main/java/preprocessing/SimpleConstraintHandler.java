/*
 * Builds, in its constructor, a matrix over window combinations that turns the count of case
 * carriers needed for significance into a fraction of all cases. A frequency grid feeds the
 * expected cases, expected controls and maximal case counts. Needed cases come from the expected
 * cases and the searcher's significance, then are compared with the total case count, the maximal
 * reachable count and a constant of one before the final scaling. Every matrix shares the
 * windowing system and maximum order taken from the searcher.
 */
package preprocessing;

import datastructures.UserParameters;

import gridmath.CaseMatrixBase;
import gridmath.ExpectedCasesCalculator;
import gridmath.ExpectedControlsCalculator;
import gridmath.FrequencyCalculator;
import gridmath.MatrixOperations;
import gridmath.MaxCaseCalculator;
import gridmath.NeededCaseCalculator;

import pac.SearchDatastructure;

/**
 * Simple constraint handler makes the probability matrix of reaching significance for each combination of windows
 */
public class SimpleConstraintHandler {
    private final UserParameters userParams;
    private final WindowingSystem windowMaker;
    private final SearchDatastructure searcher;

    public CaseMatrixBase getPSignificantMatrix() {
        return pSignificantMatrix;
    }

    /**
     * Builds and computes a new frequency grid on each call, with the same steps as the
     * constructor, instead of returning a stored matrix.
     */
    public CaseMatrixBase getPLEMatrix() {
        CaseMatrixBase pLEMatrix = new FrequencyCalculator(userParams, windowMaker);
        pLEMatrix.compute(MatrixOperations.calculateFrequency, new CaseMatrixBase(windowMaker, userParams.getMaxorder()), true);
        return pLEMatrix;
    }

    private final CaseMatrixBase pSignificantMatrix;

    /**
     * Reads the user parameters and windowing system from the searcher before any grid is built,
     * because every calculator below needs them.
     */
    public SimpleConstraintHandler(SearchDatastructure searcher) throws Exception {
        this.searcher = searcher;
        this.userParams = searcher.userParams;
        this.windowMaker = searcher.windowMaker;

        System.out.println("Making frequency hypergrid ... ");
        FrequencyCalculator frequencyGrid = new FrequencyCalculator(userParams, windowMaker);
        // The frequency grid must be filled first, since the expected cases, expected controls and
        // maximal cases all take it as input.
        frequencyGrid.compute(MatrixOperations.calculateFrequency, new CaseMatrixBase(windowMaker, userParams.getMaxorder()), true);
        System.out.println("Calculating expected Controls and Cases for various allelic combinations ... ");
        ExpectedCasesCalculator expectedCases = new ExpectedCasesCalculator(userParams, windowMaker);
        expectedCases.compute(MatrixOperations.calculateExpectedCases, frequencyGrid, true);

        ExpectedControlsCalculator expectedControls = new ExpectedControlsCalculator(userParams, windowMaker);
        expectedControls.compute(MatrixOperations.calculateExpectedControls, frequencyGrid, true);


        System.out.println("Calculating case carriers needed for significance ... ");
        NeededCaseCalculator neededCases = new NeededCaseCalculator(userParams, windowMaker, searcher.significance);
        neededCases.compute(MatrixOperations.calculateNeededCases, expectedCases, true);

        CaseMatrixBase tooManyCasesForSignificance = new CaseMatrixBase(windowMaker, userParams.getMaxorder(), userParams.getNumber_of_cases());
        neededCases.compute(MatrixOperations.lessThan, tooManyCasesForSignificance, true);

        System.out.println("Screening out SNPs whose maximal overlap will not make significance ... ");
        MaxCaseCalculator maxCases = new MaxCaseCalculator(userParams, windowMaker);
        maxCases.compute(MatrixOperations.calculateMaxCases, frequencyGrid, true);
        // Multiplies the maximal values for each combination by a constant matrix built with the
        // number of cases.
        maxCases.compute(MatrixOperations.matrixMultiply, new CaseMatrixBase(windowMaker, userParams.getMaxorder(), userParams.getNumber_of_cases()), true);

        // Compares needed cases first with the reachable maximum, then with a constant matrix of
        // one.
        neededCases.compute(MatrixOperations.lessThan, maxCases, true);
        neededCases.compute(MatrixOperations.greaterThan, new CaseMatrixBase(windowMaker, userParams.getMaxorder(), 1.0), true);

        System.out.println("Calculating probability matrix assuming interactions at levels needed for significance ...");
        // Uses floating-point division, so 200 cases gives 0.005, which turns counts of needed
        // cases into fractions of all cases.
        double denominator = 1d / userParams.getNumber_of_cases();
        pSignificantMatrix = neededCases.compute(MatrixOperations.matrixMultiply, new CaseMatrixBase(windowMaker, userParams.getMaxorder(), denominator), false);


    }


}
