/*
 * Receives data from the port and drives the request exchange. dataChanged runs on the Swing event
 * thread. A one-character input is handled as an SOH or ENQ signal. Longer input goes through
 * removeInputString(getMsgEnd()) and, when that yields text, is queued with addListaRecebimento.
 * recordFound answers each record with ACK, splits it into a map keyed by line prefix and branches
 * on the packet name: RESULT goes to parseRecord, FILE appends a tube code to hostList, and END
 * writes SOH when codes are pending. Each later ENQ makes tratarEnquiry send the oldest queued
 * code through enviarProximaRequisicao.
 */
package evtevex.laboratorio.interfaceamento.interfaces.pentra120;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.abx.InterfaceABXListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.TempoUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.SwingUtilities;

public class InterfaceListener extends InterfaceABXListener {
	
	/**
	 * Tube codes taken from FILE packets and not yet sent; recordFound appends to the end and
	 * enviarProximaRequisicao removes from the front, one per ENQ.
	 */
	private List<String> hostList = new ArrayList<String>();
	
	@Override
	public void dataChanged() {
		
		// The whole handler is deferred with invokeLater, so reading the port and registering the
		// message happen on the Swing event thread, not on the caller's thread.
		final Runnable run = new Runnable() {
			@Override
			public void run() {
				try {
					// Any other single character is still cleared but matches neither branch, so
					// it is silently dropped.
					if (getPortaCOM().getInputString().length() == 1) {
						//quando o tamanho da mensagem é 1, significa que ele enviou um 
						//ENQ ou um SOH. 
						String msg = getPortaCOM().getInputString();
						// Clearing before dispatch keeps the control character from being read
						// again as the start of the next message.
						getPortaCOM().clearInputString();
						if (msg.equalsIgnoreCase(String.valueOf(SOH))) {
							tratarSOH();
						} else if (msg.equalsIgnoreCase(String.valueOf(ENQ))) {
							tratarEnquiry();
						}
					} else {
						String message = getPortaCOM().removeInputString(getMsgEnd());
			
						// An empty result is treated as an incomplete frame: nothing is queued and
						// aguardarProximoFrame waits for more input.
						if (!message.equals("")) {
							//-------------------------------------------------------------
							// Registra mensagem na tabela de transmissão de dados
							//-------------------------------------------------------------
							addListaRecebimento(message);
							restartThreadRecebimento();
						} else {
							aguardarProximoFrame();
						}
					}
				} catch (Exception ex) {
					ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractABXInterfaceamento: evento de dados recebidos");
					fireMensagemEnviada("Erro ao receber dados do equipamento: " + ex.getMessage(), 1, 5000);
					try {
						// Conexao.anulaSQL runs after any failure, and its own SQLException is
						// ignored so the error already shown is the one reported.
						Conexao.anulaSQL();
					} catch (SQLException e) { }
				}
			}
		};
		SwingUtilities.invokeLater(run);
	}
	
	@Override
	public void recordFound(String record) throws Exception {
		
		//a mensagem 06 é enviada apenas para ele continuar a
		//interfaceação. nâo faz parte da requisição.
		getPortaCOM().write(String.valueOf(ACK));
		
		// Lines are split on CR. The first character of each line is the key and the text from
		// index 2 on is the value, skipping one separator character. Example: "u 0123" gives key
		// "u" and value "0123". Lines of one or two characters map to "", and a repeated key keeps
		// only its last value.
		final StringTokenizer stks = new StringTokenizer(record, String.valueOf(CR));
		
		final HashMap<String, Object>
		lines	= new HashMap<String, Object>();
		
		while (stks.hasMoreTokens()) {
			final String 
			token 		= stks.nextToken();
			final String
			cmd			= token.substring(0, 1);
			String
			value 		= "";
			
			if (token.length() > 2) {
				value 	= token.substring(2, token.length());
			}
			lines.put(cmd, value);
		}
		
		final String
		dataPacket	= (String) lines.get(String.valueOf('\u00ff'));
		// Packet names are matched with trailing spaces to eight characters, so an unpadded
		// "RESULT" would match none of the branches.
		if (dataPacket.equalsIgnoreCase("RESULT  ")) {
			String
			type		= (String) lines.get(String.valueOf(anlysisType));
			
			// When the anlysisType line is missing or blank, the "€" line is used instead; if that
			// fails too, an exception is reported and parseRecord is not called.
			if (type == null || type.trim().isEmpty()) {
				type = lines.get("€") != null ? lines.get("€").toString() : null;
			}
			
			if (type == null || type.trim().isEmpty()) {
				fireExcecaoEncontrada("ANLYSIS_TYPE (" + anlysisType + ") não encontrado");
			} else {
				final String
				record_type	= getRecordTypeIdentifier(type);
				parseRecord(record_type, lines);
			}
		} else if (dataPacket.equalsIgnoreCase("FILE    ")) {
			String
			req			= (String) lines.get(String.valueOf('u'));
			// Trimmed here so the fixed digit counts used in enviarProximaRequisicao split the
			// code from its first character.
			hostList.add(req.trim());
		} else if (dataPacket.equalsIgnoreCase("END     ") && hostList.size() > 0) {
			// SOH is written only when codes are pending; an END with an empty list sends nothing.
			getPortaCOM().write(String.valueOf(SOH));
		}
	}
	
	/**
	 * Removes the oldest code and splits it by the configured digit counts. With 2 branch and 8
	 * request digits, "012345678910" gives branch "01", request "23456789" and tube "10". The code
	 * leaves the list before any lookup, so a code that fails here is not retried.
	 */
	private void enviarProximaRequisicao() {
		if (hostList.size() > 0) {
			try {
				String
				req			= hostList.remove(0),
				fil_codigo	= req.substring(0, ParametrosGerais.getDigitosTuboFilial()),
				req_codigo	= req.substring(ParametrosGerais.getDigitosTuboFilial()),
				rec_codigo	= req_codigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
				
				req_codigo		= req_codigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
				
				Object[] linha = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_NAOENVIADOS);
				
				PanelAbaAbstrata 
				aba = equipamento.getTab(0);
				
				String
				exames = "";
				
				if (linha != null) {
					// The not-sent tab contributes only the matched row's exam column, while the
					// pending tab contributes the exams of every row for the same tube, joined
					// with spaces.
					exames = (String) linha[aba.getColIndice("Exame")];
				} else {
					linha = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
					aba = equipamento.getTab(1);
					
					if (linha != null) {
						exames = exames + " ";
						List<Object[]> 
						reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
						for (Object[] r : reqs) {
							exames += (String) r[aba.getColIndice("Exame")] + " ";
						}
						exames = exames.trim();
					}
				}
				
				if (linha == null || exames.trim().length() <= 0) {
					fireExcecaoEncontrada("Não foi possível encontrar a interface para a requisição: " + fil_codigo + " " + req_codigo + " " + rec_codigo);
				} else {
					
					String
					mco_codigo	= (String) linha[aba.getColIndice("Cód. Mat.")],
					int_codigo	= (String) linha[aba.getColIndice("Interface")],
					pac_nome	= (String) linha[aba.getColIndice("Paciente")],
					pac_idade	= (String) linha[aba.getColIndice("Ide")],
					pac_sexo	= (String) linha[aba.getColIndice("S")],
					data		= TempoUtil.getCurrentDateBr(),
					hora		= TempoUtil.getCurrentTime(),
					exa_codigo	= exames.split(" ")[0],
					
					emi_alternativo	= BDUtil.getExmCodigoAlternativo(fil_codigo, exa_codigo, mco_codigo, int_codigo),
					
					acao = "N";
					ExameMaterial 
					exame = getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);
					
					if (exame == null) {
						fireExcecaoEncontrada("Nenhum exame foi encontrado para a requisição: " + fil_codigo + " " + req_codigo + " " + rec_codigo + " " + emi_alternativo);
					} else {
						// The alternative code goes in the pac_exames position, with rack position
						// and priority left null and action "N"; exame is used only to check that
						// the exam exists.
						enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, null, null, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, emi_alternativo, acao);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Pentra 120: envio de requisição");
				fireMensagemEnviada("Erro ao enviar requisição ao equipamento: " + e.getMessage(), 1, 5000);
			}
		}
	}
	
	@Override
	protected void tratarEnquiry() throws Exception {
		// An ENQ with no pending codes sends nothing.
		if (hostList.size() > 0) {
			enviarProximaRequisicao();
		}
	}
}
