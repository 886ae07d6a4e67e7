/*
 * Handles the XI-921 serial link. dataChanged takes each complete line from the port and passes it
 * to parse. parse reads the line through DadosXi921DTO, derives filial, requisição and tubo from
 * the sample id, and writes the five results and the flag texts to every exam of that tube.
 * Results of exams in situação 3 go under repeticao_ keys, and those exams also have their flag
 * XML rewritten. enviarRequisicao never writes to the port: it sets exam situations in the
 * database and refreshes the table.
 */
package evtevex.laboratorio.interfaceamento.interfaces.xi921;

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
	 * Length of a full tube code, the sum of the filial, requisição and tubo digit counts, read
	 * once when the class loads.
	 */
	private static final Integer DIGITOS_CODIGO_TUBO = ParametrosGerais.getDigitosTuboFilial()
			+ ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
	private static final String NOME_EXAME = "";

	@Override
	public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora,
	                               String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo,
	                               String mco_codigo, String rec_codigo, String exames, String acao, HashMap<String, String> mapaParametros) {
		try {

			Statement st = Conexao.getStatement();
			// Each space-separated exam code gets situação 1 when its current situação is below 2
			// and 3 otherwise, so 0 or 1 become 1 while 2 or 3 become 3.
			for (String exame : exames.split(" ")) {

				int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exame,
						mco_codigo, rec_codigo);
				
				atualizarSituacaoExame(st, fil_codigo, req_codigo,
						rec_codigo, exame, mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);
			}
			Conexao.fecharStatement(st);
			Conexao.arquivaSQL();

			fireAtualizarTabela();
			fireMensagemEnviada("Pedido(s) enviado(s) com sucesso para " + pac_nome, 0, 10000);
			return "Enviando requisição de " + pac_nome;

		} catch (Exception ex) {
			// On any failure the error is shown through ErrorLogger and null is returned instead
			// of the status text.
			ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
		}
		return null;
	}

	@Override
	public void dataChanged() {
		try {
			// Takes the text up to the LINE terminator from the port input. The recursive call
			// handles further messages already buffered, one per level.
			String message = getPortaCOM().removeInputString(getMsgEnd());
			if (!Funcoes.textoVazio(message)) {
				parse(message);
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
		// The DTO is built outside the try block, so a line with fewer than eight tokens or a
		// non-numeric flag field throws to dataChanged.
		DadosXi921DTO dto = new DadosXi921DTO(message);
		String tuboId = dto.getId();
		if (tuboId.length() < DIGITOS_CODIGO_TUBO) {
			fireExcecaoEncontrada("Mensagem fora do padrão.");
			return "";
		}
		
		// Only the last DIGITOS_CODIGO_TUBO characters are used. With 2 filial, 6 requisição and 2
		// tubo digits, id "ABC0112345601" gives "0112345601", which splits into filial 01,
		// requisição 123456 and tubo 01.
		tuboId = tuboId.substring(tuboId.length() - DIGITOS_CODIGO_TUBO);
		if (tuboId != null && Funcoes.isNumeric(tuboId)) {
			Statement st = Conexao.getStatement();
			Statement st2 = Conexao.getStatement();
			try {
				String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
				String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
				String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
				reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
				reqCodigo = reqCodigo.substring(reqCodigo.length() - ParametrosGerais.getDigitosTuboRequisicao());

				// When DescritorCodigoEtiqueta recognizes the id, its filial, requisição and tubo
				// replace the split values, zero-padded to the configured widths.
				DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(tuboId);
				if (etiqueta != null) {
					filCodigo = Funcoes.preencheZero(etiqueta.getFilial(),
							ParametrosGerais.getDigitosTuboFilial());
					reqCodigo = Funcoes.preencheZero(etiqueta.getRequisicao(),
							ParametrosGerais.getDigitosTuboRequisicao());
					recCodigo = Funcoes.preencheZero(etiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
				}

				String intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, NOME_EXAME);
				if (intCodigo == null) {
					fireExcecaoEncontrada(
							"Interfaceamento do exame não encontrado para requisição " + filCodigo + " "
									+ reqCodigo + " " + recCodigo);
					return "";
				}
				Map<String, Object> dados = new HashMap<>();
				List<String> flags = new ArrayList<>(dto.getFlags().values());
				List<BDExame> exames = BDUtil.getReqExamesMultGuia(filCodigo, intCodigo, reqCodigo, recCodigo);
				// One dados map is reused for every exam. Decimal points become commas, so 4.96 is
				// stored as "4,96".
				for (BDExame exa : exames) {
					if(exa.getSituacao().intValue() == 3) {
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
					
					// For exams in situação 3, the flag list and the flag XML entry are replaced
					// with this message's flags and the whole value map is stored again as XML.
					if(exa.getSituacao().intValue() == 3) {
						Exame exame = new Exame(filCodigo, intCodigo, reqCodigo, exa.getExame(), exa.getMaterial(), recCodigo);
						exame.getFlags().clear();
						exame.getFlags().addAll(flags);
						exame.getDados().put("flag", StringUtil.tratarEntidadesHTML(StringUtil.getXMLDeList(flags)));
						String ier_xmlvalores = StringUtil.getXMLDeMap(exame.getDados());
						BDUtil.setExmXmlValores(st, filCodigo, intCodigo, reqCodigo, exa.getExame(), exa.getMaterial(), recCodigo, ier_xmlvalores);
												
					}
				}
				
				fireAtualizarTabela();
				
			} catch (Exception e) {
				e.printStackTrace();
				return "Erro ao efetuar o parse da mensagem";
			} finally {
				// Both statements are closed on success, on an early return and after an error.
				Conexao.fecharStatement(st, st2);
			}

		}

		// Null covers both a stored message and an id that is not numeric.
		return null;
	}

	@Override
	public void handShakeCharReceived(char c) {

	}

	@Override
	public void fcTimedOut(EventObject e) throws Exception {

	}

	@Override
	public void teste() {
		String requisicao = JOptionPane.showInputDialog(null, "Informe a requisição");
		if (!Funcoes.textoVazio(requisicao)) {
			StringBuilder sb = new StringBuilder();
			// Sample line in the device layout: serial, a sample id ending in the typed
			// requisição, flag field 000 and five results.
			sb.append("001[SP][SP]000000010" + requisicao + "[SP][SP]000[SP]4.96[SP]138.4[SP]113.1[SP]1.40[SP]7.75[SP][SP][SP]0.0[LINE]");
			parse(TestesInterface.arruma(sb.toString()));
		}
	}

	@Override
	public String getMsgEnd() {
		return String.valueOf(LINE);
	}

	@Override
	public String enviarRequisicao(String pacNome, String pacSexo, String pacIdade, String data, String hora,
			String rackposition, String prioridade, String filCodigo, String intCodigo, String reqCodigo,
			String mcoCodigo, String recCodigo, String exames, String acao) {
		return null;
	}

	@Override
	public String getMsgStart() {
		return null;
	}

}
