/*
 * Swing button that opens a popup menu for choosing a print type (graphic, direct or thermal) and
 * for editing that type's label layout. The layout is kept as XML text in xmlConfiguracao, with
 * the graphic layout inside a modeloGrafico element and the thermal one inside modeloTermico. The
 * selected type drives which editor configurarModelo opens, and every type change or XML change
 * rebuilds the tooltip through montaHint. The constructor needs the allowed types, sorted in
 * declaration order, because their menu items are found with Arrays.binarySearch.
 */
package evtevex.laboratorio.util.parsers.pardini;

import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.relatorio.Editor;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.StringUtil;
import evtevex.util.impressao.termica.EditorTermica;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

class ButtonConfiguracao extends JButton {

	/**
	 * Each constant carries a one-letter code, a display text that toString also returns, and an
	 * icon loaded once when the enum is initialised.
	 */
	static enum TiposImpressao {
		GRAFICA("C", "Impressão Gráfica", ImagemUtils
				.carregaImagemEvtevex("impressaografica.gif")), DIRETA("D",
				"Impressão Direta", ImagemUtils
						.carregaImagemEvtevex("impressaodireta.gif")), TERMICA(
				"T", "Impressão Térmica", ImagemUtils
						.carregaImagemEvtevex("impressaotermica.gif"));

		private String descricao;
		private String codigo;
		private ImageIcon imagem;

		private TiposImpressao(String codigo, String descricao,
				ImageIcon imagem) {
			this.codigo = codigo;
			this.descricao = descricao;
			this.imagem = imagem;
		}

		public String getDescricao() {
			return this.descricao;
		}

		public String getCodigo() {
			return this.codigo;
		}

		public ImageIcon getImagem() {
			return this.imagem;
		}

		@Override
		public String toString() {
			return this.descricao;
		}

	}

	/**
	 * Allowed types given to the constructor, which decide which check items the "Tipo de
	 * impressão" submenu shows.
	 */
	private TiposImpressao[] tiposImpressao = null;
	private TiposImpressao tipoImpressaoSelecionado = TiposImpressao.GRAFICA;
	private JPopupMenu menu = new JPopupMenu();
	private JMenu menuTipo = new JMenu("Tipo de impressão");
	private JCheckBoxMenuItem itemTipoGrafica = new JCheckBoxMenuItem(
			TiposImpressao.GRAFICA.getDescricao(), TiposImpressao.GRAFICA
					.getImagem());
	private JCheckBoxMenuItem itemTipoDireta = new JCheckBoxMenuItem(
			TiposImpressao.DIRETA.getDescricao(), TiposImpressao.DIRETA
					.getImagem());
	private JCheckBoxMenuItem itemTipoTermica = new JCheckBoxMenuItem(
			TiposImpressao.TERMICA.getDescricao(), TiposImpressao.TERMICA
					.getImagem());
	private JMenuItem itemNovoAlterar = new JMenuItem("Novo/Alterar");
	private ConfiguradorProtocoloHPardini configuradorProtocoloHPardini;
	/**
	 * Whole configuration XML; getModeloGrafico and getModeloTermico read their element values out
	 * of it.
	 */
	private String xmlConfiguracao = "";
	/**
	 * Last layout read from the XML before an editor opens, reused as the result when the editor
	 * is cancelled.
	 */
	private String xmlConfiguracaoModeloGraficoTemp = "";
	private String xmlConfiguracaoModeloTermicoTemp = "";

	public ButtonConfiguracao(
			ConfiguradorProtocoloHPardini configuradorProtocoloHPardini,
			String descricao, TiposImpressao... tipoImpressao) {
		super(descricao);
		this.configuradorProtocoloHPardini = configuradorProtocoloHPardini;
		this.getHeight();
		this.setPreferredSize(new Dimension(170, 25));
		this.setMinimumSize(new Dimension(170, 25));
		this.setMaximumSize(new Dimension(170, 25));
		this.tiposImpressao = tipoImpressao; 
		this.setHorizontalTextPosition(SwingConstants.RIGHT);
		// Passing false skips the confirmation dialog, so building the button starts on GRAFICA
		// without asking.
		this.setTipoImpressaoSelecionado(TiposImpressao.GRAFICA, false);
		
		this.setHorizontalAlignment(SwingConstants.LEFT);
		
		if (Arrays.binarySearch(this.tiposImpressao, TiposImpressao.GRAFICA) > -1) {
			this.menuTipo.add(itemTipoGrafica);
		}
		if (Arrays.binarySearch(this.tiposImpressao, TiposImpressao.DIRETA) > -1) {
			this.menuTipo.add(itemTipoDireta);
		}
		if (Arrays.binarySearch(this.tiposImpressao, TiposImpressao.TERMICA) > -1) {
			this.menuTipo.add(itemTipoTermica);
		}
		// The submenu is added only when at least one type matched, so a button with no allowed
		// types shows just "Novo/Alterar".
		if (this.menuTipo.getPopupMenu().getComponentCount() > 0) {
			this.menu.add(menuTipo);
		}
		this.menu.add(itemNovoAlterar);
		this.itemNovoAlterar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// configurarModelo returns the whole XML, and setXmlConfiguracao stores it and
				// refreshes the tooltip.
				xmlConfiguracao = configurarModelo(ButtonConfiguracao.this);
				ButtonConfiguracao.this.setXmlConfiguracao(xmlConfiguracao);
			}
		});
		this.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Clicking the button shows the popup just below it, at x 0 and y equal to the
				// button's height.
				menu.show(ButtonConfiguracao.this, 0, getHeight());
			}
		});
		this.itemTipoGrafica.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setTipoImpressaoSelecionado(TiposImpressao.GRAFICA, true);
			}
		});
		this.itemTipoDireta.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setTipoImpressaoSelecionado(TiposImpressao.DIRETA, true);
			}
		});
		this.itemTipoTermica.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setTipoImpressaoSelecionado(TiposImpressao.TERMICA, true);
			}
		});

	}

	/**
	 * Opens the modal editor for the selected type, seeded from that type's element in the current
	 * XML, and returns a copy of the XML with the element replaced by the editor's result. A
	 * cancelled editor writes back the earlier value, so the XML is unchanged apart from a
	 * possibly added empty element. DIRETA opens no editor and returns the XML as it was; a null
	 * type returns "".
	 */
	private String configurarModelo(
			ButtonConfiguracao buttonConfiguracao) {
		TiposImpressao tipoImpressao = buttonConfiguracao
				.getTipoImpressaoSelecionado();
		if (tipoImpressao == null) {
			return "";
		}
		StringBuilder xml = new StringBuilder();
		xml.append(buttonConfiguracao.getXmlConfiguracao());

		String configurando = "";
		if (tipoImpressao.equals(TiposImpressao.GRAFICA)) {
			Editor editor = new Editor(Laboratorio.getInstancia(),
					"Configurando etiqueta HP Direct", true);
			editor.setCamposDoBanco(Impressao.CAMPOS_ETIQUETA_HP_DIRECT);

			// An empty or missing modeloGrafico value leaves the editor blank instead of loading
			// attributes.
			this.xmlConfiguracaoModeloGraficoTemp = StringUtil.getValor(
					this.xmlConfiguracao, "modeloGrafico");
			if (!Funcoes.textoVazio(this.xmlConfiguracaoModeloGraficoTemp)) {
				editor.setAtributos(this.xmlConfiguracaoModeloGraficoTemp);
			}
			editor.setVisible(true);
			if (editor.ok()) {
				configurando = editor.getAtributos();
			} else {
				configurando = this.xmlConfiguracaoModeloGraficoTemp;
			}
			// The element is added first when absent, so StringUtil.setValor has a tag to write
			// into; for example "" becomes "<modeloGrafico></modeloGrafico>" before the layout is
			// set.
			if (xml.indexOf("<modeloGrafico>") == -1) {
				xml.append("<modeloGrafico></modeloGrafico>");
			}
			StringUtil.setValor(xml, "modeloGrafico", configurando);
		} else
		// termico
		if (tipoImpressao.equals(TiposImpressao.TERMICA)) {
			EditorTermica editorTermica = new EditorTermica(Laboratorio
					.getInstancia(), "Configurando etiqueta HP Direct", true);
			this.xmlConfiguracaoModeloTermicoTemp = StringUtil.getValor(
					this.xmlConfiguracao, "modeloTermico");
			// Unlike the graphic branch, the thermal editor always gets the stored value, even
			// when it is empty.
			editorTermica.setDocumento(this.xmlConfiguracaoModeloTermicoTemp);
			editorTermica.setCamposBanco(Impressao.CAMPOS_ETIQUETA_HP_DIRECT);
			editorTermica.setVisible(true);
			if (editorTermica.ok()) {
				configurando = editorTermica.getDocumento();
			} else {
				configurando = this.xmlConfiguracaoModeloTermicoTemp;
			}
			if (xml.indexOf("<modeloTermico>") == -1) {
				xml.append("<modeloTermico></modeloTermico>");
			}
			StringUtil.setValor(xml, "modeloTermico", configurando);
		}
		return xml.toString();
	}

	/**
	 * With perguntarAlteracao true and a different type, the user must confirm, because switching
	 * empties both layout elements. Choosing the same type or passing false applies the type with
	 * no dialog and keeps the XML.
	 */
	public void setTipoImpressaoSelecionado(TiposImpressao tipo,
			boolean perguntarAlteracao) {
		if (perguntarAlteracao && this.tipoImpressaoSelecionado != tipo) {
			int resp = Funcoes
					.mensagem(this.getTopLevelAncestor(),
							"Alterar o tipo de impressão removerá as configurações atuais.\nDeseja alterar?",
							Funcoes.MENSAGEM_PERGUNTA);
			// Any answer other than 0 cancels: the clicked check item has already toggled itself
			// on, so it is unchecked again and the earlier type stays.
			if (resp != 0) {
				if (tipo == TiposImpressao.GRAFICA) {
					this.itemTipoGrafica.setSelected(false);
				} else if (tipo == TiposImpressao.DIRETA) {
					this.itemTipoDireta.setSelected(false);
				} else if (tipo == TiposImpressao.TERMICA) {
					this.itemTipoTermica.setSelected(false);
				} else {
					this.itemTipoGrafica.setSelected(true);
					this.setIcon(TiposImpressao.GRAFICA.getImagem());
				}
				return;
			} else {
				// On confirmation both layouts are blanked, so a layout made for the old type is
				// not kept under the new one.
				StringBuilder builder = new StringBuilder();
				builder.append(this.xmlConfiguracao);
				StringUtil.setValor(builder, "modeloTermico", "");
				StringUtil.setValor(builder, "modeloGrafico", "");
				this.xmlConfiguracao = builder.toString();
			}
		}
		this.tipoImpressaoSelecionado = tipo;
		if (this.tipoImpressaoSelecionado.getImagem() != null) {
			this.setIcon(this.tipoImpressaoSelecionado.getImagem());
		}
		// All three items are cleared and only the current type checked again, so the menu always
		// shows exactly one choice.
		itemTipoGrafica.setSelected(false);
		itemTipoDireta.setSelected(false);
		itemTipoTermica.setSelected(false);
		if (tipo == TiposImpressao.GRAFICA) {
			itemTipoGrafica.setSelected(true);
		} else if (tipo == TiposImpressao.DIRETA) {
			itemTipoDireta.setSelected(true);
		} else if (tipo == TiposImpressao.TERMICA) {
			itemTipoTermica.setSelected(true);
		} else {
			this.itemTipoGrafica.setSelected(true);
			this.setIcon(TiposImpressao.GRAFICA.getImagem());
		}
		montaHint();
	}

	public TiposImpressao getTipoImpressaoSelecionado() {
		return tipoImpressaoSelecionado;
	}

	/**
	 * Variant used with no confirmation and no XML change, for example when loading a saved
	 * setting; a null type checks the graphic item and shows its icon while the field stays null.
	 */
	public void setTipoImpressaoSelecionado(
			TiposImpressao tipoImpressaoSelecionado) {
		this.tipoImpressaoSelecionado = tipoImpressaoSelecionado;
		this.tipoImpressaoSelecionado = tipoImpressaoSelecionado;
		if (tipoImpressaoSelecionado != null
				&& tipoImpressaoSelecionado.getImagem() != null) {
			this.setIcon(tipoImpressaoSelecionado.getImagem());
		}

		this.itemTipoGrafica.setSelected(false);
		this.itemTipoDireta.setSelected(false);
		this.itemTipoTermica.setSelected(false);
		if (this.tipoImpressaoSelecionado == TiposImpressao.GRAFICA) {
			this.itemTipoGrafica.setSelected(true);
		} else if (this.tipoImpressaoSelecionado == TiposImpressao.DIRETA) {
			this.itemTipoDireta.setSelected(true);
		} else if (this.tipoImpressaoSelecionado == TiposImpressao.TERMICA) {
			this.itemTipoTermica.setSelected(true);
		} else {
			this.itemTipoGrafica.setSelected(true);
			this.setIcon(TiposImpressao.GRAFICA.getImagem());
		}
		montaHint();
	}

	public void setXmlConfiguracao(String xml) {
		this.xmlConfiguracao = xml;
		montaHint();
	}

	public String getXmlConfiguracao() {
		return xmlConfiguracao;
	}

	/**
	 * Returns the modeloGrafico value from the current XML.
	 */
	public String getModeloGrafico() {
		StringBuffer retorno = new StringBuffer();
		retorno.append(StringUtil.getValor(this.xmlConfiguracao,
				"modeloGrafico"));
		return retorno.toString();
	}

	public String getModeloTermico() {
		StringBuffer retorno = new StringBuffer();
		retorno.append(StringUtil.getValor(this.xmlConfiguracao,
				"modeloTermico"));
		return retorno.toString();
	}

	/**
	 * Builds an HTML tooltip with the type's name in bold, or an empty name if the type is null.
	 */
	private void montaHint() {
		StringBuilder buf = new StringBuilder();
		buf.append("<html>Tipo de impressão: <b>").append(
				this.tipoImpressaoSelecionado != null ? this.tipoImpressaoSelecionado
						.getDescricao()
						: "").append("</b>");

		// "Sem modelo definido" appears only when the whole XML is empty, not when the elements
		// are present but blank.
		if (Funcoes.textoVazio(xmlConfiguracao)) {
			buf.append("<br>").append("Sem modelo definido");
		}
		buf.append("</html>");
		this.setToolTipText(buf.toString());
	}

	/**
	 * Resets to GRAFICA with no dialog and empties the XML, leaving the tooltip showing "Sem
	 * modelo definido".
	 */
	public void limpar() {
		this.setTipoImpressaoSelecionado(TiposImpressao.GRAFICA, false);
		this.setXmlConfiguracao("");
	}

}
