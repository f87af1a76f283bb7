package ch.ethz.bioopera.common;

/**
 * Lets a component supply the parameters for configuring its OS process.
 */
public interface IOperaComponent {
	
	/**
	 * Returns a string of configuration parameters to be used in local machine (OS) process configuration.
	 * 
	 * @return string of blank separated configuration parameters
	 */
	public String getConfigInfo();
	
	
}
