package gridmath;

import datastructures.UserParameters;

import preprocessing.WindowingSystem;

import statistics.SignificanceHelper;

/**
 * calculateNeededCases: the least number of cases co-carrying a variable of window i and one of window j
 * for which the case-only test reaches the case-only threshold of order 2. The 2x2 table keeps the pair's
 * margins (each window's lower bound times the number of cases) and the co-carriers move up from the
 * expected count of the other grid. Where no count reaches significance, the cell is infinite.
 */
public class NeededCaseCalculator extends CaseMatrixBase {
    private final UserParameters userParams;
    private final SignificanceHelper significance;

    public NeededCaseCalculator(UserParameters userParams, WindowingSystem windowMaker, SignificanceHelper significance) {
        super(windowMaker, userParams.getMaxorder());
        this.userParams = userParams;
        this.significance = significance;
    }

    @Override
    protected double calculate(MatrixOperations op, int i, int j, double value, double otherValue) {
        if (op != MatrixOperations.calculateNeededCases) {
            return super.calculate(op, i, j, value, otherValue);
        }
        double[][] bounds = windowMaker.getWindowBoundaries();
        int cases = userParams.getNumber_of_cases();
        int carriers1 = (int) Math.round(bounds[i][0] * cases);
        int carriers2 = (int) Math.round(bounds[j][0] * cases);
        double threshold = significance.getCaseOnlyThreshold(2);

        int first = Math.max((int) Math.ceil(otherValue), carriers1 + carriers2 - cases);
        for (int coCarriers = first; coCarriers <= Math.min(carriers1, carriers2); coCarriers++) {
            int[][] table = new int[2][2];
            table[1][1] = coCarriers;
            table[1][0] = carriers1 - coCarriers;
            table[0][1] = carriers2 - coCarriers;
            table[0][0] = cases - carriers1 - carriers2 + coCarriers;
            if (significance.TestCasesOnly(2, table) <= threshold) {
                return coCarriers;
            }
        }
        return Double.POSITIVE_INFINITY;
    }
}
