/*
 * Declares an empty class in the statistics package, with no members.
 */
package statistics;

public class ChiSquareTests{
}
