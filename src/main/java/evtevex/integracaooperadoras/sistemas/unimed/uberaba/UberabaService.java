/*
 * Sends exam results to an operator's web service and keeps the integration logs up to date.
 * enviarResultado reads the pending logs through UberabaDao and collects the operations of type
 * ENVIO_RESULTADO. For each operation it POSTs a JSON body to the configured address plus token;
 * the body holds the exam date, the guide, the TUSS code and a Base64 PDF from
 * ImpressaoResultados. Successful replies go to dao.atualizarLogs as RetornoUberabaVO entries,
 * while failures mark the matching log "R", save it and return it alongside.
 * insereIntegracaoOperadora writes a new log whose XML is built from tag/value pairs, but only for
 * covenants that use this integration.
 */
package evtevex.integracaooperadoras.sistemas.unimed.uberaba;

import com.fasterxml.jackson.databind.ObjectMapper;

import evtevex.comum.Variaveis;
import evtevex.integracaooperadoras.sistemas.AbstractIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.FabricaIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.unimed.uberaba.models.OperacaoUberabaVO;
import evtevex.integracaooperadoras.sistemas.unimed.uberaba.models.RetornoUberabaVO;
import evtevex.integracaooperadoras.sistemas.unimed.uberaba.models.UberabaVO;
import evtevex.integracaooperadoras.sistemas.util.IntegracaoOperadoraException;
import evtevex.integracaooperadoras.sistemas.util.LogIntegracaoOperadora;
import evtevex.laboratorio.resultados.ImpressaoResultados;
import evtevex.laboratorio.resultados.RetornoImpressaoResultados;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;

public class UberabaService {
	
	/**
	 * Root tag of the XML built by insereIntegracaoOperadora; the next constant is the child tag
	 * that carries the protocol description.
	 */
	public static final String TAG_EXPORTACAO_INTEGRACAO_OPERADORA = "integracaooperadora";
	public static final String TAG_EXPORTACAO_NOME_INTEGRACAO = "nomeintegracaooperadora";
	/**
	 * Every database read and write in this class goes through this one DAO instance.
	 */
	private UberabaDao dao = new UberabaDao();

	/**
	 * Returns the DAO's list unchanged; an SQLException becomes an IntegracaoOperadoraException
	 * that carries a readable message plus the driver's text.
	 */
	public ArrayList<LogIntegracaoOperadora> buscaLogs(String codigoFilial, String codigoConvenio) throws IntegracaoOperadoraException  {
		ArrayList<LogIntegracaoOperadora> lista = null;
		try {
			lista =  dao.buscaLogs(codigoFilial, codigoConvenio);
		} catch (SQLException e) {
			throw new IntegracaoOperadoraException(e, "Não foi possível buscar os logs de integração.\n"
					+ e.getMessage(), "buscando logs de integração", null);
		}
		return lista;
	}

	/**
	 * Returns the logs from atualizarLogs with the failures appended. When no operation is found,
	 * it returns only the lookup failures, or null if there are none. xmlConfiguracao must contain
	 * the tags enderecoWebService and token.
	 */
	public List<LogIntegracaoOperadora> enviarResultado(
			String filialPadrao, String codigoConvenio,
			String xmlConfiguracao) throws IntegracaoOperadoraException {

		UberabaVO uberabaVO = null;
		ArrayList<LogIntegracaoOperadora> listaLogs = null;
		List<LogIntegracaoOperadora> erros = new ArrayList<>();
		List<OperacaoUberabaVO> listaOperacoes = new ArrayList<>();
		// The logs are read for the filial held in Variaveis.filialPadrao.
		listaLogs = buscaLogs(Variaveis.filialPadrao, String
				.valueOf(codigoConvenio));
		for (LogIntegracaoOperadora logIntegracaoOperadora : listaLogs) {
			// Only ENVIO_RESULTADO logs add operations; the accumulated list is passed to the DAO,
			// and the DAO's return value replaces it.
			if(logIntegracaoOperadora.getTipoOperacao() == AbstractIntegracaoOperadora.TipoOperacaoIntegracaoOperadora.ENVIO_RESULTADO){
				try {
					listaOperacoes = dao.buscarResultados(logIntegracaoOperadora,listaOperacoes);
				} catch (IntegracaoOperadoraException e) {
					// A failed lookup marks this log "N" and keeps it in erros, and the loop
					// carries on with the next log.
					logIntegracaoOperadora.setRetorno(e.getMensagemErro());
					logIntegracaoOperadora.setSituacao("N");
					erros.add(logIntegracaoOperadora);
				}
			}
		}
		// The VO is built only when at least one operation was found. Otherwise the method returns
		// the lookup failures, or null when there are none.
		if(!listaOperacoes.isEmpty()){
			uberabaVO = new UberabaVO();
			String xml = xmlConfiguracao;
			String url = StringUtil.getValor(xml, "enderecoWebService");
			String token = StringUtil.getValor(xml, "token");
			uberabaVO.setUrl(url);
			uberabaVO.setToken(token);
			uberabaVO.setListaOperacoes(listaOperacoes);
		}
		if (uberabaVO != null) {
			try {
				URL url = new URL(new StringBuilder(uberabaVO.getUrl()).append(
						uberabaVO.getToken()).toString());
				List<OperacaoUberabaVO> listas = uberabaVO.getListaOperacoes();
				List<RetornoUberabaVO> listaRetornos = new ArrayList<>();
				for (OperacaoUberabaVO operacaoUberabaVO : listas) {
					try {
					// Each operation gets its own request; an IOException inside this try affects
					// only the current operation.
					ObjectMapper mapper = new ObjectMapper();
					Map<String,Object> jsonMessage = new HashMap<>();
					// Formats the exam date, for example 5 March at 14:07:09 becomes "05/03/2024
					// 14:07:09".
					jsonMessage.put("data", Funcoes.formataData("dd/MM/yyyy HH:mm:ss", operacaoUberabaVO.getExame().getData()));
					jsonMessage.put("guiaImpresso",operacaoUberabaVO.getGuiaRequisicao());
					Map<String,Object> itens = new HashMap<>();
					itens.put("codigoTuss", operacaoUberabaVO.getExame().getCodigoExame());
					List<Map<String,Object>> listaItens = new ArrayList<>();
					listaItens.add(itens);
					jsonMessage.put("itens", listaItens);
					// Prints only this operation's exam and material; the bytes from
					// getResultadoPdfWeb are Base64 encoded into arquivoBase64.
					RetornoImpressaoResultados pdf = ImpressaoResultados.imprimirExames(
							null, null, operacaoUberabaVO.getCodigoFilial(), operacaoUberabaVO.getCodigoRequisicao(),
							true, true, null, new String[] {operacaoUberabaVO.getExame().getExaCodigo() },
							new String[] {operacaoUberabaVO.getExame().getCodigoMaterial() }, true, null, true, true,
							null, true, "", true,false);
					
					String pdfConvertido =  Base64.encodeBase64String(pdf.getResultadoPdfWeb());
					
					jsonMessage.put("arquivoBase64",pdfConvertido);
					String json = mapper.writeValueAsString(jsonMessage);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type","text/plain");
					conn.setRequestProperty("charset", "utf-8");
					conn.setDoOutput(true);
					conn.connect();
					OutputStream os = conn.getOutputStream();
					os.write(json.getBytes());
					// On status 200 the first line of the reply is kept as the identifier and
					// paired with the exam, so atualizarLogs can record it.
					if (conn.getResponseCode() == 200) {
						InputStreamReader in = new InputStreamReader((conn.getInputStream()));
						BufferedReader br = new BufferedReader(in);
						String identificador = br.readLine();
						RetornoUberabaVO retornoUberabaVO = new RetornoUberabaVO();
						retornoUberabaVO.setIdentificador(identificador);
						retornoUberabaVO.setExame(operacaoUberabaVO.getExame());
						listaRetornos.add(retornoUberabaVO);
					}else {
						// Any other status looks up the matching log that is not already in erros;
						// the message starts out as the HTTP reason phrase.
						LogIntegracaoOperadora log = logAtual(listaLogs,operacaoUberabaVO,erros);
						StringBuilder mensagemRetorno = new StringBuilder(conn.getResponseMessage());
						if(!Funcoes.objectIsNull(log)){
							if(log!=null){
								log.setSituacao("R");
							}
							// Status 412 replaces the message with one saying the guide for this
							// requisition and exam was not found.
							if(conn.getResponseCode()==412){//Precondition Failed
								mensagemRetorno.setLength(0);
								mensagemRetorno.append("A guia ")
										.append(operacaoUberabaVO.getGuiaRequisicao())
										.append(" da requisição ")
										.append(operacaoUberabaVO.getCodigoRequisicao())
										.append(" para o exame ")
										.append(operacaoUberabaVO.getExame().getExaCodigo())
										.append(" não foi localizada em nosso sistema.");
							}
							// Status 500 replaces the message with a prompt to check the AMB code
							// registered on the exam.
							if(conn.getResponseCode()==500){
								mensagemRetorno.setLength(0);
								mensagemRetorno.append("Verifique o código AMB cadastrado no exame ")
									.append(operacaoUberabaVO.getExame().getExaCodigo())
									.append(" da requisição ")
									.append(operacaoUberabaVO.getCodigoRequisicao())
									.append(".");
							}
							log.setRetorno(mensagemRetorno.toString());
						}
						if(log != null)
							dao.salvarErro(log, log.getSituacao(), log.getRetorno());
						erros.add(log);
					}
					os.flush();
					} catch (IOException e) {
						// A network failure marks the matching log "R" with the exception text and
						// saves it. When no log matches, this operation appears in neither list.
						LogIntegracaoOperadora log = logAtual(listaLogs,operacaoUberabaVO,erros);
						if(log != null){
							log.setSituacao("R");
							log.setRetorno("Não foi possível enviar o resultado do exame "
									+ operacaoUberabaVO.getExame().getExaCodigo() + ".\n" + e.getMessage());
							dao.salvarErro(log, log.getSituacao(), log.getRetorno());
							erros.add(log);
						}
					}
				}
				// The DAO receives the successful returns together with all the operations; the
				// failures are added afterwards, so the caller sees both in one list.
				List<LogIntegracaoOperadora> logs = dao.atualizarLogs(listaRetornos, listaOperacoes,codigoConvenio);
				logs.addAll(erros);
				return logs;
			} catch (IOException e) {
				throw new IntegracaoOperadoraException(e, "Não foi possível enviar resultados. \n Token inválido!", 
						"buscando logs de integração", null);
			} catch (SQLException e) {
				throw new IntegracaoOperadoraException(e, "Não foi possível enviar resultados. \n Token inválido!", 
						"buscando logs de integração", null);
			}	
		}
		return erros.isEmpty() ? null : erros;
	}
		
	public void insereIntegracaoOperadora(Statement st, FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora protocolo, String filial, String convenio,
			String codigoRequsicao, String codigoPaciente, String codigoExame, String codigoMaterial, String tipoOperacao,
			String... comando) throws IntegracaoOperadoraException {
		// comando holds tag/value pairs, and an odd length is rejected before any database access.
		// For example, ("guia","123","senha","x") writes two tags.
		if(comando.length % 2 > 0){
			throw new IntegracaoOperadoraException(null,"O comando informado esta incorreto","UberabaService",null);
		}
		
		/* Verifica se o convênio utiliza esse modelo de integração  */
		if(!dao.getConvenioUtilizaIntegracaoOperadora(st,filial,convenio)){
			return;
		}
		
		XMLStringBuilder xml = new XMLStringBuilder();
		xml.abrir(TAG_EXPORTACAO_INTEGRACAO_OPERADORA);
		xml.escrever(TAG_EXPORTACAO_NOME_INTEGRACAO, protocolo.getDescricao());
		// Each pair becomes one element, written in argument order after the protocol description.
		for (int i = 0; i < comando.length; i+=2) {
			xml.escrever(comando[i], comando[i + 1]);
		}
		try {
			xml.fechar(TAG_EXPORTACAO_INTEGRACAO_OPERADORA);
		} catch (XMLStringBuilderException e1) {
			throw new IntegracaoOperadoraException(null,"Não foi possível criar o XML do log de integração com operadora de saúde.\n" + e1.getMessage(),"UberabaService",null);
		}
		dao.insereIntegracaoOperadora(st, protocolo, filial, convenio, codigoRequsicao, codigoPaciente, codigoExame, codigoMaterial, tipoOperacao, xml);
	}
	
	/**
	 * Returns the first log whose requisition, filial, exam and material equal the operation's,
	 * with numeric log fields compared as strings. Logs already in erros are skipped so the same
	 * log is not picked twice. Returns null when nothing matches.
	 */
	private LogIntegracaoOperadora logAtual(ArrayList<LogIntegracaoOperadora> listaLogs, OperacaoUberabaVO operacaoUberabaVO,
			List<LogIntegracaoOperadora> erros) {
		for (LogIntegracaoOperadora lio : listaLogs) {
			if(operacaoUberabaVO.getCodigoRequisicao().equals(String.valueOf(lio.getCodigoRequisicao()))
					&& operacaoUberabaVO.getCodigoFilial().equals(String.valueOf(lio.getCodigoFilial()))
					&& operacaoUberabaVO.getExame().getExaCodigo().equals(lio.getCodigoExame())
					&& operacaoUberabaVO.getExame().getCodigoMaterial().equals(String.valueOf(lio.getCodigoMaterial()))
					&& !erros.contains(lio)){
				return lio;
			}
		}
		return null;
	}
}
