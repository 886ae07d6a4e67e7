/*
 * Links a serial device that reports electrolyte results to lab requisitions. Incoming text is cut
 * into messages at the LINE end marker. Each message is parsed into a DTO whose id ends with a
 * tube code, and the code is split into branch, requisition and tube. The five results are then
 * written to every exam of that requisition. The requisition-sending overload marks exams in the
 * database, and it decides whether later results are saved as first values or as repeats.
 */
package evtevex.laboratorio.interfaceamento.interfaces.humalyteplus5;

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
	 * The tube code length is the sum of the branch, requisition and tube digit counts, read once
	 * when the class loads.
	 */
	private final static Integer DIGITOS_CODIGO_TUBO = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()+ ParametrosGerais.getDigitosTuboTubo();
	private final static String NOME_EXAME = "";

	public InterfaceListener() {
	}
	
	public String enviarRequisicao(String pacNome, String pacSexo, String pacIdade, String data, String hora, String rackposition, String prioridade, String filCodigo, 
			String intCodigo, String reqCodigo, String mcoCodigo, String recCodigo, String exames, String acao, HashMap<String, String> mapaParametros) {
		try {
			Statement st = Conexao.getStatement();
			// Exams come as a list separated by single spaces, and each one is read and updated
			// with the same statement.
			for (String exame : exames.split(" ")) {
				int situacao = getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame, mcoCodigo, recCodigo);
				// A situation below 2 becomes 1, and 2 or above becomes 3. For example, 0 gives 1
				// and 2 gives 3. Situation 3 makes parse store results as repeats.
				atualizarSituacaoExame(st, filCodigo, reqCodigo, recCodigo, exame, mcoCodigo, intCodigo, null, (situacao < 2) ? 1 : 3);
			}
			Conexao.fecharStatement(st);
			Conexao.arquivaSQL();
			fireAtualizarTabela();
			fireMensagemEnviada("Pedido(s) enviado(s) com sucesso para "+pacNome, 0, 10000);
			return "Enviando requisição de "+pacNome;
		} catch(Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.toString()+"\n"+ex.getMessage(),ex.getStackTrace());
		}
		return null;
	}

	@Override
	public void dataChanged() {
		try {
			// Takes buffered input up to and including the end marker, and returns nothing when no
			// full message has arrived yet.
			String message = getPortaCOM().removeInputString(getMsgEnd());
			if (!Funcoes.textoVazio(message)) {
				parse(message);
				// Calls itself again to work through further messages already in the buffer.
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
		DadosHumalytePlus5DTO dto = new DadosHumalytePlus5DTO(message);
		String tuboId = dto.getId();
		
		// An id shorter than the tube code cannot be split, so the message is reported as an
		// exception and an empty string is returned.
		if (tuboId.length() < DIGITOS_CODIGO_TUBO) {
			fireExcecaoEncontrada("Mensagem fora do padrão.");
			return "";
		}
		// Only the rightmost digits are kept. With counts 2+6+2, the id "X0112345603" becomes
		// "0112345603".
		tuboId = tuboId.substring(tuboId.length() - DIGITOS_CODIGO_TUBO);
		if (tuboId != null && Funcoes.isNumeric(tuboId)) {
			Statement st = Conexao.getStatement();
			Statement st2 = Conexao.getStatement();
			try {
				// Continuing that example, the branch is "01", the requisition "123456" and the
				// tube "03".
				String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
				String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
				String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
				reqCodigo        = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
				reqCodigo        = reqCodigo.substring(reqCodigo.length()-ParametrosGerais.getDigitosTuboRequisicao());
				// When a label descriptor is found for the code, its branch, requisition and tube
				// replace the split values, each zero-padded to its digit count.
				DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(tuboId);
				if (etiqueta != null) {
					filCodigo = Funcoes.preencheZero(etiqueta.getFilial()	, ParametrosGerais.getDigitosTuboFilial());
					reqCodigo = Funcoes.preencheZero(etiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
					recCodigo = Funcoes.preencheZero(etiqueta.getTubo()		, ParametrosGerais.getDigitosTuboTubo());
	
				}
				String intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, NOME_EXAME);
				if (intCodigo == null) {
					fireExcecaoEncontrada("Interfaceamento do exame não encontrado para requisição "+filCodigo+" "+reqCodigo+" "+recCodigo);
					return "";
				}
				
				Map<String, Object> dados = new HashMap<String, Object>();
				// The flag values are copied into a list that is saved with every exam below.
				List<String> flags = new ArrayList<String>(dto.getFlags().values());
				List<BDExame> exames = BDUtil.getReqExamesMultGuia(filCodigo, intCodigo, reqCodigo, recCodigo);
				// The map is reused across exams, so keys written for an earlier exam are still
				// present when later exams are saved.
				for (BDExame exa : exames) {
					// Exams in situation 3 keep their results under "repeticao_" keys. All values
					// get a decimal comma, so "5.00" becomes "5,00".
					if (exa.getSituacao().intValue() == 3) {
						dados.put("repeticao_K",  dto.getResultPotassio() .replace(".", ","));
						dados.put("repeticao_Na", dto.getResultSodio()    .replace(".", ","));
						dados.put("repeticao_CL", dto.getResultCloreto()  .replace(".", ","));
						dados.put("repeticao_CA", dto.getResultCalcio()   .replace(".", ","));
						dados.put("repeticao_pH", dto.getResultPh()       .replace(".", ","));
					} else {
						dados.put("K",  dto.getResultPotassio() .replace(".", ","));
						dados.put("Na", dto.getResultSodio()    .replace(".", ","));
						dados.put("CL", dto.getResultCloreto()  .replace(".", ","));
						dados.put("CA", dto.getResultCalcio()   .replace(".", ","));
						dados.put("pH", dto.getResultPh()       .replace(".", ","));
					}
					atualizarDadosExame(st, st2, filCodigo, reqCodigo, recCodigo, exa.getExame(), exa.getMaterial(), intCodigo,  dados, flags);
					// For repeats, the exam's stored XML values are also rewritten, with the flag
					// list encoded as HTML entities under the "flag" key.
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
				return null;
			} catch(Exception e )  {
				// On any failure the error text is returned. The finally block closes both
				// statements on every path.
				e.printStackTrace();
				fireExcecaoEncontrada("Erro ao efetuar o parse da mensagem");
				return "Erro ao efetuar o parse da mensagem";
			} finally {
				Conexao.fecharStatement(st,st2);
			}
		} else {
			// A non-numeric tube code is reported as an unknown or non-interfaced requisition.
			fireExcecaoEncontrada("Resultados recebidos para requisição não existente ou não interfaceada: " + tuboId);
		}
		return null;
	}

	@Override
	public void teste() {
		// Builds one sample device line around the typed requisition and feeds it through parse
		// after TestesInterface.arruma converts it.
		String requisicao = JOptionPane.showInputDialog(null, "Informe a requisição");
		if (!Funcoes.textoVazio(requisicao)) {
			StringBuilder sb = new StringBuilder();
			sb.append("002[SP][SP]000000"+ requisicao +"[SP][SP]039[SP]5.00[SP]148.5[SP]105.4[SP]1.00[SP]2.00[SP][SP][SP]0.0[LINE]");
			parse(TestesInterface.arruma(sb.toString()));
		}
	}

	@Override
	public String enviarRequisicao(String pacNome, String pacSexo, String pacIdade, String data, String hora,
			String rackposition, String prioridade, String filCodigo, String intCodigo, String reqCodigo,
			String mcoCodigo, String recCodigo, String exames, String acao) {
		// This overload does nothing, and the overload that takes a parameter map does the
		// sending.
		return null;
	}

	@Override
	public void fcTimedOut(EventObject e) throws Exception {
	}


	@Override
	public void handShakeCharReceived(char c) {
	}

	@Override
	public String getMsgEnd() {
		// Messages end at the inherited LINE character, which dataChanged uses to split the input.
		return String.valueOf(LINE);
	}

	@Override
	public String getMsgStart() {
		return null;
	}

}
