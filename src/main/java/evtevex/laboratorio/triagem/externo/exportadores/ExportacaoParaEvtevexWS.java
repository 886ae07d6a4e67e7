/*
 * Builds XML request lots for an external laboratory, posts them as form data to a configured web
 * service, and turns the XML reply into database updates, printed labels and a list of rejected
 * requisitions. exportarExames splits the selection into requisitions to insert and already-sent
 * ones that carry new exams, writes each group through geraXmlLote into a file, and hands that
 * file to enviarLoteParaWebService. That method posts the file text, then
 * processaRetornoWebServiceInsercao stores each accepted reply and prints its labels, while
 * tratarRejeitados removes rejected requisitions from the lot and shows or returns the errors. The
 * XML writer xml, the credentials and the send flags are instance state set by exportarExames and
 * read by every later step, so those steps use whatever the last exportarExames call set.
 */
package evtevex.laboratorio.triagem.externo.exportadores;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.laboratorio.util.impressao.RetornoImpressaoEtiquetas;
import evtevex.laboratorio.util.impressao.labexterno.ImpressorasLabExterno;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.laboratorio.util.parsers.alvaro.ExameAlvaro;
import evtevex.laboratorio.util.parsers.alvaro.LinhaResultado;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.impressao.termica.ImpressaoTermica;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.io.File;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.sql.Array;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import javax.print.PrintService;
import javax.swing.JFileChooser;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Element;

/**
 * Classe que encapsula os métodos e atributos para a exportação do xml para o
 * laboratório externo Evtevex WS
 * 
 */
public class ExportacaoParaEvtevexWS extends ExportacaoParaAlvaro {
	/**
	 * Set from the configuration on each call of the first exportarExames: true when the
	 * enviarTuboLis entry is blank or holds a value getBoolean reads as true.
	 */
	private boolean enviarTuboLis = false;
	/**
	 * Prefix placed before the requisition code when escreverSolicitacao builds its tube key; it
	 * is read from codigoTuboLis only while enviarTuboLis is on, otherwise it keeps its last
	 * value.
	 */
	private String codigoTuboLis = "";
	/**
	 * Values of the codigo and chave configuration entries, sent as the codigo and chave form
	 * parameters of the web-service POST; only the first exportarExames assigns them.
	 */
	private String senhaweb, convenio;
	
	/**
	 * Index positions in the two-element lists built by agruparMultiGuias: the mother guide code
	 * sits at 0 and the child guide's own code at 1.
	 */
	private static final int REQ_GUIA_MAE = 0;
	private static final int REQ_GUIA_FILHA = 1;
	
	/**
	 * Base address from the enderecoWebService configuration entry; enviarLoteParaWebService
	 * appends /enviarsolicitacoes to its own parameter copy, so this field is not changed by
	 * sending.
	 */
	private String enderecoWebService = "";

	/**
	 * Construtor
	 */
	public ExportacaoParaEvtevexWS() {
		super();
		setDescricao("Arquivo de exportação Evtevex WS (*.xml)");
	}

	/**
	 * Construtor
	 */
	public ExportacaoParaEvtevexWS(String descricao) {
		super();
		setDescricao(descricao);
	}

	/**
	 * Reads the tube and credential settings from the configuration XML, groups multi-guide
	 * requisitions with IntegracaoLabExterno.agruparMutiguia, and delegates to the overload below
	 * with gravaRetornoPorRequisicao set to true. The labExterno, agruparMultiguia,
	 * tipoEtiquetaSoroteca and stEstorno arguments are not passed on.
	 */
	@Override
	public RetornoImpressaoEtiquetas exportarExames(String codLabExterno, String numeroLote,
			String configuracaoLabExterno, boolean reenvio, List<Registro> requisicoes, int colunaOrdenacao,
			boolean isColetaWeb, int agruparInterface, Statement st, Statement st2, Statement st3,
			String variaveisLogin, boolean agruparGuiasInterface, String imprimirEtiquetaTriagemSemMaterial,
			boolean imprimirEtiquetaColetaSemMaterial, boolean imprimirEtiquetaColetaSelecionadaSemMaterial,
			boolean agruparEtqPorQtde, String tipoExportacaoInterface, int digitosTuboFilial, int digitosTuboRequisicao,
			int digitosTuboTubo, boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario, String tipoIntegracao,
			String tamanhoNomeImpressora, String[] impressorasLocais, ImpressorasLabExterno impressora,
			String tipoEtiquetaSoroteca, Callable<Boolean> arquivar, Callable<Boolean> anular, LaboratorioExterno labExterno,
			boolean agruparMultiguia, String filialPadrao, Statement stEstorno) {
		// A blank entry counts as enabled, so the tube prefix is read unless the entry holds a
		// value getBoolean reads as false.
		enviarTuboLis = StringUtil.getValor(configuracaoLabExterno, "enviarTuboLis").trim().length() == 0
				|| StringUtil.getBoolean(configuracaoLabExterno, "enviarTuboLis");
		if (enviarTuboLis) {
			codigoTuboLis = StringUtil.getValor(configuracaoLabExterno, "codigoTuboLis");
		}
		// The selection is grouped here once, and the overload groups its split lists again before
		// writing XML.
		List<Registro> novaLista = IntegracaoLabExterno.agruparMutiguia(requisicoes, st, agruparGuiasInterface, digitosTuboFilial);
		this.convenio = StringUtil.getValor(configuracaoLabExterno, "codigo");
		this.senhaweb = StringUtil.getValor(configuracaoLabExterno, "chave");
		return this.exportarExames(codLabExterno, numeroLote, configuracaoLabExterno, reenvio, novaLista, colunaOrdenacao,
				true, isColetaWeb, agruparInterface, st, st2, st3, variaveisLogin, agruparGuiasInterface, 
				imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial,
				imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, tipoExportacaoInterface,
				digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, tuboPrimario, 
				utilizarCapacidadeTuboPrimario, tipoIntegracao, tamanhoNomeImpressora, impressorasLocais,
				impressora, arquivar, anular, filialPadrao);
	}
	
	/**
	 * Does the export proper and returns a RetornoImpressaoEtiquetas whose imprimiu flag tells the
	 * caller whether the lot went out. Any exception cancels the XML writer, is shown through
	 * ErrorLogger, and yields imprimiu false.
	 */
	public RetornoImpressaoEtiquetas exportarExames(String codLabExterno, String numeroLote,
			String configuracaoLabExterno, boolean reenvio, List<Registro> requisicoesListaOriginal, int colunaOrdenacao,
			boolean gravaRetornoPorRequisicao, boolean isColetaWeb, int agruparInterface, Statement st, Statement st2, Statement st3,
			String variaveisLogin, boolean agruparGuiasInterface, String imprimirEtiquetaTriagemSemMaterial,
			boolean imprimirEtiquetaColetaSemMaterial, boolean imprimirEtiquetaColetaSelecionadaSemMaterial,
			boolean agruparEtqPorQtde, String tipoExportacaoInterface, int digitosTuboFilial, int digitosTuboRequisicao,
			int digitosTuboTubo, boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario, String tipoIntegracao,
			String tamanhoNomeImpressora, String[] impressorasLocais, ImpressorasLabExterno impressora,
			Callable<Boolean> arquivar, Callable<Boolean> anular, String filialPadrao) {	
		RetornoImpressaoEtiquetas retorno = new RetornoImpressaoEtiquetas();
		// The same name serves the home-directory file, the default name in the save dialog and
		// the lot file name handed back for coleta web.
		String nomeXml = "remessa_" + numeroLote + ".xml";
		List<Registro> requisicoes = new ArrayList<Registro>();	
		List<Registro> requisicoesJaEnviadas = new ArrayList<Registro>();
		HashSet<String> pac = new HashSet<String>();
		HashSet<String> medicos = new HashSet<String>();
		// These inherited fields are read later by geraXmlLote, escreverSolicitacao and
		// tratarRejeitados, so they are set before any XML is written.
		this.configuracaoLabExterno = configuracaoLabExterno;
		agente = StringUtil.getValor(this.configuracaoLabExterno, "codigo");
		senha = StringUtil.getValor(this.configuracaoLabExterno, "chave");
		enderecoWebService = StringUtil.getValor(this.configuracaoLabExterno,"enderecoWebService");
		// Both flags are false when their configuration entry is blank; otherwise Boolean.valueOf
		// gives true only for the text true, ignoring case.
		enviarUsandoWS = !Funcoes.textoVazio(StringUtil.getValor(this.configuracaoLabExterno, "enviarLoteWebService")) 
				? Boolean.valueOf(StringUtil.getValor(this.configuracaoLabExterno, "enviarLoteWebService")) : Boolean.FALSE;
		isEnviarRequisicaoWebService = !Funcoes.textoVazio(StringUtil.getValor(this.configuracaoLabExterno, "envioAutomatico")) 
				? Boolean.valueOf(StringUtil.getValor(this.configuracaoLabExterno, "envioAutomatico")) : Boolean.FALSE;
		
		// On a resend, or when writing a file instead of calling the service, every requisition is
		// exported as new. Otherwise metodoEnvio decides: PUT marks requisitions still to be
		// inserted and POST marks ones already at the laboratory; rows with any other or blank
		// value end up in neither list.
		if (reenvio || !enviarUsandoWS) {
			requisicoes = requisicoesListaOriginal;
		} else {
			for (Registro requisicao : requisicoesListaOriginal) {
				if (!Funcoes.textoVazio(requisicao.getString("metodoEnvio")) && requisicao.getString("metodoEnvio").equalsIgnoreCase("PUT")) {
					requisicoes.add(requisicao);
				} else if (!Funcoes.textoVazio(requisicao.getString("metodoEnvio")) && requisicao.getString("metodoEnvio").equalsIgnoreCase("POST")) {
					requisicoesJaEnviadas.add(requisicao);
				}
			}
		}
		try {
			// validarExames sees only the requisitions to insert; a false result returns imprimiu
			// false before any file is touched.
			if (!super.validarExames(requisicoes, isColetaWeb)) {
				retorno.setImprimiu(false);
				return retorno;
			}
			
			// For already-sent requisitions only exams flagged exameNovo are kept, and the
			// requisition record itself receives the reduced exam list; a requisition with no new
			// exam is dropped. Example: three exams with one flagged exameNovo leave a one-exam
			// requisition in reqsTemp.
			List<Registro> reqsTemp = new ArrayList<Registro>();
			List<Registro> examesTemp = new ArrayList<Registro>();
			for (Registro req : requisicoesJaEnviadas) {
				List<Registro> exames = (List<Registro>)req.getValor("listaexames");
				examesTemp = new ArrayList<Registro>();
				for (Registro exa : exames) {
					if (exa.getBoolean("exameNovo")) {
						examesTemp.add(exa);
					}
				}
				if (!examesTemp.isEmpty()) {
					req.setValor("listaexames", examesTemp);
					reqsTemp.add(req);
				}
			}
			
			// The clones are taken before grouping, so removerLote later receives the requisitions
			// as they were selected. The backup holds the new requisitions whenever there are any,
			// and the reduced already-sent ones only when there are none.
			List<Registro> listaBackup = new ArrayList<Registro>();
			if (!requisicoes.isEmpty()) {
				for (Registro registro : requisicoes) {
					listaBackup.add(registro.clone());
				}
			} else if (!requisicoesJaEnviadas.isEmpty()) {		
				for (Registro registro : reqsTemp) {
					listaBackup.add(registro.clone());
				}
			}
			
			// Both lists are grouped after the backup, so the XML documents see grouped
			// requisitions while removerLote sees the originals.
			requisicoes = agruparMutiguia(requisicoes, st, agruparGuiasInterface, digitosTuboFilial);
			reqsTemp = agruparMutiguia(reqsTemp, st, agruparGuiasInterface, digitosTuboFilial);
			
			// The arquivar callback runs before the XML file is created.
			arquivar.call();
			File arquivo = new File(System.getProperty("user.home") + File.separatorChar + nomeXml);
			
			
			// Without the web service and outside coleta web the user picks the target file, and
			// cancelling returns imprimiu false before anything is written. In every other case
			// the file goes to the home directory under nomeXml.
			if (!enviarUsandoWS && !isColetaWeb) { 
				arquivo = new File(nomeXml);
				JFileChooser chooser = gerarArquivo(null, arquivo, reenvio, "Arquivo de exportação Álvaro (*.xml)");
				int option = chooser.showOpenDialog(null);
				if (option == JFileChooser.APPROVE_OPTION) {
					xml = new EscreverXML(chooser.getSelectedFile().getPath());
				} else {
					retorno.setImprimiu(false);	
					return retorno; 
				}
			} else {
				this.xml = new EscreverXML(arquivo.getPath());
			}
			
			// The first document covers the requisitions to insert, written with isNovaAmostra
			// false so the medics block and full exam data are included.
			if ((requisicoes != null && !requisicoes.isEmpty())) {			
				this.geraXmlLote(codLabExterno, configuracaoLabExterno, requisicoes, pac, medicos, agente, senha, enviarUsandoWS, 
						numeroLote, false, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, st, isColetaWeb, agruparGuiasInterface, filialPadrao, variaveisLogin);
			}
			boolean retornoOk = false;
			if ((requisicoes != null && !requisicoes.isEmpty()) && enviarUsandoWS) {
				if (requisicoes.isEmpty()) {
					retorno.setImprimiu(false); return retorno;
				} else {
					// POST replaces PUT when the configuration text contains the evtevexWS tag;
					// the value reaches enviarLoteParaWebService as metod, which the override in
					// this class does not read.
					String tipoRequest = "PUT";
					if (configuracaoLabExterno.contains("<evtevexWS>")) {
						tipoRequest = "POST";
					}
					retorno = enviarLoteParaWebService(isColetaWeb, enderecoWebService, enviarUsandoWS, arquivo, codLabExterno, requisicoes, listaBackup, numeroLote, 
							tipoRequest, gravaRetornoPorRequisicao, reenvio, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, st, tipoIntegracao, agruparGuiasInterface, 
							tamanhoNomeImpressora, impressorasLocais, impressora, agruparInterface, arquivar, anular, filialPadrao, variaveisLogin);
					retornoOk = retorno.isImprimiu();
					// On a first send a failure takes the backed-up requisitions out of the lot
					// again through removerLote and stops, so the already-sent group is not tried.
					// On a resend the flow continues.
					if (!reenvio) {
						if (!retornoOk) {
							super.removerLote(codLabExterno, listaBackup, 
									numeroLote, st, isColetaWeb, arquivar, agruparInterface, filialPadrao, variaveisLogin);
							retorno.setImprimiu(false);	
							return retorno; 
						}
					}
				}
			} 
			// Coleta web without the service gets the XML text back in the return object instead
			// of a save dialog; the file is read as ISO-8859-1.
			if (!enviarUsandoWS && isColetaWeb) {
				retorno.setNomeArquivoLote(nomeXml);
				retorno.setXmlLote(UtilExportadores.getXMLParaColetaWeb(arquivo, "ISO-8859-1"));
				retorno.setExtensaoArquivo("xml");
			}
			
			// The second document reuses the same path, because enviarLoteParaWebService deletes
			// the file after sending and a fresh EscreverXML starts it again. It is written with
			// isNovaAmostra true, which leaves out the medics block and writes exams through
			// escreverExameXMLInsercao, and it is always sent as POST.
			if ((reqsTemp != null && !reqsTemp.isEmpty()) && enviarUsandoWS) {
				xml = new EscreverXML(arquivo.getPath());
				if (requisicoesJaEnviadas.isEmpty()) {
					retorno.setImprimiu(false); return retorno;
				} else {
					this.geraXmlLote(codLabExterno, configuracaoLabExterno, reqsTemp, pac, medicos, agente, senha, enviarUsandoWS, 
							numeroLote, true, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, st, isColetaWeb, agruparGuiasInterface, filialPadrao, variaveisLogin);
					retorno = enviarLoteParaWebService(isColetaWeb, enderecoWebService, enviarUsandoWS, arquivo, codLabExterno, reqsTemp, listaBackup, numeroLote, 
							"POST", gravaRetornoPorRequisicao, reenvio, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, st, tipoIntegracao, agruparGuiasInterface, 
							tamanhoNomeImpressora, impressorasLocais, impressora, agruparInterface, arquivar, anular, filialPadrao, variaveisLogin);
					retornoOk = retorno.isImprimiu();
					if (!reenvio) {
						if (!retornoOk) {
							super.removerLote(codLabExterno, listaBackup, 
									numeroLote, st, isColetaWeb, arquivar, agruparInterface, filialPadrao, variaveisLogin);
							retorno.setImprimiu(false);	
							return retorno; 
						}
					}
				}
			}
			// On a resend a failed send does not return early, so the method also reaches this
			// point and reports imprimiu true.
			retorno.setImprimiu(true);
			return retorno;
		} catch (ParseException e) {
			// Both handlers cancel the open XML writer and show the error; control then falls
			// through to imprimiu false.
			if (xml != null) xml.cancelar();
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ExportacaoParaEvtevexWS: 230");
		} catch (Exception ex) {
			if (xml != null) xml.cancelar();
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "ExportacaoParaEvtevexWS: 236");
		}
		retorno.setImprimiu(false);	
		return retorno;
	}
	
	/**
	 * When enviarLoteWebService is false nothing is sent and imprimiu is true. Otherwise it checks
	 * the service with UtilExportadores.comunicacaoOk, reads and validates the generated file,
	 * posts it as the lote form field with codigo and chave, and on HTTP 200 passes the body to
	 * processaRetornoWebServiceInsercao and tratarRejeitados. Other status codes become a warning
	 * and imprimiu false. The generated file is deleted in every path once this branch runs.
	 */
	@Override
	public RetornoImpressaoEtiquetas enviarLoteParaWebService(boolean isColetaWeb, String enderecoWebService, 
			Boolean enviarLoteWebService, File arquivo, String codLabExterno, List<Registro> requisicoes, 
			List<Registro> requisicoesOriginal, String numeroLote, String metod, boolean gravaRetornoPorRequisicao, boolean reenvio, 
			int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, Statement st, 
			String tipoIntegracao, boolean agruparGuiasInterface, String tamanhoNomeImpressora, String[] impressorasLocais, 
			ImpressorasLabExterno impressoras, int agruparInterface, Callable<Boolean> arquivar, Callable<Boolean> anular, 
			String filialPadrao, String login) throws NumberFormatException, Exception {
		RetornoImpressaoEtiquetas retorno = new RetornoImpressaoEtiquetas();	
		if (enviarLoteWebService) {
			File xmlGerado = arquivo;
			// The scanner is opened before the try so the finally block can close it; ISO-8859-1
			// matches the encoding used when the file is read back for coleta web.
			Scanner scanner = new Scanner(xmlGerado, "ISO-8859-1");
			HttpURLConnection urlConnection = null;
			try {
				retorno = UtilExportadores.comunicacaoOk(enderecoWebService, isColetaWeb, Protocolo.EvtevexWS.getDescricao());
				if (retorno.isImprimiu()) {		
					String conteudoGerado = "";
					// Lines are joined without separators, so the posted text is the file on one
					// line. Example: a file with the lines <a> and </a> becomes <a></a>.
					while (scanner.hasNext()) {
						conteudoGerado += scanner.nextLine();
					}
					
					// validaXml is inherited; a false result aborts before any HTTP call.
					if (!super.validaXml(conteudoGerado, isColetaWeb)) { retorno.setImprimiu(false); return retorno; }		
					
	            enderecoWebService = enderecoWebService.concat("/enviarsolicitacoes");
	            
	            CloseableHttpClient client = HttpClients.custom().build();
	            // The XML travels as form parameter lote, not as the raw request body, and the
	            // form is encoded as UTF-8 although the file was read as ISO-8859-1.
	            HttpUriRequest request = RequestBuilder.post(enderecoWebService).addParameter("codigo", convenio)
	                    .addParameter("chave", senhaweb).addParameter("lote", conteudoGerado.toString()).setCharset(Charset.forName("UTF-8"))
	                    .build();
	            
	            // debug is inherited; when set, the sent XML and the reply are echoed to standard
	            // output.
	            if (debug) { System.out.println("=====XML ENVIO====="); System.out.println(conteudoGerado); }
					
	            String retornoWebService = "";
				CloseableHttpResponse response = client.execute(request);
				// Only a 200 with a non-empty body is processed; a 200 with an empty body returns
				// imprimiu false without any message.
				if (null != response && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					retornoWebService = EntityUtils.toString(response.getEntity());	
					if (!Funcoes.textoVazio(retornoWebService)) {
						if (debug) {
	    					System.out.println("=====XML RETORNO=====");
	    					System.out.println(retornoWebService);
	    				}
						// Wrong credentials arrive inside a 200 body and are detected by this
						// text; the return message is added in both modes and the dialog only on
						// the desktop.
						if (retornoWebService.contains("ID ou Senha incorreta")) {
							if (!isColetaWeb) {
								Funcoes.mensagem(Laboratorio.getInstancia(), "Não foi possivel obter conexão com WebService.\n"
										+ "Verifique usuário e senha das configurações do Laboratório externo.", Funcoes.MENSAGEM_AVISO);
							}
							UtilExportadores.adicionarMensagemRetorno("Não foi possivel obter conexão com WebService.<br>" +
									"Verifique usuário e senha das configurações do Laboratório externo.", 
									"Evtevex WS", retorno);
							retorno.setImprimiu(false);	
							return retorno; 
						}
						StringBuilder erro = new StringBuilder();
						
						// The result is the same retorno object passed in, now carrying the
						// printed labels, with getRegistros giving the rejected requisitions.
						ArrayList<Registro> requisicoesRejeitadas = processaRetornoWebServiceInsercao(codLabExterno, retornoWebService, erro,
								numeroLote, gravaRetornoPorRequisicao,  requisicoesOriginal, requisicoes, reenvio, st, digitosTuboFilial, 
								digitosTuboRequisicao, digitosTuboTubo, isColetaWeb, agruparGuiasInterface, tamanhoNomeImpressora, 
								impressorasLocais, impressoras, agruparInterface, retorno, arquivar, anular, filialPadrao).getRegistros();
						
						// The boolean tratarRejeitados returns is not used; imprimiu keeps the
						// true value comunicacaoOk set, so rejections alone do not make the send
						// count as failed.
						tratarRejeitados(codLabExterno, numeroLote, reenvio, conteudoGerado, retornoWebService, erro, requisicoesRejeitadas, 
								requisicoes, st, agruparGuiasInterface, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, 
								isColetaWeb, arquivar, agruparInterface, retorno, filialPadrao, login);
						
						return retorno;
						
					} else {
						retorno.setImprimiu(false);	
						return retorno; 
					}
				} else {
					String mensagem = "";
					// Each listed HTTP status gets its own message, and the generic credentials
					// text is shown after it in every case, including the default one.
					switch (response.getStatusLine().getStatusCode()) {
						case HttpStatus.SC_NO_CONTENT:
							mensagem = "Paciente não localizado.";
							break;
						case HttpStatus.SC_PARTIAL_CONTENT: 
							mensagem = "Exame não localizado.";
							break;
						case HttpStatus.SC_BAD_REQUEST:
							mensagem = "Exame não identificado ou relacionamento não foi encontrado no sistema.";
							break;
						case HttpStatus.SC_UNAUTHORIZED:
							mensagem = "Acesso não autorizado.";
							break;
						case HttpStatus.SC_NOT_FOUND:
							mensagem = "Código da requisicao Web não localizado.";
							break;
						case HttpStatus.SC_NOT_ACCEPTABLE:
							mensagem = "RG do paciente muito longo.";
							break;
						case HttpStatus.SC_CONFLICT:
							mensagem = "Exames repetidos... Este exame já foi encaminhado para solicitação.";
							break;
						case HttpStatus.SC_LENGTH_REQUIRED:
							mensagem = "Nome do paciente muito longo.";
							break;
						case HttpStatus.SC_PRECONDITION_FAILED:
							mensagem = "Parâmetros incorretos.";
							break;
						case HttpStatus.SC_EXPECTATION_FAILED:
							mensagem = "Solicitação não foi encontrada.";
							break;
						default:
							mensagem = "Erro ao criar Lote.";
							break;
					}
					String texto = "Não foi possivel obter conexão com WebService.\n"
							+ "Verifique usuário e senha das configurações do Laboratório externo.";
					if (!isColetaWeb) {
						Funcoes.mensagem(Laboratorio.getInstancia(), mensagem, Funcoes.MENSAGEM_AVISO);
						Funcoes.mensagem(Laboratorio.getInstancia(), texto, Funcoes.MENSAGEM_AVISO);
					} else {
						UtilExportadores.adicionarMensagemRetorno(mensagem + "<br>" + texto, "Evtevex WS", retorno);
					}
					retorno.setImprimiu(false);	
					return retorno; 
				} 
				}
				// Reached when comunicacaoOk reported a failure; retorno is the object it
				// returned, so any message it added is kept.
				retorno.setImprimiu(false);
				return retorno;
			} catch (Exception e) {			
				// Any exception, including one while reading or processing the reply, becomes a
				// dialog on the desktop and a return message in both modes.
				if (!isColetaWeb) {
					ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível enviar xml do lote.\n" + e.getMessage(), e.getStackTrace());
				}
				UtilExportadores.adicionarMensagemRetorno("Não foi possível enviar xml do lote.<br>" + e.getMessage(), "Evtevex WS", retorno);
				retorno.setImprimiu(false);	
				return retorno;
			} finally {
				// The file is deleted in every outcome, so a later send has to regenerate it.
				scanner.close();
				xmlGerado.delete();
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
		}
		retorno.setImprimiu(true);	
		return retorno;
	}

	/**
	 * Método que atualiza a tabela loteexternorequisicao de acordo com o retorno
	 * da inserção.
	 * 
	 * @return o retorno com as etiquetas recebidas e as requisições rejeitadas
	 * @throws Exception 
	 */
	public RetornoImpressaoEtiquetas processaRetornoWebServiceInsercao(String codLabExterno, String retornoWebService, StringBuilder erro, String numeroLote, 
			boolean gravaRetornoPorRequisicao, List<Registro> requisicoesOriginal, 
			List<Registro> requisicoes, boolean reenvio, Statement st, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, 
			boolean isColetaWeb, boolean agruparGuiasInterface, String tamanhoNomeImpressora, String[] impressorasLocais, ImpressorasLabExterno impressoras,
			int agruparInterface, RetornoImpressaoEtiquetas retorno, Callable<Boolean> arquivar, Callable<Boolean> anular, String filialPadrao) throws Exception {
		// Walks each solicitacao element of the reply. For accepted samples it stores the reply
		// text, possibly trimmed, and idAlvaro in loteexternorequisicao for the matching
		// requisition and prints the label layouts it holds. Rejected samples, exams and whole
		// requests are described in erro and collected as requisitions. Returns retorno with the
		// label bytes under jalisws and the rejected requisitions as its registros, or null when
		// the body does not begin with an XML declaration.
		List<byte[]> etqs = new ArrayList<byte[]>();
		if (!retornoWebService.startsWith("<?xml")) {
			Funcoes.mensagem(Laboratorio.getInstancia(), "Mensagem inválida retornada pelo WebService do laboratório Álvaro.\n" +
				"Acesse o site do laboratório de apoio e verifique a situação do lote.", Funcoes.MENSAGEM_AVISO);
			return null;
		}
		String requisicao=null;
		String filial = null;
		List<String> solicitacoes = StringUtil.getListValoresTagAberta(retornoWebService, "solicitacao", false);
		// Length of a full tube code. Example: 2 branch, 6 requisition and 2 tube digits give 10,
		// and only identifications at least that long get their tube named in erro.
		int qtDigitosTubo = digitosTuboFilial + digitosTuboRequisicao + digitosTuboTubo;
		ArrayList<String> chaves = new ArrayList<String>();

		
		// Keyed by the zero-filled branch plus the requisition code; holds the exam elements the
		// laboratory reported as not included.
		Map<String, ArrayList<Element>> mapRequisicoesExamesExcluidos = new HashMap<String, ArrayList<Element>>();
		// Lista que ignora requisições já adicionadas (mesma filial e requisição)
		final ArrayList<Registro> requisicoesRejeitadas = new ArrayList<Registro>() {
			@Override
			public boolean add(Registro registro) {
				if (registro != null) {
					boolean isExiste = false;
					for (Registro outro : this) {
						if (registro.getString("fil_codigo").equals(outro.getString("fil_codigo")) && registro.getString("req_codigo").equals(outro.getString("req_codigo"))) {
							isExiste = true;
							break;
						}
					}
					if (isExiste) { 
						return false;
					}
					return super.add(registro);
				}
				return false;
			};
		};
		for (String solicitacao : solicitacoes) { 
			String idLis = obterAtributoTagInformacao(solicitacao, "idLis");
			String idAlvaro = obterAtributoTagInformacao(solicitacao, "idAlvaro");
			// idLis splits into branch and requisition, the first digitosTuboFilial characters and
			// the rest, each through removeZerosEsquerda; these act as defaults until a sample
			// supplies its own identification.
			if (!Funcoes.textoVazio(idLis)) {
				filial = StringUtil.removeZerosEsquerda(idLis.substring(0, digitosTuboFilial));
				requisicao = StringUtil.removeZerosEsquerda(idLis.substring(digitosTuboFilial, idLis.length()));
			}
			String incluido = obterAtributoTagInformacao(solicitacao, "incluido");
			// A missing incluido attribute counts as accepted; only a value getBoolean reads as
			// false sends the whole request to the rejected list.
			if (Funcoes.textoVazio(incluido) || StringUtil.getBoolean(incluido)) {
				ArrayList<String> listaAmostrasIncluidas = new ArrayList<String>();
				Map<String, String> mapAmostras = new HashMap<String, String>();
				List<String> amostras = StringUtil.getListValoresTagAberta(solicitacao, "amostra", false);
				// mapAmostras collects rejected sample text keyed by identification, or by
				// identification plus exam code for single rejected exams; listaAmostrasIncluidas
				// collects accepted samples, but only when sending through the service.
				for (String amostra : amostras) {			
					obterAtributoTagInformacao(amostra, "idAmostra");
					obterAtributoTagInformacao(amostra, "material");
					String identificacao = obterAtributoTagInformacao(amostra, "identificacao");
					if (Funcoes.textoVazio(identificacao)) {
						identificacao = idLis;
					}
					if (Funcoes.textoVazio(identificacao)) {
						identificacao = idLis;
					}
					// A non-numeric identification cannot be split into codes, so the sample is
					// recorded as rejected under idLis.
					if (!Funcoes.isNumeric(identificacao)) {
						mapAmostras.put(idLis, amostra);
						continue;
					}
					filial = StringUtil.removeZerosEsquerda(identificacao.substring(0, digitosTuboFilial));
					// Here the trailing digitosTuboTubo characters are dropped, so the requisition
					// excludes the tube number. Example with 2 branch and 2 tube digits:
					// 0100012303 gives the branch from 01 and the requisition from 000123.
					requisicao = StringUtil.removeZerosEsquerda(identificacao.substring(digitosTuboFilial, identificacao.length() - digitosTuboTubo));
					List<Element> filhos = obterAtributosTagInformacao(amostra);
					// Each exam child explicitly marked not included is recorded under
					// identification plus its exam code, unless the whole sample is already
					// recorded.
					for (Element tagFilho : filhos) {
						if (!Funcoes.textoVazio(tagFilho.getAttribute("incluido")) && !StringUtil.getBoolean(tagFilho.getAttribute("incluido"))) {
							if (!mapAmostras.containsKey(identificacao)) {
								mapAmostras.put(identificacao.concat(tagFilho.getAttribute("codigo")), amostra);
							}
						}
					}
					// A sample explicitly marked not included is stored under its identification.
					// Otherwise any per-exam entries of this sample are removed again and the
					// sample counts as accepted.
					if (!Funcoes.textoVazio(obterAtributoTagInformacao(amostra, "incluido")) && !StringUtil.getBoolean(obterAtributoTagInformacao(amostra, "incluido"))) {
						if (!mapAmostras.containsKey(identificacao)) {
							mapAmostras.put(identificacao, amostra);
						}
					} else {
						for (Element tagFilho : filhos) {
							String chave = identificacao.concat(tagFilho.getAttribute("codigo"));
							if (mapAmostras.containsKey(chave)) {
								mapAmostras.remove(chave);
							}
						}
						obterAtributosTagInformacao(amostra);
						if (enviarUsandoWS) {
							listaAmostrasIncluidas.add(amostra);
						}
					}
				}
				// Each rejected entry adds its informacao text to erro and puts its requisition on
				// the rejected list.
				if (!mapAmostras.isEmpty()) {
					for (String key : mapAmostras.keySet()) {
						String amostra = mapAmostras.get(key);
						
						String informacao = obterAtributoTagInformacao(amostra, "informacao");
						if (!Funcoes.textoVazio(informacao)) {
							erro.append(informacao).append("\n");
						}
						
						String identificacao = obterAtributoTagInformacao(amostra, "identificacao");
						if (Funcoes.isNumeric(identificacao)) {
							String descricao = obterAtributoTagInformacao(amostra, "descricao");
							String material = obterAtributoTagInformacao(amostra, "material");
							// Only a code of full length is handed to DescritorCodigoEtiqueta to
							// name the tube.
							if (identificacao.length() >= qtDigitosTubo) {
								DescritorCodigoEtiqueta descritor = DescritorCodigoEtiqueta.getDescritor(identificacao);
								if (descritor != null) {
									erro.append("Amostra (Tubo): ").append(descritor.getTubo());
								}
							}
							erro.append(" " + descricao + " ").append(" do material: ").append(material)
								.append(" com identificação: ").append(identificacao);
							List<Element> exames = obterAtributosTagInformacao(amostra);
							// For a numeric identification every exam child puts the requisition
							// on the rejected list; children with a code and incluido not true are
							// also described in erro and stored in mapRequisicoesExamesExcluidos.
							for (Element exame : exames) {
								filial = StringUtil.removeZerosEsquerda(identificacao.substring(0, digitosTuboFilial));
								requisicao = getCodigoRequisicao(qtDigitosTubo, identificacao, digitosTuboFilial, digitosTuboTubo);
								adicionaRequisicaoRejeitada(requisicoesOriginal, requisicoesRejeitadas, requisicao, digitosTuboFilial, digitosTuboRequisicao);
								String chave = Funcoes.preencheZero(filial, digitosTuboFilial) + requisicao;
								if (!Funcoes.textoVazio(exame.getAttribute("codigo")) && !StringUtil.getBoolean(exame.getAttribute("incluido"))) {
									erro.append("\n");
									erro.append("Exame: ").append(exame.getAttribute("codigo")).append(" não foi incluido, informação: ")
									.append(exame.getAttribute("informacao")).append(" Material: ").append(material);
									if (!mapRequisicoesExamesExcluidos.containsKey(chave)) {
										mapRequisicoesExamesExcluidos.put(chave, new ArrayList<Element>());
									}
									mapRequisicoesExamesExcluidos.get(chave).add(exame);
								}
							}
						} else { 
							// The request line is written once per idLis, checked by searching
							// erro for that text.
							if (!(erro.indexOf(idLis) > -1)) {
								erro.append(" Requisicão: " + idLis + " - ").append(identificacao.trim()).append("\n ");
							}
							adicionaRequisicaoRejeitada(requisicoesOriginal, requisicoesRejeitadas, key, digitosTuboFilial, digitosTuboRequisicao);
						}
						
					}
				}
				
				// Accepted samples are matched to the lot's requisitions by branch and by the
				// requisition code appearing in the requisition's multi-guide list; chaves spans
				// the whole reply, so each requisition is handled once.
				if (!solicitacao.isEmpty()) { 
					String novaSolicitacao = solicitacao;
					int contador = 0;
					for (String amostra : listaAmostrasIncluidas) {		
						String guia;
						String identificacao = obterAtributoTagInformacao(amostra, "identificacao");
						if (Funcoes.textoVazio(identificacao)) {
							identificacao = idLis;
						}
						filial = StringUtil.removeZerosEsquerda(identificacao.substring(0, digitosTuboFilial));
						requisicao = getCodigoRequisicao(qtDigitosTubo, identificacao, digitosTuboFilial, digitosTuboTubo);					
						// codigoLote stays a single space until a matching requisition supplies
						// the lot number, or its own lex_codigo on a resend.
						String codigoLote = " ";
						boolean proximaAmostra = false;
						for (Registro reg : requisicoes) {
							Integer[] guias = RecepcaoUtil.verificaMultiGuias(st, filial, reg.getString("req_codigo"), true, false);
							guia = StringUtil.implode(Arrays.asList(guias), ",");
							List<Registro> listaExames = (List<Registro>)reg.getValor("listaexames");
							// guia.contains tests the code as text within the comma-joined guide
							// list.
							if (reg.getString("fil_codigo").equals(filial) && guia.contains(requisicao)) {	
								boolean isLoteEstornado = UtilExportadores.verificaEstornoLote(reg, st);
								String rw = UtilExportadores.retornoWs(reg, codLabExterno, reg.getString("lex_codigo"), st, filialPadrao);
								List<String> examesAmostra = StringUtil.getListValoresTagAberta(amostra, "exame", false);
								// A requisition counts as already holding a reply when
								// verificaEstornoLote is false and retornoWs gives non-empty text.
								boolean temLote = !isLoteEstornado && !Funcoes.textoVazio(rw);
								String chave = reg.getString("fil_codigo") + reg.getString("req_codigo");
								if (chaves.contains(chave)) { continue; }
								else { chaves.add(chave); }
								
								// On a first send to a requisition that already holds a reply,
								// samples whose exam tags meet the condition below are cut out of
								// novaSolicitacao, and proximaAmostra records whether the
								// remaining accepted-sample count differs from the exam count.
								// Example: 3 accepted samples, 1 removed and 2 exams give 3 - 1 ==
								// 2, so proximaAmostra is false.
								if (!reenvio && temLote) { 
									for (Registro exa : listaExames) {
										ArrayList<Registro> examesDesm = (ArrayList<Registro>)exa.getValor("listaexames");
										if (examesDesm != null && !examesDesm.isEmpty()) {
											for(Registro exaDesm : examesDesm){
												ExameAlvaro codigoAlvReq = new ExameAlvaro(exaDesm.getString("ele_xmllabexterno"));
												for (String exame : examesAmostra) {
													String exameAlvaro =  StringUtil.getValor(exame, "exame");
													if (Funcoes.textoVazio(exameAlvaro) 
															&& !codigoAlvReq.getCodigo().equalsIgnoreCase(exameAlvaro)) {
														novaSolicitacao = StringUtil.replaceBuilder(novaSolicitacao, amostra, "");
														contador++;
														proximaAmostra = (listaAmostrasIncluidas.size() - contador != examesDesm.size());
													}
												}
											}
										} else {
											ExameAlvaro codigoAlvReq = new ExameAlvaro(exa.getString("ele_xmllabexterno"));
											for (String exame : examesAmostra) {
												String exameAlvaro =  StringUtil.getValor(exame, "exame");
												if (Funcoes.textoVazio(exameAlvaro) 
														&& !codigoAlvReq.getCodigo().equalsIgnoreCase(exameAlvaro)) {
													novaSolicitacao = StringUtil.replaceBuilder(novaSolicitacao, amostra, "");
													contador++;
													proximaAmostra = (listaAmostrasIncluidas.size() - contador != listaExames.size());
												}
											}
										}
									}
								}
								codigoLote = numeroLote;
								if (reenvio) {
									codigoLote = reg.getString("lex_codigo");
								}
								requisicao = reg.getString("req_codigo");
								break;
							}
						}
						
						// With proximaAmostra false the reply is stored for the requisition, or
						// for all its guides joined by commas when grouping applies through
						// agruparGuiasInterface or DBUtil.
						if (!proximaAmostra) {
							boolean haveAgrupamentoMultiguia = agruparGuiasInterface;
							Integer[] multiguias = RecepcaoUtil.verificaMultiGuias(st, filial, requisicao, true, false);		
							if (!haveAgrupamentoMultiguia) {
								haveAgrupamentoMultiguia = DBUtil.requisicaoAgrupaMultiguiasLabExterno(st, filial, multiguias);
							}
							if (haveAgrupamentoMultiguia) {
								requisicao = StringUtil.implode(Arrays.asList(multiguias), ",");	        	
							}	        	
							if (!Funcoes.textoVazio(codigoLote)) {
								StringBuilder sqlpdate = new StringBuilder();
								// Text values pass through textoDB before they are placed in the
								// statement; the filter uses Variaveis.filialPadrao together with
								// fil_kodigo for the sample's branch.
								sqlpdate.append(" update  loteexternorequisicao set leq_retornows = '").append(StringUtil.textoDB(novaSolicitacao.toString())).append("'");
								sqlpdate.append(" , leq_codigoreqapoio = '").append(StringUtil.textoDB(idAlvaro)).append("'");
								sqlpdate.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
								sqlpdate.append(" and lae_codigo = ").append(codLabExterno);
								sqlpdate.append(" and req_codigo in(").append(requisicao).append(") ");
								sqlpdate.append(" and lex_codigo = ").append(codigoLote);
								sqlpdate.append(" and fil_kodigo = '").append(StringUtil.textoDB(filial)).append("';");
								st.executeUpdate(sqlpdate.toString());
								// Desktop runs also log the update through IntegracaoUtil when the
								// branch differs from Variaveis.filialPadrao or the integration
								// type is F or W.
								if ((!isColetaWeb) && (!filial.equals(Variaveis.filialPadrao) || ParametrosGerais.getTipoIntegracao().equals("F") || ParametrosGerais.getTipoIntegracao().equals("W"))) {
									IntegracaoUtil.insereComandoLog(Conexao.getStatement(), Variaveis.filialPadrao, filial, sqlpdate.toString());
								}
								
								// Every layoutetiqueta in the stored reply is printed directly on
								// the printer chosen through getImpressora; the &#xD; entities
								// become CR LF and a newline ends each label, and the bytes are
								// kept for the return.
								List<String> amostrasRecebidas = StringUtil.getListValoresTagAberta(novaSolicitacao, "layoutetiqueta", false);							
								for (String novaAmostra : amostrasRecebidas) {
									String etiqueta = StringUtil.getValor(novaAmostra, "layout").replaceAll("&#xD;", "\r\n").trim() + '\n';
									PrintService service = Funcoes.localizarImpressora(Impressao.comparaNomeImpressoraReduzido(getImpressora(impressoras, 
											agruparInterface), tamanhoNomeImpressora, impressorasLocais));
									byte[] etiquetaAlvaro = ImpressaoTermica.imprimirDireto(service, etiqueta, true, st, isColetaWeb, arquivar, anular);
									etqs.add(etiquetaAlvaro);
								}
								
								// This block runs only when proximaAmostra is false, so it always
								// reaches break and leaves the sample loop after the first stored
								// reply.
								if (proximaAmostra) {
									continue;
								} else {
									break;
								}
							}
						}
					}
				}
			} else {
				// A request refused as a whole is added through the overload that also receives
				// the request text.
				adicionaRequisicaoRejeitada(requisicoesOriginal, requisicoesRejeitadas, idLis, solicitacao, digitosTuboFilial, digitosTuboRequisicao);
			}
		}
		
		// listaRequisicoes is a new list over the same records, so setting listaexames below also
		// changes the records in requisicoesOriginal.
		ArrayList<Registro> listaRequisicoes = new ArrayList<Registro>();
		listaRequisicoes.addAll(requisicoesOriginal);
		
		ArrayList<Registro> listaExcluidos = new ArrayList<Registro>();
		
		// For each key, records whose req_codigomae and fil_codigo match get their exam list
		// narrowed to the excluded exams, and a clone goes to the rejected list. The requisition
		// part of the key is taken as it stands, after the branch digits.
		for (String key : mapRequisicoesExamesExcluidos.keySet()) {
			List<Element> exames = mapRequisicoesExamesExcluidos.get(key);
			filial = StringUtil.removeZerosEsquerda(key.substring(0, digitosTuboFilial));
			requisicao = key.substring(digitosTuboFilial, key.length());
			for (Registro req : listaRequisicoes) {
				ArrayList<Registro> examesEvtevex = (ArrayList<Registro>)req.getValor("listaexames");
				ArrayList<Registro> examesExcluidos = new ArrayList<>();
				if (requisicao.equalsIgnoreCase(req.getString("req_codigomae")) && filial.equalsIgnoreCase(req.getString("fil_codigo"))) {
					for (Element exaAlv : exames) {
						for (Registro exa : examesEvtevex) {
							if (exaAlv.getAttribute("codigo").equalsIgnoreCase(exa.getString("codigo"))) {
								if (!StringUtil.getBoolean(exaAlv.getAttribute("incluido"))) {
									examesExcluidos.add(exa);
								}
							}
						}
					}
					if (!examesExcluidos.isEmpty()) {
						req.setValor("listaexames", examesExcluidos.clone());
					} 
					listaExcluidos.add(req.clone());
				}
			}
		}
		
		for (Registro registro : listaExcluidos) {
			requisicoesRejeitadas.add(registro);
		}

		// ERRO texts set on rejected records are appended to erro, each on its own line.
		if (!requisicoesRejeitadas.isEmpty()) {
			for (Registro req : requisicoesRejeitadas) {
				String msgErro = req.getString("ERRO");
				if (!Funcoes.textoVazio(msgErro)) {
					if (!Funcoes.textoVazio(erro.toString())) {
						erro.append("\n");
					}
					erro.append(msgErro).append("\n");
				}
			}
		}
		// Labels from this reply are merged with any already held under jalisws, and the label map
		// is replaced by one holding only that key.
		Map<String, List<byte[]>> etiquetasLab = new HashMap<String, List<byte[]>>();
		List<byte[]> etq = (retorno.getEtiquetasLabExterno() != null && !retorno.getEtiquetasLabExterno().isEmpty()) ?
				 retorno.getEtiquetasLabExterno().get("jalisws") : new ArrayList<byte[]>();
		etqs.addAll(etq);	
		etiquetasLab.put("jalisws", etqs);
		retorno.setEtiquetasLabExterno(etiquetasLab);
		retorno.setRegistros(requisicoesRejeitadas);
		return retorno;
	}

	/**
	 * Writes one complete document: the solicitacoes root, entidade with codigo and chave, the
	 * optional medicos block, pacientes, then one solicitacao per requisition, and closes the
	 * file. pac and medicos belong to the caller and persist across calls, so a patient or CRM
	 * already written in an earlier document of the same export is skipped here.
	 */
	@Override
	public void geraXmlLote(String codLabExterno, String configuracaoLabExterno, List<Registro> requisicoes,
			HashSet<String> pac, HashSet<String> medicos, String agente, String senha, Boolean enviarLoteWebService,
			String numeroLote, boolean isNovaAmostra, int digitosTuboFilial, int digitosTuboRequisicao,
			int digitosTuboTubo, Statement st, boolean isColetaWeb, boolean agruparGuiasInterface,
			String filialPadrao, String login) throws ParseException, SQLException {
		boolean enviarTuboLis = StringUtil.getValor(configuracaoLabExterno, "enviarTuboLis").trim().length() == 0
				|| StringUtil.getBoolean(configuracaoLabExterno, "enviarTuboLis");
		Map<String, String> atributos = new TreeMap<String, String>();
		atributos.clear();
		// Attributes live in a TreeMap, so they are held in key order; versao and lis are fixed
		// texts.
		atributos.put("versao", "20090801");
		atributos.put("lis", "Evtevex");
		atributos.put("operador", login);		
		atributos.put("datahora", Funcoes.formataData("dd/MM/yyyy HH:mm:ss", new Date()));
		xml.abrirTag("solicitacoes", atributos);
		
		atributos.clear();
		atributos.put("codigo", StringUtil.getValor(configuracaoLabExterno, "codigo"));
		atributos.put("chave", StringUtil.getValor(configuracaoLabExterno, "chave"));
		xml.abrirTag("entidade", atributos);
		
		// Medics are written only for the insertion document (isNovaAmostra false) and when
		// enviarMedico is blank or true; a null CRM from geraCrm is skipped.
		if (!isNovaAmostra && (StringUtil.getValor(configuracaoLabExterno, "enviarMedico").trim().length() == 0
				|| StringUtil.getBoolean(configuracaoLabExterno, "enviarMedico"))) {
			xml.abrirTag("medicos");
			for (Registro r : requisicoes) {
				String crm = geraCrm(r, enviarLoteWebService);
				if (crm != null && !medicos.contains(crm)) {
					medicos.add(crm);
					atributos.clear();
					atributos.put("crm", crm);
					atributos.put("nome", r.getString("med_nome"));
					xml.abrirTag("medico", atributos, true);
				}
			}
			xml.fecharTag("medicos");
		}
		
		xml.abrirTag("pacientes");
		for (Registro r : requisicoes) {
			if (!pac.contains(r.getString("pac_codigo"))) {
				pac.add(r.getString("pac_codigo"));
				escreverPaciente(r, enviarLoteWebService);
			}
		}
		xml.fecharTag("pacientes");

		// Each requisition goes to escreverSolicitacao alone, so every requisition gets its own
		// solicitacao element.
		for (Registro r : requisicoes) {
			escreverSolicitacao(null, codLabExterno, configuracaoLabExterno, numeroLote, isNovaAmostra, Arrays.asList(r),
					digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, st, isColetaWeb, agruparGuiasInterface, filialPadrao);
		} 

		xml.fecharTag("entidade");
		if (isNovaAmostra) {
			xml.fecharTag("solicitacoes");
		} else {
			xml.fecharTag("solicitacoes");
		}
		xml.fecharArquivo();
	}

	@Override
	public String getImpressora(ImpressorasLabExterno impressoras, int agruparInterface) {
		impressora = impressoras.getImpressoraAlvaro();
		if (Funcoes.textoVazio(impressora)) {
			impressora = impressoras.getImpressoraEtqTriagem();
			if (agruparInterface == 0) {
				impressora = impressoras.getImpressoraEtqColeta(); 
			}
		}
		return impressora;
	}
	

	/**
	 * Método que escreve o xml para o paciente.
	 * 
	 * @param r
	 * @throws ParseException
	 */
	@Override
	protected void escreverPaciente(Registro r, boolean enviarLoteWebService) throws ParseException {
		// The birth date comes from pac_datanasc, or else is estimated by subtracting req_idade
		// from today in years for A, months for M and days for any other unit. Example: req_idade
		// 30 with A gives today's day and month thirty years back.
		String data = "";
		if (r.getDate("pac_datanasc") != null) {
			data = Funcoes.formataData("dd/MM/yyyy", r.getDate("pac_datanasc"));
		} else if (!Funcoes.textoVazio(r.getString("req_idade"))) {
			int idade = Integer.parseInt(r.getString("req_idade"));
			String tipo = r.getString("req_anomes");
			Calendar c = Calendar.getInstance();
			if (tipo.equalsIgnoreCase("A")) {
				c.add(Calendar.YEAR, idade * (-1));
			} else if (tipo.equalsIgnoreCase("M")) {
				c.add(Calendar.MONTH, idade * (-1));
			} else {
				c.add(Calendar.DAY_OF_MONTH, idade * (-1));
			}		
			data = Funcoes.formataData("dd/MM/yyyy", c.getTime());	
		}
		Map<String, String> atributos = new TreeMap<String, String>();
		// An instance running this method is always an ExportacaoParaEvtevexWS, so the test is
		// false and the key written is always codigo_lis.
		if (enviarLoteWebService && !(this instanceof ExportacaoParaEvtevexWS)) {
			atributos.put("codigolis", r.getString("pac_codigo"));
		} else {
			atributos.put("codigo_lis", r.getString("pac_codigo"));
		}
		// The name goes through testaTamanhoString with 40 and limpaString, which removes the &
		// character, before it is written.
		String nome = StringUtil.limpaString(StringUtil.testaTamanhoString(r.getString("pac_nome"), 40), new String[] {"&"});
		atributos.put("nome", nome);
		atributos.put("datanasc", data);
		atributos.put("sexo", r.getString("pac_sexo"));
		atributos.put("rg", r.getString("pac_rg"));
		atributos.put("telefone", r.getString("pac_fone"));
		atributos.put("email", r.getString("pac_email"));
		xml.abrirTag("paciente", atributos, true);
	}
	
	
	/**
	 * With no rejected list it saves the sent XML to a file; with no error text and no rejections
	 * it does nothing. Otherwise, on a first send the rejected requisitions are removed from the
	 * lot, and the errors either go into the return object with the sent XML attached (coleta web)
	 * or into a dialog that may ask for a file. After those early exits it returns true, having
	 * called arquivar, only when some but not all requisitions were rejected.
	 */
	public boolean tratarRejeitados(String codLabExterno, String numeroLote, boolean reenvio, String conteudoGerado, String retornoWebService, StringBuilder erro,
			ArrayList<Registro> requisicoesRejeitadas, List<Registro> requisicoes, Statement st, boolean agruparGuiasInterface, 
			int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, boolean isColetaWeb, 
			Callable<Boolean> arquivar, int agruparInterface, RetornoImpressaoEtiquetas retorno, String filialPadrao, String login) throws Exception {
		String nomeArquivo = "remessa_" + numeroLote + ".xml";
		if (requisicoesRejeitadas == null) {
			// The sent text is handed to gerarArquivo under the lot file name.
			gerarArquivo(conteudoGerado, new File(nomeArquivo), false, "Arquivo de exportação Evtevex WS (*.xml)");
			return true;
		}
		
		if (Funcoes.textoVazio(erro.toString()) && requisicoesRejeitadas.isEmpty()) { return true; } 
		
		if (!reenvio) {
			if (requisicoesRejeitadas != null && !requisicoesRejeitadas.isEmpty()) {
				// This removerLote overload takes the rejected requisitions only, so accepted ones
				// stay in the lot.
				super.removerLote(codLabExterno, requisicoesRejeitadas, 
						numeroLote, true, true, st, isColetaWeb, arquivar, agruparInterface, filialPadrao, login);
			}
		}
		
		ProcessaErroRetornoWebServiceLabExterno erroRetornoWebServiceLabExterno =  
				new ProcessaErroRetornoWebServiceLabExterno(erro.toString().trim(), retornoWebService.trim());	
		VisualizaErroRetornoWebService telaVisualizacaoErro = null;
		if (isColetaWeb) {
			UtilExportadores.adicionarMensagemRetorno(erroRetornoWebServiceLabExterno.getXmlErro(), Protocolo.EvtevexWS.getDescricao(), retorno);
			retorno.setNomeArquivoLote(nomeArquivo);
			retorno.setXmlLote(conteudoGerado);
			retorno.setExtensaoArquivo("xml");
		} else {
			telaVisualizacaoErro = VisualizaErroRetornoWebService.novaInstancia(Laboratorio.getInstancia(), 
					"Mensagens ao enviar lotes", erroRetornoWebServiceLabExterno, true, "Evtevex WS");
		}
		// Only the desktop dialog can ask for a file. With rejections the user picks a path and
		// the whole lot is regenerated there from requisicoes, grouped again; without them the
		// sent text is saved.
		if (telaVisualizacaoErro != null && telaVisualizacaoErro.isGerarArquivo()) {		
			if (requisicoesRejeitadas != null && !requisicoesRejeitadas.isEmpty()) {
				HashSet<String> pac = new HashSet<String>();
				HashSet<String> medicos = new HashSet<String>();
				JFileChooser chooser = gerarArquivo(null, new File(nomeArquivo), false, "Arquivo de exportação Evtevex WS (*.xml)");
				int option = chooser.showOpenDialog(null);
				if (option == JFileChooser.APPROVE_OPTION) {
					xml = new EscreverXML(chooser.getSelectedFile().getPath());
					requisicoes = agruparMutiguia(requisicoes, st, agruparGuiasInterface, digitosTuboFilial);
					geraXmlLote(codLabExterno, configuracaoLabExterno, requisicoes, pac, medicos, agente, senha, enviarUsandoWS, 
							numeroLote, false, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, st, isColetaWeb, agruparGuiasInterface, filialPadrao, login);
				}
			} else {
				gerarArquivo(conteudoGerado, new File(nomeArquivo), false, "Arquivo de exportação Evtevex WS (*.xml)");	
			}
		}
		// Partial rejection calls arquivar and returns true; full rejection, or error text with no
		// rejected requisition, returns false.
		if (requisicoesRejeitadas != null && !requisicoesRejeitadas.isEmpty() && requisicoesRejeitadas.size() != requisicoes.size()) {
			arquivar.call();
			return true;
		}
		return false;
	}	
	

	/**
	 * Método que cria uma lista com as requisições que são multiguias
	 * 
	 * @param requisicoes
	 * @return
	 */
	private List<Registro> agruparMultiGuias(List<Registro> requisicoes){
		// Folds child guides (req_codigomae set) into their mother: requisitions without a mother
		// code go straight in, a child's exams are appended to the mother's list unless the same
		// exa_codigo and mco_codigo pair is there, and a child whose mother is absent goes in
		// alone with req_codigo replaced by the mother code. The mother's exam list changes in
		// place. Example: mother 10 with exam A and child 11 with A and B leaves mother 10 holding
		// A and B and drops 11.
		List<Registro> novaLista = new ArrayList<Registro>();
		Map<Integer, List<String>> listaReq = new HashMap<Integer, List<String>>();
		for (int i = 0; i < requisicoes.size(); i++) {
			if (!Funcoes.textoVazio(requisicoes.get(i).getString("req_codigomae"))) {
				listaReq.put(i, new ArrayList<String>());
				// Adding at 0 and then at 1 on an empty list fills the positions in order,
				// matching REQ_GUIA_MAE and REQ_GUIA_FILHA.
				listaReq.get(i).add(REQ_GUIA_MAE, requisicoes.get(i).getString("req_codigomae"));
				listaReq.get(i).add(REQ_GUIA_FILHA, requisicoes.get(i).getString("req_codigo"));
			} else {
				novaLista.add(requisicoes.get(i));
			}
		}
		for (Integer pos : listaReq.keySet()) {
			boolean existe = false;
			List<Registro> exames = (List<Registro>)requisicoes.get(pos).getValor("listaexames");
			List<Registro> examesMae = null;
			for (Registro r : requisicoes) {
				if (r.getString("req_codigo").equals(listaReq.get(pos).get(REQ_GUIA_MAE))) {
					examesMae = (List<Registro>)r.getValor("listaexames");
					for (Registro regExame : exames) {
						existe = false;
						for (Registro regExameMae : examesMae) {
							if (regExame.getString("exa_codigo").equals(regExameMae.getString("exa_codigo")) && 
									regExame.getString("mco_codigo").equals(regExameMae.getString("mco_codigo"))) {
								existe = true;
								break;
							}
						}
						if (!existe) {
							examesMae.add(regExame);
						}
					}
				}
			}
			if (examesMae == null) {
				requisicoes.get(pos).setValor("req_codigo", requisicoes.get(pos).getValor("req_codigomae"));
				novaLista.add(requisicoes.get(pos.intValue()));
			}
		}
		return novaLista;
	}

	@Override
	protected void escreverSolicitacao(Registro r, String codLabExterno, String xmlConfiguracaoLabExterno, String numeroLote, boolean isNovaAmostra, List<Registro> listaRequisicoes,
			int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, Statement st, boolean isColetaWeb, boolean agruparGuiasInterface, String filialPadrao) throws ParseException, SQLException {
		// Writes one solicitacao element per record in listaRequisicoes, replacing the r argument
		// with each, with amostra elements grouped by material around the exams. Exams with
		// dismembered children in their own listaexames are written child by child; plain exams go
		// through escreveTagAmostra and also have their recipients looked up.
		for (Registro list : listaRequisicoes) {
			
			r = list;
			// Line breaks become spaces, and a note longer than 200 characters is cut to its first
			// 199. Example: a 250-character note is sent as 199 characters.
			String obs = r.getString("req_obs").replaceAll("\n", " ");
			if (obs.length() > 200){
				obs = obs.substring(0, 199).replaceAll("\n", "");
			}
			
			Boolean enviarLoteWebService = !Funcoes.textoVazio(StringUtil.getValor(xmlConfiguracaoLabExterno, "enviarLoteWebService")) 
					? Boolean.valueOf(StringUtil.getValor(xmlConfiguracaoLabExterno, "enviarLoteWebService")) : Boolean.FALSE;
			
			StringBuilder codigo_lis = new StringBuilder();
			StringBuilder codigo_tubo_lis = new StringBuilder();
				// codigo_lis joins the branch and the requisition code, each passed through
				// preencheZero with its own digit count.
				codigo_lis.append(Funcoes.preencheZero(r.getString("fil_codigo"), digitosTuboFilial));
				codigo_lis.append(Funcoes.preencheZero(r.getString("req_codigo"), 
						digitosTuboRequisicao));
			// The tube key uses the mother guide's code when there is one, so all guides of a
			// request share one prefix.
			String codigoLis = r.getString("req_codigomae");
			if (Funcoes.textoVazio(codigoLis)) {
				codigoLis = r.getString("req_codigo");
			}
				codigo_tubo_lis.append(codigoTuboLis);
				codigo_tubo_lis.append(Funcoes.preencheZero(codigoLis, digitosTuboRequisicao));
			
			String crm = geraCrm(r, false);
			Map<String, String> atributos = new TreeMap<String, String>();
			atributos.put("codigo_lis", codigo_lis.toString());
			atributos.put("codigo_paciente", r.getString("pac_codigo"));
			atributos.put("observacao", StringUtil.removerAcentos(obs));
			atributos.put("data", Funcoes.formataData("dd/MM/yyyy", r.getDate("req_data")));		
			atributos.put("urgente", r.getString("req_urgente")); 
			atributos.put("hora", r.getString("req_hora"));
			// The crm attribute needs both a CRM and enviarMedico blank or true.
			if (crm != null && (StringUtil.getValor(xmlConfiguracaoLabExterno, "enviarMedico").trim().length() == 0
					|| StringUtil.getBoolean(xmlConfiguracaoLabExterno, "enviarMedico"))) {			
				atributos.put("crm", crm);
			}
			xml.abrirTag("solicitacao", atributos);
			List<Registro> exames = (List<Registro>)r.getValor("listaexames");
			Map<ExameMaterialAlvaro, Integer> exaAlvaro = this.carregarExamesAlvaro(exames);
			String material = "";
			Map<String, List<Registro>> amostras = new HashMap<String, List<Registro>>();
			Map<String, String> descricaoTubo = new HashMap<String, String>();
			Map<String, String> identificacaoTemp = new HashMap<String, String>();
				
				// material carries the last written material between calls, so consecutive exams
				// with the same material share one amostra element.
				for (Registro ex : exames) {
					List<Registro> desm = (List<Registro>)ex.getValor("listaexames");
					if (desm != null && !desm.isEmpty()) {
						exaAlvaro = this.carregarExamesAlvaro(desm);
						for (Registro exaFilho : desm) {
							material = escreveTagAmostra(ex, isNovaAmostra, enviarLoteWebService, atributos, material, st, identificacaoTemp,
									exaFilho, agruparGuiasInterface, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo);
						}						
					} else {
						material = escreveTagAmostra(r, isNovaAmostra, enviarLoteWebService, atributos, material, st, identificacaoTemp,
								ex, agruparGuiasInterface, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo);
						Map<String, String> codRecipiente = this.getRecipiente(r, st, ex, digitosTuboTubo);
						String codigoMaterialLabExterno  = StringUtil.getValor(ex.getValor("ele_xmllabexterno").toString(), "material");
						// rec_kodigo holds a SQL array; each recipient code, filled to
						// digitosTuboTubo and joined after the tube prefix and before the exam's
						// material code, keys the exam and its recipient description. A
						// SQLException is printed and the next exam is still written.
						Array aux = (Array) ex.getValor("rec_kodigo");
						try {
							if(aux != null){
								String [] auxInt = (String []) ((Object []) aux.getArray()); 
								for (String recip : auxInt) {
									String key =  String.format("%s%s",
											codigo_tubo_lis.toString(), Funcoes.preencheZero(String.valueOf(recip), digitosTuboTubo))+codigoMaterialLabExterno;
									if(!amostras.containsKey(key)){
										amostras.put(key, new ArrayList<Registro>());										 
									}
									descricaoTubo.put(key, codRecipiente.get(recip));
									amostras.get(key).add(ex);
								}
							}
						} catch (SQLException e) { 
							e.printStackTrace();
						}		
					}
				}
			// The last sample is still open after the loop and has to be closed before its
			// request.
			if (xml.ultimaTag().equalsIgnoreCase("amostra")) {		
				xml.fecharTag("amostra");
			}
			xml.fecharTag("solicitacao");
		}
	} 
	
	/**
	 * Writes one exam, opening an amostra element first when needed, and returns the material the
	 * next exam is compared with. Exams whose result lines list times get one sample per time.
	 * Otherwise a new sample starts when the material changes, with identification and description
	 * taken from the exam, a database lookup or computed fallbacks.
	 */
	public String escreveTagAmostra(Registro r, boolean isNovaAmostra, Boolean enviarLoteWebService, 
			Map<String, String> atributos, String material, Statement st, Map<String, String> identificacaoTemp,
			Registro e, boolean agruparGuiasInterface, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo) throws SQLException {
		ExameAlvaro exa = new ExameAlvaro(e.getString("ele_xmllabexterno"));
		boolean temTempo=false;
		// Example: times 0 and 30 produce samples described 0min. and 30min., each holding this
		// exam. The previous material is returned unchanged, so the next exam is compared against
		// the material from before this one.
		if(exa.getLinhasResultado().size()>0){			
			for (LinhaResultado l : exa.getLinhasResultado()) {
				if(!l.getTempos().isEmpty()){
					temTempo=true;
					// Uma amostra para cada tempo da linha de resultado
					for (String tempo : l.getTempos()) {
						if(xml.ultimaTag().equalsIgnoreCase("amostra")){
							xml.fecharTag("amostra");
						}
						String descricao  = tempo+"min.";
						atributos.clear();
						atributos.put("material", e.getString("material"));
						atributos.put("descricao", descricao);
						xml.abrirTag("amostra", atributos);
						if (isNovaAmostra) {
							escreverExameXMLInsercao(e);
						} else {
							escreverExameXML(e, enviarLoteWebService, false, st);
						}
					}					
				}
			}
			if(temTempo){
				return material;
			}
		}
		
		// With the same material as the previous exam no tag is opened, and the exam joins the
		// sample still open.
		if (!e.getString("material").equalsIgnoreCase(material)) {
			if (xml.ultimaTag().equalsIgnoreCase("amostra")) {		
				xml.fecharTag("amostra");
			}
			
			atributos.clear();
			atributos.put("material", e.getString("material"));
			// With multi-guide grouping, set by agruparGuiasInterface or by DBUtil for the
			// requisition, the lookup and the first fallbacks are skipped.
			boolean agruparMultiguias = agruparGuiasInterface || DBUtil.requisicaoAgrupaMultiguiasLabExterno(st, e.getString("fil_codigo"), e.getString("req_codigo"));  
			if (!agruparMultiguias) {						
				// When the exam lacks identificacao or descricao, the branch's external labs using
				// Protocolo.Alvaro are searched guide by guide for this exam's exr_codigoapoiado
				// and rec_descricao; the first non-empty identification ends both loops.
				if (Funcoes.textoVazio(e.getString("identificacao")) || Funcoes.textoVazio(e.getString("descricao"))){
					LaboratorioExterno[] labs = LaboratorioExterno.getDescricoes(st, false, e.getString("fil_codigo"));
					for (LaboratorioExterno laboratorioExterno : labs) {
						if (laboratorioExterno.protocolo != null && laboratorioExterno.protocolo.equals(Protocolo.Alvaro)) {
							Integer[] mulIntegers = RecepcaoUtil.verificaMultiGuias(e.getString("fil_codigo"), e.getString("req_codigo"), true);
							for (Integer guia : mulIntegers){
								ResultSet examesRegistros = UtilExportadores.selecionaExames(e.getString("fil_codigo"), guia.toString(), null, st, laboratorioExterno, true);
								while(examesRegistros.next()){									
									if(examesRegistros.getString("exa_codigo").equalsIgnoreCase(e.getString("exa_codigo"))){
										atributos.put("identificacao", examesRegistros.getString("exr_codigoapoiado"));
										atributos.put("descricao", examesRegistros.getString("rec_descricao"));
										if(!Funcoes.textoVazio(atributos.get("identificacao")))
											break;
									}
								}
								if(!Funcoes.textoVazio(atributos.get("identificacao")))
									break;
							}
						}
					}
				}
				// Fallbacks: the identification is built from r, which is the requisition or, for
				// dismembered exams, the parent exam, and the description becomes Não Informado.
				if(Funcoes.textoVazio(atributos.get("identificacao"))){
					atributos.put("identificacao", getIdentificacao(r, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo));
				}
				if(Funcoes.textoVazio(atributos.get("descricao"))){
					atributos.put("descricao", "Não Informado");
				}
				if (isNovaAmostra && !atributos.containsKey("novaAmostra")) {
					atributos.put("novaAmostra", "true");
				}	
			}
			// Under grouping the identification is built from the exam record itself.
			if(Funcoes.textoVazio(atributos.get("identificacao"))){
				atributos.put("identificacao", getIdentificacao(e, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo));
			}
			// This always replaces any description set above: the exam's rec_descricao, else the
			// code last stored for this material in identificacaoTemp, else Não informado.
			atributos.put("descricao", Funcoes.textoVazio(e.getString("rec_descricao")) ? 
					Funcoes.textoVazio(identificacaoTemp.get(e.getString("material"))) ? "Não informado" : identificacaoTemp.get(e.getString("material")) : e.getString("rec_descricao"));
			if (isNovaAmostra && !atributos.containsKey("novaAmostra")) {
				atributos.put("novaAmostra", "true");
			}
			if (!Funcoes.textoVazio(atributos.get("descricao"))) {
				xml.abrirTag("amostra", atributos);
			}
		}
		if (isNovaAmostra) {
			escreverExameXMLInsercao(e);
		} else {
			escreverExameXML(e, enviarLoteWebService, false, st);
		}
		// Records this exam's material and its exr_codigoapoiado, which later samples of the same
		// material use as their description fallback.
		material = e.getString("material");
		identificacaoTemp.put(material, e.getString("exr_codigoapoiado"));
		return material;
	}
	
	/**
	 * Método que exporta o exame associado à amostra dentro da requisição.
	 * 
	 * @param e
	 * @param enviarLoteWebService
	 * @param enviarExameUrgente
	 * @param st
	 */
	@Override
	protected void escreverExameXML(Registro e, boolean enviarLoteWebService, boolean enviarExameUrgente, Statement st) {
		// Writes an empty exame element with the laboratory code, the LIS id
		// exa_codigo|mco_codigo, optional urgency and additional data. Example: exa_codigo GLI and
		// mco_codigo 1 give GLI|1. The id key is idlis for web-service lots and id_lis otherwise.
		String dadosAdicionais = e.getString("dadosadicionais");		
		String lis = e.getString("exa_codigo") + "|" + e.getString("mco_codigo");
		Map<String, String> atributos = new TreeMap<String, String>();
		atributos.put("codigo", e.getString("codigo"));
		// Urgency is written only when enviarExameUrgente is set; calls from this class pass
		// false.
		if (enviarExameUrgente) {
			boolean isUrgente = e.getBoolean("exr_urgente") || ExportacaoParaAlvaroService.isRequisicaoUrgente(e.getString("fil_codigo"), 
					e.getString("req_codigo"), e.getString("exa_codigo"), e.getString("mco_codigo"), st);
			atributos.put("urgente", String.valueOf(isUrgente));
		}
		if (enviarLoteWebService) {
			atributos.put("idlis", lis);
		} else {
			atributos.put("id_lis", lis);
		}
		if (!Funcoes.textoVazio(dadosAdicionais)) {
			atributos.put("dados_adicionais", dadosAdicionais);
		}	
		xml.abrirTag("exame", atributos, true);

	}
	
	@Override
	protected void escreverExameXMLInsercao(Registro e) {
		// Used for exams added to already-sent requests: only codigoExame and dados_adicionais are
		// written, with no LIS id.
		Map<String, String> atributos = new TreeMap<String, String>();
		String dadosAdicionais = e.getString("dadosadicionais");
		atributos.put("codigoExame", e.getString("codigo"));
		if (!Funcoes.textoVazio(dadosAdicionais)) {
			atributos.put("dados_adicionais", dadosAdicionais);
		}	
		xml.abrirTag("exame", atributos, true);
	}
	
	protected String getIdentificacao(Registro e, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo) {
		// Returns exr_codigoapoiado when set. Otherwise joins branch, requisition and recipient,
		// each through preencheZero with its digit count; the requisition is the mother guide when
		// it differs from req_codigo, and the recipient has the braces of its array text removed
		// and is left off when empty. Example: rec_kodigo {3} becomes 3 before filling.
		if (!Funcoes.textoVazio(e.getString("exr_codigoapoiado"))) {
			return e.getString("exr_codigoapoiado");
		}
		String fil = Funcoes.preencheZero(e.getString("fil_codigo"), digitosTuboFilial);
		String req = Funcoes.preencheZero(e.getString("req_codigo"), digitosTuboRequisicao);
		if (!Funcoes.textoVazio(e.getString("req_codigomae")) && !e.getString("req_codigomae").equals(e.getString("req_codigo"))) {
			req = Funcoes.preencheZero(e.getString("req_codigomae"), digitosTuboRequisicao);
		}
		String rec = null;
		if (!Funcoes.textoVazio(e.getString("rec_kodigo"))) {
			rec = StringUtil.limpaString(e.getString("rec_kodigo"), new String[]{"{", "}"});
			rec = Funcoes.preencheZero(rec, digitosTuboTubo);
		}
		return fil + req + (!Funcoes.textoVazio(rec) ? rec : "");
	}

	/**
	 * Método que busca a descrição dos recipientes do exame na requisição,
	 * indexada pelo código do recipiente.
	 * 
	 * @param r
	 * @param st
	 * @param e
	 * @param digitosTuboTubo
	 * @return
	 */
	private Map<String, String> getRecipiente(Registro r, 
			Statement st, Registro e, int digitosTuboTubo) {
		ResultSet rs;
		// Maps each rec_kodigo of type C for the exam, in the requisition or in requisitions
		// linked through requisicaorequisicao, to its description, ordered by rec_codigo. SQL
		// errors are logged and the entries found so far are returned.
		Map<String, String> codRecipiente = new HashMap<String, String>();
		try {			
			StringBuilder buf = new StringBuilder("select a.rec_kodigo ");
			boolean isApoio =  this.isRequisicaoDeApoio(st, r.getString("fil_codigo"), r.getString("req_codigo"));
			if (!isApoio) {
				// For requisitions not in an apoio lot the code comes from the recipient row when
				// filled, else from examerequisicao; apoio requisitions get an empty code.
				buf.append(", (CASE WHEN (trim(a.ere_codigoapoiado) != '') THEN cast(trim(a.ere_codigoapoiado) AS varchar) ELSE cast(trim(exr.exr_codigoapoiado) AS varchar)  END) AS exr_codigoapoiado");
			} else {
				buf.append(", '' as exr_codigoapoiado ");
			}
			// Descriptions of 20 characters or more are cut by SUBSTR in the query.
			buf.append(" , case  when CHAR_LENGTH(rec.rec_descricao) >= 20 then SUBSTR(rec.rec_descricao, 0,20) else rec.rec_descricao end as rec_descricao ");
			buf.append(" from examerequisicaorecipiente a ");
			buf.append("  left join requisicaorequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_kodigo ");
			if(!isApoio){
				buf.append(" left join examerequisicao exr on exr.fil_codigo = a.fil_codigo and exr.req_codigo = a.req_codigo and exr.exa_codigo = a.exa_codigo and exr.mco_codigo = a.mco_codigo ");
			}
			buf.append(" join recipientes rec on rec.fil_codigo = a.fil_codigo and rec.rec_codigo = a.rec_kodigo ");
			buf.append("where  a.fil_codigo = ").append(r.getString("fil_codigo"));

			buf.append(" and (a.req_codigo = ").append(r.getString("req_codigo")); 
			buf.append("       or b.req_codigo = ").append(r.getString("req_codigo")).append(") ");
			buf.append(" and a.exa_codigo = '").append(e.getString("exa_codigo")).append("' ");
			buf.append(" and a.mco_codigo = ").append(e.getInt("mco_codigo"));
			buf.append(" and a.ere_tipo = '").append("C").append("'");
			buf.append(" order by a.rec_codigo ");
			rs = st.executeQuery(buf.toString());
			while (rs.next()) {
				String codigoApoiado = rs.getString("exr_codigoapoiado");
				// A row with a code is kept only when the code's last digitosTuboTubo characters
				// equal the recipient number; rows without a code are always kept. Example: code
				// 0100012303 with 2 tube digits gives 03, so only recipient 3 is kept.
				String tubo = codigoApoiado != null && codigoApoiado.trim().length() > 0 ? codigoApoiado.substring(codigoApoiado.length() - digitosTuboTubo, codigoApoiado.length()) : "";
				if (tubo.trim().length() > 0 && Integer.parseInt(tubo.trim()) == ((Integer)rs.getInt("rec_kodigo"))) {
					codRecipiente.put(rs.getString("rec_kodigo"), rs.getString("rec_descricao"));
				} else if (tubo.trim().length() == 0) {
					codRecipiente.put(rs.getString("rec_kodigo"), rs.getString("rec_descricao"));
				}
			}
	
		} catch (SQLException e1) {		
			ErrorLogger.mostraMensagem(null, e1.getMessage(), e1.getStackTrace(), "ExportacaoParaConcent: 125");
		}
		return codRecipiente;
	}
	
	private boolean isRequisicaoDeApoio(Statement st, String filial, String requisicao) {
		// True when loteapoiorequisicao holds a row for the branch and requisition; a SQL error is
		// shown and yields false.
		boolean retorno = false;
		try {
			StringBuilder buf = new StringBuilder("select req_codigo from loteapoiorequisicao ");
			buf.append(" where fil_codigo = ").append(filial);
			buf.append("   and req_codigo = ").append(requisicao);
			ResultSet rs = st.executeQuery(buf.toString());
			retorno = rs.next();
		} catch (SQLException e1) {		
			ErrorLogger.mostraMensagem(null, e1.getMessage(), e1.getStackTrace(), "ExportacaoParaConcent: 236");
		}
		
		return retorno;
	}
	

}
