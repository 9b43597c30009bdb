/*
 * Turns a grid of co-carrier frequencies into expected case counts by scaling each cell; every
 * other operation falls back to the base grid's behaviour.
 */
package gridmath;

import datastructures.UserParameters;

import preprocessing.WindowingSystem;

/**
 * calculateExpectedCases: the co-carrier frequency of the other grid times the number of cases.
 */
public class ExpectedCasesCalculator extends CaseMatrixBase {
    private final UserParameters userParams;

    public ExpectedCasesCalculator(UserParameters userParams, WindowingSystem windowMaker) {
        super(windowMaker, userParams.getMaxorder());
        this.userParams = userParams;
    }

    @Override
    protected double calculate(MatrixOperations op, int i, int j, double value, double otherValue) {
        if (op != MatrixOperations.calculateExpectedCases) {
            return super.calculate(op, i, j, value, otherValue);
        }
        // The cell's own value is ignored; for example, 0.01 with 2000 cases gives 20. The case
        // count is read on each call, so it must be set before compute runs.
        return otherValue * userParams.getNumber_of_cases();
    }
}
