/*
 * Keeps two BitSets for each variable index, one marking which cases carry the variable and one
 * marking which controls do, and turns a pair of variables into 2x2 carrier count tables. The
 * setters store the given BitSet itself, while the getters hand back clones, so the count methods
 * can mask and flip their copies without altering the stored index. Both sets for a variable must
 * be set before they are read, since an unset slot is null and cloning it throws a
 * NullPointerException.
 */
package datastructures;

import java.util.BitSet;

public class CarrierIndex {
	/**
	 * Indexed by variable number; bit i is set when case i carries that variable.
	 */
	private BitSet[] caseStatus;
	private BitSet[] controlStatus;

	/**
	 * Array length fixes the valid variable range at 0 to numberOfVariables - 1; every slot starts
	 * null.
	 */
	public CarrierIndex(final int numberOfVariables) {
		caseStatus = new BitSet[numberOfVariables];
		controlStatus = new BitSet[numberOfVariables];
	}

	public void setCaseCarrierIndex(final BitSet caseCarriers, final int variable) {
		caseStatus[variable] = caseCarriers;
	}

	public void setControlCarrierIndex(final BitSet controlCarriers, final int variable) {
		controlStatus[variable] = controlCarriers;
	}

	public BitSet getCaseCarrierIndex(final int variable) {
		return (BitSet) caseStatus[variable].clone();
	}

	public BitSet getControlCarrierIndex(final int variable) {
		return (BitSet) controlStatus[variable].clone();
	}

	/**
	 * Returns counts indexed [first carries][second carries], 1 meaning carrier. With 4 cases,
	 * first = {0,1} and second = {1,2}, case 1 gives [1][1], case 0 gives [1][0], case 2 gives
	 * [0][1] and case 3 gives [0][0], so each cell holds 1.
	 */
	public int[][] getObservedCaseCarriers(final UserParameters userParams, final int[] variableArray) {
		assert (variableArray.length == 2);

		int[][] noOfCaseCarriers = new int[2][2];

		BitSet var1 = getCaseCarrierIndex(variableArray[0]);
		BitSet var1not = (BitSet) var1.clone();
		// Flipping only bits 0 to number_of_cases - 1 makes the complement cover just real cases,
		// not the BitSet's open-ended tail.
		var1not.flip(0, userParams.getNumber_of_cases());

		BitSet var2 = getCaseCarrierIndex(variableArray[1]);
		BitSet var2not = (BitSet) var2.clone();
		var2not.flip(0, userParams.getNumber_of_cases());

		BitSet temp111 = new BitSet(userParams.getNumber_of_cases());
		// Starting each cell from an all-ones mask of exactly the case count clips any stray bits
		// past the last case out of every tally.
		temp111.set(0, userParams.getNumber_of_cases());
		BitSet temp110 = (BitSet) temp111.clone();
		BitSet temp101 = (BitSet) temp111.clone();
		BitSet temp100 = (BitSet) temp111.clone();

		temp111.and(var1);
		temp111.and(var2);

		temp110.and(var1);
		temp110.and(var2not);

		temp101.and(var1not);
		temp101.and(var2);

		temp100.and(var1not);
		temp100.and(var2not);

		noOfCaseCarriers[1][1] = temp111.cardinality();
		noOfCaseCarriers[1][0] = temp110.cardinality();
		noOfCaseCarriers[0][1] = temp101.cardinality();
		noOfCaseCarriers[0][0] = temp100.cardinality();

		return noOfCaseCarriers;

	}

	/**
	 * Same tally as for cases, but over the control sets and bounded by the number of controls.
	 */
	public int[][] getObservedControlCarriers(final UserParameters userParams, final int[] variableArray) {
		assert (variableArray.length == 2);

		int[][] noOfControlCarriers = new int[2][2];

		BitSet var1 = getControlCarrierIndex(variableArray[0]);
		BitSet var1not = (BitSet) var1.clone();
		var1not.flip(0, userParams.getNumber_of_controls());

		BitSet var2 = getControlCarrierIndex(variableArray[1]);
		BitSet var2not = (BitSet) var2.clone();
		var2not.flip(0, userParams.getNumber_of_controls());

		BitSet temp111 = new BitSet(userParams.getNumber_of_controls());
		temp111.set(0, userParams.getNumber_of_controls());
		BitSet temp110 = (BitSet) temp111.clone();
		BitSet temp101 = (BitSet) temp111.clone();
		BitSet temp100 = (BitSet) temp111.clone();

		temp111.and(var1);
		temp111.and(var2);

		temp110.and(var1);
		temp110.and(var2not);

		temp101.and(var1not);
		temp101.and(var2);

		temp100.and(var1not);
		temp100.and(var2not);

		noOfControlCarriers[1][1] = temp111.cardinality();
		noOfControlCarriers[1][0] = temp110.cardinality();
		noOfControlCarriers[0][1] = temp101.cardinality();
		noOfControlCarriers[0][0] = temp100.cardinality();

		return noOfControlCarriers;

	}
}
