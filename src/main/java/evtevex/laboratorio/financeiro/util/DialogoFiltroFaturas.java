/*
 * Modal dialog that lists the faturas of the default filial that are not cancelled and not yet
 * tied to a qualifying nota fiscal, and lets the user tick which ones to pick. Consultar builds a
 * SQL query from the optional date range and convênio filter, runs it and refills the table model.
 * The checkbox column lives in the same Registro rows as the query results. OK or Cancelar sets ok
 * and disposes the dialog, after which the caller reads getOk and getFaturasSelecionadas.
 */
package evtevex.laboratorio.financeiro.util;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.resultados.ImpressaoResultados;
import evtevex.util.CheckItemFiltro;
import evtevex.util.Funcoes;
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
import javax.swing.SwingConstants;

/**
 * <p>
 * T&iacute;tulo: DialogoFiltroFaturas
 * </p>
 * <p>
 * Descri&ccedil;&atilde;o: Filtro para a sele&ccedil;&atilde;o de faturas
 * </p>
 */

class DialogoFiltroFaturas extends JDialog implements ActionListener {
	/**
	 * Used as the SQL column alias, the Registro key and the editable column name, so all three
	 * must stay identical for the checkboxes and getFaturasSelecionadas to work.
	 */
	private static final String SELECIONADO = "selecionado";
	private JButton buttonConsultar = ComponenteFactory.novoJButton("Consultar", '\0', this);
	private JButton buttonDesmarcarTodos = ComponenteFactory.novoJButton("Desmarcar Todos", 'D', this);
	private JButton buttonMarcarTodos = ComponenteFactory.novoJButton("Selecionar Todos", 'S', this);
	private JButton buttonOK = ComponenteFactory.novoJButton("OK", 'O', this);
	private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this);
	private JButton buttonDataIni = ComponenteFactory.novoJButton(this, null, new Dimension(20, 20), true);
	private JButton buttonDataFin = ComponenteFactory.novoJButton(this, null, new Dimension(20, 20), true);
	private TTextField textDataIni = new TTextField(0, TTextField.DATA);
	private TTextField textDataFin = new TTextField(0, TTextField.DATA);
	/**
	 * Arguments come in title/field pairs; the last column has an empty title and holds the
	 * checkbox.
	 */
	private ModeloResultSet modFat = new ModeloResultSet("Fatura", "fat_codigo", 
									"Conv\u00eanio", "con_fantasia",
									"Emiss\u00e3o", "fat_dtemis",
									"", SELECIONADO);
	 
	//filtros
	private CheckItemFiltro itemConvenio;
	
	/**
	 * Stays false unless OK is pressed, so closing the window any other way reads as cancelled.
	 */
	private boolean ok;
	
	/**
	 * Returns null when the parent is neither a Frame nor a Dialog.
	 */
	public static DialogoFiltroFaturas novaInstancia(Object pai){
		if (pai instanceof Frame){
			return new DialogoFiltroFaturas((Frame)pai);
		}else if (pai instanceof Dialog){
			return new DialogoFiltroFaturas((Dialog)pai);
		}
		return null;
	}
	
	public DialogoFiltroFaturas(Frame pai) {
		super(pai, "Sele\u00e7\u00e3o de faturas", true);
		iniciar();
		// setLocationRelativeTo uses the dialog's size, so it runs after iniciar has packed the
		// layout.
		setLocationRelativeTo(pai);
	}
	
	public DialogoFiltroFaturas(Dialog pai) {
		super(pai, "Sele\u00e7\u00e3o faturas", true);
		iniciar();
		setLocationRelativeTo(pai);
	}
	
	public boolean getOk(){
		return ok;
	}
	
	/**
	 * Returns only the rows whose checkbox is ticked; before any query, or with nothing ticked,
	 * the list is empty.
	 */
	public List<Registro> getFaturasSelecionadas(){
		List<Registro> sel = new ArrayList<Registro>();
		for (Registro reg : modFat.getRegistros()){
			if (reg.getBoolean(SELECIONADO)){
				sel.add(reg);
			}
		}
		return sel;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		// Every button was created with this dialog as its listener, so the source is compared by
		// identity to pick the action.
		if (o == buttonOK || o == buttonCancelar){
			ok = o == buttonOK;
			dispose();
		} else if (o == buttonMarcarTodos || o == buttonDesmarcarTodos){
			boolean marcar = o == buttonMarcarTodos;
			for (Registro reg : modFat.getRegistros()){
				// Values are written directly into the rows, so the fireTableDataChanged below is
				// needed for the table to repaint the checkboxes.
				reg.setValor(SELECIONADO, marcar);
			}
			modFat.fireTableDataChanged();
		} else if (o == buttonDataIni){
			Funcoes.mostraData(textDataIni, buttonDataIni, (JPanel)buttonDataIni.getParent(), true);
		} else if (o == buttonDataFin){
			Funcoes.mostraData(textDataFin, buttonDataFin, (JPanel)buttonDataFin.getParent(), true);
		} else if (o == buttonConsultar){
			consultarRequisicoes();
		}
	}
	
	private void consultarRequisicoes(){
		Statement st = Conexao.getStatement();
		// Without a statement the query is silently skipped and the table keeps its current rows.
		if (st == null) return;
		try {
			// Clearing first makes each Consultar replace the list rather than append to it.
			modFat.limpar();
			ResultSet res = Conexao.executeQuery(st, getSelect());
			while (res.next()){
				Registro reg = new Registro(res);
				// The emission date is replaced by a dd/MM/yyyy string for display; row order
				// still comes from the SQL order by.
				reg.setValor("fat_dtemis", Funcoes.formataData("dd/MM/yyyy", res.getDate("fat_dtemis")));
				modFat.addRegistro(reg);
			}
			modFat.fireTableDataChanged();
		} catch (SQLException e) {
			// On a SQL error the message is shown, and the table may hold only the rows read
			// before the failure.
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "DialogoFiltroFaturas (437)");
		}
	}
	
	/**
	 * Builds the fatura query text; an exception during construction is reported and the text
	 * built so far is returned.
	 */
	private String getSelect() {
		StringBuilder bui = new StringBuilder();
		try {
			bui.append(" select a.fat_codigo ");
			bui.append("       ,a.fat_dtemis ");
			bui.append("       ,b.con_fantasia ");
			bui.append("       ,false as ").append(SELECIONADO).append(" ");
			bui.append("   from fatura a ");
			bui.append("   left join convenios b on a.fil_codigo = b.fil_codigo and a.con_codigo = b.con_codigo ");
			bui.append("  where a.fil_codigo = ").append(Variaveis.filialPadrao);
			bui.append("    and a.fat_datacancelamento is null ");
			// n\u00e3o considera faturas que j\u00e1 tiveram suas notas fiscais emitidas
			bui.append("    and (a.fil_codigo, a.fat_codigo) not in (select fnf.fil_codigo ");
			bui.append("                                                   ,fnf.fat_codigo ");
			bui.append("                                               from faturanotafiscal fnf, ");
			bui.append("                                                    notafiscal nfi ");
			bui.append("                                              where fnf.fil_codigo = nfi.fil_codigo ");
			bui.append("                                                and fnf.nfi_codigo = nfi.nfi_codigo ");
			// A fatura is excluded when it is linked to a nota fiscal that has no RPS number and
			// situacao 'A' or 'I', or that has an RPS number and situacao 'A'.
			bui.append("                                                and ((nfi.nfi_numerorps IS NULL and nfi.nfi_situacao IN ('").append("A").append("', '").append("I").append("')) ");
			bui.append("                                                  or (nfi.nfi_numerorps IS NOT NULL and nfi.nfi_situacao = '").append("A").append("'))) ");
			
			// Each date bound is added only when its field holds a valid date, rewritten in
			// MM/dd/yyyy form inside a quoted literal; an empty or invalid field leaves that side
			// of the range open.
			if (Funcoes.verificaData(textDataIni.getText())){
				bui.append("and \n a.fat_dtemis >= '");
				bui.append(Funcoes.formataData("MM/dd/yyyy", textDataIni.getText())).append("' ");
			}
			if (Funcoes.verificaData(textDataFin.getText())){
				bui.append("and \n  a.fat_dtemis <= '");
				bui.append(Funcoes.formataData("MM/dd/yyyy", textDataFin.getText())).append("' ");
			}
			
			//fil, con
			if (itemConvenio.isSelected()) addExpressao(bui, "a.con_codigo", itemConvenio, false);
			bui.append(" order by a.fat_dtemis ");
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "DialogoFiltroFatuas (493)");
		}
		return bui.toString();
	}

	/**
	 * Appends an "and" condition on campo, built by ImpressaoResultados.getExpressao from the
	 * first selection array; a null or empty selection appends nothing, so the query is not
	 * restricted.
	 */
	private void addExpressao(StringBuilder bui, String campo, CheckItemFiltro itemFiltro, boolean aspas){
		if (itemFiltro.getSelecionados(0) != null && itemFiltro.getSelecionados(0).length > 0){
			bui.append("and \n  ");
			bui.append(ImpressaoResultados.getExpressao(campo, itemFiltro.getSelecionados(0), aspas));
			bui.append(" ");
		}
	}

	
	/**
	 * Builds the layout with the buttons at the south, the result table in the centre and the
	 * filter panel at the north; the convênio filter item that getSelect reads is created here.
	 */
	private void iniciar(){
		getContentPane().setLayout(new BorderLayout());
		
		JPanel panelAux;
		getContentPane().add(panelAux = new JPanel(new BorderLayout()), BorderLayout.SOUTH);
		panelAux.add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.LEFT, new Component[]{
					buttonMarcarTodos, buttonDesmarcarTodos}), BorderLayout.WEST);
		panelAux.add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT, new Component[]{
					buttonOK, buttonCancelar}), BorderLayout.EAST);
		
		getContentPane().add(panelAux = ComponenteFactory.novoJPanel(new BorderLayout(), 
				BorderFactory.createTitledBorder("Requisi\u00e7\u00f5es")), BorderLayout.CENTER);
		// Making the checkbox column editable lets users tick rows in place.
		modFat.setColunaEditavel(SELECIONADO);
		JTable table = ComponenteFactory.novoJTable(modFat, new int[]{75, 0, 85, 25});
		table.setDefaultRenderer(String.class, CorTableCellRenderer.novaInstancia(
				SwingConstants.RIGHT,
				-1, 
				SwingConstants.RIGHT));

		JScrollPane scroll = new JScrollPane(table);
		// Keeps the natural width but fixes the visible list height at 250 pixels.
		scroll.setPreferredSize(new Dimension(scroll.getPreferredSize().width, 250));
		panelAux.add(scroll, BorderLayout.CENTER);
		
		//filtros
		getContentPane().add(panelAux = ComponenteFactory.novoJPanel(new GridBagLayout(),
				BorderFactory.createTitledBorder("Filtros")), BorderLayout.NORTH);
		GridBagConstraints cons = new GridBagConstraints();
		cons.fill = GridBagConstraints.BOTH; 
		cons.insets = new Insets(1, 1, 1, 1);
		cons.gridx = 0;
		cons.gridy = 0;
		cons.gridwidth = 1;
		cons.gridheight = 1;
		cons.weightx = 0.5;
		cons.weighty = 0.5;

		//data ini
		cons.gridx = 0;
		cons.gridy = 0;
		textDataIni.setPreferredSize(new Dimension(90, 20));
		buttonDataIni.setFocusable(false);
		panelAux.add(ComponenteFactory.novoJPanelBorderLayout(textDataIni, null, null, buttonDataIni, 
				ComponenteFactory.novoJLabel("Data Inicial:", new Dimension(100, 20))), cons);
	
		//data fin
		cons.gridx = 1;
		textDataFin.setPreferredSize(new Dimension(90, 20));
		buttonDataFin.setFocusable(false);
		panelAux.add(ComponenteFactory.novoJPanelBorderLayout(textDataFin, null, null, buttonDataFin, 
				ComponenteFactory.novoJLabel("Data Final:", new Dimension(100, 20))), cons);
	
		//convenios
		cons.gridx = 0;
		cons.gridy = 1;
		// The convênio filter spans both grid columns beneath the two date fields.
		cons.gridwidth = 2;
		// The last argument limits the convênio list to the default filial, matching the filial
		// condition in getSelect.
		itemConvenio = new CheckItemFiltro("Conv\u00eanio", "Filtrar", "Filtrando conv\u00eanios", "fil_codigo = " + Variaveis.filialPadrao);
		itemConvenio.setDados("convenios", new String[]{"con_codigo", "con_fantasia"}, new String[]{"C\u00f3digo", "Fantasia"}, new int[]{70, 0});
		itemConvenio.setColunaHint(1);
		panelAux.add(itemConvenio, cons);
		
		//consultar
		cons.gridy = 2;
		cons.insets = new Insets(0,0,0,0);
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		panel.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 1));
		panel.add(buttonConsultar);
		panelAux.add(panel, cons);
		
		
		Funcoes.montaEnter((JComponent)getContentPane());
		
		// define os atalhos de teclas 
		ScreenUtil.addActionMap((JComponent)getContentPane(), KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0, true), "F2", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (textDataIni.hasFocus()){
					Funcoes.mostraData(textDataIni, buttonDataIni, (JPanel)buttonDataIni.getParent(), true);
				}else if (textDataFin.hasFocus()){
					Funcoes.mostraData(textDataFin, buttonDataFin, (JPanel)buttonDataFin.getParent(), true);
				}
			}
		});
		
		pack();
		setSize(getPreferredSize());
		setResizable(false);
		ScreenUtil.centralizar(this);
	}
}
