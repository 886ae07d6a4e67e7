/*
 * Swing screen for delivering lab results for several requisitions at once. A requisition is added
 * by typing its numeric code, which is looked up when the field loses focus, or through the search
 * or filter dialogs; getRequisicao loads it into a Registro whose extra "exames" key holds its
 * exams still in situation I. Selecting a requisition copies that list into the exam grid, and
 * ticking the Ent column writes back into the same ObjetoExame objects. entregar asks for a
 * recipient and date, marks every ticked exam as delivered, and can print a report limited to
 * exactly those exams.
 */
package evtevex.laboratorio.recepcao;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.relatorios.recepcao.RelatorioRequisicoes;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.ModeloResultSet;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * The class is its own listener for buttons, requisition selection and exam-grid edits, so the
 * three callbacks below share the two models and the status field.
 */
public class EntregarResultadoLote extends FrmPadrao implements ActionListener, ListSelectionListener, TableModelListener
{
	JPanel panelCentral = new JPanel(new GridBagLayout());

	JPanel panelBotoes = new JPanel(new BorderLayout());
	JPanel panelBotoesA = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	JButton buttonNovo = ComponenteFactory.novoJButton("Novo", 'N', this);
	JButton buttonEntregar = ComponenteFactory.novoJButton("Entregar", 'E', this);
    JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this);
    JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this);
	JButton buttonFiltrar = ComponenteFactory.novoJButton("Filtrar", 'i', this);

	TTextField textRequisicao = new TTextField(12, TTextField.INTEIRO);
	JLabel labelRequisicao = ComponenteFactory.novoJLabel("Requisição:", 'R', null, textRequisicao);
	JButton buttonBuscaRequisicao = ComponenteFactory.novoJButton(this, null, new Dimension(20, 20), true);

	/**
	 * Shows code, patient and doctor, but each Registro added here also carries "fil_codigo" and
	 * the "exames" list, which are not columns.
	 */
	ModeloResultSet modeloRequisicao = new ModeloResultSet("Requisição", "req_codigo", "Paciente", "pac_nome", "Médico", "med_nome");

	/**
	 * Exam grid whose lines are rebuilt from the selected requisition's "exames" list, in list
	 * order, so a grid row index equals the list index.
	 */
	ModeloGridTable modeloExame = new ModeloGridTable(new String[]{"Código", "Mat.", "Exame", "Ent"}){
		@Override
		public Class getColumnClass(int c) {
			// The column class comes from row 0, so the Boolean in Ent is reported as Boolean and
			// JTable renders and edits it as a checkbox.
			return getValueAt(0, c).getClass();
		}
		@Override
		public boolean isCellEditable(int row, int col) {
			// Only the Ent column can be edited, so the only user edits tableChanged receives are
			// delivery ticks.
			return(col == 3);
		}
	};

	JTable tableRequisicao = new JTable(modeloRequisicao);
	JTable tableExame = new JTable(modeloExame);

	private final int COLUNA_CODIGO = 0;
	private final int COLUNA_MATERIAL = 1;
	private final int COLUNA_DESCRICAO = 2;
	private final int COLUNA_ENTREGAR = 3;

	protected static final long ACESSO_DEVEDOR = Long.parseLong("0201100101");
	/**
	 * 1 means idle, with only Novo and Fechar enabled; 2 means a batch is being built. The
	 * constructor moves to 2 through novo().
	 */
	private int status = 1;

	public EntregarResultadoLote()
	{
		montaTela();
        // At this point the new table has no selected row, so the last argument is always the
        // empty string.
        Funcoes.adicionarCtrlI(getTopLevelAncestor(), panelCentral, Variaveis.filialPadrao, tableRequisicao.getSelectedRow() > -1 ? modeloRequisicao.getRegistro(tableRequisicao.getSelectedRow()).getString("req_codigo") : "");

		// novo() is queued to run after construction finishes, so the focus request inside it
		// targets a field that is already displayed.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run()
			{
				novo();
			}
		});
	}

	/**
	 * Access module number that this screen reports for permission checks.
	 */
	public static long getModuloAcesso()
	{
		return 201100100L;
	}

	private void montaTela()
	{
		setName("EntregarResultadoLote");
		setLayout(new BorderLayout());

		add(panelCentral, BorderLayout.CENTER);
		Funcoes.criaBarraDescricao(this, "Entrega de resultados em lote", "Entrega de resultados em lote", "recepcao/entrega_resultado_lote.jpg");

		/* configurar os componentes */
		buttonFiltrar.setName("buttonFiltrar");
		panelBotoes.add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.LEFT, buttonFiltrar), BorderLayout.CENTER);

		panelBotoes.add(panelBotoesA, BorderLayout.EAST);
		panelBotoesA.add(buttonNovo);
		buttonNovo.setName("buttonNovo");

		panelBotoesA.add(buttonEntregar);
		buttonEntregar.setName("buttonEntregar");

		panelBotoesA.add(buttonCancelar);
		buttonCancelar.setName("buttonCancelar");

		panelBotoesA.add(buttonFechar);
		buttonFechar.setName("buttonFechar");

		/* l1 */
		GridBagConstraints c = new GridBagConstraints();
		// Row 0 holds the requisition label, code field, search button and a stretching filler in
		// column 3 that keeps the first three at their preferred width.
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		panelCentral.add(labelRequisicao, c);

		c.gridx = 1;
		textRequisicao.setPreferredSize(new Dimension(130, 20));
		textRequisicao.setMinimumSize(new Dimension(130, 20));
		panelCentral.add(textRequisicao, c);
		textRequisicao.setName("textRequisicao");

		c.gridx = 2;
		buttonBuscaRequisicao.setMinimumSize(new Dimension(20, 20));
		panelCentral.add(buttonBuscaRequisicao, c);
		buttonBuscaRequisicao.setName("buttonBuscaRequisicao");

		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 3;
		c.weightx = 1;
		panelCentral.add(new JPanel(), c);

		c.gridy = 0;
		panelCentral.add(new JPanel(), c);

		/* l3 */
		c.gridy = 3;
		c.gridwidth = 4;
		c.weightx = 1;
		c.gridx = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		panelCentral.add(panelBotoes, c);

		/* l2 */
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridy = 2;
		JPanel panelTabelas = new JPanel(new BorderLayout());
		panelCentral.add(panelTabelas, c);

		/* tableRequisicao */
		JPanel p = new JPanel(new BorderLayout());
		p.setBorder(new TitledBorder("Requisições"));
		tableRequisicao.setName("tableRequisicao");
		p.add(new JScrollPane(tableRequisicao), BorderLayout.CENTER);
		// The requisition list is fixed at 300 pixels wide on the west side, and the exam list
		// takes the remaining width.
		p.setPreferredSize(new Dimension(300, 20));
		panelTabelas.add(p, BorderLayout.WEST);

		/* tableExame */
		JPanel p2 = new JPanel(new BorderLayout());
		p2.setBorder(new TitledBorder("Exames"));
		tableExame.setName("tableExame");
		p2.add(new JScrollPane(tableExame), BorderLayout.CENTER);
		panelTabelas.add(p2, BorderLayout.CENTER);

		modeloRequisicao.setTamanhoColunas(tableRequisicao, 70, 0, 100);
		modeloExame.setColumnSize(new int[]{70, 45, 0, 40}, tableExame);
		tableExame.setDefaultRenderer(Object.class, new DefaultTableCellRenderer());
		// Header clicks are handled by modeloRequisicao itself. Its sorted column and direction
		// are later read by entregar to order the printed report.
		modeloRequisicao.setOrdenarColunas(true);
		
		tableRequisicao.setName("tableRequisicao");
        tableRequisicao.getTableHeader().addMouseListener(modeloRequisicao);
        
		Funcoes.montaEnter(panelCentral);
		Funcoes.montaEnter(panelBotoes);

		textRequisicao.addFocusListener(new FocusAdapter(){
			@Override
			public void focusLost(FocusEvent e) {
				// Whatever the tube-number check returns, buscaRequisicao still runs. It returns
				// at once when the field is empty, so leaving an empty field does nothing.
				if (processarNumeroTubo(null, textRequisicao)){
				}
				buscaRequisicao();
			}
		});
		tableRequisicao.getSelectionModel().addListSelectionListener(this);
		tableExame.getModel().addTableModelListener(this);
		
		tableRequisicao.addKeyListener(new KeyAdapter(){
			@Override
			public void keyPressed(KeyEvent e) {
				// Delete removes only the selected requisition from the batch in memory and clears
				// the exam grid, which was showing that requisition's exams. Nothing is written to
				// the database.
				if (e.getKeyCode() == KeyEvent.VK_DELETE && tableRequisicao.getSelectedRow() > -1){
					modeloExame.clear();
					modeloRequisicao.removerRegistro(tableRequisicao.getSelectedRow());
					modeloRequisicao.fireTableDataChanged();
				}
			}
		});
		
	}

	private void novo()
	{
		// Clears both lists and enters status 2. The same method runs after each delivery attempt
		// to start a fresh batch.
		modeloExame.clear();
		modeloRequisicao.limpar();
		status = 2;
		
		habilitarCampos();
		ScreenUtil.requisitarFoco(textRequisicao);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == buttonFechar){
			// Fechar only hides the screen; it is enabled only in status 1, so an unsaved batch
			// must be cancelled first.
			setVisible(false);
		} else if (e.getSource() == buttonNovo){
			novo();
		} else if (e.getSource() == buttonCancelar){
			cancelar();
		} else if (e.getSource() == buttonEntregar){
			entregar();
		} else if (e.getSource() == buttonBuscaRequisicao){
			pesquisaRequisicao();
		} else if (e.getSource() == buttonFiltrar){
			filtrar();
		}
	}
	
	/**
	 * Opens the modal filter dialog and, if confirmed, adds each chosen requisition that is not
	 * already listed, reloading it through getRequisicao so its exam list is current.
	 */
	private void filtrar(){
		DialogoFiltroEntregarResultado dialogo = DialogoFiltroEntregarResultado.novaInstancia(getTopLevelAncestor());
		dialogo.setLocationRelativeTo(getTopLevelAncestor());
		dialogo.setVisible(true);
		
		if (dialogo.getOk()){
			List<Registro> registros = dialogo.getRequisicoesSelecionados();
			for (Registro r : registros){
				ObjetoRequisicao o = getRequisicao(Variaveis.filialPadrao, r.getString("req_codigo"));
				// Duplicates are detected by req_codigo, so picking a requisition that was typed
				// in earlier does not add a second row.
				if (!modeloRequisicao.contemValor("req_codigo", o.getCodigo())){
					Registro reg = new Registro();
					reg.setValor("fil_codigo", Variaveis.filialPadrao);
					reg.setValor("req_codigo", o.getCodigo());
					reg.setValor("pac_nome", o.getNome());
					reg.setValor("med_nome", o.getNomeMedico());
					reg.setValor("exames", o.getExames());
					modeloRequisicao.addRegistro(reg);
				}
				modeloRequisicao.fireTableDataChanged();
			}
			
			// Selecting row 0 fires valueChanged, which fills the exam grid for the first
			// requisition.
			if (tableRequisicao.getRowCount() > 0){
				tableRequisicao.setRowSelectionInterval(0, 0);
			}
		}		
	}

	private void pesquisaRequisicao()
	{
		// The search only fills the text field. The actual lookup happens when focus leaves the
		// field and focusLost calls buscaRequisicao.
		Hashtable resultado = Pesquisas.requisicao(this.getTopLevelAncestor(), Variaveis.filialPadrao, false, false, Acesso.getAcesso(Long.parseLong("0200500179")));
		if (resultado != null){
			textRequisicao.setText(resultado.get("req_codigo").toString());
		}
		ScreenUtil.requisitarFoco(textRequisicao);
	}

	/**
	 * Adds the typed requisition unless the field is empty or the code is already listed. The
	 * field is cleared afterwards, on success or failure, so the next code can be typed.
	 */
	private void buscaRequisicao()
	{
		if (Funcoes.textoVazio(textRequisicao.getText())){
			return;
		}
		// A duplicate code is dropped silently: the field is cleared and focus stays there.
		if (modeloRequisicao.contemValor("req_codigo", textRequisicao.getText())){
			textRequisicao.clear();
			textRequisicao.grabFocus();
			return;
		}
		ObjetoRequisicao requisicao = getRequisicao(Variaveis.filialPadrao, textRequisicao.getText());
		if (requisicao == null){
			Funcoes.mensagem(this, "Requisição não localizada", Funcoes.MENSAGEM_ERRO);
		} else {
			// getSituacao 1 rejects the requisition with the pending-payment message, and 2 warns
			// that nothing is left to deliver. Only any other value adds the row.
			if (requisicao.getSituacao() == 1){
				Funcoes.mensagem(this, "A requisição não pode ser entregue pois possui pendências financeiras", Funcoes.MENSAGEM_ERRO);
			} else if (requisicao.getSituacao() == 2){
                Funcoes.mensagem(this, "A requisição não possui exames para serem entregues", Funcoes.MENSAGEM_AVISO);
            } else {
				Registro reg = new Registro();
				reg.setValor("fil_codigo", Variaveis.filialPadrao);
				reg.setValor("req_codigo", requisicao.getCodigo());
				reg.setValor("pac_nome", requisicao.getNome());
				reg.setValor("med_nome", requisicao.getNomeMedico());
				reg.setValor("exames", requisicao.getExames());
				modeloRequisicao.addRegistro(reg);
				modeloRequisicao.fireTableDataChanged();	
				
				// Selecting the last row, the one just added, shows its exams at once through
				// valueChanged.
				tableRequisicao.setRowSelectionInterval(tableRequisicao.getRowCount()-1, tableRequisicao.getRowCount()-1);
			}
		}
		textRequisicao.clear();
		ScreenUtil.requisitarFoco(textRequisicao);		
	}
	
	/**
	 * Returns null when the code is not all digits, when no undeleted requisition matches, or when
	 * a query throws, after the error is shown. Otherwise it returns the requisition with its exam
	 * list, which can be empty.
	 */
	private ObjetoRequisicao getRequisicao(String filial, String requisicao)
	{
		ObjetoRequisicao o = null;
		// o código da requisição entra direto no SQL, então só números são aceitos
		if (requisicao == null || !requisicao.trim().matches("\\d+")){
			return o;
		}
		// One statement serves both queries. The second executeQuery replaces rs, and finally
		// closes the statement on every path.
		Statement st = Conexao.getStatement();

		StringBuilder bui = new StringBuilder();
		bui.append(" select a.req_codigo ");
		bui.append("       ,b.pac_nome ");
		bui.append("       ,a.req_total ");
		bui.append("       ,a.req_totpago ");
		bui.append("       ,a.req_deveguia ");
		bui.append("       ,m.med_nome ");
		bui.append("   from requisicao a ");
        // Left join, so a requisition without a matching doctor is still found, with a null doctor
        // name.
        bui.append("   left join medico m on a.fil_codigo = m.fil_codigo and a.med_crm = m.med_crm and a.med_conselho = m.med_conselho and a.med_uf = m.med_uf ");
        bui.append("   join paciente b on a.fil_codigo = b.fil_codigo and a.pac_codigo = b.pac_codigo ");
		bui.append("  where a.fil_codigo = ").append(filial);
		bui.append("    and a.req_codigo = ").append(requisicao);
		bui.append("    and a.req_excluida = false ");

		try {
			ResultSet rs = Conexao.executeQuery(st, bui);
			if (rs.next()){
				o = new ObjetoRequisicao(rs.getInt("req_codigo"), rs.getString("pac_nome"), rs.getString("med_nome"), rs.getDouble("req_total"), rs.getDouble("req_totpago"), rs.getBoolean("req_deveguia"));

				bui.delete(0, bui.length());
				bui.append(" select a.exa_codigo ");
                bui.append("       ,a.mco_codigo ");
				bui.append("       ,b.exa_descricao ");
				bui.append("       ,a.exr_dataentreguerst ");
				bui.append("       ,a.usr_codentrega ");
				bui.append("   from examerequisicao a ");
                bui.append("   join exames b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo ");
                bui.append("   join examematcoleta emc on a.fil_codigo = emc.fil_codigo and a.exa_codigo = emc.exa_codigo and a.mco_codigo = emc.mco_codigo ");
				bui.append("  where a.fil_codigo = ").append(filial);
				bui.append("    and a.req_codigo = ").append(requisicao);
				bui.append("    and a.exr_situacao = '").append("I").append("'");
				bui.append("    and a.exr_excluido = false ");

				rs = Conexao.executeQuery(st, bui);
				ArrayList<ObjetoExame> exames = new ArrayList<ObjetoExame>();
				while(rs.next()){
					// The last argument is true, so every loaded exam starts ticked for delivery
					// and the user unticks the ones to hold back.
					ObjetoExame e = new ObjetoExame(rs.getString("exa_codigo"), rs.getString("exa_descricao"), ExameUtil.getDadosMaterial(Variaveis.filialPadrao, rs.getInt("mco_codigo")), rs.getString("usr_codentrega"), rs.getTimestamp("exr_dataentreguerst"), true);
					exames.add(e);
				}
				o.setExames(exames);
			}
		} catch (Exception ex){
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "EntregarResultadoLote (344)");
		} finally {
			Conexao.fecharStatement(st);
		}
		return o;
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Rebuilds the exam grid from the selected Registro's list. With no selection the grid
		// keeps its contents; clearing it is left to the callers that remove rows.
		if (tableRequisicao.getSelectedRow() > -1){
			modeloExame.clear();
			ArrayList<ObjetoExame> lista = ((ArrayList<ObjetoExame>)modeloRequisicao.getRegistro(tableRequisicao.getSelectedRow()).getValor("exames"));
			for (ObjetoExame o : lista){
				modeloExame.addLine(new Object[]{o.getCodigo(), o.getMaterial(), o.getDescricao(), o.isEntregue()});
			}
		}
	}

	@Override
	public void tableChanged(TableModelEvent e) {
		int linha = e.getFirstRow();
		int coluna = e.getColumn();
		// Only edits reported for the Ent column are mirrored. Any other event, including ones
		// whose column is TableModelEvent.ALL_COLUMNS, returns here.
		if (coluna != COLUNA_ENTREGAR) return;

		// The grid row is used as an index into the selected requisition's list. This matches
		// because valueChanged added the lines in list order. For example, unticking grid row 2
		// sets the third ObjetoExame to not delivered.
		boolean b = (Boolean)modeloExame.getValueAt(linha, COLUNA_ENTREGAR);
		(((ArrayList<ObjetoExame>)modeloRequisicao.getRegistro(tableRequisicao.getSelectedRow()).getValor("exames")).get(linha)).setEntregue(b);
	}

	private void cancelar()
	{
		// Only a Yes answer discards the batch and returns to status 1. Any other answer leaves
		// everything as it was.
		if (Funcoes.mensagem(this, "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION){
			modeloExame.clear();
			modeloRequisicao.limpar();
			status = 1;
			habilitarCampos();
			buttonNovo.grabFocus();
		}
	}

	private void habilitarCampos()
	{
		// Each control is enabled in exactly one status. For example, in status 2 the field,
		// search, Entregar, Filtrar and Cancelar are on, and Novo and Fechar are off.
		textRequisicao.setEnabled(status == 2);
		buttonBuscaRequisicao.setEnabled(status == 2);
		buttonNovo.setEnabled(status == 1);
		buttonFechar.setEnabled(status == 1);
		buttonEntregar.setEnabled(status == 2);
		buttonFiltrar.setEnabled(status == 2);
		buttonCancelar.setEnabled(status == 2);
	}

	@Override
	public void pressioneiF2()
	{
		// F2 opens the search only while the code field has focus.
		if (textRequisicao.hasFocus()){
			pesquisaRequisicao();
		}		
	}

	/**
	 * Writes every ticked exam of every listed requisition as delivered, then offers to print
	 * them. Unticked exams are skipped and stay in situation I.
	 */
	private void entregar()
	{
		if (tableRequisicao.getRowCount() <= 0){
			Funcoes.mensagem(this, "Não há requisições para serem entregues", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(tableRequisicao);
			return;
		}
		// Entregar is disabled so a second click cannot start another run. The early returns
		// enable it again, and the final novo() enables it after a completed or failed run.
		buttonEntregar.setEnabled(false);
		Statement st = Conexao.getStatement();
		// st2 and st3 are only passed to the report; st takes the log writes and the updates.
		Statement st2 = Conexao.getStatement();
		Statement st3 = Conexao.getStatement();

		try {
			StringBuilder buf = new StringBuilder();
			DialogoDataEntrega d = DialogoDataEntrega.novaInstancia((Frame)getTopLevelAncestor());
			if (d == null){
				Funcoes.mensagem(this, "Não foi possível solicitar os dados de entrega, a entrega será cancelada.", Funcoes.MENSAGEM_ERRO);
				buttonEntregar.setEnabled(true);
				ScreenUtil.requisitarFoco(tableRequisicao);
				return;
			}
			String entreguePara = "Paciente";
			Date dataEntregue = new Date();
			d.setVisible(true);
			// Closing the dialog without confirming stops the delivery before any update is built.
			if (!d.getOK()){
				Funcoes.mensagem(this, "A entrega foi cancelada, um responsável pelo recebimento deve ser informado", Funcoes.MENSAGEM_ERRO);
				buttonEntregar.setEnabled(true);
				ScreenUtil.requisitarFoco(tableRequisicao);
				return;
			}

			entreguePara = d.getEntreguePara();
			dataEntregue = d.getDataEntregue();
			StringBuilder whereAdicional = new StringBuilder();
			for (int i=0;i<tableRequisicao.getRowCount();i++){
				ArrayList<ObjetoExame> exames = (ArrayList<ObjetoExame>)modeloRequisicao.getRegistro(i).getValor("exames");
				for (ObjetoExame o : exames){
					if (!o.isEntregue()) continue;
					String codigoRequisicao = modeloRequisicao.getRegistro(i).getString("req_codigo");
					String codigoExame = o.getCodigo();
                    String codigoMaterial = String.valueOf(o.getMaterial().getCodigo());
                    buf.delete(0, buf.length());
					// The same date, user and recipient are written for every exam in the batch,
					// and the exam moves to situation E.
					buf.append("update examerequisicao set exr_dataentreguerst = '").append(Funcoes.formataData("yyyy-MM-dd HH:mm", dataEntregue)).append("', usr_codentrega = '"); 
					buf.append(Variaveis.login).append("', ");
					buf.append("exr_situacao = '").append("E").append("', ");
					buf.append("exr_entrpara = '");
					// The recipient is cut to its first 40 characters; a 55-character name keeps
					// characters 1 to 40. The cut is done once and the shortened value is reused
					// on later iterations.
					if (entreguePara.length() > 40){
						entreguePara = entreguePara.substring(0, 40);
					}
					buf.append(StringUtil.textoDB(entreguePara));
					buf.append("'");
					buf.append("where fil_codigo = ").append(Variaveis.filialPadrao);
					buf.append(" and req_codigo = ").append(codigoRequisicao);
					buf.append(" and exa_codigo = '").append(StringUtil.textoDB(codigoExame)).append("' ");
					buf.append(" and mco_codigo = ").append(codigoMaterial);
					
					// Each delivered exam adds one parenthesised condition, joined by or. For
					// requisition 10 with two exams the result reads "(a.req_codigo = 10 and
					// b.exa_codigo = ... ) or (a.req_codigo = 10 and ...)". The aliases a and b
					// must exist in the report's select.
					if (!Funcoes.textoVazio(whereAdicional.toString())){
						whereAdicional.append(" or ");
					}
					whereAdicional.append(" (a.req_codigo = ").append(codigoRequisicao);
					whereAdicional.append(" and b.exa_codigo = '").append(StringUtil.textoDB(codigoExame)).append("' " );
					whereAdicional.append(" and b.mco_codigo = ").append(codigoMaterial).append(") ");
					
					// The situation log for each exam is written before its update, through the
					// same statement.
					DBUtil.gravaLogSituacaoExameRequisicao(st, Variaveis.filialPadrao, codigoRequisicao, codigoExame, codigoMaterial, "E", false);
					Conexao.execute(Variaveis.filialPadrao, st, buf);
				}
			}
			// arquivaSQL is reached only after every update ran without an exception. If any
			// exception is thrown, the catch calls anulaSQL instead.
			Conexao.arquivaSQL();			
			if (Funcoes.mensagem(this, "Deseja imprimir o relatório de requisições entregues?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION){
				String ordemRelatorio = null;
				// Maps the requisition list's sorted column to the report's order name. Any other
				// value leaves the order null.
				switch(modeloRequisicao.getColunaOrdenada()){
					case 0:
						ordemRelatorio = "Código";
					break;
					case 1:
						ordemRelatorio = "Nome Paciente";
					break;
					case 2:
						ordemRelatorio = "Médico";
					break;
				}
				String sql = RelatorioRequisicoes.getSelect(new String[]{Variaveis.filialPadrao},
						whereAdicional.toString(), 5, null, null, null, null, null, null, null, null, null, null, null, null, null,
						null, null, null, null, null, null, null, null, ordemRelatorio, "E", false, false,
						false, false, false, null);
				
				// The list's sort direction is appended as plain text to the end of the generated
				// select: a negative direction gives DESC, anything else ASC.
				if (modeloRequisicao.getSentidoOrdenacao() < 0){
					sql += " DESC";
				} else {
					sql += " ASC";
				}
				
		        // Modal dialog, so setVisible blocks until it closes. The runnable only disposes
		        // it and is handed to the report.
		        final JDialog dialogo = new JDialog((JFrame) getTopLevelAncestor(), "Requisições entregues", true);
		        final JPanel p = new JPanel(new BorderLayout());
		        dialogo.add(p, BorderLayout.CENTER);
		        Runnable runnable = new Runnable()
		        {
		            @Override
		            public void run()
		            {
		            	dialogo.dispose();
		            }
		        };
				// Both permissions are read here and passed as booleans, so the report sees the
				// current user's rights.
				boolean acessoFiltrarUsuario = Acesso.getAcesso(RelatorioRequisicoes.ACESSO_FILTRARUSUARIO);
				boolean acessoFiltrarEstacao = Acesso.getAcesso(RelatorioRequisicoes.ACESSO_FILTRARESTACAO);
		        RelatorioRequisicoes.imprimirRelatorio(false, dialogo, p, sql, 5, new String[]{Variaveis.filialPadrao},
		        		null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                        null, null, null, null, null, null, null, ordemRelatorio, "E", false, false, false, 0, false,
                        null, runnable, null, false, false, false, null, false, false, null, false, false, null, true,
                        st, st2, st3, Variaveis.tipoFilialPadrao, ParametrosGerais.getCasasPrecoExame(),
                        ParametrosGerais.getArredondamentoPrecoExame(), acessoFiltrarUsuario, acessoFiltrarEstacao,
                        Variaveis.login, Variaveis.codigoEstacao, Variaveis.filialPadrao);
		        dialogo.setSize(new Dimension(700, 500));
		        dialogo.setVisible(true);
			} 
		} catch (Exception ex){
			try {
				// A failure while calling anulaSQL is ignored, so the original error is still the
				// one shown.
				Conexao.anulaSQL();
			} catch (Exception e2){
				
			}
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "EntregarResultadoLote (393)");
		} finally {
			// All three statements are closed whether the run succeeds, fails, or stops at an
			// early return inside the try.
			Conexao.fecharStatement(st, st2, st3);
		}
		// Runs after both a completed and a failed delivery, clearing the batch and enabling
		// Entregar again. Only the two early returns skip it and keep the current lists.
		novo();
	}
}
