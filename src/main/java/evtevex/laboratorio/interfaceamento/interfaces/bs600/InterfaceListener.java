/*
 * Turns ORU^R01 result messages from the BS-600 analyzer into exam results in the database. A
 * message is either handled at once by messageOruR01Recebida, which then sends an accepted
 * acknowledgement, or queued through addListaRecebimento for a worker thread. Both paths end in
 * processaMensagem. It splits the tube code, finds the interface and exam for each OBX
 * observation, writes the value into a first-result or repetition field, and commits once per
 * message.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bs600;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.configuracao.EquipamentoFilial;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.ErrorCondition;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageAckR01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOruR01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsa;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx;
import evtevex.laboratorio.interfaceamento.util.TestesInterface;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InterfaceListener extends evtevex.laboratorio.interfaceamento.interfaces.bs400.InterfaceListener {

	/**
	 * Worker that drains queued messages; once finished it cannot be started again, so
	 * restartThreadRecebimento replaces it.
	 */
	private ThreadRecebimento threadRecebimento = new ThreadRecebimento();

	/**
	 * Construtor
	 */
	public InterfaceListener() {
		super("BS-600");
	}

	@Override
	protected void messageOruR01Recebida(MessageOruR01 oruR01) {
		// Errors are caught inside processaMensagem, so the acknowledgement below is always sent
		// as accepted. It echoes the sender's acknowledgement type and replies under its message
		// control id.
		processaMensagem(oruR01);
		MessageAckR01 ackR01 = new MessageAckR01();
		ackR01.getMsh().setApplicationAckType(oruR01.getMsh().getApplicationAckType());
		ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
		ackR01.getMsa().setTextMessage("Mensagem aceita");
		ackR01.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);
		enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
	}
	
	/**
	 * Both statements serve the situation query and the update, and are closed in the finally
	 * block on every exit, including the early return for a bad tube code.
	 */
	private void processaMensagem(MessageOruR01 oruR01) {
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		String tuboId;
		String filCodigo;
		String reqCodigo;
		String recCodigo;
		try {
			String intCodigo;
			
			// Expected tube code length. With 2 branch, 7 requisition and 3 tube digits it is 12,
			// so "010005475204" splits into "01", "0005475" and "204".
			int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial()+ 
				ParametrosGerais.getDigitosTuboRequisicao()+ParametrosGerais.getDigitosTuboTubo();

			tuboId = oruR01.getObr().getPlacerOrderNumber();
			// A rejected code only raises an exception event and returns; nothing is written, and
			// neither commit nor rollback runs.
			if (tuboId == null || tuboId.length() != digitosCodigoTubo || !Funcoes.isNumeric(tuboId)) {
				fireExcecaoEncontrada(String.format("Amostra fora do padrão utilizado ou amostra passada manualmente %s", tuboId));
				return;
			}
			filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
			reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
			recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
			reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
			// When a label descriptor is found, its branch, requisition and tube values replace
			// the positional split, each zero-padded to the configured width.
			DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(tuboId);
			if (etiqueta != null) {
				filCodigo = Funcoes.preencheZero(etiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
				reqCodigo = Funcoes.preencheZero(etiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
				recCodigo = Funcoes.preencheZero(etiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());				
			}
			for (MessageSegmentObx obx : oruR01.getObxList()) {

				// The OBX observation id serves as the alternative exam code in every lookup
				// below.
				String emiAlternativo = String.valueOf(obx.getObservationId());

				intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, emiAlternativo);
				if (intCodigo == null) {
					// Fallback when the inherited lookup finds no interface: every configured
					// equipment is queried for a row of this sample in situation 3. The loops do
					// not stop on a hit, so the last matching equipment wins.
					for (ConfiguracaoSerial c : Variaveis.equipamentos) {
						for (EquipamentoFilial f : c.getEquipamentos()) {
							System.out.println("Buscando para equipamento: "+f.getEquipamento());
							StringBuilder buf = new StringBuilder();
							buf.append("select int_codigo from interfaceexamerequisicao ");
							buf.append("where fil_codigo = ").append(filCodigo);
							buf.append("  and int_codigo = ").append(f.getEquipamento());
							buf.append("  and req_codigo = ").append(reqCodigo); 
							buf.append("  and rec_codigo = ").append(recCodigo); 
							buf.append("  and ier_situacao = ").append(3); 
							Statement stTemp = Conexao.getStatement();
							ResultSet rs = Conexao.executeQuery(stTemp, buf.toString());
							if (rs.next()) {
								intCodigo = rs.getString("int_codigo");
							}
							Conexao.fecharStatement(stTemp);
						}
					}						
				}
				if (intCodigo != null) {
					ExameMaterial exame = getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, emiAlternativo);
					if (exame != null) {
						Map<String, Object> dados = new HashMap<String, Object>();
						List<String> flags = new ArrayList<String>();
						if (obx.getAbnormalFlag() != null) {
							flags.add(obx.getAbnormalFlag().toString());
						}
						// The current situation picks the target field: below 3 it is the first
						// result, from 3 up it is the repetition field.
						int sit = getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);
						String campo = "resultado_quantitativo";
						String resultado = "";
						// resultados sem unidade sao ignorados
						if (Funcoes.textoVazio(obx.getUnits())) {
							// Moves on to the next observation without raising an exception event.
							continue;
						}
						// Numeric values are rounded by the exam's rules and stored with a comma,
						// so 54.72 becomes "54,72". String values are kept as sent; any other type
						// leaves an empty value in the quantitative field.
						switch (obx.getValueType()) {
						case NUMERIC:
							campo = sit < 3 ? 
									"resultado_quantitativo" :	"repeticao_quantitativo";
							resultado = obx.getObservationValue();
							resultado = arrendondaValor(resultado, filCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), intCodigo);
								//usa a virgula
							resultado = resultado.replace('.', ',');
							break;
						case STRING:
							campo = sit < 3 ? 
									"resultado_qualitativo" : "repeticao_qualitativo";
							resultado = obx.getObservationValue();
							break;
						default:
							break;
						}
						System.out.println(String.format(
					"situacao = %s, filCodigo = %s, reqCodigo = %s, recCodigo = %s, exame.getNomeExame() = %s, exame.getCodigoMaterial() = %s, intCodigo = %s, emiAlternativo  = %s", 
							sit, filCodigo, reqCodigo, recCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), intCodigo, emiAlternativo));
						// Only situations 0, 1, 3 and 5 are written; a value in any other
						// situation, such as 2 or 4, is dropped without an exception event.
						if (	sit == 3 ||
								sit == 5 ||
								sit == 1 ||
								sit == 0) {
							dados.put(campo, resultado);
							atualizarDadosExame(st, st2, filCodigo, reqCodigo, recCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), intCodigo, dados);
						}
					} else {
						fireExcecaoEncontrada(String.format("Exame não localizado ou já exportado na interface id %s %s %s alternativo %s",
															filCodigo, reqCodigo, recCodigo, emiAlternativo));
					}
				} else {
					fireExcecaoEncontrada(String.format("Amostra não localizada na interface id %s %s %s alternativo %s",
														filCodigo, reqCodigo, recCodigo, emiAlternativo));
				}
			}
	        // Commits all updates for the message in one step, then refreshes the table.
	        Conexao.arquivaSQL();
	        fireAtualizarTabela();
		} catch (Exception e) {
            // Rolls back the whole message; a failing rollback is ignored so that the original
            // error is still shown.
            try {
                Conexao.anulaSQL();
            } catch (Exception e1) {}
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
		} finally {
			Conexao.fecharStatement(st, st2);
		}		
	}
	
	@Override
	public void addListaRecebimento(MessageOruR01 message) {
		threadRecebimento.addListaRecebimento(message);
	}
	
	@Override
	public void restartThreadRecebimento() {
		// A Thread can be started only once. A worker that is not alive, whether finished or never
		// started, is swapped for a new one that receives the pending messages before start.
		if (threadRecebimento == null || threadRecebimento.isInterrupted() || !threadRecebimento.isAlive()) {
			if (threadRecebimento != null && !threadRecebimento.isAlive()) {
				ArrayList<MessageOruR01> lista = threadRecebimento.getListaRecebimento();
				threadRecebimento = new ThreadRecebimento();
				threadRecebimento.addListaRecebimentos(lista);
			}
			if (threadRecebimento != null) {
				threadRecebimento.start();
			}
		}
	}
	
	class ThreadRecebimento extends Thread {

		/**
		 * Pending messages; every change locks on the list itself, while getListaRecebimento hands
		 * out the live list without locking.
		 */
		private ArrayList<MessageOruR01> listaRecebimento = new ArrayList<MessageOruR01>();
		
		public ArrayList<MessageOruR01> getListaRecebimento() {
			return listaRecebimento;
		}

		public void addListaRecebimento(MessageOruR01 message) {
			synchronized (listaRecebimento) {
				listaRecebimento.add(message);
			}
		}
		
		public void addListaRecebimentos(ArrayList<MessageOruR01> messages) {
			synchronized (listaRecebimento) {
				listaRecebimento.addAll(messages);
			}
		}
		
		/**
		 * Removes in arrival order; returns null when the list is empty, which ends the run loop.
		 */
		private MessageOruR01 proximaMensagem() {
			synchronized (listaRecebimento) {
				return listaRecebimento.isEmpty() ? null : listaRecebimento.remove(0);
			}
		}
		
		/**
		 * Pauses 450 ms after each message and exits as soon as the queue is empty, so messages
		 * queued later wait for the next restart. At the end it refreshes the table unless a
		 * closing export is in progress. Any exception is printed and ends the thread.
		 */
		public void run() {
			try {
				MessageOruR01 message;
				while ((message = proximaMensagem()) != null) {
					processaMensagem(message);
					sleep(450);
				}
				if (!equipamento.getStatusFecharInterfaceamento().isExportando()) {
					fireAtualizarTabela();
				}
			} catch (InterruptedException err) {
				err.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/*------------------------------------------------------------------------------------------------/
	/								M E T O D O 	D E 	T E S T E 										/
	/-------------------------------------------------------------------------------------------------*/
	@Override
	public void teste() {
		String[] reqs = {"010005475204"};
		
		for (String req : reqs) {
			bs380Result(req, false);
		}
		
	}
	
	/**
	 * Simulates a query and its acknowledgement; the bracketed tokens such as [CR] go through
	 * TestesInterface.arruma before parse.
	 */
	private void bs380Query(String tubo) {
		StringBuilder tmp = new StringBuilder();
		tmp.append("[SB]MSH|^~\\&|Mindray|BS-200|||20121114174828||QRY^Q02|434|P|2.3.1||||0||ASCII|||[CR]");
		tmp.append("QRD|20121114174848|R|D|139|||RD|").append(tubo).append("|OTH|||T|[CR]");
		tmp.append("QRF|BS-200|20121114174828|20121114174828|||RCT|COR|ALL||[CR][EB][CR]");		
		parse(TestesInterface.arruma(tmp.toString()));
		
		tmp.setLength(0);
		tmp.append("[SB]MSH|^~\\&|Mindray|BS-200|||20121114174828||ACK^Q03|434|P|2.3.1||||0||ASCII|||[CR]");
		tmp.append("MSA|AA|434|Message[SP]accepted|||0|[CR]ERR|0|[CR][EB][CR]");		
		parse(TestesInterface.arruma(tmp.toString()));
	}
	
	/**
	 * Puts the tube code in the OBR placer order number, next to nine numeric observations; the
	 * last three have no observation id. With isCurva true, nothing is parsed.
	 */
	private void bs380Result(String tubo, boolean isCurva) {
		StringBuilder tmp = new StringBuilder();
		tmp.setLength(0);
		tmp.append("[SB]MSH|^~\\&|||||20170629101826||ORU^R01|4|P|2.3.1||||0||ASCII|||[CR]");
		tmp.append("PID|4|||||||O|||||||||||||||||||||||[CR]");
		tmp.append("OBR|4|"+tubo+"|3|^|N|20170629100552|20170629100449|20170629100449||1^3||||20170629100449|Soro|||||||||||||||||||||||||||||||||[CR]");
		tmp.append("OBX|1|NM|103|ALT[SP]/[SP]TGP[SP]BIOCLIN|54.716337|U/L|-|N|||F||54.716337|20170629101650|||0|[CR]");
		tmp.append("OBX|2|NM|104|AST[SP]/[SP][SP]TGO[SP]BIOCLIN|36.231521|U/L|-|N|||F||36.231521|20170629101656|||0|[CR]");
		tmp.append("OBX|3|NM|108|COLESTEROL[SP]BIOCLIN|180.628363|mg/dL|-|N|||F||180.628363|20170629101756|||0|[CR]");
		tmp.append("OBX|4|NM|113|GAMA[SP]GT[SP]BIOCLIN|45.862417|U/L|-|N|||F||45.862417|20170629101708|||0|[CR]");
		tmp.append("OBX|5|NM|115|HDL[SP]DIALAB|45.559952|mg/dL|-|N|||F||45.559952|20170629101826|||0|[CR]");
		tmp.append("OBX|6|NM|121|TRIGLICERIDIOS[SP]BIOCLIN|97.446762|mg/dL|-|N|||F||97.446762|20170629101814|||0|[CR]");
		tmp.append("OBX|7|NM||LDL|115.600000|mg/dL|-|N|||F||115.600000|||||[CR]");
		tmp.append("OBX|8|NM||LIP[SP]TOTAIS|746.340000|mg/dL|-|N|||F||746.340000|||||[CR]");
		tmp.append("OBX|9|NM||COL[SP]NAO[SP]HDL|135.000000|mg/dL|-|N|||F||135.000000|||||[CR]");
		tmp.append("[EB][CR]");
		if (!isCurva) {
			parse(TestesInterface.arruma(tmp.toString()));
		}
	}
}
