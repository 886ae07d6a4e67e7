/*
 * Sends one row of the not-sent exams table to the equipment: transmiteExames reads the row's
 * cells by column header, splits the filial prefix off the request code and calls the equipment's
 * enviarRequisicao, passing a parameter map only when a support code is present. It then shows any
 * returned text, records an error line when asked to, and reloads both tabs.
 */
package evtevex.laboratorio.interfaceamento.interfaces.xevotqabsolute;

import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.util.Funcoes;
import evtevex.util.TempoUtil;
import evtevex.util.logger.ErrorLogger;

import java.util.HashMap;

import javax.swing.JFrame;

public class AbaNaoEnviados extends AbaDefaultNaoEnviados {

	public AbaNaoEnviados(JFrame parent, AbstractInterfaceamento equip) {
		super(parent, equip);
	}

	@Override
	public void transmiteExames(int row, String exames) {
		// A negative row means nothing is selected, and an empty table has no row to read, so both
		// cases return without sending.
		if (row < 0 || tabelaExames.getRowCount() == 0) {
			return;
		}
		
		String req_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Código"));
		String rec_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Tubo"));
		String mco_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Cód. Mat."));

		String pac_sexo = (String) tabelaExames.getValueAt(row, getColIndice("S"));
		String pac_idade = (String) tabelaExames.getValueAt(row, getColIndice("Ide"));
		String pac_nome	= (String) tabelaExames.getValueAt(row, getColIndice("Paciente"));
		
		String codigoApoiado = "";
		HashMap<String, String> parametro = new HashMap<String, String>();
		// The support code is optional: a null cell or empty text leaves the map empty and selects
		// the shorter call below.
		if (tabelaExames.getValueAt(row, getColIndice("Cod. Apoiado")) != null) {
			codigoApoiado = (String) tabelaExames.getValueAt(row, getColIndice("Cod. Apoiado"));
			if (!Funcoes.textoVazio(codigoApoiado)) {
				parametro.put("codigoApoiado", codigoApoiado);
			}
		}
		
		String pac_exames;			
		if (Funcoes.textoVazio(exames)) {
			pac_exames = (String) tabelaExames.getValueAt(row, getColIndice("Exame"));
		} else {
			pac_exames = exames;
		}
		
		String hora = TempoUtil.getCurrentTime();
		String data = TempoUtil.getCurrentDateBr();
		String rackpos = (String) tabelaExames.getValueAt(row, getColIndice("Rack"));
		
		/*
		 * Analisa o código da filial
		 */
		String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
		
		/*
		 * Recupera interface de comunicação por tipo de exame
		 */
		String int_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Interface"));
		// This runs only after fil_codigo has been read from the full code. With two filial
		// digits, "0112345" gives filial "01" and request "12345".
		req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());
			
		try {	
			String resposta = "";
			if (!Funcoes.textoVazio(codigoApoiado)) {
				resposta = equipamento.enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora,
						rackpos, null, fil_codigo, int_codigo, req_codigo,
						mco_codigo, rec_codigo, pac_exames, "N", parametro);
			} else {
				resposta = equipamento.enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora,
						rackpos, null, fil_codigo, int_codigo, req_codigo,
						mco_codigo, rec_codigo, pac_exames, "N");	
			}
			if (resposta != null) {
				// Texts starting with "Erro" stay 5 seconds and others 10 seconds. The error-line
				// check below uses indexOf, so "Erro" anywhere in the text counts.
				equipamento.novaMensagem(resposta, 0, resposta.startsWith("Erro") ? 5000 : 10000);  
				if (resposta.indexOf("Erro") >= 0) {
					if (equipamento.configuracao.getPularLinhaErroAutoenvio()) {
						String req = fil_codigo + req_codigo;
						// Rebuilds the full label from the filial, the request and the tube
						// zero-padded to the configured tube width.
						req += Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());
						equipamento.addLinhaErro(req, pac_exames);
					}
				}
			}
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(parent, ex.getMessage(), ex.getStackTrace(), "AbaNaoEnviados");
		} finally {
			try {
				// Runs in finally, so both tabs are refreshed even after an exception. The
				// interrupt flag is restored if the pause is cut short.
				reloadExames();
				equipamento.getAbaPendentes().reloadExames();
				Thread.sleep(100);
			} catch (InterruptedException ie) {
				Thread.currentThread().interrupt();
			}
		}	
	}
}
