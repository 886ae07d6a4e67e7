/*
 * Configures a result-history field on a designer page: it lists the properties that can be
 * edited, saves and restores its settings as tagged attribute text, draws a design-time
 * placeholder, and builds the runtime component. getPropriedades offers the formatting,
 * history-code, quantity and alignment editors unless the page is in interfacing mode, where only
 * the interfacing-field editor is added. copiarAtributosDe and setAtributos run their setters
 * between setAtualizar(false) and setAtualizar(true), and getAtributos writes the same tag names
 * setAtributos reads back. getComponenteDigitacao returns an editable HistoricoDigitacao when
 * editing or when no value has been saved, and otherwise a read-only TextoEstatico showing the
 * stored result.
 */
package evtevex.laboratorio.configurador.componente;

import evtevex.laboratorio.configurador.ValoresPercentualDeltaCheck;
import evtevex.laboratorio.configurador.propriedade.EditorAlinhamentoHorizontal;
import evtevex.laboratorio.configurador.propriedade.EditorBoolean;
import evtevex.laboratorio.configurador.propriedade.EditorCampoInterfaceamento;
import evtevex.laboratorio.configurador.propriedade.EditorColor;
import evtevex.laboratorio.configurador.propriedade.EditorFont;
import evtevex.laboratorio.configurador.propriedade.EditorHistorico;
import evtevex.laboratorio.configurador.propriedade.EditorLigacoes;
import evtevex.laboratorio.configurador.propriedade.EditorQtdeHistorico;
import evtevex.laboratorio.configurador.propriedade.EditorTag;
import evtevex.laboratorio.configurador.propriedade.EditorValorPadraoHistorico;
import evtevex.laboratorio.configurador.propriedade.Propriedade;
import evtevex.laboratorio.digitacao.componente.HistoricoDigitacao;
import evtevex.laboratorio.impressao.componente.TextoEstatico;
import evtevex.laboratorio.util.parsers.ProtocoloCampoImportacao;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Componente para exibição de históricos.
 */
public class Historico extends AbstractComponente implements Digitavel, ComponenteInterfaceamento, ComponenteEditor {
	/**
	 * Placeholder label that paintComponent draws while the component has no name.
	 */
	private String texto = "Histórico";

	/**
	 * History codes; setHistoricos replaces the whole list, and getComponenteDigitacao passes this
	 * same list reference to HistoricoDigitacao.
	 */
	private List<String> codigos = new ArrayList<>();
	/**
	 * Starts at 1, and setQuantidade accepts only positive values, so the quantity is always at
	 * least 1.
	 */
	private int qtdeMax = 1;
	/**
	 * Defaults to 2 and is stored without validation; it reaches the runtime only as the
	 * TextoEstatico horizontal alignment.
	 */
	private int alinHor = 2;
	/**
	 * Result tag chosen for this component; setTagResultado keeps it in step with the page's tags
	 * in use.
	 */
	private String tagSelecionada = null;

	/** Construtor Padrão */
	public Historico() {
		super();
		// Default design size of 75 by 25 before the first refresh.
		setTamanho(new Dimension(75, 25));
		setRelacionavelComCampoDeImportacao(true);
		atualizar();
	}

	@Override
	public List<Propriedade> getPropriedades() {
		List<Propriedade> list = super.getPropriedades();
		// In interfacing mode the only property added after the inherited ones is the interfacing
		// field.
		if (!modoInterfaceamento()) {
			list.add(new Propriedade("fonte", EditorFont.class));
			list.add(new Propriedade("cor da fonte", EditorColor.class));
			list.add(new Propriedade("resultado anterior", EditorBoolean.class));
			// The tag editor is listed only while "resultado anterior" is on, so toggling that
			// flag changes the property list.
			if (getResultadoAnterior()) {
				list.add(new Propriedade(EditorTag.getDescricaoTag(), EditorTag.class));
			}
			list.add(new Propriedade("ligações", EditorLigacoes.class));
			list.add(new Propriedade("valor padrão", EditorValorPadraoHistorico.class));
			list.add(new Propriedade("remover vazio", EditorBoolean.class));
			list.add(new Propriedade("históricos", EditorHistorico.class));
			list.add(new Propriedade("imprimir", EditorBoolean.class));
			list.add(new Propriedade("quantidade", EditorQtdeHistorico.class));
			list.add(new Propriedade("alinhamento horizontal", EditorAlinhamentoHorizontal.class));
		} else {
			list.add(new Propriedade("campo interfaceamento", EditorCampoInterfaceamento.class));
		}
		return list;
	}

	@Override
	public String getNomeBase() {
		return "Historico";
	}

	@Override
	public void copiarAtributosDe(Componente comp) {
		// The inherited copy and the history-specific setters run between setAtualizar(false) and
		// the matching setAtualizar(true) at the end.
		setAtualizar(false);
		super.copiarAtributosDe(comp);
		// A source that is not a Historico contributes only the inherited attributes.
		if (comp instanceof Historico) {
			Historico his = (Historico) comp;
			setHistoricos(his.getHistoricos());
			setQuantidade(his.getQuantidade());
			setFonte(his.getFonte());
		}
		setAtualizar(true);
	}

	@Override
	public void copiarAtributosDe(String xml) {
		setAtualizar(false);
		// Own fields are read before super.copiarAtributosDe; unlike setAtributos, this path does
		// not read tagResultado.
		setCorDaFonte(StringUtil.getColor(xml, "corDaFonte"));
		setFonte(StringUtil.getFonte(StringUtil.getValor(xml, "fonte")));
		setHistoricos(StringUtil.getListValores(StringUtil.getValor(xml, "historicos"), "his"));
		setQuantidade(StringUtil.getInt(xml, "quantidade"));
		super.copiarAtributosDe(xml);
		setAtualizar(true);
	}

	/**
	 * Getter para o código dos históricos.
	 * 
	 * @return List
	 */
	public List<String> getHistoricos() {
		return codigos;
	}

	/**
	 * Setter para o código dos históricos.
	 * 
	 * @param historicos
	 *            List
	 */
	public void setHistoricos(List<String> historicos) {
		// A null argument keeps the current list; a non-null list is stored by reference, so later
		// changes by the caller show through here.
		if (historicos != null) {
			codigos = historicos;
		}
	}

	/**
	 * Setter para a quantidade de históricos a ser exibido.
	 * 
	 * @param qtde
	 *            int
	 */
	public void setQuantidade(int qtde) {
		// Zero or negative values leave qtdeMax unchanged; for example, a quantity of 0 read from
		// attribute text keeps the previous value.
		if (qtde > 0) {
			qtdeMax = qtde;
		}
	}

	/**
	 * Getter para a quantidade.
	 * 
	 * @return int
	 */
	public int getQuantidade() {
		return qtdeMax;
	}

	@Override
	public String getAtributos() {
		StringBuilder bui = new StringBuilder(super.getAtributos());
		// The font color is saved as its packed RGB integer in decimal text.
		bui.append(StringUtil.getTag("corDaFonte", String.valueOf(getCorDaFonte().getRGB())));
		bui.append(StringUtil.getTag("fonte", StringUtil.getFonteAtributos(getFonte())));
		bui.append(StringUtil.getTag("historicos", StringUtil.getTag("his", getHistoricos())));
		bui.append(StringUtil.getTag("quantidade", String.valueOf(getQuantidade())));
		// tagResultado is written only while the previous-result flag is on, while setAtributos
		// always reads that tag.
		if (getResultadoAnterior()) {
			bui.append(StringUtil.getTag("tagResultado", getTagResultado()));
		}
		return bui.toString();
	}

	@Override
	public void setAtributos(String atr) {
		setAtualizar(false);
		setCorDaFonte(StringUtil.getColor(atr, "corDaFonte"));
		setFonte(StringUtil.getFonte(StringUtil.getValor(atr, "fonte")));
		setHistoricos(StringUtil.getListValores(StringUtil.getValor(atr, "historicos"), "his"));
		setQuantidade(StringUtil.getInt(atr, "quantidade"));
		setTagResultado(StringUtil.getValor(atr, "tagResultado"));
		super.setAtributos(atr);
		setAtualizar(true);
	}

	@Override
	public Component getComponenteDigitacao(boolean edicao) {
		// An editable component is built in edit mode or when no value was saved; otherwise the
		// saved result is shown as static text.
		if (edicao || !salvoValor) {
			HistoricoDigitacao historico = new HistoricoDigitacao();
			historico.setDono(this);
			historico.setName(getNome());
			historico.setCampoInterfaceamento(getCampoInterfaceamento());
			historico.setDimensoes(getDimensoes());
			historico.setForeground(getCorDaFonte());
			historico.setFont(getFonte());
			historico.setImprimir(getImprimir());
			historico.setLigacoes(getLigacoes());
			historico.setResultadoAnterior(getResultadoAnterior());
			historico.setRemoverVazio(getRemoverVazio());
			historico.setCodigoHistoricos(codigos);
			historico.setQuantidade(qtdeMax);
			historico.setValorPadrao(getValorPadrao());
			// Only in edit mode is the stored result loaded; otherwise the new component starts
			// from its default value.
			if (edicao) {
				historico.setValor(getValorResultado());
			}
			return historico;
		} else {
			TextoEstatico texto = new TextoEstatico();
			texto.setDono(this);
			texto.setName(getNome());
			texto.setFont(getFont());
			// Without an "<html>" marker the stored result itself is rewritten with &gt; and &lt;
			// turned back into > and <, so later reads see the unescaped text.
			if (getValorResultado().indexOf("<html>") < 0) {
				setValorResultado(getValorResultado().replaceAll("&gt;", ">").replaceAll("&lt;", "<"));
			}
			texto.setText(getValorResultado());
			texto.setValor(getValorResultado());
			texto.setDimensoes(getDimensoes());
			texto.setForeground(getForeground());
			texto.setImprimir(getImprimir());
			texto.setProcessarTagsHTML(true);
			texto.setHorizontalAlignment(getAlinhamentoHorizontal());
			return texto;
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		FontMetrics met = g.getFontMetrics();
		int h = met.getHeight();
		// Uses the component name when set, otherwise the "Histórico" placeholder.
		String str = (getNome().length() > 0 ? getNome() : texto);
		// Baseline sits near the vertical middle: with height 25 and a font height of 16 it is 12
		// + 8 - 2 = 18.
		g.drawString(str, 3, getHeight() / 2 + h / 2 - 2);
		g.setColor(Color.gray);
		g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
	}

	@Override
	public int getAlinhamentoHorizontal() {
		return alinHor;
	}

	@Override
	public void setAlinhamentoHorizontal(int alinhamento) {
		alinHor = alinhamento;
		atualizar();
	}

	@Override
	public void setTagResultado(String tag) {
		// The previously selected tag is released from the page before the new one is stored, so
		// the page does not keep both.
		if (!Funcoes.textoVazio(tagSelecionada) && (pag != null)) {
			pag.removeTagEmUso(tagSelecionada);
		}
		tagSelecionada = tag;
		// With no page, the tag is only stored; with a page, the new tag is registered with this
		// component as owner, whatever its value.
		if (pag != null) {
			pag.adicionaTagEmUso(tag, this);
		}
	}

	@Override
	public String getTagResultado() {
		return tagSelecionada;
	}

	/**
	 * The deprecated automatic-check members do nothing: the setter discards its argument and the
	 * getters return null or false.
	 */
	@Override
	@Deprecated
	public void setConferenciaAutomatica(String validacao) {
		// Ignora o valor informado
	}

	@Override
	@Deprecated
	public String getConferenciaAutomatica() {
		return null;
	}

	@Override
	@Deprecated
	public boolean isConferenciaAutomatica() {
		return false;
	}

	@Override
	@Deprecated
	public ValoresPercentualDeltaCheck getPercentualDeVariacao() {
		return null;
	}

	@Override
	@Deprecated
	public String getTipoConferenciaAutomatica() {
		return null;
	}

	@Override
	public void atualizaComboTagResultado() {
		// Notifies the page manager, when there is one, passing null as the changed data.
		if (pag.getGerenciador() != null) {
			pag.getGerenciador().dadosAlterados(null);
		}
	}

	@Override
	public Map<String, ProtocoloCampoImportacao> getMapCamposImportacao() {
		// Returns the inherited import-field map itself, not a copy.
		return mapCampoImportacao;
	}
}
