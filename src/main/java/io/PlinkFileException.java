package io;

/** 
 * checked exception for errors concerning plink files
 */
public class PlinkFileException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public PlinkFileException(String message) {
		super(message);
	}
}
