/*
 * Sends a batch of requisitions to the Maricondi support laboratory, either as an XML remessa file
 * or by posting it to the lab's web service. The public exportarExames reads the configuration and
 * fills the shared xml builder through GeradorXmlExportacaoMaricondi. In file mode it prints
 * labels and writes the remessa file, or returns the XML for web collection. In web service mode
 * it writes the XML to the user's home directory, stores it in arquivo and hands over to the
 * private overload, which validates, posts, parses the reply, updates requisitions through the DAO
 * and prints the returned labels. Because gerador, configuracaoLabExterno and arquivo are set
 * there, the public method must run before any sending.
 */
package evtevex.laboratorio.triagem.externo.exportadores.maricondi;

import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.relatorios.apoio.RelatorioSituacaoLote;
import evtevex.laboratorio.triagem.externo.Exportador;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.triagem.externo.exportadores.IntegracaoLabExterno;
import evtevex.laboratorio.triagem.externo.exportadores.UtilExportadores;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.laboratorio.util.impressao.ImprimirEtiquetasColetaTriagem;
import evtevex.laboratorio.util.impressao.RetornoImpressaoEtiquetas;
import evtevex.laboratorio.util.impressao.labexterno.ImpressorasLabExterno;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.laboratorio.util.parsers.maricondi.TagsConfiguradorProtocoloMaricondi;
import evtevex.relatorio.Gerador;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.impressao.termica.ImpressaoTermica;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLStringBuilder;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import javax.swing.JDialog;

import org.json.JSONObject;

/**
 * Classe usada para a exportação de requisições do Evtevex para o Web Service do laboratório.
 */
@SuppressWarnings({"rawtypes", "unchecked", "serial", "SpellCheckingInspection"})
public class ExportacaoParaMaricondi extends IntegracaoLabExterno implements Exportador {

	//Variáveis para montar o xml para envio
	public static final String MCO_CODIGO = "mco_codigo";
	// Keys read from each exam Registro: exa_codigo holds the exam code and mco_codigo the
	// material code, which is parsed as an int when labels are built.
	public static final String EXA_CODIGO = "exa_codigo";
	public static final String REQ_HORA = "req_hora";
	public static final String REQ_DATA = "req_data";
	public static final String REQ_IDADE = "req_idade";
	public static final String REQ_CODIGO = "req_codigo";
	// Tag looked up inside an exam's ele_xmllabexterno to get the lab's own exam code, which is
	// compared with the codes the web service returns.
	public static final String CODIGO_EXAME = "codigoExame";
	// Configuration tag holding the base web service address; "/Cadastrapedido" is appended to it
	// when posting.
	public static final String TAG_ENDERECO_WEBSERVICE = "enderecoWebService";

	//Variáveis
	private XMLStringBuilder xml = new XMLStringBuilder(true);

	//Atributos
	protected String agente = "";
	// senha comes from TAG_CHAVE and is sent as the chaveseguranca header; agente comes from
	// TAG_CODIGO_PROTOCOLO, is sent as idcliente, and replaces an empty convenio code in the web
	// service branch.
	protected String senha = "";
	// Set by the private exportarExames, and null when the configuration lacks the address tag.
	private String enderecoWebService = "";
	// Stored by the public exportarExames so the private overload can read the web service flag
	// and address again.
	protected String configuracaoLabExterno = "";
	// When true, the sent and received XML are printed to standard output, and the flag is also
	// passed to the XML generator.
	boolean debug = true;

	//Classes
	private ExportacaoParaMaricondiDao dao;
	// Recreated on every public export call and writes into the shared xml builder, whose text is
	// read right after gerarXML.
	private GeradorXmlExportacaoMaricondi gerador;

	// Quando true, o lote é sempre gerado em arquivo em vez de ser enviado pelo web service
	private boolean isGerarArquivo = false;
	// Kept so the private overload can pass the same sort column when it calls the public method
	// again.
	private int colunaOrdenacao = -1;
	// XML file written in the web service branch; enviarLoteParaLabExterno reads it and then
	// deletes it.
	private File arquivo;

	// Only the DAO is created here; gerador stays null until the public exportarExames runs.
	public ExportacaoParaMaricondi() {
		dao = new ExportacaoParaMaricondiDao();
	}

	/**
	 * <pre>
	 * Conecta e se autentica no Web Service da Maricondi e, se conseguir, envia um arquivo XML com as requisições
	 * na qual foi gerado. </pre>
	 *
	 */
	public RetornoImpressaoEtiquetas exportarExames(String codLabExterno, String numeroLote,
													String configuracaoLabExterno, boolean reenvio, List<Registro> requisicoes,
													int colunaOrdenacao, boolean isColetaWeb, int agruparInterface, Statement st, Statement st2, Statement st3,
													String variaveisLogin, boolean agruparGuiasInterface, String imprimirEtiquetaTriagemSemMaterial,
													boolean imprimirEtiquetaColetaSemMaterial, boolean imprimirEtiquetaColetaSelecionadaSemMaterial,
													boolean agruparEtqPorQtde, String tipoExportacaoInterface, int digitosTuboFilial, int digitosTuboRequisicao,
													int digitosTuboTubo, boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario, String tipoIntegracao,
													String tamanhoNomeImpressora, String[] impressorasLocais, ImpressorasLabExterno impressoras,
													String tipoEtiquetaSoroteca, Callable<Boolean> arquivar, Callable<Boolean> anular,
													LaboratorioExterno labExterno, boolean agruparMultiguia, String filialPadrao, Statement stEstorno){
		// The convenio code and agente are read from the same tag, so both are empty or filled
		// together.
		String codigoConvenio = StringUtil.getValor(configuracaoLabExterno, TagsConfiguradorProtocoloMaricondi
				.TAG_CODIGO_PROTOCOLO.getTag());
		RetornoImpressaoEtiquetas retorno = new RetornoImpressaoEtiquetas();
		this.colunaOrdenacao = colunaOrdenacao;
		this.configuracaoLabExterno = configuracaoLabExterno;
		gerador = new GeradorXmlExportacaoMaricondi(debug, xml);

		// True only when the tag is present and its value is true; the file branch below tests the
		// value alone.
		enviarUsandoWS = configuracaoLabExterno.indexOf("enviarLoteWebservice") >= 0 &&
				StringUtil.getBoolean(configuracaoLabExterno, "enviarLoteWebservice");

		senha = StringUtil.getValor(configuracaoLabExterno, TagsConfiguradorProtocoloMaricondi.TAG_CHAVE.getTag());
		agente = StringUtil.getValor(configuracaoLabExterno, TagsConfiguradorProtocoloMaricondi.TAG_CODIGO_PROTOCOLO
				.getTag());
		// Sem envio pelo web service, gera o arquivo do lote; do contrário, gera o XML e envia pelo web service
		if (isGerarArquivo || !StringUtil.getBoolean(StringUtil.getValor(configuracaoLabExterno, "enviarLoteWebservice"))) {
			// For each requisition, builds parallel arrays of exam codes and material codes and
			// creates its collection or triage labels before any XML is generated.
			for (Registro registro : requisicoes) {
				ArrayList<Registro> listaExames = (ArrayList<Registro>) registro.getValor("listaexames");
				ArrayList<String> listExa = new ArrayList<>();
				int[] arrayMat = new int[listaExames.size()];
				for (Registro exa : listaExames) {
					listExa.add(exa.getString(EXA_CODIGO)); //Codigo do exame
					// listExa.size() - 1 is the index of the code just added, so both arrays stay
					// aligned; the third exam's material goes into arrayMat[2]. A non-numeric
					// mco_codigo throws NumberFormatException, which the SQLException handler
					// below does not catch.
					arrayMat[listExa.size() - 1] = Integer.parseInt(exa.getString(MCO_CODIGO)); // Material do exame
				}

				// tipoEtiq is chosen only while it is still 0: agruparInterface 1 gives triage
				// labels and any other value gives collection labels. The choice then stays for
				// later requisitions and later calls.
				if(tipoEtiq == 0){
					if (agruparInterface == 1) {
						tipoEtiq = IntegracaoLabExterno.TIPO_TRIAGEM;
					} else {
						tipoEtiq = IntegracaoLabExterno.TIPO_COLETA;
					}
				}
				String[] arrayExa = Arrays.copyOf(listExa.toArray(), listExa.toArray().length, String[].class);

				try {
					ImprimirEtiquetasColetaTriagem.criaEtiqueta(isColetaWeb, registro.getString("fil_codigo"),
							registro.getString("req_codigo"), arrayExa, arrayMat, true, "R", st, st2, st3,
							Variaveis.login, tipoEtiq, false, null, null, false, true, codLabExterno, false,
							agruparGuiasInterface, imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial,
							imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde,
							tipoExportacaoInterface, agruparInterface,
							digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario, false);
				} catch (SQLException e) {
					// A database failure for one requisition is shown, and the loop goes on to the
					// next one.
					ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),  e.getMessage(), e.getStackTrace());
				}
			}
			List<Registro> listaBackup = new ArrayList<Registro>();

			if (!requisicoes.isEmpty()) {
				for (Registro registro : requisicoes) {
					listaBackup.add(registro.clone());
				}
			}

			try {
				// Multi-guide requisitions are grouped first, so the XML describes the grouped
				// list rather than the individual guides.
				requisicoes = agruparMutiguia(requisicoes, st, agruparGuiasInterface, digitosTuboFilial);
				gerador.gerarXML(numeroLote, codigoConvenio, requisicoes, st, digitosTuboFilial, digitosTuboRequisicao);

				// Lot 42 gives "remessa_42_", then the current date as yyyyMMdd, then ".xml".
				String nomeArquivo = "remessa_" + numeroLote + Funcoes.formataData("_yyyyMMdd", new Date()) + ".xml";

				//Verifica se gera um arquivo para enviar ou envia direto para o laboratório:
				if (enviarUsandoWS || isColetaWeb) {
					// Web collection gets the XML, name and extension back in the result instead
					// of a file. With only the web service flag set, nothing is written in this
					// branch.
					if (isColetaWeb) {
						retorno.setXmlLote(xml.getXML());
						retorno.setNomeArquivoLote(nomeArquivo);
						retorno.setExtensaoArquivo("xml");
					}
				} else {
					// Relative path, so the file is placed relative to the working directory
					// unless gerarArquivo chooses another location.
					File arquivoGerado = new File(nomeArquivo);
					gerarArquivo(xml.getXML(), arquivoGerado, reenvio, "Arquivo de exportação Maricondi (*.xml)");
				}

				// Reached only when grouping, generation and writing threw nothing; otherwise the
				// result keeps its default state.
				retorno.setImprimiu(true);

			} catch (Exception e) {
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
			}
		} else {
			// This name has no date, and the file goes in the user's home directory; each send
			// reads this file and then deletes it.
			String nomeXml = "remessa_" + numeroLote + ".xml";
			File arquivoXML = new File(System.getProperty("user.home") + File.separatorChar + nomeXml);
			try {
				requisicoes = agruparMutiguia(requisicoes, st, agruparGuiasInterface, digitosTuboFilial);
				if(Funcoes.textoVazio(codigoConvenio)){
					codigoConvenio = agente;
				}
				gerador.gerarXML(numeroLote, codigoConvenio, requisicoes, st, digitosTuboFilial, digitosTuboRequisicao);

				StringUtil.escreverArquivoTexto(arquivoXML.getPath(), xml.getXML());
				// Must be set before the private overload runs, because enviarLoteParaLabExterno
				// reads arquivo, not the xml builder.
				arquivo = arquivoXML;
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
			}

			// Hands the already grouped requisitions to the private overload; variaveisLogin also
			// fills its login parameter.
			retorno = exportarExames(isColetaWeb, codLabExterno, numeroLote, requisicoes, reenvio, agruparInterface, st, st2, st3,
					variaveisLogin, agruparGuiasInterface, imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial,
					imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, tipoExportacaoInterface,
					digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario,
					arquivar, anular, tipoIntegracao, tamanhoNomeImpressora, impressorasLocais, impressoras, tipoEtiquetaSoroteca,
					variaveisLogin, labExterno, filialPadrao, stEstorno);

			// On a failed first send the new lot is removed so the requisitions can be exported
			// again; a resend never removes the existing lot.
			if (!retorno.isImprimiu() && !reenvio) {
				//Caso o envio falhe, remove o lote
				try {
					removerLote(codLabExterno, requisicoes, numeroLote, true, false, st, isColetaWeb, arquivar, agruparInterface, filialPadrao, variaveisLogin);
				} catch (Exception e) {
					ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
				}
			}
		}

		return retorno;
	}

	// Web service path: creates labels from clones of the requisitions, requires every patient's
	// birth date, groups multi-guides again, reloads the web service flag and address, and posts
	// the lot. Any exception is turned into a message, and the result keeps its current state.
	private RetornoImpressaoEtiquetas exportarExames(boolean isColetaWeb, String codLabExterno, String numeroLote,
			 List<Registro> requisicoes, boolean reenvio, int agruparInterface, Statement st, Statement st2, Statement st3, 
			 String variaveisLogin,	boolean agruparGuiasInterface, String imprimirEtiquetaTriagemSemMaterial, 
			 boolean imprimirEtiquetaColetaSemMaterial, boolean imprimirEtiquetaColetaSelecionadaSemMaterial, 
			 boolean agruparEtqPorQtde, String tipoExportacaoInterface, int digitosTuboFilial, int digitosTuboRequisicao, 
			 int digitosTuboTubo, boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario, 
			 Callable<Boolean> arquivar, Callable<Boolean> anular, String tipoIntegracao, 
			 String tamanhoNomeImpressora, String[] impressorasLocais, ImpressorasLabExterno impressoras, String tipoEtiquetaSoroteca, 
			 String login, LaboratorioExterno labExterno, String filialPadrao, Statement stEstorno) {
		RetornoImpressaoEtiquetas retorno = new RetornoImpressaoEtiquetas();
		// Deep copies keep criarEtiquetas working on the ungrouped requisitions, whatever later
		// steps change in the originals.
		List<Registro> listaRequisicoesSemAgrupamento = new ArrayList<Registro>();
		for (Registro req : requisicoes) {
			listaRequisicoesSemAgrupamento.add(req.clone());
		}

		try {
			criarEtiquetas(isColetaWeb, listaRequisicoesSemAgrupamento, agruparInterface, st, st2, st3, variaveisLogin, agruparGuiasInterface,
					imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial,
					agruparEtqPorQtde, tipoExportacaoInterface, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, tuboPrimario,
					utilizarCapacidadeTuboPrimario, arquivar);
		} catch (Exception e1) {
			// A label failure is only reported; validation and sending still go ahead.
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível gerar etiquetas.\n", e1.getStackTrace());
		}

	/* Todas as requisições precisam ter a data de nascimento do paciente informada.
	 * Caso falte em alguma, o lote é removido e nada é enviado. */
		try{
			List<Registro> novaLista = new ArrayList<>();
			for (Registro reg : requisicoes) {
				// The first requisition without pac_datanasc stops everything: the lot is removed,
				// the message is recorded for web collection or shown on the desktop, and a failed
				// result is returned.
				if (Funcoes.textoVazio(reg.getString("pac_datanasc"))) {
					String msg = "Existem pacientes sem data de nascimento informada.\n" +
							"O laboratório externo Diagnósticos do Brasil exige esse item.";
					if (!isColetaWeb) {
						Funcoes.mensagem(this, msg, Funcoes.MENSAGEM_ERRO);
					}
					removerLote(codLabExterno, requisicoes, numeroLote, true, false, st, isColetaWeb, arquivar, agruparInterface, filialPadrao, login);
					retorno.getMensagensRetornoLabExterno().put(Protocolo.Maricondi.getDescricao(), msg);
					retorno.setImprimiu(false);
					return retorno;
				}
				novaLista.add(reg.clone());
			}
			novaLista = agruparMutiguia(novaLista, st, agruparGuiasInterface, digitosTuboFilial);
			// The flag is read from the configuration again here, so a direct call to this
			// overload still follows the current configuration.
			enviarUsandoWS = configuracaoLabExterno.indexOf("enviarLoteWebservice") >= 0 ? StringUtil.getBoolean(configuracaoLabExterno, "enviarLoteWebservice") : false;
			enderecoWebService = configuracaoLabExterno.indexOf(TAG_ENDERECO_WEBSERVICE) >= 0 ? StringUtil.getValor(configuracaoLabExterno, TAG_ENDERECO_WEBSERVICE) : null;

			// The original requisicoes list is the one matched against the web service reply and
			// updated in the database.
			retorno = enviarLoteParaLabExterno(codLabExterno, numeroLote, requisicoes, reenvio, listaRequisicoesSemAgrupamento, novaLista, digitosTuboFilial,
					impressoras.getImpressoraMaricondi(), st, isColetaWeb, arquivar, anular, tipoIntegracao);

			if(retorno.isImprimiu()){
				// Only after a successful send, and only in forced-file mode, the public method
				// runs again to also produce the remessa file.
				if(isGerarArquivo){
					exportarExames(codLabExterno, numeroLote, configuracaoLabExterno, reenvio, requisicoes, colunaOrdenacao, isColetaWeb, agruparInterface, st, st2, st3,
							variaveisLogin, agruparGuiasInterface, imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial,
							imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, tipoExportacaoInterface,
							digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario, tipoIntegracao,
							tamanhoNomeImpressora, impressorasLocais, impressoras, tipoEtiquetaSoroteca, arquivar, anular, labExterno, agruparGuiasInterface, filialPadrao, stEstorno);
				}
				return retorno;
			}
		} catch (Exception e) {
			// Any exception whose message contains "500" is shown as a web service connection
			// failure; other exceptions show the message with the stack trace.
			if(e.getMessage() != null && e.getMessage().contains("500")){
				Funcoes.mensagem(Laboratorio.getInstancia(), "Não foi possivel obter conexão com WebService do Maricondi.\nEntre em contato com o laboratório de apoio.", Funcoes.MENSAGEM_ERRO);
			}else {
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível criar o lote solicitado.\n" + e.getMessage(), e.getStackTrace());
			}
		}

		return retorno;
	}

	// Reprints the stored lab labels of a requisition and its multi-guide siblings: reads the
	// saved reply from the DAO, takes the ETQCODBAR values or else the "etiqueta" values, drops
	// repeats, joins them with spaces and sends them to the thermal printer. Returns an empty
	// array when labExterno is null, the requisition is empty or a step fails.
	public byte[] imprimirEtiqueta(boolean isColetaWeb, String filial, String requisicao, LaboratorioExterno labExterno,
								   String[] exames, int[] materiais, String impressoraMaricondi, Statement st, Callable<Boolean> arquivar, Callable<Boolean> anular) {
		Integer[] multiguias = null;
		String etiqueta = "";
		ImpressaoTermica termica = new ImpressaoTermica(Impressao.comparaNomeImpressoraReduzido(impressoraMaricondi), isColetaWeb);
		try {
			// On a database error multiguias stays null and is passed to the DAO as it is.
			multiguias = RecepcaoUtil.verificaMultiGuias(st, filial, requisicao, true);
		} catch (SQLException e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Nâo foi recuperar as requisições multiguia\n" + e.getMessage(), e.getStackTrace());
		}

		if (labExterno != null && !Funcoes.textoVazio(requisicao)) {
			try {
				String retorno = dao.pesquisarEtiquetaPorRequisicao(filial, multiguias, exames, materiais, st);

				String[] etiquetas = StringUtil.getValores(retorno, TAGLoteRetornoMaricondiWS.TAG_ETQCODBAR.toString());

				if(etiquetas.length < 1){
					etiquetas = StringUtil.getValores(retorno, "etiqueta");
				}
				// Labels A, B, A are printed as "A B".
				etiqueta = StringUtil.implode(removeEtiquetaDuplicada(etiquetas), " ");
				return termica.imprimirDireto(etiqueta, true, st, isColetaWeb, arquivar, anular);
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível verificar lote externo.\n" + e.getMessage(), e.getStackTrace());
			}
		}
		return new byte[0];
	}

	// Keeps the first occurrence of each label in its original order, using a linear contains
	// check for every element.
	private ArrayList<String> removeEtiquetaDuplicada(String[] etiquetas) {
		ArrayList<String> novaEtiqueta = new ArrayList<>();
		for (String etq : etiquetas) {
			if (!novaEtiqueta.contains(etq)) {
				novaEtiqueta.add(etq);
			}
		}
		return novaEtiqueta;
	}

	// Posts the XML in arquivo to the web service, turns the reply into database updates and
	// printed labels, and returns success or failure with messages. When the web service flag is
	// off, nothing is sent and success is returned.
	private RetornoImpressaoEtiquetas enviarLoteParaLabExterno(String codLabExterno, String numeroLote, List<Registro>
			requisicoes, boolean reenvio, List<Registro> listaRequisicoesSemAgrupamento, List<Registro> novaLista, int digitosTuboFilial,
															   String impressora, Statement st, boolean isColetaWeb, Callable<Boolean> arquivar,
															   Callable<Boolean> anular, String tipoIntegracao) throws FileNotFoundException {
		RetornoImpressaoEtiquetas retorno = new RetornoImpressaoEtiquetas();
		if (enviarUsandoWS) {
			File xmlGerado = arquivo;
			// The Scanner is opened outside the try, so a missing file throws
			// FileNotFoundException to the caller, and the finally block neither closes nor
			// deletes anything.
			Scanner scanner = new Scanner(xmlGerado);
			HttpURLConnection urlConnection = null;

			try {
				// Checks the address can be reached before reading or posting anything; a failed
				// check returns its result unchanged except imprimiu set to false.
				retorno = UtilExportadores.comunicacaoOk(enderecoWebService, isColetaWeb, Protocolo.Maricondi.getDescricao());

				if (retorno.isImprimiu()) {
					StringBuilder conteudoGerado = new StringBuilder();
					// nextLine drops line breaks, so the posted body is the file's lines joined
					// with nothing between them.
					while (scanner.hasNext()) {
						conteudoGerado.append(scanner.nextLine());
					}

					// validaXml shows its own warning on the desktop; the message added here also
					// reaches web collection.
					if(!validaXml(conteudoGerado.toString())){
						retorno.getMensagensRetornoLabExterno().put(Protocolo.Maricondi.getDescricao(), "Xml de envio não possui nenhuma tag de Pedido e/ou Exame.");
						retorno.setImprimiu(false);
						return retorno;
					}

					URL url = new URL(enderecoWebService +"/Cadastrapedido");
					urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.setDoOutput(true);
					urlConnection.setDoInput(true);
					urlConnection.setRequestMethod("POST");
					// Credentials travel in the idcliente and chaveseguranca headers, and the body
					// is encoded in ISO-8859-1 to match the declared charset.
					urlConnection.setRequestProperty("Content-type", "application/xml; charset=ISO-8859-1");
					urlConnection.setRequestProperty("idcliente", agente);
					urlConnection.setRequestProperty("chaveseguranca", senha);
					urlConnection.connect();

					OutputStream os = urlConnection.getOutputStream();
					os.write(conteudoGerado.toString().getBytes(StandardCharsets.ISO_8859_1));
					os.flush();

					if(debug) {
						System.out.println("=====XML ENVIO=====");
						System.out.println(conteudoGerado);
					}

					// On an HTTP error status getInputStream throws IOException, which ends in the
					// catch below as a send failure.
					BufferedReader leitura = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(),
							StandardCharsets.ISO_8859_1));

					String linha;
					StringBuilder retornoWebService = new StringBuilder();
					while ((linha = leitura.readLine()) != null) {
						// Each line is prefixed with a newline, so the reply text starts with a
						// line break.
						retornoWebService.append("\n").append(linha);
					}
					leitura.close();
					if(debug) {
						System.out.println("=====XML RETORNO=====");
						System.out.println(retornoWebService.toString());
					}

					if (!Funcoes.textoVazio(retornoWebService.toString())) {
						// Any reply containing "status" is parsed as a JSON error object and its
						// "detalhes" text is reported. If that key is missing, JSONObject throws
						// and the catch below records the failure.
						if(retornoWebService.toString().contains("status")){
							JSONObject jsonObject = new JSONObject(retornoWebService.toString());
							String erroDescricao = jsonObject.getString("detalhes");
							if(!isColetaWeb) {
								Funcoes.mensagem(Laboratorio.getInstancia(), erroDescricao, Funcoes.MENSAGEM_AVISO);
							}
							UtilExportadores.adicionarMensagemRetorno(erroDescricao, Protocolo.Maricondi.getDescricao(), retorno);
							retorno.setImprimiu(false);
							return retorno;
						}

						// Any other non-empty reply is parsed as the lot's XML return, and the
						// retorno built so far is passed along to collect the printed labels.
						retorno = processaRetornoWebService(retornoWebService.toString(), requisicoes, codLabExterno, reenvio,
								numeroLote, digitosTuboFilial, impressora, st, isColetaWeb, arquivar, anular, tipoIntegracao, retorno);

						retorno.setImprimiu(true);
						return retorno;
					}

					// An empty reply counts as a failed send.
					retorno.setImprimiu(false);
					return retorno;
				}

				retorno.setImprimiu(false);
				return retorno;
			} catch (Exception e) {
				String mensagem = "Não foi possível enviar xml do lote.\n" + e.getMessage();
				if(!isColetaWeb) {
					ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), mensagem, e.getStackTrace());
				}
				retorno.getMensagensRetornoLabExterno().put(Protocolo.Maricondi.getDescricao(), mensagem);
				retorno.setImprimiu(false);
				return retorno;
			} finally {
				// Runs on every path once the try starts, so the XML file is always deleted and
				// each new send needs a freshly written file.
				scanner.close();
				xmlGerado.delete();
				if(urlConnection != null) {
					urlConnection.disconnect();
				}
			}

		}

		retorno.setImprimiu(true);
		return retorno;
	}

	// Walks every order in the parsed reply and every container in it, updating matching
	// requisitions and collecting the label text. It then prints all the labels in one job and
	// adds the bytes to the "maricondi" list in the result.
	private RetornoImpressaoEtiquetas processaRetornoWebService(String retorno, List<Registro> requisicoes, String codLabExterno, boolean reenvio,
																String numeroLote, int digitosTuboFilial, String impressora, Statement st,
																boolean isColetaWeb, Callable<Boolean> arquivar, Callable<Boolean> anular,
																String tipoIntegracao, RetornoImpressaoEtiquetas retornoImpressao) throws SQLException {
		LoteMaricondiWSDTO processaRetorno = ProcessaRetornoMaricondiWSUtil.processaRetorno(retorno);
		StringBuilder impressao = new StringBuilder();
		for (PedidoMaricondiWSDTO pedido : processaRetorno.getPedidos()) {
			String filialRequisicao = pedido.getCodigoPedidoApoio();
			// With digitosTuboFilial 3, "001000123" splits into "001" and "000123" before
			// removeZerosEsquerda; a code shorter than digitosTuboFilial throws
			// StringIndexOutOfBoundsException.
			String filial = StringUtil.removeZerosEsquerda(filialRequisicao.substring(0, digitosTuboFilial));
			String requisicao = StringUtil.removeZerosEsquerda(filialRequisicao.substring(digitosTuboFilial, filialRequisicao.length()));

			for (RecipienteMaricondiWSDTO recip : pedido.getRecipientes()) {
				String numeroAmostra = recip.getCodigoBarrasApoio();
				String codigoExame = recip.getCodigoExameApoio();
				String etiqueta = recip.getEtiqueta();

				atualizandoRequisicoes(isColetaWeb, requisicoes, codLabExterno, reenvio, numeroLote, filial, requisicao, numeroAmostra, codigoExame, etiqueta, st, arquivar, anular,
						tipoIntegracao);

				// Labels are concatenated in reply order, with no separator added.
				impressao.append(etiqueta);
			}
		}

		byte[] imprimirEtiquetas = imprimirEtiquetas(impressao, impressora, st, isColetaWeb, arquivar, anular);
		// The existing "maricondi" list is reused only when the label map has entries; otherwise a
		// new list is started.
		List<byte[]> etiquetas = retornoImpressao.getEtiquetasLabExterno() != null && !retornoImpressao.getEtiquetasLabExterno().isEmpty() ?
				(List) retornoImpressao.getEtiquetasLabExterno().get("maricondi") : new ArrayList<>();
		etiquetas.add(imprimirEtiquetas);
		retornoImpressao.getEtiquetasLabExterno().put("maricondi", etiquetas);

		return retornoImpressao;
	}

	// For each requisition, first updates its exams whose lab code matches the returned exam code.
	// Then, if it also matches the order's filial and either req_codigo or req_codigomae, stores
	// the label and sample number on it. The exam update runs even when the filial and requisition
	// checks fail.
	private void atualizandoRequisicoes(boolean isColetaWeb, List<Registro> requisicoes, String codLabExterno, boolean reenvio,
										String numeroLote, String filial, String requisicao, String numeroAmostra,
										String codigoExame, String etiqueta, Statement st, Callable<Boolean> arquivar, Callable<Boolean> anular, String tipoIntegracao) throws SQLException {
		for (Registro req : requisicoes) {
			ArrayList<Registro> exames = (ArrayList<Registro>) req.getValor("listaexames");
			boolean atualizar = false;
			atualizar = atualizarExameApoio(isColetaWeb, requisicoes, numeroAmostra, codigoExame, exames, atualizar, st, arquivar, anular);
			if (atualizar) {
				if (req.getString("fil_codigo").equalsIgnoreCase(filial) &&
						(req.getString("req_codigo").equals(requisicao) || req.getString("req_codigomae").equals(requisicao))) {

					// A first send records the requisition's novoLote, while a resend keeps the
					// lot number it was given.
					String lote = !reenvio ? req.getString("novoLote") : numeroLote;
					dao.atualizarEtiquetasLoteExternoRequisicao(etiqueta, numeroAmostra, codLabExterno, req.getString("req_codigo"),
							filial, lote, st, tipoIntegracao);
				}
			}
		}
	}

	// Sets the sample number on the first exam matching the returned code and reports whether any
	// exam matched. Split exams compare each sub-exam's code exactly; plain exams accept a match
	// against any code in the semicolon list.
	private boolean atualizarExameApoio(boolean isColetaWeb, List<Registro> requisicoes, String numeroAmostra, String codigoExame,
										ArrayList<Registro> exames, boolean atualizar, Statement st, Callable<Boolean> arquivar, Callable<Boolean> anular) {
		for (Registro exame : exames) {
			ArrayList<Registro> examesDesm = (ArrayList<Registro>) exame.getValor("listaexames");
			if (examesDesm != null && !examesDesm.isEmpty()) {
				for (Registro desm : examesDesm) {
					String exameDBEvtevex = StringUtil.getValor(desm.getString("ele_xmllabexterno"), CODIGO_EXAME);

					if (exameDBEvtevex.equalsIgnoreCase(codigoExame)) {
						atualizar = true;
						dao.atualizaCodigoApoiadoExameRequisicao(isColetaWeb, requisicoes, exame.getString(EXA_CODIGO),
								exame.getString(MCO_CODIGO), numeroAmostra, st, arquivar, anular);
						// This break leaves only the sub-exam loop, so later exams of the
						// requisition are still checked.
						break;
					}

				}

			} else {
				String exameDBEvtevex = StringUtil.getValor(exame.getString("ele_xmllabexterno"), CODIGO_EXAME);
				if (existeCodigoExameNaEtiqueta(codigoExame, exameDBEvtevex)) {
					atualizar = true;
					dao.atualizaCodigoApoiadoExameRequisicao(isColetaWeb, requisicoes, exame.getString(EXA_CODIGO),
							exame.getString(MCO_CODIGO), numeroAmostra, st, arquivar, anular);
					// This break leaves the exam loop, so a plain exam match ends the search.
					break;
				}
			}
		}
		return atualizar;
	}

	// Sends the collected label text to the thermal printer; empty text prints nothing and returns
	// an empty array.
	private byte[] imprimirEtiquetas(StringBuilder impressao, String impressora, Statement st, boolean isColetaWeb, Callable<Boolean> arquivar, Callable<Boolean> anular) {
		if (!Funcoes.textoVazio(impressao.toString())){
			ImpressaoTermica termica = new ImpressaoTermica(Impressao.comparaNomeImpressoraReduzido(impressora), isColetaWeb);
			return termica.imprimirDireto(impressao.toString(), true, st, isColetaWeb, arquivar, anular);
		}

		return new byte[0];
	}

	private boolean existeCodigoExameNaEtiqueta(String codigoExame, String exameDBEvtevex) {
		// The returned code may list several codes separated by semicolons; "ABC;DEF" matches the
		// local code "def", since the comparison ignores case.
		String[] codigos = codigoExame.split(";");
		for (String cod : codigos) {
			if (cod.equalsIgnoreCase(exameDBEvtevex)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Método que efetivamente escreve o conteúdo no arquivo XML.
	 *
	 * @param arquivo - File
	 * @param xml     - String
	 */
	public void escreverArquivo(File arquivo, String xml) {
		// Writes an ISO-8859-1 XML declaration line followed by the content, replacing any
		// existing file. Write errors are shown with no parent window.
		BufferedWriter writer = null;
		try {
			//Criando um arquivo novo
			try (FileWriter fileWriter = new FileWriter(arquivo)) {
				writer = new BufferedWriter(fileWriter);
				//Adicionar um cabeçalho no arquivo que será gerado
				writer.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>" + "\n");
				//Adicionar o conteúdo no arquivo
				writer.write(xml);
				writer.close();
			}
		} catch (IOException e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
				}
			}
		}
	}

	// Checks by plain substring search that both the order tag and the exam tag appear; only then
	// does it return true. When both are missing, only the missing order tag is reported.
	public boolean validaXml(String conteudoGerado) {
		if (conteudoGerado.contains(TAGXmlLoteMaricondiWS.TAG_PEDIDO.toString()) && conteudoGerado.contains(TAGXmlLoteMaricondiWS.TAG_EXAME.toString())){
			return true;
		} else if (!conteudoGerado.contains(TAGXmlLoteMaricondiWS.TAG_PEDIDO.toString())){
			Funcoes.mensagem(Laboratorio.getInstancia(), "Xml de envio não possui nenhuma tag de Pedido.", Funcoes.MENSAGEM_AVISO);
		} else if (!conteudoGerado.contains(TAGXmlLoteMaricondiWS.TAG_EXAME.toString())){
			Funcoes.mensagem(Laboratorio.getInstancia(), "Xml de envio não possui nenhuma tag de Exame.", Funcoes.MENSAGEM_AVISO);
		}
		return false;
	}

	@Override
	public int getMaiorCodigoLote(String numeroLote, String codigoConvenio, LaboratorioExterno labExterno, Statement st, String filial) {
		// The next lot code is one above the highest code for this lab and filial. With no lots,
		// max is NULL, getInt reads it as 0 and 0 is returned; a database error also returns 0.
		try (PreparedStatement ps = st.getConnection().prepareStatement(
				"select max(lex_codigo) + 1 as codigo from loteexterno where lae_codigo = ? and fil_codigo = ?")) {
			ps.setObject(1, labExterno.codigoLab);
			ps.setString(2, filial);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				return rs.getInt("codigo");
			}
		} catch (SQLException ignored) {
		}
		return 0;
	}


	@Override
	public byte[] imprimeRelatorio(boolean isColetaWeb, String codLabExterno, String numeroLote,
								   List<Registro> requisicoesListaOriginal, int colunaOrdenacao, Statement st, int filialPadrao,
								   int digitosTuboRequisicao, int digitosTuboFilial, String impressoraRelatorio) throws Exception {
		// Builds the lot status report for this lot and lab, and does nothing when it has no rows.
		// Web collection gets the report as PDF bytes; the desktop opens a modal preview, which
		// blocks until closed, and then gets an empty array.
		RelatorioSituacaoLote rel = new RelatorioSituacaoLote();
		ModeloGridTable modelo = rel.getModeloDados(st, new String[]{String.valueOf(numeroLote)}, new String[]{String.valueOf(codLabExterno)},
				colunaOrdenacao, requisicoesListaOriginal, filialPadrao, digitosTuboRequisicao, digitosTuboFilial);
		if (modelo.getRowCount() > 0) {
			Gerador gerador = new Gerador(impressoraRelatorio);
			Map<String, Object> variaveis = new HashMap<>();
			variaveis.put("filtroLote", numeroLote);

			String xmlRelatorio = rel.getXMLRelatorio(st);

			if (isColetaWeb) {
				gerador.executar(xmlRelatorio, modelo, variaveis, false, true, isColetaWeb);
				return Impressao.gerarPdfRelatorio(gerador.getRelatorio(), xmlRelatorio);
			} else {
				JDialog dialogo = new JDialog(Laboratorio.getInstancia(), "Relatório de lote enviado");
				dialogo.setModal(true);
				dialogo.setSize(new Dimension(750, 600));
				dialogo.setLayout(new BorderLayout());

				gerador.setPai(dialogo.getContentPane());
				gerador.setPreVisualizar(true);
				gerador.setZoomPreVisualizar(.5f);
				gerador.setAcaoFechar(dialogo::dispose);
				gerador.executar(xmlRelatorio, modelo, variaveis);

				ScreenUtil.centralizar(dialogo);
				dialogo.setVisible(true);
			}
		}

		return new byte[0];
	}

	@Override
	public String getTagCodigo() {
		// The same tag supplies agente and the convenio code for this exporter.
		return TagsConfiguradorProtocoloMaricondi.TAG_CODIGO_PROTOCOLO.getTag();
	}

}
