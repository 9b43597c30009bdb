/*
 * Runs the whole program through SixPac.run as a user would, with command-line options on the
 * example RAW, MAP, hits and phenotype files. It checks exit codes, error text and the
 * tab-separated rows of the output file. rows builds the arguments around a fresh output file and
 * splits what the run wrote, run captures standard error into errors, and sum totals one slashed
 * table field.
 */
package pac;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The modes and options, run through the start as a user runs them, on the example data.
 */
class SixPacTest {
	static final String RAW = "example/example.raw";
	static final String MAP = "example/example.map";
	static final String HITS = "example/example.hits";

	@TempDir
	Path dir;

	/** what the last run wrote to standard error */
	private String errors;

	/**
	 * Standard error is captured for this one call and restored in finally, and errors is set even
	 * when run throws, so each assertion reads only the last call's messages.
	 */
	private int run(String... args) throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setErr(new PrintStream(captured, true));
		try {
			return SixPac.run(args);
		} finally {
			System.setErr(err);
			errors = captured.toString();
		}
	}

	/** runs SixPac on the example with these options and returns the rows of its output file */
	private List<String[]> rows(String... options) throws Exception {
		// Each call gets a fresh output file, so runs within one test never read each other's
		// rows, and a nonzero exit code fails the test.
		Path out = Files.createTempFile(dir, "out", ".txt");
		List<String> args = new ArrayList<>(List.of("-raw", RAW, "-map", MAP, "-out", out.toString()));
		args.addAll(Arrays.asList(options));
		assertEquals(0, run(args.toArray(new String[0])));
		return Files.readAllLines(out).stream().map(line -> line.split("\t")).collect(Collectors.toList());
	}

	private String hitsFile(String... lines) throws Exception {
		return Files.write(Files.createTempFile(dir, "hits", ".txt"), Arrays.asList(lines)).toString();
	}

	/**
	 * Totals a slashed table; for example, 56/44/0/0 gives 100.
	 */
	private static int sum(String counts) {
		return Arrays.stream(counts.split("/")).mapToInt(Integer::parseInt).sum();
	}

	@Test
	void startGivesUsageOrNamesTheMissingFile() throws Exception {
		assertEquals(1, run());
		assertTrue(errors.contains("Usage"));
		// -hits without -out is refused with exit code 1, and a RAW path with no file is named in
		// the error.
		assertEquals(1, run("-raw", RAW, "-map", MAP, "-hits", HITS));
		assertTrue(errors.contains("-out is required"));
		assertEquals(1, run("-raw", "nowhere.raw", "-map", MAP, "-out", dir.resolve("o").toString(), "-hits", HITS));
		assertTrue(errors.contains("nowhere.raw"));
	}

	@Test
	void listedPairsGiveOneRowEachAndTheSameSnpPairHasPvalueOne() throws Exception {
		List<String[]> rows = rows("-hits", HITS);
		assertEquals(4, rows.size());
		String[] planted = rows.get(0);
		assertTrue(planted[0].contains("rs3") && planted[1].contains("rs15"));
		// Fields 3 and 6 hold the case and control tables, 100 individuals each, and field 7 holds
		// the p-value, which is small only for the planted pair.
		assertEquals(100, sum(planted[3]));
		assertEquals(100, sum(planted[6]));
		assertTrue(Double.parseDouble(planted[7]) < 1e-3);
		assertTrue(Double.parseDouble(rows.get(3)[7]) > 1e-3);
		String[] sameSnp = rows.get(2);
		// One SNP's dominant and recessive variables, paired with each other, give p-value 1.
		assertTrue(sameSnp[0].startsWith("7,d,") && sameSnp[1].startsWith("7,r,"));
		assertEquals(1.0, Double.parseDouble(sameSnp[7]));
	}

	@Test
	void aTrailingPvalueFieldIsLeftBehindAndABlankLineIsSkipped() throws Exception {
		// The trailing 0.001 is ignored and the empty line yields no row, so two pairs give two
		// rows.
		List<String[]> rows = rows("-hits", hitsFile("d\trs3\td\trs15\t0.001", "", "d\trs9\td\trs12"));
		assertEquals(2, rows.size());
		assertTrue(rows.get(1)[0].contains("rs9") && rows.get(1)[1].contains("rs12"));
	}

	@Test
	void verboseLevelsAndTheSynergyFilter() throws Exception {
		String[] normal = rows("-hits", HITS).get(0);
		String[] brief = rows("-hits", HITS, "-verbose", "0").get(0);
		String[] full = rows("-hits", HITS, "-verbose", "2").get(0);
		assertEquals(10, normal.length);
		// Verbose 0 swaps fields 8 and 9, and verbose 2 adds two fields, the first of them listing
		// case IDs.
		assertEquals(normal[8], brief[9]);
		assertEquals(normal[9], brief[8]);
		assertEquals(12, full.length);
		String[] caseIDs = full[10].split(",");
		// There is one ID per case carrying both variables, matching the last count of the case
		// table.
		assertEquals(Integer.parseInt(normal[3].split("/")[3]), caseIDs.length);
		assertTrue(caseIDs[0].startsWith("I"));

		// rs10,rs3: D' in cases (-1) below that in controls; rs4,rs5: above
		String hits = hitsFile("d\trs10\td\trs3", "d\trs4\td\trs5");
		assertEquals(2, rows("-hits", hits).size());
		List<String[]> synergistic = rows("-hits", hits, "-synergy");
		// -synergy drops rs10,rs3 and keeps only rs4,rs5.
		assertEquals(1, synergistic.size());
		assertTrue(synergistic.get(0)[0].contains("rs4"));
	}

	@Test
	void pvalueMatrixAroundThePivotPair() throws Exception {
		// -span 1 writes a p-value matrix instead of pair rows, with a header of the SNPs from one
		// before rs15 to one after it and three rows starting at rs2. The cell at [2][2] pairs rs3
		// with rs15 and holds −log10 of the pivot pair's p-value.
		List<String[]> rows = rows("-hits", HITS, "-span", "1");
		assertEquals(4, rows.size());
		assertEquals(List.of("", "rs14,d", "rs15,d", "rs16,d"), Arrays.asList(rows.get(0)));
		assertEquals("rs2,d", rows.get(1)[0]);
		assertEquals("rs3,d", rows.get(2)[0]);
		double pivotPvalue = Double.parseDouble(rows("-hits", HITS).get(0)[7]);
		assertEquals(-Math.log10(pivotPvalue), Double.parseDouble(rows.get(2)[2]), 0.01);
	}

	@Test
	void randomDrawsInEachDrawMode() throws Exception {
		for (int mode = 0; mode <= 2; mode++) {
			// In each variable field, field 2 is the chromosome and field 5 the position. Mode 1
			// must pair different chromosomes or positions at least -blocksize apart; mode 2 must
			// stay on one chromosome within it, at distinct positions; mode 0 is checked only for
			// its 30 rows.
			List<String[]> rows = rows("-draws", "30", "-drawmode", "" + mode, "-blocksize", "250000");
			assertEquals(30, rows.size());
			for (String[] row : rows) {
				String[] first = row[0].split(","), second = row[1].split(",");
				boolean sameChromosome = first[2].equals(second[2]);
				long distance = Math.abs(Long.parseLong(first[5]) - Long.parseLong(second[5]));
				if (mode == 1) {
					assertTrue(!sameChromosome || distance >= 250000, Arrays.toString(row));
				} else if (mode == 2) {
					assertTrue(sameChromosome && distance <= 250000 && distance > 0, Arrays.toString(row));
				}
			}
		}
	}

	@Test
	void phenotypesFromTheRawFileAPhenotypeFileOrPermuted() throws Exception {
		String[] fromPhenoFile = rows("-hits", HITS, "-pheno", "example/example.pheno").get(0);
		// The phenotype file splits the 200 individuals into 69 cases and 131 controls.
		assertEquals(69, sum(fromPhenoFile[3]));
		assertEquals(131, sum(fromPhenoFile[6]));

		String[] carriers = rows("-hits", HITS, "-verbose", "2").get(0);
		String[] permuted = rows("-hits", HITS, "-verbose", "2", "-permute").get(0);
		// Permuting changes which individuals are listed as cases, but all 200 stay counted.
		assertNotEquals(carriers[10], permuted[10]);
		assertEquals(200, sum(permuted[3]) + sum(permuted[6]));
		// the permutation starts from the phenotype file's labels; its unknowns (-9) stay out
		List<String> pheno = Files.readAllLines(Path.of("example/example.pheno"));
		List<String> partlyUnknown = new ArrayList<>(pheno);
		// The last field of the first 50 lines becomes -9, so those individuals drop out and 150
		// remain after permuting.
		for (int i = 0; i < 50; i++) {
			partlyUnknown.set(i, partlyUnknown.get(i).replaceAll("\\S+$", "-9"));
		}
		String[] permutedKnown = rows("-hits", HITS, "-permute", "-pheno",
				Files.write(dir.resolve("unknown.pheno"), partlyUnknown).toString()).get(0);
		assertEquals(150, sum(permutedKnown[3]) + sum(permutedKnown[6]));

		// A phenotype file of 150 lines for 200 individuals makes the run fail with a mismatch
		// message.
		Path shorter = Files.write(dir.resolve("short.pheno"), pheno.subList(0, 150));
		assertEquals(1, run("-raw", RAW, "-map", MAP, "-out", dir.resolve("o").toString(), "-hits", HITS,
				"-pheno", shorter.toString()));
		assertTrue(errors.contains("don't match"));
	}

	@Test
	void eachAssociationTestAndTheRareCells() throws Exception {
		double r = Double.parseDouble(rows("-hits", HITS, "-test", "R").get(0)[7]);
		double d = Double.parseDouble(rows("-hits", HITS, "-test", "D").get(0)[7]);
		double dprime = Double.parseDouble(rows("-hits", HITS, "-test", "Dprime").get(0)[7]);
		double lod = Double.parseDouble(rows("-hits", HITS, "-test", "lod").get(0)[7]);
		double phi = Double.parseDouble(rows("-hits", HITS, "-test", "phi").get(0)[7]);
		for (double p : new double[]{r, d, dprime, lod, phi}) {
			assertTrue(p < 1e-3);
		}
		assertNotEquals(r, d);
		assertNotEquals(d, lod);
		// Dprime_Contrasts scales each group's D by its own maximum: not the D contrast's p-value halved
		assertNotEquals(d / 2, dprime, d * 0.01);
		// phi's contrast gives the D contrast's z-score when cases and controls are as many
		assertEquals(d, phi, d * 0.01);

		// An unknown test name is reported, and the R test's p-value comes out in its place.
		assertEquals(r, Double.parseDouble(rows("-hits", HITS, "-test", "foo").get(0)[7]));
		assertTrue(errors.contains("No such test"));

		// rs2,rs4 recessive: a control cell below 4
		String rare = hitsFile("d\trs2\tr\trs4");
		// Without -rare this pair gets p-value 1; with -rare it gets a p-value between 0 and 0.1.
		assertEquals(1.0, Double.parseDouble(rows("-hits", rare).get(0)[7]));
		double exact = Double.parseDouble(rows("-hits", rare, "-rare").get(0)[7]);
		assertTrue(exact > 0 && exact < 0.1);
		// lod bumps zero cells to one for its own z-score only, not in the counts written out
		assertEquals("56/44/0/0", rows("-hits", HITS, "-test", "lod", "-rare").get(1)[3]);
	}
}
