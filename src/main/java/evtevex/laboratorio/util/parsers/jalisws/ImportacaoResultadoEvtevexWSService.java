/*
 * Fetches lab results from a web service with HTTP GET and saves the "resultados" string from the
 * JSON reply as an .xml file under the user's home directory. importarResultadosWS reads the
 * endpoint, code, key and result type from the configuration string and checks that the endpoint
 * can be reached. It then builds a URL by requisition or by date range, fetches the reply and
 * saves it. The endpoint, code, key and lab code are kept in fields, so
 * importarResultadoPorExameWS builds its URL from whatever the last importarResultadosWS call on
 * the same instance stored.
 */
package evtevex.laboratorio.util.parsers.jalisws;

import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.triagem.externo.exportadores.UtilExportadores;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.model.dao.util.parsers.alvaro.ImportacaoResultadoAlvaroDao;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class ImportacaoResultadoEvtevexWSService {
    /**
     * Paths appended to the configured base address; each is followed by the query built from
     * getConvenio, getChave and the other helpers.
     */
    private static final String RESULTADOS_POR_EXAME = "/resultadosporexame";
	private static final String RESULTADOS_POR_DATA = "/resultadospordata";
	private static final String RESULTADOS_POR_REQUISICAO_EVTEVEX = "/resultadosporrequisicaojalis";
	
	private static final String HOME = System.getProperty("user.home");
	/**
	 * Read once when the class loads. Creating or removing debug.evtevex later has no effect until
	 * the JVM restarts.
	 */
	private static final boolean DEBUG = Funcoes.arquivoExiste(HOME+System.getProperty("file.separator")+"debug.evtevex");
	
	/**
	 * These codes are sent as the tipo query parameter in their numeric form, e.g. "&tipo=2" for
	 * PDF.
	 */
	public static final int TIPO_CAMPO_A_CAMPO = 0;
    public static final int TIPO_LAYOUT_XML = 1;
    public static final int TIPO_PDF = 2;

    protected int tipoResultado = TIPO_CAMPO_A_CAMPO;
    

    
	private final ImportacaoResultadoAlvaroDao dao;

	/**
	 * Filled by importarResultadosWS and reused later by importarResultadoPorExameWS; they stay
	 * empty until the first import.
	 */
	private String enderecoWebService = "";
	private String convenio = "";
	private String chave = "";
	private String codigoLab = "";
	
	public ImportacaoResultadoEvtevexWSService() {
	    dao = new ImportacaoResultadoAlvaroDao();
	}
	
	/**
	 * The PDF flag is checked first, so when both importarResultadoPdf and importarLayoutLaudo are
	 * true the result is TIPO_PDF (2).
	 */
	private int tipoImportacao(String configuracao){
        if(StringUtil.getBoolean(configuracao, "importarResultadoPdf")){
            return TIPO_PDF;
        }else if (StringUtil.getBoolean(configuracao, "importarLayoutLaudo")){
        	return TIPO_LAYOUT_XML;
        }
        
        return TIPO_CAMPO_A_CAMPO;
	}
	
	/**
	 * Returns at most one file. The list is empty if the connectivity check fails, no LIS
	 * requisition is found, the reply is empty, or an exception is caught and logged.
	 */
	public List<File> importarResultadosWS(InformaPeriodoImportacaoEvtevexWS periodoImportacao, String configuracao, String codigoLab){
		
	    List<File> arquivosSalvos = new ArrayList<File>();
		
	    try{
			enderecoWebService = StringUtil.getValor(configuracao, "enderecoWebService");
			tipoResultado = tipoImportacao(configuracao);
			this.codigoLab = codigoLab;
			
//		  Verifica conexao com a url informada
	        if (!UtilExportadores.comunicacaoOk(enderecoWebService, false, Protocolo.EvtevexWS.getDescricao()).isImprimiu()) {
	            return arquivosSalvos;
	        }
			
			SSLContext sc = SSLContext.getInstance("TLS");

			// The test matches "https" anywhere in the address.
			// HttpsURLConnection.setDefaultSSLSocketFactory changes the default for every HTTPS
			// connection opened afterwards in the JVM, not only this one.
			if(enderecoWebService.contains("https")){
				// Usa os gerenciadores de confianca padrao da JVM
				sc.init(null, null, new java.security.SecureRandom());
				HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
			}
			
			convenio = StringUtil.getValor(configuracao, "codigo");
			chave = StringUtil.getValor(configuracao, "chave");
			
			String enderecoWebServiceEvtevexWs = getEndereco(periodoImportacao, enderecoWebService, convenio, chave, codigoLab, String.valueOf(tipoResultado));
			
			if(enderecoWebServiceEvtevexWs != null){
				StringBuilder respJson = consultaEnderecoWebService(enderecoWebServiceEvtevexWs);
				
				debug("============================respJson============================");
				debug(respJson.toString());
				debug("================================================================");
				
				if(!Funcoes.textoVazio(respJson.toString())){
					// The folder is chosen from periodoImportacao.getCodigoLabExterno(), not from
					// the codigoLab argument.
					File arquivo = salvarArquivoResultado(respJson.toString(), periodoImportacao.getCodigoLabExterno());
					if (arquivo != null) {
						arquivosSalvos.add(arquivo);
					}
				}
			}else{
				return new ArrayList<File>();
			}
			
	    }catch(Exception e){
	    	ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
	    }
		
		return arquivosSalvos;
	}

    /**
     * Reads the body only on status 200; any other status returns an empty builder. Lines are
     * joined with no separator, so line breaks in the reply are dropped.
     */
    private StringBuilder consultaEnderecoWebService(String enderecoWebService) throws IOException {
		String tipoRequest = "GET";

		URL url = new URL(enderecoWebService);

		HttpURLConnection urlConnection = ((HttpURLConnection) url.openConnection());

		urlConnection.setDoOutput(true);
		urlConnection.setDoInput(true);
		urlConnection.setRequestMethod(tipoRequest);
		urlConnection.setRequestProperty("Content-type", "text/xml; charset=UTF-8");
		urlConnection.connect();

		StringBuilder respJson = new StringBuilder();
			
		String line = null;

		if(urlConnection.getResponseCode() == 200) {
			
			InputStreamReader isr = new InputStreamReader(urlConnection.getInputStream(), StandardCharsets.UTF_8);
			BufferedReader br = new BufferedReader(isr);

			while ((line = br.readLine()) != null) {
				respJson.append(line);
			}
			
		}
		
		return respJson;
	}

	/**
	 * Returns null when the requisition filter is on but no LIS id is found, and the caller then
	 * returns an empty list. For example, code C, key K and id 123 give base +
	 * "/resultadosporrequisicaojalis?codigo=C&chave=K&requisicao=123&tipo=0". Values are appended
	 * exactly as given.
	 */
	private String getEndereco(InformaPeriodoImportacaoEvtevexWS periodoImportacao, String enderecoWebService, String convenio, String chave, String codigoLab, String tipoResultado) {
		if(periodoImportacao.filtroRequisicaoSelecionado()) {
			ImportacaoResultadoEvtevexWSDao evtevexDao = new ImportacaoResultadoEvtevexWSDao();
			String idLis = evtevexDao.retornaRequisicaoDoApoio(periodoImportacao.getFilial(), periodoImportacao.getRequisicao(), codigoLab);
			
			if(Funcoes.textoVazio(idLis)) {
				return null;
			}
			
			return enderecoWebService.concat(RESULTADOS_POR_REQUISICAO_EVTEVEX)
									 .concat(getConvenio(convenio))
									 .concat(getChave(chave))
									 .concat(getRequisicao(idLis))
									 .concat(getTipo(tipoResultado));
		}else {
			// Dates are formatted as yyyy-MM-dd. The hours are appended exactly as the period
			// object returns them.
			return enderecoWebService.concat(RESULTADOS_POR_DATA)
									 .concat(getConvenio(convenio))
									 .concat(getChave(chave))
									 .concat("&dataInicio=").concat(Funcoes.formataData("yyyy-MM-dd", periodoImportacao.getDataInicial())) 
									 .concat("&dataFim=").concat(Funcoes.formataData("yyyy-MM-dd", periodoImportacao.getDataFinal())) 
									 .concat("&horaInicio=").concat(periodoImportacao.getHoraInicial()) 
									 .concat("&horaFinal=").concat(periodoImportacao.getHoraFinal()) 
									 .concat(getTipo(tipoResultado));
		}
	}

    /**
     * Depends on fields stored by an earlier importarResultadosWS. Integer.valueOf throws
     * NumberFormatException if codigoLab is empty or not numeric. Request IOExceptions reach the
     * caller here. An empty reply from a non-200 status makes the JSON parse fail inside
     * salvarArquivoResultado, which then returns null.
     */
    public File importarResultadoPorExameWS(String codigoRequisicao, String exame, String material, String tipo) throws IOException {

		StringBuilder endereco = new StringBuilder();
		endereco.append(enderecoWebService);
		endereco.append(RESULTADOS_POR_EXAME);
		endereco.append(getConvenio(convenio));
		endereco.append(getChave(chave));
		endereco.append(getRequisicao(codigoRequisicao));
		endereco.append("&exame=").append(exame);
		endereco.append("&material=").append(material);
		endereco.append(getTipo(tipo));

		StringBuilder respJson = consultaEnderecoWebService(endereco.toString());

		debug("============================respJson============================");
		debug(respJson.toString());
		debug("================================================================");

		return salvarArquivoResultado(respJson.toString(), Integer.valueOf(codigoLab));
	}

	/**
	 * Supplies the "?" that starts the query string, so it must be the first helper appended after
	 * the path.
	 */
	private String getConvenio(String convenio) {
		return "?codigo=" + convenio;
	}

	private String getChave(String chave) {
		return "&chave=" + chave;
	}

	private String getRequisicao(String requisicao) {
		return "&requisicao=" + requisicao;
	}
	
	private String getTipo(String tipo) {
		return "&tipo=" + tipo;
	}

    /**
     * The directory is "resultados" joined directly to the lab description, e.g. home/resultadosX.
     * File names are timestamps with milliseconds, so two saves in the same millisecond get the
     * same name. On any exception the error is logged and null is returned.
     */
    private File salvarArquivoResultado(String xmlResultado, int codLaboratorioExterno) {
		File arquivo = null;
		OutputStreamWriter bufferOut = null;
		String barra = "/";

		String metodoResultado = "resultados";

		try {
			LaboratorioExterno lab = LaboratorioExterno.getLabExterno(String.valueOf(codLaboratorioExterno), Variaveis.filialPadrao);
			
			if (!Funcoes.diretorioExiste(HOME + barra + metodoResultado + lab.descricao)) {
				new File(HOME + barra + metodoResultado + lab.descricao).mkdirs();
			}
			SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd HH-mm-ss-SSS");
			String nomeArquivo = sf.format(new Date());

			arquivo = new File(HOME + barra + metodoResultado + lab.descricao + barra + nomeArquivo + ".xml");

			// The reply must be a JSON object whose "resultados" value is a string, or the cast
			// throws. The file stream is opened only after this point, so a bad reply writes no
			// file, though the directory may already exist.
			JSONObject json = new JSONObject(xmlResultado);
			String resultado = (String) json.get(metodoResultado);

			// Text read as UTF-8 is re-encoded here as ISO-8859-1; characters that encoding cannot
			// hold are written by the writer as '?'.
			bufferOut = new OutputStreamWriter(new FileOutputStream(arquivo.getAbsoluteFile()), StandardCharsets.ISO_8859_1); // ISO_8859_1

			bufferOut.write(resultado);

		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
			return null;
		} finally {
			// Closing the writer flushes it. Without this step the buffered content might never
			// reach the file.
			fechaOutputStream(bufferOut);
		}

		return arquivo;
	}
	
	/**
	 * Close failures are swallowed, so a failed close does not turn a saved file into a null
	 * result.
	 */
	private void fechaOutputStream(OutputStreamWriter bufferOut) {
		/* Fecha o OutputStreamWriter */
		if (bufferOut != null) {
			try {
				bufferOut.close();
			} catch (IOException e) {
				// nao faz nada
			}
		}
	}
	
	private void debug(String mensagem) {
		if(DEBUG)
			System.out.println(mensagem);
	} 

}
