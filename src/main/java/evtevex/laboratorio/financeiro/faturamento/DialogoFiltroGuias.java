/*
 * Runs a modal dialog where the user filters requisitions, queries them and ticks the ones to
 * return. iniciar builds the screen and restores three check boxes from ParametrosUsuarios.
 * Consultar calls consultarRequisicoes, which runs the SQL built by getSelect and refills modReq.
 * getSelect also saves the check box states. OK sets ok and closes the dialog, and the caller then
 * reads getOk and getRequisicoesSelecionados. ACESSO_FILIAL, fixed per instance, decides the table
 * columns, the column widths, the date column index used by the renderer, and whether the Filial
 * filter is on screen.
 */
package evtevex.laboratorio.financeiro.faturamento;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.resultados.ImpressaoResultados;
import evtevex.util.CheckItemFiltro;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.ModeloResultSet;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableCellRenderer;

class DialogoFiltroGuias extends JDialog implements ActionListener {

	/**
	 * Field initializers run before the constructor body, so this value is already set when
	 * iniciar lays out columns and filters. It is never re-evaluated while the dialog is open.
	 */
	private final boolean ACESSO_FILIAL = Acesso.getAcesso(600200411L);
	/**
	 * Used as the editable check column key in modReq and as the alias of the constant false
	 * column in the query. New rows therefore arrive unticked, and getRequisicoesSelecionados
	 * reads them back under the same key.
	 */
	private static final String SELECIONADO = "selecionado";
	/**
	 * The three keys store "1" or "0" in ParametrosUsuarios. iniciar reads them and getSelect
	 * writes them on every query, so the check boxes carry over to the next time the dialog opens.
	 */
	private static final String FILTRO_USUARIO = "ConferenciaGuias.dataFatura";
	private static final String FILTRO_NAO_LISTAR_FATURADAS = "ConferenciaGuias.naoListarFaturadas";
	private static final String FILTRO_NAO_LISTAR_CONFERIDAS = "ConferenciaGuias.naoListarConferidas";
	private final JButton buttonConsultar = ComponenteFactory.novoJButton("Consultar", '\0', this);
	private final JButton buttonDesmarcarTodos = ComponenteFactory.novoJButton("Desmarcar Todos", 'D', this);
	private final JButton buttonMarcarTodos = ComponenteFactory.novoJButton("Selecionar Todos", 'S', this);
	private final JButton buttonOK = ComponenteFactory.novoJButton("OK", 'O', this);
	private final JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this);
	/**
	 * The date picker buttons are cast to JPanel through getParent() when clicked, so they must
	 * stay inside a JPanel; iniciar adds them to panelAux.
	 */
	private final JButton buttonDataIni = ComponenteFactory.novoJButton(this, null, new Dimension(20, 20), true);
	private final JButton buttonDataFin = ComponenteFactory.novoJButton(this, null, new Dimension(20, 20), true);
	private final TTextField textDataIni = new TTextField(0, TTextField.DATA);
	private final TTextField textDataFin = new TTextField(0, TTextField.DATA);
	private final JCheckBox checkDataFatura = new JCheckBox("Filtrar por data de fatura");
	private final JCheckBox checkNaoListarFaturadas = new JCheckBox("Não listar faturadas");
	private final JCheckBox checkNaoListarConferidas = new JCheckBox("Não listar conferidas");
	/**
	 * Columns come in label/field pairs whose field names must match the aliases in getSelect.
	 * With ACESSO_FILIAL the date is column 3, otherwise column 2, and the renderer depends on
	 * that index.
	 */
	private final ModeloResultSet modReq = ACESSO_FILIAL
				? new ModeloResultSet("Filial", "fil_codigo", "Requisição", "req_codigo", "Paciente", "pac_nome", "Data", "req_data", "", SELECIONADO)
				: new ModeloResultSet("Requisição", "req_codigo", "Paciente", "pac_nome", "Data", "req_data", "", SELECIONADO);
	
	/**
	 * Created in iniciar, which both constructors call, so getSelect can rely on them being
	 * non-null.
	 */
	private CheckItemFiltro itemColeta;
	private CheckItemFiltro itemDestino;
	private CheckItemFiltro itemConvenio;
	private CheckItemFiltro itemMedico;
	private CheckItemFiltro itemSituacao;
	private CheckItemFiltro itemFilial;
	private CheckItemFiltro itemPaciente;
	/**
	 * Only becomes true when the dialog is closed with OK. Cancel or closing the window leaves it
	 * false.
	 */
	private boolean ok;

	// --------------------------------------------------------------------------
	public static DialogoFiltroGuias novaInstancia(Object pai) {
	
		// Returns null for any other parent, including null, so callers must check the result
		// before showing it.
		if (pai instanceof Frame) {
			return new DialogoFiltroGuias((Frame) pai);
		} else if (pai instanceof Dialog) {
			return new DialogoFiltroGuias((Dialog) pai);
		} else {
			return null;
		}
	
	}

	// --------------------------------------------------------------------------
	public DialogoFiltroGuias(Frame pai) {
		// Modal, so a caller's setVisible(true) blocks until dispose runs in actionPerformed.
		super(pai, "Seleção de requisições", true);
		iniciar();
	}

	// --------------------------------------------------------------------------
	public DialogoFiltroGuias(Dialog pai) {
		super(pai, "Seleção de requisições", true);
		iniciar();
	}
	
	// --------------------------------------------------------------------------
	public boolean getOk() {
		return ok;
	}
	
	// --------------------------------------------------------------------------
	public List<Registro> getRequisicoesSelecionados() {
		
		// Returns the ticked rows as they are at the moment of the call, as the same Registro
		// objects held by modReq. The list is empty if nothing is ticked or no query was run.
		ArrayList<Registro> sel = new ArrayList<Registro>();
		
		for (Registro reg : this.modReq.getRegistros()) {
			if (reg.getBoolean(SELECIONADO)) {
				sel.add(reg);
			}
		}

		return sel;
	
	}

	// --------------------------------------------------------------------------
	@Override
	public void actionPerformed(ActionEvent e) {
		
		Object o = e.getSource();
		
		if (o == buttonOK || 
		    o == buttonCancelar) {
		
			// ok is set before dispose, so a caller waiting on the modal setVisible sees the final
			// value.
			ok = o == this.buttonOK;
			dispose();
			
		} else if (o == buttonMarcarTodos || 
			       o == buttonDesmarcarTodos) {

			boolean marcar = o == buttonMarcarTodos;
			
			// Ticks or unticks every loaded row, then fires a single table refresh for the whole
			// model.
			for (Registro reg : modReq.getRegistros()) {
				reg.setValor(SELECIONADO, marcar);
			}
			
			modReq.fireTableDataChanged();
		
		} else if (o == buttonDataIni) {
		
			Funcoes.mostraData(textDataIni, buttonDataIni, (JPanel) buttonDataIni.getParent(), true);
		
		} else if (o== buttonDataFin) {
		
			Funcoes.mostraData(textDataFin, buttonDataFin, (JPanel) buttonDataFin.getParent(), true);
		
		} else if (o == buttonConsultar) {
		
			consultarRequisicoes();
		
		}
	
	}

	// --------------------------------------------------------------------------
	private void consultarRequisicoes() {
		
		// If no Statement is available, nothing happens and the table keeps its previous rows.
		Statement st = Conexao.getStatement();
	
		if (st != null) {
		
			try {
				// Clears the model first so a new query replaces earlier results instead of
				// appending to them.
				this.modReq.limpar();
				ResultSet res = Conexao.executeQuery(st, getSelect());
	
				while (res.next()) {
					Registro reg = new Registro(res);
					modReq.addRegistro(reg);
				}
	
				modReq.fireTableDataChanged();
				// Re-applies the current sort column without flipping its direction, so the user's
				// chosen order survives each new query.
				modReq.ordenarColunaSemMudarSentido(modReq.getColunaOrdenada());

			} catch (SQLException e) {
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "DialogoFiltroEntregarResultado (638)");
			}
		
		}
	
	}
	
	// ----------------------------------------------------------------------------------
	// Duplica as aspas simples para uso seguro do valor dentro de um literal SQL
	private static String escapar(String valor) {
		// For example, D'Avila becomes D''Avila.
		return valor == null ? null : valor.replace("'", "''");
	}
	
	// ----------------------------------------------------------------------------------
	private String getSelect() {
	
		StringBuilder bui = new StringBuilder();

		// Persisting the filters is a side effect of building the query, so the states are only
		// saved when Consultar is pressed.
		ParametrosUsuarios.setValor(FILTRO_USUARIO, checkDataFatura.isSelected() ? "1" : "0");
		ParametrosUsuarios.setValor(FILTRO_NAO_LISTAR_CONFERIDAS, checkNaoListarConferidas.isSelected() ? "1" : "0");
		ParametrosUsuarios.setValor(FILTRO_NAO_LISTAR_FATURADAS, checkNaoListarFaturadas.isSelected() ? "1" : "0");
		
		try {
		
			// The left joins keep requisitions that have no patient row or no invoice. The fatura
			// join only matches invoices with no cancellation date, so qtdeFatura counts active
			// invoices per requisition and is 0 when there are none.
			bui.append(" select distinct a.req_codigo ");
			bui.append("      ,a.fil_codigo ");
			bui.append("      ,a.req_data ");
			bui.append("      ,a.req_hora ");
			bui.append("      ,b.pac_nome ");
			bui.append("      ,false as ").append(SELECIONADO);
			bui.append("      ,COUNT(fat.fat_codigo) as qtdeFatura ");
			bui.append("  from requisicao a ");
			bui.append("  left join paciente b on a.fil_codigo = b.fil_codigo and a.pac_codigo = b.pac_codigo ");
			bui.append("  left join faturarequisicao fre on a.fil_codigo = fre.fil_codigo and a.req_codigo = fre.req_codigo ");
			bui.append("  left join fatura fat on fre.fil_codigo = fat.fil_codigo and fre.fat_codigo = fat.fat_codigo and fat.fat_datacancelamento IS NULL ");
			bui.append(" where a.req_excluida = false ");
		
			if (checkNaoListarConferidas.isSelected()) {
				bui.append(" and a.req_dataguiaconferida IS NULL ");
			}
		
			// The date range applies to req_data by default, or to req_dtfatura when the
			// invoice-date box is ticked. Both bounds are inclusive.
			String campoData = " a.req_data ";
			if (checkDataFatura.isSelected()) {
				campoData = " a.req_dtfatura "; 
			}
		
			// An empty or invalid date leaves that side of the range open. A valid one is
			// rewritten by formataData into month/day/year order inside the literal.
			if (Funcoes.verificaData(textDataIni.getText())) {
				bui.append(" and ").append(campoData).append(" >= '");
				bui.append(Funcoes.formataData("MM/dd/yyyy", this.textDataIni.getText())).append("' ");
			}
			
			if (Funcoes.verificaData(textDataFin.getText())) {
				bui.append(" and ").append(campoData).append(" <= '");
				bui.append(Funcoes.formataData("MM/dd/yyyy", this.textDataFin.getText())).append("' ");
			}
		
			// Unlike the other filters, this one ignores isSelected. Any chosen filiais are
			// matched with quoted values, and with no choice the query is limited to
			// Variaveis.filialPadrao. Without ACESSO_FILIAL the Filial widget is not on screen.
			if (itemFilial.getSelecionados() != null && itemFilial.getSelecionados().length > 0) {
				addExpressao(bui, " a.fil_codigo ", itemFilial, true);
			} else {
				bui.append(" and a.fil_codigo = ").append(Variaveis.filialPadrao);
			}
		
			// Each of these filters applies only when its box is ticked and it has selections.
			// Coleta and destino codes are quoted, while convênio, situação and paciente codes are
			// not.
			if (itemColeta.isSelected() && 
				itemColeta.getSelecionados() != null && itemColeta.getSelecionados().length > 0) {
				addExpressao(bui, "a.col_codigo", itemColeta, true);
			}
		
			if (itemDestino.isSelected() && 
				itemDestino.getSelecionados() != null && itemDestino.getSelecionados().length > 0) {
				addExpressao(bui, "a.des_codigo", itemDestino, true);
			}
		
			if (itemConvenio.isSelected() && 
				itemConvenio.getSelecionados() != null && itemConvenio.getSelecionados().length > 0) {
				addExpressao(bui, "a.con_codigo", itemConvenio, false);
			}
		
			if (itemSituacao.isSelected() && 
				itemSituacao.getSelecionados() != null && itemSituacao.getSelecionados().length > 0) {
				addExpressao(bui, "a.sit_codigo", itemSituacao, false);
			}
		
			// Paciente checks the advanced selection here, but addExpressao picks the advanced or
			// simple list by isPesquisaAvancada.
			if (itemPaciente.isSelected() && 
				itemPaciente.getSelecionadosAvancado() != null && itemPaciente.getSelecionadosAvancado().length > 0) {
				addExpressao(bui, "a.pac_codigo", itemPaciente, false);
			}

			if (itemMedico.isSelected() && 
				itemMedico.getSelecionadosAvancado() != null && itemMedico.getSelecionadosAvancado().length > 0) {
				
				// A doctor is identified by three columns, so each selected doctor becomes one
				// parenthesised AND group and the groups are joined with OR. For example, two
				// doctors give " and ( (...) or (...) ) ". The three arrays are indexed together,
				// following the column order given to setDados.
				String[] conselho = itemMedico.getSelecionadosAvancado(0);
				String[] crm      = itemMedico.getSelecionadosAvancado(1);
				String[] uf       = itemMedico.getSelecionadosAvancado(2);
				
				// When more doctors are selected than getQuantidadeMaximoFiltroAvancado allows, or
				// crm or uf is null, no doctor condition is added and every doctor matches.
				if (crm != null && uf != null && crm.length <= ParametrosGerais.getQuantidadeMaximoFiltroAvancado()) {
				
					bui.append(" and (");
					for (int i = 0;i < crm.length;i++) {
						
						bui.append(" (a.med_conselho = '").append(escapar(conselho[i])).append("' and a.med_crm = '").append(escapar(crm[i])).append("' and a.med_uf = '").append(escapar(uf[i])).append("') ");
						if (i < crm.length - 1) {
							bui.append(" or ");
						}
						
					}
					bui.append(") ");
				
				}
			
			}
			
			// Groups by every non-aggregate selected column, the constant alias included, so COUNT
			// gives one invoice count per requisition.
			bui.append(" group by a.fil_codigo, a.req_codigo, a.req_data, a.req_hora, b.pac_nome, ").append(SELECIONADO).append(" ");
			
			if (checkNaoListarFaturadas.isSelected()) {
				// Keeps only requisitions whose active invoice count is zero.
				bui.append(" having COUNT(fat.fat_codigo) = 0 ");
			}
							
		} catch (Exception e) {
			// If an exception occurs, the message is shown and the SQL built so far is still
			// returned and executed.
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "DialogoFiltroGuias (631)");
		}
	
		return bui.toString();
	
	}

	// -----------------------------------------------------------------------------------
	private void addExpressao(StringBuilder bui, String campo, CheckItemFiltro itemFiltro, boolean aspas) {
	
		// Appends nothing when the relevant selection is empty. Each condition starts with "and",
		// so it relies on the WHERE clause already being open. Advanced mode uses only the first
		// column of the advanced selection, and getExpressao turns the list into a condition on
		// campo, quoting the values when aspas is true.
		if (itemFiltro.isPesquisaAvancada()) {
			if (itemFiltro.getSelecionadosAvancado(0) != null && itemFiltro.getSelecionadosAvancado(0).length > 0) {
				bui.append(" and \n  ");
				bui.append(ImpressaoResultados.getExpressao(campo, itemFiltro.getSelecionadosAvancado(0), aspas));
				bui.append(" ");
			}
		} else {
			if (itemFiltro.getSelecionados() != null && itemFiltro.getSelecionados().length > 0) {
				bui.append(" and \n  ");
				bui.append(ImpressaoResultados.getExpressao(campo, itemFiltro.getSelecionados(), aspas));
				bui.append(" ");
			}
		}
	
	}

	// --------------------------------------------------------------------------
	private void iniciar() {
		
		// A missing value or anything other than "1" leaves the box unticked.
		checkDataFatura.setSelected(ParametrosUsuarios.getValor(FILTRO_USUARIO) != null && ParametrosUsuarios.getValor(FILTRO_USUARIO).equals("1"));
		checkNaoListarConferidas.setSelected(ParametrosUsuarios.getValor(FILTRO_NAO_LISTAR_CONFERIDAS) != null && ParametrosUsuarios.getValor(FILTRO_NAO_LISTAR_CONFERIDAS).equals("1"));
		checkNaoListarFaturadas.setSelected(ParametrosUsuarios.getValor(FILTRO_NAO_LISTAR_FATURADAS) != null && ParametrosUsuarios.getValor(FILTRO_NAO_LISTAR_FATURADAS).equals("1"));

		getContentPane().setLayout(new BorderLayout());
		JPanel panelAux;
		
		getContentPane().add(panelAux = new JPanel(new BorderLayout()), BorderLayout.SOUTH);
	
		panelAux.add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.LEFT, new Component[] {buttonMarcarTodos, buttonDesmarcarTodos}), BorderLayout.WEST);
		panelAux.add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT, new Component[] {buttonOK, buttonCancelar}), BorderLayout.EAST);

		// Tabela -------------------------------------------------------------------------------------------------------------------
		getContentPane().add(panelAux = ComponenteFactory.novoJPanel(new BorderLayout(), BorderFactory.createTitledBorder("Requisições")), BorderLayout.CENTER);
		
		// Only the selection column can be edited; the other cells are read-only.
		modReq.setColunaEditavel(SELECIONADO);
		
		// Widths follow modReq's column order, with one extra leading entry for Filial.
		JTable table = ACESSO_FILIAL 
			         ? ComponenteFactory.novoJTable(modReq, new int[] {40, 75, 0, 85, 25}) 
			         : ComponenteFactory.novoJTable(modReq, new int[] {75, 0, 85, 25});
		
		// Replaces the default renderer for Object columns. A null value shows as empty, and the
		// date column, read as yyyy/MM/dd text, is shown as dd/MM/yyyy.
		table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
			
			// ----------------------------------------------------------------------------------------------
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				
				super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				String valor = "";
				
				if (value != null) {
					// Compares the view column index with the date column's position in modReq.
					if (column == ((ACESSO_FILIAL ? 3 : 2))) {
						valor = Funcoes.formataData("dd/MM/yyyy", Funcoes.stringToDate("yyyy/MM/dd", value.toString()));
					} else {
						valor = value.toString();
					}
				}

				setValue(valor);
				return this;
				
			}
				
		});
		
		JScrollPane scroll = new JScrollPane(table);
		scroll.setPreferredSize(new Dimension(scroll.getPreferredSize().width, 250));
		
		panelAux.add(scroll, BorderLayout.CENTER);
		
		// Filtros ------------------------------------------------------------------------------------------------------------------
		itemFilial = new CheckItemFiltro("Filial", "Filtrar", "Filtrando filiais", null);
		itemFilial.setDados("filiais_postocoleta", new String[] {"fil_codigo", "fil_descricao"}, new String[] {"Código", "Descrição"}, new int[] {70, 0});
		itemFilial.setColunaHint(1);

		// Every lookup except Filial is limited to rows of Variaveis.filialPadrao.
		itemColeta = new CheckItemFiltro("Coleta", "Filtrar", "Filtrando coletas", "fil_codigo = " + Variaveis.filialPadrao);
		itemColeta.setDados("coletas", new String[] {"col_codigo", "col_descricao"}, new String[] {"Código", "Descrição"}, new int[] {70, 0});
		itemColeta.setColunaHint(1);
		
		itemConvenio = new CheckItemFiltro("Convênio", "Filtrar", "Filtrando convênios", "fil_codigo = " + Variaveis.filialPadrao);
		itemConvenio.setDados("convenios", new String[] {"con_codigo", "con_fantasia"}, new String[] {"Código", "Fantasia"}, new int[] {70, 0});
		itemConvenio.setColunaHint(1);

		itemDestino = new CheckItemFiltro("Destino", "Filtrar", "Filtrando destinos", "fil_codigo = " + Variaveis.filialPadrao);
		itemDestino.setDados("destino", new String[] {"des_codigo", "des_descricao"}, new String[] {"Código", "Descrição"}, new int[] {70, 0});
		itemDestino.setColunaHint(1);

		// Médico and Paciente use the longer constructor and setDados form, which is what gives
		// them advanced selections. Médico's first three columns are read back in getSelect as
		// conselho, crm and uf.
		itemMedico = new CheckItemFiltro("Médicos", "Filtrar", "Filtrando médicos", "fil_codigo = " + Variaveis.filialPadrao, true);
		itemMedico.setDados("medico", new String[] {"med_conselho", "med_crm", "med_uf", "med_nome"}, new String[] {"Conselho", "Código", "UF", "Descrição"}, new int[] {70, 70, 30, 0}, 1, false, true, false);
		itemMedico.setColunaHint(1);
		
		itemSituacao = new CheckItemFiltro("Situação", "Filtrar", "Filtrando situações", "fil_codigo = " + Variaveis.filialPadrao);
		itemSituacao.setDados("situacao", new String[] {"sit_codigo", "sit_descricao"}, new String[] {"Código", "Descrição"}, new int[] {70, 0});
		itemSituacao.setColunaHint(1);
		
		itemPaciente = new CheckItemFiltro("Paciente", "Filtrar", "Filtrando pacientes", "fil_codigo = " + Variaveis.filialPadrao, true);
		itemPaciente.setDados("paciente", new String[] {"pac_codigo", "pac_nome"}, new String[] {"Código", "Nome"}, new int[] {70, 0}, 1, false, true, false);
		itemPaciente.setColunaHint(1);
		
		getContentPane().add(panelAux = ComponenteFactory.novoJPanel(new GridBagLayout(), BorderFactory.createTitledBorder("Filtros")), BorderLayout.NORTH);
		
		GridBagConstraints cons = new GridBagConstraints();
		
		cons.fill = GridBagConstraints.BOTH;
		cons.insets = new Insets(1, 1, 1, 10);
		cons.gridwidth = 1;
		cons.gridheight = 1;
		cons.weightx = 0.50;
		cons.weighty = 0.50;
		cons.gridx = 0;
		cons.gridy = 0;

		// Grid column 0 holds Filial or Paciente, then Coleta, Convênio, Destino and Médico.
		// Column 1 holds Situação, Paciente when filial access is on, and the three check boxes.
		if (ACESSO_FILIAL) {
			panelAux.add(itemFilial, cons);
		} else {
			panelAux.add(itemPaciente, cons);
		}
		
		cons.gridy++;
		panelAux.add(itemColeta, cons);

		cons.gridy++;
		panelAux.add(itemConvenio, cons);
		
		cons.gridy++;
		panelAux.add(itemDestino, cons);

		cons.gridy++;
		panelAux.add(itemMedico, cons);
		
		cons.gridy = 0;
		cons.gridx++;
		panelAux.add(itemSituacao, cons);
		
		if (ACESSO_FILIAL) {
			cons.gridy++;
			panelAux.add(itemPaciente, cons);
		}
		
		cons.gridy++;
		panelAux.add(checkDataFatura, cons);

		cons.gridy++;
		panelAux.add(checkNaoListarConferidas, cons);

		cons.gridy++;
		panelAux.add(checkNaoListarFaturadas, cons);

		// Datas --------------------------------------------------------------------------------------------------------------------
		cons.gridy = 0;
		cons.gridx++;

		int x = cons.gridx;
		cons.gridwidth = 1;
		cons.insets = new Insets(1, 1, 1, 1);
		
		panelAux.add(new JLabel("Data Inicial:"), cons);

		textDataIni.setPreferredSize(new Dimension(90, 20));
		textDataIni.setMinimumSize(new Dimension(90, 20));
		
		cons.gridx++;
		panelAux.add(textDataIni, cons);
		
		cons.insets = new Insets(1, 0, 1, 0);
		buttonDataIni.setFocusable(false);
		cons.gridx++;
		panelAux.add(buttonDataIni, cons);

		cons.gridy++;
		cons.gridx = x;
		panelAux.add(new JLabel("Data Final:"), cons);
		
		textDataFin.setPreferredSize(new Dimension(90, 20));
		textDataFin.setMinimumSize(new Dimension(90, 20));
		
		cons.gridx++;
		panelAux.add(textDataFin, cons);
		
		cons.gridx++;
		panelAux.add(buttonDataFin, cons);

		cons.gridwidth = 2;
		// Places Consultar three rows below Data Final, spanning the field and button cells.
		cons.gridy += 3;
		cons.gridx = x + 1;
		cons.insets = new Insets(0, 0, 0, 0);
		
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		panel.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 1));
		panel.add(buttonConsultar);
		panelAux.add(panel, cons);

		Funcoes.montaEnter((JComponent) getContentPane());

		// F2, on key release, opens the picker for whichever date field has focus and does nothing
		// otherwise.
		ScreenUtil.addActionMap((JComponent) getContentPane(), KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0, true), "F2", new AbstractAction() {
			// ------------------------------------------------------------------------------------------------
			@Override
			public void actionPerformed(ActionEvent e) {
				
				if (textDataIni.hasFocus()) {
					
					Funcoes.mostraData(textDataIni, buttonDataIni, (JPanel) buttonDataIni.getParent(), true);
				
				} else if (textDataFin.hasFocus()) {
				
					Funcoes.mostraData(textDataFin, buttonDataFin, (JPanel) buttonDataFin.getParent(), true);
				
				}
				
			}
		});
		
		// The window takes its packed size and is then locked against resizing.
		pack();
		setSize(getPreferredSize());
		setResizable(false);
		ScreenUtil.centralizar(this);

		// Header clicks go to modReq for sorting. The initial sort on column 0 is set once, before
		// any rows are loaded.
		table.getTableHeader().addMouseListener(modReq);
		modReq.setOrdenarColunas(true);
		modReq.ordenarColuna(0, 1);
	
	}
	
}
