package evtevex.util.impressao;

import evtevex.util.ImagemUtils;

import javax.swing.ImageIcon;

/**
 * Tipo de impressao de um layout. A ordem das constantes e usada em buscas binarias.
 */
public enum TipoImpressao {

	GRAFICA("C", "Impressão Gráfica", "impressaografica.gif"),
	DIRETA("D", "Impressão Direta", "impressaodireta.gif"),
	TERMICA("T", "Impressão Térmica", "impressaotermica.gif");

	private final String codigo;
	private final String descricao;
	private final String imagem;

	private TipoImpressao(String codigo, String descricao, String imagem) {
		this.codigo = codigo;
		this.descricao = descricao;
		this.imagem = imagem;
	}

	public String getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public ImageIcon getImagem() {
		return ImagemUtils.carregaImagemEvtevex(imagem);
	}

	@Override
	public String toString() {
		return descricao;
	}
}
