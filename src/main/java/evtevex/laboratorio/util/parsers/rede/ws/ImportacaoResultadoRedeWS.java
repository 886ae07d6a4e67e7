/*
 * Imports exam results from an external lab's SOAP web service into the local requisition tables,
 * run from a Swing screen. importarResultadoWs asks the user for a period, a requisition or a lot.
 * For each query, retornoValido calls the service and keeps the raw reply in pRetornoCliente.
 * processaResultados then parses that reply, matches each exam to requisition rows (including
 * multi-guide and parent/child rows), builds and validates the result, saves it and exports it.
 * Every outcome goes into a report grid that Imprimir prints, and the collected branch/requisition
 * pairs drive the final notification logs.
 */
package evtevex.laboratorio.util.parsers.rede.ws;

import br.com.shift.www.WSApoioSoapProxy;

import evtevex.apoio.util.Util;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.exportacao.thread.ExportaSMS;
import evtevex.laboratorio.exportacao.thread.ExportaWeb;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.resultados.ResultadosUtil;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.triagem.externo.exportadores.redews.RedeWSCampos;
import evtevex.laboratorio.util.EmailUtil;
import evtevex.laboratorio.util.PushUtil;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.SMSUtil;
import evtevex.laboratorio.util.TipoPush;
import evtevex.laboratorio.util.TipoWhatsapp;
import evtevex.laboratorio.util.WhatsAppUtil;
import evtevex.laboratorio.util.autocopia.ExportaFiliais;
import evtevex.laboratorio.util.parsers.AbstractImportadorResultadoLabExterno;
import evtevex.laboratorio.util.parsers.Exame;
import evtevex.laboratorio.util.parsers.ExameDesmembrado;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.laboratorio.util.parsers.RelatorioImportacaoResultadoUtil;
import evtevex.laboratorio.util.parsers.rede.ws.dto.RespostaRedeWSExame;
import evtevex.laboratorio.util.parsers.rede.ws.dto.RespostaRedeWSResultado;
import evtevex.laboratorio.util.parsers.rede.ws.dto.RespostaRedeWSResultadoLab;
import evtevex.model.vo.triagem.LoteExternoRequisicaoVO;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.xml.rpc.holders.BooleanHolder;
import javax.xml.rpc.holders.StringHolder;

/**
 * Only the web-service path is active: the constructor shows the web-service button and hides the
 * file import button, and importarResultado is empty.
 */
public class ImportacaoResultadoRedeWS extends AbstractImportadorResultadoLabExterno {


	/**
	 * Keys read from the formatting Registro that comes from localizarFormatacao, or from the one
	 * stored under FORMATACAO on a partially saved row. FORMATO is the layout handed to Resultado;
	 * a row whose FORMATO is empty is reported as "Laudo não encontrado". FORMATO_TEXTO is the
	 * text passed to the web export.
	 */
	public static final String FORMATO="formato";
	public static final String FORMATO_TEXTO="formatotexto";	
	public static final String CODIGO_LAYOUT="codigo-layout";	
	public static final String CABECALHO="cabecalho";	
	public static final String FORMATACAO="formatacao";	



	/**
	 * Column names read from the per-lab record returned by
	 * dao.pesquisarDadosConferenciaAutomatica. The flag and the user code are both checked before
	 * a result is marked as conferred and before any notification log is created.
	 */
	public static final String CONFERIR_AUTOMATICO="conferirAutomatico";
	public static final String COD_USUARIO_CONFERENCIA_AUTOMATICA="codigoUsuarioConferenciaAutomatica";

	/**
	 * Out-parameters of the SOAP call. retornoValido replaces both holders on every call, so
	 * pRetornoCliente only ever holds the most recent reply, and that is the reply
	 * processaResultados parses.
	 */
	private StringHolder pRetornoCliente;
	private StringHolder pDescricaoErro;
	private String idLaboratorio;
	private String senha;
	/**
	 * Parallel lists: index i of listaFilial and listaRequisicao together name one matched row's
	 * branch and requisition. processarPaiFilhos always appends to both at once, and
	 * geraLogSmsEmail walks them by index. The same pair can appear several times when several
	 * exams of one requisition match.
	 */
	private List<String> listaFilial = new ArrayList<String>();
	private List<String> listaRequisicao = new ArrayList<String>();
	/**
	 * Keyed by Funcoes.getChaveFilReq(branch, requisition), so several imported exams of one
	 * requisition collapse into a single entry.
	 */
	private HashMap<String, String> requisicoesNotificar = new HashMap<String, String>();
	private final ImportacaoResultadoRedeWSDao dao;
	private ModeloGridTable modeloRelatorio;
	private JButton buttonImprimir;
	private LaboratorioExterno lab;

	/**
	 * The lab is loaded for the default branch. Its configuration string later supplies the
	 * endpoint, the lab id and the password. Imprimir starts disabled and is enabled only after a
	 * run that leaves rows in the report.
	 */
	public ImportacaoResultadoRedeWS(int codigoLabExterno) {
		super("Importação de resultados","Importação de resultados do Lab. Rede (Webservice)", codigoLabExterno,Protocolo.RedeWS,new JPanel(new FlowLayout(FlowLayout.RIGHT)));
		buttonImportarWS.setEnabled(true);
		buttonImportarWS.setVisible(true);
		buttonImportar.setVisible(false);
		modeloRelatorio = RelatorioImportacaoResultadoUtil.novoModeloGridTable();
		buttonImprimir = ComponenteFactory.novoJButton("Imprimir", 'I', this, null, null, false);
		getPanelAdicional().add(buttonImprimir);
		dao = new ImportacaoResultadoRedeWSDao();
		lab = LaboratorioExterno.getLabExterno(String.valueOf(codigoLabExterno), Variaveis.filialPadrao);
	}

	@Override
	protected void importarResultadoWs() {
		idLaboratorio = StringUtil.getValor(lab.configuracao, "idLaboratorio");
		senha = StringUtil.getValor(lab.configuracao, "senha");
		if (isWebService) {
			InformaPeriodo informa = InformaPeriodo.novaInstancia(getTopLevelAncestor(), codigoLabExterno);
			informa.setVisible(true);
			if (informa.isOk()) {
				importarResultados(informa);
			}
		}
	}

	/**
	 * The three filters are independent, and each selected one runs its own queries. The lists are
	 * reset first, so notifications cover only this run. In period mode the dates are formatted
	 * yyyy-MM-dd, and blank hours default to 00:00 and 23:59.
	 */
	private void importarResultados(InformaPeriodo informa) {
		setTextoInformacoes("Iniciando a importação...", false);
		String dataInicial = "";
		String dataFinal = "";
		String horaInicial = "";
		String horaFinal = "";
		String codPedido = "";
		listaFilial = new ArrayList<String>();
		listaRequisicao = new ArrayList<String>();
		if (informa.filtroPeriodoSelecionado()) {
			dataInicial = Funcoes.formataData("yyyy-MM-dd", informa.getDataInicial());
			dataFinal = Funcoes.formataData("yyyy-MM-dd", informa.getDataFinal());
			horaInicial = Funcoes.textoVazio(informa.getHoraInicial()) == false ? informa.getHoraInicial() : "00:00";
			horaFinal = Funcoes.textoVazio(informa.getHoraFinal()) == false ? informa.getHoraFinal() : "23:59";
			if (retornoValido(dataInicial, dataFinal, horaInicial, horaFinal, codPedido)) {
				setTextoInformacoes("\nSolicitando os resultados do Período informado...",false);
				processaResultados();
			}
		}
		// The order code is the zero-padded branch followed by the zero-padded requisition. For
		// example, branch 3 and requisition 45, with 2 and 6 digits, give "03000045". If the
		// period filter was also selected, its dates and hours are still sent with this code.
		if (informa.filtroRequisicaoSelecionado()) {
			codPedido = Funcoes.preencheZero(informa.getFiltroFilial(), ParametrosGerais.getDigitosTuboFilial()) + Funcoes.preencheZero(informa.getFiltroRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
			if (retornoValido(dataInicial, dataFinal, horaInicial, horaFinal, codPedido)) {
				processaResultados();
			}
		}
		// Each requisition of the lot is queried and processed separately. The branch part always
		// comes from the dialog's branch filter, not from the lot row.
		if (informa.filtroLoteSelecionado()) {
			List<LoteExternoRequisicaoVO> requisicoesLote = dao.pesquisarRequisicoesPorLote(informa.getFiltroLote(),codigoLabExterno);
			for (LoteExternoRequisicaoVO req : requisicoesLote) {
				codPedido = Funcoes.preencheZero(informa.getFiltroFilial(), ParametrosGerais.getDigitosTuboFilial()) + Funcoes.preencheZero(req.getRequisicaoVO().getCodigo().intValue(), ParametrosGerais.getDigitosTuboRequisicao());
				if (retornoValido(dataInicial, dataFinal, horaInicial, horaFinal, codPedido)) {
					processaResultados();
				}
			}
		}
		// Notification logs are created only when at least one requisition row was matched during
		// this run.
		if (!listaFilial.isEmpty() || !listaRequisicao.isEmpty()) {
			Statement st = Conexao.getStatement();
			Statement st2 = Conexao.getStatement();
			geraLogSmsEmail(st, st2);
			Conexao.fecharStatement(st, st2);
		}
		buttonImprimir.setEnabled(modeloRelatorio.getRowCount() > 0);
		setTextoInformacoes("\nImportação finalizada!", false);
	}

	/**
	 * The auto-conference settings are read once for the whole loop. A channel log is created only
	 * when all four conditions hold: the branch allows that channel, auto-conference is on, the
	 * user code is not empty, and the channel's "exam ready" block check returns false. Any
	 * exception is printed and the loop moves on to the next pair, so one failing requisition does
	 * not stop the others.
	 */
	private void geraLogSmsEmail(Statement st, Statement st2) {
		Registro confAutomatica = dao.pesquisarDadosConferenciaAutomatica(codigoLabExterno);
		boolean conferirAutomatico = confAutomatica.getBoolean(CONFERIR_AUTOMATICO);
		String codigoUsuarioConferenciaAutomatica = confAutomatica.getString(COD_USUARIO_CONFERENCIA_AUTOMATICA);
		for(int i = 0; i < listaRequisicao.size(); i++ ) {
			try {
				boolean enviaLogSMS = dao.buscaPermissaoDeEnvioSms(listaFilial.get(i));
				boolean enviaLogEmail = dao.buscaPermissaoDeEnvioEmail(listaFilial.get(i));
				boolean enviaLogPush = dao.buscaPermissaoDeEnvioPush(listaFilial.get(i));
				boolean enviaLogWhatsapp = dao.buscaPermissaoDeEnvioWhatsapp(listaFilial.get(i));
				if(enviaLogSMS && conferirAutomatico && !Funcoes.textoVazio(codigoUsuarioConferenciaAutomatica)  && !SMSUtil.isBloquearSMSExamePronto(listaFilial.get(i), listaRequisicao.get(i), Conexao.getStatement())) {
					SMSUtil.criaLogSmsComDadosRequisicao(listaFilial.get(i), listaRequisicao.get(i), ExportaSMS.TipoSMS.RESULTADO, st, st2, ParametrosGerais.getTipoIntegracao(), ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.isOcultarApenasFaturamento(), false, ParametrosGerais.getConferencia());
				}
				if(enviaLogEmail && conferirAutomatico && !Funcoes.textoVazio(codigoUsuarioConferenciaAutomatica) && !EmailUtil.isBloquearEmailExamePronto(listaFilial.get(i), listaRequisicao.get(i), Conexao.getStatement())) {
					EmailUtil.criaLogEmail(listaFilial.get(i), listaRequisicao.get(i), null, EmailUtil.TipoEmail.RESULTADO, st, ParametrosGerais.getTipoIntegracao(),ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(), DBUtil.buscaBaseWeb(st, listaFilial.get(i)), Variaveis.login, DBUtil.buscaTipoBase(st, listaFilial.get(i)));
				}
				if(enviaLogPush && conferirAutomatico && !Funcoes.textoVazio(codigoUsuarioConferenciaAutomatica) && !PushUtil.isBloquearPushExamePronto(listaFilial.get(i), listaRequisicao.get(i), Conexao.getStatement())) {
					PushUtil.criaLogPushComDadosRequisicao(listaFilial.get(i), listaRequisicao.get(i), TipoPush.RESULTADO, st, st2, ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.getTipoIntegracao(), ParametrosGerais.getConferencia());
				}
				if(enviaLogWhatsapp && conferirAutomatico && !Funcoes.textoVazio(codigoUsuarioConferenciaAutomatica) && !WhatsAppUtil.isBloquearWhatsappExamePronto(listaFilial.get(i), listaRequisicao.get(i), Conexao.getStatement())) {
					WhatsAppUtil.criaLogWhatsappComDadosRequisicao(listaFilial.get(i), listaRequisicao.get(i), TipoWhatsapp.RESULTADO , st, st2,  ParametrosGerais.getConferencia(), ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.getTipoIntegracao(), DBUtil.buscaBaseWeb(st, listaFilial.get(i)));
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		// Only Imprimir is handled here. Every other source, including the import buttons, is
		// passed to the superclass.
		if (e.getSource() == buttonImprimir) {
			RelatorioImportacaoResultadoUtil.imprimirRelatorio(this, modeloRelatorio);
		} else {
			super.actionPerformed(e);
		}
	}

	/**
	 * Returns true only when the call did not throw, the lab sent no error description, and the
	 * reply is not empty. Each of the three failures writes its own message and stops that query.
	 * In period mode codigoPedido arrives empty; in requisition and lot mode it carries the padded
	 * order code. The BooleanHolder argument is created inline and never read.
	 */
	private boolean retornoValido(String dataInicial, String dataFinal, String horaInicial, String horaFinal, String codigoPedido) {
		pRetornoCliente = new StringHolder();
		pDescricaoErro = new StringHolder();
		WSApoioSoapProxy proxy = new WSApoioSoapProxy(StringUtil.getValor(lab.configuracao, "enderecoWebService"));
		try {
			proxy.exportaResultados(idLaboratorio, senha, dataInicial, dataFinal, horaInicial, horaFinal, codigoPedido, "", new BooleanHolder(), pRetornoCliente, pDescricaoErro);
		} catch (Exception e) {
			setTextoInformacoes("\nNão foi possível obter a comunicação com Webservice Lab. Rede. (Verifique sua conexão com a internet)", false);
			return false;
		}

		if (!Funcoes.textoVazio(pDescricaoErro.value)) {
			setTextoInformacoes("\nMensagem do Lab. Rede: " + pDescricaoErro.value, false);
			return false;
		}

		if (Funcoes.textoVazio(pRetornoCliente.value)) {
			setTextoInformacoes("\nAinda não há resultados de exames prontos para o Período informado!", false);
			return false;
		}
		return true;
	}

	/**
	 * The whole reply is processed inside one try. On success Conexao.arquivaSQL is called; on any
	 * exception Conexao.anulaSQL is called instead. Errors from anulaSQL are swallowed, so the
	 * user sees the original error. The method then returns without rethrowing, and the caller
	 * goes on with the next filter or lot entry.
	 */
	private void processaResultados() {
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		Statement st3 = Conexao.getStatement();
		try {
			processarRetorno(st, st2, st3);
			Conexao.arquivaSQL();
		} 
		catch (Exception e) {
			try {
				Conexao.anulaSQL();
			}
			catch (Exception e1) {
			}
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoRedeWS: 286");
			return;
		}
		finally {
			Conexao.fecharStatement(st, st2);
		}
	}

	private void processarRetorno(final Statement st, final Statement st2, final Statement st3) throws Exception {
		// For each lab order in the reply, each exam's rows are checked in a fixed order: already
		// launched, missing material, then unrelated. Only rows that pass all three get a result
		// built, validated, saved and exported. Every row that stops on the way adds its own
		// status line to the report.
		List<RespostaRedeWSResultadoLab> resultadosRede = converterResultadosLabParaResultadosRede();
		for (RespostaRedeWSResultadoLab resultadoRede : resultadosRede) {
			setTextoInformacoes(String.format("\nSolicitando resultados da Requisição %s", resultadoRede.getOrdemServico()), false);
			int qtdeDigitos = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao();
			// Only order numbers whose length equals exactly branch digits plus requisition digits
			// are accepted. With 2 and 6 digits, "03000045" splits into branch "3" and requisition
			// "45" after leading zeros are removed. Any other length is reported as a requisition
			// not found.
			if(resultadoRede.getOrdemServico().length() >= qtdeDigitos && resultadoRede.getOrdemServico().length() <= qtdeDigitos) {
				String codigoForaPadrao = resultadoRede.getOrdemServico().substring(ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
				String codFilial = StringUtil.removeZerosEsquerda(resultadoRede.getOrdemServico().substring(0, ParametrosGerais.getDigitosTuboFilial()));
				String codRequisicao = StringUtil.removeZerosEsquerda(codigoForaPadrao);
				for (RespostaRedeWSExame exameRede : resultadoRede.getExames()) {
					LinkedList<Registro> listaRegistros = processarPaiFilhos(resultadoRede, exameRede);
					for (final Registro registroExame : listaRegistros) {
						if (registroExame == null) {
							continue;
						}
						// Rows in situation L, C, I, E or O are skipped as already launched.
						if (exameLancado(registroExame)) {
							setTextoInformacoes(construirMensagemPadraoComStatus(Situacao.JA_LANCADO.descricao), false);
							adicionarAoModeloRelatorio(codFilial, codRequisicao, exameRede, Situacao.JA_LANCADO);
							continue;
						}
						// A row that is not collected and not in partial situation "P" is reported
						// as missing its material.
						if ((!exameColetado(registroExame)) && (registroExame != null && !registroExame.getString("exr_situacao").equals("P"))) {
							setTextoInformacoes(construirMensagemPadraoComStatus(String.format("Material %s não localizado na Requisição", registroExame.getString("mco_codigo"))), false);
							adicionarAoModeloRelatorio(codFilial, codRequisicao, exameRede, Situacao.SEM_MATERIAL);
							continue;
						}
						if (!dao.exameRelacionado(registroExame, codigoLabExterno)) {
							setTextoInformacoes(construirMensagemPadraoComStatus("Exame sem relacionamento"), false);
							adicionarAoModeloRelatorio(codFilial, codRequisicao, exameRede, Situacao.SEM_RELACIONAMENTO);
							continue;
						}
						// processarPaiFilhos sets exa_codigo to the first child on parent/child
						// rows. Here it is switched back to the parent, so the formatting lookup,
						// the save and the export all use the parent exam.
						if(registroExame.getValor("examePai") != null){
							registroExame.setValor("exa_codigo", registroExame.getString("examePai"));
						}
						// A partially saved row ("P") reuses the formatting stored on the row;
						// every other row looks it up. If no formatting or format is found, the
						// row falls through to "Laudo não encontrado".
						boolean salvoParcial = registroExame.getString("exr_situacao").equals("P");
						Registro formatacao = salvoParcial ? (Registro) registroExame.getValor(FORMATACAO) : localizarFormatacao(registroExame);
						if (formatacao != null && !Funcoes.textoVazio(formatacao.getString(FORMATO))) {
							setTextoInformacoes(construirMensagemPadraoImportacao(registroExame.getString("exa_codigo"), registroExame.getString("req_codigo")), false);

							// The exam code and description put into dados come from the row's
							// external-lab XML, not from the web-service reply.
							Registro exameSalvo = ParserImportacaoRedeWS.getExame(registroExame.getString("ele_xmllabexterno"), registroExame.getString("exa_codigo"), registroExame.getString("mco_codigo"));

							Map<String, Object> dados = ExameUtil.getDadosExameRequisicao(registroExame.getString("req_codigo"), registroExame.getString("exa_codigo"), registroExame.getString("mco_codigo"), registroExame.getString("fil_codigo"), false, false);
							dados.put("codigo", exameSalvo.getString("codigo"));
							dados.put("descricao", exameSalvo.getString("descricao"));
							String resultadoAtual = "";
							// For a plain row, each result of this exam adds its values to dados
							// and its XML fragment to resultadoAtual. For a parent/child row, each
							// pass instead walks every exam and result of the whole order with
							// suffixed keys, so the parent's layout can see its children's values.
							for (RespostaRedeWSResultado resultado : exameRede.getResultados()) {
								String exaEvtevex = registroExame.getString("examePai");
								if(Funcoes.textoVazio(exaEvtevex)) {
									resultadoAtual = gerarResultadoAtual(exameRede, registroExame, resultado, dados, false, resultadoAtual);
								} else {
									for (RespostaRedeWSExame respExame : resultadoRede.getExames()) {
										for(RespostaRedeWSResultado respResultado : respExame.getResultados()) {
											resultadoAtual = gerarResultadoAtual(respExame, registroExame, respResultado, dados, true, resultadoAtual);
										}	
									}
								}
							}
							Map<Integer, String> resAnterior = ExameUtil.getResultadosAnteriores(registroExame.getString("fil_codigo"), registroExame.getString("req_codigo"), registroExame.getString("pac_codigo"), registroExame.getString("exa_codigo"), registroExame.getString("mco_codigo"), registroExame.getString("met_codigo"));
							dados.putAll(RecepcaoUtil.preencheHashDados(registroExame.getString("fil_codigo"), registroExame.getString("req_codigo"), registroExame.getString("exa_codigo"), registroExame.getString("mco_codigo")));
							// Histories are first looked up by exam code. If the by-code map comes
							// back empty, the lookup is repeated with a null exam code for the
							// branch.
							Map<String, Map<String, String>> historicos = ExameUtil.getHistoricos(registroExame.getString("exa_codigo"), registroExame.getString("fil_codigo"));
							if (!historicos.isEmpty()) {
								if (historicos.get("historicoporcodigo").isEmpty()) {
									historicos = ExameUtil.getHistoricos(null, registroExame.getString("fil_codigo"));
								}
							}
							Map<String, Object> resposta = Resultado.getCamposResultado(registroExame.getString("exr_resposta"));
							// The ordering flag passed in is 0 when the previous-exams ordering
							// parameter is "C" and 1 otherwise. atualizarComponentes must run
							// before the checks below, which read the filled result.
							Resultado res = new Resultado(null, formatacao.getString(FORMATO), dados, resposta, historicos.get("historicoporcodigo"), historicos.get("historicopormnemonico"), resAnterior, null, true, ParametrosGerais.getOrdenarExamesAnteriores().equals("C") ? 0 : 1, false, resultadoAtual);
							res.atualizarComponentes();

							// A failed exam condition stops the row before anything is written. It
							// gets the CONDICAO_INSATISFEITA status and is not saved.
							if (!res.verificarCondicao()) {
								adicionarAoModeloRelatorio(codFilial, codRequisicao, exameRede, Situacao.CONDICAO_INSATISFEITA);
								setTextoInformacoes(construirMensagemPadraoComStatus("O resultado não será CONFERIDO por não atender à condição de validação do exame!"), false);
								continue;
							}
							// Completeness is only tested for exams that allow partial saving;
							// every other result counts as complete. A complete result is saved as
							// "L" with the full text, an incomplete one as "P" with the partial
							// text.
							boolean completo = true;
							if (registroExame.getBoolean("exa_salvaparcial")) {
								completo = res.resultadoCompleto(true);
							}
							String novaSituacao = completo ? "L" : "P";
							String resultado = completo ? res.getResultado() : res.getResultadoParcial();
							Util.gravaAlteracaoExameRequisicao(st, registroExame.getString("req_codigo"), registroExame.getString("exa_codigo"), registroExame.getString("mco_codigo"));
							boolean marcarConferido = false;
							// The settings are re-read for every row. Here the user code only has
							// to be non-null, and the row must be complete. A verificarValidacao
							// result of 1 marks the row conferred. A result of 2 leaves it
							// unconferred without a report line. Any other value adds
							// VALIDACAO_INSATISFEITA, but the result is still saved as launched.
							Registro confAutomatica = dao.pesquisarDadosConferenciaAutomatica(codigoLabExterno);
							boolean conferirAutomatico = confAutomatica.getBoolean(CONFERIR_AUTOMATICO);
							String codigoUsuarioConferenciaAutomatica = confAutomatica.getString(COD_USUARIO_CONFERENCIA_AUTOMATICA);
							if (conferirAutomatico && codigoUsuarioConferenciaAutomatica != null && completo) {
								int verificacao = res.verificarValidacao();
								marcarConferido = verificacao == 1;
								if (!marcarConferido && verificacao != 2) {
									adicionarAoModeloRelatorio(codFilial, codRequisicao, exameRede, Situacao.VALIDACAO_INSATISFEITA);
									setTextoInformacoes(construirMensagemPadraoComStatus("O resultado não será CONFERIDO por não atender à condição de validação do exame!"), false);
								}
							}
							// The link between the local requisition and the lab's own order
							// number is inserted only if it does not exist yet, so re-imports do
							// not add a second link.
							if (!existeRequisicaoLabExterno(registroExame.getInt("fil_codigo"), codigoLabExterno, registroExame.getInt("req_codigo"), resultadoRede.getOrdemServicoApoio())) {
								inserirDadosRequisicao(st, codigoLabExterno, resultadoRede.getOrdemServicoApoio(), registroExame.getString("fil_codigo"), registroExame.getInt("req_codigo"));
							}
							// Both flags are true only when the Resultado check returns 1.
							boolean validacaoCompulsoria = res.verificarValidacaoCompulsoria() == 1;
							boolean validacaoResultadoCritico = res.verificarValidacaoResultadoCritico() == 1;
							salvarTabelaExameRequisicao(st, st2, this, resultado, novaSituacao, formatacao.getString("met_codigo"), registroExame, registroExame, marcarConferido, codigoUsuarioConferenciaAutomatica, validacaoCompulsoria, validacaoResultadoCritico, null);
							// The export to the web base runs only for branches configured for it.
							// A PDF is sent as well when that branch has PDF generation enabled.
							if (exportarBaseWeb(registroExame.getString("fil_codigo"))) {
								Map mapa = ResultadosUtil.geraResultadoParaWeb(st, st2, st3, registroExame.getString("fil_codigo"), registroExame.getString("req_codigo"), registroExame.getString("exa_codigo"), registroExame.getString("mco_codigo"), resultado, false);
								exportarParaWeb(st, getCodigoBaseWeb(registroExame.getString("fil_codigo")), novaSituacao, registroExame, mapa, resultado, formatacao.getString(FORMATO_TEXTO));
								if (ExportaWeb.isGerarPdfResultado(st2, registroExame.getString("fil_codigo"))) {
									ExportaWeb.enviarResultadoPDF(st2, registroExame.getString("fil_codigo"), registroExame.getString("req_codigo"), getCodigoBaseWeb(registroExame.getString("fil_codigo")));
								}
							}
							adicionarAoModeloRelatorio(codFilial, codRequisicao, exameRede, completo ? (marcarConferido ? Situacao.CONFERIDO : Situacao.LANCADO) : Situacao.LANCADO_PARCIALMENTE);
							// Both the date and the time of collection come from exr_datamaterial
							// when the parameter says to use the collection date. Otherwise both
							// are the current moment. They are used only for the control-table
							// update of complete results.
							Date dataColeta = ParametrosGerais.getDataAnterioresUsandoColeta() ? registroExame.getDate("exr_datamaterial") : new Date();
							Date horaColeta = ParametrosGerais.getDataAnterioresUsandoColeta() ? registroExame.getDate("exr_datamaterial") : new Date();
							if (completo) {
								atualizarTabelaExamesControle(st, registroExame, res.getResultadoAnterior(dataColeta, horaColeta));
							}
							ExportaWeb.atualizaPaginaOrdemExameWeb(st, registroExame.getString("fil_codigo"), registroExame.getString("req_codigo"), Variaveis.codigoBaseWeb);
							editarRequisicaoExportaFiliais(st2, registroExame);
							DBUtil.setExameSituacaoInterfaceamento(st, registroExame.getString("fil_codigo"), registroExame.getString("req_codigo"), registroExame.getString("exa_codigo"), registroExame.getString("mco_codigo"), 8);
							
							
							String exameImportado = registroExame.getString("exa_codigo");
							// For a parent/child row, the lab XML's cd_db value is appended in
							// parentheses to the exam code.
							if (!Funcoes.textoVazio(registroExame.getString("exameFilho"))) {
								String codExame = StringUtil.getValor(registroExame.getString("ele_xmllabexterno"), "cd_db");
	
								exameImportado = exameImportado + "(" + codExame + ")";
							}
							
							setTextoInformacoes(construirMensagemPadraoComStatus((completo ? (marcarConferido ? Situacao.CONFERIDO.descricao : Situacao.LANCADO.descricao) : Situacao.LANCADO_PARCIALMENTE.descricao)), false);
							// The requisition is recorded under its branch+requisition key once
							// the row has been saved.
							requisicoesNotificar.put(Funcoes.getChaveFilReq(registroExame.getString("fil_codigo"), registroExame.getString("req_codigo")), registroExame.getString("req_codigo"));
							continue;
						}
						setTextoInformacoes(construirMensagemPadraoComStatus("Laudo não encontrado"), false);
					}
				}
			} else {
				// Reached only for order numbers that failed the length check.
				setTextoInformacoes("\nRequisição não encontrada: " + resultadoRede.getOrdemServico(), false);
			}
		}
	}

	private String construirMensagemPadraoComStatus(String mensagemStatus) {
		return String.format(" - %s", mensagemStatus);
	}

	/**
	 * Starts with a line break, so each exam opens a new line on the information panel. The " -
	 * status" text from construirMensagemPadraoComStatus is appended to that same line.
	 */
	private String construirMensagemPadraoImportacao(String codExame, String codRequisicao) {
		return String.format("\nImportando %s da Requisição %s", codExame, codRequisicao);
	}

	/**
	 * The row is recorded for branch copying with "U" in both action arguments. Errors are shown
	 * to the user but not rethrown, so the row's save and the rest of the transaction go ahead.
	 */
	private void editarRequisicaoExportaFiliais(final Statement st, final Registro reg) {
		try {
			ExportaFiliais.gravaRequisicao(Integer.parseInt(reg.getString("fil_codigo")), reg.getInt("req_codigo"), reg.getString("exa_codigo"), reg.getInt("mco_codigo"), "U", "U", st);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoAtitude 784");
		}
	}

	private String gerarResultadoAtual(RespostaRedeWSExame exameRede, final Registro registroExame, RespostaRedeWSResultado resultado, Map<String, Object> dados, boolean isDesmembrado, String resultadoAtual) {
		String valorResultado = resultado.getValor();
		String apelido = resultado.getApelido();
		dados.put(resultado.getApelido(), valorResultado);
		String dataLiberacao = isDesmembrado ? padronizarCampoDesmembrado(RedeWSCampos.LIBERACAO_DATA.getTag(), exameRede) : RedeWSCampos.LIBERACAO_DATA.getTag();
		dados.put(dataLiberacao, exameRede.getLiberacaoData());

		String horaLiberacao = isDesmembrado ? padronizarCampoDesmembrado(RedeWSCampos.LIBERACAO_HORA.getTag(), exameRede) : RedeWSCampos.LIBERACAO_HORA.getTag();
		dados.put(horaLiberacao, exameRede.getLiberacaoHora());

		String responsavelLiberacao = isDesmembrado ? padronizarCampoDesmembrado(RedeWSCampos.LIBERACAO_NOME_RESPONSAVEL.getTag(), exameRede) : RedeWSCampos.LIBERACAO_NOME_RESPONSAVEL.getTag();
		dados.put(responsavelLiberacao, exameRede.getLiberacaoNomeResponsavel());

		String metodologia = padronizarCampo(RedeWSCampos.RESULTADO_METODOLOGIA.getTag(), apelido);
		metodologia = isDesmembrado ? padronizarCampoDesmembrado(metodologia, exameRede) : metodologia;
		dados.put(metodologia, resultado.getMetodologia());

		String unidadeMedida = padronizarCampo(RedeWSCampos.RESULTADO_UNIDADE_MEDIDA.getTag(), apelido);
		unidadeMedida = isDesmembrado ? padronizarCampoDesmembrado(unidadeMedida, exameRede) : unidadeMedida;
		dados.put(unidadeMedida, resultado.getUnidadeMedida());

		String valorReferencia = padronizarCampo(RedeWSCampos.RESULTADO_VALOR_REFERENCIA.getTag(), apelido);
		valorReferencia = isDesmembrado ? padronizarCampoDesmembrado(valorReferencia, exameRede) : valorReferencia;
		dados.put(valorReferencia, resultado.getValorReferencia());

		if (!Funcoes.textoVazio(resultado.getCulturaPositiva())) {
			String culturaPositiva = padronizarCampo(RedeWSCampos.RESULTADO_CULTURA_POSITIVA.getTag(), apelido);
			culturaPositiva = isDesmembrado ? padronizarCampoDesmembrado(culturaPositiva, exameRede) : culturaPositiva;
			dados.put(culturaPositiva, resultado.getCulturaPositiva());
		}

		if (!Funcoes.textoVazio(resultado.getTsaRealizado())) {
			String tsaRealizado = padronizarCampo(RedeWSCampos.RESULTADO_TSA_REALIZADO.getTag(), apelido);
			tsaRealizado = isDesmembrado ? padronizarCampoDesmembrado(tsaRealizado, exameRede) : tsaRealizado;
			dados.put(tsaRealizado, resultado.getTsaRealizado());
		}

		if (!Funcoes.textoVazio(resultado.getNotaLaudo())) {
			String notaLaudo = padronizarCampo(RedeWSCampos.RESULTADO_NOTA_LAUDO.getTag(), apelido);
			notaLaudo = isDesmembrado ? padronizarCampoDesmembrado(notaLaudo, exameRede) : notaLaudo;			
			dados.put(notaLaudo, resultado.getNotaLaudo());
		}

		resultadoAtual = getXmlResultadoAtual(exameRede, resultadoAtual, valorResultado, isDesmembrado);
		adicionaValorExameDesmemmbrado(dados, resultado, exameRede, isDesmembrado);
		return resultadoAtual;
	}

	/**
	 * In parent/child mode the value is also stored under alias@exam#material. The plain alias key
	 * written earlier stays as well, so the last exam processed overwrites it.
	 */
	private void adicionaValorExameDesmemmbrado(Map<String, Object> dados, RespostaRedeWSResultado resultado, RespostaRedeWSExame exameRede, boolean isDesmembrado) {
		if(isDesmembrado) {
			String chaveResultado = padronizarCampoDesmembrado(resultado.getApelido(), exameRede);
			dados.put(chaveResultado, resultado.getValor());
		}
	}

	/**
	 * Example: field "TAG" with alias "GLI" gives "TAG_GLI".
	 */
	private String padronizarCampo(String campo, String apelido) {
		return String.format("%s_%s", campo, apelido);
	}

	/**
	 * Example: key "TAG_GLI" for exam "X" and material "1" becomes "TAG_GLI@X#1".
	 */
	private String padronizarCampoDesmembrado(String campo, RespostaRedeWSExame exameRede) {
		return campo.concat("@").concat(exameRede.getExaCodigo()).concat("#").concat(exameRede.getMcoCodigo());
	}

	/**
	 * Wraps the value in a tag named after the lowercased exam code and appends it. For example,
	 * exam "GLI" with value "95" adds "<gli>95</gli>" to what has been gathered so far.
	 */
	private String getXmlResultadoAtual(RespostaRedeWSExame exameRede, String resultadoAtual, String linhaResultado, boolean isDesmembrado) {
		String tag = exameRede.getExaCodigo();
		tag = tag.toLowerCase();
		resultadoAtual += "<" + tag + ">";
		resultadoAtual += linhaResultado;
		resultadoAtual += "</" + tag + ">";
		return resultadoAtual;
	}

	/**
	 * An empty or missing situation counts as not launched.
	 */
	private boolean exameLancado(Registro reg) {
		if (reg != null && !Funcoes.textoVazio(reg.getString("exr_situacao"))) {
			String sit = reg.getString("exr_situacao");
			return sit.equals("L") || sit.equals("C") || sit.equals("I") || sit.equals("E") || sit.equals("O");
		}
		return false;
	}

	/**
	 * A row counts as collected when its situation is empty or "P".
	 */
	private boolean exameColetado(Registro reg) {
		return (reg != null && Funcoes.textoVazio(reg.getString("exr_situacao"))) || (reg.getString("exr_situacao").equals("P"));
	}

	/**
	 * Parses the raw reply held in pRetornoCliente. It is split into lab-result blocks, and each
	 * block gives the local and the lab order numbers plus its exams. Exam blocks are then split
	 * into result blocks, and the release data is read from a nested release block.
	 */
	private List<RespostaRedeWSResultadoLab> converterResultadosLabParaResultadosRede() {
		List<RespostaRedeWSResultadoLab> resultadosLabRede = new ArrayList<RespostaRedeWSResultadoLab>();
		List<String> resultadosLabRetorno = StringUtil.getListValores(pRetornoCliente.value, RedeWSCampos.RESULTADO_LAB.getTag());
		for (String resultado : resultadosLabRetorno) {
			RespostaRedeWSResultadoLab resultadoLabRede = new RespostaRedeWSResultadoLab();
			resultadoLabRede.setOrdemServico(StringUtil.getValor(resultado, RedeWSCampos.ORDEM_SERVICO.getTag()));
			resultadoLabRede.setOrdemServicoApoio(StringUtil.getValor(resultado, RedeWSCampos.ORDEM_SERVICO_APOIO.getTag()));
			resultadoLabRede.setExames(converterExamesRetornoParaExamesRede(resultado));
			resultadosLabRede.add(resultadoLabRede);

		}
		return resultadosLabRede;
	}

	private List<RespostaRedeWSExame> converterExamesRetornoParaExamesRede(String resultadoRede) {
		List<RespostaRedeWSExame> exames = new ArrayList<RespostaRedeWSExame>();
		List<String> examesRetorno = StringUtil.getListValores(resultadoRede, RedeWSCampos.EXAME.getTag());
		for (String exameResultado : examesRetorno) {
			RespostaRedeWSExame exameRede = new RespostaRedeWSExame();
			exameRede.setCodigoApoio(StringUtil.getValor(exameResultado, RedeWSCampos.EXA_CODIGO_APOIO.getTag()));
			exameRede.setCodigoLISOrigem(StringUtil.getValor(exameResultado, RedeWSCampos.EXA_CODIGO_LIS_ORIGEM.getTag()));
			exameRede.setDescMaterial(StringUtil.getValor(exameResultado, RedeWSCampos.EXA_DESC_MATERIAL.getTag()));
			exameRede.setDescricao(StringUtil.getValor(exameResultado, RedeWSCampos.EXA_DESCRICAO.getTag()));
			exameRede.setResultados(converterResultadosExameParaResultadosRede(exameResultado));
			String liberacao = StringUtil.getValor(exameResultado, RedeWSCampos.LIBERACAO.getTag());
			exameRede.setLiberacaoData(StringUtil.getValor(liberacao, RedeWSCampos.LIBERACAO_DATA.getTag()));
			exameRede.setLiberacaoHora(StringUtil.getValor(liberacao, RedeWSCampos.LIBERACAO_HORA.getTag()));
			exameRede.setLiberacaoNomeResponsavel(StringUtil.getValor(liberacao, RedeWSCampos.LIBERACAO_NOME_RESPONSAVEL.getTag()));
			exames.add(exameRede);
		}
		return exames;
	}

	private List<RespostaRedeWSResultado> converterResultadosExameParaResultadosRede(String exameResultado) {
		List<RespostaRedeWSResultado> resultados = new ArrayList<RespostaRedeWSResultado>();
		List<String> resultadosExamesRetorno = StringUtil.getListValores(exameResultado, RedeWSCampos.RESULTADO.getTag());
		for (String resultado : resultadosExamesRetorno) {
			RespostaRedeWSResultado resultadoRede = new RespostaRedeWSResultado();
			resultadoRede.setApelido(StringUtil.getValor(resultado, RedeWSCampos.RESULTADO_APELIDO.getTag()));
			resultadoRede.setCulturaPositiva(StringUtil.getValor(resultado, RedeWSCampos.RESULTADO_CULTURA_POSITIVA.getTag()));
			resultadoRede.setMetodologia(StringUtil.getValor(resultado, RedeWSCampos.RESULTADO_METODOLOGIA.getTag()));
			resultadoRede.setNotaLaudo(StringUtil.getValor(resultado, RedeWSCampos.RESULTADO_NOTA_LAUDO.getTag()));
			resultadoRede.setTsaRealizado(StringUtil.getValor(resultado, RedeWSCampos.RESULTADO_TSA_REALIZADO.getTag()));
			resultadoRede.setUnidadeMedida(StringUtil.getValor(resultado, RedeWSCampos.RESULTADO_UNIDADE_MEDIDA.getTag()));
			resultadoRede.setValor(StringUtil.getValor(resultado, RedeWSCampos.RESULTADO_VALOR.getTag()));
			resultadoRede.setValorReferencia(StringUtil.getValor(resultado, RedeWSCampos.RESULTADO_VALOR_REFERENCIA.getTag()));
			resultados.add(resultadoRede);
		}
		return resultados;
	}

	/**
	 * Splits the order number exactly as processarPaiFilhos's caller does, so it relies on the
	 * caller's length check. Rows are gathered from every guide of the requisition when guide
	 * grouping is on, either globally or for this lab; otherwise only from the requisition itself.
	 * Each match appends to the notification lists the requisition taken from the order number,
	 * not the guide where the row was found.
	 */
	private LinkedList<Registro> processarPaiFilhos(RespostaRedeWSResultadoLab resultadoRede, RespostaRedeWSExame exameRede) throws Exception {
		LinkedList<Registro> retorno = new LinkedList<Registro>();

		String codFilial = StringUtil.removeZerosEsquerda(resultadoRede.getOrdemServico().substring(0, ParametrosGerais.getDigitosTuboFilial()));
		String codigoForaPadrao = resultadoRede.getOrdemServico().substring(ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
		String codRequisicao = StringUtil.removeZerosEsquerda(codigoForaPadrao);

		// The DAO calls whose results are not kept are still made here, before the rows are looked
		// up.
		dao.buscaPermissaoDeEnvioSms(codFilial);
		dao.buscaPermissaoDeEnvioEmail(codFilial);
		Registro confAutomatica = dao.pesquisarDadosConferenciaAutomatica(codigoLabExterno);
		confAutomatica.getBoolean(CONFERIR_AUTOMATICO);


		Integer[] multiguias = null;
		boolean agruparMultiguias = ParametrosGerais.isAgruparGuiasInterface() || lab.agruparMultiguias;
		multiguias = agruparMultiguias ? RecepcaoUtil.verificaMultiGuias(codFilial, codRequisicao, true) : new Integer[] {Integer.parseInt(codRequisicao)};
		confAutomatica.getString(COD_USUARIO_CONFERENCIA_AUTOMATICA);
		for(Integer multiguia : multiguias) { 
			Registro exameSeparado = dao.localizarExameRequisicao(codFilial, multiguia.toString(), exameRede);
			if (exameSeparado != null) {
				retorno.add(exameSeparado);
				listaFilial.add(codFilial);
				listaRequisicao.add(codRequisicao);
			}
			// When the exam has an associated exam in this guide, each split parent is looked up
			// and its row added to the list.
			if(dao.buscarDadosExameAssociado(codFilial, multiguia.toString(), exameRede)) {
				List<ExameDesmembrado> listaExamesPai = dao.pesquisarExamesDesmembrados(codFilial, multiguia.toString(), String.valueOf(codigoLabExterno), exameRede.getExaCodigo(), exameRede.getMcoCodigo());
				for(ExameDesmembrado pai : listaExamesPai) {
					// exameRede is temporarily switched to the parent's exam and material for the
					// lookup. Both are put back right after it.
					String codigoEvtevexTemp = exameRede.getExaCodigo();
					String materialEvtevexTemp = exameRede.getMcoCodigo();
					exameRede.setExaCodigo(pai.getCodigoExame());
					exameRede.setMcoCodigo(String.valueOf(pai.getCodigomaterial()));
					Registro reg = dao.localizarExameRequisicao(codFilial, multiguia.toString(), exameRede);
					exameRede.setExaCodigo(codigoEvtevexTemp);
					exameRede.setMcoCodigo(materialEvtevexTemp);
					if(reg!=null) {
						// The row is rewritten to the parent's first child: its exam code and lab
						// XML come from that child. examePai and exameFilho are what
						// processarRetorno later uses to tell parent/child rows apart.
						reg.setValor("exa_codigo", pai.getFilhos().get(0).getCodigoExame());
						reg.setValor("ele_xmllabexterno", pai.getFilhos().get(0).getXmlLabExterno());
						reg.setValor("examePai", pai.getCodigoExame());
						reg.setValor("exameFilho", pai.getFilhos().get(0).getCodigoExame());
						exameRede.setExaCodigo(codigoEvtevexTemp);
						retorno.add(reg);
						listaFilial.add(codFilial);
						listaRequisicao.add(codRequisicao);	
					}
				}
			}	
		}
		// An exam with no row in any guide is reported once as NAO_LOCALIZADO. The caller then has
		// nothing to iterate for it.
		if (retorno.isEmpty()) {
			setTextoInformacoes("Requisição não encontrada", false);
			adicionarAoModeloRelatorio(codFilial, codRequisicao, exameRede, Situacao.NAO_LOCALIZADO);
		}
		return retorno;
	}

	/**
	 * If the requisition has exam codes and the reply's exam code is not among them, the exam is
	 * mapped to its split parent, so the report names an exam the requisition really holds. The
	 * check is a substring match on the code string. An SQL error is shown, and the line is still
	 * added with the unmapped codes.
	 */
	private void adicionarAoModeloRelatorio(String codFilial, String codRequisicao, RespostaRedeWSExame exameRede, Situacao situacao) {
		String exa = exameRede.getExaCodigo();
		String mco = exameRede.getMcoCodigo();
		if(!Funcoes.textoVazio(exa) && !Funcoes.textoVazio(mco)) {
			String exames = "";
			Statement st = Conexao.getStatement();
			try {
				exames = BDUtil.getCodigoExames(codFilial, codRequisicao, st);

				if(!Funcoes.textoVazio(exames) && !exames.contains(exa)){
					ExameDesmembrado pai = getExamesDesmembrados(codFilial, codRequisicao,  String.valueOf(codigoLabExterno), exa, mco);
					if(pai!=null) {
						exa = pai.getCodigoExame();
						mco = String.valueOf(pai.getCodigomaterial());
					}
				}
			} catch (SQLException e) {
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoRedeWS (1264)");
			} finally {
				Conexao.fecharStatement(st);
			}
		}
		RelatorioImportacaoResultadoUtil.adicionarAoModeloRelatorio(this, codigoLabExterno, modeloRelatorio, codFilial, codRequisicao, exa, Integer.parseInt(mco), situacao.descricao);
	}
	
	/**
	 * Empty: the constructor hides the file import button, and importing runs only through
	 * importarResultadoWs.
	 */
	@Override
	protected void importarResultado() {
	}
	
	public static long getModuloAcesso() {
		return 904000201L;
	}
}
