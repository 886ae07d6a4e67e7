/*
 * Swing button that holds a São Marcos label layout: a print type (graphic, direct or thermal) and
 * an XML configuration string with modeloGrafico and modeloTermico sections. Clicking it opens a
 * popup with a print-type submenu, limited to the types passed in, and a "Novo/Alterar" item. That
 * item opens the graphic Editor or the thermal EditorTermica for the selected type and writes the
 * edited model back into xmlConfiguracao. A change of type asked for from the menu needs the
 * user's confirmation and then blanks both model sections. Each change to the type or the XML
 * rebuilds the tooltip through montaHint.
 */
package evtevex.laboratorio.util.parsers.saomarcos;

import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.relatorio.Editor;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.laboratorio.cadastro.layout.TiposImpressao;
import evtevex.util.impressao.termica.EditorTermica;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

public class ButtonConfigLayoutSaoMarcos extends JButton
{
	/**
	 * Print types offered in the submenu, taken from the constructor's varargs.
	 */
	private TiposImpressao[] tiposImpressao = null;
	private TiposImpressao tipoImpressaoSelecionado = TiposImpressao.GRAFICA;
	private JPopupMenu menu = new JPopupMenu();
	private JMenu menuTipo = new JMenu("Tipo de impressão");
	private JCheckBoxMenuItem itemTipoGrafica = new JCheckBoxMenuItem(TiposImpressao.GRAFICA.getDescricao(), TiposImpressao.GRAFICA.getImagem());
	private JCheckBoxMenuItem itemTipoDireta = new JCheckBoxMenuItem(TiposImpressao.DIRETA.getDescricao(), TiposImpressao.DIRETA.getImagem());
	private JCheckBoxMenuItem itemTipoTermica = new JCheckBoxMenuItem(TiposImpressao.TERMICA.getDescricao(), TiposImpressao.TERMICA.getImagem());
	private JMenuItem itemNovoAlterar = new JMenuItem("Novo/Alterar");
	private ConfiguradorProtocoloSaoMarcos configuradorProtocoloSaoMarcos;
	/**
	 * Full layout XML; both model sections live here, and getModeloGrafico and getModeloTermico
	 * read their parts from it.
	 */
	private String xmlConfiguracao = "";
	/**
	 * The graphic model from before editing; it is written back when the editor is closed without
	 * confirming.
	 */
	private String xmlConfiguracaoModeloGraficoTemp = "";
	/**
	 * The thermal model from before editing; it is written back when the thermal editor is closed
	 * without confirming.
	 */
	private String xmlConfiguracaoModeloTermicoTemp = "";

	public ButtonConfigLayoutSaoMarcos(final ConfiguradorProtocoloSaoMarcos configProtocoloSaoMarcos, String descricao, TiposImpressao ... impressao)
	{
		super(descricao);
		this.configuradorProtocoloSaoMarcos = configProtocoloSaoMarcos;
		getHeight();
		setPreferredSize(new Dimension(170, 25));
		setMinimumSize(new Dimension(170, 25));
		setMaximumSize(new Dimension(170, 25));
		this.tiposImpressao = impressao;
		setHorizontalTextPosition(SwingConstants.RIGHT);
		// Passing false skips the confirmation prompt; the items' selection state is set here
		// before any of them is added to the menu.
		setTipoImpressaoSelecionado(TiposImpressao.GRAFICA, false);
		setHorizontalAlignment(SwingConstants.LEFT);

		// Arrays.binarySearch needs the impressao array sorted by its natural ordering; a type is
		// added to the submenu only when the search finds it.
		if (Arrays.binarySearch(tiposImpressao, TiposImpressao.GRAFICA) > -1)
		{
			menuTipo.add(itemTipoGrafica);
		}

		if (Arrays.binarySearch(tiposImpressao, TiposImpressao.DIRETA) > -1)
		{
			menuTipo.add(itemTipoDireta);
		}

		if (Arrays.binarySearch(tiposImpressao, TiposImpressao.TERMICA) > -1)
		{
			menuTipo.add(itemTipoTermica);
		}

		// The type submenu is added only when at least one type was accepted, so the popup may
		// hold only "Novo/Alterar".
		if (menuTipo.getPopupMenu().getComponentCount() > 0)
		{
			menu.add(menuTipo);
		}

		menu.add(itemNovoAlterar);


		itemNovoAlterar.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The result replaces the stored XML; setXmlConfiguracao then refreshes the
				// tooltip. With no type selected, configurarModelo returns "" and the stored
				// configuration is emptied.
				xmlConfiguracao = configurarModelo(ButtonConfigLayoutSaoMarcos.this);
				setXmlConfiguracao(xmlConfiguracao);
			}
		});

		addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Shows the popup just below the button, at x 0 and y equal to its height.
				menu.show(ButtonConfigLayoutSaoMarcos.this, 0, getHeight());
			}
		});

		itemTipoGrafica.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Passing true makes the change prompt for confirmation, because it blanks the
				// current models.
				setTipoImpressaoSelecionado(TiposImpressao.GRAFICA, true);
			}
		});

		itemTipoDireta.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				setTipoImpressaoSelecionado(TiposImpressao.DIRETA, true);
			}
		});

		itemTipoTermica.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				setTipoImpressaoSelecionado(TiposImpressao.TERMICA, true);
			}
		});
	}

	/**
	 * Starts from the button's current XML and replaces only the section for the selected type,
	 * leaving the other section as it was. For DIRETA neither branch runs, so the XML comes back
	 * unchanged. Both editors are created with true and their result is read right after
	 * setVisible, so the flow expects setVisible to block until the user closes them.
	 */
	private String configurarModelo(ButtonConfigLayoutSaoMarcos buttonConfiguracao)
	{
		TiposImpressao tipoImpressao = buttonConfiguracao.getTipoImpressaoSelecionado();
		if (tipoImpressao == null)
		{
			return "";
		}

		StringBuilder xml = new StringBuilder();
		xml.append(buttonConfiguracao.getXmlConfiguracao());

		String configurando = "";

		if (tipoImpressao.equals(TiposImpressao.GRAFICA))
		{
			Editor editor = new Editor(Laboratorio.getInstancia(), "Configurando etiqueta HP Direct", true);
			editor.setCamposDoBanco(Impressao.CAMPOS_ETIQUETA_SM);
			// Keeps the current graphic model so that a cancelled edit writes it back unchanged;
			// an empty model is not loaded into the editor.
			xmlConfiguracaoModeloGraficoTemp = StringUtil.getValor(xmlConfiguracao, "modeloGrafico");
			if (!Funcoes.textoVazio(xmlConfiguracaoModeloGraficoTemp))
			{
				editor.setAtributos(xmlConfiguracaoModeloGraficoTemp);
			}

			editor.setVisible(true);

			if (editor.ok())
			{
				configurando = editor.getAtributos();
			}
			else
			{
				configurando = xmlConfiguracaoModeloGraficoTemp;
			}

			// contemTag is true when the tag is absent, so an empty tag pair is appended first.
			// For example, starting from "<modeloTermico>x</modeloTermico>" with the graphic type,
			// the builder becomes
			// "<modeloTermico>x</modeloTermico><modeloGrafico></modeloGrafico>" before setValor
			// fills it.
			if (contemTag(xml, "modeloGrafico"))
			{
				xml.append("<").append("modeloGrafico").append(">");
				xml.append("</").append("modeloGrafico").append(">");
			}

			StringUtil.setValor(xml, "modeloGrafico", configurando);
		}

		else if (tipoImpressao.equals(TiposImpressao.TERMICA))
		{
			EditorTermica editorTermica = new EditorTermica(Laboratorio.getInstancia(), "Configurando etiqueta HP Direct", true);

			// Unlike the graphic branch, the thermal editor is given the current model even when
			// it is empty.
			xmlConfiguracaoModeloTermicoTemp = StringUtil.getValor(xmlConfiguracao, "modeloTermico");
			editorTermica.setDocumento(xmlConfiguracaoModeloTermicoTemp);
			editorTermica.setCamposBanco(Impressao.CAMPOS_ETIQUETA_SM);
			editorTermica.setVisible(true);

			if (editorTermica.ok())
			{
				configurando = editorTermica.getDocumento();
			}
			else
			{
				configurando = xmlConfiguracaoModeloTermicoTemp;
			}

			// Same rule as the graphic branch: the empty modeloTermico pair is appended only when
			// the XML has no such tag yet.
			if (contemTag(xml, "modeloTermico"))
			{
				xml.append("<").append("modeloTermico").append(">").append("</").append("modeloTermico").append(">");
			}

			StringUtil.setValor(xml, "modeloTermico", configurando);
		}

		return xml.toString();
	}

	/**
	 * Returns true when the opening tag is not found anywhere in the builder.
	 */
	private boolean contemTag(StringBuilder xml, String tag)
	{
		return (xml.indexOf("<" + tag + ">") == -1);
	}

	/**
	 * With perguntarAlteracao true and a different type, the user must confirm because both model
	 * sections will be blanked. tipo must not be null here, because getImagem is called on it
	 * after the prompt.
	 */
	public void setTipoImpressaoSelecionado(TiposImpressao tipo, boolean perguntarAlteracao)
	{
		if (perguntarAlteracao)
		{
			if (tipoImpressaoSelecionado != tipo)
			{
				int resp = Funcoes.mensagem(getTopLevelAncestor(), "Alterar o tipo de impressão removerá as configurações atuais." + "\nDeseja alterar?", Funcoes.MENSAGEM_PERGUNTA);
				// Any answer other than YES, closing the dialog included, undoes the menu click
				// and leaves the type and XML as they were.
				if (resp != JOptionPane.YES_OPTION)
				{
					// A JCheckBoxMenuItem toggles itself when clicked, so the clicked item is
					// unchecked again; the previous type's item was never touched and stays
					// checked.
					if (tipo == TiposImpressao.GRAFICA)
					{
						itemTipoGrafica.setSelected(false);
					}
					else if (tipo == TiposImpressao.DIRETA)
					{
						itemTipoDireta.setSelected(false);
					}
					else if (tipo == TiposImpressao.TERMICA)
					{
						itemTipoTermica.setSelected(false);
					}
					else
					{
						itemTipoGrafica.setSelected(true);
						setIcon(TiposImpressao.GRAFICA.getImagem());
					}
					return;
				}
				else
				{
					StringBuilder builder = new StringBuilder();
					builder.append(xmlConfiguracao);

					// Both sections are blanked, not only the section of the old type, so no model
					// from either editor carries over to the new type.
					StringUtil.setValor(builder, "modeloTermico", "");
					StringUtil.setValor(builder, "modeloGrafico", "");

					xmlConfiguracao = builder.toString();
				}
			}
		}

		this.tipoImpressaoSelecionado = tipo;
		if (tipoImpressaoSelecionado.getImagem() != null)
		{
			setIcon(tipoImpressaoSelecionado.getImagem());
		}
		// All three items are cleared before one is checked, so the menu behaves like a radio
		// group.
		itemTipoGrafica.setSelected(false);
		itemTipoDireta.setSelected(false);
		itemTipoTermica.setSelected(false);

		if (tipo == TiposImpressao.GRAFICA)
		{
			itemTipoGrafica.setSelected(true);
		}
		else if (tipo == TiposImpressao.DIRETA)
		{
			itemTipoDireta.setSelected(true);
		}
		else if (tipo == TiposImpressao.TERMICA)
		{
			itemTipoTermica.setSelected(true);
		}
		else
		{
			itemTipoGrafica.setSelected(true);
			setIcon(TiposImpressao.GRAFICA.getImagem());
		}
		montaHint();
	}

	public TiposImpressao getTipoImpressaoSelecionado()
	{
		return tipoImpressaoSelecionado;
	}

	/**
	 * Sets the type without prompting and keeps the XML as it is. Unlike the two-argument form it
	 * accepts null: the icon update is skipped, the graphic item is checked and the graphic icon
	 * is shown.
	 */
	public void setTipoImpressaoSelecionado(TiposImpressao tipoImpressaoSelecionado)
	{
		this.tipoImpressaoSelecionado = tipoImpressaoSelecionado;

		this.tipoImpressaoSelecionado = tipoImpressaoSelecionado;
		if ((tipoImpressaoSelecionado != null) && (tipoImpressaoSelecionado.getImagem() != null))
		{
			setIcon(tipoImpressaoSelecionado.getImagem());
		}
		itemTipoGrafica.setSelected(false);
		itemTipoDireta.setSelected(false);
		itemTipoTermica.setSelected(false);

		if (this.tipoImpressaoSelecionado == TiposImpressao.GRAFICA)
		{
			itemTipoGrafica.setSelected(true);
		}
		else if (this.tipoImpressaoSelecionado == TiposImpressao.DIRETA)
		{
			itemTipoDireta.setSelected(true);
		}
		else if (this.tipoImpressaoSelecionado == TiposImpressao.TERMICA)
		{
			itemTipoTermica.setSelected(true);
		}
		else
		{
			itemTipoGrafica.setSelected(true);
			setIcon(TiposImpressao.GRAFICA.getImagem());
		}
		montaHint();
	}

	/**
	 * Stores the XML as given and refreshes the tooltip so the "Sem modelo definido" line matches
	 * it.
	 */
	public void setXmlConfiguracao(String xml)
	{
		xmlConfiguracao = xml;
		montaHint();
	}

	public String getXmlConfiguracao()
	{
		return xmlConfiguracao;
	}

	/**
	 * Returns the content of the modeloGrafico section of the stored XML, as read by
	 * StringUtil.getValor.
	 */
	public String getModeloGrafico()
	{
		StringBuffer retorno = new StringBuffer();
		retorno.append(StringUtil.getValor(xmlConfiguracao, "modeloGrafico"));
		return retorno.toString();
	}

	public String getModeloTermico()
	{
		StringBuffer retorno = new StringBuffer();
		retorno.append(StringUtil.getValor(xmlConfiguracao, "modeloTermico"));
		return retorno.toString();
	}

	/**
	 * Builds an HTML tooltip; for example, the graphic type with empty XML gives "<html>Tipo de
	 * impressão: <b>…</b><br>Sem modelo definido</html>". A null type shows an empty bold part.
	 */
	private void montaHint()
	{
		StringBuilder buf = new StringBuilder();

		buf.append("<html>Tipo de impressão: " + "<b>").append(tipoImpressaoSelecionado != null ? tipoImpressaoSelecionado.getDescricao() : "").append("</b>");
		if (Funcoes.textoVazio(xmlConfiguracao))
		{
			buf.append("<br>").append("Sem modelo definido");
		}

		buf.append("</html>");
		setToolTipText(buf.toString());
	}

	/**
	 * Resets to the graphic type without a prompt, then empties the XML; setXmlConfiguracao runs
	 * second, so the tooltip shows the empty state.
	 */
	public void limpar()
	{
		setTipoImpressaoSelecionado(TiposImpressao.GRAFICA, false);
		setXmlConfiguracao("");
	}
}
