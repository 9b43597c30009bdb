package pac;

/**
 * Makes a key for a configuration of counts, read as the digits of a number in the given base:
 * configurations whose counts all lie below the base get distinct keys.
 */
public class KeyGen {
	private final int base;

	public KeyGen(final int base) {
		this.base = base;
	}

	public double makeKey(final int[] configuration) {
		double key = 0;
		for (int count : configuration) {
			key = key * base + count;
		}
		return key;
	}
}
