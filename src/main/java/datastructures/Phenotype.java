/*
 * Three constants, whose declaration order gives ordinals 0 to 2.
 */
package datastructures;

public enum Phenotype {
	affected, unaffected, missing;
}
