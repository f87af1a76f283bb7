package ch.ethz.bioopera.kernel;

/**
 * IProgram implementation for a program
 */

public abstract class Program implements IProgram {
	
	/**
	 * Needs a no-argument constructor because ProgramDescriptor creates programs by reflection.
	 */
	public Program() {
	}
	
}
