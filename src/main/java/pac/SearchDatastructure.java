package pac;

import datastructures.CarrierIndex;
import datastructures.Individual;
import datastructures.IndividualInfo;
import datastructures.SNPInfo;
import datastructures.UserParameters;

import io.PlinkFileException;
import io.PlinkFilereader;

import java.io.IOException;
import java.util.BitSet;
import java.util.Vector;

import preprocessing.WindowingSystem;

import statistics.SignificanceHelper;

/**
 * The state that every part of the search shares: the options, the MAP file, the genotypes of cases and
 * controls, their carrier index, the significance tests and the frequency windows.
 */
public class SearchDatastructure {
	public final UserParameters userParams;
	public final SNPInfo[] snpList;
	public final BitSet[] caseGenotypes;
	public final BitSet[] controlGenotypes;
	public final IndividualInfo[] caseInfo;
	public final IndividualInfo[] controlInfo;
	public final CarrierIndex snpIndices;
	public final SignificanceHelper significance;
	public final WindowingSystem windowMaker;

	/**
	 * reads the RAW and MAP files, parts cases from controls (by the phenotype file if one was given,
	 * permuted if asked) and indexes the carriers of each variable
	 */
	public SearchDatastructure(final UserParameters userParams) throws IOException, PlinkFileException {
		this.userParams = userParams;
		PlinkFilereader reader = new PlinkFilereader();
		Individual[] allIndividuals = reader.readRawFile(userParams.getRawfilename());
		snpList = reader.readMapfile(userParams.getMapfilename());
		Vector<Individual[]> casesAndControls = reader.segregateCasesAndControls(allIndividuals,
				userParams.getPhenofilename(), userParams.toPermute());
		Individual[] cases = casesAndControls.elementAt(0);
		Individual[] controls = casesAndControls.elementAt(1);

		userParams.setNumber_of_snps(snpList.length);
		userParams.setNumber_of_cases(cases.length);
		userParams.setNumber_of_controls(controls.length);

		caseGenotypes = new BitSet[cases.length];
		caseInfo = new IndividualInfo[cases.length];
		for (int i = 0; i < cases.length; i++) {
			caseGenotypes[i] = cases[i].getGenotype();
			caseInfo[i] = cases[i].getIndividualInfo();
		}
		controlGenotypes = new BitSet[controls.length];
		controlInfo = new IndividualInfo[controls.length];
		for (int i = 0; i < controls.length; i++) {
			controlGenotypes[i] = controls[i].getGenotype();
			controlInfo[i] = controls[i].getIndividualInfo();
		}

		snpIndices = new CarrierIndex(2 * snpList.length);
		for (int variable = 0; variable < 2 * snpList.length; variable++) {
			snpIndices.setCaseCarrierIndex(carriersOf(caseGenotypes, variable), variable);
			snpIndices.setControlCarrierIndex(carriersOf(controlGenotypes, variable), variable);
		}

		significance = new SignificanceHelper(userParams);
		windowMaker = new WindowingSystem();
	}

	/**
	 * @return the individuals, by their position in genotypes, whose genotype has the bit of this variable
	 */
	private static BitSet carriersOf(final BitSet[] genotypes, final int variable) {
		BitSet carriers = new BitSet(genotypes.length);
		for (int i = 0; i < genotypes.length; i++) {
			carriers.set(i, genotypes[i].get(variable));
		}
		return carriers;
	}
}
