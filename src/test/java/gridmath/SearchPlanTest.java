/*
 * Checks the stage-1 search plan and the grid rules under it. A planning run prints work units,
 * and each must reach the power asked for. It also covers the copying and in-place forms of the
 * screening comparisons, and the chain of frequency, expected cases and needed cases on the
 * example data, followed into the constraint grids and the optimizer.
 */
package gridmath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import datastructures.UserParameters;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import pac.SearchDatastructure;
import pac.SixPac;

import preprocessing.ParameterOptimizer;
import preprocessing.SimpleConstraintHandler;
import preprocessing.WindowingSystem;

/**
 * The stage-1 search plan, and the grid rules that it rests on.
 */
class SearchPlanTest {
	static final String[] EXAMPLE = {"-raw", "example/example.raw", "-map", "example/example.map", "-plan"};

	@Test
	void planReachesThePowerAskedForInEachWorkUnit() throws Exception {
		// Standard output goes to a buffer so the printed plan can be read back, and finally
		// restores it even when the run throws.
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true));
		try {
			String[] args = Arrays.copyOf(EXAMPLE, EXAMPLE.length + 2);
			args[EXAMPLE.length] = "-power";
			args[EXAMPLE.length + 1] = "0.9";
			assertEquals(0, SixPac.run(args));
		} finally {
			System.setOut(out);
		}
		List<String> workUnits = captured.toString().lines().filter(line -> line.startsWith("windows "))
				.collect(Collectors.toList());
		assertTrue(workUnits.size() > 10);
		// At least one k with nonzero samples must come before power=, whose captured value is the
		// power summed over every k and must reach the 0.9 asked for; a failing line is its own
		// message.
		Pattern power = Pattern.compile(" k=\\d+ samples=\\d+.* power=(\\S+) ");
		for (String workUnit : workUnits) {
			Matcher matcher = power.matcher(workUnit);
			assertTrue(matcher.find(), workUnit);
			assertTrue(Double.parseDouble(matcher.group(1)) >= 0.9, workUnit);
		}
	}

	@Test
	void lessThanAndGreaterThanScreenCellsOutInPlaceOrNot() {
		// Every cell holds 5 except [1][2], which holds 12, against a bound of 10 in every cell;
		// indexing [1][2] needs at least three windows.
		WindowingSystem windows = new WindowingSystem();
		CaseMatrixBase grid = new CaseMatrixBase(windows, 2, 5);
		grid.getMatrix2D()[1][2] = 12;
		CaseMatrixBase bound = new CaseMatrixBase(windows, 2, 10);

		// Into a new grid: 12 < 10 fails, so [1][2] becomes 0, [0][0] keeps 5, and the source grid
		// keeps its 12.
		CaseMatrixBase below = grid.compute(MatrixOperations.lessThan, bound, false);
		assertNotSame(grid, below);
		assertEquals(12, grid.getMatrix2D()[1][2]);
		assertEquals(0, below.getMatrix2D()[1][2]);
		assertEquals(5, below.getMatrix2D()[0][0]);

		// In place: 12 > 10 keeps [1][2], while 5 > 10 fails and zeroes [0][0].
		assertSame(grid, grid.compute(MatrixOperations.greaterThan, bound, true));
		assertEquals(12, grid.getMatrix2D()[1][2]);
		assertEquals(0, grid.getMatrix2D()[0][0]);
	}

	@Test
	void neededCasesAreTheLeastSignificantCountAndPairsThatCannotReachItGetNoWorkUnit() throws Exception {
		SearchDatastructure searcher = new SearchDatastructure(new UserParameters(EXAMPLE));
		searcher.windowMaker.makeWindowedGenomesFromData(searcher);
		searcher.significance.calculatePvalCutoffs(searcher.userParams);

		NeededCaseCalculator needed = new NeededCaseCalculator(searcher.userParams, searcher.windowMaker,
				searcher.significance);
		ExpectedCasesCalculator expected = new ExpectedCasesCalculator(searcher.userParams, searcher.windowMaker);
		FrequencyCalculator frequency = new FrequencyCalculator(searcher.userParams, searcher.windowMaker);
		// Each compute takes the previous grid as its other operand, expected cases getting the
		// frequencies and the needed-case search starting from the expected count, so the three
		// calls must run in this order; calculateFrequency ignores its operand, so the grid is
		// passed itself.
		frequency.compute(MatrixOperations.calculateFrequency, frequency, true);
		expected.compute(MatrixOperations.calculateExpectedCases, frequency, true);
		needed.compute(MatrixOperations.calculateNeededCases, expected, true);

		// windows 30 and 40: 100 cases, 27 and 38 carriers; the least significant co-carrier count
		int coCarriers = (int) needed.getMatrix2D()[30][40];
		double threshold = searcher.significance.getCaseOnlyThreshold(2);
		// The test passes at this count and fails one below it, so this is the least count, the
		// one the calculator's upward search returns first.
		assertTrue(searcher.significance.TestCasesOnly(2, table(coCarriers, 27, 38, 100)) <= threshold);
		assertTrue(searcher.significance.TestCasesOnly(2, table(coCarriers - 1, 27, 38, 100)) > threshold);
		// window 3 (from 0.001): no pair with it makes significance among 100 cases
		assertEquals(Double.POSITIVE_INFINITY, needed.getMatrix2D()[3][30]);

		SimpleConstraintHandler constraints = new SimpleConstraintHandler(searcher);
		double[][] pSignificance = constraints.getPSignificantMatrix().getMatrix2D();
		assertEquals(coCarriers / 100.0, pSignificance[30][40], 1e-12);
		assertEquals(0, pSignificance[3][30]);
		ParameterOptimizer optimizer = new ParameterOptimizer(searcher);
		double[][] pNull = constraints.getPLEMatrix().getMatrix2D();
		// With no significant count the optimizer returns null, so windows 3 and 30 get no work
		// unit.
		assertNull(optimizer.findOptimalSearchParameters(pSignificance[3][30], pNull[3][30], new double[]{0.5, 0.5},
				new int[]{1, 1}, 1, new int[]{3, 30}));
		// a probability so small that no order of interaction gains power
		assertNull(optimizer.findOptimalSearchParameters(1e-9, pNull[30][40], new double[]{0.5, 0.5},
				new int[]{1, 1}, 1, new int[]{30, 40}));
	}

	/**
	 * Laid out as NeededCaseCalculator builds its table; for example, 20 co-carriers with 27 and
	 * 38 carriers among 100 cases give {{55, 18}, {7, 20}}.
	 */
	private static int[][] table(int coCarriers, int carriers1, int carriers2, int cases) {
		return new int[][]{{cases - carriers1 - carriers2 + coCarriers, carriers2 - coCarriers},
				{carriers1 - coCarriers, coCarriers}};
	}
}
