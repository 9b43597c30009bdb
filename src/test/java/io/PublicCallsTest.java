/*
 * Calls the public readers, writers and statistics helpers directly rather than through a mode.
 * Inputs are written as PLINK-style files into a JUnit temporary directory, and the hits output of
 * a full run is read back as interactions. The tests also cover clustered output rows, the paired
 * asymptotic and exact tests, the rare-combination Poisson test, and the formatting of SNPs and
 * individuals. Each test builds its own reader or SearchDatastructure, so no test relies on
 * another's state.
 */
package io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import datastructures.Individual;
import datastructures.Interaction;
import datastructures.MapfileWrapper;
import datastructures.PhenotypeInfo;
import datastructures.SNPInfo;
import datastructures.UserParameters;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.distribution.PoissonDistribution;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pac.SearchDatastructure;
import pac.SixPac;

import preprocessing.WindowingSystem;

import statistics.D_Contrasts;

/**
 * The public calls that no mode makes.
 */
class PublicCallsTest {
	static final String MAP = "example/example.map";

	@TempDir
	Path dir;

	/**
	 * Writes the lines under name in the temporary directory and returns the file's path as a
	 * string.
	 */
	private String file(String name, String... lines) throws Exception {
		return Files.write(dir.resolve(name), List.of(lines)).toString();
	}

	private UserParameters params(String... options) {
		List<String> args = new ArrayList<>(List.of("-raw", "example/example.raw", "-map", MAP));
		args.addAll(List.of(options));
		return new UserParameters(args.toArray(new String[0]));
	}

	/**
	 * A frequency file with a header and one line per SNP, rs1 to rsN, each with minor allele
	 * frequency 0.1, so every SNP lands in the same pair of windows.
	 */
	private String frqFile(int snps) throws Exception {
		String[] lines = new String[snps + 1];
		lines[0] = " CHR  SNP  A1  A2  MAF  NCHROBS";
		for (int snp = 1; snp <= snps; snp++) {
			lines[snp] = "   1  rs" + snp + "  A  G  0.1  400";
		}
		return file("f" + snps + ".frq", lines);
	}

	@Test
	void frqFileSetsWindowMasksAndMustMatchTheMapFile() throws Exception {
		PlinkFilereader reader = new PlinkFilereader();
		WindowingSystem windows = new WindowingSystem();
		SNPInfo[] snps = reader.readMapfile(MAP);
		UserParameters params = params("-plan", "-frq", frqFile(24));
		BitSet[] masks = reader.readFrqFile(params, windows, snps);
		assertEquals(79, masks.length);
		// whichMask gives the dominant and then the recessive window for frequency 0.1. The last
		// SNP, index 23, has its dominant variable at bit 46 and its recessive variable at bit 47,
		// and each mask holds only its own bit.
		int[] domThenRec = windows.whichMask(0.1);
		assertTrue(masks[domThenRec[0]].get(2 * 23));
		assertTrue(masks[domThenRec[1]].get(2 * 23 + 1));
		assertFalse(masks[domThenRec[0]].get(2 * 23 + 1));

		// Files with one SNP line more or fewer than the MAP file's 24 are rejected with an
		// exception rather than read.
		assertThrows(PlinkFileException.class,
				() -> reader.readFrqFile(params("-plan", "-frq", frqFile(25)), windows, snps));
		assertThrows(PlinkFileException.class,
				() -> reader.readFrqFile(params("-plan", "-frq", frqFile(23)), windows, snps));
	}

	@Test
	void theOtherPlinkReaders() throws Exception {
		PlinkFilereader reader = new PlinkFilereader();
		SNPInfo[] snps = reader.readMapfile(MAP);
		// An existing block file gives true and a path with no file gives false, without an
		// exception.
		assertTrue(reader.readBlockFile(file("blocks", "2 3 4", "6 7"), snps));
		assertFalse(reader.readBlockFile(dir.resolve("none").toString(), snps));

		// The avoid file keeps only each line's first field; the cM file maps each rsid to its
		// third field, dropping chromosome and position.
		assertArrayEquals(new String[]{"rs3", "rs5"}, reader.readAvoidFile(file("avoid", "rs3 x", "rs5")));
		assertArrayEquals(new int[][]{{1, 2, 3}, {4, 5}}, reader.readSignificanceFile(file("sig", "1 2 3", "4 5")));
		assertEquals(Map.of("rs1", 0.5, "rs2", 1.25), reader.readGeneticMapfile(file("cm", "1 rs1 0.5 100", "1 rs2 1.25 200")));

		PhenotypeInfo[] pheno = reader.readPhenofile("example/example.pheno");
		assertEquals(200, pheno.length);
		assertEquals("F200", pheno[199].getFAM_ID());
		assertEquals("I200", pheno[199].getIND_ID());

		BitSet genotypes = PlinkFilereader.StringArrayToBitSet(new String[]{"0", "1", "2", "1 2", "2 2", "1 1", "0 0"});
		BitSet expected = new BitSet();
		expected.set(2);
		expected.set(4, 6);
		expected.set(6);
		expected.set(8, 10);
		assertEquals(expected, genotypes);
	}

	@Test
	void hitsFilesAreReadBack() throws Exception {
		String out = dir.resolve("hits.out").toString();
		assertEquals(0, SixPac.run(new String[]{"-raw", "example/example.raw", "-map", MAP, "-out", out, "-hits",
				"example/example.hits"}));
		List<String> lines = new ArrayList<>(Files.readAllLines(Path.of(out)));
		// A line is put ahead of the run's rows, which then start at index 1; the four rows come
		// back as four interactions.
		lines.add(0, "header");
		Interaction[] interactions = new SxpcFileReader().readProcessedHitsFile(file("processed", lines.toArray(new String[0])));
		assertEquals(4, interactions.length);
		Interaction planted = interactions[0];
		assertArrayEquals(new String[]{"rs3", "rs15"}, planted.getSnpRSID());
		assertArrayEquals(new int[]{3, 15}, planted.getMapfileIndex());
		assertArrayEquals(new int[]{1, 2}, planted.getChromosome());
		assertArrayEquals(new long[]{360000, 620000}, planted.getBpdistance());
		String[] row = lines.get(1).split("\t");
		// The case table is written as [0][0]/[0][1]/[1][0]/[1][1], the order this comparison
		// rebuilds.
		assertEquals(row[3], planted.getObservedCases()[0][0] + "/" + planted.getObservedCases()[0][1] + "/"
				+ planted.getObservedCases()[1][0] + "/" + planted.getObservedCases()[1][1]);
		assertEquals(Double.parseDouble(row[7]), planted.getCaseVsControlPval());
		// The third pair, one SNP's two variables, reads back with p-value 1.
		assertEquals(1.0, interactions[2].getCaseVsControlPval());

		assertArrayEquals(new Integer[]{3, 15}, new SxpcFileReader().readHitsIndexFile(file("index", "3", "15")));
	}

	@Test
	void clusteredOutputTestsAndDataHelpers() throws Exception {
		Path out = dir.resolve("clustered.out");
		SearchDatastructure searcher = new SearchDatastructure(params("-out", out.toString(), "-plan"));
		int[] pair = {4, 28}; // rs3 and rs15, dominant
		int[][] cases = searcher.snpIndices.getObservedCaseCarriers(searcher.userParams, pair);
		int[][] controls = searcher.snpIndices.getObservedControlCarriers(searcher.userParams, pair);
		OutputWriter writer = new OutputWriter(searcher, searcher.significance);
		// The row has 11 fields and ends with the number passed last, 7.
		writer.WriteOutputClustered(pair, cases, 0.01, controls, 0.02, 7);
		writer.Close();
		String[] row = Files.readString(out).trim().split("\t");
		assertEquals(11, row.length);
		assertTrue(row[0].contains("rs3") && row[1].contains("rs15"));
		assertEquals("7", row[10]);
		// A second writer on the same path puts its row after the first, so it is read from the
		// second line; a three-variable interaction still fills 11 fields with the pair's counts.
		writer = new OutputWriter(searcher, searcher.significance);
		writer.WriteOutputClustered(new int[]{4, 28, 10}, cases, 0.01, controls, 0.02, 7);
		writer.Close();
		row = Files.readAllLines(out).get(1).split("\t");
		assertEquals(11, row.length);
		assertEquals(cases[0][0] + "/" + cases[0][1] + "/" + cases[1][0] + "/" + cases[1][1], row[3]);

		// Index 0 of each result pair is the asymptotic p-value and equals the single-test call;
		// index 1 is the exact value.
		double[] caseOnly = searcher.significance.asymptoticAndExact_CaseOnly(2, cases);
		assertEquals(searcher.significance.TestCasesOnly(2, cases), caseOnly[0]);
		assertTrue(caseOnly[1] > 0 && caseOnly[1] < 1e-3);
		double[] caseVsControl = searcher.significance.asymptoticAndExact_CaseVsControl(2, cases, controls);
		assertEquals(searcher.significance.TestCasesVsControls(2, cases, controls), caseVsControl[0]);
		assertTrue(caseVsControl[1] > 0 && caseVsControl[1] < 0.01);

		// upper tail of a Poisson of mean 2 from 5
		assertEquals(0.0527, new D_Contrasts(searcher.userParams).TestRareCombinations(2, 2.0, 5), 1e-4);
		// For mean 2, P(X ≤ 4) = e^−2 (1 + 2 + 2 + 4/3 + 2/3) = 7e^−2 ≈ 0.9473, which gives the
		// 0.0527 above. For mean 6000 and count 6000 the result is instead asserted to equal
		// P(6000 ≤ X ≤ 6010), a bounded window rather than the whole tail.
		PoissonDistribution poisson = new PoissonDistribution(6000);
		assertEquals(poisson.cumulativeProbability(6010) - poisson.cumulativeProbability(5999),
				new D_Contrasts(searcher.userParams).TestRareCombinations(2, 6000.0, 6000), 1e-6);

		// Variables 4 and 5 are the two variables of one SNP and yield it once, so three variables
		// give two SNPs; toString writes chromosome, rsid, cM and position.
		List<SNPInfo> snps = new MapfileWrapper(searcher.snpList).getSNPs(new int[]{4, 5, 28});
		assertEquals(2, snps.size());
		assertEquals("2,rs15,0.0,620000", snps.get(1).toString());

		BitSet genotype = new BitSet();
		genotype.set(0);
		genotype.set(2, 4);
		// The six given strings come first, then one value per SNP for the count of 3, as the
		// expected line shows.
		assertEquals("F1\tI1\tP1\tM1\t1\t2\t1\t2\t0", new Individual("F1", "I1", "P1", "M1", "1", "2", 3, genotype).toString());
	}
}
