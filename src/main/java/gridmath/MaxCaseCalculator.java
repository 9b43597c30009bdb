package gridmath;

import datastructures.UserParameters;

import preprocessing.WindowingSystem;

/**
 * calculateMaxCases: the largest co-carrier frequency that a variable of window i and one of window j can
 * have, the smaller of the two windows' upper bounds.
 */
public class MaxCaseCalculator extends CaseMatrixBase {

    public MaxCaseCalculator(UserParameters userParams, WindowingSystem windowMaker) {
        super(windowMaker, userParams.getMaxorder());
    }

    @Override
    protected double calculate(MatrixOperations op, int i, int j, double value, double otherValue) {
        if (op != MatrixOperations.calculateMaxCases) {
            return super.calculate(op, i, j, value, otherValue);
        }
        double[][] bounds = windowMaker.getWindowBoundaries();
        return Math.min(bounds[i][1], bounds[j][1]);
    }
}
