// Stand-in do Scanner da biblioteca TWAIN/SANE da mmscomputing (não servida por registro): não há
// scanner ligado, então select e acquire lançam exceção e quem chama segue o caminho sem dispositivo.
package uk.co.mmscomputing.device.scanner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Scanner {

	private final List<ScannerListener> ouvintes = new ArrayList<>();

	private Scanner() {
	}

	public static Scanner getDevice() {
		return new Scanner();
	}

	public void addListener(ScannerListener ouvinte) {
		ouvintes.add(ouvinte);
	}

	public void select(String nome) throws IOException {
		throw new IOException("Nenhum scanner disponível: " + nome);
	}

	public void acquire() throws IOException {
		throw new IOException("Nenhum scanner disponível");
	}
}
