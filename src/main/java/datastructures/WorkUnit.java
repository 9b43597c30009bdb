package datastructures;

/**
 * The sampling plan for one pair of frequency windows: how many samples to draw for each order k,
 * the power that this reaches, and the number of combinations tested exhaustively and at worst by sampling.
 */
public class WorkUnit {
	private final int[] samplesPerK;
	private final double[] powerPerK;
	private final int[] coordinates;
	private final long exhaustiveCombinations;
	private final double worstCaseCombinations;

	public WorkUnit(final int[] samplesPerK, final double[] powerPerK, final int[] coordinates,
			final long exhaustiveCombinations, final double worstCaseCombinations) {
		this.samplesPerK = samplesPerK;
		this.powerPerK = powerPerK;
		this.coordinates = coordinates;
		this.exhaustiveCombinations = exhaustiveCombinations;
		this.worstCaseCombinations = worstCaseCombinations;
	}

	@Override
	public String toString() {
		StringBuilder line = new StringBuilder("windows " + coordinates[0] + "," + coordinates[1] + ":");
		double power = 0;
		for (int k = 0; k < samplesPerK.length; k++) {
			if (samplesPerK[k] != 0) {
				line.append(" k=" + k + " samples=" + samplesPerK[k]);
			}
			power += powerPerK[k];
		}
		line.append(String.format(" power=%.4f exhaustive=%d worstcase=%.1f", power, exhaustiveCombinations,
				worstCaseCombinations));
		return line.toString();
	}
}
