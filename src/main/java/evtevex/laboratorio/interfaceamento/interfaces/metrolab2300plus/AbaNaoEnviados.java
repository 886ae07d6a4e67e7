/*
 * Sends one pending table row to the instrument, choosing the path by exam type. A row whose exam
 * text holds a space, or whose single exam BDUtil does not mark as a curve, goes through the
 * inherited send followed by a fixed pause. A curve exam instead pauses the auto-send timer, loads
 * each child tube's exams into the port's InterfaceListener, sends one request per tube, and waits
 * until the listener clears its curve flag before restarting the timer.
 */
package evtevex.laboratorio.interfaceamento.interfaces.metrolab2300plus;

import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.TempoUtil;
import evtevex.util.logger.ErrorLogger;

import java.util.List;

import javax.swing.JFrame;

/**
 * Definição da Aba dos exames que não foram enviados para o equipamento.
 *
 *
 */
public class AbaNaoEnviados extends AbaDefaultNaoEnviados {

	public AbaNaoEnviados(JFrame parent, AbstractInterfaceamento equip) {
		super(parent,equip);
	}

	/**
	 * Transmite exames para o equipamento.
	 */
	public void transmiteExames(int row, String exames) {
		// Does nothing for a negative row or an empty table.
		if((row >= 0) &&  (tabelaExames.getRowCount()>0)){
			String req_codigo = (String)tabelaExames.getValueAt(row,getColIndice("Código"));
			String rec_codigo = (String)tabelaExames.getValueAt(row,getColIndice("Tubo"));
			String mco_codigo = (String)tabelaExames.getValueAt(row,getColIndice("Cód. Mat."));
			String pac_sexo = (String)tabelaExames.getValueAt(row,getColIndice("S"));
			String pac_idade = (String)tabelaExames.getValueAt(row,getColIndice("Ide"));
			String pac_nome = (String)tabelaExames.getValueAt(row,getColIndice("Paciente"));
			String pac_exames;
			// An explicit exams argument overrides the row's Exame column; the column is read only
			// when the argument is empty.
			if(Funcoes.textoVazio(exames)){
				pac_exames = (String)tabelaExames.getValueAt(row,getColIndice("Exame"));
			}else{
				pac_exames = exames;
			}
			String hora = TempoUtil.getCurrentTime();
			String data = TempoUtil.getCurrentDateBr();
			String rackpos = (String)tabelaExames.getValueAt(row,getColIndice("Rack"));
			// The first getDigitosTuboFilial() characters of Código become fil_codigo and the rest
			// req_codigo: with 2 digits, "0112345" gives "01" and "12345". The prefix must be cut
			// before req_codigo is reassigned.
			String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
			String int_codigo = (String)tabelaExames.getValueAt(row,getColIndice("Interface"));
			req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());

			// This port configuration supplies both the listener that tracks curve state and the
			// XML variables read below; its listener must be an InterfaceListener or the cast
			// throws.
			ConfiguracaoSerial c = equipamento.getSelectedTab().getConfiguracaoPorta(fil_codigo, int_codigo);
			InterfaceListener lis = (InterfaceListener)c.getInterfacementoListener();
			InterfaceConfiguracao configuracao = new InterfaceConfiguracao();
			configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());
			String tempoEnvio = configuracao.getTempoDeEnvioParaCurvas().trim();
			
			// Busca tempo de envio
			if(Funcoes.textoVazio(tempoEnvio) || (!Funcoes.isNumeric(tempoEnvio))) {
				tempoEnvio = "2";
			}
			int time = Integer.parseInt(tempoEnvio) * 1000;
			boolean autoEnvioLigado = false;

			try {
				// After trim, any space means several exams in one string, and these never take
				// the curve path.
				if(pac_exames.trim().indexOf(" ")>0) {
					super.transmiteExames(row, pac_exames);
					Thread.sleep(time);
				}else {
					if(BDUtil.isExameCurva(fil_codigo, int_codigo, pac_exames.trim(), mco_codigo)) {
						// pausa timer
						autoEnvioLigado = equipamento.getStatusAutoEnvio().isRunning();
						if(autoEnvioLigado) {
							equipamento.getStatusAutoEnvio().stop();
						}

						// Examina exames-filhos.
						List<String> tubos = BDUtil.getExameDesmembradoTubos(fil_codigo, req_codigo, rec_codigo, pac_exames.trim(),mco_codigo, int_codigo);
						for (String rec_kodigo : tubos) {
							ExameMaterial[] exameFilho = BDUtil.getExameDesmembradosTubo(fil_codigo, req_codigo, rec_kodigo,int_codigo,mco_codigo);
							// Child exams come from the split-exam lookup, falling back to the
							// container's exam records when the lookup returns none.
							if ((exameFilho != null) && (exameFilho.length > 0)) {
								for (int i = 0; i < exameFilho.length; i++) {
									lis.addExameFilho(exameFilho[i].getNomeExame());
								}
							} else {
								exameFilho = BDUtil.getExameMaterialRecipiente(fil_codigo, req_codigo, rec_kodigo,int_codigo);
								for (int i = 0; i < exameFilho.length; i++) {
									lis.addExameFilho(exameFilho[i].getNomeExame());
								}
							}

							// Before each request the listener is told a curve is running and
							// which tube is the parent; the wait below lasts until the listener
							// resets that flag.
							lis.setCurva(true);
							lis.setTuboPai(rec_codigo);

							String resposta = equipamento.enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rackpos, null,fil_codigo, int_codigo, req_codigo, mco_codigo, rec_kodigo, pac_exames, "N");
							if(resposta != null) {
								// A reply shows for 5 s if it starts with Erro, else 10 s. When it
								// contains Erro and skipping error lines is set, fil_codigo,
								// req_codigo and the parent tube padded to getDigitosTuboTubo()
								// digits (with 3, "7" becomes "007") form the key recorded as an
								// error line.
								equipamento.novaMensagem(resposta, 0, resposta.startsWith("Erro") ? 5000 : 10000);
								if ((resposta.indexOf("Erro") >= 0) && equipamento.configuracao.getPularLinhaErroAutoenvio()) {
									String req = fil_codigo + req_codigo;
									req = req + Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());
									equipamento.addLinhaErro(req, pac_exames);
								}
							}

						}

						// Polls once a second on the calling thread until the listener reports the
						// curve finished.
						while (lis.isCurva()) {
							Thread.sleep(1000); 
						}

						// Se timer estava ligado, coloca novamente em ação.
						if(autoEnvioLigado) {
							equipamento.getStatusAutoEnvio().start();
						}
					}else {
						super.transmiteExames(row, pac_exames);
						Thread.sleep(time);
					}
				}
			} catch (Exception ex) {
				// On any failure the timer is restarted only if this method had stopped it and it
				// is still idle, then the error is shown.
				if(autoEnvioLigado && !equipamento.getStatusAutoEnvio().isRunning()) {
					equipamento.getStatusAutoEnvio().start();
				}
				ErrorLogger.mostraMensagem(parent, ex.getMessage(), ex.getStackTrace(), "AbaDefaultNaoEnviados (152)");
			}
		}
	}
}
