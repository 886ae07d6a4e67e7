/*
 * Presents a modal dialog in which the user builds an ordered list of field mappings for text
 * export. Each row of the upper table pairs a field name chosen from the combo with alternative
 * text, and also carries a list of value/replacement pairs that is edited in the lower details
 * panel. Selecting a row loads its pair list into the details table, and detail edits write
 * straight into that same list object held by the row, so there is no separate sync step. getXml
 * serializes the rows in table order, and setXml or the static parsers read the same tagged format
 * back, sorted by the saved order. setCampos fills the combo that adicionar reads, so it must be
 * called before rows can be added.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.exportacao.texto.CampoDetalhe;
import evtevex.laboratorio.exportacao.texto.CampoValor;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ConfiguradorResultadoTexto extends AbstractDialogoOKCancelar implements ActionListener
{
	/**
	 * Root tag name that wraps the whole serialized configuration; getXml writes it and
	 * getListaRelacionamentoCampos looks for it.
	 */
	public static final String EXPORTAR_TEXTO = "exportartexto";
	/**
	 * Column indexes into modelo rows, which adicionar and setXml store as three-element arrays.
	 */
	private final int COLUNA_CAMPO = 0;
	private final int COLUNA_ALTERNATIVO = 1;
	// guarda a lista de CampoDetalhe da linha, sem coluna visível na tabela
	private final int COLUNA_DETALHES = 2;
	/**
	 * Column indexes into modeloDetalhes, whose rows are the valor and troca of each CampoDetalhe.
	 */
	private final int COLUNA_DETALHES_VALOR = 0;
	private final int COLUNA_DETALHES_TROCA = 1;
	private JComboBox comboCampos = ComponenteFactory.novoJComboBox( new Dimension(40,20) );
	private JLabel labelCampos = ComponenteFactory.novoJLabel("Campos", 'm', null, comboCampos );
	private TTextField textAlternativo = new TTextField();
	private JButton buttonOKCampo = ComponenteFactory.novoJButton("OK", '\0',this, null, new Dimension(40,20));
	private ModeloGridTable modelo = new ModeloGridTable( new String[]{"Campo", "Alternativo"} );
	private JTable table = new JTable(modelo);
	private JScrollPane scroll = new JScrollPane(table);
	private JPanel panelDetalhes = ComponenteFactory.novoJPanel(new GridBagLayout(), new TitledBorder("Detalhes"));
	private ModeloGridTable modeloDetalhes = new ModeloGridTable( new String[]{"Resultado", "Valor"} );
	private JTable tableDetalhes = ComponenteFactory.novoJTable(modeloDetalhes);
	private JScrollPane scrollDetalhes = new JScrollPane(tableDetalhes);
	private JLabel labelValor = new JLabel("Valor");
	private JLabel labelTroca = new JLabel("Converter");
	private TTextField textValor = new TTextField();
	private TTextField textTroca = new TTextField();
	private JButton buttonOKDetalhes = ComponenteFactory.novoJButton("OK", '\0',this, null, new Dimension(40,20));
	private JButton buttonAcima = ComponenteFactory.novoJButton("▲", this);
	private JButton buttonAbaixo = ComponenteFactory.novoJButton("▼", this);
	/**
	 * Row of modelo currently loaded into the editors by the Space key, or -1 when OK should
	 * append a new row instead; deletes shift it so it keeps pointing at the same row.
	 */
	private int editandoLinha = -1;

	/**
	 * Chooses the constructor by the parent's runtime type; any parent that is not a Dialog is
	 * cast to Frame, so null goes to the Frame constructor and other types throw
	 * ClassCastException.
	 */
	public static ConfiguradorResultadoTexto novaInstancia(Object pai)
	{
		if (pai instanceof Dialog)
			return new ConfiguradorResultadoTexto((Dialog)pai, "Resultado Texto");
		else
			return new ConfiguradorResultadoTexto((Frame)pai, "Resultado Texto");
	}

	public ConfiguradorResultadoTexto(Dialog pai, String titulo)
	{
		super(pai, titulo);
		montaTela();
	}

	public ConfiguradorResultadoTexto(Frame pai, String titulo)
	{
		super(pai, titulo);
		montaTela();
	}

	/**
	 * Lays out the central panel in four grid rows (label, combo/text/OK, table with move buttons,
	 * details panel) and then wires the keyboard and selection listeners that keep the two tables
	 * in step.
	 */
	private void montaTela()
	{
		setSize(new Dimension(400,400));
		setResizable(false);
		setModal(true);
		buttonAcima.setMargin(new Insets(0,0,0,0));
		buttonAbaixo.setMargin(new Insets(0,0,0,0));
		JPanel panel = getPanelCentral();
		panel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0; c.gridy = 0; c.fill = GridBagConstraints.HORIZONTAL; c.weightx = 1.0; c.gridwidth = 3;
		panel.add( labelCampos, c );
		c.gridx = 0; c.gridy = 1; c.gridwidth = 1;
		comboCampos.setMinimumSize( new Dimension(40,20) );
		panel.add( comboCampos, c );
		c.gridx = 1;
		textAlternativo.setPreferredSize( new Dimension(100,20) );
		panel.add( textAlternativo, c );
		c.gridx = 2; c.fill = GridBagConstraints.NONE; c.weightx = 0.0;
		buttonOKCampo.setMinimumSize( new Dimension(40,20) );
		buttonOKCampo.setMaximumSize( new Dimension(40,20) );
		panel.add( buttonOKCampo, c );
		c.gridx = 0; c.gridy = 2; c.gridwidth = 2; c.fill = GridBagConstraints.BOTH; c.weightx = 1.0; c.weighty = 1.0;
		panel.add( scroll, c );
		c.gridx = 2; c.weightx = 0.0; c.weighty = 1.0; c.fill = GridBagConstraints.VERTICAL;
		// Holds the up and down buttons beside the table in a grid of its own.
		JPanel p = new JPanel(new GridBagLayout());
		panel.add(p, c);
		c.gridx = 0; c.gridy = 3; c.gridwidth = 3; c.fill = GridBagConstraints.BOTH; c.weightx = 1.0; c.weighty = 1.0;
		panel.add( panelDetalhes, c );
		montaDetalhes();
		GridBagConstraints c2 = new GridBagConstraints();
		c.gridy = 0;
		buttonAcima.setPreferredSize(new Dimension(40,20));
		buttonAbaixo.setPreferredSize(new Dimension(40,20));
		buttonAcima.setMinimumSize(new Dimension(40,20));
		buttonAbaixo.setMinimumSize(new Dimension(40,20));
		p.add(buttonAcima, c2);
		c2.gridy = 1;
		p.add(buttonAbaixo, c2);
		// Delete asks for confirmation and removes the selected row; Space loads the selected row
		// into the combo and text field for editing.
		table.addKeyListener( new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				if ( e.getKeyCode() == KeyEvent.VK_DELETE && table.getSelectedRow() > -1 &&
						Funcoes.mensagem(ConfiguradorResultadoTexto.this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION )
				{
					int linha = table.getSelectedRow();
					modelo.removeLine( linha );
					// Keeps editandoLinha aimed at the same logical row after removal: if row 1 is
					// removed while row 3 is being edited, the edit target becomes 2; removing the
					// edited row itself cancels the edit.
					if ( linha == editandoLinha )
					{
						editandoLinha = -1;
					}
					else if ( linha < editandoLinha )
					{
						editandoLinha--;
					}
				}
				else if ( e.getKeyCode() == KeyEvent.VK_SPACE && table.getSelectedRow() > -1 )
				{
					// From here on, the next OK click in adicionar overwrites this row instead of
					// appending.
					editandoLinha = table.getSelectedRow();
					textAlternativo.setText( modelo.getValueAt(editandoLinha, COLUNA_ALTERNATIVO).toString() );
					comboCampos.setSelectedItem( modelo.getValueAt(editandoLinha, COLUNA_CAMPO).toString() );
					ScreenUtil.requisitarFoco(textAlternativo);
				}
			}
		});
		tableDetalhes.addKeyListener( new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				if ( e.getKeyCode() == KeyEvent.VK_DELETE && tableDetalhes.getSelectedRow() > -1 &&
						Funcoes.mensagem(ConfiguradorResultadoTexto.this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION )
				{
					// Captured before removal because the selected index no longer refers to this
					// entry afterwards.
					String valor = modeloDetalhes.getValueAt( tableDetalhes.getSelectedRow(),COLUNA_DETALHES_VALOR).toString();
					modeloDetalhes.removeLine( tableDetalhes.getSelectedRow() );
					// Removes the matching pair from the owning row's list as well, otherwise
					// getXml would still write it; only the first entry whose valor matches
					// ignoring case is removed.
					if (modelo.getValueAt(table.getSelectedRow(), COLUNA_DETALHES) != null && modelo.getValueAt(table.getSelectedRow(),COLUNA_DETALHES) instanceof ArrayList)
					{
						ArrayList<CampoDetalhe> detalhes = (ArrayList)modelo.getValueAt(table.getSelectedRow(),COLUNA_DETALHES);
						for (int i=0; i<detalhes.size(); i++)
						{
							CampoDetalhe d = detalhes.get(i);
							if (d.getValor().equalsIgnoreCase(valor))
							{
								detalhes.remove(i);
								break;
							}
						}
					}
				}
			}
		});
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				// Cleared first so that switching rows or losing the selection never leaves
				// another row's pairs on screen.
				modeloDetalhes.clear();
				if (table.getSelectedRow() > -1 && modelo.getValueAt(table.getSelectedRow(), COLUNA_DETALHES) != null && modelo.getValueAt(table.getSelectedRow(), COLUNA_DETALHES) instanceof ArrayList)
				{
					ArrayList<CampoDetalhe> detalhes = (ArrayList)modelo.getValueAt(table.getSelectedRow(), COLUNA_DETALHES);
					for (CampoDetalhe d : detalhes)
					{
						modeloDetalhes.addLine( new String[]{d.getValor(), d.getTroca()});
					}
				}
			}
		});
		ScreenUtil.requisitarFoco(comboCampos);
	}

	/**
	 * Builds the details panel with the value and replacement fields and an OK button on one row,
	 * and the details table below them.
	 */
	private void montaDetalhes()
	{
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0; c.gridy = 0; c.fill = GridBagConstraints.HORIZONTAL; c.weightx = 1.0; c.gridwidth = 1;
		panelDetalhes.add( labelValor, c );
		c.gridx = 1; c.gridwidth = 2;
		panelDetalhes.add( labelTroca, c );
		c.gridx = 0; c.gridy = 1; c.gridwidth = 1;
		comboCampos.setMinimumSize( new Dimension(40,20) );
		panelDetalhes.add( textValor, c );
		c.gridx = 1;
		textAlternativo.setPreferredSize( new Dimension(100,20) );
		panelDetalhes.add( textTroca, c );
		c.gridx = 2; c.fill = GridBagConstraints.NONE; c.weightx = 0.0;
		buttonOKDetalhes.setMinimumSize( new Dimension(40,20) );
		buttonOKDetalhes.setMaximumSize( new Dimension(40,20) );
		panelDetalhes.add( buttonOKDetalhes, c );
		c.gridx = 0; c.gridy = 2; c.gridwidth = 3; c.fill = GridBagConstraints.BOTH; c.weightx = 1.0; c.weighty = 1.0;
		panelDetalhes.add( scrollDetalhes, c );
	}

	/**
	 * Replaces the combo items only when an array is given; null keeps the current items.
	 */
	public void setCampos(String[] campos)
	{
		if (campos != null)
		{
			comboCampos.removeAllItems();
			for (String s : campos)
			{
				comboCampos.addItem( s );
			}
		}
	}

	/**
	 * Serializes each row inside a campo tag with its current table index as ordem, its name, its
	 * alternative text, and its pairs inside camposdetalhes. For two rows A and B, A gets ordem 0
	 * and B gets ordem 1, so reordering with the arrow buttons changes what is saved.
	 */
	public String getXml()
	{
		StringBuilder buf = new StringBuilder();
		for (int i=0; i<modelo.getRowCount(); i++)
		{
			buf.append("<campo>");
			buf.append( StringUtil.getTag("ordem", String.valueOf(i)) );
			buf.append( StringUtil.getTag("nome", modelo.getValueAt(i, COLUNA_CAMPO).toString()) );
			buf.append( StringUtil.getTag("valor", modelo.getValueAt(i, COLUNA_ALTERNATIVO).toString()) );
			// Rows whose third value is not a list are written without a camposdetalhes block.
			if (modelo.getValueAt(i, COLUNA_DETALHES) != null && modelo.getValueAt(i, COLUNA_DETALHES) instanceof ArrayList)
			{
				ArrayList<CampoDetalhe> detalhes = (ArrayList)modelo.getValueAt(i, COLUNA_DETALHES);
				buf.append("<camposdetalhes>");
				for (CampoDetalhe d : detalhes)
				{
					buf.append("<campodetalhe>");
					buf.append( StringUtil.getTag("valordetalhe", d.getValor()) );
					buf.append( StringUtil.getTag("trocadetalhe", d.getTroca()) );
					buf.append("</campodetalhe>");
				}
				buf.append("</camposdetalhes>");				
			}
			buf.append("</campo>");
		}
		return StringUtil.getTag(EXPORTAR_TEXTO, buf.toString());
	}

	/**
	 * Null leaves the table as it is; any other text replaces all rows, so text without a usable
	 * root tag empties the table.
	 */
	public void setXml(String xml)
	{
		if (xml != null)
		{
			List<CampoValor> campos = getListaRelacionamentoCampos(xml);
			modelo.clear();
			for (CampoValor campo : campos)
			{
				// The parsed detail list becomes the row's hidden third value, which later details
				// edits mutate directly.
				modelo.addLine( new Object[]{campo.getCampo(), campo.getValor(), campo.getDetalhes()} );
			}
		}
	}

	/**
	 * Indexes the sorted list by field name. With a repeated name, the later entry replaces the
	 * earlier value while the key keeps its first position, since LinkedHashMap keeps insertion
	 * order on re-insert.
	 */
	public static LinkedHashMap<String, CampoValor> getRelacionamentoCampos(String xml)
	{
		LinkedHashMap<String, CampoValor> hash = new LinkedHashMap();
		List<CampoValor> lista = getListaRelacionamentoCampos(xml);
		for (CampoValor c : lista)
		{
			hash.put(c.getCampo(), c);
		}
		return hash;
	}

	/**
	 * Parses every campo block under the root tag into a CampoValor and returns them sorted by
	 * ordem; null, or text whose root tag is empty, yields an empty list.
	 */
	public static List<CampoValor> getListaRelacionamentoCampos(String xml)
	{
		List<CampoValor> lista = new ArrayList();
		if (xml != null && !Funcoes.textoVazio(StringUtil.getValor(xml, EXPORTAR_TEXTO)))
		{
			String[] campos = StringUtil.getValores( StringUtil.getValor( xml, EXPORTAR_TEXTO ), "campo" );
			for (String s : campos)
			{
				// A missing or non-integer ordem becomes Integer.MAX_VALUE, which places that
				// field after all numbered ones.
				boolean validaOrdem = StringUtil.validaInteiro(StringUtil.getValor(s,"ordem"));
				int ordem = (validaOrdem ? StringUtil.getInt(s,"ordem") : Integer.MAX_VALUE);
				String nome = StringUtil.getValor(s,"nome");
				String valor = StringUtil.getValor(s,"valor");
				String detalhes = StringUtil.getValor(s,"camposdetalhes");
				// Each field gets its own list, which stays empty when no camposdetalhes block
				// exists.
				ArrayList<CampoDetalhe> d = new ArrayList();
				if (!Funcoes.textoVazio(detalhes))
				{
					String[] camposDetalhes = StringUtil.getValores( detalhes, "campodetalhe" );
					for (String x : camposDetalhes)
					{
						d.add( new CampoDetalhe( StringUtil.getValor(x, "valordetalhe"), StringUtil.getValor(x, "trocadetalhe")) );
					}
				}
				lista.add( new CampoValor(ordem, nome, valor, null, d) );
			}
		}
		// The comparison uses explicit branches rather than subtraction, which could overflow with
		// MAX_VALUE. Collections.sort is stable, so fields sharing a valid ordem keep document
		// order. Example: ordens 2, missing and 0 sort as 0, 2, then the missing one.
		Collections.sort(lista, new Comparator()
		{
			public int compare(Object o1, Object o2)
			{
				int ordem1 = ((CampoValor)o1).getOrdem();
				int ordem2 = ((CampoValor)o2).getOrdem();
				int retorno = (ordem1 > ordem2 ? 1 : ( ordem1 < ordem2 ? -1 : 0));
				// campos sem ordem válida são ordenados pelo valor
				if (retorno == 0 && ordem1 == Integer.MAX_VALUE)
				{
					return ((CampoValor)o1).getValor().compareTo( ((CampoValor)o2).getValor() );
				}
				return retorno;
			}
		});
		return lista;
	}

	/**
	 * Dispatches by event source: the arrow buttons swap the selected row with a neighbour, the
	 * two OK buttons add or edit entries, and any other source, such as the dialog's own buttons,
	 * goes to the superclass.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == buttonAbaixo)
		{
			int linha = table.getSelectedRow();
			// The last row cannot move down; with no selection linha is -1 and nothing happens.
			if (linha > -1 && linha < (table.getRowCount()-1))
			{
				String campo = modelo.getValueAt(linha, COLUNA_CAMPO).toString();
				String alternativo = modelo.getValueAt(linha, COLUNA_ALTERNATIVO).toString();
				// All three columns are swapped, including the details list reference, so the
				// pairs travel with their field.
				ArrayList<CampoDetalhe> detalhes = (ArrayList)modelo.getValueAt(linha, COLUNA_DETALHES);
				modelo.setValueAt( modelo.getValueAt(linha + 1, COLUNA_CAMPO).toString(), linha, COLUNA_CAMPO );
				modelo.setValueAt( modelo.getValueAt(linha + 1, COLUNA_ALTERNATIVO).toString(), linha, COLUNA_ALTERNATIVO );
				modelo.setValueAt( (ArrayList)modelo.getValueAt(linha + 1, COLUNA_DETALHES), linha, COLUNA_DETALHES );
				modelo.setValueAt(campo, linha + 1, COLUNA_CAMPO);
				modelo.setValueAt(alternativo, linha + 1, COLUNA_ALTERNATIVO);
				modelo.setValueAt(detalhes, linha + 1, COLUNA_DETALHES);
				// Moving the selection makes it follow the moved row and triggers the selection
				// listener, which reloads the details table.
				table.setRowSelectionInterval(linha + 1, linha + 1);
			}
		}
		else if (e.getSource() == buttonAcima)
		{
			int linha = table.getSelectedRow();
			// The first row cannot move up, and with no selection linha is -1, so nothing happens.
			if (linha > 0)
			{
				String campo = modelo.getValueAt(linha, COLUNA_CAMPO).toString();
				String alternativo = modelo.getValueAt(linha, COLUNA_ALTERNATIVO).toString();
				ArrayList<CampoDetalhe> detalhes = (ArrayList)modelo.getValueAt(linha, COLUNA_DETALHES);
				modelo.setValueAt( modelo.getValueAt(linha - 1, COLUNA_CAMPO).toString(), linha, COLUNA_CAMPO );
				modelo.setValueAt( modelo.getValueAt(linha - 1, COLUNA_ALTERNATIVO).toString(), linha, COLUNA_ALTERNATIVO );
				modelo.setValueAt( (ArrayList)modelo.getValueAt(linha - 1, COLUNA_DETALHES), linha, COLUNA_DETALHES );
				modelo.setValueAt(campo, linha - 1, COLUNA_CAMPO);
				modelo.setValueAt(alternativo, linha - 1, COLUNA_ALTERNATIVO);
				modelo.setValueAt(detalhes, linha - 1, COLUNA_DETALHES);
				table.setRowSelectionInterval(linha - 1, linha - 1);
			}
		}
		else if (e.getSource() == buttonOKCampo)
		{
			adicionar();
		}
		else if (e.getSource() == buttonOKDetalhes)
		{
			adicionaDetalhes();
		}
		else
		{
			super.actionPerformed(e);
		}
	}

	/**
	 * Either commits an edit started with Space or appends a new row; when appending, a field name
	 * already in the table is silently ignored. Both paths clear the text and return focus to the
	 * combo.
	 */
	private void adicionar()
	{
		if (editandoLinha > -1)
		{
			modelo.setValueAt( textAlternativo.getText(), editandoLinha, COLUNA_ALTERNATIVO);
			modelo.setValueAt( comboCampos.getSelectedItem().toString(), editandoLinha, COLUNA_CAMPO );
			editandoLinha = -1;
		}
		else if (modelo.localizar( COLUNA_CAMPO, comboCampos.getSelectedItem().toString() ) < 0)
		{
			// A fresh empty list is stored so the details panel has an object to add pairs to.
			modelo.addLine( new Object[]{ comboCampos.getSelectedItem().toString(), textAlternativo.getText(), new ArrayList()} );
		}
		textAlternativo.clear();
		ScreenUtil.requisitarFoco(comboCampos);
	}

	/**
	 * Adds the pair only when a row holding a list is selected and the value is not yet listed in
	 * the details table. The pair is written to the row's list, which getXml reads, and to the
	 * visible details model. The inputs are cleared even when nothing was added.
	 */
	private void adicionaDetalhes()
	{
		if (table.getSelectedRow() > -1 && modelo.getValueAt(table.getSelectedRow(), COLUNA_DETALHES) != null &&
			modelo.getValueAt(table.getSelectedRow(), COLUNA_DETALHES) instanceof ArrayList && modeloDetalhes.localizar( COLUNA_DETALHES_VALOR, textValor.getText() ) < 0 )
		{
			ArrayList<CampoDetalhe> detalhes = (ArrayList)modelo.getValueAt(table.getSelectedRow(),COLUNA_DETALHES);
			detalhes.add( new CampoDetalhe(textValor.getText(), textTroca.getText()) );
			modeloDetalhes.addLine( new String[]{ textValor.getText(), textTroca.getText()} );
		}
		textValor.clear();
		textTroca.clear();
		ScreenUtil.requisitarFoco(textValor);
	}
}
