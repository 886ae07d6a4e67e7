package evtevex.laboratorio.interfaceamento.comunicacao.processararquivo;

import evtevex.laboratorio.Laboratorio;
import evtevex.util.logger.ErrorLogger;

import java.io.File;
import java.io.IOException;

public class ProcessaArquivoComunicacao {

	public ProcessaArquivoComunicacao() {
		super();
	}

	/**
	 * Procura as bibliotecas rxtx nos caminhos de bibliotecas da JVM.
	 * @return true se alguma das bibliotecas foi encontrada
	 */
	public boolean processarArquivoRxtx() {

		try {

			// Procura primeiro em sun.boot.library.path
			String ldpath[] = initializePath("sun.boot.library.path");
			for(String string : ldpath) {
				// Entries containing ".." are never checked.
				if( string.contains("..") ) {
					continue;
				}
				if( loadLibrary("rxtxSerial", string) || loadLibrary("rxtxParallel", string) ) {
					return true;
				}
			}

			// sun.boot.library.path did not work, try java.library.path
			ldpath = initializePath("java.library.path");
			for(String string : ldpath) {
				// This pass also skips any entry containing ".", which includes the "." that
				// initializePath puts in for empty elements.
				if( string.contains(".") || string.contains("..") ) {
					continue;
				}
				if( loadLibrary("rxtxSerial", string) || loadLibrary("rxtxParallel", string) ) {
					return true;
				}
			}
			return false;
		}
		catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível processar dll/so de comunicação.", e.getStackTrace());
			return false;
		}
	}

	/**
	 * Splits a path-list property on File.pathSeparator, for example "a::b" with ":" into ["a",
	 * ".", "b"]. An empty element between two separators becomes ".", and a trailing separator
	 * leaves "" as the last entry. An unset property yields a single "".
	 */
	private static String[] initializePath(String propname) {
		String ldpath = System.getProperty(propname, "");
		String ps = File.pathSeparator;
		int ldlen = ldpath.length();
		// Count the separators in the path
		int i = ldpath.indexOf(ps);
		int n = 0;
		while (i >= 0) {
			n++;
			i = ldpath.indexOf(ps, i + 1);
		}

		// allocate the array of paths - n :'s = n + 1 path elements
		String[] paths = new String[n + 1];

		// Fill the array with paths from the ldpath
		n = i = 0;
		int j = ldpath.indexOf(ps);
		while (j >= 0) {
			if (j - i > 0) {
				paths[n++] = ldpath.substring(i, j);
			} else if (j - i == 0) {
				paths[n++] = ".";
			}
			i = j + 1;
			j = ldpath.indexOf(ps, i);
		}
		paths[n] = ldpath.substring(i, ldlen);
		return paths;
	}

	/**
	 * This checks only that System.mapLibraryName(name) exists as a file in path, for example
	 * librxtxSerial.so on Linux. Nothing is loaded.
	 */
	public boolean loadLibrary(String name, String path) throws IOException {
		String soName = System.mapLibraryName(name);
		File dest = new File(path, soName);
		if (dest.exists() ) {
			return true;
		}
		else 
			return false;
	}

}
