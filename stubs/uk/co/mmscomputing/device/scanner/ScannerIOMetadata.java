// Stand-in do ScannerIOMetadata da biblioteca TWAIN/SANE da mmscomputing (não servida por registro).
package uk.co.mmscomputing.device.scanner;

import java.awt.image.BufferedImage;

public class ScannerIOMetadata {

	public static final Type ACQUIRED = new Type("ACQUIRED");

	private BufferedImage imagem;

	public BufferedImage getImage() {
		return imagem;
	}

	public static class Type {
		private final String nome;

		private Type(String nome) {
			this.nome = nome;
		}

		@Override
		public String toString() {
			return nome;
		}
	}
}
