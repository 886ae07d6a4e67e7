/*
 * Fetches laboratory results from the external Alvaro web service, prepares imported XML files and
 * stores PDF results. solicitarResultadoAlvaro reads credentials and the base URL from the lab
 * configuration and either GETs a PDF or PUTs an XML request built by getXmlEnvio, returning the
 * raw response body. resultadoSalvoEmPDF then persists those bytes through the DAO. The setters
 * for the automatic-check flag and user code must be called before saving, because the save and
 * exameImportadoEmPDFWebService read that shared state.
 */
package evtevex.service.util.parsers.alvaro;

import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.util.parsers.alvaro.resultado.InformaPeriodoImportacaoAlvaro;
import evtevex.model.dao.util.parsers.alvaro.ImportacaoResultadoAlvaroDao;
import evtevex.model.vo.consultas.ConfiguracaoExameAlvaroVO;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.xml.bind.DatatypeConverter;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

public class ImportacaoResultadoAlvaroService {

	private final String TAG_RESULTADOS = "resultados";
	private final String TAG_ENTIDADE = "entidade";
	private final String TAG_SOLICITACAO = "solicitacao";
	private final String TAG_EXAME = "exame";
	
	/**
	 * Filled only by the setters below. Read when a PDF result is saved to mark the exam as
	 * already checked.
	 */
	private boolean conferirAutomatico;
	private String codigoUsuarioConferenciaAutomatica;

	private final ImportacaoResultadoAlvaroDao dao = new ImportacaoResultadoAlvaroDao();

	/**
	 * Returns the chosen file's text. When the flag is set, the text is first rewritten so that
	 * line breaks inside the resultado attribute of resultado elements survive XML parsing.
	 */
	public String adicionarEnterNatagResultado(boolean adicionarEnterNaTagResultado, JFileChooser chooser) throws Exception {
		StringBuilder novoArquivo = new StringBuilder();
		String arquivo = StringUtil.lerArquivoTexto(chooser.getSelectedFile());
		if (adicionarEnterNaTagResultado) {
			// The text is cut at each self-closing end "/>". The marker is appended back to every
			// piece except the last, so the pieces join to the original text.
			String[] linhas = arquivo.split("/>");
			StringBuilder b = new StringBuilder();
			for (int j = 0; j < linhas.length; j++) {
				b.setLength(0);
				b.append(linhas[j]);
				if (j != linhas.length - 1){
					b.append("/>");
				}
				int pos = -1, pos2 = -1;
				if ((pos = b.indexOf("<resultado")) > 0){
					// Looks for the attribute named resultado after the element name. The value is
					// taken as the text between the next two double quotes.
					if ((pos2 = b.indexOf(" resultado", pos)) > pos) {
						int posAspasInicio = -1, posAspasFim = -1;
						for (int i = pos2; i < b.length(); i++) {
							if (b.toString().charAt(i) == '\"'){
								if (posAspasInicio != -1){
									posAspasFim = i;
									break;
								}
								posAspasInicio = i;
							}
						}
						// A value that already holds the character reference is left unchanged.
						String tmp = b.substring(posAspasInicio + 1, posAspasFim);
						if (tmp.indexOf("&#xD;") < 0) { // nao foi possivel substituir o CR utilizado como separação do resultado para o &#xD;
							// An XML parser reads a literal line break inside an attribute as a
							// space, but the character reference keeps it. CRs are dropped and
							// each LF becomes the reference, so a\r\nb becomes a&#xD;b.
							tmp = tmp.replaceAll("\n", "&#xD;").replaceAll("\r", "");
							b.delete(posAspasInicio + 1, posAspasFim);
							b.insert(posAspasInicio + 1, tmp);
						}
					}
				}
				novoArquivo.append(b);
			}
		} else {
			novoArquivo.append(arquivo);
		}
		return novoArquivo.toString();
		
	}
	

	public List<ConfiguracaoExameAlvaroVO> getExamesPorPeriodo(InformaPeriodoImportacaoAlvaro periodoImportacao, boolean importaExameEmPDF) throws SQLException {
		return dao.pesquisarExamesLoteExterno(periodoImportacao, importaExameEmPDF);
	}
	
	// Se o exame foi importado como PDF, não precisará fazer a conferencia de exame posteriormente, portanto
	// ao salvar o resultado em PDF, o exame já deverá vir como conferido se essa configuração estiver habilitada
	public boolean exameImportadoEmPDFWebService(Registro reg) {
		return conferirAutomatico;
	}
	
	/**
	 * Returns the response body as bytes, or an empty array when the response has no entity. In
	 * PDF mode the order and exam codes go in the query string of a GET. Otherwise a PUT carries
	 * an XML body and query flags asking for PNG attachments, signature, references and CNES.
	 * Complementary information is added only when solicitarValorRefencia is true. The client is
	 * closed in the finally block after the body has been read.
	 */
	public byte[] solicitarResultadoAlvaro(LaboratorioExterno lab,
			String idAlvaro, boolean pdf, String codExameAlvaro, boolean solicitarValorRefencia) throws Exception {
		
		String agente = StringUtil.getValor(lab.configuracao, "agente");
		String senha = StringUtil.getValor(lab.configuracao, "senha");
		String codigo = StringUtil.getValor(lab.configuracao, "codigo");
		String urlResultados = StringUtil.getValor(lab.configuracao, "enderecoResultado");
		
		CloseableHttpClient httpClient = HttpClients.createDefault();
		try {
		
		URIBuilder uri = new URIBuilder(urlResultados, StandardCharsets.UTF_8);
		
		String autenticacao = getAutenticacao(agente, senha);
		
		HttpEntity entity = null;
		
		if (pdf) {
			// Avoids a doubled or missing slash. A base ending in /r becomes /r/pdf, and a base
			// ending in /r/ also becomes /r/pdf.
			String pathPDF = urlResultados.endsWith("/") ? "pdf" : "/pdf";
			urlResultados = urlResultados + pathPDF; 
			uri = new URIBuilder(urlResultados, StandardCharsets.UTF_8); 
			uri.addParameter("idEntidade", codigo);
			uri.addParameter("idOrdemServico", idAlvaro);
			uri.addParameter("exames", codExameAlvaro);
			HttpGet get = new HttpGet(uri.build());
			get.setHeader("Authorization", "Basic " + autenticacao);
			CloseableHttpResponse response = httpClient.execute(get);
			entity = response.getEntity();
		} else {
			uri.addParameter("anexoFormato", "PNG");
			uri.addParameter("responsavelTecnicoAssinatura", "true");
			uri.addParameter("referenciaResultado", "true");
			uri.addParameter("habilitaLocalCNES", "true");
			if (solicitarValorRefencia){
				uri.addParameter("habilitaInformacoesComplementares", "true");
			}
			HttpPut put = new HttpPut(uri.build());
			put.setHeader("Authorization", "Basic " + autenticacao);
			put.setHeader("Content-type", "text/xml; charset=UTF-8");
			
			// The lab code is parsed to an Integer here, so a non-numeric codigoLab throws
			// NumberFormatException.
			XMLStringBuilder xml = getXmlEnvio(Integer.valueOf(lab.codigoLab), idAlvaro);
			
			HttpEntity jsonEntity = new StringEntity(xml.getXML(), "UTF-8");
			put.setEntity(jsonEntity);
			CloseableHttpResponse response = httpClient.execute(put);
			entity = response.getEntity();
		}
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
				
		if (null != entity) {
			
		    InputStream inputStream = entity.getContent();
		 
		    byte[] documentoEmBytes = new byte[8192];
		    int bytesRead;
		    // Replaces the stream created above. Only the read loop fills it.
		    baos = new ByteArrayOutputStream();
		 
		    while ((bytesRead = inputStream.read(documentoEmBytes)) != -1) {
		        baos.write(documentoEmBytes, 0, bytesRead);
		    }

		}
		
		return baos.toByteArray();
		} finally {
			httpClient.close();
		}
		
	}
	
	/**
	 * Builds the HTTP Basic credential by joining agent and password with a colon and encoding the
	 * UTF-8 bytes as Base64. For example, agent a and password b give a:b, which encodes to YTpi.
	 */
	private String getAutenticacao(String agenteWebService, String passwd) {
		String autenticacao = agenteWebService.concat(":").concat(passwd);
		return DatatypeConverter.printBase64Binary(autenticacao.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Saves only a non-empty result for an exam whose current situation is empty. Otherwise
	 * nothing is written and false is returned. The exam row is updated after the PDF is stored,
	 * using the automatic-check flag and user code set earlier.
	 */
	public boolean resultadoSalvoEmPDF(Integer codFil, Integer codReq, String codExame, String codMaterial, byte[] resultado) throws SQLException {
		String situacaoExame = dao.pesquisarSituacaoExame(codFil, codReq, codExame, codMaterial);
			
		if (resultado.length > 0 && Funcoes.textoVazio(situacaoExame)) {
			dao.salvarResultadoPDF(codFil, codReq, codExame, codMaterial, resultado);
			dao.atualizarExameRequisicao(codFil, codReq, codExame, codMaterial, conferirAutomatico, codigoUsuarioConferenciaAutomatica);
			return true;
		} else {
			return false;
		}
		
	}
	
	public String pesquisarSituacaoExame(String codFilial, String codLabExterno, Integer[] multiguias, String codExame, String codMaterial) throws Exception {
		return dao.pesquisarSituacaoExame(codFilial, codLabExterno, multiguias, codExame, codMaterial);
	}

	/**
	 * Numbers consecutive entries that share the same requisition, exam and material key. The map
	 * ends up holding the count of the last run for each key. Input must be grouped by key. For
	 * keys A, A, B, A the counter restarts on the last A, so A maps to 1 and B maps to 1.
	 */
	public HashMap<String, Integer> contarExamesDesmembradosComResultado(List<ConfiguracaoExameAlvaroVO> examesDesmPDF) {
		HashMap<String, Integer> examesDesmPDfComResultado = new HashMap<String, Integer>();
		String exameMaterial = "";
		Integer contadorExamesComResultado = 0;
		for (ConfiguracaoExameAlvaroVO exameDesm : examesDesmPDF) {
			// The branch and requisition codes are padded to the configured tube digit counts and
			// concatenated to form the requisition part of the key.
			String codReq = Funcoes.preencheZero(exameDesm.getCodFilial().intValue(), ParametrosGerais.getDigitosTuboFilial()) + Funcoes.preencheZero(exameDesm.getCodRequisicao().intValue(), ParametrosGerais.getDigitosTuboRequisicao());
			String codExameMaterial = codReq + "|" + exameDesm.getCodExame() +  "|" + exameDesm.getCodMaterial();
			if (!exameMaterial.equals(codExameMaterial)) {
				contadorExamesComResultado = 0;
				exameMaterial = codExameMaterial;
			}
			examesDesmPDfComResultado.put(codExameMaterial, ++contadorExamesComResultado);
		}
		return examesDesmPDfComResultado;
	}
	
	/**
	 * Reloads the lab by its code for the default branch, so the agent, code and password come
	 * from that lookup and not from the caller's object. The XML nests resultados, entidade,
	 * solicitacao and exame in that order and closes them in reverse. The exame element gets no
	 * separate close call, and its codigo attribute is empty.
	 */
	private XMLStringBuilder getXmlEnvio(int codLaboratorioExterno, String idAlvaro) throws XMLStringBuilderException  {
		LaboratorioExterno lab = LaboratorioExterno.getLabExterno(String.valueOf(codLaboratorioExterno), Variaveis.filialPadrao);
		String idAgente = StringUtil.getValor(lab.configuracao, "agente");
		String codigo = StringUtil.getValor(lab.configuracao, "codigo");
		String senha = StringUtil.getValor(lab.configuracao, "senha");
		
		XMLStringBuilder xml = new XMLStringBuilder();
		
		Map<String, String> atributosResultados = new HashMap<String, String>();
		atributosResultados.put("idagente", idAgente);
		atributosResultados.put("lis", "Evtevex");
		atributosResultados.put("operador", Variaveis.login);
		atributosResultados.put("senha", senha);
		atributosResultados.put("padrao", "");

		Map<String, String> atributosEntidade = new HashMap<String, String>();
		atributosEntidade.put("codigo", codigo);
		
		Map<String, String> atributosSolicitacao = new HashMap<String, String>();
		atributosSolicitacao.put("idAlvaro", idAlvaro);
		
		Map<String, String> atributosExame = new HashMap<String, String>();
		atributosExame.put("codigo", "");
		
		xml.escreveHeaderAlvaro("1.0", "UTF-8");
		xml.abrir(TAG_RESULTADOS, atributosResultados);
		xml.abrir(TAG_ENTIDADE, atributosEntidade);
		xml.abrir(TAG_SOLICITACAO, atributosSolicitacao);
		xml.abrirTagAlvaro(TAG_EXAME, atributosExame);
		xml.fecharTagAlvaro(TAG_SOLICITACAO);
		xml.fecharTagAlvaro(TAG_ENTIDADE);
		xml.fecharTagAlvaro(TAG_RESULTADOS);

		return xml;
	}

	/**
	 * Writes the XML as UTF-8 into the user's home, in a folder named resultados followed directly
	 * by the trimmed lab description. A description " Lab " gives resultadosLab. The file name is
	 * a timestamp to the millisecond, so two saves in the same millisecond write to the same file.
	 */
	public File salvarArquivoResultado(String xmlResultado, LaboratorioExterno lab) throws Exception {
		if (!Funcoes.diretorioExiste(System.getProperty("user.home") + "/resultados" +  lab.descricao.trim()))
	    	new File(System.getProperty("user.home") + "/resultados" +  lab.descricao.trim()).mkdirs();
		
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd HH-mm-ss-SSS");
		String nomeArquivo = sf.format(new Date());
		File arquivo = new File(System.getProperty("user.home").toString() + "/resultados" +  lab.descricao.trim() + "/" + nomeArquivo + ".xml");
		OutputStreamWriter bufferOut = new OutputStreamWriter(new FileOutputStream(arquivo.getAbsoluteFile()), "UTF-8");
		bufferOut.write(xmlResultado);
		bufferOut.close();
		return arquivo;
	}

	public void setConferirAutomatico(boolean conferirAutomatico) {
		this.conferirAutomatico = conferirAutomatico;
	}
	
	public void setCodigoUsuarioConferenciaAutomatica(String codigoUsuarioConferenciaAutomatica) {
		this.codigoUsuarioConferenciaAutomatica = codigoUsuarioConferenciaAutomatica;
	}
	
}
