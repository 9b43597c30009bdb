/*
 * Turns the command line into settings in one left-to-right pass, then checks that the required
 * inputs and exactly one mode were given. Every problem surfaces as an IllegalArgumentException
 * that carries a message. The parsed values never change after construction. The counts of cases,
 * controls and SNPs start at zero and are filled in through their setters once the data is read,
 * so code that reads them earlier sees zeros.
 */
package datastructures;

/**
 * The options given on the command line, and the numbers of cases, controls and SNPs once the data is read.
 */
public class UserParameters {
	private String rawfilename;
	private String mapfilename;
	private String phenofilename = "";
	private String stage2Output;
	private String hitsfilename;
	private String frqfilename;
	private String mode;

	/**
	 * These defaults hold when an option is absent; an option given twice keeps its last value,
	 * because each case simply assigns.
	 */
	private boolean permute = false;
	private boolean testRare = false;
	private boolean synergyOnly = false;
	private String testName = "R";
	private int verboseState = 1;
	private double significanceThreshold = 1.0;
	private double lenience = 1.0;
	private double power = 0.8;
	private int maxorder = 2;
	private int freqWindows = 79;
	private int span = 0;
	private long numberOfDraws = 0;
	private int allOrTransOrCis = 0;
	private int blockSizeBp = 1000000;

	/**
	 * Zero until they are set from the data that was read.
	 */
	private int number_of_cases;
	private int number_of_controls;
	private int number_of_snps;

	/**
	 * reads the command line; throws IllegalArgumentException for an unknown option, a missing value,
	 * a missing input, output or mode, or more than one mode
	 */
	public UserParameters(final String[] args) {
		// Options that take a value advance arg with ++arg inside their case, so the loop's own
		// increment then moves past the value; for example "-map a.map -plan" reads a.map at index
		// 1 and resumes at index 2 with -plan.
		for (int arg = 0; arg < args.length; arg++) {
			String option = args[arg];
			switch (option) {
				case "-permute": permute = true; break;
				case "-rare": testRare = true; break;
				case "-synergy": synergyOnly = true; break;
				case "-plan": setMode("plan"); break;
				// -hits and -draws both set the mode and read a value. A malformed number here or
				// in any numeric option throws NumberFormatException, which is a subclass of
				// IllegalArgumentException, so it reaches the same handler.
				case "-hits": setMode("hits"); hitsfilename = valueOf(args, ++arg); break;
				case "-draws": setMode("draws"); numberOfDraws = Long.parseLong(valueOf(args, ++arg)); break;
				case "-raw": rawfilename = valueOf(args, ++arg); break;
				case "-map": mapfilename = valueOf(args, ++arg); break;
				case "-pheno": phenofilename = valueOf(args, ++arg); break;
				case "-out": stage2Output = valueOf(args, ++arg); break;
				case "-frq": frqfilename = valueOf(args, ++arg); break;
				case "-test": testName = valueOf(args, ++arg); break;
				case "-span": span = Integer.parseInt(valueOf(args, ++arg)); break;
				case "-drawmode": allOrTransOrCis = Integer.parseInt(valueOf(args, ++arg)); break;
				case "-blocksize": blockSizeBp = Integer.parseInt(valueOf(args, ++arg)); break;
				case "-verbose": verboseState = Integer.parseInt(valueOf(args, ++arg)); break;
				case "-threshold": significanceThreshold = Double.parseDouble(valueOf(args, ++arg)); break;
				case "-lenience": lenience = Double.parseDouble(valueOf(args, ++arg)); break;
				case "-power": power = Double.parseDouble(valueOf(args, ++arg)); break;
				case "-maxorder": maxorder = Integer.parseInt(valueOf(args, ++arg)); break;
				case "-freqwindows": freqWindows = Integer.parseInt(valueOf(args, ++arg)); break;
				// Any token not matched is rejected here, including a stray value such as a file
				// name after a flag that takes none.
				default: throw new IllegalArgumentException("Unknown option: " + option);
			}
		}
		// Checked only after all arguments are read, so options may come in any order.
		if (rawfilename == null || mapfilename == null || mode == null) {
			throw new IllegalArgumentException("-raw, -map and a mode are required.");
		}
		// -plan is the only mode that may run without -out.
		if (stage2Output == null && !mode.equals("plan")) {
			throw new IllegalArgumentException("-out is required with -hits and -draws.");
		}
	}

	/**
	 * arg already points past the option. When the option was the last token, arg equals
	 * args.length and args[arg - 1] names that option, giving for example "-out needs a value.".
	 */
	private static String valueOf(final String[] args, final int arg) {
		if (arg >= args.length) {
			throw new IllegalArgumentException(args[arg - 1] + " needs a value.");
		}
		return args[arg];
	}

	/**
	 * Rejects any second mode, even the same one repeated, so "-plan -plan" also fails.
	 */
	private void setMode(final String newMode) {
		if (mode != null) {
			throw new IllegalArgumentException("One mode at a time: -" + mode + " and -" + newMode + " were given.");
		}
		mode = newMode;
	}

	public String getRawfilename() {
		return rawfilename;
	}

	public String getMapfilename() {
		return mapfilename;
	}

	public String getPhenofilename() {
		return phenofilename;
	}

	public boolean toPermute() {
		return permute;
	}

	public String getMode() {
		return mode;
	}

	public String getHitsfilename() {
		return hitsfilename;
	}

	public String getStage2Output() {
		return stage2Output;
	}

	public String getFrqfilename() {
		return frqfilename;
	}

	public int getFreqWindows() {
		return freqWindows;
	}

	public String getTestName() {
		return testName;
	}

	public boolean toTestRare() {
		return testRare;
	}

	public boolean getSynergyOnly() {
		return synergyOnly;
	}

	public int getVerboseState() {
		return verboseState;
	}

	public double getSignificanceThreshold() {
		return significanceThreshold;
	}

	public double getLenience() {
		return lenience;
	}

	public double getPower() {
		return power;
	}

	public int getMaxorder() {
		return maxorder;
	}

	public int getSpan() {
		return span;
	}

	public long getNumberOfDraws() {
		return numberOfDraws;
	}

	public int getAllOrTransOrCis() {
		return allOrTransOrCis;
	}

	public int getBlockSizeBp() {
		return blockSizeBp;
	}

	public int getNumber_of_cases() {
		return number_of_cases;
	}

	public void setNumber_of_cases(final int number_of_cases) {
		this.number_of_cases = number_of_cases;
	}

	public int getNumber_of_controls() {
		return number_of_controls;
	}

	public void setNumber_of_controls(final int number_of_controls) {
		this.number_of_controls = number_of_controls;
	}

	public int getNumber_of_snps() {
		return number_of_snps;
	}

	public void setNumber_of_snps(final int number_of_snps) {
		this.number_of_snps = number_of_snps;
	}
}
