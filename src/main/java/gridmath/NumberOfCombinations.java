package gridmath;

import preprocessing.WindowingSystem;

/**
 * The number of variable pairs between window i and window j, from the variables that
 * WindowingSystem.makeWindowedGenomesFromData counted in each window.
 */
public class NumberOfCombinations extends CaseMatrixBase {

    public NumberOfCombinations(WindowingSystem windowMaker) {
        super(windowMaker, 2);
        int[] counter = windowMaker.counter;
        for (int i = 0; i < counter.length; i++) {
            for (int j = 0; j < counter.length; j++) {
                getMatrix2D()[i][j] = (i == j) ? (double) counter[i] * (counter[i] - 1) / 2 : (double) counter[i] * counter[j];
            }
        }
    }
}
