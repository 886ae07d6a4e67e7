/*
 * Defines a QR code component whose text comes from a saved expression or, while that expression
 * is empty, from a fallback value. The expression is offered as an editor property, written as a
 * tag by getAtributos, and read back by setAtributos and by both copiarAtributosDe methods with
 * refresh turned off. paint renders the chosen text through ImagemUtils as a square image.
 */
package evtevex.laboratorio.configurador.componente;

import evtevex.laboratorio.configurador.propriedade.EditorExpressao;
import evtevex.laboratorio.configurador.propriedade.Propriedade;
import evtevex.laboratorio.impressao.componente.CodigoQRCodeImpressao;
import evtevex.laboratorio.util.parsers.ProtocoloCampoImportacao;
import evtevex.util.ImagemUtils;
import evtevex.util.StringUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Map;

/** Componente para insercao de codigo QR */
public class CodigoQRCode extends AbstractComponente {

	/**
	 * One key serves both as the property name and as the saved tag.
	 */
	private static final String EXPRESSAO = "expressao";
	/**
	 * Never null: it starts empty and setExpressao ignores null.
	 */
	private String valorExpressao;
	/**
	 * Fallback text for paint; getAtributos does not save it.
	 */
	private String valor;
	public CodigoQRCode() {
		super();
		setTamanho(new Dimension(40, 40));
		// The dimensions rectangle sits at the origin with the same 40x40 size.
		setDimensoes(new Rectangle(getTamanho()));
		this.valorExpressao = "";
		this.valor = "www.empresa.example";
	}

	/** Retorna o compoonente para digitacao */
	@Override
	public Component getComponenteDigitacao(boolean edicao) {
		// A print component is returned whatever the value of edicao.
		CodigoQRCodeImpressao qrCode = new CodigoQRCodeImpressao();
		qrCode.setDono(this);
		qrCode.setName(this.getNome());
		qrCode.setDimensoes(this.getDimensoes());
		qrCode.setExpressao(this.getExpressao());
		qrCode.setImprimir(this.getImprimir());
		return qrCode;
	}

	/**
	 * Implementacao Componente
	 */
	@Override
	public String getNomeBase() {
		return "CodigoQRCode";
	}

	/**
	 * Implementacao Propriedade
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Propriedade> getPropriedades() {
	    List list = super.getPropriedades();

		if (!modoInterfaceamento()) {
			list.add(new Propriedade(EXPRESSAO, EditorExpressao.class));
		}
		return list;
	}

	/**
	 * Implementacao JComponent
	 */
	@SuppressWarnings("static-access")
	@Override
	public void paint(Graphics g) {
		// Sizes come from getDimensoes, not getWidth or getHeight, and no background is filled.
		Rectangle rec = getDimensoes();
		
		String textoQrCode = this.valorExpressao.isEmpty() ? this.valor : this.valorExpressao;

        BufferedImage imagemQrCode = ImagemUtils.gerarQrCodeImagem(textoQrCode, rec.width, rec.height);

        if (null != imagemQrCode) {
        	// The image is drawn as a square with the smaller side, so 60x40 dimensions give a
        	// 40x40 image at the top-left; a null image draws nothing.
        	int medidaPadrao = rec.width < rec.height ? rec.width : rec.height;
            g.drawImage(imagemQrCode, 0, 0, medidaPadrao, medidaPadrao, null);
        }
	}

	/**
	 * Implementacao Salvar
	 */
	@Override
	public String getAtributos() {
		StringBuilder bui = new StringBuilder(super.getAtributos());

		bui.append(StringUtil.getTag(EXPRESSAO, StringUtil.preencheCData(getExpressao())));

		return bui.toString();
	}

	/**
	 * Implementacao Carregar
	 */
	@Override
	public void setAtributos(String atr) {
		setAtualizar(false);
		// If getValor yields null, the current expression is kept.
		this.setExpressao(StringUtil.getValor(atr, EXPRESSAO));
		super.setAtributos(atr);
		setAtualizar(true);
	}

	public void copiarAtributosDe(String xml) {
		setAtualizar(false);
		setExpressao(StringUtil.getValor(xml, EXPRESSAO));
		super.copiarAtributosDe(xml);
		setAtualizar(true);
	}

	/**
	 * Copia os atributos de outro componente.
	 * 
	 */
	@Override
	public void copiarAtributosDe(Componente comp) {
		setAtualizar(false);
		super.copiarAtributosDe(comp);
		// The expression is copied only from another QR code component; otherwise only the base
		// attributes change.
		if (comp instanceof CodigoQRCode) {
			CodigoQRCode tmp = (CodigoQRCode) comp;
			this.setExpressao(tmp.getExpressao());
		}

		setAtualizar(true);
	}

	public String getExpressao() {
		return valorExpressao;
	}

	public void setExpressao(String expressao) {
		if (expressao != null) {
			this.valorExpressao = expressao;
		}
	}

	@Override
	public Map<String, ProtocoloCampoImportacao> getMapCamposImportacao() {
		return mapCampoImportacao;
	}

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}
}
