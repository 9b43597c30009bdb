package gridmath;

import datastructures.UserParameters;

import preprocessing.WindowingSystem;

/**
 * calculateFrequency: the frequency with which a variable of window i and one of window j are carried
 * together under independence (linkage equilibrium), from the windows' lower bounds.
 */
public class FrequencyCalculator extends CaseMatrixBase {

    public FrequencyCalculator(UserParameters userParams, WindowingSystem windowMaker) {
        super(windowMaker, userParams.getMaxorder());
    }

    @Override
    protected double calculate(MatrixOperations op, int i, int j, double value, double otherValue) {
        if (op != MatrixOperations.calculateFrequency) {
            return super.calculate(op, i, j, value, otherValue);
        }
        return windowMaker.getExpectedCases(new int[]{i, j}, 1)[1][1];
    }
}
