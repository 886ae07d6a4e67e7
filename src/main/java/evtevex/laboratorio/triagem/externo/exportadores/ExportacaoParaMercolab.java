/*
 * Sends external-lab lots to Mercolab and also handles label reprints, estornos, lot numbering and
 * the lot report. exportarExames clones the requests, checks the configuration, creates labels and
 * builds the lot XML, which it either returns or saves as a file or sends through MercolabService.
 * A rejection or any exception makes desfazerLote remove a newly created lot. An accepted reply
 * goes to processaRetornoWebService, which stores each Pedido, records supported codes and prints
 * the EtqCodBar labels. enviarUsandoWS and tipoEtiq are fields not declared here that keep their
 * value between calls on the same instance.
 */
package evtevex.laboratorio.triagem.externo.exportadores;

import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.relatorios.apoio.RelatorioSituacaoLote;
import evtevex.laboratorio.triagem.externo.Exportador;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.triagem.externo.RetornoEstornarLote;
import evtevex.laboratorio.triagem.externo.exportadores.mercolab.MercolabService;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.laboratorio.util.impressao.ImprimirEtiquetasColetaTriagem;
import evtevex.laboratorio.util.impressao.RetornoImpressaoEtiquetas;
import evtevex.laboratorio.util.impressao.labexterno.ImpressorasLabExterno;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.laboratorio.util.parsers.mercolabws.ExameMercolab;
import evtevex.relatorio.Gerador;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.impressao.termica.ImpressaoTermica;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.print.PrintService;
import javax.swing.JDialog;

/**
 * Exportação de lotes para o Mercolab. O lote segue o layout Registro/Lote/Pedido/Exame (o mesmo
 * que o Mercolab devolve nos resultados: CodPedLab = filial + requisição, CodExmLab = exame Evtevex,
 * MaterialNome = material Evtevex | descrição do material Mercolab) e vai pelo web service
 * (getPedido) quando enviarLoteWebService está ligado; senão é gravado em arquivo. A resposta de
 * cada Pedido fica em leq_retornows, de onde saem as etiquetas (EtqCodBar) e o código do pedido
 * usado no estorno.
 */
public class ExportacaoParaMercolab extends IntegracaoLabExterno implements Exportador {

	// Redeclaradas aqui porque IntegracaoLabExterno e Exportador definem os mesmos nomes
	public static final String ELE_XML_LAB_EXTERNO = "ele_xmllabexterno";
	public static final String EXA_CODIGO = "exa_codigo";
	public static final String EXR_DATAMATERIAL = "exr_datamaterial";
	public static final String EXR_TEMPODIURESE = "exr_tempodiurese";
	public static final String EXR_VOLUMEDIURESE = "exr_volumediurese";
	public static final String FIL_CODIGO = "fil_codigo";
	public static final String MCO_CODIGO = "mco_codigo";
	public static final String PAC_CODIGO = "pac_codigo";
	public static final String PAC_DATANASC = "pac_datanasc";
	public static final String PAC_NOME = "pac_nome";
	public static final String PAC_SEXO = "pac_sexo";
	public static final String REQ_ALTURA = "req_altura";
	public static final String REQ_CODIGO = "req_codigo";
	public static final String REQ_DATA = "req_data";
	public static final String REQ_DUM = "req_dum";
	public static final String REQ_HORA = "req_hora";
	public static final String REQ_IDADE = "req_idade";
	public static final String REQ_OBS = "req_obs";
	public static final String REQ_PESO = "req_peso";

	/**
	 * LABORATORIO names the lab in messages; CHAVE_ETIQUETAS is the key under which label bytes
	 * are returned in the result map.
	 */
	private static final String LABORATORIO = "Mercolab";
	private static final String CHAVE_ETIQUETAS = "mercolab";

	/**
	 * Each exporter instance has its own DAO for label lookups and its own service for sending and
	 * cancelling.
	 */
	private final ExportacaoParaMercolabDao dao = new ExportacaoParaMercolabDao();
	private final MercolabService service = new MercolabService();

	/**
	 * Never throws; success is reported through the imprimiu flag of the returned result. Failures
	 * are described in that result for web collection, or in dialogs on the desktop.
	 */
	@Override
	public RetornoImpressaoEtiquetas exportarExames(String codLabExterno, String numeroLote, String configuracaoLabExterno,
			boolean reenvio, List<Registro> requisicoes, int colunaOrdenacao, boolean isColetaWeb, int agruparInterface,
			Statement st, Statement st2, Statement st3, String variaveisLogin, boolean agruparGuiasInterface,
			String imprimirEtiquetaTriagemSemMaterial, boolean imprimirEtiquetaColetaSemMaterial,
			boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde, String tipoExportacaoInterface,
			int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, boolean tuboPrimario,
			boolean utilizarCapacidadeTuboPrimario, String tipoIntegracao, String tamanhoNomeImpressora,
			String[] impressorasLocais, ImpressorasLabExterno impressoras, String tipoEtiquetaSoroteca,
			Callable<Boolean> arquivar, Callable<Boolean> anular, LaboratorioExterno labExterno, boolean agruparMultiguia,
			String filialPadrao, Statement stEstorno) {

		RetornoImpressaoEtiquetas retorno = new RetornoImpressaoEtiquetas();
		// Stored in a field, so the value also stays set for later calls on this instance.
		enviarUsandoWS = StringUtil.getBoolean(configuracaoLabExterno, "enviarLoteWebService");

		// Copias sem as alterações feitas na montagem do XML, usadas para desfazer o lote
		List<Registro> lista = new ArrayList<>();
		// The copies are taken before label creation and XML building touch the records, so
		// desfazerLote works on the data as it arrived.
		for (Registro requisicao : requisicoes) {
			lista.add(requisicao.clone());
		}

		// The configuration is checked only for web service sending, because the file route needs
		// no credentials.
		if (enviarUsandoWS && !configuracaoValida(configuracaoLabExterno, isColetaWeb, retorno)) {
			desfazerLote(codLabExterno, lista, numeroLote, reenvio, st, isColetaWeb, arquivar, agruparInterface, filialPadrao, variaveisLogin);
			retorno.setImprimiu(false);
			return retorno;
		}

		// Example: lot 42 gives remessa_42.xml.
		String nomeArquivo = "remessa_" + numeroLote + ".xml";
		try {
			criarEtiquetas(codLabExterno, requisicoes, isColetaWeb, agruparInterface, st, st2, st3, variaveisLogin,
					agruparGuiasInterface, imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial,
					imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, tipoExportacaoInterface, digitosTuboFilial,
					digitosTuboRequisicao, digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario);
			// Runs the arquivar callback once the labels exist and before the XML is built. A
			// later failure still goes through desfazerLote.
			arquivar.call();

			String xmlLote = gerarXML(numeroLote, configuracaoLabExterno, requisicoes, st, agruparGuiasInterface,
					digitosTuboFilial, digitosTuboRequisicao);

			// File route: web collection gets the XML and file name back in the result, while the
			// desktop writes the file through gerarArquivo. Either case counts as printed.
			if (!enviarUsandoWS) {
				if (isColetaWeb) {
					retorno.setNomeArquivoLote(nomeArquivo);
					retorno.setXmlLote(xmlLote);
					retorno.setExtensaoArquivo("xml");
				} else {
					gerarArquivo(xmlLote, new File(nomeArquivo), reenvio, "Arquivo de exportação Mercolab (*.xml)");
				}
				retorno.setImprimiu(true);
				return retorno;
			}

			String resposta = service.enviarLote(StringUtil.getValor(configuracaoLabExterno, "enderecoWebService"),
					StringUtil.getValor(configuracaoLabExterno, "idLaboratorio"), StringUtil.getValor(configuracaoLabExterno, "senha"), xmlLote);

			ProcessaErroRetornoWebServiceLabExterno erro = new ProcessaErroRetornoWebServiceLabExterno(resposta);
			// A reply is accepted only when no record was rejected and it holds at least one
			// Pedido; anything else undoes a new lot.
			if (erro.getRegistroRejeitado() || !resposta.contains("<Pedido>")) {
				desfazerLote(codLabExterno, lista, numeroLote, reenvio, st, isColetaWeb, arquivar, agruparInterface, filialPadrao, variaveisLogin);
				// Uses a generic message when the error parser finds no error text.
				String mensagem = Funcoes.textoVazio(erro.getXmlErro()) ? "O Mercolab não aceitou o lote enviado." : erro.getXmlErro();
				if (isColetaWeb) {
					retorno.setNomeArquivoLote(nomeArquivo);
					retorno.setXmlLote(xmlLote);
					retorno.setExtensaoArquivo("xml");
					UtilExportadores.adicionarMensagemRetorno(mensagem, LABORATORIO, retorno);
				} else {
					// The desktop dialog may still ask for the XML to be saved as a file after
					// sending failed.
					VisualizaErroRetornoWebService tela = VisualizaErroRetornoWebService.novaInstancia(Laboratorio.getInstancia(),
							"Mensagens ao enviar lotes", new ProcessaErroRetornoWebServiceLabExterno(mensagem, resposta), true, LABORATORIO);
					if (tela != null && tela.isGerarArquivo()) {
						gerarArquivo(xmlLote, new File(nomeArquivo), reenvio, "Arquivo de exportação Mercolab (*.xml)");
					}
				}
				retorno.setImprimiu(false);
				return retorno;
			}

			// The label printer is chosen from the Mercolab printer configured in impressoras.
			processaRetornoWebService(codLabExterno, numeroLote, resposta, requisicoes, isColetaWeb, st,
					digitosTuboFilial, digitosTuboRequisicao, impressoras.getImpressoraMercolab(), tamanhoNomeImpressora,
					impressorasLocais, filialPadrao, retorno, arquivar, anular);
			retorno.setImprimiu(true);
			return retorno;

		} catch (Exception e) {
			// Any exception, including one raised after arquivar ran, undoes a new lot and is
			// reported; nothing is rethrown.
			desfazerLote(codLabExterno, lista, numeroLote, reenvio, st, isColetaWeb, arquivar, agruparInterface, filialPadrao, variaveisLogin);
			String mensagem = "Não foi possível enviar o lote ao Mercolab.\n" + e.getMessage();
			if (isColetaWeb) {
				UtilExportadores.adicionarMensagemRetorno(mensagem, LABORATORIO, retorno);
			} else {
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), mensagem, e.getStackTrace());
			}
			retorno.setImprimiu(false);
			return retorno;
		}
	}

	/**
	 * O lote recém-criado é desfeito; no reenvio o lote já existia e é mantido.
	 */
	private void desfazerLote(String codLabExterno, List<Registro> requisicoes, String numeroLote, boolean reenvio, Statement st,
			boolean isColetaWeb, Callable<Boolean> arquivar, int agruparInterface, String filialPadrao, String login) {
		// On a re-send the lot existed before this call, so it is left in place.
		if (reenvio) {
			return;
		}
		// Removal errors are dropped silently on web collection and shown in a dialog on the
		// desktop; in both cases the caller is not told.
		try {
			removerLote(codLabExterno, requisicoes, numeroLote, st, isColetaWeb, arquivar, agruparInterface, filialPadrao, login);
		} catch (Exception e) {
			if (!isColetaWeb) {
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível desfazer o lote solicitado.\n" + e.getMessage(), e.getStackTrace());
			}
		}
	}

	/**
	 * Checks idLaboratorio, senha and enderecoWebService in that order and reports only the first
	 * missing one. When all three are present it tests the endpoint and copies that test's
	 * messages into retorno.
	 */
	private boolean configuracaoValida(String configuracaoLabExterno, boolean isColetaWeb, RetornoImpressaoEtiquetas retorno) {
		String mensagem = null;
		String endereco = StringUtil.getValor(configuracaoLabExterno, "enderecoWebService");
		if (Funcoes.textoVazio(StringUtil.getValor(configuracaoLabExterno, "idLaboratorio"))) {
			mensagem = "O código do laboratório no Mercolab não foi configurado.";
		} else if (Funcoes.textoVazio(StringUtil.getValor(configuracaoLabExterno, "senha"))) {
			mensagem = "A senha do Mercolab não foi configurada.";
		} else if (Funcoes.textoVazio(endereco)) {
			mensagem = "O endereço do web service do Mercolab não foi configurado.";
		} else {
			RetornoImpressaoEtiquetas comunicacao = UtilExportadores.comunicacaoOk(endereco, isColetaWeb, Protocolo.MercolabWS.getDescricao());
			if (comunicacao.isImprimiu()) {
				return true;
			}
			if (comunicacao.getMensagensRetornoLabExterno() != null) {
				retorno.setMensagensRetornoLabExterno(comunicacao.getMensagensRetornoLabExterno());
			}
			return false;
		}
		if (isColetaWeb) {
			UtilExportadores.adicionarMensagemRetorno(mensagem, LABORATORIO, retorno);
		} else {
			Funcoes.mensagem(Laboratorio.getInstancia(), mensagem, Funcoes.MENSAGEM_AVISO);
		}
		return false;
	}

	private void criarEtiquetas(String codLabExterno, List<Registro> requisicoes, boolean isColetaWeb, int agruparInterface,
			Statement st, Statement st2, Statement st3, String usuario, boolean agruparGuiasInterface,
			String imprimirEtiquetaTriagemSemMaterial, boolean imprimirEtiquetaColetaSemMaterial,
			boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde, String tipoExportacaoInterface,
			int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, boolean tuboPrimario,
			boolean utilizarCapacidadeTuboPrimario) throws SQLException {
		// Once set, tipoEtiq stays set for later calls. The first call chooses triage labels when
		// agruparInterface is 1 and collection labels otherwise.
		if (tipoEtiq == 0) {
			tipoEtiq = agruparInterface == 1 ? TIPO_TRIAGEM : TIPO_COLETA;
		}
		for (Registro registro : requisicoes) {
			// Each request must carry listaexames. Exam codes and material codes go out as
			// parallel arrays sharing the same index.
			List<Registro> listaExames = (List<Registro>) registro.getValor("listaexames");
			String[] arrayExa = new String[listaExames.size()];
			int[] arrayMat = new int[listaExames.size()];
			for (int i = 0; i < listaExames.size(); i++) {
				arrayExa[i] = listaExames.get(i).getString(EXA_CODIGO);
				arrayMat[i] = listaExames.get(i).getInt(MCO_CODIGO);
			}
			ImprimirEtiquetasColetaTriagem.criaEtiqueta(isColetaWeb, registro.getString(FIL_CODIGO), registro.getString(REQ_CODIGO),
					arrayExa, arrayMat, true, "R", st, st2, st3, usuario, tipoEtiq, false, null, null, false, false, codLabExterno,
					false, agruparGuiasInterface, imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial,
					imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, tipoExportacaoInterface, agruparInterface,
					digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario, false);
		}
	}

	private String gerarXML(String numeroLote, String configuracaoLabExterno, List<Registro> requisicoes, Statement st,
			boolean agruparGuiasInterface, int digitosTuboFilial, int digitosTuboRequisicao) throws XMLStringBuilderException, ParseException {
		// Layout: Registro holds ID and Protocolo, then one Lote with the lab code from
		// configuration, the lot number and the current date and time, then one Pedido for each
		// request after grouping.
		XMLStringBuilder xml = new XMLStringBuilder(true);
		Date agora = new Date();
		xml.escreveHeader("1.0", "UTF-8");
		xml.abrir("Registro");
		xml.escrever("ID", numeroLote);
		xml.escrever("Protocolo", "1");
		xml.abrir("Lote");
		xml.escrever("CodLab", StringUtil.getValor(configuracaoLabExterno, "idLaboratorio"));
		xml.escrever("CodLoteLab", numeroLote);
		xml.escrever("DataLote", Funcoes.formataData("yyyy-MM-dd", agora));
		xml.escrever("HoraLote", Funcoes.formataData("HH:mm:ss", agora));
		boolean naoEnviarObs = StringUtil.getBoolean(configuracaoLabExterno, "naoEnviarObsRequisicao");
		// agruparMutiguia may merge multi-guide requests first, and each request it returns
		// becomes one Pedido.
		for (Registro req : agruparMutiguia(requisicoes, st, agruparGuiasInterface, digitosTuboFilial)) {
			escreverPedido(xml, req, naoEnviarObs, digitosTuboFilial, digitosTuboRequisicao);
		}
		xml.fechar("Lote");
		xml.fechar("Registro");
		return xml.getXML();
	}

	private void escreverPedido(XMLStringBuilder xml, Registro req, boolean naoEnviarObs, int digitosTuboFilial,
			int digitosTuboRequisicao) throws XMLStringBuilderException, ParseException {
		xml.abrir("Pedido");
		// Example: branch "1" and request "345" with 2 and 6 digits give CodPedLab "01000345",
		// which processaRetornoWebService later splits back.
		xml.escrever("CodPedLab", Funcoes.preencheZero(req.getString(FIL_CODIGO), digitosTuboFilial)
				+ Funcoes.preencheZero(req.getString(REQ_CODIGO), digitosTuboRequisicao));
		xml.escrever("DataPed", formatar("yyyy-MM-dd", req.getDate(REQ_DATA)));
		xml.escrever("HoraPed", formatar("HH:mm:ss", req.getDate(REQ_HORA)));
		xml.escrever("DataUltMens", formatar("yyyy-MM-dd", req.getDate(REQ_DUM)));
		// Observations lose their accents and line breaks and are cut to 100 characters. With
		// naoEnviarObs the element is written empty.
		String obs = naoEnviarObs ? "" : StringUtil.removerAcentos(req.getString(REQ_OBS)).replace("\n", " ");
		xml.escrever("Obs", obs.length() > 100 ? obs.substring(0, 100) : obs);

		xml.abrir("Paciente");
		xml.escrever("CodPacLab", req.getString(PAC_CODIGO));
		xml.escrever("Nome", StringUtil.limpaXmlEnvioWebService(req.getString(PAC_NOME)));
		// Any sex code other than M or F is sent as Indefinido.
		xml.escrever("Sexo", req.getString(PAC_SEXO).equals("M") ? "Masculino" : req.getString(PAC_SEXO).equals("F") ? "Feminino" : "Indefinido");
		// The birth date is preferred; the age in years is sent only when no birth date exists.
		if (req.nulo(PAC_DATANASC)) {
			xml.escrever("IdadeAno", req.getString(REQ_IDADE));
		} else {
			xml.escrever("DataNasc", Funcoes.formataData("yyyy-MM-dd", req.getDate(PAC_DATANASC)));
		}
		xml.fechar("Paciente");

		// An exam that carries its own listaexames is sent as its split parts instead. Each
		// exam-and-material pair is written once per Pedido, so two grouped guides asking the same
		// exam on the same material produce one Exame.
		List<String> adicionados = new ArrayList<>();
		for (Registro exa : (List<Registro>) req.getValor("listaexames")) {
			List<Registro> desmembrados = (List<Registro>) exa.getValor("listaexames");
			List<Registro> exames = (desmembrados != null && !desmembrados.isEmpty()) ? desmembrados : Arrays.asList(exa);
			for (Registro e : exames) {
				String chave = e.getString(EXA_CODIGO) + "|" + e.getString(MCO_CODIGO);
				if (!adicionados.contains(chave)) {
					escreverExame(xml, e, req);
					adicionados.add(chave);
				}
			}
		}
		xml.fechar("Pedido");
	}

	private void escreverExame(XMLStringBuilder xml, Registro exa, Registro req) throws XMLStringBuilderException, ParseException {
		String xmlExame = exa.getString(ELE_XML_LAB_EXTERNO);
		ExameMercolab exameMercolab = ExameMercolab.novaInstancia(xmlExame);
		// Without a material date, the collection date and time become the moment of sending.
		Date coleta = exa.getDate(EXR_DATAMATERIAL) != null ? exa.getDate(EXR_DATAMATERIAL) : new Date();

		xml.abrir("Exame");
		xml.escrever("CodExmLab", exa.getString(EXA_CODIGO));
		xml.escrever("CodExmApoio", exameMercolab.getCodigoExame());
		// Joins the Evtevex material code with the Mercolab material description, for example
		// "3|Soro".
		xml.escrever("MaterialNome", exa.getString(MCO_CODIGO) + "|" + StringUtil.limpaXmlEnvioWebService(exameMercolab.getDescricaoMaterial()));
		xml.escrever("Metodo", StringUtil.getValor(xmlExame, "metodo"));
		xml.escrever("DataColeta", Funcoes.formataData("yyyy-MM-dd", coleta));
		xml.escrever("HoraColeta", Funcoes.formataData("HH:mm:ss", coleta));

		// Respostas dos dados adicionais pedidos pelo Mercolab (DadosAdicionaisMercolab)
		Map<String, String> dadosAdicionais = (Map<String, String>) exa.getValor("dadosAdicionais");
		// Each additional-data answer becomes one InformacaoComplementar, in the map's iteration
		// order.
		if (dadosAdicionais != null) {
			for (Map.Entry<String, String> dado : dadosAdicionais.entrySet()) {
				escreverInformacaoComplementar(xml, dado.getKey(), dado.getValue());
			}
		}
		// The request's weight and height are added only when the additional data did not already
		// supply them, so each key appears once.
		if (!Funcoes.textoVazio(req.getString(REQ_PESO)) && (dadosAdicionais == null || !dadosAdicionais.containsKey(ExameMercolab.PESO))) {
			escreverInformacaoComplementar(xml, ExameMercolab.PESO, req.getString(REQ_PESO));
		}
		if (!Funcoes.textoVazio(req.getString(REQ_ALTURA)) && (dadosAdicionais == null || !dadosAdicionais.containsKey(ExameMercolab.ALTURA))) {
			escreverInformacaoComplementar(xml, ExameMercolab.ALTURA, req.getString(REQ_ALTURA));
		}
		// Diuresis volume and time come from the exam itself and are added whenever they are
		// filled.
		if (!Funcoes.textoVazio(exa.getString(EXR_VOLUMEDIURESE))) {
			escreverInformacaoComplementar(xml, ExameMercolab.VOLUME_DIURESE, exa.getString(EXR_VOLUMEDIURESE));
		}
		if (!Funcoes.textoVazio(exa.getString(EXR_TEMPODIURESE))) {
			escreverInformacaoComplementar(xml, ExameMercolab.TEMPO_DIURESE, exa.getString(EXR_TEMPODIURESE));
		}
		xml.fechar("Exame");
	}

	/**
	 * Both the key and the value are cleaned for the web service before they are written.
	 */
	private void escreverInformacaoComplementar(XMLStringBuilder xml, String info, String valor) throws XMLStringBuilderException {
		xml.abrir("InformacaoComplementar");
		xml.escrever("InfoComp", StringUtil.limpaXmlEnvioWebService(info));
		xml.escrever("Valor", StringUtil.limpaXmlEnvioWebService(valor));
		xml.fechar("InformacaoComplementar");
	}

	/**
	 * Cada Pedido da resposta é gravado (inteiro) nas requisições do lote que ele identifica pelo
	 * CodPedLab; o CodBarApoio de cada Recipiente vira o código apoiado dos exames listados nele.
	 */
	private void processaRetornoWebService(String codLabExterno, String numeroLote, String resposta, List<Registro> requisicoes,
			boolean isColetaWeb, Statement st, int digitosTuboFilial, int digitosTuboRequisicao, String impressoraMercolab,
			String tamanhoNomeImpressora, String[] impressorasLocais, String filialPadrao, RetornoImpressaoEtiquetas retorno,
			Callable<Boolean> arquivar, Callable<Boolean> anular) throws Exception {

		StringBuilder etiquetas = new StringBuilder();
		// A Pedido whose CodPedLab length differs from the configured digit total cannot be split,
		// so it is ignored.
		for (String pedido : StringUtil.getValores(resposta, "Pedido")) {
			String codPedLab = StringUtil.getValor(pedido, "CodPedLab").trim();
			if (codPedLab.length() != digitosTuboFilial + digitosTuboRequisicao) {
				continue;
			}
			// Example: "01000345" with 2 branch digits gives branch "1" and request "345".
			String filial = StringUtil.removeZerosEsquerda(codPedLab.substring(0, digitosTuboFilial));
			String requisicao = StringUtil.removeZerosEsquerda(codPedLab.substring(digitosTuboFilial));

			List<Registro> requisicoesPedido = new ArrayList<>();
			// Matching on req_codigomae as well brings in child requests of a multi-guide, so all
			// of them share the stored Pedido.
			for (Registro req : requisicoes) {
				if (req.getString(FIL_CODIGO).equals(filial)
						&& (req.getString(REQ_CODIGO).equals(requisicao) || req.getString("req_codigomae").equals(requisicao))) {
					requisicoesPedido.add(req);
				}
			}
			if (requisicoesPedido.isEmpty()) {
				continue;
			}

			// Stores the whole Pedido wrapped back in its tags, together with CodPedApoio, on
			// every matched request.
			atualizarLoteExternoRequisicao(codLabExterno, numeroLote, filialPadrao, requisicoesPedido,
					"<Pedido>" + pedido + "</Pedido>", StringUtil.getValor(pedido, "CodPedApoio"), st);

			// The label text of every Recipiente is collected one per line, and all of it is
			// printed together after the last Pedido.
			for (String recipiente : StringUtil.getValores(pedido, "Recipiente")) {
				String etiqueta = StringUtil.getValor(recipiente, "EtqCodBar");
				if (!Funcoes.textoVazio(etiqueta)) {
					etiquetas.append(etiqueta).append("\n");
				}
				String codigoApoio = StringUtil.getValor(recipiente, "CodBarApoio");
				if (!Funcoes.textoVazio(codigoApoio)) {
					for (String exame : StringUtil.getValores(recipiente, "Exame")) {
						// Each Exame listed in a recipient receives that recipient's CodBarApoio.
						atualizarCodigoApoiado(requisicoesPedido, StringUtil.getValor(exame, "CodExmLab"), codigoApoio, st);
					}
				}
			}
			// arquivar runs once for each matched Pedido, after that Pedido's updates.
			arquivar.call();
		}

		if (etiquetas.length() > 0) {
			PrintService printService = null;
			// Web collection looks up no printer; the label bytes are returned in retorno.
			if (!isColetaWeb) {
				printService = Funcoes.localizarImpressora(Impressao.comparaNomeImpressoraReduzido(impressoraMercolab, tamanhoNomeImpressora, impressorasLocais));
			}
			adicionarEtiqueta(retorno, ImpressaoTermica.imprimirDireto(printService, etiquetas.toString(), true, st, isColetaWeb, arquivar, anular));
		}
	}

	private void atualizarLoteExternoRequisicao(String codLabExterno, String numeroLote, String filialPadrao, List<Registro> requisicoes,
			String retornoWs, String codigoReqApoio, Statement st) throws SQLException {
		// fil_codigo takes the default branch and fil_kodigo the request's branch, while
		// lex_codigo holds the lot number. A non-numeric default branch, lab code or lot number
		// throws NumberFormatException.
		String sql = "update loteexternorequisicao set leq_retornows = ?, leq_codigoreqapoio = ? "
				+ " where fil_codigo = ? and lae_codigo = ? and req_codigo = ? and fil_kodigo = ? and lex_codigo = ?";
		try (PreparedStatement ps = st.getConnection().prepareStatement(sql)) {
			for (Registro req : requisicoes) {
				ps.setString(1, retornoWs);
				ps.setString(2, codigoReqApoio);
				ps.setInt(3, Integer.parseInt(filialPadrao.trim()));
				ps.setInt(4, Integer.parseInt(codLabExterno.trim()));
				ps.setInt(5, req.getInt(REQ_CODIGO));
				ps.setInt(6, req.getInt(FIL_CODIGO));
				ps.setLong(7, Long.parseLong(numeroLote.trim()));
				ps.executeUpdate();
			}
		}
	}

	/**
	 * A blank exam code in the reply is ignored.
	 */
	private void atualizarCodigoApoiado(List<Registro> requisicoes, String exame, String codigoApoio, Statement st) throws SQLException {
		if (Funcoes.textoVazio(exame)) {
			return;
		}
		// Both tables are updated only where no supported code exists yet, so the first value
		// received is kept.
		String[] sqls = {
				"update examerequisicao set exr_codigoapoiado = ? where fil_codigo = ? and req_codigo = ? and exa_codigo = ? and exr_codigoapoiado is null",
				"update examerequisicaorecipiente set ere_codigoapoiado = ? where fil_codigo = ? and req_codigo = ? and exa_codigo = ? and ere_codigoapoiado is null" };
		// One statement per table, executed once for each request of the Pedido.
		for (String sql : sqls) {
			try (PreparedStatement ps = st.getConnection().prepareStatement(sql)) {
				for (Registro req : requisicoes) {
					ps.setString(1, codigoApoio);
					ps.setInt(2, req.getInt(FIL_CODIGO));
					ps.setInt(3, req.getInt(REQ_CODIGO));
					ps.setString(4, exame);
					ps.executeUpdate();
				}
			}
		}
	}

	/**
	 * Keeps any Mercolab labels already present and appends the new bytes under the same key in a
	 * fresh map.
	 */
	private void adicionarEtiqueta(RetornoImpressaoEtiquetas retorno, byte[] etiqueta) {
		List<byte[]> etiquetas = new ArrayList<>();
		if (retorno.getEtiquetasLabExterno() != null && retorno.getEtiquetasLabExterno().get(CHAVE_ETIQUETAS) != null) {
			etiquetas.addAll(retorno.getEtiquetasLabExterno().get(CHAVE_ETIQUETAS));
		}
		etiquetas.add(etiqueta);
		Map<String, List<byte[]>> etiquetasLab = new HashMap<>();
		etiquetasLab.put(CHAVE_ETIQUETAS, etiquetas);
		retorno.setEtiquetasLabExterno(etiquetasLab);
	}

	/**
	 * Reimprime as etiquetas (EtqCodBar) gravadas nos lotes com retorno da requisição e multiguias,
	 * para os exames e materiais informados.
	 */
	public RetornoImpressaoEtiquetas imprimirEtiquetaMercolab(String filial, String requisicao, LaboratorioExterno labExterno,
			String[] exames, int[] materiais, boolean isColetaWeb, String impressoraMercolab, String tamanhoNomeImpressora,
			String[] impressorasLocais, Statement st, RetornoImpressaoEtiquetas retorno, Callable<Boolean> arquivar,
			Callable<Boolean> anular) {

		// Without a lab or a request nothing is printed and retorno comes back unchanged.
		if (labExterno == null || Funcoes.textoVazio(requisicao)) {
			return retorno;
		}
		ImpressaoTermica termica = new ImpressaoTermica(Impressao.comparaNomeImpressoraReduzido(impressoraMercolab, tamanhoNomeImpressora, impressorasLocais), isColetaWeb);
		try {
			// The request's multi-guide siblings are included, so their stored replies are
			// searched as well.
			Integer[] multiguias = RecepcaoUtil.verificaMultiGuias(st, filial, requisicao, true);
			String retornoWs = dao.pesquisarEtiquetaPorRequisicao(filial, multiguias, exames, materiais, st);
			StringBuilder etiquetas = new StringBuilder();
			for (String etiqueta : StringUtil.getValores(retornoWs, "EtqCodBar")) {
				// A label already collected is not added again.
				if (!Funcoes.textoVazio(etiqueta) && etiquetas.indexOf(etiqueta) < 0) {
					etiquetas.append(etiqueta).append("\n");
				}
			}
			if (etiquetas.length() > 0) {
				adicionarEtiqueta(retorno, termica.imprimirDireto(etiquetas.toString(), true, st, isColetaWeb, arquivar, anular));
			}
		} catch (Exception e) {
			// Errors are shown in a dialog, and retorno is returned with whatever was added before
			// the failure.
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Nâo foi possível verificar lote externo.\n" + e.getMessage(), e.getStackTrace());
		}
		return retorno;
	}

	/**
	 * O estorno passa primeiro pelo Mercolab (cancelaExame); só com o aceite o lote é desfeito aqui.
	 */
	@Override
	public RetornoEstornarLote estornarExames(String codLabExterno, List<Registro> requisicoes, String numeroLote, boolean isColetaWeb,
			Statement st, Callable<Boolean> arquivar, Callable<Boolean> anular, int agruparInterface, LaboratorioExterno labSelecionado,
			boolean agruparMultiguia, String login, int digitosTuboFilial, int digitosTuboRequisicao, String filialPadrao,
			String motivoEstorno) throws Exception {
		// Mercolab cancels first; the local estorno runs only when Mercolab accepts, and otherwise
		// the service's result is returned as is.
		RetornoEstornarLote retorno = service.estornarExame(numeroLote, requisicoes, labSelecionado, agruparMultiguia, st, isColetaWeb,
				arquivar, anular, agruparInterface, login, digitosTuboFilial, digitosTuboRequisicao, filialPadrao);
		if (retorno.isSucesso()) {
			retorno = super.estornarExames(codLabExterno, requisicoes, numeroLote, isColetaWeb, st, arquivar, anular, agruparInterface,
					labSelecionado, agruparMultiguia, login, digitosTuboFilial, digitosTuboRequisicao, filialPadrao, motivoEstorno);
		}
		return retorno;
	}

	@Override
	public int getMaiorCodigoLote(String numeroLote, String codigoConvenio, LaboratorioExterno labExterno, Statement st, String filial) {
		// The next lot number is the highest existing one for this lab and branch plus one, so a
		// lab with no lots gets 1. An SQL error gives 0.
		try (PreparedStatement ps = st.getConnection().prepareStatement(
				"select coalesce(max(lex_codigo), 0) + 1 as codigo from loteexterno where lae_codigo = ? and fil_codigo = ?")) {
			ps.setInt(1, Integer.parseInt(labExterno.codigoLab.trim()));
			ps.setInt(2, Integer.parseInt(filial.trim()));
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				return rs.getInt("codigo");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public String getTagCodigo() {
		// Configuration tag that holds this lab's code.
		return "idLaboratorio";
	}

	@Override
	public byte[] imprimeRelatorio(boolean isColetaWeb, String codLabExterno, String numeroLote, List<Registro> requisicoesListaOriginal,
			int colunaOrdenacao, Statement st, int filialPadrao, int digitosTuboRequisicao, int digitosTuboFilial,
			String impressoraRelatorio) throws Exception {
		RelatorioSituacaoLote rel = new RelatorioSituacaoLote();
		ModeloGridTable modelo = rel.getModeloDados(st, new String[] { String.valueOf(numeroLote) }, new String[] { String.valueOf(codLabExterno) },
				colunaOrdenacao, requisicoesListaOriginal, filialPadrao, digitosTuboRequisicao, digitosTuboFilial);
		// An empty report produces no output and an empty array.
		if (modelo.getRowCount() > 0) {
			Gerador gerador = new Gerador(impressoraRelatorio);
			Map<String, Object> variaveis = new HashMap<>();
			variaveis.put("filtroLote", numeroLote);
			String xmlRelatorio = rel.getXMLRelatorio(st);
			// Web collection gets the report as PDF bytes. The desktop instead shows a modal
			// preview at half zoom and then returns an empty array.
			if (isColetaWeb) {
				gerador.executar(xmlRelatorio, modelo, variaveis, false, true, isColetaWeb);
				return Impressao.gerarPdfRelatorio(gerador.getRelatorio(), xmlRelatorio);
			}
			JDialog dialogo = new JDialog(Laboratorio.getInstancia(), "Relatório de lote enviado");
			dialogo.setModal(true);
			dialogo.setSize(new Dimension(750, 600));
			dialogo.setLayout(new BorderLayout());
			gerador.setPai(dialogo.getContentPane());
			gerador.setPreVisualizar(true);
			gerador.setZoomPreVisualizar(0.5f);
			gerador.setAcaoFechar(dialogo::dispose);
			gerador.executar(xmlRelatorio, modelo, variaveis);
			ScreenUtil.centralizar(dialogo);
			dialogo.setVisible(true);
		}
		return new byte[] {};
	}

	/**
	 * A null date becomes an empty element instead of failing.
	 */
	private String formatar(String mascara, Date data) {
		return data == null ? "" : Funcoes.formataData(mascara, data);
	}
}
