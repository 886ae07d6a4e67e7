package evtevex.laboratorio.recepcao;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadraoBean;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.laboratorio.exportacao.thread.ExportaWeb;
import evtevex.laboratorio.recepcao.caixa.Caixa;
import evtevex.laboratorio.recepcao.caixa.CaixaListener;
import evtevex.laboratorio.recepcao.util.EstornoCaixaListener;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.interfaceamento.ExportarInterface;
import evtevex.model.bean.recepcao.AgendamentoBean;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.recepcao.ExameRequisicaoVO;
import evtevex.model.vo.recepcao.RequisicaoVO;
import evtevex.service.recepcao.AgendamentoService;
import evtevex.service.recepcao.RequisicaoService;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class Agendamento extends FrmCadPadraoBean implements ActionListener, LabelDataAgendaListener, ComponentListener, AdjustmentListener, EstornoCaixaListener, CaixaListener {

	private final JLabel labelVlrRequisicao = new JLabel();
	private AgendamentoBean agendamentoBeanTemp = null;
	private List<ExameRequisicaoVO> exameRequisicaoVOsAgendados = new ArrayList<ExameRequisicaoVO>();
	private List<DadosAdicionais> dadosAdicionaisExames = new ArrayList<DadosAdicionais>();
	private Caixa caixa = new Caixa(this);
	/**
	 * Finalizes the globally selected scheduling. It runs the requisition and each multiguia
	 * requisition through the same steps, records the scheduling as "F", optionally queues web
	 * export, saves payment, then calls arquivaSQL. Any exception goes to anulaSQL and an error
	 * message instead.
	 */
	public void finalizarAgendamento() {

		if (RepresentacaoAgendamento.agendamentoSelecionado == null) {
			Funcoes.mensagem(this, "Nenhum agendamento selecionado.",
					JOptionPane.WARNING_MESSAGE);
			return;
		}

		UsuarioVO usuario = new UsuarioVO();
		usuario.setCodigo(Variaveis.login);
		RequisicaoVO reqAux = null;
		try {
			RequisicaoService serviceRequisicao = new RequisicaoService();
			reqAux = RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento().getRequisicao();

			// validarSaldoDevedor runs before the dialog, so a throw here lands in the catch. The
			// user is still asked to edit the requisition afterwards, because reqAux is already
			// set.
			validarSaldoDevedor(reqAux);
			DialogDataHoraColeta dialog = new DialogDataHoraColeta(Laboratorio.getInstancia(),agendamentoBeanTemp);
			dialog.setVisible(true);
			// Cancelling the date/time dialog returns before any write. This also skips the
			// refresh and the edit prompt at the end of the method.
			if (!dialog.getOK()) {
				return;
			}

			serviceRequisicao.finalizarAgendamentoRequisicaoSemCommit(reqAux.getFilial().getCodigo().toString(), reqAux.getCodigo().toString(), this.exameRequisicaoVOsAgendados, Variaveis.login);
			serviceRequisicao.marcarOrigemRequisicaoAgendamentoSemCommit(reqAux.getFilial().getCodigo().toString(), reqAux.getCodigo().toString(),true);
			serviceRequisicao.atualizaDatasAgendamentoFinalizadoSemCommit(reqAux.getFilial().getCodigo().toString(), reqAux.getCodigo().toString(),Calendar.getInstance().getTime());

            this.atualizarDadosExameRequisicao(dadosAdicionaisExames);

			// Each multiguia requisition is finalized with the same scheduled-exam list as the
			// main one.
			Integer[] mult = RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento().getRequisicao().getRequisicoesMultiguia();
			if (mult != null) {
				for (Integer req : mult) {
					serviceRequisicao.finalizarAgendamentoRequisicaoSemCommit(reqAux.getFilial().getCodigo().toString(), req.toString(), this.exameRequisicaoVOsAgendados, Variaveis.login);
					serviceRequisicao.marcarOrigemRequisicaoAgendamentoSemCommit(reqAux.getFilial().getCodigo().toString(), req.toString(),true);
					serviceRequisicao.atualizaDatasAgendamentoFinalizadoSemCommit(reqAux.getFilial().getCodigo().toString(), req.toString(),Calendar.getInstance().getTime());
				}
			}

			// These fields change only in memory until gravaAutoCopiaSemCommit persists the
			// scheduling.
			RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento().setSituacao("F");
			RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento().setDataHoraFinalizado(new Date());
			RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento().setUsuarioFinalizado(usuario);


			new AgendamentoService().gravaAutoCopiaSemCommit(RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento(),1,Variaveis.filialPadrao,null);

			this.atualizarDadosAgendas();

			// Interface files are created only when this parameter is 0, once for the main
			// requisition and once per multiguia code.
			if (ParametrosGerais.getExportarInterface() == 0) {

				ExportarInterface.criaInterface(reqAux.getFilial().getCodigo().toString(), reqAux.getCodigo().toString(), "agendamento");
				if (reqAux.getRequisicoesMultiguia() != null) {
					for (Integer req : reqAux.getRequisicoesMultiguia()) {
						ExportarInterface.criaInterface(reqAux.getFilial().getCodigo().toString(), String.valueOf(req), "agendamento");
					}
				}

			}

			String[] comandoExameRequisicao;
			Statement st =  Conexao.getStatement();
			StringBuilder buf = new StringBuilder();
			buf.append("select req_total from requisicao where fil_codigo = ").append(reqAux.getFilial().getCodigo());
			buf.append(" and req_codigo = ").append(reqAux.getCodigo());
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			// This stays "0.0" when the requisition row is not found.
			String valorRequisicao = "0.0";
			if (rs.next()) {
				valorRequisicao = rs.getString("req_total");
			}
			if(this.isEnviarWeb(reqAux.getCodigo())) {
				String codigoBaseWeb = ExportaWeb.getCodigoBaseWeb(st,reqAux.getFilial().getCodigo().toString());
				// Web fields are alternating name/value pairs. A missing coleta is sent as the
				// text "null", while a missing birth date is sent as an empty string.
				comandoExameRequisicao = new String[] { 
						"codigoBase", codigoBaseWeb, 
						"codigoRequisicao",	IntegracaoUtil.formataCodigoRequisicao(reqAux.getFilial().getCodigo().toString(),reqAux.getCodigo().toString(),st), 
						"dataRequisicao", Funcoes.formataData(reqAux.getData()), 
						"horaRequisicao", reqAux.getHora().toString(), 
						"destinoRequisicao", StringUtil.testaTamanhoString(reqAux.getDestino().getDescricao(), 80), 
						"coletaRequisicao", reqAux.getColeta() != null ? reqAux.getColeta().getDescricao() : "null", 
					    "codigoConvenioRequisicao", reqAux.getConvenio().getCodigo().toString(), 
						"idadeRequisicao", reqAux.getIdade() + " " + Tipos.tipoIdade(reqAux.getAnoMes()),
						"dataNascimentoRequisicao",	reqAux.getPaciente().getDataNascimento() != null ? Funcoes.formataData(reqAux.getPaciente().getDataNascimento()) : "",
						"senhaRequisicao", reqAux.getSenhaWeb(), 
						"conselhoMedicoRequisicao",	reqAux.getMedico().getConselho(), 
						"crmMedicoRequisicao", reqAux.getMedico().getCrm(), 
						"ufMedicoRequisicao", reqAux.getMedico().getUf(), 
						"valorPagoRequisicao", Funcoes.limpaDecimal(reqAux.getTotalPago()), 
						"valorRequisicao", Funcoes.limpaDecimal(valorRequisicao), 
						"codigoPacienteRequisicao", reqAux.getPaciente().getCodigo().toString(), 
						"dadosCabecalhoRequisicao",RecepcaoUtil.mapToStringPHP(RecepcaoUtil.getHashDadosCabecalho(reqAux.getFilial().getCodigo().toString(), reqAux.getCodigo().toString())), 
						"codigoDestinoRequisicao", reqAux.getDestino().getCodigo(), 
						"entidadeRequisicao", "null", 
						"resultadoPdfRequisicao", "",
						"dataRecebimentoProdutoRequisicao", "null",
						"dataColetaProdutoRequisicao", "null",
						"horaRecebimentoProdutoRequisicao", "null",
						"horaColetaProdutoRequisicao", "null",
						"descricaoProdutoRequisicao", "null",
						"numeroLoteProdutoRequisicao", "null",
						"lacreProdutoRequisicao", "null"
						};
				DBUtil.insereExportaWebGerarResultadoPDF(this.getCodigoFilial(),st, "requisicao", "I",true,true, comandoExameRequisicao);
				if (reqAux.getRequisicoesMultiguia() != null) {
					for (Integer req : reqAux.getRequisicoesMultiguia()) {
						HashMap<String, Object> chave = new HashMap<String, Object>();
						chave.put("fil_codigo",reqAux.getFilial().getCodigo());
						chave.put("req_codigo",req);
						RequisicaoVO reqMult = (RequisicaoVO) new RequisicaoService().getVO(chave);
						codigoBaseWeb = ExportaWeb.getCodigoBaseWeb(st,reqMult.getFilial().getCodigo().toString());
						comandoExameRequisicao = new String[] {
								"codigoBase", codigoBaseWeb,
								"codigoRequisicao",	IntegracaoUtil.formataCodigoRequisicao(reqMult.getFilial().getCodigo().toString(),reqMult.getCodigo().toString(),st),
								"dataRequisicao", Funcoes.formataData(reqMult.getData()),
								"horaRequisicao", reqMult.getHora().toString(),
								"destinoRequisicao", StringUtil.testaTamanhoString(reqMult.getDestino().getDescricao(),80),
								"coletaRequisicao", reqMult.getColeta() != null ? reqMult.getColeta().getDescricao() : "null", 
							    "codigoConvenioRequisicao", reqMult.getConvenio().getCodigo().toString(),
								"idadeRequisicao", reqMult.getIdade() + " " + Tipos.tipoIdade(reqMult.getAnoMes()),
								"dataNascimentoRequisicao",	reqAux.getPaciente().getDataNascimento() != null ? Funcoes.formataData(reqMult.getPaciente().getDataNascimento()) : "", 
								"senhaRequisicao", reqMult.getSenhaWeb(),
								"conselhoMedicoRequisicao",	reqMult.getMedico().getConselho(),
								"crmMedicoRequisicao", reqMult.getMedico().getCrm(),
								"ufMedicoRequisicao", reqMult.getMedico().getUf(),
								"valorPagoRequisicao", Funcoes.limpaDecimal(reqMult.getTotalPago()),
								"valorRequisicao", Funcoes.limpaDecimal(valorRequisicao),
								"codigoPacienteRequisicao", reqMult.getPaciente().getCodigo().toString(),
								"dadosCabecalhoRequisicao",RecepcaoUtil.mapToStringPHP(RecepcaoUtil.getHashDadosCabecalho(reqMult.getFilial().getCodigo().toString(), reqMult.getCodigo().toString())),
								"codigoDestinoRequisicao", reqMult.getDestino().getCodigo(),
								"entidadeRequisicao", "null",
								"resultadoPdfRequisicao", "",
								"dataRecebimentoProdutoRequisicao", "null",
								"dataColetaProdutoRequisicao", "null",
								"horaRecebimentoProdutoRequisicao", "null",
								"horaColetaProdutoRequisicao", "null",
								"descricaoProdutoRequisicao", "null",
								"numeroLoteProdutoRequisicao", "null",
								"lacreProdutoRequisicao", "null"
						};
						DBUtil.insereExportaWebGerarResultadoPDF(this.getCodigoFilial(), st, "requisicao", "I", true, true, comandoExameRequisicao);
					}
				}
				this.exportaExamesWebAgendamento(reqAux.getCodigo(), reqAux.getFilial().getCodigo().toString(), codigoBaseWeb);
			}

			this.salvarInformacoesPagamento();


			// The entry date is recorded from agendamentoBeanTemp's requisition, then reloaded and
			// recorded for each multiguia code.
			serviceRequisicao.gravaMaiorDataEntregaSemCommit(this.agendamentoBeanTemp.getRequisicao());
			if (reqAux.getRequisicoesMultiguia() != null) {
				for (Integer req : reqAux.getRequisicoesMultiguia()) {
					HashMap<String, Object> chaves = new HashMap<String, Object>();
					chaves.put("fil_codigo", reqAux.getFilial().getCodigo());
					chaves.put("req_codigo", req);
					RequisicaoVO requisicaoVO = (RequisicaoVO) new RequisicaoService().getVO(chaves);
					serviceRequisicao.gravaMaiorDataEntregaSemCommit(requisicaoVO);
				}
			}

			// Every SemCommit write above, and any failure in the payment step, must come before
			// this call. A throw anywhere earlier reaches anulaSQL instead.
			Conexao.arquivaSQL();
			// Printing runs after arquivaSQL, but an exception here still reaches the catch and
			// its anulaSQL call.
			this.impressaoAutomatica(agendamentoBeanTemp.getRequisicao(),this.todosExamesFaltaMaterial(agendamentoBeanTemp.getRequisicao()), false, true);

		} catch (Exception e) {
			try {
				// Failures of anulaSQL are swallowed so the original error is the one reported.
				Conexao.anulaSQL();
			} catch (Exception ex) {
			}
			ErrorLogger.mostraMensagem(this, "Não foi possível finalizar agendamento.\n" + e.getMessage(), e.getStackTrace());
		}

		// Runs after both success and failure, but not after the early returns.
		RepresentacaoAgendamento.agendamentoSelecionado.montaRepresentacao();
		// reqAux is null only if the failure happened before it was read, so no requisition exists
		// to offer for editing.
		if (reqAux != null) {
			int resp = Funcoes.mensagem(this, "Deseja editar a requisição?",	4, true);
			if (resp == JOptionPane.YES_OPTION) {
				this.editarRequisicao();
			}
		}
	}

	/**
	 * True only when a destination row joined to this requisition has des_enviarweb set. The
	 * condition on b.req_codigo drops unmatched rows, and no row or an SQLException gives false.
	 */
	private boolean isEnviarWeb(Integer codigo) {
		boolean destinoEnviaWeb = false;
		Statement st = Conexao.getStatement();
		StringBuilder buf = new StringBuilder();
		buf.append("select des_enviarweb from destino a ");
		buf.append("left join requisicao b on a.fil_codigo = b.fil_codigo and a.des_codigo = b.des_codigo ");
		// The branch code comes from getCodigoFilial(), not from the requisition. A non-numeric
		// value throws here, outside the try.
		buf.append("where a.fil_codigo = ").append(Integer.parseInt(getCodigoFilial()));
		buf.append(" and b.req_codigo = ").append(codigo);
		try {
			ResultSet rs = Conexao.executeQuery(st,buf.toString());
			if (rs.next()) {
				destinoEnviaWeb = rs.getBoolean("des_enviarweb");
			} else {
				return false;
			}

		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
		return destinoEnviaWeb;
	}

	/**
	 * Sends one requisicaoexame insert per scheduled exam, keyed by that exam's own requisition
	 * code. Errors are shown but not rethrown, so finalization continues.
	 */
	private void exportaExamesWebAgendamento(Integer reqCodigo, String filial, String codigoBaseWeb) {
		Statement st = Conexao.getStatement();
		try {
			for (ExameRequisicaoVO exame : this.exameRequisicaoVOsAgendados) {
				ArrayList<String> list = new ArrayList<String>();
				list.add("codigoBase");list.add(codigoBaseWeb);
				list.add("codigoRequisicao");String requisicaoCodigo = IntegracaoUtil.formataCodigoRequisicao(filial, exame.getRequisicao().toString(),st); list.add(requisicaoCodigo);
				list.add("codigoExameRequisicao");list.add(exame.getExame().getCodigo());
				list.add("situacaoExameRequisicao");list.add(exame.getSituacao());
				list.add("materialExameRequisicao");list.add(exame.getMaterial().getCodigo().toString());
				list.add("descricaoMaterialExameRequisicao");list.add(exame.getMaterial().getDescricao());
				// The label collection date is used when present; otherwise the date to collect is
				// used. Line 257 applies the same rule to the time.
				list.add("dataColetaExameRequisicao");list.add(Funcoes.formataData("dd/MM/yyyy",exame.getDataEtiquetaColeta() == null ? exame.getDataColetar() : exame.getDataEtiquetaColeta()));
				list.add("horaColetaExameRequisicao");list.add(Funcoes.formataHora(exame.getDataEtiquetaColeta() == null ? exame.getDataColetar() : exame.getDataEtiquetaColeta(),false));
				list.add("paginaExameRequisicao");list.add("null");
				list.add("ordemExameRequisicao");list.add("null");
				list.add("assinaturaExameRequisicao");list.add("");
				list.add("nomeAssinaturaExameRequisicao");list.add("");
				list.add("resultadoExameRequisicao");list.add("");
				list.add("dataEnvioExameRequisicao");list.add("current_timestamp");
				list.add("resultadoTextoExameRequisicao");list.add("");
				// Two trailing "null" entries follow the name/value pairs.
				list.add("null");
				list.add("null");
				String comandoExameRequisicao[] = list.toArray(new String[list.size()]);
				DBUtil.insereExportaWebGerarResultadoPDF(this.getCodigoFilial(),st, "requisicaoexame", "I", false, false, comandoExameRequisicao);
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this,e.getMessage(),e.getStackTrace());
		}

	}

	/**
	 * Payment data is written only when the cash dialog reported OK. The requisition is updated
	 * first, then the web export, then the cash values.
	 */
	private void salvarInformacoesPagamento() {
		if (caixa.isOK()) {
			this.atualizaDadosPagamentoRequisicao();
			this.atualizaDadosExportaWeb();
			this.atualizaValoresCaixa();
		}
	}

	/**
	 * NumberFormatException from a non-numeric requisition code is caught here with other errors
	 * and shown. It does not abort finalization.
	 */
	private void atualizaValoresCaixa() {
		try {
			caixa.gravarValores(this.getCodigoFilial(),Long.valueOf(caixa.getCodigoRequisicao()),false,true);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this,e.getMessage(),e.getStackTrace(),"EntregaResultado (961)");
		}
	}

	/**
	 * Queues an update ("A") using the global codigoBaseWeb and the cash totals. Only SQLException
	 * is caught; any other exception propagates to finalizarAgendamento and triggers anulaSQL.
	 */
	private void atualizaDadosExportaWeb() {
		Statement st =  Conexao.getStatement();
		try {
			String[] comandoExameRequisicao = new String[] { "codigoBase",Variaveis.codigoBaseWeb, "codigoRequisicao",IntegracaoUtil.formataCodigoRequisicao(this.getCodigoFilial(),this.labelVlrRequisicao.getText(),st), "valorRequisicao", Funcoes.limpaDecimal(String.valueOf(caixa.getValorTotal())), "valorPagoRequisicao", Funcoes.limpaDecimal(String.valueOf(caixa.getValorRecebido())) };
			DBUtil.insereExportaWeb(this.getCodigoFilial(),st, "requisicao", "A", false, comandoExameRequisicao);
		} catch (SQLException e) {
			ErrorLogger.mostraMensagem(this,e.getMessage(),e.getStackTrace(),"EntregaResultado (962)");
		}
	}
}
