/*
 * Receives HumalytePlus3 result lines from the serial port and writes them into the exam records
 * of the matching requisition. It also marks exams as sent when requisitions go out. dataChanged
 * takes each complete line from the port buffer and passes it to parse. parse reads the tube code,
 * resolves filial, requisition and tube, then stores the potassium, sodium, chloride, calcium and
 * pH results and the device flags for each exam BDUtil returns for that tube. Both paths reach the
 * database through Statements from Conexao and tell listeners through the fire* events so the
 * table refreshes.
 */
package evtevex.laboratorio.interfaceamento.interfaces.humalyteplus3;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.Exame;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.interfaceamento.util.TestesInterface;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.Statement;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

public class InterfaceListener extends AbstractInterfaceamentoListener {

	/**
	 * Length of the tube code taken from the end of the device id: the filial, requisition and
	 * tube digit counts added together, e.g. 2 + 6 + 2 = 10.
	 */
	private static final Integer DIGITOS_CODIGO_TUBO = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
	private static final String NOME_EXAME = "";

	@Override
	public String enviarRequisicao(String pacNome, String pacSexo, String pacIdade, String data, String hora, String rackposition,
			String prioridade, String filCodigo, String intCodigo, String reqCodigo, String mcoCodigo, String recCodigo, String exames, String acao,
			HashMap<String, String> mapaParametros) {
		try {
			Statement st = Conexao.getStatement();
			String result = null;
			// Each space-separated exam code has its situation read and rewritten: below 2 becomes
			// 1, 2 or above becomes 3, e.g. 0 -> 1 and 2 -> 3.
			for (String exame : exames.split(" ")) {
				int situacao = getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame, mcoCodigo, recCodigo);
					atualizarSituacaoExame(st, filCodigo, reqCodigo, recCodigo, exame, mcoCodigo, intCodigo, null,
							(situacao < 2) ? 1 : 3);
			}
			// The statement is closed and Conexao.arquivaSQL called only after every exam is
			// updated; the table refresh and the success message follow.
			Conexao.fecharStatement(st);
			Conexao.arquivaSQL();
			fireAtualizarTabela();
			fireMensagemEnviada("Pedido(s) enviado(s) com sucesso para " + pacNome, 0, 10000);
			result = "Enviando requisição de " + pacNome;
			
			return result;
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
			return null;
		}
	}
	
	@Override
	public void dataChanged() {
		try {
			// Takes from the port buffer the text up to the LINE terminator given by getMsgEnd; an
			// empty result means no complete line is waiting.
			String message = getPortaCOM().removeInputString(getMsgEnd());

			if (Funcoes.textoVazio(message) == false) {
				parse(message);

				// The recursive call drains further lines that arrived in the same read, one parse
				// per line, until the buffer is empty.
				if (getPortaCOM().getInputString().length() > 0) {
					dataChanged();
				}
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Falha na comunicação com o aparelho", e.getStackTrace());
		}
	}
	
	@Override
	public String parse(String message) {
		// DadosHumalytePlus3DTO splits the raw line into id, flags and the five results read
		// below.
		DadosHumalytePlus3DTO dto = new DadosHumalytePlus3DTO(message);
				
		String tuboId = dto.getId();

		// Ids shorter than the tube code length are rejected with an event and an empty return.
		if(tuboId.length() < DIGITOS_CODIGO_TUBO) {
			fireExcecaoEncontrada("Mensagem fora do padrão.");
			return "";
		}
		
		// Only the trailing digits are kept, so any leading characters of the id are ignored.
		tuboId = tuboId.substring(tuboId.length() - DIGITOS_CODIGO_TUBO);
		
		if (tuboId != null && Funcoes.isNumeric(tuboId)) {
			Statement st = Conexao.getStatement();
			Statement st2 = Conexao.getStatement();

			try {
				// The tube code is laid out as filial, then requisition, then tube. With digit
				// counts 2, 6 and 2, the code 0112345603 gives filial 01, requisition 123456 and
				// tube 03.
				String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
				String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
				String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
				reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
				reqCodigo = reqCodigo.substring(reqCodigo.length() - ParametrosGerais.getDigitosTuboRequisicao());
				
				// When DescritorCodigoEtiqueta returns a descriptor for the code, its filial,
				// requisition and tube replace the positional split, zero-padded to the configured
				// widths.
				DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(tuboId);
				if(etiqueta != null) {
					filCodigo = Funcoes.preencheZero(etiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
					reqCodigo = Funcoes.preencheZero(etiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
					recCodigo = Funcoes.preencheZero(etiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
				}

				// Without an interface code for this tube the results cannot be placed; this early
				// return still runs the finally block that closes both statements.
				String intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, NOME_EXAME);
				if (intCodigo == null) {
					fireExcecaoEncontrada("Interfaceamento do exame não encontrado para requisição " + filCodigo + " " + reqCodigo + " " + recCodigo);
					return "";
				}
				
				Map<String, Object> dados = new HashMap<>();
				// The flag descriptions from the device are shared by every exam of the tube.
				List<String> flags = new ArrayList<>(dto.getFlags().values());
				List<BDExame> exames = BDUtil.getReqExamesMultGuia(filCodigo, intCodigo, reqCodigo, recCodigo);
				
				// dados is refilled for each exam, so keys from an earlier exam do not carry
				// over to later ones. Decimal points become commas.
				for (BDExame exa : exames) {
					dados = new HashMap<>();
					// Situation 3 stores the values under repeticao_ keys; any other situation
					// stores them under the plain K, Na, CL, CA and pH keys.
					if (exa.getSituacao().intValue() == 3) {
						dados.put("repeticao_K", dto.getResultPotassio().replace(".", ","));
						dados.put("repeticao_Na", dto.getResultSodio().replace(".", ","));
						dados.put("repeticao_CL", dto.getResultCloreto().replace(".", ","));
						dados.put("repeticao_CA", dto.getResultCalcio().replace(".", ","));
						dados.put("repeticao_pH", dto.getResultPh().replace(".", ","));
					} else {
						dados.put("K", dto.getResultPotassio().replace(".", ","));
						dados.put("Na", dto.getResultSodio().replace(".", ","));
						dados.put("CL", dto.getResultCloreto().replace(".", ","));
						dados.put("CA", dto.getResultCalcio().replace(".", ","));
						dados.put("pH", dto.getResultPh().replace(".", ","));
					}

					atualizarDadosExame(st, st2, filCodigo, reqCodigo, recCodigo, exa.getExame(), exa.getMaterial(),
							intCodigo, dados, flags);
					
					// For situation 3 an Exame is built for the exam and its flags are replaced by
					// the device flags. The flag list is saved under "flag" as XML with HTML
					// entities escaped, and the whole value map is written back as XML through
					// BDUtil.setExmXmlValores.
					if (exa.getSituacao().intValue() == 3) {
						Exame exame = new Exame(filCodigo, intCodigo, reqCodigo, exa.getExame(), exa.getMaterial(), recCodigo);
						exame.getFlags().clear();
						exame.getFlags().addAll(flags);
						exame.getDados().put("flag", StringUtil.tratarEntidadesHTML(StringUtil.getXMLDeList(flags)));

						String ierXmlvalores = StringUtil.getXMLDeMap(exame.getDados());
						BDUtil.setExmXmlValores(st, filCodigo, intCodigo, reqCodigo, exa.getExame(), exa.getMaterial(), recCodigo, ierXmlvalores);
					}
				}
				fireAtualizarTabela();
			} catch (Exception e) {
				e.printStackTrace();
				fireExcecaoEncontrada("Erro ao efetuar o parse da mensagem");
				return "Erro ao efetuar o parse da mensagem";
			} finally {
				Conexao.fecharStatement(st, st2);
			}
		} else {
			fireExcecaoEncontrada("Resultados recebidos para requisição não existente ou não interfaceada: " + tuboId);
			return null;
		}
		
		return null;
	}

	@Override
	public void fcTimedOut(EventObject e) throws Exception {
	}

	@Override
	public void teste() {
		// Manual test: builds a sample device line around the requisition the user types, passes
		// it through TestesInterface.arruma and parses it as if it had been received.
		String requisicao = JOptionPane.showInputDialog(null, "Informe a requisição");
		if (!Funcoes.textoVazio(requisicao)) {
			StringBuilder sb = new StringBuilder();
			sb.append("002[SP][SP]000000"+requisicao+"[SP][SP]039[SP]5.00[SP]148.5[SP]105.4[SP]0.00[SP]0.00[SP][SP][SP]0.0[LINE]");
			parse(TestesInterface.arruma(sb.toString()));
		}
	}
	
	@Override
	public void handShakeCharReceived(char c) {
	}

	@Override
	public String getMsgEnd() {
		// Each message ends at the LINE character; dataChanged splits the buffer on it.
		return String.valueOf(LINE);
	}

	@Override
	public String getMsgStart() {
		return null;
	}

	/**
	 * Only the overload that takes the parameter map does any work; this one returns null.
	 */
	@Override
	public String enviarRequisicao(String pacNome, String pacSexo, String pacIdade, String data, String hora, String rackposition, String prioridade, String filCodigo, String intCodigo, String reqCodigo,
			String mcoCodigo, String recCodigo, String exames, String acao) {
		
		return null;
	}

}
