/*
 * Sends a lot of lab requisitions to the SoftLab web API, then handles the reply, label printing,
 * the lot report and reversal of the lot. exportarExames checks the SoftLab settings first.
 * processa then creates the local labels and containers, groups the requisitions and posts one
 * JSON order for each parent requisition. For each order SoftLab accepts, the order is recorded on
 * the lot, its sample labels are fetched, formatted and printed, and its requisitions are flagged
 * req_exportado. On the first rejected order, that requisition and the ones after it are taken off
 * the lot and the order is deleted in SoftLab. Errors open a dialog on the desktop, or are added
 * to the returned result when isColetaWeb is true.
 */
package evtevex.laboratorio.triagem.externo.exportadores;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import evtevex.apoio.servidorws.parametroset.ParametroSet;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.relatorios.apoio.RelatorioSituacaoLote;
import evtevex.laboratorio.triagem.externo.Exportador;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.triagem.externo.RetornoEstornarLote;
import evtevex.laboratorio.triagem.externo.exportadores.softlab.AvisosDTO;
import evtevex.laboratorio.triagem.externo.exportadores.softlab.ExameDTO;
import evtevex.laboratorio.triagem.externo.exportadores.softlab.ExclusaoLoteSoftLab;
import evtevex.laboratorio.triagem.externo.exportadores.softlab.PedidoSoftLabDTO;
import evtevex.laboratorio.triagem.externo.exportadores.softlab.RetornoDTO;
import evtevex.laboratorio.triagem.externo.exportadores.softlab.RetornoEtiquetaDTO;
import evtevex.laboratorio.triagem.externo.exportadores.softlab.SolicitarMotivoEstornoSoftLab;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.laboratorio.util.impressao.ImprimirEtiquetasColetaTriagem;
import evtevex.laboratorio.util.impressao.RetornoImpressaoEtiquetas;
import evtevex.laboratorio.util.impressao.exame.ExameMaterial;
import evtevex.laboratorio.util.impressao.exame.ListaExameMaterial;
import evtevex.laboratorio.util.impressao.exame.externo.softlab.ImpressaoSoftLab;
import evtevex.laboratorio.util.impressao.labexterno.ImpressorasLabExterno;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.laboratorio.util.parsers.softlab.ComunicacaoSoftLab;
import evtevex.laboratorio.util.parsers.softlab.dto.RespostaDTO;
import evtevex.relatorio.Gerador;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.impressao.termica.ImpressaoTermica;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.print.PrintService;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.json.JSONObject;
import org.json.XML;

/**
 * Uses enviarUsandoWS and tipoEtiq, which are declared in IntegracaoLabExterno. laeCodigo lives on
 * the instance, so exportarExames must set it before processa reads it.
 */
public class ExportacaoParaSoftLab extends IntegracaoLabExterno implements Exportador {

	/**
	 * Read once when the class loads: true only if a file named debug.evtevex exists in the user's
	 * home directory. Creating or deleting that file later has no effect until restart.
	 */
	private static final boolean DEBUG = Funcoes.arquivoExiste(System.getProperty("user.home") + System.getProperty("file.separator") + "debug.evtevex");

	/**
	 * Holds the queries for lot sequence numbers, lot records and support-lab codes. It is
	 * transient, so it is not part of any serialized state.
	 */
	private transient ExportacaoParaSoftLabDao dao = new ExportacaoParaSoftLabDao();

	/**
	 * Holds the external lab code from the last exportarExames call. processa passes it to
	 * ExameDTO.getExames to build each order's exam list, so processa must not run before
	 * exportarExames sets it.
	 */
	String laeCodigo = "";

	/**
	 * Entry point for sending a lot. It reads the web-service flag and the lab code, and validates
	 * the configuration. If the configuration is invalid, it undoes the lot and returns the
	 * validation result. Otherwise it passes the work to processa. Of the printer setup it uses
	 * only the SoftLab printer name.
	 */
	@Override
	public RetornoImpressaoEtiquetas exportarExames(String codLabExterno, String numeroLote,
			String configuracaoLabExterno, boolean reenvio, List<Registro> requisicoes, int colunaOrdenacao, boolean isColetaWeb,
			int agruparInterface, Statement st, Statement st2, Statement st3, String variaveisLogin,
			boolean agruparGuiasInterface, String imprimirEtiquetaTriagemSemMaterial,
			boolean imprimirEtiquetaColetaSemMaterial, boolean imprimirEtiquetaColetaSelecionadaSemMaterial,
			boolean agruparEtqPorQtde, String tipoExportacaoInterface, int digitosTuboFilial,
			int digitosTuboRequisicao, int digitosTuboTubo, boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario,
			String tipoIntegracao, String tamanhoNomeImpressora, String[] impressorasLocais, ImpressorasLabExterno impressoras,
			String tipoEtiquetaSoroteca, Callable<Boolean> arquivar, Callable<Boolean> anular, LaboratorioExterno labExterno,
			boolean agruparMultiguia, String filialPadrao, Statement stEstorno) {

		// True only when the configuration text contains the key and its value reads as true. When
		// the key is absent, the indexOf test keeps StringUtil.getBoolean from being called.
		enviarUsandoWS = configuracaoLabExterno.indexOf("enviarLoteWebService") >= 0
				&& StringUtil.getBoolean(configuracaoLabExterno, "enviarLoteWebService");

		laeCodigo = codLabExterno;

		// When login, password or API address is missing, or the connection test fails,
		// configValida is false and the result carries the message to show.
		RetornoImpressaoEtiquetas retorno = validarConfiguracao(configuracaoLabExterno, isColetaWeb);
		if (!retorno.isConfigValida()) {
			try {
				// Takes the requisitions back off the lot, because nothing was sent. The
				// validation result, holding the configuration message, is then returned as it is.
				removerLote(codLabExterno, requisicoes, numeroLote, st, isColetaWeb, arquivar, agruparInterface, 
						filialPadrao, variaveisLogin);
				return retorno;
			} catch (Exception e) {
				if (!isColetaWeb) {
					ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
							"Não foi possível desfazer o lote solicitado.\n" + e.getMessage(), e.getStackTrace());
				}
			}
		}

		// The label type comes from getTipoEtiqueta. For example, with tipoEtiq 0 and
		// agruparInterface 1, type 2 is passed.
		return processa(isColetaWeb, codLabExterno, numeroLote, configuracaoLabExterno, reenvio, requisicoes,
				st, agruparGuiasInterface, digitosTuboFilial, digitosTuboRequisicao, arquivar, anular, 
				  filialPadrao, tipoIntegracao, st2, st3, variaveisLogin, getTipoEtiqueta(agruparInterface), digitosTuboTubo, tuboPrimario,
				  utilizarCapacidadeTuboPrimario, agruparInterface,imprimirEtiquetaTriagemSemMaterial, 
				  imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde,
				  tipoExportacaoInterface,impressoras.getImpressoraSoftLab(), tamanhoNomeImpressora, impressorasLocais);
		
	}

	/**
	 * Sends the parent requisitions one at a time and stops at the first rejection. The same
	 * retornoImpressao object is carried through every step, so labels and messages collect in it.
	 * imprimiu ends up true if at least one order was accepted, even when a later one failed. Any
	 * exception undoes every requisition not yet flagged req_exportado.
	 */
	private RetornoImpressaoEtiquetas processa(boolean isColetaWeb, String codigoLabExterno, String numeroLote,
			String configuracaoLabExterno, boolean reenvio, List<Registro> requisicoes, Statement st,
			boolean isAgruparGuiasInterface, int digitosTuboFilial, int digitosTuboRequisicao,
			Callable<Boolean> arquivar, Callable<Boolean> anular, String filialPadrao, String tipoIntegracao,
			Statement st2, Statement st3, String usuario, 
			int tipoEtiqueta, int digitosTuboTubo, boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario,
			int agruparInterface, String imprimirEtiquetaTriagemSemMaterial, boolean imprimirEtiquetaColetaSemMaterial,
			boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde,
			String tipoExportacaoInterface, String impressoraSoftlab, String tamanhoNomeImpressora,
			String[] impressorasLocais) {

		RetornoImpressaoEtiquetas retornoImpressao = new RetornoImpressaoEtiquetas();
		boolean reqCriada = false;

		try {

			// Creates the local labels and containers for every requisition before anything is
			// sent. atualizarCodigoApoiado is false here because the support-lab code is only
			// known after SoftLab replies.
			insereExameRequisicaoRecipiente(isColetaWeb, codigoLabExterno, requisicoes, st, st2, st3, usuario, tipoEtiqueta,
					false, null, null, false, isAgruparGuiasInterface, imprimirEtiquetaTriagemSemMaterial,
					imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde,
					tipoExportacaoInterface, agruparInterface, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo,
					tuboPrimario, utilizarCapacidadeTuboPrimario);

			// Children of a multi-guide group collapse into one parent Registro, so one SoftLab
			// order covers the whole group.
			List<Registro> requisicoesPais = agruparMutiguia(requisicoes, st, isAgruparGuiasInterface, digitosTuboFilial);
			for (int i = 0; i < requisicoesPais.size(); i++) {
				Registro req = requisicoesPais.get(i);

				// Built from the configuration text. It is used both for the order POST and, if
				// the order fails, for the delete call.
				ComunicacaoSoftLab comunicacao = ComunicacaoSoftLab.getInstancia(configuracaoLabExterno);

				// This sequence number tells apart repeated sends of the same requisition. It is
				// stored on the lot when the order succeeds, and it is added to the delete path
				// when the order fails.
				Integer sequencial = dao.buscaSequencialInclusaoSoftLab(req, codigoLabExterno, st, isAgruparGuiasInterface,
						anular, isColetaWeb, retornoImpressao);

				PedidoSoftLabDTO pedidoSoftLab = PedidoSoftLabDTO.fromRegistro(req, sequencial, digitosTuboFilial,
						digitosTuboRequisicao);
				// Uses laeCodigo, which exportarExames set earlier.
				pedidoSoftLab.setExames(ExameDTO.getExames(req, laeCodigo, st));

				String json = pedidoSoftLab.toJson();

				debug("ENVIO =======================");
				debug(formatarJson(json));

				// Posts the order JSON. The status code and body are both read below: the status
				// decides success, and the body is parsed for warnings.
				RespostaDTO resposta = comunicacao.solicitaPedido("/api/Pedido", json);

				debug("RETORNO  =======================");
				debug(formatarJson(resposta.getConteudo()));

				// Starts from an empty RetornoDTO so an empty body still gives an object with no
				// warnings. In that case the status code alone decides the outcome.
				RetornoDTO retorno = new RetornoDTO();
				if (!Funcoes.textoVazio(resposta.getConteudo())) {
					retorno = RetornoDTO.fromJson(resposta.getConteudo());
				}

				// An order counts as accepted only when SoftLab answers 201 Created and lists no
				// warnings. A 201 reply that carries warnings is handled as a rejection.
				if (resposta.getStatusCode() == 201 && retorno != null && retorno.getAvisos().isEmpty()) {

					// Records the sequence number on the lot now. The label text and the SoftLab
					// order code are added by the second update inside processaRetornoWebService.
					dao.atualizaLoteExternoRequisicao(codigoLabExterno, numeroLote, reenvio, req, null, sequencial, null, st,
							filialPadrao, tipoIntegracao);

					// Fetches and prints this order's labels. It returns the same result object,
					// with the new label bytes added.
					retornoImpressao = processaRetornoWebService(isColetaWeb, codigoLabExterno, numeroLote, reenvio, req,
							resposta.getConteudo(), configuracaoLabExterno, st, st2, digitosTuboFilial, digitosTuboRequisicao,
							digitosTuboTubo, agruparInterface, isAgruparGuiasInterface, filialPadrao, tipoIntegracao, arquivar, anular,
							impressoraSoftlab, retornoImpressao, tamanhoNomeImpressora, impressorasLocais);

					// Flags the matching entries in the caller's list as req_exportado.
					// desfazerLoteNaoExportado relies on this flag to keep them on the lot if a
					// later step throws.
					reqCriada = true;
					marcarReqExameExportado(requisicoes, req, isAgruparGuiasInterface, st);

				} else {

					// remover logica do lote a partir da requisição que deu erro
					for (int j = i; j < requisicoesPais.size(); j++) {
						// The loop starts at j equals i, so it removes the failed requisition and
						// every one after it. Requisitions accepted earlier stay on the lot.
						removerLote(codigoLabExterno, Arrays.asList(requisicoesPais.get(j)), numeroLote, st, isColetaWeb, arquivar,
								agruparInterface, filialPadrao, usuario);
					}

					removerLote(codigoLabExterno, Arrays.asList(req), numeroLote, st, isColetaWeb, arquivar,
							agruparInterface, filialPadrao, usuario);

					// Deletes the rejected order on the SoftLab side using the same sequence
					// number. Any failure of this call is swallowed inside removeLoteSoftLab.
					removeLoteSoftLab(req, comunicacao, sequencial, digitosTuboFilial, digitosTuboRequisicao);

					VisualizaErroRetornoWebService telaVisualizacaoErro = null;
					// The file name uses the lot number, for example lot 57 gives remessa_57.json.
					final String nomeArquivo = "remessa_" + numeroLote + ".json";

					// Coleta Web has no dialog. The request JSON is put in the result as a
					// downloadable file, and telaVisualizacaoErro stays null, so the early-return
					// path below is taken.
					if (isColetaWeb) {
						retornoImpressao.setNomeArquivoLote(nomeArquivo);
						retornoImpressao.setXmlLote(json);
						retornoImpressao.setExtensaoArquivo("json");
					} else {
						// On the desktop, this opens the error dialog. It uses the reply's
						// warnings when there are any, and otherwise the HTTP status and body.
						telaVisualizacaoErro = trataMensagemErro(req, resposta, retorno, isColetaWeb, retornoImpressao);
					}

					// Without a dialog choice to save the file, the exam situations are reset and
					// the method returns at once. The remaining requisitions were already taken
					// off the lot above.
					if (telaVisualizacaoErro == null || !telaVisualizacaoErro.isGerarArquivo()) {

						alteraSituacaoReqExameNaoExportado(req);

						// imprimiu reports whether any earlier order in this lot was accepted.
						retornoImpressao.setImprimiu(reqCriada);
						return retornoImpressao;

					} else {
						// Writes the rejected order's JSON to disk. The break ends the loop,
						// because the requisitions after this one were already removed from the
						// lot.
						gerarArquivo(json, new File(nomeArquivo), reenvio, "Arquivo de exportação SoftLab (*.Json)");
						break;
					}
				}
			}

			retornoImpressao.setImprimiu(reqCriada);
			return retornoImpressao;

		} catch (SocketTimeoutException ste) {
			// Only requisitions not yet flagged req_exportado are taken off the lot. Orders
			// SoftLab has already accepted keep their lot entry.
			desfazerLoteNaoExportado(codigoLabExterno, requisicoes, numeroLote, st, isColetaWeb, arquivar,
					agruparInterface, filialPadrao, usuario, retornoImpressao);
			if (!isColetaWeb) {
				exibirErroConsulta("Timeout de comunicação com Softlab.", ste.getStackTrace());
			}
			// The timeout message is added for both desktop and web callers. On the desktop a
			// dialog was also shown just before this.
			UtilExportadores.adicionarMensagemRetorno("Timeout de comunicação com Softlab.",
					Protocolo.SoftLab.getDescricao(), retornoImpressao);

		} catch (Exception e) {
			desfazerLoteNaoExportado(codigoLabExterno, requisicoes, numeroLote, st, isColetaWeb, arquivar,
					agruparInterface, filialPadrao, usuario, retornoImpressao);
			if (!isColetaWeb) {
				exibirErroConsulta(e.getMessage(), e.getStackTrace());
			}
			UtilExportadores.adicionarMensagemRetorno(e.getMessage(), Protocolo.SoftLab.getDescricao(), retornoImpressao);
		}

		// Reached only after an exception. imprimiu still shows whether an order was accepted
		// before the failure.
		retornoImpressao.setImprimiu(reqCriada);
		return retornoImpressao;
	}

	/**
	 * Removes from the lot every requisition whose req_exportado value is not Boolean.TRUE, which
	 * includes a null value. Nothing is removed when all of them were exported. A failure while
	 * removing becomes a message in retornoImpressao and is not rethrown.
	 */
	private void desfazerLoteNaoExportado(String codigoLabExterno, List<Registro> requisicoes, String numeroLote,
			Statement st, boolean isColetaWeb, Callable<Boolean> arquivar, int agruparInterface, String filialPadrao,
			String usuario, RetornoImpressaoEtiquetas retornoImpressao) {
		List<Registro> pendentes = new ArrayList<>();
		for (Registro r : requisicoes) {
			if (!Boolean.TRUE.equals(r.getValor("req_exportado"))) {
				pendentes.add(r);
			}
		}
		try {
			if (!pendentes.isEmpty()) {
				removerLote(codigoLabExterno, pendentes, numeroLote, st, isColetaWeb, arquivar, agruparInterface,
						filialPadrao, usuario);
			}
		} catch (Exception e) {
			UtilExportadores.adicionarMensagemRetorno("Não foi possível desfazer o lote solicitado.\n" + e.getMessage(),
					Protocolo.SoftLab.getDescricao(), retornoImpressao);
		}
	}

	/**
	 * Runs only for an accepted order whose reply has a non-empty codigoLis. It downloads the
	 * sample labels, creates the container and records the label text and order code on the lot.
	 * It then prints the labels directly, or captures their bytes for Coleta Web.
	 */
	private RetornoImpressaoEtiquetas processaRetornoWebService(boolean isColetaWeb, String codigoLabExterno, String numeroLote,
			boolean reenvio, Registro requisicao, String retornoJson, String configuracaoLabExterno, Statement st,
			Statement st2, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, int agruparInterface,
			boolean agruparGuiasInterface, String filialPadrao, String tipoIntegracao, 
			Callable<Boolean> arquivar, Callable<Boolean> anular, String impressoraSoftlab, 
			RetornoImpressaoEtiquetas retornoImpressao, String tamanhoNomeImpressora, String[] impressorasLocais) throws SQLException, IOException {

		if (!Funcoes.textoVazio(retornoJson)) {

			RetornoDTO retorno = RetornoDTO.fromJson(retornoJson);
			if (!Funcoes.textoVazio(retorno.getCodigoLis())) {

				debug("ETIQUETA  =======================");
				debug("Solicitando Etiqueta do Pedido " + retorno.getCodigoLis());

				ComunicacaoSoftLab comunicacao = ComunicacaoSoftLab.getInstancia(configuracaoLabExterno);

				// Asks SoftLab for the samples of the order it just created, with the order's LIS
				// code in the path.
				RespostaDTO retornoEtiqueta = comunicacao.enviarSolicitacao("/api/Amostra/" + retorno.getCodigoLis());
				if (retornoEtiqueta.getStatusCode() != 200) {
					// mensagemEtiqueta is true, so the error text tells the user to reprint these
					// labels later from the requisition screen or the lot reprint screen. The
					// order itself stays accepted.
					processarErro(retornoEtiqueta, true, isColetaWeb, retornoImpressao);
					return retornoImpressao;
				}

				StringBuilder etiquetaCompleta = new StringBuilder();
				// Each returned label names its order. The set keeps each distinct code once, and
				// one of them becomes codPedido.
				Set<String> codigoPedidoApoio = new HashSet<>();

				List<RetornoEtiquetaDTO> etiquetas = RetornoEtiquetaDTO.fromJson(retornoEtiqueta.getConteudo(), isColetaWeb);
				if (etiquetas == null) {
					return retornoImpressao;
				}

				for (RetornoEtiquetaDTO r : etiquetas) {
					codigoPedidoApoio.add(r.getPedido());
					// The EPL text of all labels is joined in the order returned, so one print job
					// holds every label of the order.
					etiquetaCompleta.append(r.getEtiquetaEpl());
				}

				String codPedido = new ArrayList<>(codigoPedidoApoio).get(0);

				StringBuilder etiquetaFormatada = ImpressaoSoftLab.formataEtiquetaSoftLab(etiquetaCompleta.toString());

				debug("RETORNO =======================");
				debug(etiquetaFormatada.toString());

				// Creates the container record for the whole requisition once its labels are
				// known.
				ImprimirEtiquetasColetaTriagem.criaRecipiente(isColetaWeb, requisicao.getString("fil_codigo"),
						requisicao.getString("req_codigo"), getTipoEtiqueta(agruparInterface), true, true, st, st2,
						digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, agruparInterface, agruparGuiasInterface, null,
						null);

				// Second update of the lot record. It stores the formatted label text and the
				// SoftLab order code, and passes null for the sequence number.
				dao.atualizaLoteExternoRequisicao(codigoLabExterno, numeroLote, reenvio, requisicao, etiquetaFormatada, null,
						codPedido, st, filialPadrao, tipoIntegracao);

				dao.atualizaCodigoApoiadoExameRequisicao(isColetaWeb, retornoImpressao, st, requisicao, codPedido, numeroLote, 
						digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, arquivar, anular);

				PrintService service = null;

				// Reuses the softlab byte list from earlier orders in the same lot, so labels
				// build up across the loop in processa. For example, after the first order the
				// list is [a], and the second order makes it [a, b].
				List<byte[]> listEtq = retornoImpressao.getEtiquetasLabExterno() != null && !retornoImpressao.getEtiquetasLabExterno().isEmpty()? retornoImpressao
						.getEtiquetasLabExterno().get("softlab") : new ArrayList<>();

				if (!isColetaWeb) {
					// On the desktop, the SoftLab printer is found by its shortened name. In
					// Coleta Web, service stays null and imprimirDireto gets that null service.
					service = Funcoes.localizarImpressora(Impressao.comparaNomeImpressoraReduzido(impressoraSoftlab, tamanhoNomeImpressora, impressorasLocais));
				}

				listEtq.add(ImpressaoTermica.imprimirDireto(service, etiquetaFormatada.toString(), true, st, isColetaWeb,
						arquivar, anular));

				// The result's label map is replaced by a new map that holds only the softlab key.
				Map<String, List<byte[]>> etiquetasLab = new HashMap<>();
				etiquetasLab.put("softlab", listEtq);
				retornoImpressao.setEtiquetasLabExterno(etiquetasLab);
			}
		}

		return retornoImpressao;
	}

	/**
	 * Creates the label records for each requisition from its listaexames entries. Exam codes and
	 * material codes are passed as two matching arrays, where position i of each array describes
	 * the same exam. Each call uses origin "R" and asks criaEtiqueta not to set the support-lab
	 * code yet.
	 */
	private void insereExameRequisicaoRecipiente(boolean isColetaWeb, String codigoLabExterno, List<Registro> requisicoes,
			Statement st, Statement st2, Statement st3, String usuario, int tipoEtiqueta, 
			boolean atualizarCodigoApoiado, ListaExameMaterial<ExameMaterial> listaExamesHPDirectNaoImprimir,
			List<ParametroSet> listExames, boolean isEnviarEtiquetaComoApoio, 
			boolean agruparGuiasInterface, String parametroImprimirEtqTriagemSemMaterial,
			boolean parametroImprimirEtqColetaSemMaterial, boolean parametroImprimirEtqColetaSelecionadaSemMaterial, 
			boolean agruparEtiquetaPorQtde, String tipoExportacaoInterface, int agruparInterface, int digitosTuboFilial,
			int digitosTuboRequisicao, int digitosTuboTubo, boolean tuboPrimario, 
			boolean utilizarCapacidadeTuboPrimario) throws SQLException {
		
		for (Registro registro : requisicoes) {
			ArrayList<Registro> listaExames = (ArrayList<Registro>) registro.getValor("listaexames");

			ArrayList<String> listExa = new ArrayList<>();
			int[] arrayMat = new int[listaExames.size()];
			for (Registro exa : listaExames) {
				listExa.add(exa.getString("exa_codigo"));
				// listExa.size() minus one is the position of the exam code just added, which
				// keeps arrayMat in the same order as arrayExa. For example, the second exam fills
				// index 1 of both arrays.
				arrayMat[listExa.size() - 1] = exa.getInt("mco_codigo");
			}

			// Copies the Object array from toArray into a String array, which criaEtiqueta needs.
			String[] arrayExa = Arrays.copyOf(listExa.toArray(), listExa.toArray().length, String[].class);

			ImprimirEtiquetasColetaTriagem.criaEtiqueta(isColetaWeb, registro.getString("fil_codigo"),
					registro.getString("req_codigo"), arrayExa, arrayMat, true, "R", st, st2, st3, usuario, tipoEtiqueta, 
					atualizarCodigoApoiado, listaExamesHPDirectNaoImprimir, listExames, isEnviarEtiquetaComoApoio, "", 
					agruparGuiasInterface, parametroImprimirEtqTriagemSemMaterial, parametroImprimirEtqColetaSemMaterial,
					parametroImprimirEtqColetaSelecionadaSemMaterial, agruparEtiquetaPorQtde, tipoExportacaoInterface,
					agruparInterface, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, tuboPrimario, 
					utilizarCapacidadeTuboPrimario, false);
		}
	}

	/**
	 * Used only for debug output and error details. Text that Jackson cannot parse is returned
	 * unchanged, so a plain-text error body is still shown.
	 */
	private String formatarJson(String json) {

		try {
			ObjectMapper objectMapper = new ObjectMapper();
			return objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(objectMapper.readTree(json));
		} catch (Exception e) {
			return json;
		}
	}
	
	/**
	 * A non-zero tipoEtiq always wins. When tipoEtiq is 0, agruparInterface 1 gives type 2 and any
	 * other value gives type 1.
	 */
	private int getTipoEtiqueta(int agruparInterface) {
		
		if (tipoEtiq == 0) {
			if (agruparInterface == 1) {
				return 2;
			} else {
				return 1;				
			}
		} else {
			return tipoEtiq;
		}
	}

	/**
	 * Prints the lot situation report for the given lot and lab. When the report has rows, Coleta
	 * Web gets the report as PDF bytes. The desktop gets a modal preview at half zoom in a 750 by
	 * 600 dialog and then an empty array. When the report has no rows, both callers get an empty
	 * array.
	 */
	@Override
	public byte[] imprimeRelatorio(boolean isColetaWeb, String codLabExterno, String numeroLote,
			List<Registro> requisicoesListaOriginal, int colunaOrdenacao, Statement st, int filialPadrao,
			int digitosTuboRequisicao, int digitosTuboFilial, String impressoraRelatorio) throws Exception {
		
		RelatorioSituacaoLote rel = new RelatorioSituacaoLote();
		ModeloGridTable modelo = rel.getModeloDados(st, new String[] {String.valueOf(numeroLote)}, 
				new String[] {String.valueOf(codLabExterno)}, colunaOrdenacao, requisicoesListaOriginal, filialPadrao, 
				digitosTuboRequisicao, digitosTuboFilial);

		if (modelo.getRowCount() > 0) {
			Gerador gerador = new Gerador(impressoraRelatorio);

			final Map<String, Object> variaveis = new HashMap<>();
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
				gerador.setZoomPreVisualizar(0.5f);
				gerador.setAcaoFechar(() -> dialogo.dispose());
				gerador.executar(xmlRelatorio, modelo, variaveis);

				ScreenUtil.centralizar(dialogo);
				dialogo.setVisible(true);
			}
		}

		return new byte[] {};
	}

	/**
	 * The configuration tag name that is returned to the Exportador caller.
	 */
	@Override
	public String getTagCodigo() {
		return "login";
	}

	/**
	 * Checks login, then password, then API address, and stops at the first missing one. When a
	 * value's key does not appear in the text at all, the value is treated as null, so the
	 * emptiness check fails. Each message is stored under the SoftLab protocol description. Only
	 * after all three are present is the connection tested through ComunicacaoSoftLab.
	 */
	private RetornoImpressaoEtiquetas validarConfiguracao(String configuracaoLabExterno, boolean isColetaWeb) {

		Map<String, String> mensagensLabExterno = new HashMap<>();
		RetornoImpressaoEtiquetas retorno = new RetornoImpressaoEtiquetas();

		String enderecoAPI = configuracaoLabExterno.indexOf("enderecoAPI") >= 0 ? StringUtil.getValor(configuracaoLabExterno, "enderecoAPI") : null;
		String login = configuracaoLabExterno.indexOf("login") >= 0 ? StringUtil.getValor(configuracaoLabExterno, "login") : null;
		String senha = configuracaoLabExterno.indexOf("senha") >= 0 ? StringUtil.getValor(configuracaoLabExterno, "senha") : null;
		String mensagem = "";

		if (Funcoes.textoVazio(login)) {
			mensagem = "O Login do laboratório SoftLab não foi configurada.";

			mensagensLabExterno.put(Protocolo.SoftLab.getDescricao(), mensagem);

			if (!isColetaWeb) {
				Funcoes.mensagem(Laboratorio.getInstancia(), mensagem, Funcoes.MENSAGEM_AVISO);
			}
			retorno.setMensagensRetornoLabExterno(mensagensLabExterno);
			retorno.setConfigValida(false);
			return retorno;
		}

		if (Funcoes.textoVazio(senha)) {
			mensagem = "A senha para o laboratório SoftLab não foi configurada.";

			mensagensLabExterno.put(Protocolo.SoftLab.getDescricao(), mensagem);

			if (!isColetaWeb) {
				Funcoes.mensagem(Laboratorio.getInstancia(), mensagem, Funcoes.MENSAGEM_AVISO);
			}
			retorno.setMensagensRetornoLabExterno(mensagensLabExterno);
			retorno.setConfigValida(false);
			return retorno;
		}

		if (Funcoes.textoVazio(enderecoAPI)) {
			mensagem = "O Caminho da API para o laboratório SoftLab não foi configurada.";

			mensagensLabExterno.put(Protocolo.SoftLab.getDescricao(), mensagem);
			retorno.setMensagensRetornoLabExterno(mensagensLabExterno);

			if (!isColetaWeb) {
				Funcoes.mensagem(Laboratorio.getInstancia(), mensagem, Funcoes.MENSAGEM_AVISO);
			}
			retorno.setConfigValida(false);
			return retorno;
		}

		retorno.setConfigValida(ComunicacaoSoftLab.getInstancia(configuracaoLabExterno).comunicacaoOk(isColetaWeb, retorno));
		return retorno;
	}

	/**
	 * Same as the four-argument form, without the label reprint hint.
	 */
	private VisualizaErroRetornoWebService processarErro(RespostaDTO resposta, boolean isColetaWeb,
			RetornoImpressaoEtiquetas retornoImpressao) {
		return processarErro(resposta, false, isColetaWeb, retornoImpressao);
	}

	/**
	 * Builds readable error text from a failed reply. For 401 it uses a fixed authorization
	 * message. Otherwise it reads the message tag from the body, after turning the JSON into XML
	 * with org.json. When the body cannot be parsed, the raw body is used. It returns the dialog
	 * on the desktop, and null for Coleta Web, where the text is added to the result instead.
	 */
	private VisualizaErroRetornoWebService processarErro(RespostaDTO resposta, boolean mensagemEtiqueta, boolean isColetaWeb,
			RetornoImpressaoEtiquetas retornoImpressao) {
		String json = resposta.getConteudo();
		String xmlErro = "";

		if (resposta.getStatusCode() == 401) {
			xmlErro = "Não foi possivel efetuar o login de autorização no apoio.";

		} else {
			// Every square bracket is removed when both kinds appear. This turns a one-element
			// JSON array into a single object that JSONObject can parse.
			if (resposta.getConteudo().contains("[") && resposta.getConteudo().contains("]")) {
				json = json.replace("[", "").replace("]", "");
			}
			try {
				JSONObject jsonObject = new JSONObject(json);
				xmlErro = StringUtil.getValor(XML.toString(jsonObject), "message");
			} catch (Exception e) {
				xmlErro = json;
			}

			if (mensagemEtiqueta) {
				xmlErro += "\n***Para imprimir as etiquetas desse Pedido, posteriormente utilize a Tela da REQUISIÇÃO ou a Tela de REIMPRIMIR ETIQUETA DE LOTE***";
			}
		}

		if (!isColetaWeb) {
			ProcessaErroRetornoWebServiceLabExterno erroRetornoWebServiceLabExterno = new ProcessaErroRetornoWebServiceLabExterno(
					xmlErro, formatarJson(json));

			return visualizaErroRetornoWebService(erroRetornoWebServiceLabExterno, false);

		} else {
			UtilExportadores.adicionarMensagemRetorno(xmlErro, Protocolo.SoftLab.getDescricao(), retornoImpressao);
		}
		return null;
	}

	/**
	 * Lists each SoftLab warning under a heading with the order's codigoLis and the patient name
	 * from pac_nome. The formatted JSON of each warning is kept as the detail text.
	 * habilitaArquivo is passed to the dialog, and null is returned for Coleta Web.
	 */
	private VisualizaErroRetornoWebService processaErroRetorno(Registro requisicao, RetornoDTO retorno, boolean isColetaWeb,
			RetornoImpressaoEtiquetas retornoImpressao, boolean habilitaArquivo) throws JsonProcessingException {
		StringBuilder aviso = new StringBuilder();
		StringBuilder avisoJson = new StringBuilder();

		aviso.append("Pedido ").append(retorno.getCodigoLis()).append(" de ").append(requisicao.getString("pac_nome"))
				.append(" não recebido.");

		for (AvisosDTO avisos : retorno.getAvisos()) {
			aviso.append("\nRetorno: ").append(avisos.getMessage());
			avisoJson.append(formatarJson(avisos.toJson()) + "\n");
		}

		if (!isColetaWeb) {
			ProcessaErroRetornoWebServiceLabExterno erroRetornoWebServiceLabExterno = new ProcessaErroRetornoWebServiceLabExterno(
					aviso.toString(), avisoJson.toString());

			return visualizaErroRetornoWebService(erroRetornoWebServiceLabExterno, habilitaArquivo);

		} else {
			UtilExportadores.adicionarMensagemRetorno(aviso.toString(), Protocolo.SoftLab.getDescricao(), retornoImpressao);
		}

		return null;
	}

	/**
	 * Shows an exception's message and stack trace in the same error dialog. The returned dialog
	 * is not needed here.
	 */
	private void exibirErroConsulta(String erro, StackTraceElement[] stackTraceElements) {

		ProcessaErroRetornoWebServiceLabExterno erroRetornoWebServiceLabExterno = new ProcessaErroRetornoWebServiceLabExterno(
				erro, stackTraceElements);

		visualizaErroRetornoWebService(erroRetornoWebServiceLabExterno, false);
	}

	private VisualizaErroRetornoWebService visualizaErroRetornoWebService(
			ProcessaErroRetornoWebServiceLabExterno erroRetornoWebServiceLabExterno, boolean habilitaArquivo) {
		return VisualizaErroRetornoWebService.novaInstancia(Laboratorio.getInstancia(),
				"Mensagens ao enviar lotes", erroRetornoWebServiceLabExterno, habilitaArquivo, "SoftLab");
	}

	/**
	 * Builds the SoftLab order id from the filial and requisition codes, with Funcoes.preencheZero
	 * applied at the configured digit counts. A sequence above zero is added after a dot, for
	 * example sequence 2 adds .2 and sequence 0 adds nothing. Any exception is swallowed, so a
	 * failed delete never stops the rejection handling in processa.
	 */
	private void removeLoteSoftLab(Registro req, ComunicacaoSoftLab comunicacao, Integer sequencial, int digitosTuboFilial,
			int digitosTuboRequisicao) {
		String codigoLis = Funcoes.preencheZero(req.getString("fil_codigo"), digitosTuboFilial)
				+ Funcoes.preencheZero(req.getString("req_codigo"), digitosTuboRequisicao);
		String seq = sequencial > 0 ? "." + sequencial : "";
		String pathEstorno = "/api/Pedido/" + codigoLis + seq;
		try {
			comunicacao.excluirPedido(pathEstorno, "ESTORNO");
		} catch (Exception e) {
			e.getStackTrace();
		}
	}

	/**
	 * Prints to standard output only when the debug.evtevex file was found at class load.
	 */
	private void debug(String mensagem) {
		if (DEBUG) {
			System.out.println("\n" + mensagem);
		}
	}

	/**
	 * Asks the DAO for the highest lot code of this lab and filial. A SQL error prints its stack
	 * trace and returns -1.
	 */
	@Override
	public int getMaiorCodigoLote(String numeroLote, String codigoConvenio, LaboratorioExterno labExterno, Statement st, String filial) {
		try {
			return dao.getMaiorCodigoLote(labExterno, st, filial);
		} catch (SQLException e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Reverses a lot in SoftLab first, and locally only if SoftLab accepts. On the desktop the
	 * user must confirm and then give a reason, and cancelling the reason dialog aborts. Coleta
	 * Web skips both prompts and uses the motivoDoEstorno it was given. arquivar is always called
	 * in finally, even when the user declines or an error occurs.
	 */
	@Override
	public RetornoEstornarLote estornarExames(String codLabExterno, List<Registro> requisicoes, String numeroLote,
			boolean isColetaWeb, Statement st, Callable<Boolean> arquivar, Callable<Boolean> anular, int agruparInterface,
			LaboratorioExterno labSelecionado, boolean agruparMultiguia, String login, int digitosTuboFilial,
			int digitosTuboRequisicao, String filialPadrao, String motivoDoEstorno) throws Exception {
		
		RetornoEstornarLote retorno = new RetornoEstornarLote();
		int linha = -1;
		
		try {

			boolean isEstornar = false;
			
			if (!isColetaWeb) {
				String mensagem = "O estorno ocorrerá via integração no APOIO e também no Evtevex, não podendo mais ser revertido.\n Confirma o estorno?";
				isEstornar = Funcoes.mensagem(Laboratorio.getInstancia(), mensagem, Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION;

				// The reason dialog opens even after a no to the confirmation. Its text replaces
				// motivoDoEstorno for the desktop path.
				SolicitarMotivoEstornoSoftLab solicitacaoMotivoEstorno = SolicitarMotivoEstornoSoftLab.novaInstancia(Laboratorio.getInstancia());
				
				if (solicitacaoMotivoEstorno.getCancelado()) {
					isEstornar = false;
				}
				motivoDoEstorno = solicitacaoMotivoEstorno.getDescricaoMotivo();
			}
			
			if (isEstornar || isColetaWeb) {

				ExclusaoLoteSoftLab exclusaoLote = new ExclusaoLoteSoftLab();
				linha = exclusaoLote.estornarExame(numeroLote, requisicoes, labSelecionado, agruparMultiguia, 
						agruparInterface, arquivar, anular, st, login, digitosTuboFilial, digitosTuboRequisicao, isColetaWeb, 
						motivoDoEstorno);

				// The local reversal through IntegracaoLabExterno runs only when the SoftLab
				// reversal returns 0.
				if (linha == 0) {
					super.estornarExames(codLabExterno, requisicoes, numeroLote, isColetaWeb, st, arquivar, anular, 
							agruparInterface, labSelecionado, agruparMultiguia, login, digitosTuboFilial, digitosTuboRequisicao,
							filialPadrao, motivoDoEstorno);
				}
			}

		} catch (Exception e) {
			linha = -2;
			if (isColetaWeb) {
				retorno.setMensagem("Não foi possível concluir o estorno.\n" + e.getMessage());
			} else {
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
						"Não foi possível concluir o estorno.\n" + e.getMessage(), e.getStackTrace());
			}
		} finally {
			arquivar.call();
		}

		// linha stays -1 when the user declines; an exception sets -2 and shows its own message.
		// Any value except 0 and -2 produces the rejected-by-Apoio message.
		if (linha == 0) {
			String texto = "Estorno concluído com sucesso!";
			retorno.setSucesso(true);
			if (isColetaWeb) {
				retorno.setMensagem(texto);
			} else {
				Funcoes.mensagem(Laboratorio.getInstancia(), texto, Funcoes.MENSAGEM_COMUM);
			}
		} else if(linha != -2) {
			if (isColetaWeb) {
				if(retorno.isSucesso()) {
					retorno.setMensagem("O Estorno foi concluído, mas as requisições que permaneceram em tela, tiveram o pedido de estorno rejeitado pelo Apoio.");
				} else {
					retorno.setMensagem("O Estorno não pôde ser concluído, o pedido de estorno foi rejeitado pelo Apoio.");
				}
			} else if(retorno.isSucesso()){
				Funcoes.mensagem(Laboratorio.getInstancia(), "O Estorno foi concluído, mas as requisições que permaneceram\n"
						+ "em tela, tiveram o pedido de estorno rejeitado pelo Apoio", Funcoes.MENSAGEM_COMUM);
			} else {
				Funcoes.mensagem(Laboratorio.getInstancia(), "O Estorno não pôde ser concluído.\n"
						+ "O pedido de estorno foi rejeitado pelo Apoio", Funcoes.MENSAGEM_COMUM);
			}
		}
		return retorno;
	}

	/**
	 * Used after a rejected order. If the requisition is not flagged req_exportado, each exam in
	 * its backup list gets exr_situacao set to 0. A missing backup list leaves everything
	 * unchanged.
	 */
	private void alteraSituacaoReqExameNaoExportado(Registro requisicao) {
		if (!requisicao.getBoolean("req_exportado")) {
			ArrayList<Registro> listaExames = (ArrayList<Registro>) requisicao.getValor("backup_lista_exames");
			if (listaExames != null) {
				for (Registro exa : listaExames) {
					exa.setValor("exr_situacao", 0);
				}
			}
		}
	}
	
	/**
	 * Flags every requisition in the caller's list that belongs to the accepted parent, and flags
	 * each exam in its backup list as exa_exportado. Matching uses filial plus req_codigo, or
	 * filial plus req_codigomae when guides are grouped or the database marks the requisition as
	 * multi-guide. For example, parent mother code 100 in filial 1 marks every child with mother
	 * code 100 in filial 1.
	 */
	private void marcarReqExameExportado(List<Registro> requisicoes, Registro req, boolean agruparInterfaceGuias, Statement st) throws SQLException {
		for (Registro requisicao : requisicoes) {

			String filialCodigo = req.getString("fil_codigo");
			String requisicaoCodigo = req.getString("req_codigo");
			String campoReq = "req_codigo";
			// The multi-guide test uses the parent's codes, so it gives the same answer for every
			// requisition in the list.
			if (agruparInterfaceGuias
					|| DBUtil.requisicaoAgrupaMultiguiasLabExterno(st, filialCodigo, requisicaoCodigo)) {
				requisicaoCodigo = req.getString("req_codigomae");
				campoReq = "req_codigomae";
			}

			if (filialCodigo.equals(requisicao.getString("fil_codigo"))
					&& requisicaoCodigo.equals(requisicao.getString(campoReq))) {

				requisicao.setValor("req_exportado", true);

				ArrayList<Registro> listaExames = (ArrayList<Registro>) requisicao.getValor("backup_lista_exames");
				if (listaExames != null) {
					for (Registro exa : listaExames) {
						exa.setValor("exa_exportado", true);
					}
				}
			}
		}
	}
	
	/**
	 * Chooses the error display for a rejected order. Reply warnings take priority, and without
	 * them the HTTP status and body are used. Either path returns null for Coleta Web and the
	 * dialog on the desktop.
	 */
	private VisualizaErroRetornoWebService trataMensagemErro(Registro req, RespostaDTO resposta, RetornoDTO retorno, 
			boolean isColetaWeb, RetornoImpressaoEtiquetas retornoEtq) throws JsonProcessingException {
		
		VisualizaErroRetornoWebService telaVisualizacaoErro = null;
		if (retorno != null && retorno.getAvisos() != null && !retorno.getAvisos().isEmpty()) {
			telaVisualizacaoErro= processaErroRetorno(req, retorno, isColetaWeb, retornoEtq, false);			
		} else {
			telaVisualizacaoErro= processarErro(resposta, isColetaWeb, retornoEtq);
		}
		
		return telaVisualizacaoErro;
	}
	
}
