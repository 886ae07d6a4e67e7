/*
 * Defines a barcode component for the page designer that keeps a symbology, colors, alignment, a
 * zero-padding width, a database field name and a sample value. The setters for format, padding,
 * sample and size call atualizarTamanho while auto-sizing is on, so the component's width follows
 * the bars drawn for the sample value. getAtributos writes the settings as tags, and setAtributos
 * and copiarAtributosDe read them back with refresh turned off by setAtualizar. paint draws the
 * sample bars in the designer. getComponenteDigitacao hands the same settings to an entry
 * component or a print component.
 */
package evtevex.laboratorio.configurador.componente;

import evtevex.laboratorio.configurador.propriedade.EditorAlinhamentoHorizontal;
import evtevex.laboratorio.configurador.propriedade.EditorBoolean;
import evtevex.laboratorio.configurador.propriedade.EditorCampoBanco;
import evtevex.laboratorio.configurador.propriedade.EditorColor;
import evtevex.laboratorio.configurador.propriedade.EditorFormatoBarra;
import evtevex.laboratorio.configurador.propriedade.EditorInt;
import evtevex.laboratorio.configurador.propriedade.EditorString;
import evtevex.laboratorio.configurador.propriedade.Propriedade;
import evtevex.laboratorio.digitacao.componente.CodigoBarrasDigitacao;
import evtevex.laboratorio.impressao.componente.CodigoBarrasImpressao;
import evtevex.laboratorio.util.parsers.ProtocoloCampoImportacao;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.barras.CodigoBarras25;
import evtevex.util.barras.CodigoBarras39;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.List;
import java.util.Map;

import javax.swing.SwingConstants;

public class CodigoBarrasConf extends AbstractComponente {

	/** Atributos */
	private String valorExemplo = "123";
	/**
	 * While true, format, padding, sample and dimension changes recompute the width from the bars,
	 * and paint leaves out the gray frame.
	 */
	private boolean autoDimen = true;
	/**
	 * 0 draws with CodigoBarras25 and the label "2x5"; 1 draws with CodigoBarras39 and the label
	 * "3x9".
	 */
	private int formato = 0;
	private int alin = SwingConstants.LEFT;
	/**
	 * Width handed to Funcoes.preencheZero for the sample value and to the entry and print
	 * components.
	 */
	private int colZeros = 0;
	private String campoBanco = "";

	public CodigoBarrasConf() {
		super();

		// Starts at 100x40; colors are stored as the Swing foreground and background.
		setTamanho(new Dimension(100, 40));
		setCorDaBarra(Color.black);
		setCorDeFundo(Color.white);
	}

	/**
	 * Implementacao Propriedade
	 */
	@Override
	public List<Propriedade> getPropriedades() {
		List<Propriedade> lista = super.getPropriedades();

		// In interfacing mode the superclass list is returned unchanged, so none of the barcode
		// properties can be edited.
		if (!modoInterfaceamento()) {
			lista.add(new Propriedade("alinhamento horizontal", EditorAlinhamentoHorizontal.class));
			lista.add(new Propriedade("auto dimensionar", EditorBoolean.class));
			lista.add(new Propriedade("cor da barra", EditorColor.class));
			lista.add(new Propriedade("cor de fundo", EditorColor.class));
			lista.add(new Propriedade("formato", EditorFormatoBarra.class));
			lista.add(new Propriedade("campo do banco", EditorCampoBanco.class));
			lista.add(new Propriedade("remover vazio", EditorBoolean.class));
			lista.add(new Propriedade("imprimir", EditorBoolean.class));
			lista.add(new Propriedade("preencher zero", EditorInt.class));
			lista.add(new Propriedade("valor de exemplo", EditorString.class));
		}
		return lista;
	}

	/**
	 * Implementacao Salvar
	 */
	@Override
	public String getAtributos() {
		StringBuilder bui = new StringBuilder(super.getAtributos());

		bui.append(StringUtil.getTag("autoDimensionar", String.valueOf(getAutoDimensionar())));
		// Colors are saved as packed RGB ints, and setAtributos reads them back with
		// StringUtil.getColor.
		bui.append(StringUtil.getTag("corDaBarra", String.valueOf(this.getForeground().getRGB())));
		bui.append(StringUtil.getTag("corDeFundo", String.valueOf(this.getBackground().getRGB())));
		bui.append(StringUtil.getTag("formato", String.valueOf(this.getFormato())));
		bui.append(StringUtil.getTag("campoDoBanco", this.getCampoDoBanco()));
		bui.append(StringUtil.getTag("preencherZero", String.valueOf(this.getPreencherZero())));
		return bui.toString();
	}

	/**
	 * Implementacao Carregar
	 */
	@Override
	public void setAtributos(String atr) {
		// Refresh is held off during the bulk load and turned back on only after the superclass
		// attributes are applied.
		setAtualizar(false);
		// autoDimensionar is read first, so the following setFormato and setPreencherZero calls
		// already know whether to resize.
		setAutoDimensionar(StringUtil.getBoolean(StringUtil.getValor(atr, "autoDimensionar")));
		setCorDaBarra(StringUtil.getColor(atr, "corDaBarra"));
		setCorDeFundo(StringUtil.getColor(atr, "corDeFundo"));
		setFormato(StringUtil.getInt(atr, "formato"));
		setCampoDoBanco(StringUtil.getValor(atr, "campoDoBanco"));
		setPreencherZero(StringUtil.getInt(atr, "preencherZero"));
		super.setAtributos(atr);
		setAtualizar(true);
	}

	public void copiarAtributosDe(Componente comp) {
		setAtualizar(false);
		// Base attributes are copied first; the barcode settings are copied only when the source
		// is also a barcode component.
		super.copiarAtributosDe(comp);

		if (comp instanceof CodigoBarrasConf) {
			CodigoBarrasConf bar = (CodigoBarrasConf) comp;
			setFormato(bar.getFormato());
			setCorDaBarra(bar.getCorDaBarra());
			setCorDeFundo(bar.getCorDeFundo());
			setCampoDoBanco(bar.getCampoDoBanco());
			setAutoDimensionar(bar.getAutoDimensionar());
			setPreencherZero(bar.getPreencherZero());
		}
		setAtualizar(true);
	}

	@Override
	public void copiarAtributosDe(String xml) {
		setAtualizar(false);
		// Same order as setAtributos: auto-size first, then the settings that depend on it.
		setAutoDimensionar(StringUtil.getBoolean(StringUtil.getValor(xml, "autoDimensionar")));
		setCorDaBarra(StringUtil.getColor(xml, "corDaBarra"));
		setCorDeFundo(StringUtil.getColor(xml, "corDeFundo"));
		setFormato(StringUtil.getInt(xml, "formato"));
		setCampoDoBanco(StringUtil.getValor(xml, "campoDoBanco"));
		setPreencherZero(StringUtil.getInt(xml, "preencherZero"));
		super.copiarAtributosDe(xml);
		setAtualizar(true);
	}

	public void setFormato(int formato) {
		this.formato = formato;
		// The two symbologies give different widths for the same value, so auto-size recomputes
		// the width; otherwise the component only repaints.
		if (autoDimen) {
			atualizarTamanho();
		} else {
			atualizar();
		}
	}

	public int getFormato() {
		return formato;
	}

	public void setPreencherZero(int coluna) {
		this.colZeros = coluna;

		// Re-pads the current sample right away, and the size is then recomputed whether or not
		// auto-size is on.
		valorExemplo = Funcoes.preencheZero(valorExemplo, colZeros);

		atualizarTamanho();
	}

	public int getPreencherZero() {
		return this.colZeros;
	}

	public void setValorDeExemplo(String valor) {
		// Null or empty input is ignored; for format 0 only an optional minus sign followed by
		// digits is accepted, so "12a" is rejected.
		if ((valor != null) && (valor.length() != 0)) {
			if ((formato == 0) && (!valor.matches("\\-?\\d+"))) {
				return;
			}
			valorExemplo = Funcoes.preencheZero(valor, colZeros);
			atualizarTamanho();
		}
	}

	public String getValorDeExemplo() {
		return valorExemplo;
	}

	public void setCorDaBarra(Color cor) {
		this.setForeground(cor);
	}

	public Color getCorDaBarra() {
		return this.getForeground();
	}

	public void setCorDeFundo(Color cor) {
		this.setBackground(cor);
	}

	public Color getCorDeFundo() {
		return this.getBackground();
	}

	public void setCampoDoBanco(String campo) {
		this.campoBanco = campo;
	}

	public String getCampoDoBanco() {
		return campoBanco;
	}

	
	public String getNomeBase() {
		return "CodigoBarras";
	}

	
	public void setAlinhamentoHorizontal(int alinhamento) {
		// Alignment changes only the drawing offset in paint, not the size.
		this.alin = alinhamento;
		atualizar();
	}

	
	public int getAlinhamentoHorizontal() {
		return this.alin;
	}

	/** Pega o flag que indica se deve ser dimensionado automaticamente de acordo com o formato */
	public boolean getAutoDimensionar() {
		return autoDimen;
	}

	/** Seta ou nao para dimensionar automaticamente de acordo com o formato */
	public void setAutoDimensionar(boolean valor) {
		autoDimen = valor;
		if (autoDimen) {
			atualizarTamanho();
		}
		atualizar();
	}

	/** Especial para o codigo de barras, quando passar o tamanho esta executando o auto dimensionar automaticamente */
	@Override
	public void setDimensoes(int esquerda, int topo, int largura, int altura) {
		// With auto-size on, the width passed in is overridden by the bar width, and the selection
		// handles in sel are refreshed to the new bounds.
		super.setDimensoes(esquerda, topo, largura, altura);
		if (autoDimen) {
			atualizarTamanho();
			if (sel != null) {
				sel.atualizarDimensoes();
			}
		}
	}

	/** Retorna o compoonente para digitacao */
	@Override
	public Component getComponenteDigitacao(boolean edicao) {
		// When editing, or when no value was saved, an entry component gets the configuration;
		// otherwise a print component shows getValorResultado.
		if (edicao || (!salvoValor)) {
			CodigoBarrasDigitacao barra = new CodigoBarrasDigitacao();
			barra.setDono(this);
			barra.setName(this.getNome());
			barra.setDimensoes(this.getDimensoes());
			barra.setFormato(getFormato());
			barra.setCampoBanco(this.getCampoDoBanco());
			barra.setForeground(getCorDaBarra());
			barra.setBackground(getCorDeFundo());
			barra.setAlinhamentoHorizontal(getAlinhamentoHorizontal());
			barra.setAutoDimensionar(getAutoDimensionar());
			barra.setRemoverVazio(this.getRemoverVazio());
			barra.setImprimir(this.getImprimir());
			barra.setPreencherZero(this.colZeros);
			return barra;
		} else {
			CodigoBarrasImpressao barras = new CodigoBarrasImpressao();
			barras.setDono(this);
			barras.setName(this.getNome());
			barras.setDimensoes(this.getDimensoes());
			barras.setAlinhamentoHorizontal(getAlinhamentoHorizontal());
			barras.setFormato(this.getFormato());
			barras.setValorCodigo(this.getValorResultado());
			barras.setForeground(this.getForeground());
			barras.setBackground(this.getBackground());
			barras.setImprimir(this.getImprimir());
			barras.setPreencherZero(this.colZeros);
			return barras;
		}
	}

	/**
	 * Implementacao JComponent
	 */
	@Override
	public void paint(Graphics g) {
		super.paint(g);

		g.setColor(getBackground());
		// The background fill covers whatever super.paint drew; the gray frame marks a fixed, not
		// auto-sized, area.
		g.fillRect(0, 0, getWidth(), getHeight());
		if (!autoDimen) {
			g.setColor(Color.gray);
			g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		}

		g.setColor(getForeground());

		Rectangle barras[] = new Rectangle[0];

		switch (formato) {
			case 0:
				// Bars are built at the full component height so they fill it vertically.
				barras = CodigoBarras25.getBarras(valorExemplo, getHeight());
				break;
			case 1:
				barras = CodigoBarras39.getBarras(valorExemplo, getHeight());
				break;
		}

		// The right edge of the last bar is the total barcode width.
		int larg = barras[barras.length - 1].x + barras[barras.length - 1].width;
		int off = 0;

		// CENTER shifts by half of the free space and RIGHT by all of it; LEFT and any other value
		// keep 0, so with width 100 and larg 60, CENTER gives 20 and RIGHT gives 40.
		switch (alin) {
			case SwingConstants.CENTER:
				off = (getWidth() - larg) / 2;
				break;
			case SwingConstants.RIGHT:
				off = getWidth() - larg;
		}

		for (int i = 0; i < barras.length; i++) {
			g.fillRect(barras[i].x + off, 0, barras[i].width, barras[i].height);
		}

		// Informacao do formato
		String str = (formato == 0) ? "2x5" : "3x9";

		int w = g.getFontMetrics().stringWidth(str);
		int h = g.getFontMetrics().getHeight();

		g.setColor(getBackground());
		// A box in the background color is cleared behind the format label at the bottom-right
		// corner so that bars don't show through the text.
		g.fillRect(getWidth() - w + 1, getHeight() - h + 3, w - 2, h - 4);
		g.setColor(getForeground());
		g.drawString(str, getWidth() - w, getHeight() - 2);
	}

	/**
	 * Metodo para atualizar o tamanho do Codigo de barras.
	 */
	private void atualizarTamanho() {
		// Only the width matters here, so the bars are built at a nominal height of 10.
		Rectangle barras[] = new Rectangle[0];

		switch (formato) {
			case 0:
				barras = CodigoBarras25.getBarras(valorExemplo, 10);
				break;
			case 1:
				barras = CodigoBarras39.getBarras(valorExemplo, 10);
				break;
		}

		int w = barras[barras.length - 1].x + barras[barras.length - 1].width;
		int h = getHeight();

		// Both sides are kept at 10 or more; for example, bars ending at x=7 give a width of 10,
		// and the current height is kept.
		w = w < 10 ? 10 : w;
		h = h < 10 ? 10 : h;

		setTamanho(new Dimension(w, h));
	}

	@Override
	public Map<String, ProtocoloCampoImportacao> getMapCamposImportacao() {
		return mapCampoImportacao;
	}
}
