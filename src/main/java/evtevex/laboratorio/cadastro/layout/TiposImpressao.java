/*
 * Lists three print types, each holding a one-letter code, a display description and an icon
 * loaded through ImagemUtils when the enum is initialised. toString returns the description, so
 * Swing components that render these constants show readable text.
 */
package evtevex.laboratorio.cadastro.layout;

import evtevex.util.ImagemUtils;

import javax.swing.ImageIcon;

public enum TiposImpressao {
	GRAFICA("C", "Impressão Gráfica", ImagemUtils.carregaImagemEvtevex( "cadastros/impressaografica.gif")),
	DIRETA( "D", "Impressão Direta", ImagemUtils.carregaImagemEvtevex( "cadastros/impressaodireta.gif")),
	TERMICA( "T", "Impressão Térmica", ImagemUtils.carregaImagemEvtevex( "cadastros/impressaotermica.gif"));

	private String descricao;
	private String codigo;
	private ImageIcon imagem;


	private TiposImpressao(String codigo, String descricao, ImageIcon imagem) {
		this.codigo = codigo;
		this.descricao = descricao;
		this.imagem = imagem;
	}

	/**
	 * @return the descricao
	 */
	public String getDescricao() {
		return descricao;
	}

	/**
	 * @return the codigo
	 */
	public String getCodigo() {
		return codigo;
	}

	/**
	 * @return the imagem
	 */
	public ImageIcon getImagem() {
		return imagem;
	}

	/**
	 * Returns the description rather than the constant name, so lists and combos display
	 * "Impressão Térmica" and not TERMICA.
	 */
	@Override
	public String toString() {
		return descricao;
	}
}
