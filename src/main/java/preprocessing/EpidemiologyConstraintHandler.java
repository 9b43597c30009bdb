/*
 * Declares an empty class with no fields, constructors or methods.
 */
package preprocessing;

public class EpidemiologyConstraintHandler {}
