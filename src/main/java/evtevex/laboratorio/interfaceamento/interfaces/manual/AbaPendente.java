/*
 * Customizes the pending-exams tab of a manual interface by removing the inherited resend and
 * result buttons and adding either a rack button or a batch button with optional map, collection
 * label and raw-data buttons. The constructor flags decide which panel is built, and
 * configPanelLote reads the print flags, so they must be set before it runs. The row actions read
 * the selected table row, split its code into a branch prefix and a request using the configured
 * tube-branch digit count, and pass them to printing or editing windows. The space key transmits
 * the selected row directly. In rack mode, each reload raises the not-sent tab's counter to the
 * highest numeric rack seen.
 */
package evtevex.laboratorio.interfaceamento.interfaces.manual;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.resultados.EditarDadosBrutos;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.util.Funcoes;
import evtevex.util.componentes.BotaoNavegavel;
import evtevex.util.logger.ErrorLogger;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;

public class AbaPendente extends AbaDefaultPendentes {
	private JButton buttonLote = new BotaoNavegavel("Lote", 'L');
	private JButton buttonRack = new BotaoNavegavel("Rack", 'A');
	private JButton buttonMapa = new BotaoNavegavel("Mapa", 'M');
	private JButton buttonDadosBrutos = new BotaoNavegavel("Dados brutos", 'D');
	private JButton buttonEtiquetaColeta = new BotaoNavegavel("Etiqueta", 'E');
	/**
	 * Chooses rack mode over batch mode; only the four-flag constructor can set it.
	 */
	private boolean envioPorRack = false;

	private boolean imprimirEtiquetaColeta = false;
	private boolean imprimirMapa = false;
	private boolean dadosBrutos = false;

	public AbaPendente(JFrame parent, AbstractInterfaceamento equip) {
		super(parent, equip);
		// All option flags are still false here, so only the batch button is added.
		configPanelLote();
	}

	public AbaPendente(JFrame parent, AbstractInterfaceamento equip,
			boolean envioPorRack, boolean imprimirMapa, boolean imprimirEtiquetaColeta, boolean dadosBrutos) {
		super(parent, equip);
		this.envioPorRack = envioPorRack;
		this.imprimirMapa = imprimirMapa;
		this.imprimirEtiquetaColeta = imprimirEtiquetaColeta;
		this.dadosBrutos = dadosBrutos;
		// The flags are assigned first because configPanelLote reads the three print flags when it
		// places buttons.
		if (envioPorRack)
			configPanelRack();
		else 
			configPanelLote();

	}

	private void configPanelLote() {
		button_panel.remove(jButtonReenviar);
		button_panel.remove(jButtonResultado);
		
		button_panel.add(buttonLote, 0);
		
		// Optional buttons go after the batch button and the panel's next existing component, and
		// each one shifts the next index: with map and label both enabled they land at 2 and 3,
		// and raw data at 4.
		int pos = 2;
		if (imprimirMapa){
			button_panel.add(buttonMapa, pos);
			pos++;
		}
		
		if (imprimirEtiquetaColeta){
			button_panel.add(buttonEtiquetaColeta, pos);
			pos++;
		}
		
		if (dadosBrutos)
			button_panel.add(buttonDadosBrutos, pos);

		buttonLote.setMargin(new Insets(2, 5, 2, 5));
		buttonLote.setPreferredSize(new Dimension(50, 20));
		
		buttonMapa.setMargin(new Insets(2, 5, 2, 5));
		buttonMapa.setPreferredSize(new Dimension(50, 20));
		
		buttonEtiquetaColeta.setMargin(new Insets(2, 5, 2, 5));
		buttonEtiquetaColeta.setPreferredSize(new Dimension(80, 20));
		
		buttonDadosBrutos.setMargin(new Insets(2, 5, 2, 5));
		buttonDadosBrutos.setPreferredSize(new Dimension(110, 20));

		buttonLote.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				lote();
			}
		});
		
		buttonMapa.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Printing runs on its own thread, and nothing happens when no row is selected.
				final int linha = tabelaExames.getSelectedRow();
				if (linha > -1) {
					new Thread("Thread - imprimir mapa"){
						public void run(){
							try {
								String requisicao = (String) tabelaExames.getValueAt(linha, getColIndice("Código"));
								String exame = (String) tabelaExames.getValueAt(linha, getColIndice("Exame"));
								String material = (String) tabelaExames.getValueAt(linha, getColIndice("Cód. Mat."));
								// Example: with 2 branch digits, the code "01123" gives branch
								// "01" and request "123".
								String filial = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
								requisicao = requisicao.substring(ParametrosGerais.getDigitosTuboFilial());
								// The material code must be numeric, or parseInt throws into the
								// catch, which rolls back and shows the error.
								Impressao.imprimirMapa(filial, requisicao, new String[] {exame},
										new int[] {Integer.parseInt(material)}, true, false, -1);
								Conexao.arquivaSQL();
							} catch (Exception ex) {
								try { Conexao.anulaSQL(); } catch (Exception e1) {}
								ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbaPendente (87)");
							}
						}
					}.start();
				}
			}
		});
		
		buttonEtiquetaColeta.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				final int linha = tabelaExames.getSelectedRow();
				if (linha > -1){
					new Thread("Thread - imprimir etq coleta"){
						public void run(){
							try {
								// Uses the same split and commit/rollback flow as the map action,
								// but prints a single collection label.
								String requisicao = (String) tabelaExames.getValueAt(linha, getColIndice("Código"));
								String exame = (String) tabelaExames.getValueAt(linha, getColIndice("Exame"));
								String material = (String) tabelaExames.getValueAt(linha, getColIndice("Cód. Mat."));
								String filial = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
								requisicao = requisicao.substring(ParametrosGerais.getDigitosTuboFilial());
								Impressao.imprimirEtiquetaColeta(filial, requisicao, exame, Integer.parseInt(material), true);
								Conexao.arquivaSQL();
							} catch (Exception ex) {
								try { Conexao.anulaSQL(); } catch (Exception e1) {}
								ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbaPendente (99)");
							}
						}
					}.start();
				}
			}
		});
		
		buttonDadosBrutos.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				dadosBrutos();
			}
		});
	}

	private void configPanelRack() {
		button_panel.remove(jButtonReenviar);
		button_panel.remove(jButtonResultado);
		button_panel.add(buttonRack, 0);
		buttonRack.setMargin(new Insets(2, 5, 2, 5));
		buttonRack.setPreferredSize(new Dimension(50, 20));
		buttonRack.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				rack();
			}
		});
	}

	@Override
	protected void tabelaExames_keyPressed(KeyEvent e) {
		// Space sends the selected row on; every other key keeps the inherited handling.
		if (e.getKeyCode() == KeyEvent.VK_SPACE)
			enviarParaProntos();		
		else
			super.tabelaExames_keyPressed(e);
	}

	private void enviarParaProntos() {
		int row = tabelaExames.getSelectedRow();
		// Does nothing when no row is selected or the table is empty.
		if (row < 0 || tabelaExames.getRowCount() <= 0)
			return;
		transmiteExames(row);
		reloadExames();
		// If the reloaded table now has exactly row rows, the old index is past the end, so the
		// selection moves up one; for example, with row 4 sent and 4 rows left, row 3 is selected.
		// Otherwise the same index is reselected.
		if (tabelaExames.getRowCount() == row) {
			if (--row > -1)
				tabelaExames.setRowSelectionInterval(row, row);
		} else {
			if (row > -1)
				tabelaExames.setRowSelectionInterval(row, row);
		}
	}
	
	
	protected void lote() {
		// Requires access permission 1001001003 and at least one loaded exam.
		if (Acesso.getAcesso(1001001003L) && exames != null && exames.size() > 0) {
			
			ExameLote tela = new ExameLote(parent, exames, getColIndice("Código"), getColIndice("Tubo"),
					getColIndice("Paciente"), getColIndice("Exame"), getColIndice("Contador"), equipamento);
			tela.setVisible(true);

			ArrayList requisicoes = tela.getRequisicoes();
			for (int i = 0; i < requisicoes.size(); i++) {
				// Each returned entry is a row array, indexed with the same column positions as
				// the table.
				Object[] req = (Object[])requisicoes.get(i);
				String requisicao = req[getColIndice("Código")].toString();
				String tubo = req[getColIndice("Tubo")].toString();
				String exame = req[getColIndice("Exame")].toString();
				for (int j = 0; j < tabelaExames.getRowCount(); j++) {
					String requisicaoExame = tabelaExames.getValueAt(j, getColIndice("Código")).toString();
					String tuboExame = tabelaExames.getValueAt(j, getColIndice("Tubo")).toString();
					String exameExame = tabelaExames.getValueAt(j, getColIndice("Exame")).toString();
					// Code and tube match ignoring case, but the exam name must match exactly;
					// every matching row is transmitted, not just the first.
					if (requisicao.equalsIgnoreCase(requisicaoExame) && 
							tubo.equalsIgnoreCase(tuboExame) && 
							exame.equals(exameExame)) {
						transmiteExames(j, exame);
					}
				}
			}
			// The table is reloaded once, after all transmissions.
			reloadExames();
		}
	}

	/**
	 * Opens the rack request window over the loaded exams, with the code, patient, exam, rack and
	 * tube column positions.
	 */
	private void rack() {
		RequisicaoRack tela = new RequisicaoRack(parent, equipamento, exames, getColIndice("Código"),
				getColIndice("Paciente"), getColIndice("Exame"), getColIndice("Rack"), getColIndice("Tubo"), false, this, 0, true);
		tela.setVisible(true);
	}

	protected void loadExames() {
		super.loadExames();
		// Keeps the not-sent tab's counter at least as high as the largest numeric rack among
		// pending exams; for example, racks 3 and 7 with a counter of 5 set it to 7. Non-numeric
		// or null racks are skipped.
		if (envioPorRack) {
			ArrayList exames = getExames();
			for (int i = 0; i < exames.size(); i++) {
				Object[] exame = (Object[]) exames.get(i);
				String rack = (String)exame[getColIndice("Rack")];
				if (rack != null && Funcoes.isNumeric(rack) &&
						Integer.parseInt(rack) > ((AbaNaoEnviados)equipamento.examesNaoEnviados).getContador())
					((AbaNaoEnviados)equipamento.examesNaoEnviados).setContador(Integer.parseInt(rack));
			}
		}
	}

	private void dadosBrutos(){
		int linha = tabelaExames.getSelectedRow();
		// Does nothing when no row is selected or the table is empty.
		if(linha < 0 || tabelaExames.getRowCount() == 0){
			return;
		} else {
			String requisicao = (String) tabelaExames.getValueAt(linha, getColIndice("Código"));
			String exame = (String) tabelaExames.getValueAt(linha, getColIndice("Exame"));
			String material = (String) tabelaExames.getValueAt(linha, getColIndice("Cód. Mat."));
			String filial = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
			requisicao = requisicao.substring(ParametrosGerais.getDigitosTuboFilial());
			
			EditarDadosBrutos ed = EditarDadosBrutos.novaInstancia(Laboratorio.getInstancia());
			// When novaInstancia returns null, no editor opens.
			if(ed != null){
				ed.setRequisicao(filial, requisicao, exame, material);
				ed.setVisible(true);
			}			
		}
	}
}
