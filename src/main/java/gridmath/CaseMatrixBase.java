package gridmath;

import java.util.Arrays;

import preprocessing.WindowingSystem;

/**
 * A grid over pairs of frequency windows: cell [i][j] holds a value for a variable of window i paired
 * with a variable of window j. The calculators that extend it fill its cells from the windows' bounds.
 */
public class CaseMatrixBase {
    protected final WindowingSystem windowMaker;
    private final double[][] matrix2D;

    /**
     * a grid of zeros; maxorder is the order of interaction searched, whose pairs the grid covers
     */
    public CaseMatrixBase(WindowingSystem windowMaker, int maxorder) {
        this(windowMaker, maxorder, 0);
    }

    /**
     * a grid whose every cell holds value
     */
    public CaseMatrixBase(WindowingSystem windowMaker, int maxorder, double value) {
        this.windowMaker = windowMaker;
        int windows = windowMaker.getNoOfWindows();
        matrix2D = new double[windows][windows];
        for (double[] row : matrix2D) {
            Arrays.fill(row, value);
        }
    }

    public double[][] getMatrix2D() {
        return matrix2D;
    }

    /**
     * Applies op cell by cell to this grid and other.
     *
     * @param inPlace true: the result is stored in this grid, which is returned; false: this grid stays as
     *                it was and a new grid holds the result
     */
    public CaseMatrixBase compute(MatrixOperations op, CaseMatrixBase other, boolean inPlace) {
        CaseMatrixBase result = inPlace ? this : new CaseMatrixBase(windowMaker, 2);
        for (int i = 0; i < matrix2D.length; i++) {
            for (int j = 0; j < matrix2D[i].length; j++) {
                result.matrix2D[i][j] = calculate(op, i, j, matrix2D[i][j], other.matrix2D[i][j]);
            }
        }
        return result;
    }

    /**
     * One cell of op for windows i and j. lessThan (greaterThan) keeps the value where it is below (above)
     * the other grid's value and sets it to 0 otherwise, screening that window pair out.
     */
    protected double calculate(MatrixOperations op, int i, int j, double value, double otherValue) {
        switch (op) {
            case lessThan:
                return value < otherValue ? value : 0;
            case greaterThan:
                return value > otherValue ? value : 0;
            case matrixMultiply:
                return value * otherValue;
            default:
                throw new UnsupportedOperationException(op + " is not computed by " + getClass().getSimpleName());
        }
    }
}
