package evtevex.laboratorio.triagem.soroteca.util;

/**
 * Orders by row, then column: 1,1 < 1,2 < 2,1. equals and compareTo agree because both use only
 * these two values.
 */
public class Posicao implements Comparable<Posicao> {

	private int linha;

	private int coluna;

	public Posicao(int linha, int coluna) {
		this.linha = linha;
		this.coluna = coluna;
	}

	public int getLinha() {
		return linha;
	}

	public int getColuna() {
		return coluna;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Posicao) {
			Posicao outraPos = (Posicao)obj;
			if (outraPos.getLinha() == this.linha && outraPos.getColuna() == this.coluna) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Equal positions build the same "row,column" text, so they always get the same hash.
		return (linha + "," + coluna).hashCode();
	}

	/**
	 * Compara essa posição levando em conta a ordenação de células da soroteca:
	 * Cabeça de atendimento: 1,1 (linha, coluna)
	 * Cauda de atendimento: 2,1
	 */
	public int compareTo(Posicao outraPos) {

		// Compara as linhas
		if (outraPos.getLinha() > linha) {
			return -1;
		} else if (outraPos.getLinha() < linha) {
			return 1;
		}
		// compara as colunas 
		else {
			if (outraPos.getColuna() > coluna) {
				return -1;
			} else if (outraPos.getColuna() < coluna) {
				return 1;
			} else {
				return 0;
			}
		}
	}

	@Override
	public String toString() {
		return "Linha: " + linha + ", Coluna: " + coluna;
	}
}
