/*
 * Shows a dialog with a table of rows and a trailing Boolean check column that the user ticks to
 * pick rows. The rows come from one of three setDados paths: a SQL select built from table, field
 * and filter text; a ready list of row arrays; or a flat array of single values. Each path
 * pre-ticks rows that match the optional selecionados map. The user ticks rows with the checkbox,
 * the space key, the Selecionar button or the mark/unmark-all buttons, and can jump to rows by
 * typing in the Localizar field. OK or Cancel hides the dialog and records ok(), after which the
 * caller reads getSelecionados or getNaoSelecionados. A setDados call must come before showing or
 * querying, because most members dereference the tabela field it fills.
 */
package evtevex.util;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.TabelaModelada;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Listens to its own buttons, to dispose events from a Laboratorio parent, and to its own show
 * events, which it uses to move focus to the Localizar field.
 */
public class DialogoFiltro extends JDialog implements ActionListener, DisposeListener, ComponentListener
{

	/**
	 * Always builds a modal dialog, choosing the constructor from the runtime type of the parent;
	 * any other parent, including null, yields null, so callers must check the result.
	 */
	public static DialogoFiltro novaInstancia(Object pai, String titulo)
	{
		if (pai instanceof Frame)
			return new DialogoFiltro((Frame)pai, titulo, true);
		else if (pai instanceof Dialog)
			return new DialogoFiltro((Dialog)pai, titulo, true);
		return null;
	}

	/**
	 * Viewport that each setDados call refills with the newly built table.
	 */
	JScrollPane scrollFiltro = new JScrollPane();
	JPanel painelLocalizar = new JPanel(null);
	JLabel lblLocalizar = new JLabel("Localizar:");
	TTextField txtLocalizar = new TTextField();
	JButton btnSelecionar = new JButton("Selecionar");
	/**
	 * Null until a setDados call builds a table; localizar, marcarDesmarcarTodos, getSelecionados,
	 * getNaoSelecionados and the Selecionar button all read it without a null check.
	 */
	TabelaModelada tabela;

	/**
	 * Optional filter row placed at the top; iniciar hides it, and setMostrarFiltro can show it
	 * again.
	 */
	JPanel panelFiltro = ComponenteFactory.novoJPanel(new GridBagLayout(), BorderFactory.createEtchedBorder());
	JComboBox comboCamposFiltro = new JComboBox();
	JComboBox comboFiltro = new JComboBox(new String[] {"inicie com", "termine com", "contenha", "seja igual a"});
	TTextField textFiltro = new TTextField();

	protected JButton buttonFiltro = new JButton("Filtrar");

	protected JButton buttonMarcarTodos = new JButton("Marcar todos");

	protected JButton buttonDesmarcarTodos = new JButton("Desmarcar todos");

	protected JButton buttonOk = new JButton("OK");

	protected JButton buttonCancelar = new JButton("Cancelar");

	/**
	 * Stays false unless OK is pressed; it is not reset when the dialog is shown again, so a
	 * reused instance keeps the previous answer until a button sets it.
	 */
	protected boolean ok = false;

	/**
	 * Database field names and their header labels, kept in parallel by the setDados overloads so
	 * index i of one matches index i of the other.
	 */
	private String[] campos = null;
	private String[] colunas = null;

	/**
	 * Construtor da classe.
	 *
	 * @param pai Frame associado
	 * @param titulo Título da janela.
	 * @param modal Indica se o diálogo é modal.
	 */
	public DialogoFiltro(Frame pai, String titulo, boolean modal)
	{
		super(pai, titulo, modal);
		// Only a Laboratorio frame registers this dialog as a DisposeListener; the Dialog-parent
		// constructor does no such registration.
		if (pai instanceof Laboratorio)
		{
			((Laboratorio)pai).addDisposeListener(this);
		}
		// The UI must be built first, because iniciar sets the 500x480 size that centering then
		// works from.
		iniciar();
		ScreenUtil.centralizar(this);
	}

	/**
	 * Construtor da classe.
	 *
	 * @param pai Dialog associado
	 * @param titulo Título da janela.
	 * @param modal Indica se o diálogo é modal.
	 */
	public DialogoFiltro(Dialog pai, String titulo, boolean modal)
	{
		super(pai, titulo, modal);
		iniciar();
		ScreenUtil.centralizar(this);
	}

	public void actionPerformed(ActionEvent e)
	{
		Object o = e.getSource();
		if (o == buttonMarcarTodos)
		{
			marcarDesmarcarTodos(true);
		}
		else if (o == buttonDesmarcarTodos)
		{
			marcarDesmarcarTodos(false);
		}
		else if (o == buttonOk || o == buttonCancelar)
		{
			// The dialog is hidden rather than disposed, so after a modal setVisible(true)
			// returns, the caller can still read ok() and the ticked rows.
			ok = o == buttonOk;
			this.setVisible(false);
		}
		else if (o == buttonFiltro)
		{
			filtrar();
		}
	}

	/**
	 * Reply true if "OK" button was hit.
	 */
	public boolean ok()
	{
		return ok;
	}

	protected void filtrar()
	{
		if (campos != null && colunas != null && campos.length == colunas.length)
		{
			if (comboCamposFiltro.getSelectedIndex() > -1)
			{
				String s = campos[comboCamposFiltro.getSelectedIndex()];
			}
		}
	}

	/**
	 * Each short overload passes selecionados as null when it is absent, considerarComoSelect as
	 * false, sort column 0 unless one is given, and executarAoAbrir as true, then delegates to the
	 * full version.
	 */
	public void setDados(String tabela, String[] campos, String[] colunas, int[] tamanhoColunas, String filtro)
	{
		setDados(null, tabela, campos, colunas, tamanhoColunas, filtro, false, 0, true);
	}

	public void setDados(String tabela, String[] campos, String[] colunas, int[] tamanhoColunas, String filtro, int colunaOrdenacao)
	{
		setDados(null, tabela, campos, colunas, tamanhoColunas, filtro, false, colunaOrdenacao, true);
	}

	public void setDados(Map<Integer, String[]> selecionados, String tabela, String[] campos, String[] colunas, int[] tamanhoColunas, String filtro)
	{
		setDados(selecionados, tabela, campos, colunas, tamanhoColunas, filtro, false, 0, true);
	}

	public void setDados(Map<Integer, String[]> selecionados, String tabela, String[] campos, String[] colunas, int[] tamanhoColunas, String filtro, int colunaOrdenacao)
	{
		setDados(selecionados, tabela, campos, colunas, tamanhoColunas, filtro, false, colunaOrdenacao, true);
	}

	public void setDados(String tabela,
						 String[] campos,
						 String[] colunas,
						 int[] tamanhoColunas,
						 String filtro, boolean considerarComoSelect)
	{
		setDados(null, tabela, campos, colunas, tamanhoColunas, filtro, considerarComoSelect, 0, true);
	}

	public void setDados(String tabela,
						 String[] campos,
						 String[] colunas,
						 int[] tamanhoColunas,
						 String filtro, boolean considerarComoSelect, int colunaOrdenacao)
	{
		setDados(null, tabela, campos, colunas, tamanhoColunas, filtro, considerarComoSelect, colunaOrdenacao, true);
	}

	public void setDados(Map<Integer, String[]> selecionados,
						 String tabela,
						 String[] campos,
						 String[] colunas,
						 int[] tamanhoColunas,
						 String filtro, boolean considerarComoSelect, int colunaOrdenacao, boolean executarAoAbrir)
	{
		// All three arrays must have the same length and the table name must be present; otherwise
		// the call returns silently and the current table stays as it was.
		if (tabela != null && campos != null && colunas != null && tamanhoColunas != null && campos.length == colunas.length && campos.length == tamanhoColunas.length)
		{
			this.campos = campos;
			this.colunas = colunas;
			Statement st = Conexao.getStatement();
			comboCamposFiltro.removeAllItems();
			// The field combo lists header labels, not field names, so its selected index maps
			// back into campos by position.
			for (String s: colunas)
			{
				comboCamposFiltro.addItem(s);
			}
			try
			{
				if (st != null)
				{
					StringBuilder bui = new StringBuilder();
					// With considerarComoSelect false, the query is built as "select f1, f2 from
					// tabela". With it true, tabela is taken as a complete SELECT statement, and
					// only the WHERE part is appended.
					if (!considerarComoSelect)
					{
						bui.append("select ");
						for (int i = 0; i < campos.length; i++)
						{
							if (i > 0)
								bui.append(", ");
							bui.append(campos[i]);
						}
						bui.append(" from ");
						bui.append(tabela);
					}
					else
					{
						bui.append(tabela);
					}

					// The filter text is raw SQL placed after " where ", so it must be a valid
					// condition on its own.
					if (!Funcoes.textoVazio(filtro))
					{
						bui.append(" where ");
						bui.append(filtro);
					}


					// For this one table name, and only while Variaveis.filiaisPermitidas is
					// non-empty, the rows are limited to those codes. For example, codes [3, 7]
					// append " fil_codigo in (3,7)" after " where " or " and ". The " where " test
					// searches the whole text, so it also sees a WHERE inside a caller-supplied
					// full SELECT.
					if (tabela.equalsIgnoreCase("filiais_postocoleta") && !Variaveis.filiaisPermitidas.isEmpty())
					{
						if (bui.indexOf(" where ") < 0)
							bui.append(" where ");
						else
							bui.append(" and ");
						StringBuilder tmp = new StringBuilder(" fil_codigo in (");
						Integer filial;
						for (int i = 0; i < Variaveis.filiaisPermitidas.size(); i++)
						{
							filial = Variaveis.filiaisPermitidas.get(i);
							if (i > 0 && i <= Variaveis.filiaisPermitidas.size() - 1)
								tmp.append(",");
							tmp.append(filial.intValue());
						}
						tmp.append(")");
						bui.append(tmp);
					}
					ArrayList<Object[]> array = new ArrayList<Object[]>();
					// When executarAoAbrir is false, no query runs and the table is built with
					// headers but no rows.
					if (executarAoAbrir)
					{
						ResultSet res = Conexao.executeQuery(st, bui.toString());
						Object[] linha = new Object[0];
						// The same key array is used to build the wanted items and each row's
						// item, so position j in both refers to the same column index.
						Integer[] chaves = selecionados == null ? new Integer[0] : selecionados.keySet().toArray(new Integer[selecionados.keySet().size()]);
						List<Item> sel = selecionados == null ? new ArrayList<Item>() : Item.getItens(chaves, selecionados);
						while (res.next())
						{
							// One extra slot beyond the fields holds the Boolean tick for the row.
							linha = new Object[campos.length + 1];
							for (int i = 0; i < campos.length; i++)
							{
								Object tmp;
								// Timestamp is tested before Date because Timestamp is a subclass
								// of java.util.Date and would otherwise get the date-only format.
								if (res.getObject(campos[i]) instanceof Timestamp)
								{
									tmp = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(res.getTimestamp(campos[i]));
								}
								else if (res.getObject(campos[i]) instanceof Date)
								{
									tmp = Funcoes.formataData(res.getDate(campos[i]));
								}
								else
								{
									tmp = res.getObject(campos[i]);
								}
								// Null database values become empty strings, so cells are never
								// null when localizar or getSelecionados call toString on them.
								linha[i] = tmp == null ? "" : tmp;
							}
							// A row starts ticked when its values at the key columns match,
							// ignoring case, one of the items built from selecionados.
							linha[linha.length - 1] = sel.contains(Item.getItem(chaves, linha)) ? Boolean.TRUE : Boolean.FALSE;
							array.add(linha);
						}
					}
					final ArrayList<String> cols = new ArrayList<String>();
					for (String c: colunas)
					{
						cols.add(c);
					}
					// The check column gets an empty header.
					cols.add("");
					TabelaModelada tab = new TabelaModelada(cols)
					{
						@Override
						public boolean isCellEditable(int row, int col)
						{
							// Only the last column, the tick column, can be edited; the data cells
							// are read-only.
							return cols.size() == col + 1;
						}

						@Override
						public Class getColumnClass(int col)
						{
							// The class of each column is taken from row 0, so a Boolean tick
							// column is reported as Boolean and the table can show it as a
							// checkbox.
							return getValueAt(0, col).getClass();
						}
					};
					tab.setSortedData(array, colunaOrdenacao);
					tab.addKeyListener(new KeyAdapter()
					{
						@Override
						public void keyPressed(KeyEvent e)
						{
							TabelaModelada tabela1 = (TabelaModelada)e.getSource();
							// Space toggles the tick of the selected row only when the focused
							// column is not the tick column itself; on the tick column the key is
							// left alone.
							if (e.getKeyCode() == KeyEvent.VK_SPACE)
							{
								int row = tabela1.getSelectedRow();
								int lastcol = tabela1.getColumnCount() - 1;
								if (row >= 0 && tabela1.getSelectedColumn() != lastcol)
								{
									Boolean valor = (Boolean)tabela1.getValueAt(row, lastcol);
									valor = new Boolean(!valor.booleanValue());
									tabela1.setValueAt(valor, row, lastcol);
								}
							}
						}
					});
					TableColumnModel colModel = tab.getColumnModel();
					// Widths are applied only when the column model has one column per field plus
					// the tick column. Any width of zero or less leaves that column at its default
					// size, and any positive width pins it exactly.
					if (colModel.getColumnCount() == tamanhoColunas.length + 1)
					{
						for (int i = 0; i < tamanhoColunas.length; i++)
						{
							if (tamanhoColunas[i] > 0)
							{
								colModel.getColumn(i).setPreferredWidth(tamanhoColunas[i]);
								colModel.getColumn(i).setMinWidth(tamanhoColunas[i]);
								colModel.getColumn(i).setMaxWidth(tamanhoColunas[i]);
							}
						}
						// The tick column is fixed at 20 pixels.
						colModel.getColumn((tamanhoColunas.length)).setPreferredWidth(20);
						colModel.getColumn((tamanhoColunas.length)).setMinWidth(20);
						colModel.getColumn((tamanhoColunas.length)).setMaxWidth(20);
					}
					// Reordering is disabled so the tick column stays last in the view, where the
					// space handler and the Selecionar button look for it by view index.
					tab.getTableHeader().setReorderingAllowed(false);
					tab.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
					scrollFiltro.setViewportView(tab);
					this.tabela = tab;
				}
			}
			catch (Exception e)
			{
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "DialogoFiltro: 233");
			}
			finally
			{
				// The statement is closed whether the query succeeded, failed or never ran.
				Conexao.fecharStatement(st);
			}
		}
	}

	/**
	 * Same table construction as the SQL path, but the rows come from consultaFixa. Each row is
	 * widened by one slot for the tick, and no database is used. A null consultaFixa leaves the
	 * current table untouched.
	 */
	public void setDados(Map<Integer, String[]> selecionados,
						 String[] campos,
						 String[] colunas,
						 int[] tamanhoColunas,
						 ArrayList<Object[]> consultaFixa, int colunaOrdenacao)
	{
		if (campos != null && colunas != null && tamanhoColunas != null && campos.length == colunas.length && campos.length == tamanhoColunas.length)
		{
			this.campos = campos;
			this.colunas = colunas;
			comboCamposFiltro.removeAllItems();
			for (String s: colunas)
			{
				comboCamposFiltro.addItem(s);
			}
			try
			{
				if (consultaFixa != null)
				{
					Integer[] chaves = selecionados == null ? new Integer[0] : selecionados.keySet().toArray(new Integer[selecionados.keySet().size()]);
					List<Item> sel = selecionados == null ? new ArrayList<Item>() : Item.getItens(chaves, selecionados);
					ArrayList array = new ArrayList();
					for (Object[] o: consultaFixa)
					{
						Object[] linha = ArraysUtil.concatenar(o, new Object[1]);
						linha[linha.length - 1] = sel.contains(Item.getItem(chaves, linha)) ? Boolean.TRUE : Boolean.FALSE;
						array.add(linha);
					}
					final ArrayList<String> cols = new ArrayList<String>();
					for (String c: colunas)
					{
						cols.add(c);
					}
					cols.add("");
					TabelaModelada tab = new TabelaModelada(cols)
					{
						@Override
						public boolean isCellEditable(int row, int col)
						{
							return cols.size() == col + 1;
						}

						@Override
						public Class getColumnClass(int col)
						{
							return getValueAt(0, col).getClass();
						}
					};
					tab.setSortedData(array, colunaOrdenacao);
					TableColumnModel colModel = tab.getColumnModel();
					if (colModel.getColumnCount() == tamanhoColunas.length + 1)
					{
						for (int i = 0; i < tamanhoColunas.length; i++)
						{
							if (tamanhoColunas[i] > 0)
							{
								colModel.getColumn(i).setPreferredWidth(tamanhoColunas[i]);
								colModel.getColumn(i).setMinWidth(tamanhoColunas[i]);
								colModel.getColumn(i).setMaxWidth(tamanhoColunas[i]);
							}
						}
						colModel.getColumn((tamanhoColunas.length)).setPreferredWidth(20);
						colModel.getColumn((tamanhoColunas.length)).setMinWidth(20);
						colModel.getColumn((tamanhoColunas.length)).setMaxWidth(20);
					}
					tab.getTableHeader().setReorderingAllowed(false);
					tab.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
					scrollFiltro.setViewportView(tab);
					this.tabela = tab;
				}
			}
			catch (Exception e)
			{
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "DialogoFiltro: 422");
			}
		}
	}

	/**
	 * Returns, in model row order, the text of the given column for every ticked row, read by
	 * model index. An out-of-range column gives an empty array.
	 */
	public String[] getSelecionados(int coluna)
	{
		ArrayList array = new ArrayList();
		TableModel model = tabela.getModel();
		if (coluna > -1 && coluna < model.getColumnCount())
		{
			for (int i = 0; i < model.getRowCount(); i++)
			{
				if (((Boolean)model.getValueAt(i, (model.getColumnCount() - 1))).booleanValue())
				{
					array.add(model.getValueAt(i, coluna).toString());
				}
			}
		}
		return (String[])array.toArray(new String[array.size()]);
	}

	/**
	 * Mirror of getSelecionados that collects the rows whose tick is false.
	 */
	public String[] getNaoSelecionados(int coluna)
	{
		ArrayList array = new ArrayList();
		TableModel model = tabela.getModel();
		if (coluna > -1 && coluna < model.getColumnCount())
		{
			for (int i = 0; i < model.getRowCount(); i++)
			{
				if (!((Boolean)model.getValueAt(i, (model.getColumnCount() - 1))).booleanValue())
				{
					array.add(model.getValueAt(i, coluna).toString());
				}
			}
		}
		return (String[])array.toArray(new String[array.size()]);
	}

	/**
	 * Writes the same tick value into the last model column of every row.
	 */
	protected void marcarDesmarcarTodos(boolean valor)
	{
		TableModel model = tabela.getModel();
		for (int i = 0; i < model.getRowCount(); i++)
		{
			model.setValueAt(new Boolean(valor), i, (model.getColumnCount() - 1));
		}
	}

	public void setMostrarFiltro(boolean b)
	{
		panelFiltro.setVisible(b);
	}

	private void iniciar()
	{
		this.setName("DialogoFiltro");
		JPanel panelBarra = new JPanel(new BorderLayout());
		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(scrollFiltro, BorderLayout.CENTER);
		this.getContentPane().add(panelBarra, BorderLayout.SOUTH);
		this.getContentPane().add(panelFiltro, BorderLayout.NORTH);

		GridBagConstraints gb = new GridBagConstraints();
		gb.gridx = 0;
		gb.gridy = 0;
		comboCamposFiltro.setPreferredSize(new Dimension(130, 23));
		panelFiltro.add(comboCamposFiltro, gb);
		comboCamposFiltro.setName("comboCamposFiltro");

		gb.gridx = 1;
		comboFiltro.setPreferredSize(new Dimension(120, 23));
		panelFiltro.add(comboFiltro, gb);
		comboFiltro.setName("comboFiltro");

		// The button is placed at gridx 3 before the text field at gridx 2 because the
		// GridBagConstraints object is reused. The weight and fill are set afterwards so that only
		// the text field stretches, while the combos and the button keep their preferred sizes.
		gb.gridx = 3;
		panelFiltro.add(buttonFiltro, gb);
		buttonFiltro.setName("buttonFiltro");

		gb.gridx = 2;
		gb.weightx = 1;
		gb.fill = gb.HORIZONTAL;
		textFiltro.setPreferredSize(new Dimension(50, 23));
		textFiltro.setName("textFiltro");
		panelFiltro.add(textFiltro, gb);

		panelBarra.setBorder(BorderFactory.createEtchedBorder());
		panelBarra.setPreferredSize(new Dimension(10, 65));

		panelBarra.setLayout(new BorderLayout());
		JPanel panelBarraSouth;
		panelBarra.add(panelBarraSouth = new JPanel(new BorderLayout()), BorderLayout.SOUTH);
		// Replaces the panel created at field initialisation with a GridBagLayout version holding
		// label, text field and button in one row.
		painelLocalizar = new JPanel(new GridBagLayout());
		painelLocalizar.setPreferredSize(new Dimension(50, 40));
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(0, 5, 5, 0);
		c.weightx = 0;
		c.gridx = 0;
		c.gridy = 0;
		painelLocalizar.add(lblLocalizar, c);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 1;
		c.gridy = 0;
		c.weightx = 1;
		txtLocalizar.setPreferredSize(new Dimension(50, 23));
		painelLocalizar.add(txtLocalizar, c);
		txtLocalizar.setName("txtLocalizar");
		c.insets = new Insets(0, 5, 5, 5);
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.gridx = 2;
		c.gridy = 0;
		painelLocalizar.add(btnSelecionar, c);
		btnSelecionar.setName("btnSelecionar");
		panelBarra.add(painelLocalizar, BorderLayout.NORTH);
		JPanel panelTmp;
		panelBarraSouth.add(panelTmp = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 3)), BorderLayout.WEST);
		panelTmp.setPreferredSize(new Dimension(300, 30));
		panelTmp.add(buttonDesmarcarTodos);
		panelTmp.add(buttonMarcarTodos);
		panelBarraSouth.add(panelTmp = new JPanel(new FlowLayout(FlowLayout.RIGHT, 3, 3)), BorderLayout.EAST);
		panelTmp.setPreferredSize(new Dimension(200, 10));
		panelTmp.add(buttonOk);
		panelTmp.add(buttonCancelar);

		buttonDesmarcarTodos.addActionListener(this);
		buttonDesmarcarTodos.setName("buttonDesmarcarTodos");
		buttonMarcarTodos.addActionListener(this);
		buttonMarcarTodos.setName("buttonMarcarTodos");
		buttonOk.addActionListener(this);
		buttonOk.setName("buttonOk");
		buttonCancelar.addActionListener(this);
		buttonCancelar.setName("buttonCancelar");
		btnSelecionar.setName("btnSelecionar");
		btnSelecionar.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The Selecionar button toggles the tick of the selected view row, but only once
				// the tick column reports Boolean.
				int row = tabela.getSelectedRow();
				int lastcol = tabela.getColumnCount() - 1;
				if (row >= 0 && row < tabela.getRowCount())
				{
					if (tabela.getColumnClass(lastcol) == Boolean.class)
					{
						Boolean valor = (Boolean)tabela.getValueAt(row, lastcol);
						valor = new Boolean(!valor.booleanValue());
						tabela.setValueAt(valor, row, lastcol);
					}
				}
				// Focus returns to the Localizar field so the user can keep typing to find the
				// next row.
				ScreenUtil.requisitarFoco(txtLocalizar);
			}
		});
		btnSelecionar.setMnemonic('S');
		btnSelecionar.setToolTipText("Botão que alterna a marcação da linha selecionada na tabela");

		this.setSize(new Dimension(500, 480));
		// Atalhos
		lblLocalizar.setDisplayedMnemonic('L');
		lblLocalizar.setLabelFor(txtLocalizar);

		Funcoes.montaEnter(painelLocalizar);

		// Every edit of the Localizar text reruns localizar with the full current text.
		ScreenUtil.addDocumentListener(txtLocalizar.getDocument(), new Runnable()
		{
			public void run()
			{
				DialogoFiltro.this.localizar(txtLocalizar.getText());
			}
		});

		txtLocalizar.addFocusListener(new FocusAdapter()
		{
			public void focusGained(FocusEvent e)
			{
				// Selecting the text on focus means the next keystroke replaces the previous
				// search instead of appending to it.
				txtLocalizar.selectAll();
			}
		});

		txtLocalizar.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				// Up or Down in the search field hands focus to the table, but only when it has
				// rows, so keyboard navigation can continue there.
				if ((e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN) && tabela.getRowCount() > 0)
				{
					tabela.grabFocus();
				}
			}
		});
		buttonCancelar.setMnemonic('C');
		buttonDesmarcarTodos.setMnemonic('D');
		buttonMarcarTodos.setMnemonic('M');
		buttonOk.setMnemonic('O');
		buttonFiltro.addActionListener(this);
		// The filter row starts hidden.
		setMostrarFiltro(false);
		addComponentListener(this);
	}

	/**
	 * Scans rows in view order in the current sort column and selects the first row whose
	 * lower-cased text starts with the lower-cased search, scrolling it to the centre. For
	 * example, typing "ab" selects the first row whose cell reads "ABC". Empty text matches the
	 * first String or Integer cell, so row 0 is selected. The scan stops at the first cell that is
	 * neither String nor Integer, such as a Boolean.
	 */
	private void localizar(String valor)
	{
		String prefix = valor.toLowerCase();
		int column = tabela.getColunaOrdenada();
		int rows = tabela.getRowCount();
		for (int i = 0; i < rows; i++)
		{
			Object cell = tabela.getValueAt(i, column);
			if (cell instanceof String || cell instanceof Integer)
			{
				String value = cell.toString().toLowerCase();
				if (value.startsWith(prefix))
				{
					tabela.setRowSelectionInterval(i, i);
					TableUtil.scrollToCenter(tabela, i);
					break;
				}
			}
			else
			{
				break;
			}
		}
	}

	public int getQtdeRegistros()
	{
		// Returns 0 before any setDados has built a table.
		return tabela != null ? tabela.getRowCount() : 0;
	}


	/**
	 * Holds a tuple of strings for matching a row against the pre-selection. Values are stored
	 * through String.valueOf, so a null element becomes the text "null" rather than a null
	 * reference.
	 */
	private static class Item
	{
		String[] itens = new String[0];

		private Item(String[] array)
		{
			if (array != null)
			{
				itens = new String[array.length];
				for (int i = 0; i < array.length; i++)
				{
					itens[i] = String.valueOf(array[i]);
				}
			}
		}

		/**
		 * Transposes the map, whose key is a column index and whose value is that column's wanted
		 * values, into one Item per wanted row. For example, keys [0, 2] with {0: ["1","2"], 2:
		 * ["A","B"]} give items ("1","A") and ("2","B"). The first array sets the item count, so
		 * every array is expected to be at least that long.
		 */
		public static List<Item> getItens(Integer[] chaves, Map<Integer, String[]> map)
		{
			List<Item> lista = new HashList<Item>();
			ArrayList<String[]> tmp = new ArrayList<String[]>();
			for (Integer chave: chaves)
			{
				tmp.add(map.get(chave));
			}
			String str[][] = tmp.toArray(new String[tmp.size()][]);
			String aux[] = new String[str.length];
			if (str.length > 0)
			{
				for (int col = 0; col < str[0].length; col++)
				{
					for (int lin = 0; lin < str.length; lin++)
					{
						aux[lin] = str[lin][col];
					}
					// The aux buffer is reused on each pass, but the constructor copies its
					// elements, so earlier items are not changed.
					lista.add(new Item(aux));
				}
			}
			return lista;
		}

		/**
		 * Builds the tuple for one data row by reading the row at each key index; every key must
		 * be a valid index into the row.
		 */
		public static Item getItem(Integer[] chaves, Object[] list)
		{
			String[] tmp = new String[chaves.length];
			for (int i = 0; i < chaves.length; i++)
			{
				tmp[i] = String.valueOf(list[chaves[i].intValue()]);
			}
			return new Item(tmp);
		}

		/**
		 * Items are equal when they have the same length and each position matches, ignoring case.
		 */
		public boolean equals(Object o)
		{
			boolean igual = false;
			if (o instanceof Item && ((Item)o).itens.length == itens.length)
			{
				igual = true;
				String[] tmp = ((Item)o).itens;
				for (int i = 0; i < tmp.length && igual; i++)
				{
					if (!tmp[i].equalsIgnoreCase(itens[i]))
						igual = false;
				}
			}
			return igual;
		}

		/**
		 * Sums the element hashes, so the result does not depend on element order.
		 */
		public int hashCode()
		{
			int hash = 0;
			for (String s: itens)
			{
				hash += s.hashCode();
			}
			return hash;
		}
	}

	/**
	 * Loads single values: each element of arrayDados goes into column 0 of a row sized to
	 * campos.length. The last slot of that row holds the tick, so colunas must already include the
	 * tick column's header. Unlike the other paths, no extra column is added here and the lengths
	 * are not checked first.
	 */
	public void setDados(Map<Integer, String[]> selecionados,
						 Object[] arrayDados,
						 String[] campos,
						 String[] colunas,
						 int[] tamanhoColunas)
	{
		this.campos = campos;
		this.colunas = colunas;
		comboCamposFiltro.removeAllItems();
		for (String s: colunas)
		{
			comboCamposFiltro.addItem(s);
		}
		try
		{
			ArrayList array = new ArrayList();
			Object[] linha = new Object[0];
			Integer[] chaves = selecionados == null ? new Integer[0] : selecionados.keySet().toArray(new Integer[selecionados.keySet().size()]);
			List<Item> sel = selecionados == null ? new ArrayList<Item>() : Item.getItens(chaves, selecionados);
			for (int i = 0; i < arrayDados.length; i++)
			{
				linha = new Object[campos.length];
				Object tmp = arrayDados[i];

				linha[0] = tmp == null ? "" : tmp;
				linha[linha.length - 1] = sel.contains(Item.getItem(chaves, linha)) ? Boolean.TRUE : Boolean.FALSE;
				array.add(linha);
			}
			final ArrayList<String> cols = new ArrayList<String>();
			for (String c: colunas)
			{
				cols.add(c);
			}
			TabelaModelada tab = new TabelaModelada(cols)
			{
				@Override
				public boolean isCellEditable(int row, int col)
				{
					return cols.size() == col + 1;
				}

				@Override
				public Class getColumnClass(int col)
				{
					return getValueAt(0, col).getClass();
				}
			};
			// The rows are always sorted on column 0.
			tab.setSortedData(array, 0);

			tab.addKeyListener(new KeyAdapter()
			{
				@Override
				public void keyPressed(KeyEvent e)
				{
					TabelaModelada tabela1 = (TabelaModelada)e.getSource();
					if (e.getKeyCode() == KeyEvent.VK_SPACE)
					{
						int row = tabela1.getSelectedRow();
						int lastcol = tabela1.getColumnCount() - 1;
						if (row >= 0 && tabela1.getSelectedColumn() != lastcol)
						{
							Boolean valor = (Boolean)tabela1.getValueAt(row, lastcol);
							valor = new Boolean(!valor.booleanValue());
							tabela1.setValueAt(valor, row, lastcol);
						}
					}
				}
			});
			TableColumnModel colModel = tab.getColumnModel();
			// Here the tick column is the last entry of tamanhoColunas, so the count must equal
			// the width array's length, and that last column is then forced to 20 pixels.
			if (colModel.getColumnCount() == tamanhoColunas.length)
			{
				for (int i = 0; i < tamanhoColunas.length; i++)
				{
					if (tamanhoColunas[i] > 0)
					{
						colModel.getColumn(i).setPreferredWidth(tamanhoColunas[i]);
						colModel.getColumn(i).setMinWidth(tamanhoColunas[i]);
						colModel.getColumn(i).setMaxWidth(tamanhoColunas[i]);
					}
				}
				colModel.getColumn((tamanhoColunas.length - 1)).setPreferredWidth(20);
				colModel.getColumn((tamanhoColunas.length - 1)).setMinWidth(20);
				colModel.getColumn((tamanhoColunas.length - 1)).setMaxWidth(20);
			}
			tab.getTableHeader().setReorderingAllowed(false);
			tab.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
			scrollFiltro.setViewportView(tab);
			this.tabela = tab;
		}
		catch (Exception e)
		{
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "DialogoFiltro: 233");
		}
	}

	public void componentHidden(ComponentEvent e)
	{
	}

	public void componentMoved(ComponentEvent e)
	{
	}

	public void componentResized(ComponentEvent e)
	{
	}

	public void componentShown(ComponentEvent e)
	{
		// Each time the dialog is shown, focus goes to the Localizar field so the user can start
		// typing a search at once.
		ScreenUtil.requisitarFoco(txtLocalizar);
	}
}
