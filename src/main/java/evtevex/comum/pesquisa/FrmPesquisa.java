/*
 * Runs a modal lookup dialog over a database table. The caller registers searchable fields, a base
 * SQL statement, optional fixed filters and an optional group-by clause, then shows the dialog.
 * When the dialog is shown it can run the query at once. Each run builds a WHERE clause from the
 * simple filter row and any stored advanced selections, then loads the rows into
 * ModeloTabelaPesquisa. The user narrows the rows with the locate box and confirms with
 * Selecionar, Enter, Space or a double click. After the modal call returns, the caller reads
 * selecionouRegistro and getRegistroSelecionado. Configuration setters must run before
 * setVisible(true), because the componentShown handler reads them.
 */
package evtevex.comum.pesquisa;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.cadastro.Ala;
import evtevex.laboratorio.cadastro.Bairro;
import evtevex.laboratorio.cadastro.Cid10;
import evtevex.laboratorio.cadastro.Cidade;
import evtevex.laboratorio.cadastro.Coleta;
import evtevex.laboratorio.cadastro.Convenio;
import evtevex.laboratorio.cadastro.Destino;
import evtevex.laboratorio.cadastro.Entidade;
import evtevex.laboratorio.cadastro.Especialidade;
import evtevex.laboratorio.cadastro.Especie;
import evtevex.laboratorio.cadastro.Exame;
import evtevex.laboratorio.cadastro.Feriado;
import evtevex.laboratorio.cadastro.Filial;
import evtevex.laboratorio.cadastro.Grupo;
import evtevex.laboratorio.cadastro.Historico;
import evtevex.laboratorio.cadastro.Interface;
import evtevex.laboratorio.cadastro.LabExterno;
import evtevex.laboratorio.cadastro.Material;
import evtevex.laboratorio.cadastro.MaterialColeta;
import evtevex.laboratorio.cadastro.Medicamento;
import evtevex.laboratorio.cadastro.Medico;
import evtevex.laboratorio.cadastro.Metodologia;
import evtevex.laboratorio.cadastro.PrazoEntrega;
import evtevex.laboratorio.cadastro.Principios;
import evtevex.laboratorio.cadastro.Prioridade;
import evtevex.laboratorio.cadastro.Recipiente;
import evtevex.laboratorio.cadastro.Setor;
import evtevex.laboratorio.cadastro.Situacao;
import evtevex.laboratorio.cadastro.TabelaPreco;
import evtevex.laboratorio.cadastro.TipoMaterial;
import evtevex.laboratorio.cadastro.UnidadeMedida;
import evtevex.laboratorio.cadastro.UnidadeSaude;
import evtevex.laboratorio.cadastro.agrupamento.AgrupaFaturamento;
import evtevex.laboratorio.cadastro.agrupamento.AgrupaRequisicao;
import evtevex.laboratorio.cadastro.agrupamento.AgrupaSituacao;
import evtevex.laboratorio.cadastro.layout.Layout;
import evtevex.laboratorio.configuracao.TipoUsuario;
import evtevex.laboratorio.configuracao.Usuario;
import evtevex.laboratorio.financeiro.contas.Agencia;
import evtevex.laboratorio.financeiro.contas.Banco;
import evtevex.laboratorio.financeiro.contas.Conta;
import evtevex.laboratorio.financeiro.contas.HistoricoPadrao;
import evtevex.laboratorio.financeiro.lancamentos.cadastro.PlanoContas;
import evtevex.laboratorio.recepcao.Paciente;
import evtevex.laboratorio.recepcao.Requisicao;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TableUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;

public class FrmPesquisa extends JDialog implements ActionListener, DisposeListener {
	
	/**
	 * The filter row sits on top, the result table in the center and the locate/buttons row at the
	 * bottom, all arranged in iniciar.
	 */
	JPanel painelFiltro = new JPanel(new GridBagLayout()), painelLocalizar = new JPanel(new GridBagLayout());
	JLabel lblFiltro = new JLabel("Filtro:"), lblQue = new JLabel("que"), lblLocalizar = new JLabel("Localizar:");
	/**
	 * The operator combo's item indexes 0 to 3 are the operator codes that getConsulta switches
	 * on.
	 */
	JComboBox comboCampos = new JComboBox(), comboFiltro = new JComboBox(new String[]{"inicie com", "termine com", "contenha", "seja igual a"});
	JFormattedTextField txtFiltro = new JFormattedTextField();
	/**
	 * Replaces txtFiltro in the same grid cell when the selected field has type 5; its "Sim"/"Não"
	 * text becomes SQL true/false.
	 */
	JComboBox comboTextoFiltro = ComponenteFactory.novoJComboBox(new String[]{"Sim", "Não"});
	JTextField txtLocalizar = new JTextField();
	/**
	 * Holds the rows of the last query and the column name used for locate and initial sorting.
	 */
	ModeloTabelaPesquisa modelo = new ModeloTabelaPesquisa();
	JTable table = new JTable(modelo);
	JScrollPane scroll = new JScrollPane(table);
	JButton buttonFiltrar = new JButton("Filtrar"), buttonSelecionar = new JButton("Selecionar"),
			buttonCancelar = new JButton("Cancelar"), buttonCadastrar = new JButton("Cadastrar"),
			buttonAvancado = ComponenteFactory.novoJButton("+", this);
	/**
	 * -1 means no register screen: the Cadastrar button stays hidden, and F3 finds no screen in
	 * getTelaCadastro.
	 */
	private long moduloCadPadrao = -1;
	private String tituloTela = "";
	private String filial = Variaveis.filialPadrao;
	/**
	 * sql is the base SELECT statement with no WHERE clause of its own added here; filtro is a
	 * fixed condition placed right after " where ".
	 */
	private String sql, filtro;
	/**
	 * When non-empty, the query runs as a prepared statement with these values bound to the ?
	 * marks in filtro, in order.
	 */
	private Object[] valoresFiltro = {};
	private boolean selecionou = false, executarAoAbrir = true, removerTagsHTML = false;
	private ArrayList<InfoListener> listenerList = new ArrayList<InfoListener>();
	/**
	 * Advanced selections kept between runs; getConsulta may add to or replace entries in this
	 * same list, so the simple filter row's field is merged into it.
	 */
	private ArrayList<SelecaoPesquisaAvancada> pesquisaAvancada = new ArrayList<SelecaoPesquisaAvancada>();
	/**
	 * Every registered field, in registration order, including fields hidden from the combo; the
	 * column order of the result follows this list.
	 */
	private ArrayList<CampoPesquisa> campos = new ArrayList<CampoPesquisa>();
	private boolean gravarLog = false;
	/**
	 * Appended verbatim at the very end of the statement, after the WHERE clause.
	 */
	private Object stringGroupBy;
	private boolean isRequisicao = false;
	
	/**
	 * Picks the constructor that matches the owner's type and returns null for any owner that is
	 * neither a Frame nor a Dialog.
	 */
	public static FrmPesquisa novaInstancia(Object pai, String titulo) {
		if (pai instanceof Frame)
			return new FrmPesquisa((Frame)pai, titulo);
		else if (pai instanceof Dialog)
			return new FrmPesquisa((Dialog)pai, titulo);
		else
			return null;
	}
	
	/**
	 * The dialog is modal. When the owner is a Laboratorio window, it registers itself as a
	 * dispose listener of that window.
	 */
	public FrmPesquisa(Frame frame, String titulo) {
		super(frame, titulo, true);
		if (frame instanceof Laboratorio) {
			((Laboratorio)frame).addDisposeListener(this);
		}
		iniciar();
		setLocationRelativeTo(frame);
	}
	
	public FrmPesquisa(Dialog dialog, String titulo) {
		super(dialog, titulo, true);
		iniciar();
		setLocationRelativeTo(dialog);
	}
	
	/**
	 * The module id selects both the access check and the screen that getTelaCadastro creates; the
	 * filial value is used only for the Paciente screen.
	 */
	public void setTelaCadastro(long modulo, String titulo, String filial) {
		moduloCadPadrao = modulo;
		tituloTela = titulo;
		this.filial = filial;
	}
	
	public void setTelaCadastro(long modulo, String titulo) {
		setTelaCadastro(modulo, titulo, Variaveis.filialPadrao);
	}
	
	public void setRemoverTagsHTML(boolean b) {
		removerTagsHTML = b;
	}
	
	public void removerCampos() {
		comboCampos.removeAllItems();
	}
	
	/**
	 * Shortcut with visualizar 2, a visible column and no HTML stripping.
	 */
	public void adicionaCampo(String nomeCampo, String descricaoCampo, int tipoCampo, String mascara, int opcao) {
		adicionaCampo(nomeCampo, descricaoCampo, tipoCampo, mascara, opcao, 2, true,
				false);
	}
	
	public void adicionaCampo(String nomeCampo, String descricaoCampo, int tipoCampo, String mascara, int opcao,
			int visualizar) {
		adicionaCampo(nomeCampo, descricaoCampo, tipoCampo, mascara, opcao, visualizar, true, false);
	}
	
	/**
	 * Builds the field and fixes the mask by type, overriding the mask argument: 2 and 4 get a
	 * day/month/year mask, 3 gets hours:minutes, 7 gets a dotted mask, and 10 gets day/month with
	 * operator 2. Visualizar 0 or 2 puts the field in the filter combo, and 1 or 2 makes it
	 * available to the advanced search. The combo add happens before the duplicate check, so only
	 * campos skips a field that equals one already held.
	 */
	public void adicionaCampo(String nomeCampo, String descricaoCampo, int tipoCampo, String mascara, int opcao,
			int visualizar, boolean mostrarColuna, boolean removerTagHTML) {
		CampoPesquisa campo = new CampoPesquisa(nomeCampo);
		campo.setDescricaoCampo(descricaoCampo);
		campo.setTipo(tipoCampo);
		campo.setMascara(mascara);
		campo.setOpcao(opcao);
		campo.setVisualizacao(visualizar);
		campo.setMostrarColuna(mostrarColuna);
		campo.setRemoverTagHTML(removerTagHTML);
		
		if (tipoCampo == 2 || tipoCampo == 4) {
			campo.setMascara("##/##/####");
		} else if (tipoCampo == 3) {
			campo.setMascara("##:##");
		} else if (tipoCampo == 7) {
			campo.setMascara("##.###.##");
		} else if (tipoCampo == 10) {
			campo.setMascara("##/##");
			campo.setOpcao(2);
		}
		if (campo.getVisualizacao() == 2
				|| campo.getVisualizacao() == 0) {
			comboCampos.addItem(campo);
		}
		if (!campos.contains(campo))
			campos.add(campo);
	}
	
	/**
	 * Same as the main overload, except that it also records a second column name, used by type 8
	 * as an OR alternative. Type 10 gets no special mask or operator here.
	 */
	public void adicionaCampo(String nomeCampo, String nomeCampo2, String descricaoCampo, int tipoCampo,
			String mascara, int opcao, int visualizar, boolean mostrarColuna, boolean removerTagHTML) {
		CampoPesquisa campo = new CampoPesquisa(nomeCampo);
		campo.setNomeCampo2(nomeCampo2);
		campo.setDescricaoCampo(descricaoCampo);
		campo.setTipo(tipoCampo);
		campo.setMascara(mascara);
		campo.setOpcao(opcao);
		campo.setVisualizacao(visualizar);
		campo.setMostrarColuna(mostrarColuna);
		campo.setRemoverTagHTML(removerTagHTML);
		
		if (tipoCampo == 2 || tipoCampo == 4) {
			campo.setMascara("##/##/####");
		} else if (tipoCampo == 3) {
			campo.setMascara("##:##");
		} else if (tipoCampo == 7) {
			campo.setMascara("##.###.##");
		}
		if (campo.getVisualizacao() == 2
				|| campo.getVisualizacao() == 0) {
			comboCampos.addItem(campo);
		}
		if (!campos.contains(campo))
			campos.add(campo);
	}
	
	/**
	 * Builds a field from a list of column names; getConsulta turns a type 9 field into an OR
	 * across every name in the list.
	 */
	public void adicionaCampo(List<String> nomeCampos, String descricaoCampo, int tipoCampo, String mascara, int opcao,
			int visualizar, boolean mostrarColuna, boolean removerTagHTML) {
		CampoPesquisa campo = new CampoPesquisa(nomeCampos);
		campo.setDescricaoCampo(descricaoCampo);
		campo.setTipo(tipoCampo);
		campo.setMascara(mascara);
		campo.setOpcao(opcao);
		campo.setVisualizacao(visualizar);
		campo.setMostrarColuna(mostrarColuna);
		campo.setRemoverTagHTML(removerTagHTML);
		
		if (tipoCampo == 2 || tipoCampo == 4) {
			campo.setMascara("##/##/####");
		} else if (tipoCampo == 3) {
			campo.setMascara("##:##");
		} else if (tipoCampo == 7) {
			campo.setMascara("##.###.##");
		}
		if (campo.getVisualizacao() == 2
				|| campo.getVisualizacao() == 0) {
			comboCampos.addItem(campo);
		}
		if (!campos.contains(campo))
			campos.add(campo);
	}
	
	/**
	 * Selecting the combo item fires the combo listener, which clears txtFiltro and sets the
	 * field's default operator. The explicit setSelectedIndex afterwards is what makes the given
	 * opcao win. Call setValorInicial after this, or its text is cleared.
	 */
	public void setFiltroInicial(String descricaoCampo, int opcao) {
		for (int i = 0; i < comboCampos.getItemCount(); i++) {
			if (((CampoPesquisa)comboCampos.getItemAt(i)).getDescricaoCampo().equals(descricaoCampo)) {
				comboCampos.setSelectedIndex(i);
				break;
			}
		}
		comboFiltro.setSelectedIndex(opcao);
	}
	
	public void setValorInicial(String valorInicial) {
		if (valorInicial != null)
			txtFiltro.setText(valorInicial);
	}
	
	public void setGravarLogPesquisa(boolean b) {
		gravarLog = b;
	}
	
	/**
	 * Reads from the table selection, which is still available after the dialog has been disposed;
	 * returns null when no row is selected.
	 */
	public Hashtable getRegistroSelecionado() {
		if (table.getSelectedRow() > -1)
			return modelo.getRegistro(table.getSelectedRow());
		else
			return null;
	}
	
	/**
	 * Lower-cases the whole statement, including literals. Use setSqlTitulos to keep quoted column
	 * aliases and literals as written.
	 */
	public void setSql(String sql) {
		this.sql = sql.toLowerCase();
	}
	
	public void setSqlTitulos(String sql) {
		this.sql = sql;
	}
	
	/**
	 * Keeps only the part before the first comma. For example, "Nome, Código" becomes "Nome". The
	 * value is compared with column titles when sorting and with field descriptions in localizar.
	 */
	public void setOrdem(String orderBy) {
		int i = orderBy.indexOf(',');
		modelo.setCampoLocalizar(i > -1 ? orderBy.substring(0, i) : orderBy);
	}
	
	public void setFiltro(String filtro) {
		this.filtro = filtro.toLowerCase();
	}
	
	/**
	 * Filtro com ?: os valores vão ao banco como parâmetros, na ordem, e não passam pelo toLowerCase.
	 */
	public void setFiltro(String filtro, Object... valores) {
		setFiltro(filtro);
		valoresFiltro = valores;
	}
	
	/**
	 * Concatenated with no separator, so the caller supplies the leading " and " or " or ".
	 */
	public void addFiltro(String filtro) {
		this.filtro += filtro;
	}
	
	public boolean selecionouRegistro() {
		return selecionou;
	}
	
	public void setExecutarAoAbrir(boolean b) {
		executarAoAbrir = b;
	}
	
	/**
	 * Selecionar and Cancelar both close the dialog; only the flag tells the caller which was
	 * pressed. Any exception from a query or a register screen is shown in a message dialog
	 * instead of propagating.
	 */
	public void actionPerformed(ActionEvent e) {
		try {
			Object o = e.getSource();
			if (o == buttonFiltrar) {
				executarConsulta();
			} else if (o == buttonAvancado) {
				pesquisarAvancada();
			} else if (o == buttonSelecionar || o == buttonCancelar) {
				selecionou = (o == buttonSelecionar);
				dispose();
			} else if (o == buttonCadastrar) {
				abrirTelaCadastro();
			}
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "FrmPesquisa (291)");
		}
	}
	
	private void iniciar() {
		setName("FrmPesquisa");
		txtFiltro.setName("txtFiltro");
		buttonFiltrar.setName("buttonFiltrar");
		buttonSelecionar.setName("buttonSelecionar");
		
		// These listeners give focus to the locate or the filter box each time the dialog window
		// gains focus.
		txtLocalizar.addHierarchyListener(new ListenerHierarquia());
		txtFiltro.addHierarchyListener(new ListenerHierarquia());
		
		JPanel pane = new JPanel(new BorderLayout());
		pane.setBorder(ScreenUtil.criarBordaVazia());
		setContentPane(pane);
		pane.setLayout(new BorderLayout());
		pane.add(painelFiltro, BorderLayout.NORTH);
		pane.add(scroll, BorderLayout.CENTER);
		pane.add(painelLocalizar, BorderLayout.SOUTH);
		
		// PERSIST keeps typed text that does not match the mask when focus leaves, so getConsulta
		// can still validate it and report it.
		txtFiltro.setFocusLostBehavior(JFormattedTextField.PERSIST);
		// Bound to the key release (the true flag), so F3 opens the register screen from anywhere
		// inside the dialog.
		pane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0, true),
				"F3_PRESSIONADO");
		pane.getActionMap().put("F3_PRESSIONADO", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				abrirTelaCadastro();
				txtFiltro.grabFocus();
			}
		});
		
		addComponentListener(new ComponentAdapter() {
			
			@Override
			public void componentResized(ComponentEvent e) {
			}
			
			// Cadastrar is shown only for a configured module the user may access. Paciente always
			// qualifies; other modules qualify only when the integration type is neither "F" nor
			// "W". The initial query also runs here, which is why it sees settings made before
			// setVisible.
			@Override
			public void componentShown(ComponentEvent e) {
				buttonCadastrar.setVisible(moduloCadPadrao != -1 && Acesso.getAcesso(moduloCadPadrao)
						&& (moduloCadPadrao == Paciente.getModuloAcesso() || (!ParametrosGerais.getTipoIntegracao()
								.equals("F") && !ParametrosGerais.getTipoIntegracao().equals("W"))));
				buttonAvancado.setVisible(possuiCamposParaPesquisaAvancada());
				if (moduloCadPadrao != -1)
					table.setToolTipText("F3 - Abrir tela de cadastro");
				if (executarAoAbrir)
					executarConsulta();
			}
		});
		
		// Ctrl+I, on release, notifies InfoListeners with the requisition number of the selected
		// row.
		ScreenUtil.addActionMap(pane, KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_MASK, true),
				"INFOREQUISICAO", new AbstractAction() {
					@Override
					public void actionPerformed(ActionEvent e) {
						fireChamadaInfo();
					}
				});
		
		comboCampos.setName("comboCampos");
		// Each field change clears the filter text and switches the input widget. Type 5 gets the
		// Sim/Não combo; any other type gets the text field with a MaskFormatter from the field's
		// mask, or a plain formatter when the mask is empty. A mask that MaskFormatter rejects
		// leaves the field with no formatter factory.
		comboCampos.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				txtFiltro.setText("");
				if (comboCampos.getItemCount() > 0) {
					CampoPesquisa c = (CampoPesquisa)comboCampos.getSelectedItem();
					if (c.getTipo() == 5) {
						txtFiltro.setVisible(false);
						comboTextoFiltro.setVisible(true);
						painelFiltro.revalidate();
					} else {
						/* Se o textbox esta oculto, exibe. */
						if (ArraysUtil.contem(painelFiltro.getComponents(), comboTextoFiltro)) {
							txtFiltro.setVisible(true);
							comboTextoFiltro.setVisible(false);
							painelFiltro.repaint();
						}
						txtFiltro.setFormatterFactory(null);
						txtFiltro.setValue("");
						comboFiltro.setSelectedIndex(c.getOpcao());
						try {
							if (!Funcoes.textoVazio(c.getMascara()))
								txtFiltro.setFormatterFactory(new DefaultFormatterFactory(new MaskFormatter(c
										.getMascara())));
							else
								txtFiltro.setFormatterFactory(new DefaultFormatterFactory());
						} catch (ParseException ex) {
						}
					}
				}
			}
		});
		
		GridBagConstraints cc = new GridBagConstraints();
		
		cc.gridx = 0;
		cc.gridy = 0;
		cc.fill = GridBagConstraints.NONE;
		
		painelFiltro.add(lblFiltro, cc);
		
		cc.insets = new Insets(2, 2, 2, 1);
		
		cc.gridx++;
		
		comboCampos.setMinimumSize(new Dimension(100, 20));
		comboCampos.setPreferredSize(comboCampos.getMinimumSize());
		
		painelFiltro.add(comboCampos, cc);
		
		cc.gridx++;
		
		cc.weightx = 0;
		cc.fill = GridBagConstraints.NONE;
		
		painelFiltro.add(lblQue, cc);
		
		cc.gridx++;
		
		// Starts hidden; the combo listener swaps it with txtFiltro when needed.
		comboTextoFiltro.setVisible(false);
		comboFiltro.setMinimumSize(new Dimension(120, 20));
		comboFiltro.setPreferredSize(comboFiltro.getMinimumSize());
		painelFiltro.add(comboFiltro, cc);
		
		cc.gridx++;
		cc.weightx = 1;
		cc.fill = GridBagConstraints.HORIZONTAL;
		
		cc.weightx = 1;
		txtFiltro.setMinimumSize(new Dimension(60, 20));
		txtFiltro.setPreferredSize(txtFiltro.getMinimumSize());
		painelFiltro.add(txtFiltro, cc);
		// Added with the same constraints as txtFiltro, so both share one cell and only the
		// visible one takes the space.
		painelFiltro.add(comboTextoFiltro, cc);
		
		cc.gridx++;
		cc.fill = GridBagConstraints.NONE;
		cc.weightx = 0;
		painelFiltro.add(buttonFiltrar, cc);
		
		cc.gridx++;
		painelFiltro.add(buttonAvancado, cc);
		
		buttonCadastrar.setVisible(false);
		
		GridBagConstraints cons = new GridBagConstraints();
		
		cons.gridx = 0;
		cons.gridy = 0;
		cons.fill = GridBagConstraints.NONE;
		cons.anchor = GridBagConstraints.WEST;
		painelLocalizar.add(lblLocalizar, cons);
		
		cons.gridx = 1;
		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.weightx = 2;
		txtLocalizar.setPreferredSize(new Dimension(100, 22));
		txtLocalizar.setMinimumSize(new Dimension(100, 22));
		painelLocalizar.add(txtLocalizar, cons);
		
		cons.gridx = 2;
		cons.insets = new Insets(2, 2, 2, 1);
		buttonSelecionar.setPreferredSize(new Dimension(100, 22));
		buttonSelecionar.setPreferredSize(new Dimension(100, 22));
		cons.fill = GridBagConstraints.NONE;
		cons.weightx = 0;
		painelLocalizar.add(buttonSelecionar, cons);
		
		cons.gridx = 3;
		buttonCancelar.setPreferredSize(new Dimension(100, 22));
		buttonCancelar.setPreferredSize(new Dimension(100, 22));
		painelLocalizar.add(buttonCancelar, cons);
		
		cons.gridx = 4;
		buttonCadastrar.setPreferredSize(new Dimension(100, 22));
		buttonCadastrar.setPreferredSize(new Dimension(100, 22));
		painelLocalizar.add(buttonCadastrar, cons);
		
		lblLocalizar.setDisplayedMnemonic('L');
		lblLocalizar.setLabelFor(txtLocalizar);
		
		buttonFiltrar.addActionListener(this);
		buttonFiltrar.setMnemonic('F');
		buttonSelecionar.addActionListener(this);
		buttonSelecionar.setMnemonic('n');
		buttonSelecionar.setName("buttonSelecionar");
		buttonCancelar.addActionListener(this);
		buttonCancelar.setMnemonic('C');
		buttonCancelar.setName("buttonCancelar");
		buttonCadastrar.setMnemonic('t');
		buttonCadastrar.addActionListener(this);
		buttonCadastrar.setName("buttonCadastrar");
		
		Funcoes.montaEnter(painelFiltro);
		Funcoes.montaEnter(painelLocalizar);
		
		txtLocalizar.setName("txtLocalizar");
		// Incremental locate: every insertion or removal searches again with the box's full text.
		txtLocalizar.getDocument().addDocumentListener(new DocumentListener() {
			
			public void insertUpdate(DocumentEvent e) {
				localizar(txtLocalizar.getText());
			}
			
			public void removeUpdate(DocumentEvent e) {
				localizar(txtLocalizar.getText());
			}
			
			public void changedUpdate(DocumentEvent e) {
			}
		});
		
		// When no row is selected, any key selects the first row. Down and Up move the selection
		// one row within bounds and move focus into the table.
		txtLocalizar.addKeyListener(new KeyAdapter() {
			
			@Override
			public void keyPressed(KeyEvent e) {
				if (table.getRowCount() > 0) {
					int row = table.getSelectedRow();
					if (row < 0)
						table.setRowSelectionInterval(0, 0);
					else if (row < table.getRowCount() - 1 && e.getKeyCode() == KeyEvent.VK_DOWN) {
						table.setRowSelectionInterval(row + 1, row + 1);
						table.grabFocus();
						TableUtil.scrollToVisible(table, row);
					} else if (row > 0 && e.getKeyCode() == KeyEvent.VK_UP) {
						table.setRowSelectionInterval(row - 1, row - 1);
						table.grabFocus();
						TableUtil.scrollToVisible(table, row);
					}
				}
			}
		});
		
		table.setName("table");
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.addMouseListener(new MouseAdapter() {
			
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2)
					buttonSelecionar.doClick();
			}
		});
		
		// Enter or Space in the table confirms the selection, and Tab returns to the locate box.
		table.addKeyListener(new KeyAdapter() {
			
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE)
					buttonSelecionar.doClick();
				else if (e.getKeyCode() == KeyEvent.VK_TAB)
					txtLocalizar.requestFocus();
			}
		});
		
		InputMap tableInputMap = table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		// Disables the ancestor Enter binding so that the table's key listener handles Enter as
		// selection.
		tableInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), "none");
		
		table.getTableHeader().setReorderingAllowed(false);
		// The model listens to header clicks for sorting and needs the table reference for that.
		table.getTableHeader().addMouseListener(modelo);
		modelo.setTabela(table);
		
		setSize(new Dimension(600, 300));
	}
	
	/**
	 * True when at least one field has visualizar 1 or 2, which decides whether the "+" button is
	 * shown.
	 */
	private boolean possuiCamposParaPesquisaAvancada() {
		boolean retorno = false;
		for (CampoPesquisa campo : campos) {
			if (campo.getVisualizacao() == 2
					|| campo.getVisualizacao() == 1) {
				retorno = true;
				break;
			}
		}
		return retorno;
	}
	
	/**
	 * Opens the register screen in a DialogoCadastro, seeded with the current field and filter
	 * text. After it closes, if the screen reports both a return value and a return column, the
	 * matching combo field is selected and the value is filtered. The column matches either with
	 * or without an "a." prefix; for example, "codigo" matches "codigo" or "a.codigo". If the
	 * filter then yields exactly one row, that row is selected and the search dialog closes.
	 */
	private void abrirTelaCadastro() {
		FrmCadPadrao cadPadrao;
		if (temAcesso() && (cadPadrao = getTelaCadastro()) != null) {
			try {
				DialogoCadastro dc = new DialogoCadastro(this, tituloTela, cadPadrao, (CampoPesquisa)comboCampos
						.getSelectedItem(), txtFiltro.getText());
				dc.setVisible(true);
				if (txtFiltro.isEnabled()) {
					if (!Funcoes.textoVazio(cadPadrao.getRetornoParaPesquisa())
							&& !Funcoes.textoVazio(cadPadrao.getCampoRetornoParaPesquisa())) {
						for (int i = 0; i < comboCampos.getItemCount(); i++) {
							if (comboCampos.getItemAt(i) instanceof CampoPesquisa) {
								CampoPesquisa aux = (CampoPesquisa)comboCampos.getItemAt(i);
								if (aux.getNomeCampo().equalsIgnoreCase(cadPadrao.getCampoRetornoParaPesquisa())
										|| aux.getNomeCampo().equalsIgnoreCase(
												"a." + cadPadrao.getCampoRetornoParaPesquisa())) {
									comboCampos.setSelectedIndex(i);
									break;
								}
							} else if (comboCampos.getItemAt(i) instanceof CamposPesquisaService) {
								CamposPesquisaService aux = (CamposPesquisaService)comboCampos.getItemAt(i);
								if (aux.getNomeCampoBanco().equalsIgnoreCase(cadPadrao.getCampoRetornoParaPesquisa())
										|| aux.getNomeCampoBanco().equalsIgnoreCase(
												"a." + cadPadrao.getCampoRetornoParaPesquisa())) {
									comboCampos.setSelectedIndex(i);
									break;
								}
							}
						}
						txtFiltro.setText(cadPadrao.getRetornoParaPesquisa());
						buttonFiltrar.doClick();
					}
					if (modelo.getRowCount() == 1) {
						buttonSelecionar.doClick();
					}
				}
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "FrmPesquisa (487)");
			}
		}
	}
	
	/**
	 * Maps the module id to a new register screen instance. Paciente receives the configured
	 * filial; an unmapped id returns null, so abrirTelaCadastro does nothing.
	 */
	private FrmCadPadrao getTelaCadastro() {
		if (moduloCadPadrao == Cidade.getModuloAcesso())
			return new Cidade();
		else if (moduloCadPadrao == Filial.getModuloAcesso())
			return new Filial();
		else if (moduloCadPadrao == Bairro.getModuloAcesso())
			return new Bairro();
		else if (moduloCadPadrao == Ala.getModuloAcesso())
			return new Ala();
		else if (moduloCadPadrao == Grupo.getModuloAcesso())
			return new Grupo();
		else if (moduloCadPadrao == MaterialColeta.getModuloAcesso())
			return new MaterialColeta();
		else if (moduloCadPadrao == Metodologia.getModuloAcesso())
			return new Metodologia();
		else if (moduloCadPadrao == Principios.getModuloAcesso())
			return new Principios();
		else if (moduloCadPadrao == Prioridade.getModuloAcesso())
			return new Prioridade();
		else if (moduloCadPadrao == Recipiente.getModuloAcesso())
			return new Recipiente();
		else if (moduloCadPadrao == Situacao.getModuloAcesso())
			return new Situacao();
		else if (moduloCadPadrao == TabelaPreco.getModuloAcesso())
			return new TabelaPreco();
		else if (moduloCadPadrao == TipoMaterial.getModuloAcesso())
			return new TipoMaterial();
		else if (moduloCadPadrao == UnidadeMedida.getModuloAcesso())
			return new UnidadeMedida();
		else if (moduloCadPadrao == Especialidade.getModuloAcesso())
			return new Especialidade();
		else if (moduloCadPadrao == Historico.getModuloAcesso())
			return new Historico();
		else if (moduloCadPadrao == Medicamento.getModuloAcesso())
			return new Medicamento();
		else if (moduloCadPadrao == PrazoEntrega.getModuloAcesso())
			return new PrazoEntrega();
		else if (moduloCadPadrao == Coleta.getModuloAcesso())
			return new Coleta();
		else if (moduloCadPadrao == UnidadeSaude.getModuloAcesso())
			return new UnidadeSaude();
		else if (moduloCadPadrao == Destino.getModuloAcesso())
			return new Destino();
		else if (moduloCadPadrao == Feriado.getModuloAcesso())
			return new Feriado();
		else if (moduloCadPadrao == Setor.getModuloAcesso())
			return new Setor();
		else if (moduloCadPadrao == Interface.getModuloAcesso())
			return new Interface();
		else if (moduloCadPadrao == Usuario.getModuloAcesso())
			return new Usuario();
		else if (moduloCadPadrao == Material.getModuloAcesso())
			return new Material();
		else if (moduloCadPadrao == Layout.getModuloAcesso())
			return new Layout();
		else if (moduloCadPadrao == Cid10.getModuloAcesso())
			return new Cid10();
		else if (moduloCadPadrao == Medico.getModuloAcesso())
			return new Medico();
		else if (moduloCadPadrao == Convenio.getModuloAcesso())
			return new Convenio();
		else if (moduloCadPadrao == Exame.getModuloAcesso())
			return new Exame();
		else if (moduloCadPadrao == TipoUsuario.getModuloAcesso())
			return new TipoUsuario();
		else if (moduloCadPadrao == Paciente.getModuloAcesso()) {
			Paciente p = new Paciente(Variaveis.tipoFilialPadrao);
			p.setFilial(filial);
			return p;
		} else if (moduloCadPadrao == Requisicao.getModuloAcesso())
			return new Requisicao(Variaveis.tipoFilialPadrao);
		else if (moduloCadPadrao == Banco.getModuloAcesso())
			return new Banco();
		else if (moduloCadPadrao == Agencia.getModuloAcesso())
			return new Agencia();
		else if (moduloCadPadrao == HistoricoPadrao.getModuloAcesso())
			return new HistoricoPadrao();
		else if (moduloCadPadrao == Conta.getModuloAcesso())
			return new Conta();
		else if (moduloCadPadrao == PlanoContas.getModuloAcesso())
			return new PlanoContas();
		else if (moduloCadPadrao == AgrupaFaturamento.getModuloAcesso())
			return new AgrupaFaturamento();
		else if (moduloCadPadrao == AgrupaRequisicao.getModuloAcesso())
			return new AgrupaRequisicao();
		else if (moduloCadPadrao == AgrupaSituacao.getModuloAcesso())
			return new AgrupaSituacao();
		else if (moduloCadPadrao == Especie.getModuloAcesso())
			return new Especie();
		else if (moduloCadPadrao == LabExterno.getModuloAcesso())
			return new LabExterno();
		else if (moduloCadPadrao == Entidade.getModuloAcesso())
			return new Entidade(0);
		return null;
	}
	
	private boolean temAcesso() {
		return Acesso.getAcesso(moduloCadPadrao);
	}
	
	/**
	 * Uses HTML-stripped comparison when the field described by the locate column has
	 * removerTagHTML set. A row index of -1 leaves the selection unchanged.
	 */
	private void localizar(String valor) {
		boolean removerTags = false;
		for (CampoPesquisa c : campos) {
			if (c.getDescricaoCampo().equals(modelo.getCampoLocalizar()) && c.isRemoverTagHTML()) {
				removerTags = true;
				break;
			}
		}
		int i = modelo.getLinha(valor, removerTags);
		if (i > -1) {
			table.setRowSelectionInterval(i, i);
			table.scrollRectToVisible(table.getCellRect(i, 0, false));
		}
	}
	
	@SuppressWarnings("unused")
	private void reposicionar_old() {
		Dimension d = getContentPane().getSize();
		painelFiltro.setPreferredSize(new Dimension(10, 33));
		lblFiltro.setBounds(5, 5, 40, 22);
		comboCampos.setBounds(45, 5, 100, 22);
		lblQue.setBounds(149, 5, 30, 22);
		comboFiltro.setBounds(177, 5, 120, 22);
		txtFiltro.setBounds(300, 5, d.width - 420, 23);
		comboTextoFiltro.setBounds(300, 5, d.width - 417, 23);
		buttonFiltrar.setBounds(d.width - 118, 5, 90, 22);
		buttonAvancado.setBounds(d.width - 25, 5, 21, 22);
	}
	
	/**
	 * Offers only fields with visualizar 1 or 2. The current simple filter is first added to the
	 * stored selections when its value is usable and no selection uses the same column name. A
	 * date field needs a valid date in the formatted value; other fields need non-empty text. The
	 * stored list is replaced and the query rerun only when the advanced dialog reports filtrar.
	 */
	private void pesquisarAvancada() {
		PesquisaAvancada pesquisa = new PesquisaAvancada(this);
		pesquisa.setLocationRelativeTo(this);
		for (CampoPesquisa campo : campos) {
			if (campo.getVisualizacao() != 2
					&& campo.getVisualizacao() != 1)
				continue;
			pesquisa.adicionaCampo(campo);
		}
		
		if ((((CampoPesquisa)comboCampos.getSelectedItem()).getTipo() == 2
				&& txtFiltro.getValue() != null && Funcoes.verificaData(txtFiltro.getValue().toString()) || ((CampoPesquisa)comboCampos
				.getSelectedItem()).getTipo() != 2
				&& !Funcoes.textoVazio(txtFiltro.getText()))
				&& !campoAdicionado((CampoPesquisa)comboCampos.getSelectedItem())) {
			if (((CampoPesquisa)comboCampos.getSelectedItem()).getTipo() == 5) {
				// Type 5 stores the Sim/Não text; a date field stores the formatted value rather
				// than the raw mask text.
				pesquisaAvancada.add(new SelecaoPesquisaAvancada(((CampoPesquisa)comboCampos.getSelectedItem()),
						((comboFiltro.getSelectedIndex())), comboTextoFiltro.getSelectedItem().toString()));
			} else if (((CampoPesquisa)comboCampos.getSelectedItem()).getTipo() == 2
					&& txtFiltro.getValue() != null && Funcoes.verificaData(txtFiltro.getValue().toString())) {
				pesquisaAvancada.add(new SelecaoPesquisaAvancada(((CampoPesquisa)comboCampos.getSelectedItem()),
						((comboFiltro.getSelectedIndex())), txtFiltro.getValue().toString()));
			} else {
				pesquisaAvancada.add(new SelecaoPesquisaAvancada(((CampoPesquisa)comboCampos.getSelectedItem()),
						((comboFiltro.getSelectedIndex())), txtFiltro.getText()));
			}
		}
		
		pesquisa.setSelecao(pesquisaAvancada);
		pesquisa.setVisible(true);
		if (pesquisa.filtrar()) {
			pesquisaAvancada = pesquisa.getSelecao();
			executarConsulta(pesquisaAvancada);
		}
	}
	
	/*
	 * Se o usuario tiver definido a pesquisa avancada na chamada do metodo executa a consulta com a pesquisa
	 * avancada predefinida
	 */
	public void setPesquisaAvancadaArquivada(ArrayList<SelecaoPesquisaAvancada> pesquisa) {
		// Runs the query immediately with the given selections; a null list changes nothing.
		if (pesquisa != null) {
			pesquisaAvancada = pesquisa;
			executarConsulta(pesquisaAvancada);
		}
	}
	
	public ArrayList<SelecaoPesquisaAvancada> getPesquisaAvancadaArquivada() {
		return pesquisaAvancada;
	}
	
	/**
	 * Matches by column name, ignoring case, not by object identity.
	 */
	private boolean campoAdicionado(CampoPesquisa campo) {
		for (SelecaoPesquisaAvancada s : pesquisaAvancada) {
			if (s.campo.getNomeCampo().equalsIgnoreCase(campo.getNomeCampo()))
				return true;
		}
		return false;
	}
	
	/**
	 * Passes the stored list itself, not a copy, so changes getConsulta makes to it persist across
	 * runs.
	 */
	private void executarConsulta() {
		if (pesquisaAvancada != null && !pesquisaAvancada.isEmpty()) {
			executarConsulta(pesquisaAvancada);
		} else
			executarConsulta(null);
	}
	
	/**
	 * Requires both a visible column and a selection on the same column name, ignoring case.
	 */
	private boolean campoNaPesquisaAvancada(CampoPesquisa campo, ArrayList<SelecaoPesquisaAvancada> avancada) {
		if (avancada != null) {
			for (SelecaoPesquisaAvancada s : avancada) {
				if (campo.getMostrarColuna() && s.campo.getNomeCampo().equalsIgnoreCase(campo.getNomeCampo()))
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Builds the column titles, asks getConsulta for the statement and loads the result only when
	 * that statement is non-empty. After loading it sorts by the locate column or column 0 and
	 * sizes the columns. When rows exist, it selects the first one and focuses the locate box;
	 * when none do, it focuses the filter text.
	 */
	private void executarConsulta(ArrayList<SelecaoPesquisaAvancada> avancada) {
		String consulta = "";
		try {
			Statement st = Conexao.getStatement();
			if (st != null) {
				ArrayList<String> cols = new ArrayList<String>();
				for (int i = 0; i < campos.size(); i++) {
					CampoPesquisa c = campos.get(i);
					if (c.getMostrarColuna() || campoNaPesquisaAvancada(c, avancada)) {
						cols.add(c.getDescricaoCampo());
					}
				}
				
				String[] colunas = cols.toArray(new String[cols.size()]);
				// getConsulta returns an empty string after showing a validation message, so the
				// table keeps its previous rows in that case.
				if (!Funcoes.textoVazio(consulta = getConsulta(avancada))) {
					modelo.setColunas(colunas);
					modelo.setResultSet(valoresFiltro.length > 0 ? Conexao.executeQuery(Conexao.getPreparedStatement(consulta, valoresFiltro))
							: Conexao.executeQuery(st, consulta));
					table.revalidate();
					if (modelo.findColumn(modelo.getCampoLocalizar()) > -1) {
						modelo.ordenarColunaSemInverterSentido(modelo.findColumn(modelo.getCampoLocalizar()),
								removerTagsHTML);
					} else {
						// apenas para ordenar pela primeira coluna
						modelo.ordenarColunaSemInverterSentido(0, removerTagsHTML);
					}
					Funcoes.setTamanhoColunas(table.getColumnModel(), modelo.calculaTamanhoColunas());
					if (table.getRowCount() > 0) {
						table.setRowSelectionInterval(0, 0);
						txtLocalizar.grabFocus();
					} else {
						txtLocalizar.setText("");
						txtFiltro.selectAll();
						txtFiltro.grabFocus();
					}
				}
				
				// When enabled, appends one line to a text file in the user's home directory:
				// timestamp, statement and row count, separated by ">>".
				if (gravarLog) {
					String arquivo = System.getProperty("user.home") + "/.winpesq.lac";
					StringBuilder buf = new StringBuilder(Funcoes.formataData("\ndd/MM/yyyy HH:mm:ss", new Date()));
					buf.append(">>").append(consulta);
					buf.append(">>").append(table.getRowCount()).append(";");
					StringUtil.escreverArquivoTexto(arquivo, buf.toString(), true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ErrorLogger.mostraMensagem(this, e.getMessage() + "\n" + Conexao.getUltimoErro(), e.getStackTrace(),
					"FrmPesquisa (659)\n" + consulta);
		}
	}
	
	/*
	 * Metodo para validar se o valor informado está correto para pesquisa. Se nenhum valor for informado este
	 * método não faz diferença
	 */
	private boolean validaValorInformado(CampoPesquisa campo, String valor) {
		boolean retorno = true;
		
		if (!valor.trim().isEmpty()) {
			if (campo.getTipo() == 1) {
				retorno = Funcoes.isNumeric(valor.trim());
			} else if (campo.getTipo() == 2 || campo.getTipo() == 4) {
				retorno = Funcoes.verificaData(valor.trim());
			} else if (campo.getTipo() == 3) {
				retorno = Funcoes.verificaHora(valor.trim());
			} else if (campo.getTipo() == 10) {
				retorno = Funcoes.verificaDiaMes(valor.trim());
			}
		}
		return retorno;
	}
	
	private String getConsulta(ArrayList<SelecaoPesquisaAvancada> avancada) {
		
		// For requisition lookups on the "Código" field, the filter box is processed before its
		// text is read below.
		if (isRequisicao() && comboCampos.getSelectedItem().toString().trim().equals("Código")) {
			Funcoes.processarFuncaoNumeroTubo(null, txtFiltro);
		}
		
		StringBuilder comando = new StringBuilder(sql);
		StringBuilder bui = new StringBuilder();
		if (filtro != null && filtro.length() > 0) {
			comando.append(" where " + filtro);
		}
		if (avancada == null) {
			avancada = new ArrayList<SelecaoPesquisaAvancada>();
		}
		CampoPesquisa cp = (CampoPesquisa)comboCampos.getSelectedItem();
		
		// An invalid simple filter only blocks the query when no advanced selections exist;
		// otherwise it is just left out.
		if (!validaValorInformado(cp, txtFiltro.getText()) && avancada.isEmpty()) {
			Funcoes.mensagem(this, "Valor incorreto para pesquisa", Funcoes.MENSAGEM_ERRO);
			return "";
		}
		
		// The selection for the combo's current field is replaced with the live filter row values.
		// The field is added when the list's text does not already contain its description. Type 5
		// is always taken; other types are taken only when their value validates.
		if (!avancada.isEmpty()) {
			for (int i = 0; i < avancada.size(); i++) {
				SelecaoPesquisaAvancada selecaoPesquisaAvancada = avancada.get(i);
				if (selecaoPesquisaAvancada.campo == cp) {
					if (cp.getTipo() == 5) {
						avancada
								.set(
										i,
										new SelecaoPesquisaAvancada(cp, comboFiltro.getSelectedIndex(), comboTextoFiltro
												.getSelectedItem().toString()));
					} else if (validaValorInformado(cp, txtFiltro.getText())
							&& !Funcoes.textoVazio(txtFiltro.getText())) {
						avancada.set(i, new SelecaoPesquisaAvancada(cp, comboFiltro.getSelectedIndex(), txtFiltro
								.getText()));
					}
				} else {
					if (!avancada.toString().contains(cp.getDescricaoCampo())) {
						if (cp.getTipo() == 5) {
							avancada
									.add(new SelecaoPesquisaAvancada(cp, comboFiltro.getSelectedIndex(), comboTextoFiltro
											.getSelectedItem().toString()));
						} else if (validaValorInformado(cp, txtFiltro.getText())) {
							avancada.add(new SelecaoPesquisaAvancada(cp, comboFiltro.getSelectedIndex(), txtFiltro
									.getText()));
						}
					}
				}
			}
		} else {
			if (cp.getTipo() == 5) {
				avancada.add(new SelecaoPesquisaAvancada(cp, comboFiltro.getSelectedIndex(), comboTextoFiltro
						.getSelectedItem().toString()));
			} else if (validaValorInformado(cp, txtFiltro.getText())) {
				avancada.add(new SelecaoPesquisaAvancada(cp, comboFiltro.getSelectedIndex(), txtFiltro.getText()));
			}
		}
		
		// Each selection with a value, or of type 5, contributes one condition joined by " and ".
		// The column expression is written first, then the operator pieces esq and dir wrap the
		// value.
		for (SelecaoPesquisaAvancada s : avancada) {
			CampoPesquisa campo = s.campo;
			// Entries with an empty value are skipped, except type 5, whose value is always "Sim"
			// or "Não".
			if (s.pesquisa.length() > 0 || campo.getTipo() == 5) {
				boolean continuar = validaValorInformado(campo, s.pesquisa);
				if (!continuar) {
					
					Funcoes.mensagem(this, "Valor incorreto para pesquisa", Funcoes.MENSAGEM_ERRO);
					return "";
				}
				bui.append(bui.length() > 0 ? " and " : " ");
				// Remembered so that type 9 can discard the column expression written below and
				// rebuild the whole condition.
				int inicioCampo = bui.length();
				String nomeCampo = campo.getNomeCampo();
				if (campo.isRemoverTagHTML()) {
					nomeCampo = "strip_tags(" + nomeCampo + ")";
				}
				// Text types compare upper-cased, accent-stripped values; type 6 also removes dots
				// and dashes, and type 4 compares only the date part. Type 8 opens a parenthesis
				// that its OR branch closes later.
				if (campo.getTipo() == 0) {
					bui.append("upper(to_ascii(" + nomeCampo + ")) ");
				} else if (campo.getTipo() == 6) {
					bui.append("upper(to_ascii(replace(replace(" + nomeCampo + ", '.', ''), '-', ''))) ");
				} else if (campo.getTipo() == 4) {
					bui.append("cast(" + nomeCampo + " as date) ");
				} else if (campo.getTipo() == 8) {
					bui.append("(upper(to_ascii(" + nomeCampo + ")) ");
				} else
					bui.append(nomeCampo);
				
				String esq = "", dir = "";
				// For text types, operators 0 to 3 yield prefix, suffix, contains and equals. For
				// example, "a.nome" with operator 2 and value "ana" gives upper(to_ascii(a.nome))
				// like upper(to_ascii('%ana%')), with the value passed through textoDB.
				if (campo.getTipo() == 0 || campo.getTipo() == 8
						|| campo.getTipo() == 9) {
					switch (s.operador) {
						case 0:
							esq = " like upper(to_ascii('";
							dir = "%'))";
							break;
						case 1:
							esq = " like upper(to_ascii('%";
							dir = "'))";
							break;
						case 2:
							esq = " like upper(to_ascii('%";
							dir = "%'))";
							break;
						case 3:
							esq = " = upper(to_ascii('";
							dir = "'))";
							break;
					}
				} else if (campo.getTipo() == 6) {
					
					switch (s.operador) {
						case 0:
							esq = " like upper(to_ascii(replace(replace('";
							dir = "%', '.', ''), '-', ''))) ";
							break;
						case 1:
							esq = " like upper(to_ascii(replace(replace('%";
							dir = "', '.', ''), '-', ''))) ";
							break;
						case 2:
							esq = " like upper(to_ascii(replace(replace('%";
							dir = "%', '.', ''), '-', ''))) ";
							break;
						case 3:
							esq = " = upper(to_ascii(replace(replace('";
							dir = "', '.', ''), '-', ''))) ";
							break;
					}
				} else if (campo.getTipo() == 1) {
					// Numeric type 1 maps operators 0 and 1 to >= and <=, and both 2 and 3 to
					// equality, with no quotes.
					switch (s.operador) {
						case 0:
							esq = " >= ";
							break;
						case 1:
							esq = " <= ";
							break;
						case 2:
							esq = " = ";
							break;
						case 3:
							esq = " = ";
							break;
					}
					
				} else if (campo.getTipo() == 5) {
					esq = " = ";
				} else if (campo.getTipo() == 10) {
					esq = " = '";
					dir = "'";
				} else {
					
					// Remaining types, including dates and times, use the same comparison mapping
					// but quote the value.
					switch (s.operador) {
						case 0:
							esq = " >= '";
							dir = "'";
							break;
						case 1:
							esq = " <= '";
							dir = "'";
							break;
						case 2:
							esq = " = '";
							dir = "'";
							break;
						case 3:
							esq = " = '";
							dir = "'";
							break;
					}
					
				}
				
				// A type 3 value that is not a valid time adds no value after the column, since
				// validation above already accepted only blank or valid times.
				if (campo.getTipo() == 3 && Funcoes.verificaHora(s.pesquisa)) {
					bui.append(esq + StringUtil.textoDB(s.pesquisa) + dir);
				} else if (campo.getTipo() == 5) {
					bui.append(esq + (s.pesquisa.equals("Sim") ? "true" : "false") + dir);
				} else if (campo.getTipo() == 0) {
					// Masked text values are cut at the first separator followed by a space, so
					// unfilled mask positions do not reach the LIKE pattern.
					if (campo.getMascara() != null && !Funcoes.textoVazio(campo.getMascara()))
						
						bui.append(esq + StringUtil.textoDB(limpaMascara(s.pesquisa)) + dir);
					else
						bui.append(esq + StringUtil.textoDB(s.pesquisa) + dir);
				} else if (campo.getTipo() == 8) {
					if (campo.getMascara() != null && !Funcoes.textoVazio(campo.getMascara())) {
						
						bui.append(esq + StringUtil.textoDB(limpaMascara(s.pesquisa)) + dir);
						// Type 8 ORs the same test on the second column and closes the parenthesis
						// opened with the first column.
						bui.append(" or upper(to_ascii(").append(campo.getNomeCampo2()).append("))");
						bui.append(esq).append(StringUtil.textoDB(limpaMascara(s.pesquisa))).append(dir);
						bui.append(")");
					} else {
						
						bui.append(esq + StringUtil.textoDB(s.pesquisa) + dir);
						bui.append(" or ").append("upper(to_ascii(").append(campo.getNomeCampo2())
						
								.append(")) ");
						bui.append(esq).append(StringUtil.textoDB(s.pesquisa)).append(dir);
						bui.append(")");
						
					}
				} else if (campo.getTipo() == 9) {
					// Type 9 builds ( (c1 test) or (c2 test) ... ). The check against inicioCampo
					// + 1 puts " " before the first column and " or " before each later one.
					bui.setLength(inicioCampo);
					bui.append("(");
					
					for (String c : campo.getCampos()) {
						bui.append(bui.length() > inicioCampo + 1 ? " or " : " ");
						bui.append("(upper(to_ascii(" + c + ")) ");
						bui.append(esq + StringUtil.textoDB(s.pesquisa) + dir);
						bui.append(")");
					}
					bui.append(")");
				} else if (campo.getTipo() == 6) {
					bui.append(esq + StringUtil.textoDB(limpaMascara(s.pesquisa)) + dir);
				} else if (campo.getTipo() == 2 || campo.getTipo() == 4) {
					// Valid dates are rewritten month-first with MM/dd/yyyy before being quoted;
					// an invalid date adds nothing after the column.
					if (Funcoes.verificaData(s.pesquisa))
						bui.append(esq + Funcoes.formataData("MM/dd/yyyy", StringUtil.textoDB(s.pesquisa)) + dir);
				} else {
					String valor = s.pesquisa;
					// Numeric values go through limpaDecimal before being written.
					if (campo.getTipo() == 1)
						valor = Funcoes.limpaDecimal(valor);
					bui.append(esq + StringUtil.textoDB(valor) + dir);
				}
			}
		}
		if (bui.length() > 0) {
			// indexOf("where") also finds a WHERE already present in the base SQL, so a statement
			// that has one gets " and " instead of a second where.
			if (comando.indexOf("where") > 0)
				comando.append(" and ").append(bui.toString());
			else
				comando.append(" where ").append(bui.toString());
		}
		if (stringGroupBy != null) {
			comando.append(stringGroupBy);
		}
		return comando.toString();
	}
	
	public void setGroupBy(String groupBy) {
		stringGroupBy = groupBy;
	}
	
	/**
	 * Cuts at the first '.', ',', ';', ':', '/' or '-' that is followed by a space. For example,
	 * "12/  /    " becomes "12". Text without such a pair is returned whole.
	 */
	private String limpaMascara(String texto) {
		for (int i = 0; i < texto.length(); i++) {
			if ((texto.charAt(i) == '.' || texto.charAt(i) == ',' || texto.charAt(i) == ';' || texto.charAt(i) == ':'
					|| texto.charAt(i) == '/' || texto.charAt(i) == '-') && i + 1 < texto.length()
					&& texto.charAt(i + 1) == ' ') {
				return texto.substring(0, i);
			}
		}
		return texto;
	}
	
	public void addInfoListener(InfoListener l) {
		listenerList.add(l);
	}
	
	public void removeInfoListener(InfoListener l) {
		listenerList.remove(l);
	}
	
	public void removeAllInfoListener() {
		listenerList.clear();
	}
	
	/**
	 * Does nothing unless a row is selected and its "Requisição" column holds a numeric value.
	 * Listeners are then called in the order they were added.
	 */
	public void fireChamadaInfo() {
		int requisicao = -1;
		if (modelo != null && table.getSelectedRow() > -1) {
			int coluna = modelo.findColumn("Requisição");
			if (coluna > -1
					&& Funcoes.isNumeric(modelo.getValueAt(table.getSelectedRow(), coluna).toString())) {
				requisicao = Integer.parseInt(modelo.getValueAt(table.getSelectedRow(), coluna).toString());
			}
		}
		if (requisicao < 0) {
			return;
		}
		
		for (int i = 0; i < listenerList.size(); i++) {
			listenerList.get(i).chamadaInfo(requisicao);
		}
	}
	
	/**
	 * When the component becomes showing, a focus listener is added to its window. Each time the
	 * window gains focus, the locate box takes focus only when executarAoAbrir is set, while the
	 * filter box always takes focus and makes this dialog the focus cycle root.
	 */
	class ListenerHierarquia implements HierarchyListener {
		
		public void hierarchyChanged(HierarchyEvent e) {
			final JComponent comp = (JComponent)e.getComponent();
			if (comp.isShowing()) {
				if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) {
					Window window = SwingUtilities.getWindowAncestor(comp);
					window.addWindowFocusListener(new WindowAdapter() {
						
						@Override
						public void windowGainedFocus(WindowEvent e) {
							if (executarAoAbrir && comp == txtLocalizar) {
								comp.requestFocusInWindow();
							} else if (comp == txtFiltro) {
								comp.requestFocusInWindow();
								KeyboardFocusManager.getCurrentKeyboardFocusManager().setGlobalCurrentFocusCycleRoot(
										FrmPesquisa.this);
							}
						}
					});
				}
			}
		}
	}
	
	public boolean isRequisicao() {
		return isRequisicao;
	}
	
	/**
	 * Enables the "Código" preprocessing that getConsulta applies to the filter box.
	 */
	public void setRequisicao(boolean isRequisicao) {
		this.isRequisicao = isRequisicao;
	}
}
