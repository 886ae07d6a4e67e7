/*
 * Builds a Swing screen for browsing hospital integration logs, with filters on top, the log list
 * on the left, details in the centre and buttons below. Consulting clears the details, reloads the
 * list from the filter values, selects a log and enables Options. Selecting a row loads that log's
 * details by its filial and log cells. Marking a log exported writes two updates from the details
 * panel's filial field and registroSelecionado, then reruns the query, so a log must be loaded
 * first.
 */
package evtevex.laboratorio.exportacao.consultaIntegracaoHospital;

import evtevex.comum.Conexao;
import evtevex.util.Funcoes;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ConsultaIntegracaoHospital extends JPanel {

	/**
	 * Each sub-panel receives this screen at construction. The fields are package-visible, so the
	 * listeners below read their checkboxes, table and model directly.
	 */
	PanelFiltros panelFiltros 				= new PanelFiltros(this);
	PanelInformacoes panelInformacoes 		= new PanelInformacoes(this);
	PanelLogs panelLogs 					= new PanelLogs(this);
	
	/**
	 * Starts disabled through habilitarDesabilitar(false) and is enabled only by the consult
	 * action.
	 */
	private JButton buttonOpcoes 			= ComponenteFactory.novoJButton("Opções ▼", 'O', null, null, null);
	private final JPopupMenu menuOpcoes 	= new JPopupMenu();
	private JMenuItem buttonMarcarExportado = ComponenteFactory.novoJMenuItem("Marcar exportado", 'M', null);
	private JButton buttonNovo 				= ComponenteFactory.novoJButton("Novo", 'N', null, null, null);
	private JButton buttonFechar 			= ComponenteFactory.novoJButton("Fechar", 'F', null, null, null);
	
	private ArrayList<Registro> logs = new ArrayList<Registro>();
	
	public ConsultaIntegracaoHospital() {

		montaTela();
	}
	
	private void montaTela() {
		
		menuOpcoes.add(buttonMarcarExportado);
		
		Funcoes.montaEnter(panelFiltros);
		Funcoes.montaEnter(panelLogs);
		Funcoes.montaEnter(panelInformacoes);
		
		buttonMarcarExportado.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {

				marcarLogExportado();
				
				// Reruns the query with the current filter values so the list shows the changed
				// state. It runs even when marking failed, because marcarLogExportado catches its
				// own errors.
				panelLogs.consultarLogs(panelFiltros.getDataInicio(), panelFiltros.getDataFinal(), panelFiltros.checkBoxRequisicao, panelFiltros.checkBoxPaciente, panelFiltros.checkBoxFiliais, 
						panelFiltros.checkBoxConvenio, panelFiltros.checkBoxSituacaoLog, panelFiltros.checkBoxExames, panelFiltros.comboExportacao);
			}
		});
		
		panelFiltros.addActionListenerToConsultar(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {

				// Details are reset before the reload, and selecionanarLog runs after it, so the
				// selection refers to the new rows.
				panelInformacoes.desfazerCorrecao();
				panelInformacoes.limpar();
				
				panelLogs.consultarLogs(panelFiltros.getDataInicio(), panelFiltros.getDataFinal(), panelFiltros.checkBoxRequisicao, panelFiltros.checkBoxPaciente, panelFiltros.checkBoxFiliais, 
						panelFiltros.checkBoxConvenio, panelFiltros.checkBoxSituacaoLog, panelFiltros.checkBoxExames, panelFiltros.comboExportacao);	
				
				panelLogs.selecionanarLog();
				
				buttonOpcoes.setEnabled(true);
			}
		});
		
		panelLogs.addSelectionListenerToModel(new ListSelectionListener() {
			
			@Override
			public void valueChanged(ListSelectionEvent e) {

				// getSelectedRow returns -1 when no row is selected, and then nothing is loaded.
				// Both cells must hold Strings or the cast throws.
				if (panelLogs.tableLogs.getSelectedRow() > -1) {
					
					String filial = (String) panelLogs.modeloLogs.getValueAt(panelLogs.tableLogs.getSelectedRow(), Coluna.COLUNA_FILIAL);
					String log = (String) panelLogs.modeloLogs.getValueAt(panelLogs.tableLogs.getSelectedRow(), Coluna.COLUNA_LOG);
					
					carregaInformacoes(filial, log);
				}
			}

			private void carregaInformacoes(String filial, String log) {

				panelInformacoes.desfazerCorrecao();
				panelInformacoes.preencherInformacoes(filial, log);
			}
			
		});		
		
		setLayout(new BorderLayout());
		
		montaPanelNorth();
		
		add(getSouthPanel(), BorderLayout.SOUTH);
		add(panelInformacoes, BorderLayout.CENTER);
		add(panelLogs, BorderLayout.WEST);
		
		// Starts with Options and the details panel disabled; the consult action later re-enables
		// only Options.
		habilitarDesabilitar(false);
	}
	
	private Component getSouthPanel() {

		JPanel panelSouth = new JPanel(new GridBagLayout());
		
		buttonOpcoes.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				menuOpcoes.show(buttonOpcoes, buttonOpcoes.getY(), buttonOpcoes.getX() + buttonOpcoes.getHeight());				
			}
			
		});
		
		buttonNovo.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				panelFiltros.limpar();
				panelLogs.limpar();
				panelInformacoes.limpar();
			}
		});
		
		buttonFechar.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				// Hiding the panel and then emptying its parent removes this screen together with
				// anything else in that container.
				setVisible(false);
				if (getParent() != null)
					getParent().removeAll();
			}
		});
		
		// Options sits in column 1, anchored west. Novo in column 2 has weightx 1 and anchors
		// east, taking the extra width so Novo and Fechar stay at the right. Fechar in column 3
		// has weight 0.
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 1;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(5, 5, 5, 5);
		
		panelSouth.add(buttonOpcoes, c);
		
		c.weightx = 1;
		c.anchor = GridBagConstraints.EAST;
		c.weightx = 1;
		c.gridx++;
		panelSouth.add(buttonNovo, c);
		
		c.weightx = 0;
		c.gridx++;
		panelSouth.add(buttonFechar, c);
		
		return panelSouth;
	}

	
	private void montaPanelNorth() {

		JPanel northPanel = new JPanel(new BorderLayout());
		
		Funcoes.criaBarraDescricao(northPanel, "Consulta Integração Hospital", "Consulta logs de integração hospitalar", "integracao/consulta_hospital.jpg");		
		northPanel.add(panelFiltros, BorderLayout.SOUTH);
		
		add(northPanel, BorderLayout.NORTH);
	}

	/**
	 * Parsing drops the leading zero, so the result is 909000302.
	 */
	public static Long getModuloAcesso(){ return Long.parseLong("0909000302"); };
	
	private void habilitarDesabilitar(boolean valor) {

		buttonOpcoes.setEnabled(valor);
		
		panelInformacoes.habilitarDesabilitar(valor);
	}
	
	/**
	 * The log situation is set first, then the exported flag. Conexao.arquivaSQL runs only after
	 * both succeed. Any exception skips the remaining steps and is shown to the user with its
	 * stack trace.
	 */
	public void marcarLogExportado() {

		try {
			
			marcarIntegrado();
			marcarExportado();
			
			Conexao.arquivaSQL();
			
		} catch (Exception e) {
			
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
		}
	}
	
	private void marcarExportado() throws Exception {

		// Runs the update for the filial typed in the details panel, then closes the statement.
		// Exceptions are rethrown to marcarLogExportado.
		Statement st = Conexao.getStatement();
		try {
			
			Conexao.executeUpdate(panelInformacoes.fieldCodigoFilial.getText(), st, sqlMarcaExportado());
			
			st.close();
			 			
		} catch (Exception e) {throw e;} 
	}
	
	private void marcarIntegrado() throws Exception {

		Statement st = Conexao.getStatement();
		try {
			
			Conexao.executeUpdate(panelInformacoes.fieldCodigoFilial.getText(), st, sqlMarcarIntegrado());
			
			st.close();
			 			
		} catch (Exception e) {throw e;} 
	}
	
	/**
	 * Matches the filial field and the log code in registroSelecionado. Both are trimmed and
	 * parsed, so " 12 " becomes 12. Empty or non-numeric text throws NumberFormatException, and a
	 * null registroSelecionado throws NullPointerException.
	 */
	private String sqlMarcaExportado() {

		Registro registroSelecionado = panelInformacoes.registroSelecionado;

		StringBuilder buf = new StringBuilder();
		
		buf.append(" update exportaintegracaohospital ");
		buf.append(" set eih_exportado = true ");
		buf.append(" where fil_codigo = ").append(Long.parseLong(panelInformacoes.fieldCodigoFilial.getText().trim()));
		buf.append(" and eih_codigo = ").append(Long.parseLong(registroSelecionado.getString("log").trim()));
		
		return buf.toString();
	}
	
	/**
	 * Sets the matching logexportaintegracaohospital rows to situation 'I' with a fixed return
	 * message. The rows are keyed by the same filial and log pair as sqlMarcaExportado.
	 */
	private String sqlMarcarIntegrado() {

		Registro registroSelecionado = panelInformacoes.registroSelecionado;

		StringBuilder buf = new StringBuilder();
		
		buf.append(" update logexportaintegracaohospital ");
		buf.append(" set lei_situacao = 'I' ");
		buf.append(" ,lei_retorno = ").append("'Situação alterado para exportado manualmente' ");
		buf.append(" where fil_codigo = ").append(Long.parseLong(panelInformacoes.fieldCodigoFilial.getText().trim()));
		buf.append(" and eih_codigo = ").append(Long.parseLong(registroSelecionado.getString("log").trim()));
		
		return buf.toString();
	}
}
