/*
 * Modal dialog for picking laboratory requisitions of the default branch. The user narrows them by
 * collection point, destination, insurer, sector and a date or date-and-time range. Pressing
 * Consultar builds a SQL query from those controls, loads the rows into a table with a checkbox
 * column, and saves the filter to the user parameters. The saved filter is restored the next time
 * the dialog is built. The user marks rows and presses OK, which closes the dialog with the flag
 * set. The caller then reads getOk and getRequisicoesSelecionados.
 */
package evtevex.laboratorio.triagem.filial;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Variaveis;
import evtevex.util.CheckItemFiltro;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ManualFocusPolicy;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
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
import java.awt.event.KeyAdapter;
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
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;

public class DialogoFiltroFilialTriagem extends JDialog implements ActionListener {
	
	/**
	 * Key under which the last used filter is stored in the user parameters, written by
	 * gravarParametros and read back by carregarParametros.
	 */
	private static final String ULTIMO_FILTRO = "DialogoFiltroFilialTriagem.ultimoFiltro";
	/**
	 * Name of the boolean column shared by the SQL alias, the table model's checkbox column and
	 * the selection logic, so all three must stay equal.
	 */
	private static final String SELECIONADO = "selecionado";
	/**
	 * Alias of the query column holding the parent requisition code, which equals req_codigo
	 * unless multi-guide grouping is active in getSelect.
	 */
	private static final String CODIGO_REQUISICAO_PAI = "codigorequisicaopai";
	
	private JButton buttonConsultar = ComponenteFactory.novoJButton("Consultar", '\0', this);
	private JButton buttonDesmarcarTodos = ComponenteFactory.novoJButton("Desmarcar Todos", 'D', this);
	private JButton buttonMarcarTodos = ComponenteFactory.novoJButton("Selecionar Todos", 'S', this);
	private JButton buttonOK = ComponenteFactory.novoJButton("OK", 'O', this);
	private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this);
	private JButton buttonDataIni = ComponenteFactory.novoJButton(this, null, new Dimension(20, 20), true);
	private JButton buttonDataFin = ComponenteFactory.novoJButton(this, null, new Dimension(20, 20), true);
	
	private TTextField textDataIni = new TTextField(10, TTextField.DATA);
	private TTextField textDataFim = new TTextField(10, TTextField.DATA);
	private TTextField textHoraIni = new TTextField(5, TTextField.HORA);
	private TTextField textHoraFin = new TTextField(5, TTextField.HORA);
	private JCheckBox checkboxIntervaloHora = new JCheckBox("Intervalo de hora");
	private JComboBox comboTipoData = new JComboBox(new String[] {"Requisição", "Coleta"});
	private JTable tableReq = new JTable();
	
	/**
	 * Title/field pairs: the empty-titled last pair is the checkbox column, made editable in
	 * iniciar; req_data is shown as preformatted text.
	 */
	private ModeloResultSet modReq = new ModeloResultSet("Filial", "fil_codigo", "Requisição", "req_codigo", "Paciente", "pac_nome", "Data", "req_data", "", SELECIONADO);
	/**
	 * Built in iniciar, not at declaration, so they are null until the constructor's iniciar call
	 * has run; getSelect and the parameter methods rely on that order.
	 */
	private CheckItemFiltro itemColeta, itemDestino, itemConvenio, itemSetor, itemFilial;
	
	/**
	 * True only when the dialog was closed with OK; Cancel or closing the window leaves it false.
	 */
	private boolean ok;
	private String requisicao;
	
	/**
	 * Picks the constructor matching the owner's type; any other owner, including null, yields
	 * null, so callers must check the result.
	 */
	public static DialogoFiltroFilialTriagem novaInstancia(Object pai) {
		if (pai instanceof Frame) {
			return new DialogoFiltroFilialTriagem((Frame) pai);
		}
		else if (pai instanceof Dialog) {
			return new DialogoFiltroFilialTriagem((Dialog) pai);
		}
		return null;
	}
	
	public DialogoFiltroFilialTriagem(Frame pai) {
		super(pai, "Filtros", true);
		iniciar();
	}
	
	public DialogoFiltroFilialTriagem(Dialog pai) {
		super(pai, "Filtros", true);
		iniciar();
	}
	
	/**
	 * Because the dialog is modal, the caller's setVisible(true) blocks until dispose, after which
	 * this flag tells OK from Cancel.
	 */
	public boolean getOk() {
		return ok;
	}
	
	
	/**
	 * Walks the model's rows in order and keeps those whose checkbox is set; returns an empty list
	 * when nothing was queried or marked.
	 */
	public List<Registro> getRequisicoesSelecionados() {
		ArrayList<Registro> sel = new ArrayList<Registro>();
		for (Registro reg : modReq.getRegistros()) {
			if (reg.getBoolean(SELECIONADO)) {
				sel.add(reg);
			}
		}
		return sel;
	}

	/**
	 * Central dispatcher for every button created with this dialog as listener; buttons are told
	 * apart by identity, not by command text.
	 */
	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		if (o == buttonOK || o == buttonCancelar) {
			// Record the outcome before dispose so it is readable once the modal call returns.
			ok = o == buttonOK;
			dispose();
		}
		else if (o == buttonMarcarTodos || o == buttonDesmarcarTodos) {
			boolean marcar = o == buttonMarcarTodos;
			for (Registro reg : modReq.getRegistros()) {
				reg.setValor(SELECIONADO, marcar);
			}
			// The rows are changed in place, so the table only repaints after this notification.
			modReq.fireTableDataChanged();
		}
		else if (o == modReq) {
			boolean marcar = o == buttonMarcarTodos;
			for (Registro reg : modReq.getRegistros()) {
				reg.setValor(SELECIONADO, marcar);
			}
			modReq.fireTableDataChanged();
		}
		else if (o == buttonDataIni) {
			// The picker is anchored on the panel holding the text field and its button, built in
			// iniciar by novoJPanelBorderLayout.
			Funcoes.mostraData(textDataIni, buttonDataIni, (JPanel) buttonDataIni.getParent(), true);
		}
		else if (o == buttonDataFin) {
			Funcoes.mostraData(textDataFim, buttonDataFin, (JPanel) buttonDataFin.getParent(), true);
		}
		else if (o == buttonConsultar) {
			// The filter is saved after every query attempt, including one stopped by the
			// missing-start-time check.
			consultarRequisicoes();
			gravarParametros();
		}
	}

	/**
	 * Reruns the query and replaces the table contents; every row comes back unmarked because the
	 * SQL returns false for the checkbox column.
	 */
	private void consultarRequisicoes() {
		// In date-and-time mode the start time is required, since getSelect only adds the lower
		// bound when both date and time are valid.
		if (checkboxIntervaloHora.isSelected() && Funcoes.textoVazio(textHoraIni)) {
			Funcoes.mensagem(this, "Informe a hora inicial.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textHoraIni);
			return;
		}
		Statement st = Conexao.getStatement();
		if (st != null) {
			try {
				// Cleared before the query runs, so an SQL error leaves the table empty instead of
				// showing stale rows.
				modReq.limpar();
				ResultSet res = Conexao.executeQuery(st, getSelect());
				while (res.next()) {
					Registro reg = new Registro(res);
					// Replaces the date value with display text in dd/MM/yyyy, so this column
					// holds a string, not a date, after loading.
					reg.setValor("req_data", Funcoes.formataData("dd/MM/yyyy" , res.getDate("req_data")));
					modReq.addRegistro(reg);
				}
				modReq.fireTableDataChanged();
			}
			catch (SQLException e) {
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
			}
		}
	}
	
	/**
	 * Builds the query text from the current control values; the where clause is assembled by
	 * geraFiltroSelecionado followed by the fixed exam conditions and the date/time bounds.
	 */
	private String getSelect() {
		StringBuilder bui = new StringBuilder();
		String dataFiltro = new String("a.req_data");
		String horaFiltro = new String("a.req_hora");
		
		// Index 1 is "Coleta": dates and times then come from the exam's material timestamp, with
		// the time truncated to the minute, instead of the requisition's own date and time.
		if(comboTipoData.getSelectedIndex() == 1) {
			dataFiltro = "cast(c.exr_datamaterial as date)";
			horaFiltro = "date_trunc('minute' ,cast(c.exr_datamaterial as time))";
		}
		
		try{
			bui.append("select distinct \n");
			
			// Grouping is on when the general parameter is set or when DBUtil reports it for the
			// default branch and the requisicao field.
			boolean agruparMultiguias = ParametrosGerais.isAgruparGuiasInterface() || DBUtil.requisicaoAgrupaMultiguiasLabExterno(Conexao.getStatement(), Variaveis.filialPadrao, requisicao );
			
			if(agruparMultiguias){
				// COALESCE falls back to the requisition's own code when pegacodigomultiguiamae
				// returns null, so every row still gets a parent code.
				bui.append("     COALESCE(pegacodigomultiguiamae(a.fil_codigo, a.req_codigo), a.req_codigo) as ").append(CODIGO_REQUISICAO_PAI);
			}
			else{
				bui.append("     a.req_codigo as ").append(CODIGO_REQUISICAO_PAI);
			}
			bui.append("  ,a.fil_codigo, a.req_codigo, a.req_data, a.req_hora, a.req_dum, a.req_obs, \n");
			bui.append("  a.req_peso, a.req_altura, a.req_anomes, a.req_idade, a.req_urgente, \n");
			bui.append("  b.pac_codigo, b.pac_nome, b.pac_sexo, b.pac_datanasc, \n");
			bui.append("  false as ").append(SELECIONADO).append(", a.req_deveguia, a.req_totpago, a.req_total, \n");
			bui.append("  a.med_conselho, a.med_crm, a.med_uf, f.med_nome \n");
			bui.append("from requisicao a \n");
			bui.append("left join paciente b \n");
			bui.append("  on a.fil_codigo = b.fil_codigo and a.pac_codigo = b.pac_codigo \n");
			bui.append("left join examerequisicao c \n");
			bui.append("  on a.fil_codigo = c.fil_codigo and a.req_codigo = c.req_codigo \n");
			bui.append("left join examesetor d \n");
			bui.append("  on c.fil_codigo = d.fil_codigo and c.exa_codigo = d.exa_codigo \n");
			bui.append("left join medico f \n");
			bui.append("  on a.fil_codigo = f.fil_codigo and a.med_conselho = f.med_conselho and a.med_crm = f.med_crm and a.med_uf = f.med_uf \n");
			
			
			bui.append("where \n");
			// The branch condition comes first, right after "where", so every later filter that
			// applies is joined with "and".
			geraFiltroSelecionado(bui, new String[] {Variaveis.filialPadrao}, "a.fil_codigo", false);
			geraFiltroSelecionado(bui, itemColeta.getSelecionados(), "a.col_codigo", true);
			geraFiltroSelecionado(bui, itemDestino.getSelecionados(), "a.des_codigo", true);
			geraFiltroSelecionado(bui, itemConvenio.getSelecionados(), "a.con_codigo", false);
			geraFiltroSelecionado(bui, itemSetor.getSelecionados(), "d.set_codigo", false);
			// Keeps only rows whose requisition and exam are not deleted, whose exam has no
			// transport exit time, and whose situation is null or empty.
			bui.append(" and a.req_excluida = false and c.exr_excluido = false ");
			bui.append(" and c.exr_datatransportesaida is null and (c.exr_situacao is null or c.exr_situacao = '')");
			// Date-and-time mode compares a combined timestamp, so a range such as start date
			// 08:00 to end date 18:00 spans whole days between the endpoints.
			if (checkboxIntervaloHora.isSelected()) {
				if (Funcoes.verificaData(textDataIni.getText()) && Funcoes.verificaHora(textHoraIni.getText())) {
					// Each bound is added only when both its date and its time are valid; an
					// incomplete end leaves the range open at that side.
					bui.append(" and ((").append(dataFiltro).append(" + ").append(horaFiltro).append(") >= '");
					bui.append(Funcoes.formataData("yyyy-MM-dd", textDataIni.getText())).append(" ").append(textHoraIni.getText());
					bui.append("') ");
				}
				if (Funcoes.verificaData(textDataFim.getText()) && Funcoes.verificaHora(textHoraFin.getText())) {
					bui.append(" and ((").append(dataFiltro).append(" + ").append(horaFiltro).append(") <= '");
					bui.append(Funcoes.formataData("yyyy-MM-dd", textDataFim.getText())).append(" ").append(textHoraFin.getText());
					bui.append("') ");
				}
			}
			else {
				// Separate mode: date bounds and time-of-day bounds apply independently, so 08:00
				// to 12:00 keeps only rows timed in that window on every day of the range.
				if (Funcoes.verificaData(textDataIni.getText())) {
					bui.append(" and ").append(dataFiltro).append(" >= '");
					bui.append(Funcoes.formataData("MM/dd/yyyy", textDataIni.getText()));
					bui.append("'");	
				}
				if (Funcoes.verificaData(textDataFim.getText())) {
					bui.append(" and ").append(dataFiltro).append(" <= '");
					bui.append(Funcoes.formataData("MM/dd/yyyy", textDataFim.getText()));
					bui.append("'");
				}
				if (Funcoes.verificaHora(textHoraIni.getText())) {
					bui.append(" and ").append(horaFiltro).append(" >= '");
					bui.append(textHoraIni.getText());
					bui.append("'");	
				}
				if (Funcoes.verificaHora(textHoraFin.getText())) {
					bui.append(" and ").append(horaFiltro).append(" <= '");
					bui.append(textHoraFin.getText());
					bui.append("'");
				}
			}
			
		}catch (Exception e) {
			// Any exception while building is shown to the user, and the text built up to that
			// point is still returned.
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "DialogoFiltroFilial: 129");
		}
		return bui.toString();
	}

	/**
	 * Appends "campo in (v1, v2, ...)" with each value passed through StringUtil.textoDBEscape.
	 * For example, {"1","2"} on a.col_codigo gives "a.col_codigo in (" plus the two escaped values
	 * and ") ". A null array, or one whose first entry is empty, adds nothing.
	 */
	public void geraFiltroSelecionado(StringBuilder bui, String[] valores, String campo, Boolean comAspas) {
		if (valores == null || Funcoes.textoVazio(valores[0])) {
			return;
		}
		else {
			// Only prefix with "and" when this is not the first condition after "where"
			String aux = bui.substring(bui.length() - 7, bui.length());
			// The last seven characters are "where \n" only for the first condition, which trims
			// to "where"; every later call sees the previous ") " and prefixes " and ".
			if (!aux.trim().equalsIgnoreCase("where")) {
				bui.append(" and ");
			}
			bui.append(campo + " in (");
			for (int i = 0; i < valores.length; i++) {
				bui.append(StringUtil.textoDBEscape(valores[i]));
				if (i < valores.length - 1) {
					bui.append(", ");
				}
			}
			 bui.append(") ");
		}
	}

	/**
	 * Serializes the four list filters, the date and time fields, the mode checkbox and the combo
	 * text into one "filtro" tag under ULTIMO_FILTRO.
	 */
	private void gravarParametros() {
		StringBuilder bui = new StringBuilder();
		bui.append(getAtributosFiltro(itemColeta, "coleta"));
		bui.append(getAtributosFiltro(itemDestino, "destino"));
		bui.append(getAtributosFiltro(itemConvenio, "convenio"));
		bui.append(getAtributosFiltro(itemSetor, "setor"));
		bui.append(StringUtil.getTag("dataInicial", textDataIni.getText()));
		bui.append(StringUtil.getTag("dataFinal", textDataFim.getText()));
		bui.append(StringUtil.getTag("horaInicial", textHoraIni.getText()));
		bui.append(StringUtil.getTag("horaFinal", textHoraFin.getText()));
		bui.append(StringUtil.getTag("intervaloHora", checkboxIntervaloHora.isSelected() ? "true" : "false"));
		bui.append(StringUtil.getTag("tipoData", comboTipoData.getSelectedItem().toString()));
		
		ParametrosUsuarios.setValor(ULTIMO_FILTRO, StringUtil.getTag("filtro", bui.toString()));
	}

	/**
	 * Does nothing until a filter has been saved. Lists saved as unselected are left at their
	 * default state rather than being cleared.
	 */
	private void carregarParametros() {
		if (ParametrosUsuarios.contemParametro(ULTIMO_FILTRO)) {
			String str = StringUtil.getValor(ParametrosUsuarios.getValor(ULTIMO_FILTRO), "filtro");
			setAtributosFiltro(itemColeta, StringUtil.getValor(str, "coleta"));
			setAtributosFiltro(itemDestino, StringUtil.getValor(str, "destino"));
			setAtributosFiltro(itemConvenio, StringUtil.getValor(str, "convenio"));
			setAtributosFiltro(itemSetor, StringUtil.getValor(str, "setor"));
			textDataIni.setText(StringUtil.getValor(str, "dataInicial"));
			textDataFim.setText(StringUtil.getValor(str, "dataFinal"));
			textHoraIni.setText(StringUtil.getValor(str, "horaInicial"));
			textHoraFin.setText(StringUtil.getValor(str, "horaFinal"));
			comboTipoData.setSelectedItem(StringUtil.getValor(str, "tipoData"));
			// Read after the combo; setSelectedItem leaves the selection unchanged when the saved
			// text is not one of the combo's items.
			checkboxIntervaloHora.setSelected(StringUtil.getValor(str, "intervaloHora").equals("true"));
		}
	}
	
	/**
	 * Nests the checked state and the codes from getSelecionados(0) under a tag named nome, the
	 * format setAtributosFiltro reads back.
	 */
	private String getAtributosFiltro(CheckItemFiltro item, String nome) {
		StringBuilder bui = new StringBuilder();
		bui.append(StringUtil.getTag("sel", String.valueOf(item.isSelected())));
		bui.append(StringUtil.getTag("item", item.getSelecionados(0)));
		return StringUtil.getTag(nome, bui.toString());
	}
	
	private void setAtributosFiltro(CheckItemFiltro item, String atributos) {
		// Only a saved "sel" of true restores the list, so an unchecked filter keeps whatever the
		// component starts with.
		if (StringUtil.getBoolean(atributos, "sel")) {
			item.setSelected(true);
			item.setSelecionados(StringUtil.getValores(atributos, "item"));
		}
	}
	
	/**
	 * Builds the layout: buttons at the bottom, results table in the centre and filters at the
	 * top. It then wires keys and focus order, restores the saved filter and sizes the dialog.
	 */
	private void iniciar() {
		getContentPane().setLayout(new BorderLayout());
		JPanel panelAux;
	
		getContentPane().add(panelAux = new JPanel(new BorderLayout()), BorderLayout.SOUTH);
		panelAux.add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.LEFT, new Component[] {buttonMarcarTodos, buttonDesmarcarTodos}), BorderLayout.WEST);
		panelAux.add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT, new Component[] {buttonOK, buttonCancelar}), BorderLayout.EAST);
		
		getContentPane().add(panelAux = ComponenteFactory.novoJPanel(new BorderLayout(), BorderFactory.createTitledBorder("Requisições")), BorderLayout.CENTER);
		modReq.setColunaEditavel(SELECIONADO);
		// Five widths, one per model column, in the same order as the title/field pairs of modReq.
		tableReq = ComponenteFactory.novoJTable(modReq, new int[] {30, 75, 0, 85, 25});
		modReq.setOrdenarColunas(true);
		// Header clicks go to the model, which sorts the rows because setOrdenarColunas was
		// enabled just before.
		tableReq.getTableHeader().addMouseListener(modReq);
		tableReq.setDefaultRenderer(String.class, CorTableCellRenderer.novaInstancia(4, 4, -1, 4));
		JScrollPane scroll = new JScrollPane(tableReq);
		scroll.setPreferredSize(new Dimension(scroll.getPreferredSize().width, 250));
		panelAux.add(scroll, BorderLayout.CENTER);
		
		getContentPane().add(panelAux = ComponenteFactory.novoJPanel(new GridBagLayout(), BorderFactory.createTitledBorder("Filtros")), BorderLayout.NORTH);
		
		GridBagConstraints cons = new GridBagConstraints();
		cons.fill = GridBagConstraints.BOTH;
		cons.insets = new Insets(1, 1, 1, 1);
		cons.gridwidth = 1;
		cons.gridheight = 1;
		cons.weightx = 0.5;
		cons.weighty = 0.5;
		
		cons.gridx = 0; cons.gridy = 0;
		// Each list filter is limited to rows of the default branch through the condition passed
		// here.
		itemColeta = new CheckItemFiltro("Coleta", "Filtrar", "Filtrando coletas", "fil_codigo = " + Variaveis.filialPadrao);
		itemColeta.setDados("coletas", new String[] {"col_codigo", "col_descricao"}, new String[] {"Código", "Descrição"}, new int[] {70, 0});
		itemColeta.setColunaHint(1);
		panelAux.add(itemColeta, cons);
		
		cons.gridx = 0; cons.gridy = 1;
		itemDestino = new CheckItemFiltro("Destino", "Filtrar", "Filtrando destinos", "fil_codigo = " + Variaveis.filialPadrao);
		itemDestino.setDados("destino", new String[] {"des_codigo", "des_descricao"}, new String[] {"Código", "Descrição"}, new int[] {70, 0});
		itemDestino.setColunaHint(1);
		panelAux.add(itemDestino, cons);
		
		cons.gridx = 0; cons.gridy = 2;
		itemConvenio = new CheckItemFiltro("Convênio", "Filtrar", "Filtrando convênios", "fil_codigo = " + Variaveis.filialPadrao);
		itemConvenio.setDados("convenios", new String[] {"con_codigo", "con_fantasia"}, new String[] {"Código", "Fantasia"}, new int[] {70, 0});
		itemConvenio.setColunaHint(1);
		panelAux.add(itemConvenio, cons);
		
		cons.gridx = 0; cons.gridy = 3;
		itemSetor = new CheckItemFiltro("Setores", "Filtrar", "Filtrando setores", "fil_codigo = " + Variaveis.filialPadrao);
		itemSetor.setDados("setores", new String[] {"set_codigo", "set_descricao"}, new String[] {"Código", "Descrição"}, new int[] {70, 0});
		itemSetor.setColunaHint(1);
		panelAux.add(itemSetor, cons);
		
		
		cons.gridx = 1; cons.gridy = 0;
		panelAux.add(new JLabel("Data Inicial:"), cons);
		cons.gridx = 1; cons.gridy = 1;
		panelAux.add(new JLabel("Data Final:"), cons);
		cons.gridx = 1; cons.gridy = 2;
		panelAux.add(new JLabel("Hora Inicial:"), cons);
		cons.gridx = 1; cons.gridy = 3;
		panelAux.add(new JLabel("Hora Final:"), cons);
		cons.gridx = 2; cons.gridy = 0;
		buttonDataIni.setFocusable(false);
		panelAux.add(ComponenteFactory.novoJPanelBorderLayout(textDataIni, null, null, buttonDataIni, null), cons);
		cons.gridx = 2; cons.gridy = 1;
		buttonDataFin.setFocusable(false);
		panelAux.add(ComponenteFactory.novoJPanelBorderLayout(textDataFim, null, null, buttonDataFin, null), cons);
		cons.gridx = 2; cons.gridy = 2;
		panelAux.add(textHoraIni, cons);
		cons.gridx = 2; cons.gridy = 3;
		panelAux.add(textHoraFin, cons);
		
		cons.gridx = 1; cons.gridy = 4;
		panelAux.add(new JLabel("Filtrar por data:"), cons);
		
		cons.gridx = 2; cons.gridy = 4;
		panelAux.add(comboTipoData, cons);
		
		cons.gridy = 4; cons.gridx = 0; cons.gridwidth = 1;
		panelAux.add(checkboxIntervaloHora, cons);
		
		cons.gridx = 2; cons.gridy = 6; cons.gridwidth = 1;
		panelAux.add(buttonConsultar, cons);
		// Applies Funcoes.montaEnter to the whole content pane, so every field under it is
		// covered.
		Funcoes.montaEnter((JComponent) getContentPane());
		
		// F2 opens the date picker for whichever date field has focus, the same as clicking its
		// calendar button; elsewhere it does nothing.
		ScreenUtil.addActionMap((JComponent) getContentPane(), KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0, true), "F2", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (textDataIni.hasFocus()) {
					Funcoes.mostraData(textDataIni, buttonDataIni, (JPanel) buttonDataIni.getParent(), true);
				}
				else if (textDataFim.hasFocus()) {
					Funcoes.mostraData(textDataFim, buttonDataFin, (JPanel) buttonDataFin.getParent(), true);
				}
			}
		});
		
		// Space toggles the mark of the selected row and repaints only that row; with no row
		// selected the key is ignored.
		tableReq.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {					
				int row = tableReq.getSelectedRow();
				tableReq.setFocusable(true);
				if (row >= 0){
					if(e.getKeyCode() == KeyEvent.VK_SPACE) {
						modReq.getRegistro(row).setValor(SELECIONADO, !modReq.getRegistro(row).getBoolean(SELECIONADO));
						modReq.fireTableRowsUpdated(row, row);
					}
				}					
			}
		});
		
		// Tab order runs through the filters, the date and time fields, the mode controls,
		// Consultar and finally the table.
		ManualFocusPolicy policy = new ManualFocusPolicy();
		policy.setFirstComponent(this, itemFilial);
		policy.setNextFocusableComponent(itemFilial, itemColeta);
		policy.setNextFocusableComponent(itemColeta, itemDestino);
		policy.setNextFocusableComponent(itemDestino, itemConvenio);
		policy.setNextFocusableComponent(itemConvenio, itemSetor);
		policy.setNextFocusableComponent(itemSetor, textDataIni);
		policy.setNextFocusableComponent(textDataIni, textDataFim);
		policy.setNextFocusableComponent(textDataFim, textHoraIni);
		policy.setNextFocusableComponent(textHoraIni, textHoraFin);
		policy.setNextFocusableComponent(textHoraFin, comboTipoData);
		policy.setNextFocusableComponent(comboTipoData, checkboxIntervaloHora);
		policy.setNextFocusableComponent(checkboxIntervaloHora, buttonConsultar);
		policy.setNextFocusableComponent(buttonConsultar, tableReq);
		setFocusTraversalPolicy(policy);
		
		// Must run after the CheckItemFiltro components above exist, since restoring the filter
		// writes into them.
		carregarParametros();
		
		pack();
		// The size is fixed at the packed preferred size and resizing is then disabled, so the
		// layout above decides the dialog's dimensions.
		setSize(getPreferredSize());
		setResizable(false);
		ScreenUtil.centralizar(this);
		
	}
	
	
}
