/*
 * Settings for lines drawn across the page body: an on/off flag, a flag to follow the result, the
 * X and Y point lists with their line type, and a colour. parseXML fills the fields from a
 * "linhascorpo" block, and getXML writes the same tags in the same nesting, so the output of one
 * can be read back by the other. Booleans are written as "sim"/"nao" and the colour as the integer
 * from getRGB.
 */
package evtevex.laboratorio.configurador.pagina;

import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;

import java.awt.Color;

public class LinhasCorpo {

	public static final String TIPO_INTERVALO = "Intervalo";

	public static final String TIPO_FIXO = "Fixo";

	private boolean habilitar = false;

	private boolean acompanharResultado = false;

	private String linhasX = "";

	private String linhasY = "";

	private String tipoLinhaX = "";

	private String tipoLinhaY = "";

	/**
	 * Null means no colour chosen; getXML then writes an empty "corlinhas" value.
	 */
	private Color cor = null;

	public LinhasCorpo() {
	}

	public Color getCor() {
		return cor;
	}

	public void setCor(Color cor) {
		this.cor = cor;
	}

	public boolean isHabilitar() {
		return habilitar;
	}

	public void setHabilitar(boolean habilitar) {
		this.habilitar = habilitar;
	}

	public String getLinhasX() {
		return linhasX;
	}

	public void setLinhasX(String linhasX) {
		this.linhasX = linhasX;
	}

	public String getLinhasY() {
		return linhasY;
	}

	public void setLinhasY(String linhasY) {
		this.linhasY = linhasY;
	}

	public String getTipoLinhaX() {
		return tipoLinhaX;
	}

	public void setTipoLinhaX(String tipoLinhaX) {
		this.tipoLinhaX = tipoLinhaX;
	}

	public String getTipoLinhaY() {
		return tipoLinhaY;
	}

	public void setTipoLinhaY(String tipoLinhaY) {
		this.tipoLinhaY = tipoLinhaY;
	}

	/**
	 * When the "linhascorpo" block is empty or absent, nothing changes and every field keeps its
	 * current value. The colour is looked up in the whole string passed in rather than in the
	 * block, and is replaced only when its value is numeric; otherwise the previous colour stays.
	 */
	public void parseXML(String xml) {
		String tmp = StringUtil.getValor(xml, "linhascorpo");
		if (!Funcoes.textoVazio(tmp)) {
			this.habilitar = StringUtil.getBoolean(tmp, "habilitarlinhascorpo");
			this.acompanharResultado = StringUtil.getBoolean(tmp, "acompanharresultado");
			if (Funcoes.isNumeric(StringUtil.getValor(xml, "corlinhas"))) {
				this.cor = StringUtil.getColor(xml, "corlinhas");
			}
			// Each axis has its own sub-block holding the line type and the point list under the
			// same tag names, so X and Y are read the same way.
			String linha = StringUtil.getValor(tmp, "linhax");
			this.tipoLinhaX = StringUtil.getValor(linha, "tipolinhas");
			this.linhasX = StringUtil.getValor(linha, "pontoslinhas");
			linha = StringUtil.getValor(tmp, "linhay");
			this.tipoLinhaY = StringUtil.getValor(linha, "tipolinhas");
			this.linhasY = StringUtil.getValor(linha, "pontoslinhas");
		}
	}

	/**
	 * Any exception while building the text is caught and an empty string is returned, so callers
	 * never see an exception from this method.
	 */
	public String getXML() {
		try {
			XMLStringBuilder xml = new XMLStringBuilder();
			xml.abrir("linhascorpo");
			xml.escrever("habilitarlinhascorpo", (habilitar ? "sim" : "nao"));
			xml.escrever("acompanharresultado", (acompanharResultado ? "sim" : "nao"));
			xml.abrir("linhax");
			xml.escrever("pontoslinhas", linhasX);
			xml.escrever("tipolinhas", tipoLinhaX);
			xml.fechar("linhax");
			xml.abrir("linhay");
			xml.escrever("pontoslinhas", linhasY);
			xml.escrever("tipolinhas", tipoLinhaY);
			xml.fechar("linhay");
			xml.escrever("corlinhas", (cor != null ? String.valueOf(cor.getRGB()) : ""));
			xml.fechar("linhascorpo");
			return xml.getXML();
		} catch (Exception e) {
			return "";
		}

	}

	public boolean isAcompanharResultado() {
		return acompanharResultado;
	}

	public void setAcompanharResultado(boolean acompanharResultado) {
		this.acompanharResultado = acompanharResultado;
	}

}
