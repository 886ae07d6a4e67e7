/*
 * Lets the user pick printed requisitions whose results have not yet been delivered, using filter
 * widgets and a result table. Consultar runs consultarRequisicoes, which clears modReq, runs the
 * SQL that getSelect builds from the current filters and loads one row per requisition with an
 * unticked selection column. The user ticks rows one by one or with the select-all and clear-all
 * buttons. OK or Cancel records the choice in ok and disposes the modal dialog, after which the
 * caller reads getOk and getRequisicoesSelecionados. The filter widgets are created in iniciar,
 * which both constructors call before anything else can read them.
 */
package evtevex.laboratorio.recepcao;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.resultados.ImpressaoResultados;
import evtevex.util.CheckItemFiltro;
import evtevex.util.Funcoes;
import evtevex.util.ManualFocusPolicy;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.CorTableCellRenderer;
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
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;

/**
 * Classe para entrega de resultados
 */
class DialogoFiltroEntregarResultado extends JDialog implements ActionListener {

	/* --------------------------------------- ATRIBUTOS --------------------- */
	private static final String SELECIONADO = "selecionado";
	//COMPONENTES SUPERIOR
	private JButton buttonConsultar = ComponenteFactory.novoJButton("Consultar", '\0', this);
	private JButton buttonDesmarcarTodos = ComponenteFactory.novoJButton("Desmarcar Todos", 'D', this);
	private JButton buttonMarcarTodos = ComponenteFactory.novoJButton("Selecionar Todos", 'S', this);
	private JButton buttonOK = ComponenteFactory.novoJButton("OK", 'O', this);
	private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this);
	//COMPONENTES FILTRO
	private JButton buttonDataIni = ComponenteFactory.novoJButton(this, null, new Dimension(20, 20), true);
	/**
	 * These picker buttons have no text and a fixed 20x20 size; they sit to the right of their
	 * date fields.
	 */
	private JButton buttonDataFin = ComponenteFactory.novoJButton(this, null, new Dimension(20, 20), true);
    /**
     * The column count is 0 because iniciar gives both date fields a preferred width in pixels.
     */
    private TTextField textDataIni = new TTextField(0, TTextField.DATA);
    private TTextField textDataFin = new TTextField(0, TTextField.DATA);
	/**
	 * Arguments come in pairs of column title and record field. The last pair, with an empty
	 * title, is the tick column bound to SELECIONADO, which the query fills with false.
	 */
	private ModeloResultSet modReq = new ModeloResultSet("Requisição", "req_codigo", "Paciente", "pac_nome", "Data", "req_data", "", SELECIONADO);
	/**
	 * These stay null until iniciar assigns them; getSelect reads every one, so it depends on
	 * iniciar having run.
	 */
	private CheckItemFiltro itemColeta, itemDestino, itemConvenio, itemSetor, itemMedico, itemSituacao, itemEspecialidade;
	//PARAMETROS
	private boolean ok;

	/* ---------------------------------------- CONSTRUTORES ----------------- */
	public static DialogoFiltroEntregarResultado novaInstancia(Object pai) {
		// Any other parent type, including null, gives null instead of a dialog.
		if (pai instanceof Frame)
			return new DialogoFiltroEntregarResultado((Frame) pai);
		else if (pai instanceof Dialog)
			return new DialogoFiltroEntregarResultado((Dialog) pai);
		return null;
	}

	public DialogoFiltroEntregarResultado(Frame pai) {
		// The third argument makes the dialog modal, so the caller's setVisible(true) returns only
		// after OK or Cancel disposes it.
		super(pai, "Seleção de requisições impressas", true);
		iniciar();
	}

	public DialogoFiltroEntregarResultado(Dialog pai) {
		super(pai, "Seleção de requisições impressas", true);
		iniciar();
	}

	/* ------------------------------------------ METODOS ---------------------- */
	public boolean getOk() {
		// True only when the dialog was closed with OK; Cancel sets it false, and it also stays
		// false from its default if OK was never pressed.
		return ok;
	}
	/**
	 * Builds a new list on each call, keeping the model's records whose SELECIONADO flag is true,
	 * in table order.
	 */
	public List<Registro> getRequisicoesSelecionados() {
		ArrayList<Registro> sel = new ArrayList<Registro>();
		for (Registro reg : modReq.getRegistros())
			if (reg.getBoolean(SELECIONADO))
				sel.add(reg);
		return sel;
	}

	// AÇÕES
	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		if (o == buttonOK || o == buttonCancelar) {
			// ok is set before dispose so the caller sees the choice as soon as the modal call
			// returns.
			ok = (o == buttonOK);
			this.dispose(); //Fecha a janela
		} else if (o == buttonMarcarTodos || o == buttonDesmarcarTodos) {
			boolean marcar = (o == buttonMarcarTodos);
			// Only the records are changed here; fireTableDataChanged is what makes the table
			// repaint the tick boxes.
			for (Registro reg : modReq.getRegistros())
				reg.setValor(SELECIONADO, marcar);
			modReq.fireTableDataChanged();
		} else if (o == buttonDataIni) {
			// The cast relies on the date button's parent being the JPanel built by
			// novoJPanelBorderLayout in iniciar.
			Funcoes.mostraData(textDataIni, buttonDataIni, (JPanel)buttonDataIni.getParent(), true);
		} else if (o == buttonDataFin) {
			Funcoes.mostraData(textDataFin, buttonDataFin, (JPanel)buttonDataFin.getParent(), true);
		} else if (o == buttonConsultar) {
			consultarRequisicoes();
		}
	}

	private void consultarRequisicoes() {
		// When no statement is available nothing runs and the table keeps its previous rows.
		Statement st = Conexao.getStatement();
		if (st != null) {
			try {
				// Clearing first makes each search replace the table contents instead of adding to
				// them.
				modReq.limpar();
				ResultSet res = Conexao.executeQuery(st, getSelect());
				while (res.next()) {
					Registro reg = new Registro(res);
					// Replaces the SQL date with dd/MM/yyyy text so the "Data" column shows the
					// formatted value.
					reg.setValor("req_data", Funcoes.formataData("dd/MM/yyyy", res.getDate("req_data")));
					modReq.addRegistro(reg);
				}
				modReq.fireTableDataChanged();
			} catch (SQLException e) {
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "DialogoFiltroEntregarResultado (638)");
			}
		}
	}

	private String getSelect() {
		StringBuilder bui = new StringBuilder();
		try {
			// distinct is needed because joining examerequisicao gives one row per exam; since
			// only requisition and patient columns plus a constant are selected, the duplicates
			// reduce to one row per requisition.
			bui.append("select distinct ");
			bui.append("  a.req_codigo, a.req_data, a.req_hora, a.req_dum, a.req_obs, ");
			bui.append("  a.req_peso, a.req_altura, a.req_anomes, a.req_idade, ");
			bui.append("  b.pac_codigo, b.pac_nome, b.pac_sexo, b.pac_datanasc, ");
			// A constant false column, so every loaded record starts with its tick box clear.
			bui.append("  false as " + SELECIONADO + " ");
			bui.append("from requisicao a ");
			bui.append("left join paciente b on a.fil_codigo = b.fil_codigo and a.pac_codigo = b.pac_codigo ");
			bui.append("join examerequisicao c on a.fil_codigo = c.fil_codigo and a.req_codigo = c.req_codigo ");
			// The sector join is added under the same isSelected test that later adds the
			// d.set_codigo condition, so alias d exists whenever it is used; ese_default = true
			// limits it to each exam's default sector.
			if (itemSetor.isSelected())
			bui.append("left join examesetor d on c.fil_codigo = d.fil_codigo and c.exa_codigo = d.exa_codigo and d.ese_default = true ");
			// The specialty join and the esp.esp_codigo condition both use vazio(), not
			// isSelected, so they are always added together.
			if (!itemEspecialidade.vazio())
			bui.append("left join medicoespecialidades esp on a.fil_codigo = esp.fil_codigo and a.med_conselho = esp.med_conselho and a.med_crm = esp.med_crm and a.med_uf = esp.med_uf ");
			// These fixed conditions keep only this branch's exams that are printed, not yet
			// delivered, not deleted, in situation 'I', and whose requisition is not deleted.
			bui.append("where a.fil_codigo = ").append(Variaveis.filialPadrao); // PARAMETROS OBRIGATORIOS
			bui.append(" and c.exr_dataimpresso is not null ");
			bui.append(" and c.exr_dataentreguerst is null ");
			bui.append(" and a.req_excluida = false ");
			bui.append(" and c.exr_excluido = false ");
			bui.append(" and c.exr_situacao = '").append("I").append("' ");
			// A date bound is added only when its text passes verificaData, so a blank or invalid
			// field just leaves that end open. The bound is written as MM/dd/yyyy and compared
			// inclusively with the print date cast to a date.
			if (Funcoes.verificaData(textDataIni.getText())) {
				bui.append("and \n  cast(c.exr_dataimpresso as date) >= '");
				bui.append(Funcoes.formataData("MM/dd/yyyy", textDataIni.getText())).append("' ");
			}
			if (Funcoes.verificaData(textDataFin.getText())) {
				bui.append("and \n  cast(c.exr_dataimpresso as date) <= '");
				bui.append(Funcoes.formataData("MM/dd/yyyy", textDataFin.getText())).append("' ");
			}
			// Coleta and destino codes are passed with aspas true, so getExpressao writes them
			// quoted; convênio, setor, situação and especialidade are passed unquoted.
			if (itemColeta.isSelected())
				addExpressao(bui, "a.col_codigo", itemColeta, true);
			if (itemDestino.isSelected())
				addExpressao(bui, "a.des_codigo", itemDestino, true);
			if (itemConvenio.isSelected())
				addExpressao(bui, "a.con_codigo", itemConvenio, false);
			if (itemSetor.isSelected())
				addExpressao(bui, "d.set_codigo", itemSetor, false);
			if (itemSituacao.isSelected())
				addExpressao(bui, "a.sit_codigo", itemSituacao, false);
			if (!itemEspecialidade.vazio())
				addExpressao(bui, "esp.esp_codigo", itemEspecialidade, false);
			// Columns 0, 1 and 2 of the doctor filter give parallel arrays of council,
			// registration number and state. Each index becomes one AND group, and the groups are
			// joined with OR: two doctors give " and ((a.med_conselho = 'C1' and a.med_crm = 'N1'
			// and a.med_uf = 'U1') or (...))".
			if (itemMedico.isSelected()) {
				String [] conselho = itemMedico.getSelecionadosAvancado(0);
				String [] crm = itemMedico.getSelecionadosAvancado(1);
				String [] uf = itemMedico.getSelecionadosAvancado(2);
				// With no doctors, or more than the configured maximum, no doctor condition is
				// added at all.
				if (crm != null && uf != null && crm.length > 0 && crm.length <= ParametrosGerais.getQuantidadeMaximoFiltroAvancado()) {
					bui.append(" and (");
					for (int i = 0; i < crm.length; i++) {
						bui.append("(a.med_conselho = '").append(textoLiteral(conselho[i]));
						bui.append("' and a.med_crm = '").append(textoLiteral(crm[i]));
						bui.append("' and a.med_uf = '").append(textoLiteral(uf[i]));
						bui.append("')");
						if (i < crm.length - 1)
							bui.append(" or ");
					}
					bui.append(")");
				}
			}
		} catch (Exception e) {
			// On an exception the message is shown without a parent window and the SQL built so
			// far is still returned.
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "DialogoFiltroEntregarResultado (667)");
		}
		return bui.toString();
	}

	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. O'Brien
	 * becomes O''Brien; null stays null.
	 */
	private static String textoLiteral(String valor) {
		return valor == null ? null : valor.replace("'", "''");
	}

	/**
	 * The condition is appended only when column 0 has at least one selected value; an empty
	 * selection adds nothing even when the box is ticked.
	 */
	private void addExpressao(StringBuilder bui, String campo, CheckItemFiltro itemFiltro, boolean aspas) {
		if (itemFiltro.getSelecionados(0) != null && itemFiltro.getSelecionados(0).length > 0) {
			bui.append("and \n  ").append(ImpressaoResultados.getExpressao(campo, itemFiltro.getSelecionados(0), aspas)).append(" ");
		}
	}
	

	private void iniciar() {
		// Layout: filters in NORTH, the requisition table in CENTER, and the select-all,
		// clear-all, OK and Cancel buttons in SOUTH.
		getContentPane().setLayout(new BorderLayout());
		JPanel panelAux;
		//PANEL SUL
		getContentPane().add(panelAux = new JPanel(new BorderLayout()), BorderLayout.SOUTH);
		panelAux.add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.LEFT, new Component [] { buttonMarcarTodos, buttonDesmarcarTodos }), BorderLayout.WEST);
		panelAux.add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT, new Component [] { buttonOK, buttonCancelar }), BorderLayout.EAST);
		
		//PANEL REQUISIÇÕES
		getContentPane().add(panelAux = ComponenteFactory.novoJPanel(new BorderLayout(), BorderFactory.createTitledBorder("Requisições")), BorderLayout.CENTER);
		// Only the tick column is editable, so the user can change the selection but not the
		// requisition data.
		modReq.setColunaEditavel(SELECIONADO);
		JTable table = ComponenteFactory.novoJTable(modReq, new int [] { 75, 0, 85, 25 });
		table.setDefaultRenderer(String.class, CorTableCellRenderer.novaInstancia(4, -1, 4));
		JScrollPane scroll = new JScrollPane(table);
		// Keeps the table's natural width but fixes the visible height at 250 pixels.
		scroll.setPreferredSize(new Dimension(scroll.getPreferredSize().width, 250));
		panelAux.add(scroll);
		//PANEL FILTROS
		getContentPane().add(panelAux = ComponenteFactory.novoJPanel(new GridBagLayout(), BorderFactory.createTitledBorder("Filtros")), BorderLayout.NORTH);
		GridBagConstraints cons = new GridBagConstraints();
		cons.fill = GridBagConstraints.BOTH; cons.insets = new Insets(1, 1, 1, 1);
		// The filter grid has three columns: coleta, destino, situação and convênio in column 0;
		// setor, médico and especialidade in column 1; the date fields and Consultar in column 2.
		cons.gridx = 0; cons.gridy = 0; cons.gridwidth = 1; cons.gridheight = 1;
		cons.weightx = 0.5; cons.weighty = 0.5;
		// Each filter's lookup is limited to the current branch through the condition string
		// passed last.
		itemColeta = new CheckItemFiltro("Coleta", "Filtrar", "Filtrando coletas", "fil_codigo = " + Variaveis.filialPadrao);
		itemColeta.setDados("coletas", new String [] { "col_codigo", "col_descricao" }, new String [] {"Código", "Descrição"}, new int [] { 70, 0 });
		itemColeta.setColunaHint(1); panelAux.add(itemColeta, cons);
		cons.gridy++;
		itemDestino = new CheckItemFiltro("Destino", "Filtrar", "Filtrando destinos", "fil_codigo = " + Variaveis.filialPadrao);
		itemDestino.setDados("destino", new String [] { "des_codigo", "des_descricao" }, new String [] {"Código", "Descrição"}, new int [] {70, 0});
		itemDestino.setColunaHint(1); panelAux.add(itemDestino, cons);
		cons.gridy++;
		itemSituacao = new CheckItemFiltro("Situação", "Filtrar", "Filtrando situações", "fil_codigo = " + Variaveis.filialPadrao);
		itemSituacao.setDados("situacao", new String [] { "sit_codigo", "sit_descricao" }, new String [] {"Código", "Descrição"}, new int [] {70, 0});
		itemSituacao.setColunaHint(1);
		panelAux.add(itemSituacao, cons);
		cons.gridy++;
		itemConvenio = new CheckItemFiltro("Convênio", "Filtrar", "Filtrando convênios", "fil_codigo = " + Variaveis.filialPadrao);
		itemConvenio.setDados("convenios", new String [] { "con_codigo", "con_fantasia" }, new String [] {"Código", "Fantasia"}, new int [] {70, 0});
		itemConvenio.setColunaHint(1); panelAux.add(itemConvenio, cons);
		
		
		cons.gridx++; cons.gridy = 0;
		itemSetor = new CheckItemFiltro("Setores", "Filtrar", "Filtrando setores", "fil_codigo = " + Variaveis.filialPadrao);
		itemSetor.setDados("setores", new String [] { "set_codigo", "set_descricao" }, new String [] {"Código", "Descrição"}, new int [] {70, 0});
		itemSetor.setColunaHint(1); panelAux.add(itemSetor, cons);
		cons.gridy++;
		// This constructor lists columns 0, 1 and 2; they match the three getSelecionadosAvancado
		// calls in getSelect that read council, number and state.
		itemMedico = new CheckItemFiltro("Médicos", "Filtrar", "Filtrando médicos", "fil_codigo = " + Variaveis.filialPadrao, new int [] { 0, 1, 2 }, false);
		itemMedico.setDados("medico", new String [] {"med_conselho", "med_crm", "med_uf", "med_nome"}, new String[] {"Conselho", "Código", "UF", "Nome"}, new int[] {30, 70, 30, 0}, 4, false, true, false);
		itemMedico.setColunaHint(1); panelAux.add(itemMedico, cons);
		cons.gridy++;
		itemEspecialidade = new CheckItemFiltro("Especialidade", "Filtrar", "Filtrando especialidades", "fil_codigo = " + Variaveis.filialPadrao);
		itemEspecialidade.setDados("especialidades", new String [] { "esp_codigo", "esp_descricao" }, new String [] {"Código", "Descrição"}, new int [] {70, 0});
		itemEspecialidade.setColunaHint(1); panelAux.add(itemEspecialidade, cons);
		
		cons.gridx++; cons.gridy = 0;
		textDataIni.setPreferredSize(new Dimension(90, 20));
		buttonDataIni.setFocusable(false);
		panelAux.add(ComponenteFactory.novoJPanelBorderLayout(textDataIni, null, null, buttonDataIni, ComponenteFactory.novoJLabel("Data Inicial:", new Dimension(100, 20))), cons);
		cons.gridy++;
		textDataFin.setPreferredSize(new Dimension(90, 20));
		buttonDataFin.setFocusable(false);
		panelAux.add(ComponenteFactory.novoJPanelBorderLayout(textDataFin, null, null, buttonDataFin, ComponenteFactory.novoJLabel("Data Final:", new Dimension(100, 20))), cons);

		cons.gridy++; cons.insets = new Insets(0, 0, 0, 0);
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		panel.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 1));
		panel.add(buttonConsultar);
		panelAux.add(panel, cons);
		Funcoes.montaEnter((JComponent)getContentPane());
		
		// The final true binds F2 on key release. It opens the picker for whichever date field has
		// focus and does nothing elsewhere.
		ScreenUtil.addActionMap((JComponent)getContentPane(), KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0, true), "F2", new AbstractAction() {
	        @Override
            public void actionPerformed(ActionEvent e) {
	        	if (textDataIni.hasFocus())
	        		Funcoes.mostraData(textDataIni, buttonDataIni, (JPanel)buttonDataIni.getParent(), true);
	        	else if (textDataFin.hasFocus())
	        		Funcoes.mostraData(textDataFin, buttonDataFin, (JPanel)buttonDataFin.getParent(), true);
	        }
		});

	    // Tab order runs down the first filter column, then the second, then the date fields,
	    // Consultar and finally the table.
	    final ManualFocusPolicy policy = new ManualFocusPolicy();
	    policy.setFirstComponent(this, itemColeta);
	    policy.setNextFocusableComponent(itemColeta, itemDestino);
	    policy.setNextFocusableComponent(itemDestino, itemSituacao);
	    policy.setNextFocusableComponent(itemSituacao, itemConvenio);
	    policy.setNextFocusableComponent(itemConvenio, itemSetor);
	    policy.setNextFocusableComponent(itemSetor, itemMedico);
	    policy.setNextFocusableComponent(itemMedico, itemEspecialidade);
	    policy.setNextFocusableComponent(itemEspecialidade, textDataIni);
	    policy.setNextFocusableComponent(textDataIni, textDataFin);
	    policy.setNextFocusableComponent(textDataFin, buttonConsultar);
	    policy.setNextFocusableComponent(buttonConsultar, table);
	    setFocusTraversalPolicy(policy);
		
		// pack computes the layout first, so setSize(getPreferredSize()) then freezes that size
		// before resizing is disabled.
		pack(); // The window should be sized to its preferred size.
		setSize(getPreferredSize());
		setResizable(false);
		ScreenUtil.centralizar(this);
	}

}
