/*
 * Sends reversal (estorno) requests for the requisitions of an external-lab batch to the lab's web
 * service and reads its XML replies. When the lab accepts, it removes the requisitions or exams
 * from the local batch through IntegracaoLabExterno. Each public entry point resets the three
 * per-call maps, then hands either each requisition to estornoRequisicaoPorRegistro or one
 * requisition with chosen exams to estornoExamePorLote. Exceptions become a message in the
 * supplied RetornoEstornarLote or a desktop dialog. Both workers look up the batch record first,
 * build XML with GeradorXmlEnviarLoteParaDB and call DBComunicacao, and they touch the database
 * only after a positive reply. A second call on the same instance replaces the maps filled by the
 * first, which callers read through the getters.
 */
package evtevex.laboratorio.triagem.externo.exportadores.db2;

import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.cadastro.exame.externo.LaboratorioExternoException;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.triagem.externo.RetornoEstornarLote;
import evtevex.laboratorio.triagem.externo.exportadores.IntegracaoLabExterno;
import evtevex.laboratorio.util.impressao.ImprimirEtiquetasColetaTriagem;
import evtevex.model.dao.triagem.LoteExternoRequisicaoDao;
import evtevex.model.vo.triagem.LoteExternoRequisicaoVO;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.conn.ConnectTimeoutException;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Results of the latest call live in its maps and message fields. No constructor is declared, so
 * only the debug field is set at creation.
 */
public class DBService {
	
	/**
	 * True when Funcoes.arquivoExiste reports a file named debug.evtevex in the user's home
	 * directory. It is checked once, when the instance is created.
	 */
	boolean debug = Funcoes.arquivoExiste(System.getProperty("user.home") + System.getProperty("file.separator") + "debug.evtevex");
	
	/**
	 * Column keys read from Registro. LISTA_EXAMES is the key under which a requisition stores its
	 * exam list and an exam stores its breakdown exams, as read in
	 * processaRetornoStatusProcedimento.
	 */
	private static final String REQ_CODIGO = "req_codigo";
	private static final String FIL_CODIGO = "fil_codigo";
	private static final String EXA_CODIGO = "exa_codigo";
	public static final String LISTA_EXAMES = "listaexames";

	/**
	 * Of these status strings, only STATUS_ESTORNADO is compared in this class, against the
	 * production status of each procedure in the status reply.
	 */
	public static final String STATUS_ESTORNO = "Aguardando";
	public static final String STATUS_ESTORNODIVULGADO = "Divulgado";
	public static final String STATUS_ESTORNOANDAMENTO = "Andamento";
	public static final String STATUS_ESTORNADO = "MPP";
	public static final String STATUS_PROCESSADO = "Processado";

	/**
	 * listaNaoEstornados is keyed by exam code, or parent(child) for breakdown exams, and its
	 * values are the lab's cd_db codes. It starts with every exam and loses each entry the lab
	 * reports as reversed. listaEstornados gets the same entries and is handed to
	 * IntegracaoLabExterno before the database update. listaAndamento is only created and exposed
	 * here.
	 */
	private HashMap<String, String> listaNaoEstornados;
	private HashMap<String, String> listaAndamento;
	private HashMap<String, String> listaEstornados;
	
	/**
	 * Set by processaConfirmacaoPedidoV2 to the lab's error text. The entry points do not reset
	 * it, so it can still hold text from an earlier call.
	 */
	private String mensagemRetorno = "";
	private String mensagemErroIntegracao = "";
	
	/**
	 * Reverses each requisition in the order given, without the grouping that estornarLote
	 * applies, and stops at the first one not processed. Requisitions handled before that one have
	 * already been removed from the database. LaboratorioExternoException messages are shown as
	 * they are. Other exceptions whose message contains "500" get a connection message, and the
	 * rest go to exibeErro. Every failure path returns retorno with sucesso false.
	 */
	public RetornoEstornarLote estornarExame(
			boolean isColetaWeb, 
			String codigoLote, 
			List<Registro> requisicoes, 
			LaboratorioExterno labExterno,
			boolean agruparMultiguia, 
			int digitosTuboFilial, 
			int digitosTuboRequisicao, 
			Callable<Boolean> arquivar, 
			Callable<Boolean> anular, 
			int agruparInterface,
			boolean agruparGuiasInterface,
			Statement st, 
			RetornoEstornarLote retorno,
			String filialPadrao,
			String login) throws SQLException {
		
		// Fresh maps per call, so the getters never mix results of two calls.
		this.listaNaoEstornados 	= new HashMap<String, String>();
		this.listaAndamento 		= new HashMap<String, String>();
		this.listaEstornados 		= new HashMap<String, String>();
		
		boolean isProcessado;
		List<Registro> listaRequisicoesSemAgrupamento = new ArrayList<Registro>();
		
		// The lab's configuration text, read with StringUtil.getValor for keys such as
		// enviarLoteWebservice and passed to the XML generator and to DBComunicacao.
		String configuracaoLabExterno = labExterno.configuracao;
		
		String message;
		
		try {
			
			// Stays true on an empty list, so no requisitions counts as success.
			isProcessado = true;
			
			for(Registro requisicao : requisicoes) {
				
				isProcessado = estornoRequisicaoPorRegistro(isColetaWeb, codigoLote, labExterno, agruparMultiguia, digitosTuboFilial,
						digitosTuboRequisicao, arquivar, anular, agruparInterface, agruparGuiasInterface, st,
						listaRequisicoesSemAgrupamento, configuracaoLabExterno, requisicao, filialPadrao, login);
				
				// Stop at the first failure; requisitions already handled keep their reversal.
				if (!isProcessado) {
					break;
				}
			} 
							
			// True only if every requisition passed, since the loop breaks on the first false.
			retorno.setSucesso(isProcessado);
			return retorno;
			
		} catch(LaboratorioExternoException e) {
			
			message = e.getMessage();
			exibeMensagem(isColetaWeb, retorno, message);
			
		} catch(Exception e) {
			
			// A message containing "500", such as an HTTP 500 status text, gets the connection
			// message. The null check keeps contains from failing on an exception without a
			// message.
			if (e.getMessage() != null && e.getMessage().contains("500")){
				message = "Não foi possivel obter conexão com WebService do Diagnóstico Brasil.\nEntre em contato com o laboratório de apoio.";
				exibeMensagem(isColetaWeb, retorno, message);
			} else {
				exibeErro(isColetaWeb, retorno, e);
			}
		}
		// Reached only through one of the catch blocks, because the try block returns on its own.
		retorno.setSucesso(false);
		return retorno;
	}	
	
	/**
	 * Same flow as estornarExame. When either grouping flag is set, the list is first replaced by
	 * the one from IntegracaoLabExterno.agruparMutiguia, so each grouped entry is sent as one
	 * request.
	 */
	public RetornoEstornarLote estornarLote(
			boolean isColetaWeb, 
			String codigoLote, 
			List<Registro> requisicoes, 
			LaboratorioExterno labExterno,
			boolean agruparMultiguia, 
			int digitosTuboFilial, 
			int digitosTuboRequisicao, 
			Callable<Boolean> arquivar, 
			Callable<Boolean> anular, 
			int agruparInterface,
			boolean agruparGuiasInterface,
			Statement st,
			RetornoEstornarLote retorno,
			String filialPadrao,
			String login) {
		
		this.listaNaoEstornados 	= new HashMap<String, String>();
		this.listaAndamento 		= new HashMap<String, String>();
		this.listaEstornados 		= new HashMap<String, String>();
		
		boolean isProcessado;
		List<Registro> listaRequisicoesSemAgrupamento = new ArrayList<Registro>();
		
		String configuracaoLabExterno = labExterno.configuracao;
		
		String message;
		
		try {
			
			isProcessado = true;
			
			List<Registro> novaLista = new ArrayList<Registro>();
			
			if (agruparMultiguia || agruparGuiasInterface) {
				novaLista = IntegracaoLabExterno.agruparMutiguia(requisicoes, st, agruparGuiasInterface, digitosTuboFilial);
			} else {
				// Without grouping, the loop runs over a copy of the caller's list.
				novaLista.addAll(requisicoes);
			}

			for(Registro requisicao : novaLista) {
				
				isProcessado = estornoRequisicaoPorRegistro(isColetaWeb, codigoLote, labExterno, agruparMultiguia, digitosTuboFilial,
						digitosTuboRequisicao, arquivar, anular, agruparInterface, agruparGuiasInterface, st,
						listaRequisicoesSemAgrupamento, configuracaoLabExterno, requisicao, filialPadrao, login);
				
				if (!isProcessado) {
					break;
				}
			}
			
			retorno.setSucesso(isProcessado);
			return retorno;
			
		} catch(LaboratorioExternoException e) {
			
			message = e.getMessage();
			exibeMensagem(isColetaWeb, retorno, message);
			
		} catch(Exception e) {
			
			if (e.getMessage() != null && e.getMessage().contains("500")){
				message = "Não foi possivel obter conexão com WebService do Diagnóstico Brasil.\nEntre em contato com o laboratório de apoio.";
				exibeMensagem(isColetaWeb, retorno, message);
			} else {
				exibeErro(isColetaWeb, retorno, e);
			}
		}
		
		retorno.setSucesso(false);
		return retorno;
	}
	
	/**
	 * Reverses only the selected exams of a single requisition and prints new labels for them. The
	 * Evtevex exam list is placed in retorno only when no exception is thrown.
	 */
	public RetornoEstornarLote estornarPorExame(
			boolean isColetaWeb, 
			String codigoLote, 
			Registro requisicao, 
			LaboratorioExterno labExterno,
			int digitosTuboFilial, 
			int digitosTuboRequisicao, 
			Callable<Boolean> arquivar, 
			Callable<Boolean> anular, 
			int agruparInterface, 
			boolean agruparGuiaGeralOuLabExterno,
			Statement st,
			RetornoEstornarLote retorno, 
			ArrayList<Registro> examesParaEstornarDB,
			ArrayList<Registro> examesParaEstornarEvtevex,
			int tipoEtiq,
			Statement st2,
			Statement st3,
			String variaveisLogin,
			String imprimirEtiquetaTriagemSemMaterial,
			boolean imprimirEtiquetaColetaSemMaterial,
			boolean imprimirEtiquetaColetaSelecionadaSemMaterial,
			boolean agruparEtqPorQtde,
			String tipoExportacaoInterface,
			int digitosTuboTubo,
			boolean tuboPrimario,
			boolean utilizarCapacidadeTuboPrimario,
			String filialPadrao) {
		
		this.listaNaoEstornados 	= new HashMap<String, String>();
		this.listaAndamento 		= new HashMap<String, String>();
		this.listaEstornados 		= new HashMap<String, String>();
		
		boolean isProcessado;
		List<Registro> listaRequisicoesSemAgrupamento = new ArrayList<Registro>();
		
		String configuracaoLabExterno = labExterno.configuracao;
		
		String message;
		
		try {
			
			// This value is overwritten at once by estornoExamePorLote. A false result from a
			// timeout or a rejected reply still reaches setExamesEvtevex below.
			isProcessado = true;
			
			isProcessado = estornoExamePorLote(isColetaWeb, codigoLote, labExterno, digitosTuboFilial,
					digitosTuboRequisicao, arquivar, anular, agruparInterface, agruparGuiaGeralOuLabExterno, st,
					listaRequisicoesSemAgrupamento, configuracaoLabExterno, requisicao, examesParaEstornarDB, examesParaEstornarEvtevex, tipoEtiq, st2, st3, variaveisLogin,
					imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, tipoExportacaoInterface, digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario, filialPadrao);
			
			retorno.setExamesEvtevex(examesParaEstornarEvtevex);
			retorno.setSucesso(isProcessado);
			return retorno;
			
		} catch(LaboratorioExternoException e) {
			
			message = e.getMessage();
			exibeMensagem(isColetaWeb, retorno, message);
			
		} catch(Exception e) {
			
			if (e.getMessage() != null && e.getMessage().contains("500")){
				message = "Não foi possivel obter conexão com WebService do Diagnóstico Brasil.\nEntre em contato com o laboratório de apoio.";
				exibeMensagem(isColetaWeb, retorno, message);
			} else {
				exibeErro(isColetaWeb, retorno, e);
			}
		}
		
		retorno.setSucesso(false);
		return retorno;
	}
	
	/**
	 * Reverses only the exams in listaExames for one requisition. Unlike
	 * estornoRequisicaoPorRegistro, it neither checks enviarLoteWebservice nor validates the
	 * configuration and host. On a confirmed reply it removes exameEstornadosEvtevex from the
	 * batch, prints labels for them and then calls arquivar. Returns false on a timeout or an
	 * unconfirmed reply, and throws LaboratorioExternoException when no batch record exists.
	 */
	protected boolean estornoExamePorLote(
			boolean isColetaWeb, 
			String codigoLote , 
			LaboratorioExterno labExterno , 
			int digitosTuboFilial,
			int digitosTuboRequisicao, 
			Callable<Boolean> arquivar, 
			Callable<Boolean> anular, 
			int agruparInterface,
			boolean agruparGuiaGeralOuLabExterno,
			Statement st,
			List<Registro> listaRequisicoesSemAgrupamento, 
			String configuracaoLabExterno,
			Registro registro, 
			ArrayList<Registro> listaExames, 
			List<Registro> exameEstornadosEvtevex,
			int tipoEtiq,
			Statement st2,
			Statement st3,
			String variaveisLogin,
			String imprimirEtiquetaTriagemSemMaterial,
			boolean imprimirEtiquetaColetaSemMaterial,
			boolean imprimirEtiquetaColetaSelecionadaSemMaterial,
			boolean agruparEtqPorQtde,
			String tipoExportacaoInterface,
			int digitosTuboTubo,
			boolean tuboPrimario,
			boolean utilizarCapacidadeTuboPrimario,
			String filialPadrao) throws Exception {
		
		boolean isProcessado;
		
		// The lookup happens before anything is sent, so a missing batch aborts without contacting
		// the lab.
		LoteExternoRequisicaoVO loteExternoRequisicaoVO = getLoteExternoRequisicao(codigoLote, registro, labExterno, agruparGuiaGeralOuLabExterno, filialPadrao, st);
		
		
		isProcessado = true;
		
		if (!possuiLoteExterno(loteExternoRequisicaoVO)) {
			throw new LaboratorioExternoException("Lote " + codigoLote + " não encontrado para o laboratório " + labExterno.descricao);
		}
		
		// Stays empty here; it is only passed along to the update method.
		List<Registro> examesNovos = new ArrayList<Registro>();
		
		// The requisition sequence is sent only when positive. For example, sequence 3 sends "3",
		// while 0 or null sends null. The whole-requisition path at 409 sends any non-null value,
		// 0 included.
		String xml = GeradorXmlEnviarLoteParaDB.geraXml(configuracaoLabExterno, registro, true, digitosTuboFilial, digitosTuboRequisicao, (loteExternoRequisicaoVO.getSequencialrequisicao() != null && loteExternoRequisicaoVO.getSequencialrequisicao() > 0 ? loteExternoRequisicaoVO.getSequencialrequisicao().toString() : null),  listaExames );
		
		DBComunicacao comunicacao = new DBComunicacao(configuracaoLabExterno);
		String retornoDB = "";
		
		// Only the two timeout types are caught here. Other exceptions from the call propagate to
		// estornarPorExame's catch blocks.
		try {
			retornoDB = comunicacao.enviarLoteParaWebService(xml);
		} catch (SocketTimeoutException | ConnectTimeoutException e) {
			
			String mensagem = "Timeout na comunicação com o WebService do Diagnóstico Brasil.";
			
			if(!isColetaWeb) {
				Funcoes.mensagem(Laboratorio.getInstancia(), mensagem, Funcoes.MENSAGEM_ERRO);
			}	
			
			return false;
		}
		
		// Here the confirmation reply alone decides the outcome; no status query follows.
		isProcessado = processaRetornoEstorno(retornoDB);
			
		if (isProcessado) {
			atualizaRequisicaoExameEstornados(isColetaWeb, codigoLote, labExterno, listaRequisicoesSemAgrupamento, registro, examesNovos, st, arquivar, anular, agruparInterface, agruparGuiaGeralOuLabExterno, exameEstornadosEvtevex, filialPadrao, variaveisLogin);		

			ArrayList<String> listExa = new ArrayList<String>();
			
			// arrayMat runs parallel to listExa. listExa.size()-1 is the index just added, so slot
			// i holds the mco_codigo of the i-th exam.
			int[] arrayMat = new int[exameEstornadosEvtevex.size()];
			
			for(Registro exa : exameEstornadosEvtevex) {
				listExa.add(exa.getString(EXA_CODIGO));
				arrayMat[listExa.size() - 1] = exa.getInt("mco_codigo");
			}
			
			// A tipoEtiq of 0 is replaced by 2 when agruparInterface is 1 and by 1 for any other
			// value.
			if(tipoEtiq == 0) {
				if(agruparInterface == 1) {
					tipoEtiq = 2;
				} else {
					tipoEtiq = 1;
				}
			}
			
			// Converts the Object array from toArray into the String[] that criaEtiqueta takes.
			String[] arrayExa = Arrays.copyOf(listExa.toArray(), listExa.toArray().length, String[].class);
			
			ImprimirEtiquetasColetaTriagem.criaEtiqueta(isColetaWeb, registro.getString(FIL_CODIGO), registro.getString(REQ_CODIGO), arrayExa, arrayMat, true, "R", st, st2, st3, variaveisLogin, tipoEtiq, true, null, null, true, true, registro.getString("codigoLabExterno"), false, agruparGuiaGeralOuLabExterno, imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, tipoExportacaoInterface, agruparInterface, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario, false);
			
			// Runs only after the labels are created. An exception from criaEtiqueta or arquivar
			// propagates without calling anular, which runs only when the database update fails.
			arquivar.call();
		}
		
		return isProcessado;
	}
	
	/**
	 * Reverses one whole requisition. When the configuration enables the web service, it validates
	 * the configuration and host, sends the reversal and then queries the atendimento status. It
	 * counts as processed only if every listed procedure is reported reversed. With the web
	 * service off, it is treated as processed without contacting the lab. On success the
	 * requisition's exams are removed from the batch by atualizaRequisicaoEstornada.
	 */
	protected boolean estornoRequisicaoPorRegistro(
			boolean isColetaWeb, 
			String codigoLote, 
			LaboratorioExterno labExterno, 
			boolean agruparMultiguia, 
			int digitosTuboFilial,
			int digitosTuboRequisicao, 
			Callable<Boolean> arquivar, 
			Callable<Boolean> anular, 
			int agruparInterface,
			boolean agruparGuiasInterface,
			Statement st,
			List<Registro> listaRequisicoesSemAgrupamento, 
			String configuracaoLabExterno,
			Registro registro,
			String filialPadrao,
			String login) throws Exception {
		
		boolean isProcessado;
		
		LoteExternoRequisicaoVO loteExternoRequisicaoVO = getLoteExternoRequisicao(codigoLote, registro, labExterno, agruparMultiguia, filialPadrao, st);
		
		isProcessado = true;
		
		if (!possuiLoteExterno(loteExternoRequisicaoVO)) {
			throw new LaboratorioExternoException("Lote " + codigoLote + " não encontrado para o laboratório " + labExterno.descricao);
		}
		
		List<Registro> examesNovos = new ArrayList<Registro>();
		
		// Boolean.valueOf is true only for "true" in any letter case, so a value such as "1" or
		// "yes" leaves the web service off.
		if(!Funcoes.textoVazio(StringUtil.getValor(configuracaoLabExterno, "enviarLoteWebservice")) && Boolean.TRUE.equals(Boolean.valueOf(StringUtil.getValor(configuracaoLabExterno, "enviarLoteWebservice")))) {
			
			DBComunicacao comunicacao = new DBComunicacao(configuracaoLabExterno);
			// hostValido is called only when configuracaoValida returns true, by && short-circuit.
			isProcessado = comunicacao.configuracaoValida(isColetaWeb) && comunicacao.hostValido(isColetaWeb);
				
			if (isProcessado) {
				
				// Unlike estornoExamePorLote, null is passed as the exam list here.
				String xml = GeradorXmlEnviarLoteParaDB.geraXml(configuracaoLabExterno, registro, true, digitosTuboFilial, digitosTuboRequisicao, (loteExternoRequisicaoVO.getSequencialrequisicao() != null ? loteExternoRequisicaoVO.getSequencialrequisicao().toString() : null), null );
				
				String retornoDB = "";
				
				try {
					retornoDB = comunicacao.enviarLoteParaWebService(xml);
				} catch (SocketTimeoutException | ConnectTimeoutException e) {
					
					String mensagem = "Timeout na comunicação com o WebService do Diagnóstico Brasil.";
					
					if(!isColetaWeb) {
						Funcoes.mensagem(Laboratorio.getInstancia(), mensagem, Funcoes.MENSAGEM_ERRO);
					}	
					
					return false;
				}
				
				// The result of this call is not stored; the status query below sets isProcessado.
				// The call can still fill mensagemRetorno when the lab reports errors.
				processaRetornoEstorno(retornoDB);
				
				String xmlConsultaStatusAtendimento = GeradorXmlEnviarLoteParaDB.geraXmlConsultaStatusAtendimento(configuracaoLabExterno, registro, digitosTuboFilial, digitosTuboRequisicao, (loteExternoRequisicaoVO.getSequencialrequisicao() != null ? loteExternoRequisicaoVO.getSequencialrequisicao().toString() : null) );
				
				String retornoStatusAtendimento = comunicacao.consultaStatusAtendimento(xmlConsultaStatusAtendimento);
				isProcessado = processaRetornoStatusProcedimento(retornoStatusAtendimento, registro);
				
				// Cleared after the status check, so the map passed to IntegracaoLabExterno on
				// this path is empty. listaNaoEstornados keeps the exams not reported as reversed.
				listaEstornados.clear();
			} 
			
		} else {
			isProcessado = true;
		}
		
		if (isProcessado) {
			
			// With grouping, the value under listatodosexames replaces listaexames, and that is
			// the list excluirRequisicaoDB receives.
			if(agruparMultiguia || agruparGuiasInterface) {
				registro.setValor(LISTA_EXAMES, registro.getValor("listatodosexames"));
			}
			
			atualizaRequisicaoEstornada(isColetaWeb, codigoLote, labExterno, listaRequisicoesSemAgrupamento, registro, examesNovos, st, arquivar, anular, agruparInterface, agruparGuiasInterface, filialPadrao, login);
		}
		
		return isProcessado;
	}

	/**
	 * With coleta web and a non-null retorno, the text goes into retorno with an HTML line break.
	 * Otherwise ErrorLogger shows a dialog with the stack trace.
	 */
	private void exibeErro(boolean isColetaWeb, RetornoEstornarLote retorno, Exception e) {
		
		if (isColetaWeb && retorno != null) {
			
			retorno.setMensagem("Não foi possível criar o lote solicitado.<br>" + e.getMessage());
			
		} else {
			
			ErrorLogger.mostraMensagem(
					Laboratorio.getInstancia(), 
					"Não foi possível criar o lote solicitado.\n" + e.getMessage(), 
					e.getStackTrace());
		}
	}

	/**
	 * Same split as exibeErro. The web text gets a prefix and an HTML break, while the desktop
	 * dialog shows only the bare message.
	 */
	private void exibeMensagem(boolean isColetaWeb, RetornoEstornarLote retorno, String message) {

		if (isColetaWeb && retorno != null) {
			
			retorno.setMensagem("Não foi possível estornar exames. <br>" + message);
			
		} else {
			
			Funcoes.mensagem(Laboratorio.getInstancia(), message, Funcoes.MENSAGEM_ERRO);
		}
	}

	
	/**
	 * Passes listaEstornados to IntegracaoLabExterno, records a clone of the requisition, then
	 * deletes the requisition's exams from the batch. On any exception, anular runs before the
	 * rethrow; an exception from anular replaces the original one. Callers discard the returned
	 * object and rely on the thrown exception.
	 */
	private RetornoEstornarLote atualizaRequisicaoEstornada(
			boolean isColetaWeb, 
			String codigoLote, 
			LaboratorioExterno labExterno, 
			List<Registro> listaRequisicoesSemAgrupamento,
			Registro registro, 
			List<Registro> examesNovos, 
			Statement st, 
			Callable<Boolean> arquivar,
			Callable<Boolean> anular,
			int agruparInterface, 
			boolean agruparGuiasInterface,
			String filialPadrao,
			String login) throws Exception {
		
		RetornoEstornarLote retorno = new RetornoEstornarLote();
		
		IntegracaoLabExterno.setListaEstornados(this.listaEstornados);

		// The clone is added before the delete, so it stays in the list even when the delete
		// fails.
		listaRequisicoesSemAgrupamento.add(registro.clone());
		
		try {
			
			IntegracaoLabExterno.excluirRequisicaoDB(labExterno.codigoLab, st, codigoLote, registro , false, true, false, (List<Registro>) registro.getValor(LISTA_EXAMES), registro.getString(FIL_CODIGO), registro.getString(REQ_CODIGO), isColetaWeb, arquivar, agruparInterface, agruparGuiasInterface, filialPadrao, login);
			retorno.setSucesso(true);
				
			return retorno;
			
		} catch (Exception e) {

			anular.call();
			
			retorno.setSucesso(false);
			throw e;
		
		} 
	}
	
	/**
	 * Same as atualizaRequisicaoEstornada, except that excluirRequisicaoDB receives
	 * examesEstornados, the Evtevex exams chosen by the caller, instead of the requisition's
	 * listaexames.
	 */
	private RetornoEstornarLote atualizaRequisicaoExameEstornados(
			boolean isColetaWeb, 
			String codigoLote, 
			LaboratorioExterno labExterno, 
			List<Registro> listaRequisicoesSemAgrupamento,
			Registro registro, 
			List<Registro> examesNovos, 
			Statement st, 
			Callable<Boolean> arquivar,
			Callable<Boolean> anular,
			int agruparInterface,
			boolean agruparGuiaGeralOuLabExterno,
			List<Registro> examesEstornados,
			String filialPadrao,
			String login) throws Exception {
	
		RetornoEstornarLote retorno = new RetornoEstornarLote();
		
		IntegracaoLabExterno.setListaEstornados(this.listaEstornados);

		listaRequisicoesSemAgrupamento.add(registro.clone());
		
		try {	
			IntegracaoLabExterno.excluirRequisicaoDB(labExterno.codigoLab, st, codigoLote, registro , false, true, false, examesEstornados, registro.getString(FIL_CODIGO), registro.getString(REQ_CODIGO), isColetaWeb, arquivar, agruparInterface, agruparGuiaGeralOuLabExterno, filialPadrao, login);
			retorno.setSucesso(true);
			
			return retorno;
			
		} catch (Exception e) {
			
			anular.call();
			
			retorno.setSucesso(false);
			throw e;
		}
	}

	/**
	 * A null from the DAO means no batch record for this branch, lab and batch, and both callers
	 * then throw LaboratorioExternoException.
	 */
	private boolean possuiLoteExterno(LoteExternoRequisicaoVO loteExternoRequisicaoVO) {
		return loteExternoRequisicaoVO != null;
	}
	
	@SuppressWarnings("unused")
	private boolean contemRegistro(Registro regExa) {
		return regExa != null;
	}

	@SuppressWarnings("unused")
	private Registro getExameRequisicao(Registro exameRequisicao) {
		
		for(String exame : this.listaEstornados.values()) {
			if(exameRequisicao.getString(EXA_CODIGO).equals(exame)) {
				return exameRequisicao;
			}
		}
		
		return null;
	}
	
	private boolean processaRetornoEstorno(String retornoDB) {
		return processaConfirmacaoPedidoV2(retornoDB);
	}
	
	/**
	 * Reads the reply in one of two shapes. With a confirmation tag and a non-empty atendimento
	 * number, any confirmation status "NaoProcessado" makes the result false and fills
	 * mensagemRetorno. With an exception-detail tag, all message texts are joined with newlines
	 * and the result is false. Any other reply returns true, including a confirmation without the
	 * atendimento number. Any exception during the check returns false.
	 */
	private boolean processaConfirmacaoPedidoV2(String retornoDB) {
		
		boolean isProcessado = true;
		try {
			// The tag checks are plain substring searches on the raw reply text.
			if (retornoDB.indexOf(DBCamposRetorno.TAG_CONFIRMACAO_PEDIDO.getTag()) > -1) {
				
				if(!Funcoes.textoVazio(StringUtil.getValor(retornoDB, DBCamposRetorno.TAG_NUMERO_ATENDIMENTO_APOIADO.getTag()))) {
					String[] confirmacoes = StringUtil.getValores(retornoDB, DBCamposRetorno.TAG_CONFIRMACAO_PEDIDO_ETIQUETA_V2.getTag());
					for (String confirmacao : confirmacoes){
		        		String mensagemRetornoLote = StringUtil.getValor(confirmacao, DBCamposRetorno.TAG_STATUS_CONFIRMACAO.getTag());    		        	
		        		// Once any confirmation is not processed, the flag stays false for the
		        		// rest of the reply.
		        		isProcessado = isProcessado && !(mensagemRetornoLote.equalsIgnoreCase("NaoProcessado"));
		        			if(!isProcessado) {
		        				String[] errosIntegracao = StringUtil.getValores(retornoDB, DBCamposRetorno.TAG_ERRO_INTEGRACAO.getTag());
		        				for(String erro : errosIntegracao) {
		        					// Each error overwrites mensagemRetorno, so only the last
		        					// description is kept. Once the flag is false, this loop runs
		        					// again for every later confirmation.
		        					mensagemRetorno = StringUtil.getValor(erro, DBCamposRetorno.TAG_ERRO_INTEGRACAO_DESCRICAO.getTag());
		        					
		        				}
		        			}
		        	}
				}

			} else if(retornoDB.indexOf(DBCamposRetorno.TAG_EXCEPTION_DETAIL.getTag()) > -1) {
				
				List<String> mensagens = new ArrayList<String>();
				// The reply is parsed into a DOM so message elements are found at any depth.
				getTagRetornoDB(mensagens, (getDocRetornoDB(retornoDB)).getChildNodes(), DBCamposRetorno.TAG_MESSAGE.getTag());		
				mensagemRetorno = String.join("\n", mensagens);
				
				isProcessado = false;
			}

		} catch (Exception e) {
			return false;
		}
		return isProcessado;
	}	
	
	/**
	 * Also turns off loading of external DTDs. setFeature throws ParserConfigurationException when
	 * the parser lacks a feature, and processaConfirmacaoPedidoV2 turns that into false.
	 */
	private Document getDocRetornoDB(String retornoDB) throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);                    
		// Impede a resolução de entidades externas no retorno do webservice
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		docBuilderFactory.setExpandEntityReferences(false);
		DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
		return docBuilder.parse(new ByteArrayInputStream(retornoDB.getBytes(StandardCharsets.UTF_8)));
	}
	
	/**
	 * Depth-first walk that adds the text of each node whose name matches tag, ignoring case, and
	 * whose text is not empty. The children of a matching node are not searched, but a matching
	 * node with empty text is descended into. Example with tag "message":
	 * <a><message>x</message><b><MESSAGE>y</MESSAGE></b></a> yields x, then y.
	 */
	private void getTagRetornoDB(List<String> tags, NodeList node, String tag) {
		
		for(int i = 0; i < node.getLength(); i++) {
			if(node.item(i) != null) {
				if(node.item(i).getNodeName().equalsIgnoreCase(tag) && !Funcoes.textoVazio(node.item(i).getTextContent())) {
					tags.add(node.item(i).getTextContent());
				} else {
					getTagRetornoDB(tags, node.item(i).getChildNodes(), tag);
				}
			}
		}
	}
	
	/**
	 * The batch is looked up by the requisition's branch, the default branch, the lab code and the
	 * batch code.
	 */
	private LoteExternoRequisicaoVO getLoteExternoRequisicao(String codigoLote, Registro registro, LaboratorioExterno labExterno, boolean agruparMultiguia, String filialPadrao, Statement st) throws SQLException {
		
		LoteExternoRequisicaoDao loteExternoRequisicaoDao = new LoteExternoRequisicaoDao();
        return loteExternoRequisicaoDao.getLoteExternoRequisicao(registro.getString("fil_codigo"), filialPadrao, labExterno.codigoLab, codigoLote, st);
	}
	
	/**
	 * First loads both maps with every exam of the requisition, then reads the procedure list of
	 * the status reply. Returns true only when at least one procedure is listed and every one has
	 * status MPP with a tipo MPP of CDP or CTP, ignoring case. Every other case returns false,
	 * including a missing or empty list. For each reversed procedure, entries whose cd_db matches
	 * its exam code leave listaNaoEstornados.
	 */
	private boolean processaRetornoStatusProcedimento(String retornoStatusAtendimento, Registro registro) {
		
		ArrayList<Registro> listaExames = (ArrayList<Registro>) registro.getValor(LISTA_EXAMES);
		for(Registro exame : listaExames) {
			ArrayList<Registro> listaExamesDesm = (ArrayList<Registro>) exame.getValor(LISTA_EXAMES);
			// A breakdown exam is keyed as parent(child); for example, parent HEM with child ERI
			// gives "HEM(ERI)". A parent without breakdown uses its own code. Both maps get the
			// same keys and cd_db values.
			if(!listaExamesDesm.isEmpty()) {
				for(Registro exameDesm : listaExamesDesm) {
					this.listaNaoEstornados.put(exame.getString(EXA_CODIGO) + "(" + exameDesm.getString(EXA_CODIGO) + ")", StringUtil.getValor(exameDesm.getString("ele_xmllabexterno"), "cd_db"));
					this.listaEstornados.put(exame.getString(EXA_CODIGO) + "(" + exameDesm.getString(EXA_CODIGO) + ")", StringUtil.getValor(exameDesm.getString("ele_xmllabexterno"), "cd_db"));
				}
			} else {
				this.listaNaoEstornados.put(exame.getString(EXA_CODIGO), StringUtil.getValor(exame.getString("ele_xmllabexterno"), "cd_db"));
				this.listaEstornados.put(exame.getString(EXA_CODIGO), StringUtil.getValor(exame.getString("ele_xmllabexterno"), "cd_db"));
			}
		}
		
		if (retornoStatusAtendimento.indexOf(DBCamposRetorno.TAG_LISTA_PROCEDIMENTOS.getTag()) > -1) {
			String procedimentos = StringUtil.getValor(retornoStatusAtendimento, DBCamposRetorno.TAG_LISTA_PROCEDIMENTOS.getTag());
			if(!Funcoes.textoVazio(procedimentos)) {
				
				boolean estornoProcessado = false;
				
				String[] listaProcedimentos = StringUtil.getValores(retornoStatusAtendimento, DBCamposRetorno.TAG_DADOS_STATUS_PROCEDIMETNOS_V1.getTag());
	    		if (listaProcedimentos.length > 0) {
	    			
	    			// Starts true and falls to false on any procedure not reversed. The loop still
	    			// runs to the end, so later reversed procedures still remove their entries.
	    			estornoProcessado = true;
	
					for(String procedimento : listaProcedimentos) {
						
	    				boolean isEstornado = false;
	    				String statusProducao = StringUtil.getValor(procedimento, DBCamposRetorno.TAG_STATUS_PRODUCAO.getTag()); 
	    				
	    				isEstornado = statusProducao.equalsIgnoreCase(STATUS_ESTORNADO);
	    				
    					// For example, MPP with CDP removes the matching entries. MPP with an
    					// empty tipo keeps them and makes the result false.
    					if(isEstornado) {
    						String tipoMPP = StringUtil.getValor(procedimento, DBCamposRetorno.TAG_TIPO_MPP.getTag());
    						isEstornado =  !(Funcoes.textoVazio(tipoMPP));
    						
    						if(isEstornado) {
    							isEstornado = tipoMPP.equalsIgnoreCase("CDP") || tipoMPP.equalsIgnoreCase("CTP");
    						}
    						
    						// Map values are cd_db codes, and matching them to the procedure's
    						// exam code links each procedure to local exams. Every entry that
    						// shares the code is removed.
    						Iterator<Map.Entry<String, String>> it = this.listaEstornados.entrySet().iterator();
    						while(it.hasNext()) {
    							Map.Entry<String, String> est = it.next();
    							String valor = est.getValue();
    							if (valor.equals(StringUtil.getValor(procedimento, DBCamposRetorno.TAG_ERRO_CODIGO_EXAME_DB.getTag()))) {
    								if(isEstornado) {
        								this.listaNaoEstornados.remove(est.getKey());
    								}
    								
    							}
    						}
    						if(!isEstornado) {
    							estornoProcessado = false;
    						}
    					} else {
    						// Any status other than MPP makes the whole result false.
    						estornoProcessado = false;
    					} 						
					}
					return estornoProcessado;
	    		}
			}
		}
		// Reached when the list tag is missing or empty, or when it holds no procedure entries.
		return false;
	}

	/**
	 * The getters return the maps themselves, not copies. The setters cast to HashMap, so passing
	 * another Map type throws ClassCastException.
	 */
	public Map<String, String> getListaNaoEstornados() {
		return listaNaoEstornados;
	}
	
	public void setListaNaoEstornados(Map<String, String> listaNaoEstornados) {
		this.listaNaoEstornados = (HashMap<String, String>) listaNaoEstornados;
	}
	
	/**
	 * Holds the last error text read by processaConfirmacaoPedidoV2; it keeps its value across
	 * calls.
	 */
	public String getMensagemRetorno() {
		return mensagemRetorno;
	}

	public void setMensagemRetorno(String mensagemRetorno) {
		this.mensagemRetorno = mensagemRetorno;
	}
	
	public String getMensagemErroIntegracao() {
		return mensagemErroIntegracao;
	}

	public void setMensagemErroIntegracao(String mensagemErroIntegracao) {
		this.mensagemErroIntegracao = mensagemErroIntegracao;
	}
	
	public Map<String, String> getListaAndamento() {
		return listaAndamento;
	}
	
	public void setListaAndamento(Map<String, String> listaAndamento) {
		this.listaAndamento = (HashMap<String, String>) listaAndamento;
	}
	
	public Map<String, String> getListaEstornados() {
		return listaEstornados;
	}
	
	public void setListaEstornados(Map<String, String> listaEstornados) {
		this.listaEstornados = (HashMap<String, String>) listaEstornados;
	}
	
}
