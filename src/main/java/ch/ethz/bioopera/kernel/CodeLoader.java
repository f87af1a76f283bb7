package ch.ethz.bioopera.kernel;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Custom File System Class Loader. Defines a new class loader that loads
 * classes from files below a given base path. A class x.y is loaded from
 * basePath/x/y.classo ("." is replaced by the file separator). The byte code
 * class files have to have the ending classo instead of class.
 */
public class CodeLoader extends ClassLoader {
	/** The log4j logger. */
	private final static Logger log = Logger.getLogger(CodeLoader.class);

	/** The base path of all class files. */
	private String basePath = "";

	/**
	 * Simple constructor.
	 * 
	 * @param basePath
	 *            The base path defines where the class files will be.
	 */
	public CodeLoader(String basePath) {
		this.basePath = basePath;
	}

	/**
	 * Constructor when having a parent.
	 * 
	 * @param parent
	 *            The parent class loader that has already loaded some classes
	 *            (this one will delegate requests to its parent first).
	 * @param basePath
	 *            The base path of all class files.
	 */
	public CodeLoader(ClassLoader parent, String basePath) {
		// The one-argument constructor uses the system class loader as parent.
		super(parent);
		this.basePath = basePath;
	}

	protected void finalize() {
		log.debug("The ClassLoader just got finalized!");
	}

	/**
	 * Returns the appropriate class.
	 * 
	 * @param className
	 *            The fully qualified name of the class to load.
	 * @return The class instance.
	 */
	protected Class findClass(String className) throws ClassNotFoundException {
		// loadClass calls this only after the parent fails to find the class. A class visible to
		// the parent therefore shadows a .classo of the same name.
		byte[] classData = getTypeFromBasePath(className);

		if (classData == null) {
			log.error(new StringBuffer("Cannot find class ").append(className)
					.toString());
			throw new ClassNotFoundException();
		}

		log.debug(new StringBuffer("findClass ").append(className).append(
				" Loaded ").append(classData.length).append("bytes.")
				.toString());

		return defineClass(className, classData, 0, classData.length);
	}

	/**
	 * Reads the file and prepares it to be converted to the appropriate class
	 * type.
	 * 
	 * @param typeName
	 *            The fully qualified name of the class.
	 * @return A byte array from the class file.
	 */
	private byte[] getTypeFromBasePath(String typeName) {
		// Example: base path "/opt/t" and class a.b.C give /opt/t/a/b/C.classo where the separator
		// is '/'.
		String fileName = basePath + File.separatorChar
				+ typeName.replace('.', File.separatorChar) + ".classo";

		log.error(new StringBuffer("class fileName ").append(fileName)
				.toString());
		FileInputStream fis;
		try {
			fis = new FileInputStream(fileName);
		} catch (FileNotFoundException e) {
			log.error(new StringBuffer("Open error - ").append(e.getMessage())
					.toString());
			// A missing file yields null, which findClass turns into ClassNotFoundException.
			return null;
		}

		BufferedInputStream bis = new BufferedInputStream(fis);
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		try {
			// The whole file is copied into memory one byte at a time through the buffer.
			int b = bis.read();

			while (b != -1) {
				out.write(b);
				b = bis.read();
			}
		} catch (IOException e) {
			log.error(new StringBuffer("Read error - ").append(e.getMessage())
					.toString());
			// On a read error null is returned, so partial content is never passed to defineClass.
			return null;
		} finally {
			try {
				// Closing the buffered stream also closes the underlying FileInputStream.
				bis.close();
			} catch (IOException e) {
			}
		}

		return out.toByteArray();
	}
}
