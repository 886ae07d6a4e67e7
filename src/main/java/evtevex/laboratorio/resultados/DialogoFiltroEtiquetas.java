/*
 * Modal dialog that lets the user filter a branch's requisitions by date, time, sector,
 * collection, destination, insurer and exam, then tick the ones to use for label printing.
 * Pressing Consultar checks that some filter is filled, builds a SQL select from the fields and
 * the five filter items, and loads the rows into the table model, each with an unticked selection
 * flag. The caller shows the dialog, and after it closes reads getOk, the ticked rows and the
 * sector and exam filters. Every component is built in iniciar, which both constructors call.
 */
package evtevex.laboratorio.resultados;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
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
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Dialogo de filtro para impressão das etiquetas.
 */
@SuppressWarnings("serial")
class DialogoFiltroEtiquetas extends JDialog implements ActionListener {

	/**
	 * Used both as the model column key and as the SQL alias of the constant false column, so the
	 * Registro built from each row has this field; the two must stay equal.
	 */
	private static final String SELECIONADO = "selecionado";

	private final JButton buttonConsultar = ComponenteFactory.novoJButton("Consultar", 'N', this);
	private final JButton buttonDesmarcarTodos = ComponenteFactory.novoJButton("Desmarcar Todos", 'D', this);
	private final JButton buttonMarcarTodos = ComponenteFactory.novoJButton("Selecionar Todos", 'S', this);
	private final JButton buttonOK = ComponenteFactory.novoJButton("OK", 'O', this);
	private final JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this);
	private final JButton buttonDataIni = ComponenteFactory.novoJButton(this, null, new Dimension(20, 20), true);
	private final JButton buttonDataFin = ComponenteFactory.novoJButton(this, null, new Dimension(20, 20), true);
	private final TTextField textDataIni = new TTextField(0, TTextField.DATA);
	private final TTextField textDataFin = new TTextField(0, TTextField.DATA);
	private final TTextField textHoraIni = new TTextField(0, TTextField.HORA);
	private final TTextField textHoraFin = new TTextField(0, TTextField.HORA);
	/**
	 * Column pairs are title then field name: requisition code, patient name, date, and the
	 * untitled checkbox column.
	 */
	private final ModeloResultSet modReq = new ModeloResultSet("Requisição", "req_codigo", "Paciente", "pac_nome", "Data", "req_data", "", SELECIONADO);
	private CheckItemFiltro itemColeta;
	private CheckItemFiltro itemDestino;
	private CheckItemFiltro itemSetor;
	private CheckItemFiltro itemConvenio;
	private CheckItemFiltro itemExame;
	/**
	 * Starts false and is set true only by the OK button, so closing the window any other way
	 * reads as cancelled.
	 */
	private boolean ok;

	/**
	 * Picks the constructor matching the owner's type; any other owner, null included, yields
	 * null, so callers must check the result.
	 */
	public static DialogoFiltroEtiquetas novaInstancia(Object pai) {
		if (pai instanceof Frame) {
			return new DialogoFiltroEtiquetas((Frame) pai);
		} else if (pai instanceof Dialog) {
			return new DialogoFiltroEtiquetas((Dialog) pai);
		} else {
			return null;
		}
	}

	public DialogoFiltroEtiquetas(Frame pai) {
		super(pai, "Filtrando requisições", true);
		iniciar();
	}

	public DialogoFiltroEtiquetas(Dialog pai) {
		super(pai, "Seleção de requisições", true);
		iniciar();
	}

	/**
	 * Meant to be read after the modal dialog returns from setVisible.
	 */
	public boolean getOk() {
		return ok;
	}

	/**
	 * Obtém a lista de requisições selecionados.
	 * 
	 * @return Lista com requisições selecionados.
	 */
	public List<Registro> getRequisicoesSelecionados() {
		// Walks every row in the model, including rows the user never scrolled to, and keeps those
		// whose flag is true; an empty list means nothing was ticked or nothing was queried.
		ArrayList<Registro> sel = new ArrayList<>();
		for (Registro reg : modReq.getRegistros()) {
			if (reg.getBoolean(SELECIONADO)) {
				sel.add(reg);
			}
		}
		return sel;
	}

	/**
	 * Returns the item's plain selection, not the indexed or advanced one that getSelect uses.
	 */
	public String[] getFiltroSetor() {
		return itemSetor.getSelecionados();
	}

	public String[] getFiltroExame() {
		return itemExame.getSelecionados();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		if (o == buttonOK || o == buttonCancelar) {
			// Disposing a modal dialog releases the caller blocked in setVisible, which can then
			// read ok and the selections.
			ok = o == buttonOK;
			dispose();
		} else if (o == buttonMarcarTodos || o == buttonDesmarcarTodos) {
			boolean marcar = o == buttonMarcarTodos;
			for (Registro reg : modReq.getRegistros()) {
				// Changes the flag on the records directly, so the table must be told to repaint
				// below.
				reg.setValor(SELECIONADO, marcar);
			}
			modReq.fireTableDataChanged();
		} else if (o == buttonDataIni) {
			// The calendar is anchored on the button's parent panel, which is the filters panel
			// built in iniciar.
			Funcoes.mostraData(textDataIni, buttonDataIni, (JPanel) buttonDataIni.getParent(), true);
		} else if (o == buttonDataFin) {
			Funcoes.mostraData(textDataFin, buttonDataFin, (JPanel) buttonDataFin.getParent(), true);
		} else if (o == buttonConsultar) {
			consultarRequisicoes();
		}
	}

	/**
	 * Insere as requisições no grid.
	 */
	private void consultarRequisicoes() {
		// The statement is fetched before validation, but the warning in permiteConsultar is still
		// shown when no statement is available, because the check runs first.
		Statement st = Conexao.getStatement();
		if (permiteConsultar() && st != null) {
			try {
				// limpo o modelo da tabela.
				modReq.limpar();
				// executo a consulta.
				ResultSet res = Conexao.executeQuery(st, getSelect());
				// percorro o ResultSet.
				while (res.next()) {
					// crio um registro com o ResultSet.
					Registro reg = new Registro(res);
					// insiro no modelo.
					modReq.addRegistro(reg);
				}
				// aviso ao modelo que os dados foram inseridos.
				modReq.fireTableDataChanged();
				// ordeno novamente e não mudo o sentido da ordernação.
				modReq.ordenarColunaSemMudarSentido(modReq.getColunaOrdenada());
			} catch (SQLException e) {
				// The message is shown to the user and the model keeps whatever rows were added
				// before the failure.
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "DialogoFiltroEntregarResultado (638)");
			}
		}
	}

	/**
	 * Verifica se pode efetuar a consulta. No caso, verifica se informou algum dado para filtrar.
	 * 
	 * @return True para consultar.
	 */
	private boolean permiteConsultar() {
		// Blocks the query only when all nine inputs are blank; any single date, time or filter
		// selection lets it run.
		if (Funcoes.textoVazio(textDataFin) && Funcoes.textoVazio(textDataIni) && Funcoes.textoVazio(textHoraFin) && Funcoes.textoVazio(textHoraIni) && itemColeta.getSelecionados() == null && itemDestino.getSelecionados() == null && itemSetor.getSelecionados() == null && itemConvenio.getSelecionados() == null && itemExame.getSelecionados() == null) {
			Funcoes.mensagem(this, "Informe no mínimo um valor nos filtros.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textDataIni);
			return false;
		}
		return true;
	}

	/**
	 * Cria e retorna a sintaxe da sql.
	 * 
	 * @return sql sintaxe sql.
	 */
	private String getSelect() {
		// Left joins pull in the exam, exam-sector and sector rows so that the sector and exam
		// filters can match on any exam of a requisition. A requisition with three exams therefore
		// produces three joined rows, and the distinct plus group by reduces them back to one.
		StringBuilder bui = new StringBuilder();
		try {
			bui.append("select distinct a.req_codigo ");
			bui.append("      ,a.fil_codigo ");
			bui.append("      ,a.req_data ");
			bui.append("      ,a.req_hora ");
			bui.append("      ,b.pac_nome ");
			// Every loaded row starts unticked because the flag comes from this constant.
			bui.append("      ,false as ").append(SELECIONADO);
			bui.append("  from requisicao a ");
			bui.append("  left join convenios con " + "on a.fil_codigo = con.fil_codigo " + "and a.con_codigo = con.con_codigo ");
			bui.append("  left join examerequisicao req " + "on a.fil_codigo = req.fil_codigo " + "and a.req_codigo = req.req_codigo ");
			bui.append("  left join exames exa " + "on a.fil_codigo = exa.fil_codigo " + "and exa.exa_codigo = req.exa_codigo ");
			bui.append("  left join examesetor exas " + "on a.fil_codigo = exas.fil_codigo " + "and exa.exa_codigo = exas.exa_codigo ");
			bui.append("  left join setores setor " + "on a.fil_codigo = setor.fil_codigo " + "and exas.set_codigo = setor.set_codigo ");
			bui.append("  left join paciente b " + "on a.fil_codigo = b.fil_codigo " + "and a.pac_codigo = b.pac_codigo ");
			// Each later clause starts with " and" or "and", so every fragment here ends with a
			// space to keep the words apart.
			bui.append(" where a.req_excluida = false ");
			// acrescento o nome da tabela ao fil_codigo.
			bui.append(" and a.fil_codigo = ").append(Variaveis.filialPadrao);
			// filtro data inicial.
			if (Funcoes.verificaData(textDataIni.getText())) {
				bui.append(" and a.req_data ").append(" >= '");
				// The typed day/month/year text is rewritten as month/day/year before it goes into
				// the literal.
				bui.append(Funcoes.formataData("MM/dd/yyyy", textDataIni.getText())).append("' ");
			}
			// filtro data final.
			if (Funcoes.verificaData(textDataFin.getText())) {
				bui.append(" and a.req_data ").append(" <= '");
				bui.append(Funcoes.formataData("MM/dd/yyyy", textDataFin.getText())).append("' ");
			}
			// filtro hora inicial.
			if (Funcoes.verificaHora(textHoraIni.getText())) {
				bui.append(" and a.req_hora ").append(" >= '");
				// Quotes are doubled by textoLiteral so a stray apostrophe cannot close the
				// literal early.
				bui.append(textoLiteral(textHoraIni.getText())).append("' ");
			}
			// filtro hora final.
			if (Funcoes.verificaHora(textHoraFin.getText())) {
				bui.append(" and a.req_hora ").append(" <= '");
				bui.append(textoLiteral(textHoraFin.getText())).append("' ");
			}
			// filtro coletas selecionados.
			if (itemColeta.isSelected()) {
				// The last argument makes every value quoted; all five filters pass true.
				addExpressao(bui, " a.col_codigo ", itemColeta, true);
			}
			// filtro destinos selecionados.
			if (itemDestino.isSelected()) {
				addExpressao(bui, " a.des_codigo ", itemDestino, true);
			}
			// filtro setores selecionados.
			if (itemSetor.isSelected()) {
				addExpressao(bui, " setor.set_codigo ", itemSetor, true);
			}
			// filtro convenios selecionados.
			if (itemConvenio.isSelected()) {
				addExpressao(bui, " con.con_codigo ", itemConvenio, true);
			}
			// filtro exames selecionados.
			if (itemExame.isSelected()) {
				addExpressao(bui, " exa.exa_codigo ", itemExame, true);
			}
			// agrupo.
			bui.append(" group by a.fil_codigo, a.req_codigo, a.req_data, a.req_hora, b.pac_nome, selecionado ");
		} catch (Exception e) {
			// On failure the partial text built so far is still returned.
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
		}
		return bui.toString();
	}

	private static String textoLiteral(String texto) {
		// Doubles backslashes and single quotes; for example the text 12'30 becomes 12''30 inside
		// the quotes.
		return texto.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * Prefers the advanced selection when advanced search is on and it has at least one value;
	 * otherwise uses the simple selection at index 0. With neither, no condition is added, only
	 * the trailing space, which keeps the next clause separated because these fragments start
	 * without a leading space.
	 */
	private void addExpressao(StringBuilder bui, String campo, CheckItemFiltro itemFiltro, boolean aspas) {
		// com pesquisa avançada, senão usa os selecionados simples.
		if (itemFiltro.isPesquisaAvancada() && itemFiltro.getSelecionadosAvancado(0) != null && itemFiltro.getSelecionadosAvancado(0).length > 0) {
			bui.append("and \n  ");
			bui.append(ImpressaoResultados.getExpressao(campo, itemFiltro.getSelecionadosAvancado(0), aspas));
		} else if (itemFiltro.getSelecionados(0) != null && itemFiltro.getSelecionados(0).length > 0) {
			bui.append("and \n  ");
			bui.append(ImpressaoResultados.getExpressao(campo, itemFiltro.getSelecionados(0), aspas));
		}
		bui.append(" ");
	}

	/**
	 * Monta os componentes do dialogo.
	 */
	private void iniciar() {
		// layout.
		getContentPane().setLayout(new BorderLayout());
		JPanel panelAux;
		// painel sul.
		// botões de marcar e desmarcar todos.
		getContentPane().add(panelAux = new JPanel(new BorderLayout()), BorderLayout.SOUTH);
		{
			// Select/deselect buttons sit on the left of the bottom bar and OK/Cancel on the
			// right.
			panelAux.add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.LEFT, new Component[] { buttonMarcarTodos, buttonDesmarcarTodos }), BorderLayout.WEST);
			panelAux.add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT, new Component[] { buttonOK, buttonCancelar }), BorderLayout.EAST);
		}
		// painel de dados centrais.
		getContentPane().add(panelAux = ComponenteFactory.novoJPanel(new BorderLayout(), BorderFactory.createTitledBorder("Requisições")), BorderLayout.CENTER);
		JTable table;
		{
			// coloco a coluna selecionar como editável.
			modReq.setColunaEditavel(SELECIONADO);
			// crio a tabela.
			table = ComponenteFactory.novoJTable(modReq, new int[] { 75, 0, 85, 25 });
			// seto o renderer personalizado.
			table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
				@Override
				public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
					super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
					String valor = "";
					if (value != null) {
						if (column == 2) {
							// The date column arrives as year/month/day text and is shown as
							// day/month/year; other columns use their plain text and null shows as
							// empty.
							valor = Funcoes.formataData("dd/MM/yyyy", Funcoes.stringToDate("yyyy/MM/dd", value.toString()));
						} else {
							valor = value.toString();
						}
					}
					setValue(valor);
					return this;
				}
			});
			// crio scroll.
			JScrollPane scroll = new JScrollPane(table);
			// Keeps the scroll pane's natural width but fixes its height so the dialog size does
			// not depend on the row count.
			scroll.setPreferredSize(new Dimension(scroll.getPreferredSize().width, 250));
			// add na tela.
			panelAux.add(scroll, BorderLayout.CENTER);
		}

		// parte de cima com os dados
		{
			// Each filter item lists only rows of the default branch; setDados gives its table,
			// code and description columns, titles and widths, and the hint shows the description
			// column.
			itemSetor = new CheckItemFiltro("Setor", "Filtrar", "Filtrando Setores", "fil_codigo = " + Variaveis.filialPadrao);
			itemSetor.setDados("setores", new String[] { "set_codigo", "set_descricao" }, new String[] { "Código", "Descrição" }, new int[] { 70, 0 });
			itemSetor.setColunaHint(1);

			itemDestino = new CheckItemFiltro("Destino", "Filtrar", "Filtrando destinos", "fil_codigo = " + Variaveis.filialPadrao);
			itemDestino.setDados("destino", new String[] { "des_codigo", "des_descricao" }, new String[] { "Código", "Descrição" }, new int[] { 70, 0 });
			itemDestino.setColunaHint(1);

			itemConvenio = new CheckItemFiltro("Convênios", "Filtrar", "Filtrando convênios", "fil_codigo = " + Variaveis.filialPadrao);
			itemConvenio.setDados("convenios", new String[] { "con_codigo", "con_fantasia" }, new String[] { "Código", "Descrição" }, new int[] { 70, 0 });
			itemConvenio.setColunaHint(1);

			itemExame = new CheckItemFiltro("Exames", "Filtrar", "Filtrando exames", "fil_codigo = " + Variaveis.filialPadrao);
			itemExame.setDados("exames", new String[] { "exa_codigo", "exa_descricao" }, new String[] { "Código", "Descrição" }, new int[] { 70, 0 });
			itemExame.setColunaHint(1);

			itemColeta = new CheckItemFiltro("Coleta", "Filtrar", "Filtrando coletas", "fil_codigo = " + Variaveis.filialPadrao);
			itemColeta.setDados("coletas", new String[] { "col_codigo", "col_descricao" }, new String[] { "Código", "Descrição" }, new int[] { 70, 0 });
			itemColeta.setColunaHint(1);
		}
		// painel de filtros.
		getContentPane().add(panelAux = ComponenteFactory.novoJPanel(new GridBagLayout(), BorderFactory.createTitledBorder("Filtros")), BorderLayout.NORTH);
		{
			// nível 0.
			GridBagConstraints cons = new GridBagConstraints();
			cons.fill = GridBagConstraints.BOTH;
			cons.insets = new Insets(1, 1, 1, 2);
			cons.gridwidth = 1;
			cons.gridheight = 1;
			cons.weightx = 0.5;
			cons.weighty = 0.5;
			// The five filter items stack in column 0, one per row, and take the spare width
			// because of weightx.
			cons.gridx = 0;
			cons.gridy = 0;
			// add o item de setor.
			panelAux.add(itemSetor, cons);
			// próxima linha.
			cons.gridy++;
			// add o item coleta.
			panelAux.add(itemColeta, cons);
			// próxima linha.
			cons.gridy++;
			// add o item destino.
			panelAux.add(itemDestino, cons);
			// próxima linha.
			cons.gridy++;
			// add o item convenio.
			panelAux.add(itemConvenio, cons);
			// próxima linha.
			cons.gridy++;
			// add o item exame.
			panelAux.add(itemExame, cons);
			// nível zero da coluna um.
			cons.insets = new Insets(1, 0, 1, 0);
			cons.fill = GridBagConstraints.BOTH;
			cons.gridy = 0;
			cons.gridx++;
			// Remembers the label column so later rows return to it; it is 1, the same value the
			// hour rows set directly.
			int x = cons.gridx;
			cons.gridwidth = 1;
			cons.weightx = 0;
			JLabel jLabelDataInicial = new JLabel("Data Inicial:", SwingConstants.LEFT);
			jLabelDataInicial.setPreferredSize(new Dimension(120, 15));
			jLabelDataInicial.setMinimumSize(new Dimension(120, 15));
			panelAux.add(jLabelDataInicial, cons);
			// data inicial.
			textDataIni.setPreferredSize(new Dimension(122, 22));
			textDataIni.setMinimumSize(new Dimension(122, 22));
			cons.gridx++;
			panelAux.add(textDataIni, cons);
			// botão para mostrar a data inicial.
			buttonDataIni.setPreferredSize(new Dimension(20, 20));
			buttonDataIni.setMinimumSize(new Dimension(20, 20));
			buttonDataIni.setFocusable(false);
			cons.gridx++;
			panelAux.add(buttonDataIni, cons);
			// nivel um coluna um.
			cons.gridy++;
			cons.gridx = x;
			JLabel jLabelDatanInivcial = new JLabel("Data Final:", SwingConstants.LEFT);
			jLabelDatanInivcial.setPreferredSize(new Dimension(120, 15));
			jLabelDatanInivcial.setMinimumSize(new Dimension(120, 15));
			panelAux.add(jLabelDatanInivcial, cons);
			textDataFin.setPreferredSize(new Dimension(90, 22));
			textDataFin.setMinimumSize(new Dimension(90, 22));
			buttonDataFin.setPreferredSize(new Dimension(20, 20));
			buttonDataFin.setMinimumSize(new Dimension(20, 20));
			cons.gridx++;
			panelAux.add(textDataFin, cons);
			cons.gridx++;
			panelAux.add(buttonDataFin, cons);
			cons.gridx = 1;
			cons.gridy++;
			JLabel labelHoraInicial = new JLabel("Hora Inicial:", SwingConstants.LEFT);
			labelHoraInicial.setPreferredSize(new Dimension(120, 15));
			labelHoraInicial.setMinimumSize(new Dimension(120, 15));
			panelAux.add(labelHoraInicial, cons);
			cons.gridx++;
			// REMAINDER lets the hour field occupy the rest of its row, where the date rows have a
			// field plus a calendar button.
			cons.gridwidth = GridBagConstraints.REMAINDER;
			cons.weightx = 0;
			textHoraIni.setPreferredSize(new Dimension(90, 20));
			textHoraIni.setMinimumSize(new Dimension(90, 20));
			panelAux.add(textHoraIni, cons);
			// hora final.
			cons.gridx = 1;
			cons.gridy++;
			cons.gridwidth = 1;
			cons.weightx = 0;
			JLabel jLabelHoraFinal = new JLabel("Hora Final:", SwingConstants.LEFT);
			jLabelHoraFinal.setPreferredSize(new Dimension(120, 22));
			jLabelHoraFinal.setMinimumSize(new Dimension(120, 22));
			panelAux.add(jLabelHoraFinal, cons);
			cons.gridwidth = GridBagConstraints.REMAINDER;
			cons.weightx = 0;
			cons.gridx++;
			textHoraFin.setPreferredSize(new Dimension(90, 20));
			textHoraFin.setMinimumSize(new Dimension(90, 20));
			panelAux.add(textHoraFin, cons);
			// add o botão de consultar.
			{
				cons.gridwidth = 2;
				// Skips rows below the time fields so the button lines up under the date and time
				// columns, spanning the field and button cells.
				cons.gridy += 3;
				cons.gridx = x + 1;
				cons.insets = new Insets(0, 0, 0, 0);
				JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
				panel.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 1));
				buttonConsultar.setPreferredSize(new Dimension(141, 25));
				panel.add(buttonConsultar);
				panelAux.add(panel, cons);
			}
		}
		// Installs the shared Enter handling on the whole content pane.
		Funcoes.montaEnter((JComponent) getContentPane());
		// F2 opens the same calendar as the buttons, but only for the date field that currently
		// has focus; with focus elsewhere it does nothing.
		ScreenUtil.addActionMap((JComponent) getContentPane(), KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0, true), "F2", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (DialogoFiltroEtiquetas.this.textDataIni.hasFocus()) {
					Funcoes.mostraData(DialogoFiltroEtiquetas.this.textDataIni, DialogoFiltroEtiquetas.this.buttonDataIni, (JPanel) DialogoFiltroEtiquetas.this.buttonDataIni.getParent(), true);
				} else if (DialogoFiltroEtiquetas.this.textDataFin.hasFocus()) {
					Funcoes.mostraData(DialogoFiltroEtiquetas.this.textDataFin, DialogoFiltroEtiquetas.this.buttonDataFin, (JPanel) DialogoFiltroEtiquetas.this.buttonDataFin.getParent(), true);
				}
			};
		});
		// atributos da janela.
		pack();
		// Sizes the window once from its packed layout and fixes it, since resizing is disabled.
		setSize(getPreferredSize());
		setResizable(false);
		ScreenUtil.centralizar(this);
		// listener de clique no cabeçalho da tabela.
		table.getTableHeader().addMouseListener(modReq);
		// atributos do modelo.
		modReq.setOrdenarColunas(true);
		// Sets the initial sort on the requisition column, which consultarRequisicoes later
		// reapplies without reversing.
		modReq.ordenarColuna(0, 1);
	}
}
