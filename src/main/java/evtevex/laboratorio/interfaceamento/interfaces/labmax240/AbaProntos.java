/*
 * Ready-results tab whose repetirExame sends exams from the selected request back to the equipment
 * as repeats. It gathers the selected row's group and shows a SelecionaExame window when there is
 * more than one exam or the single exam is split into parts. It then scans the whole table for
 * rows matching request, exam and material to build the exam list, the rows to reload and, for
 * curve exams, a map from exam to child tube. Curve exams are sent one request per child tube,
 * with listener handshakes and waits in between. Otherwise a single combined request is sent with
 * the urgency field "A", and every matched row is reloaded.
 */
package evtevex.laboratorio.interfaceamento.interfaces.labmax240;

import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.SelecionaExame;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.TempoUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

public class AbaProntos extends AbaDefaultProntos {

	

	public AbaProntos(JFrame parent,
			AbstractInterfaceamento equip) {
		super(parent, equip);
	}

	

	
	public void repetirExame() {

		int row = tabelaExames.getSelectedRow();

		// Nothing happens without a selected row.
		if (row < 0) { return; }

		ArrayList requisicaoExames = getRequisicaoExames(row, exames);

		// fazendo o clone
		requisicaoExames = (ArrayList) requisicaoExames.clone();

		// se tiver mais de um exame, mostra tela oferecendo a escolha do exame
		// a ser reapetido
		if (requisicaoExames.size() > 1) {
			SelecionaExame tela = new SelecionaExame(equipamento, requisicaoExames, colunas, colunasVisiveis, colunasOcultas);
			tela.setVisible(true);
			// The working list becomes whatever the selection window reports after being shown.
			requisicaoExames = tela.getRequisicaoExames();
		} else {
			Object[] exame = (Object[]) requisicaoExames.get(0);
			String aux = (String)exame[getColIndice("Código")];
			// With grouping enabled, the "Multiguia" column replaces "Código" as the request code.
			if (ParametrosGerais.isAgruparGuiasInterface()) {
				aux = (String)exame[getColIndice("Multiguia")];
			}
			String fil_codigo = aux.substring(0, ParametrosGerais.getDigitosTuboFilial());
			String int_codigo = (String)exame[getColIndice("Interface")];
			String exa_codigo = (String)exame[getColIndice("Exame")];
			String mco_codigo = (String)exame[getColIndice("Cód. Mat.")];
			try{
				// A split exam also goes through the selection window even when it is alone; a
				// database error is only printed and the unfiltered list is used.
				if (BDUtil.isExameDesmembrado(fil_codigo, int_codigo, exa_codigo, mco_codigo)){
					SelecionaExame tela = new SelecionaExame(equipamento, requisicaoExames, colunas, colunasVisiveis, colunasOcultas);
					tela.setVisible(true);
					requisicaoExames = tela.getRequisicaoExames();
				}
			} catch (SQLException ex){
				ex.printStackTrace();
			}
		}

		// This local shadows the field used a few lines above. It starts as a single space and
		// gains a trailing space per exam, so trim() later treats "nothing added" as empty.
		String exames = " ";
		ArrayList<Integer> linhas = new ArrayList<Integer>(); 
		// Maps each repeated sub-exam code to its child tube. HashMap iteration order is
		// unspecified, and a repeated code keeps only the last tube.
		Map<String, String> examesCurva = new HashMap<String, String>();
		// faz uma varredura buscando todos os codigos de requisicao que
		// deverao ser repetidos, e ao mesmo tempo marca os exames que devem ser
		// repetidos na outra tabela.
		for (int i = 0; i < requisicaoExames.size(); i++) {

			Object[] linhaRepeticao = (Object[]) requisicaoExames.get(i);
			String reqRepetir = (String)linhaRepeticao[getColIndice("Código")];
			if (ParametrosGerais.isAgruparGuiasInterface()) {
				reqRepetir = (String)linhaRepeticao[getColIndice("Multiguia")];
			}
			String exaRepetir = (String)linhaRepeticao[getColIndice("Exame")];
			String matRepetir = (String)linhaRepeticao[getColIndice("Cód. Mat.")];
			String int_codigo = (String)linhaRepeticao[getColIndice("Interface")];
			
			// Each selected entry is compared against every table row, so the work grows with
			// selection size times table size.
			for (int j = 0; j < tabelaExames.getRowCount(); j++) {

				Object[] linhaProntos = tabelaExames.getRow(j);
				String reqPronto = (String)linhaProntos[getColIndice("Código")];
				if (ParametrosGerais.isAgruparGuiasInterface()) {
					reqPronto = (String)linhaProntos[getColIndice("Multiguia")];
				}
				String fil_codigo = reqPronto.substring(0, ParametrosGerais.getDigitosTuboFilial());
				
				if (reqRepetir.equalsIgnoreCase(reqPronto)) {
					String exaPronto = (String)linhaProntos[getColIndice("Exame")];
					String matPronto = (String)linhaProntos[getColIndice("Cód. Mat.")];
					String tubo = (String)linhaProntos[getColIndice("Tubo")];
					// Case-insensitive match on both exam and material.
					if (exaRepetir.equalsIgnoreCase(exaPronto) && matRepetir.equalsIgnoreCase(matPronto)) {
						ArrayList desmembrado;
						boolean curva = false;
						try{
							// The last element of the entry is taken as its list of split
							// sub-exams. A failed cast, or an exception from the curve lookup,
							// sets it to null and falls through to the plain branch below.
							desmembrado = (ArrayList) linhaRepeticao[(linhaRepeticao.length-1)];
							curva = BDUtil.isExameCurva(fil_codigo, int_codigo, exaPronto, matPronto);
						} catch(Exception e){
							desmembrado = null;
						}
						if (desmembrado != null) {
							for (int k = 0; k < desmembrado.size(); k++) {
								Object[] exame = (Object[]) desmembrado.get(k);
								// In each sub-exam, the last element is its situation and index 1
								// is the exam code that gets sent.
								String situacao = (String) exame[exame.length - 1];
								if (situacao.equalsIgnoreCase(SelecionaExame.SIT_REPETIR)) {
									exames += exame[1] + " ";
									if (curva) {
										String exa = exame[1].toString();
										String tuboFilho;
										try{
											// The child tube is looked up by branch, request
											// without branch, tube, interface, exam and material;
											// only a non-empty result is stored.
											tuboFilho = BDUtil.getExameDesmembradoTubo(fil_codigo, 
												reqPronto.substring(ParametrosGerais.getDigitosTuboFilial()),
												tubo, int_codigo, 
												exa, matPronto);
											if (Funcoes.textoVazio(tuboFilho) == false) {
												examesCurva.put(exa, tuboFilho);
											}
										}catch (SQLException e){
											tuboFilho = "";
											e.printStackTrace();
										}
										
									}
								}
							}
							// The row is recorded once per match, whether or not any sub-exam was
							// marked for repetition.
							linhas.add(j);
							Object[] linha = tabelaExames.getRow(j);
			
						} else {
							// Plain entries are repeated when marked SIT_REPETIR, or when the
							// selection holds a single entry marked SIT_PRONTO.
							String sit = (String) linhaRepeticao[getColIndice("Sit")];
							if (sit.equalsIgnoreCase(SelecionaExame.SIT_REPETIR)
									|| (requisicaoExames.size() == 1 && sit
											.equalsIgnoreCase(SelecionaExame.SIT_PRONTO))) {
								exames += exaPronto + " ";
								linhas.add(j);
							}
						}
					}
					
				}
			}
		}

		// Each addition to exames comes with a row in linhas, so linhas.get(0) exists whenever
		// this holds.
		if (exames.trim().length() > 0) {

			try {

				// Patient, tube, material and rack data all come from the first matched row.
				String req_codigo = (String)tabelaExames.getValueAt(linhas.get(0), getColIndice("Código"));
				String rec_codigo = (String)tabelaExames.getValueAt(linhas.get(0), getColIndice("Tubo"));
				String mco_codigo = (String)tabelaExames.getValueAt(linhas.get(0), getColIndice("Cód. Mat."));
				String pac_sexo = (String)tabelaExames.getValueAt(linhas.get(0), getColIndice("S"));
				String pac_idade = (String)tabelaExames.getValueAt(linhas.get(0), getColIndice("Ide"));
				String exame = (String)tabelaExames.getValueAt(linhas.get(0), getColIndice("Exame"));
				String pac_nome = (String)tabelaExames.getValueAt(linhas.get(0), getColIndice("Paciente"));
				String rack = (String)tabelaExames.getValueAt(linhas.get(0), getColIndice("Rack"));

				String hora = TempoUtil.getCurrentTime();
				String data = TempoUtil.getCurrentDateBr();
				
				if (ParametrosGerais.isAgruparGuiasInterface()) {
					// With grouping enabled, the branch and request are taken from "Código Temp."
					// instead.
					req_codigo = (String)tabelaExames.getValueAt(linhas.get(0), getColIndice("Código Temp."));
				}
				String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
				// The interface code is read from the originally selected row, not the first
				// matched row.
				String int_codigo = (String)tabelaExames.getValueAt(row, getColIndice("Interface"));
				req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());
				
				// Curve path, taken when at least one child tube was found.
				if (examesCurva.isEmpty() == false) {
					ConfiguracaoSerial c = equipamento.getSelectedTab().getConfiguracaoPorta(fil_codigo, int_codigo);
					InterfaceListener lis = null;
					if (c != null && c.getInterfacementoListener() != null
							&& c.getInterfacementoListener() instanceof InterfaceListener) {
						lis = (InterfaceListener) c.getInterfacementoListener();
					}
					
					// deve enviar o mesmo exame, com cde de repetição (campo urgência igual a 'A')
					for (String key: examesCurva.keySet()) {
						
						// One request per child tube. The tube argument is the child tube, and the
						// exam sent is the first row's "Exame" column, trimmed, rather than the
						// accumulated list.
						String resposta = equipamento.enviarRequisicao(pac_nome, pac_sexo,
								pac_idade, data, hora, rack, null, fil_codigo, int_codigo,
								req_codigo, mco_codigo, examesCurva.get(key), exame.trim(), "A");
						
						// After each send, the ASCII ACK character (6) is fed to the port listener
						// six times, as if received from the port.
						char ack = (char)6;
						if (lis != null) {
							lis.handShakeCharReceived(ack);
							lis.handShakeCharReceived(ack);
							lis.handShakeCharReceived(ack);
							lis.handShakeCharReceived(ack);
							lis.handShakeCharReceived(ack);
							lis.handShakeCharReceived(ack);
						}
						if (resposta != null) {
							equipamento.novaMensagem(
									resposta,
									0,
									(resposta.startsWith("Erro") ? 5000 : 10000));
						}
						
						// Polls every 4 seconds until the listener stops sending, so the next
						// child-tube request starts only after the current one.
						if (lis != null) {
							while (lis.isEnviando() == true) {
								Thread.sleep(4000);
							}
						}
					}
					
					
				} else {
					// Without child tubes, all collected exams go in one request on the row's own
					// tube, with urgency "A".
					String resposta = equipamento.enviarRequisicao(pac_nome, pac_sexo,
							pac_idade, data, hora, rack, null, fil_codigo, int_codigo,
							req_codigo, mco_codigo, rec_codigo, exames.trim(), "A");
	
					if (resposta != null) {
						equipamento.novaMensagem(
								resposta,
								0,
								(resposta.startsWith("Erro") ? 5000 : 10000));
					}
				}
				
				// Each matched row is reloaded, then the tab is revalidated and repainted.
				for (Integer i : linhas) {
					reloadLinha(i);
				}
				

				revalidate();

				repaint();
			} catch (Exception ex) {
				// Any failure, including SQL errors and interrupted waits, is shown in a dialog.
				ErrorLogger.mostraMensagem(parent, ex.getMessage(),
						ex.getStackTrace());
			}
		}

	}

}
