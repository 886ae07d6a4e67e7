/*
 * A modal Swing dialog for choosing requisitions to recollect. The user filters by branch,
 * collection, destination, insurer, exam, a date range, an optional time range and which date
 * applies, then runs the query through DialogoFiltroRecoletaService and ticks the rows to keep.
 * construirTela builds the layout, the filter widgets, the key actions and the focus order, then
 * restores the last saved filter from ParametrosUsuarios. Consultar clears the table, checks that
 * both dates are filled, queries and saves the filter again. Once the dialog is disposed, the
 * caller reads isOk, getRequisicoesSelecionados and getFiltroExame.
 */
package evtevex.laboratorio.triagem.externo;

import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Variaveis;
import evtevex.model.vo.triagem.externo.DialogoFiltroRecoletaVO;
import evtevex.service.triagem.externo.DialogoFiltroRecoletaService;
import evtevex.util.CheckItemFiltro;
import evtevex.util.Funcoes;
import evtevex.util.ManualFocusPolicy;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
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
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;

/**
 * Dialog usado para encontrar requisisoes para serem recoletadas
 * 
 */
public class DialogoFiltroRecoleta extends JDialog implements ActionListener {

	/**
	 * The two date-type choices offered by comboTipoData; the chosen string goes to the VO builder
	 * and is saved under the tipoData tag.
	 */
	public static final String TIPO_DATA_REQUISICAO = "Requisição";
	public static final String TIPO_DATA_RECOLETA = "Recoleta";

	/**
	 * Key in ParametrosUsuarios under which gravarParametros stores the last filter and from which
	 * carregarParametros restores it.
	 */
	private static final String ULTIMO_FILTRO = "DialogoFiltroRecoleta.ultimoFiltro";
	private static final String TITULO = "Filtrando requisições";
	/**
	 * Field key of the editable boolean column in modReq; the space-bar toggle, select/deselect
	 * all and getRequisicoesSelecionados all read or write this key.
	 */
	private static final String SELECIONADO = "selecionado";

	private JButton buttonConsultar = ComponenteFactory.novoJButton("Consultar", '\0', this);
	private JButton buttonDesmarcarTodos = ComponenteFactory.novoJButton("Desmarcar Todos", 'D', this);
	private JButton buttonMarcarTodos = ComponenteFactory.novoJButton("Selecionar Todos", 'S', this);
	private JButton buttonOK = ComponenteFactory.novoJButton("OK", 'O', this);
	private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this);
	/**
	 * Calendar buttons placed beside the date fields; posicionarComponentes makes them
	 * non-focusable so Tab skips them, and F2 offers the same calendar from the keyboard.
	 */
	private JButton buttonDataIni = ComponenteFactory.novoJButton(this, null, new Dimension(20, 20), true);
	private JButton buttonDataFin = ComponenteFactory.novoJButton(this, null, new Dimension(20, 20), true);

	private TTextField textDataIni = new TTextField(10, TTextField.DATA);
	private TTextField textDataFin = new TTextField(10, TTextField.DATA);

	private TTextField textHoraIni = new TTextField(5, TTextField.HORA);
	private TTextField textHoraFin = new TTextField(5, TTextField.HORA);

	private JComboBox comboTipoData = new JComboBox(new String[] { TIPO_DATA_REQUISICAO, TIPO_DATA_RECOLETA });

	private JTable tableReq = new JTable();

	/**
	 * Columns come as title/field pairs; the last column has an empty title and holds the
	 * selection flag rather than database data.
	 */
	private ModeloResultSet modReq = new ModeloResultSet("Filial", "fil_codigo", "Requisição", "req_codigo", "Paciente", "pac_nome", "Data", "req_data", "", SELECIONADO);

	private CheckItemFiltro itemFilial;
	private CheckItemFiltro itemColeta;
	private CheckItemFiltro itemDestino;
	private CheckItemFiltro itemConvenio;
	private CheckItemFiltro itemExame;

	/**
	 * Reassigned three times in construirTela (south buttons, centre table, north filters); helper
	 * methods add to whatever panel currently holds, so adicionarScroll must run while it is the
	 * table panel and posicionarComponentes after it becomes the filter panel.
	 */
	private JPanel panel;

	private String codigoLabExterno;
	/**
	 * Stays FALSE unless the dialog is closed with OK, so closing through Cancel or the window
	 * frame reads as cancelled.
	 */
	private Boolean ok = Boolean.FALSE;

	private DialogoFiltroRecoletaService service;

	/**
	 * Chooses the constructor by the parent's type; any parent that is not a Frame goes through
	 * the Dialog cast, so a parent of another type fails there.
	 */
	public static DialogoFiltroRecoleta novaInstancia(Object pai, String codigoLabExterno) {
		return pai instanceof Frame ? new DialogoFiltroRecoleta((Frame) pai, codigoLabExterno) : new DialogoFiltroRecoleta((Dialog) pai, codigoLabExterno);
	}

	private DialogoFiltroRecoleta() {

	}

	private DialogoFiltroRecoleta(Frame pai, String codigoLabExterno) {

		super(pai, TITULO, true);
		this.service = new DialogoFiltroRecoletaService();
		this.codigoLabExterno = codigoLabExterno;

		construirTela();

	}

	private DialogoFiltroRecoleta(Dialog pai, String codigoLabExterno) {

		super(pai, TITULO, true);
		this.service = new DialogoFiltroRecoletaService();
		this.codigoLabExterno = codigoLabExterno;

		construirTela();

	}

	/**
	 * The order matters: the table must exist before it is wrapped in a scroll pane and given key
	 * listeners, and the filter items must exist before they are laid out, put in the focus order
	 * or filled from saved parameters.
	 */
	private void construirTela() {

		getContentPane().setLayout(new BorderLayout());

		getContentPane().add(panel = new JPanel(new BorderLayout()), BorderLayout.SOUTH);

		panel.add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.LEFT, new Component[] { buttonMarcarTodos, buttonDesmarcarTodos }), BorderLayout.WEST);
		panel.add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT, new Component[] { buttonOK, buttonCancelar }), BorderLayout.EAST);

		getContentPane().add(panel = ComponenteFactory.novoJPanel(new BorderLayout(), BorderFactory.createTitledBorder("Requisições")), BorderLayout.CENTER);

		construirTabelas();

		adicionarScroll();

		construirItensCheckBox();

		getContentPane().add(panel = ComponenteFactory.novoJPanel(new GridBagLayout(), BorderFactory.createTitledBorder("Filtros")), BorderLayout.NORTH);

		posicionarComponentes();

		Funcoes.montaEnter((JComponent) getContentPane());

		adicionarAcoes();

		adicionarPoliticaDeFocus();

		// Runs after every filter widget is built, because it writes straight into their state.
		carregarParametros();

		// pack computes the preferred size first; the dialog is then fixed at that size and cannot
		// be resized.
		pack();
		setSize(getPreferredSize());
		setResizable(false);

		ScreenUtil.centralizar(this);

	}

	/**
	 * Column 0 holds the filter items, column 1 the labels and column 2 the inputs, with the
	 * Consultar button at row 6, leaving row 5 empty.
	 */
	private void posicionarComponentes() {

		GridBagConstraints cons = new GridBagConstraints();
		cons.fill = GridBagConstraints.BOTH;
		cons.insets = new Insets(1, 1, 1, 1);
		cons.gridwidth = 1;
		cons.gridheight = 1;
		cons.weightx = .5;
		cons.weighty = .5;

		cons.gridx = 0;
		cons.gridy = 0;
		// When branch data is integrated, itemFilial is not shown and the other items move up one
		// row: Coleta 0, Destino 1, Convênio 2, Exame 3, instead of rows 1 to 4.
		if (!Variaveis.integrarDadosEntreFiliais) {
			panel.add(itemFilial, cons);
			cons.gridy = 1;
		}
		cons.gridx = 0;
		panel.add(itemColeta, cons);
		cons.gridy = !Variaveis.integrarDadosEntreFiliais ? 2 : 1;
		cons.gridx = 0;
		panel.add(itemDestino, cons);
		cons.gridy = !Variaveis.integrarDadosEntreFiliais ? 3 : 2;
		cons.gridx = 0;
		panel.add(itemConvenio, cons);
		cons.gridy = !Variaveis.integrarDadosEntreFiliais ? 4 : 3;
		cons.gridx = 0;
		panel.add(itemExame, cons);

		cons.gridx = 1;
		cons.gridy = 0;
		panel.add(new JLabel("Data Inicial:"), cons);
		cons.gridx = 1;
		cons.gridy = 1;
		panel.add(new JLabel("Data Final:"), cons);
		cons.gridx = 1;
		cons.gridy = 2;
		panel.add(new JLabel("Hora Inicial:"), cons);
		cons.gridx = 1;
		cons.gridy = 3;
		panel.add(new JLabel("Hora Final:"), cons);

		cons.gridx = 2;
		cons.gridy = 0;
		buttonDataIni.setFocusable(false);
		panel.add(ComponenteFactory.novoJPanelBorderLayout(textDataIni, null, null, buttonDataIni, null), cons);
		cons.gridx = 2;
		cons.gridy = 1;
		buttonDataFin.setFocusable(false);
		panel.add(ComponenteFactory.novoJPanelBorderLayout(textDataFin, null, null, buttonDataFin, null), cons);
		cons.gridx = 2;
		cons.gridy = 2;
		panel.add(textHoraIni, cons);
		cons.gridx = 2;
		cons.gridy = 3;
		panel.add(textHoraFin, cons);

		cons.gridx = 1;
		cons.gridy = 4;
		panel.add(new JLabel("Filtrar por data:"), cons);
		cons.gridx = 2;
		cons.gridy = 4;
		panel.add(comboTipoData, cons);

		cons.gridx = 2;
		cons.gridy = 6;
		cons.gridwidth = 1;
		panel.add(buttonConsultar, cons);

	}

	/**
	 * The selection column is made editable before the table is created; the header mouse listener
	 * lets modReq sort when a column title is clicked.
	 */
	private void construirTabelas() {
		modReq.setColunaEditavel(SELECIONADO);
		// Replaces the JTable from the field initializer; adicionarScroll and adicionarAcoes run
		// later and use this instance.
		tableReq = ComponenteFactory.novoJTable(modReq, new int[] { 30, 75, 0, 85, 25 });
		modReq.setOrdenarColunas(true);
		tableReq.getTableHeader().addMouseListener(modReq);
		tableReq.setDefaultRenderer(String.class, CorTableCellRenderer.novaInstancia(4, 4, -1, 4));
	}

	private void adicionarScroll() {
		JScrollPane scroll = new JScrollPane(tableReq);
		scroll.setPreferredSize(new Dimension(scroll.getPreferredSize().width, 250));
		panel.add(scroll, BorderLayout.CENTER);
	}

	/**
	 * Fixed Tab order: the filter items, then the date and time fields, the date-type combo,
	 * Consultar and finally the table.
	 */
	private void adicionarPoliticaDeFocus() {

		ManualFocusPolicy policy = new ManualFocusPolicy();
		policy.setFirstComponent(this, itemFilial);
		policy.setNextFocusableComponent(itemFilial, itemColeta);
		policy.setNextFocusableComponent(itemColeta, itemDestino);
		policy.setNextFocusableComponent(itemDestino, itemConvenio);
		policy.setNextFocusableComponent(itemConvenio, itemExame);
		policy.setNextFocusableComponent(itemExame, textDataIni);
		policy.setNextFocusableComponent(textDataIni, textDataFin);
		policy.setNextFocusableComponent(textDataFin, textHoraIni);
		policy.setNextFocusableComponent(textHoraIni, textHoraFin);
		policy.setNextFocusableComponent(textHoraFin, comboTipoData);
		policy.setNextFocusableComponent(comboTipoData, buttonConsultar);
		policy.setNextFocusableComponent(buttonConsultar, tableReq);

		setFocusTraversalPolicy(policy);

	}

	private void adicionarAcoes() {

		// F2 opens the calendar only when one of the two date fields has focus; elsewhere it does
		// nothing.
		ScreenUtil.addActionMap((JComponent) getContentPane(), KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0, true), "F2", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (textDataIni.hasFocus()) {
					Funcoes.mostraData(textDataIni, buttonDataIni, (JPanel) buttonDataIni.getParent(), true);
				} else if (textDataFin.hasFocus()) {
					Funcoes.mostraData(textDataFin, buttonDataFin, (JPanel) buttonDataFin.getParent(), true);
				}
			}
		});

		tableReq.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Space flips the selection flag of the selected row; with no row selected (row
				// -1) nothing changes, and only that row is repainted.
				int row = tableReq.getSelectedRow();
				tableReq.setFocusable(true);
				if (row >= 0 && e.getKeyCode() == KeyEvent.VK_SPACE) {
					modReq.getRegistro(row).setValor(SELECIONADO, !modReq.getRegistro(row).getBoolean(SELECIONADO));
					modReq.fireTableRowsUpdated(row, row);
				}

			}
		});

	}

	/**
	 * Each item is bound to a table with code and description columns; every item except
	 * itemFilial receives a condition limiting it to Variaveis.filialPadrao.
	 */
	private void construirItensCheckBox() {
		itemFilial = new CheckItemFiltro("Filiais", "Filtrar", "Filtrando Filiais", "");
		itemFilial.setDados("filiais_postocoleta", new String[] { "fil_codigo", "fil_descricao" }, new String[] { "Código", "Descrição" }, new int[] { 70, 0 });
		itemFilial.setColunaHint(1);

		itemDestino = new CheckItemFiltro("Destino", "Filtrar", "Filtrando destinos", "fil_codigo = " + Variaveis.filialPadrao);
		itemDestino.setDados("destino", new String[] { "des_codigo", "des_descricao" }, new String[] { "Código", "Descrição" }, new int[] { 70, 0 });
		itemDestino.setColunaHint(1);

		itemExame = new CheckItemFiltro("Exames", "Filtrar", "Filtrando exames", "fil_codigo = " + Variaveis.filialPadrao);
		itemExame.setDados("exames", new String[] { "exa_codigo", "exa_descricao" }, new String[] { "Código", "Descrição" }, new int[] { 70, 0 });
		itemExame.setColunaHint(1);

		itemColeta = new CheckItemFiltro("Coleta", "Filtrar", "Filtrando coletas", "fil_codigo = " + Variaveis.filialPadrao);
		itemColeta.setDados("coletas", new String[] { "col_codigo", "col_descricao" }, new String[] { "Código", "Descrição" }, new int[] { 70, 0 });
		itemColeta.setColunaHint(1);

		itemConvenio = new CheckItemFiltro("Convênio", "Filtrar", "Filtrando convênios", "fil_codigo = " + Variaveis.filialPadrao);
		itemConvenio.setDados("convenios", new String[] { "con_codigo", "con_fantasia" }, new String[] { "Código", "Fantasia" }, new int[] { 70, 0 });
		itemConvenio.setColunaHint(1);

	}

	public void actionPerformed(ActionEvent e) {

		Object o = e.getSource();

		if (o == buttonOK || o == buttonCancelar) {
			// OK and Cancelar both dispose the modal dialog; only OK sets ok to true.
			ok = o == buttonOK;
			dispose();
		} else if (o == buttonMarcarTodos || o == buttonDesmarcarTodos) {
			marcarDesmarcarTodos(o);
		} else if (o == buttonDataIni) {
			exibirCalendario(textDataIni, buttonDataIni, (JPanel) buttonDataIni.getParent(), true);
		} else if (o == buttonDataFin) {
			exibirCalendario(textDataFin, buttonDataFin, (JPanel) buttonDataFin.getParent(), true);
		} else if (o == buttonConsultar) {
			// The table is cleared before validation, so a failed validation leaves it empty
			// instead of showing old results.
			modReq.limpar();
			if (validaCampos()) {
				consultarRequisicoes();
				// The filter is saved only when validation passed and the query ran.
				gravarParametros();
			}
		}

	}

	private void marcarDesmarcarTodos(Object o) {

		// A single handler serves both buttons: Select All sets every flag to true, Deselect All
		// sets it to false, and one data-changed event then repaints the table.
		boolean marcar = o == buttonMarcarTodos;

		for (Registro reg : modReq.getRegistros()) {
			reg.setValor(SELECIONADO, marcar);
		}

		modReq.fireTableDataChanged();

	}

	private void exibirCalendario(TTextField textData, JButton buttonData, JPanel parent, boolean focus) {
		Funcoes.mostraData(textData, buttonData, parent, focus);
	}

	private void consultarRequisicoes() {
		// Instância um novo filtro para setar o tipo do filtro dataRequisicao
		// ou dataRecoleta.

		String tipoDataSelecionado = (String) comboTipoData.getSelectedItem();
		
		// The selected date type and the lab code go to the Builder; the date and time texts are
		// passed exactly as typed.
		DialogoFiltroRecoletaVO filtroDialogo = new DialogoFiltroRecoletaVO.Builder(tipoDataSelecionado, codigoLabExterno)
		.dataFinal(textDataFin.getText())
		.dataInicial(textDataIni.getText())
		.horaFinal(textHoraFin.getText())
		.horaInicial(textHoraIni.getText())
		.itemColeta(itemColeta)
		.itemConvenio(itemConvenio)
		.itemDestino(itemDestino)
		.itemExame(itemExame)
		.itemFilial(itemFilial)
		.build();
		
		ArrayList<Registro> requisicoes = service.pesquisarRequisicoesEmRecoleta(filtroDialogo);

		// Rows are added in the order the service returns them, with the table notified after each
		// one.
		for (Registro reg : requisicoes) {
			modReq.addRegistro(reg);
			modReq.fireTableDataChanged();
		}

		// Atualiza os parâmetros com o último filtro.
		gravarParametros();

	}

	/**
	 * Does nothing on first use; otherwise the stored value is a "filtro" tag wrapping one tag per
	 * filter item plus the date, time and tipoData tags that gravarParametros writes.
	 */
	private void carregarParametros() {

		if (ParametrosUsuarios.contemParametro(ULTIMO_FILTRO)) {
			String str = StringUtil.getValor(ParametrosUsuarios.getValor(ULTIMO_FILTRO), "filtro");
			setAtributosFiltro(itemFilial, StringUtil.getValor(str, "filial"));
			setAtributosFiltro(itemColeta, StringUtil.getValor(str, "coleta"));
			setAtributosFiltro(itemDestino, StringUtil.getValor(str, "destino"));
			setAtributosFiltro(itemConvenio, StringUtil.getValor(str, "convenio"));
			setAtributosFiltro(itemExame, StringUtil.getValor(str, "exame"));
			textDataIni.setText(StringUtil.getValor(str, "dataInicial"));
			textDataFin.setText(StringUtil.getValor(str, "dataFinal"));
			textHoraIni.setText(StringUtil.getValor(str, "horaInicial"));
			textHoraFin.setText(StringUtil.getValor(str, "horaFinal"));
			// If the saved string is not one of the two combo entries, the non-editable combo
			// keeps its current selection.
			comboTipoData.setSelectedItem(StringUtil.getValor(str, "tipoData"));
		}

	}

	/**
	 * Mirrors carregarParametros tag for tag; a name changed in one must be changed in the other
	 * or that value stops being restored.
	 */
	private void gravarParametros() {

		StringBuilder bui = new StringBuilder();
		bui.append(getAtributosFiltro(itemFilial, "filial"));
		bui.append(getAtributosFiltro(itemColeta, "coleta"));
		bui.append(getAtributosFiltro(itemDestino, "destino"));
		bui.append(getAtributosFiltro(itemConvenio, "convenio"));
		bui.append(getAtributosFiltro(itemExame, "exame"));
		bui.append(StringUtil.getTag("dataInicial", textDataIni.getText()));
		bui.append(StringUtil.getTag("dataFinal", textDataFin.getText()));
		bui.append(StringUtil.getTag("horaInicial", textHoraIni.getText()));
		bui.append(StringUtil.getTag("horaFinal", textHoraFin.getText()));
		bui.append(StringUtil.getTag("tipoData", comboTipoData.getSelectedItem().toString()));

		ParametrosUsuarios.setValor(ULTIMO_FILTRO, StringUtil.getTag("filtro", bui.toString()));

	}

	/**
	 * Wraps the item's checked state ("sel") and its selected codes from column 0 ("item") in a
	 * tag called nome, e.g. "exame" for itemExame.
	 */
	private String getAtributosFiltro(CheckItemFiltro item, String nome) {
		StringBuilder bui = new StringBuilder();
		bui.append(StringUtil.getTag("sel", String.valueOf(item.isSelected())));
		bui.append(StringUtil.getTag("item", item.getSelecionados(0)));
		return (StringUtil.getTag(nome, bui.toString()));
	}

	private void setAtributosFiltro(CheckItemFiltro item, String atributos) {
		// Items saved unchecked are left untouched, so their default state stays.
		if (StringUtil.getBoolean(atributos, "sel")) {
			item.setSelected(true);
			item.setSelecionados(StringUtil.getValores(atributos, "item"));
		}
	}

	/**
	 * Only the two dates are required; empty time fields pass validation.
	 */
	private boolean validaCampos() {

		if (Funcoes.textoVazio(textDataIni) || Funcoes.textoVazio(textDataFin)) {
			Funcoes.mensagem(this, "Informe os filtros Data Inicial e Data Final." ,Funcoes.MENSAGEM_AVISO);
			return false;
		}

		return true;

	}

	public Boolean isOk() {
		return ok;
	}

	/**
	 * Codes, taken from column 0, of the exams chosen in the exam filter.
	 */
	public String[] getFiltroExame() {
		return itemExame.getSelecionados(0);
	}

	public List<Registro> getRequisicoesSelecionados() {

		// Builds a new list of rows whose selection flag is true; it is empty when nothing is
		// ticked or no query has run.
		ArrayList<Registro> sel = new ArrayList<Registro>();

		for (Registro reg : modReq.getRegistros()) {
			if (reg.getBoolean(SELECIONADO)) {
				sel.add(reg);
			}
		}

		return sel;

	}

}
