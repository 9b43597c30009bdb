package gridmath;

/**
 * The operations that CaseMatrixBase.compute applies cell by cell to a grid over pairs of frequency windows.
 */
public enum MatrixOperations {
    calculateFrequency, calculateExpectedCases, calculateExpectedControls, calculateNeededCases, calculateMaxCases,
    lessThan, greaterThan, matrixMultiply;
}
