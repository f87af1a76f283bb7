package ch.ethz.bioopera.kernel;

public abstract class DirectoryAbstract implements IDirectory {

	/**
	 * For 3 navigators and 2 dispatchers this gives "3,2,N:3,D:2".
	 */
	public String getNDStats() {
		int cn = -1, cd = -1;
		cn = count("navigator");
		cd = count("dispatcher");
		return new StringBuffer(String.valueOf(cn))
			.append(",")
			.append(cd)
			.append(",N:")
			.append(cn)
			.append(",D:")
			.append(cd).toString();
	}
	
	

}
