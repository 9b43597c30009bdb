// Stand-in for Parallel Java's edu.rit.numeric.Statistics, which no registry serves.
// It holds only the call that SixPac makes and hands the work on to commons-math3.
package edu.rit.numeric;

import org.apache.commons.math3.special.Gamma;

public class Statistics {

	/**
	 * Upper-tail probability of a chi-square distribution with df degrees of freedom at x.
	 * commons-math3's chi-square distribution is the regularized gamma P(df/2, x/2); its
	 * complement Q is taken directly, so that small p-values keep their precision.
	 */
	public static double chiSquarePvalue(double df, double x) {
		if (x == Double.POSITIVE_INFINITY) {
			return 0.0; // commons-math3's continued fraction does not converge there
		}
		return Gamma.regularizedGammaQ(df / 2.0, x / 2.0);
	}
}
