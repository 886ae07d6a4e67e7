package evtevex.laboratorio.recepcao;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.padroes.FrmCadPadraoBean;
import evtevex.laboratorio.GlassPaneMensagem;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.exportacao.thread.ExportaSMS;
import evtevex.laboratorio.recepcao.caixa.CaixaListener;
import evtevex.laboratorio.recepcao.requisicao.AbrirAgendamento;
import evtevex.laboratorio.recepcao.util.EstornoCaixaListener;
import evtevex.laboratorio.util.EmailUtil;
import evtevex.laboratorio.util.PushUtil;
import evtevex.laboratorio.util.SMSUtil;
import evtevex.laboratorio.util.TipoPush;
import evtevex.laboratorio.util.TipoWhatsapp;
import evtevex.laboratorio.util.WhatsAppUtil;
import evtevex.model.bean.cadastro.SalaAtendimentoBean;
import evtevex.model.bean.recepcao.AgendamentoBean;
import evtevex.model.bean.recepcao.AgendamentoExameRequisicaoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.recepcao.ExameRequisicaoVO;
import evtevex.model.vo.recepcao.RequisicaoVO;
import evtevex.service.recepcao.AgendamentoService;
import evtevex.service.recepcao.RequisicaoService;
import evtevex.servidor.Cliente;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class Agendamento extends FrmCadPadraoBean implements ActionListener, LabelDataAgendaListener, ComponentListener, AdjustmentListener, EstornoCaixaListener, CaixaListener{
	
	/**
	 * Parsed from a string because the literal 0200400101 would be read by Java as octal; parsing
	 * keeps the decimal value 200400101.
	 */
	private static final long ACESSO_INCLUIR = Long.parseLong("0200400101");
	private static final long ACESSO_INCLUIR_DIFERENCIADO = Long.parseLong("0200400107");
	
	private JPanel panelBotoesDireita = null;
	
	private final JButton buttonNovo = ComponenteFactory.novoJButton("Novo", 'N', this);
	
	private String senhaGerada;
	
	private final JComboBox comboSalas = new JComboBox();
	
	private JPopupMenu popNovo = new JPopupMenu();
	private JMenuItem itemNovoNormal = new JMenuItem("Agendamento no horário selecionado");
	private boolean podeFechar = true;
	private DadosConvenios convenio;
	private AbrirAgendamento janela = null;
	private ArrayList<ExameRequisicaoVO> exameSelecionado;
	
	/**
	 * Records the scheduling notification for each channel the branch has enabled in
	 * filiais_postocoleta.
	 */
	private void enviarNotificacoes(RequisicaoVO requisicao) throws Exception
	{
		Statement statement = Conexao.getStatement();
		Statement statement2 = Conexao.getStatement();
		
		StringBuilder buf = new StringBuilder();
		buf.append("select fil_enviaremail, fil_enviarsms, fil_enviarpushapp, fil_enviarwhatsapp ");
		buf.append(" from filiais_postocoleta a ");
		buf.append(" where a.fil_codigo = ");
		buf.append(this.getCodigoFilial());
		ResultSet rsEmailSms = Conexao.executeQuery(statement, buf.toString());
		
		// All four channels default to on, so a branch with no row in filiais_postocoleta still
		// gets every notification logged.
		boolean enviarEmail = true;
		boolean enviarSms = true;
		boolean enviarPush = true;
		boolean enviarWhatsapp = true;
		
		if (rsEmailSms.next())
		{
			enviarEmail = rsEmailSms.getBoolean("fil_enviaremail");
			enviarSms = rsEmailSms.getBoolean("fil_enviarsms");
			enviarPush = rsEmailSms.getBoolean("fil_enviarpushapp");
			enviarWhatsapp = rsEmailSms.getBoolean("fil_enviarwhatsapp");
		}
		
		if (enviarSms)
		{
			SMSUtil.criaLogSmsComDadosRequisicao(this.getCodigoFilial(), requisicao.getCodigo().toString(), ExportaSMS.TipoSMS.AGENDAMENTO,
					statement, statement2, ParametrosGerais.getTipoIntegracao(), ParametrosGerais.getDigitosTuboFilial(), 
					ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.isOcultarApenasFaturamento(), false, 
					ParametrosGerais.getConferencia());
		}
		
		if (enviarEmail)
		{
			EmailUtil.criaLogEmail(this.getCodigoFilial(), requisicao.getCodigo().toString(),
					null, EmailUtil.TipoEmail.AGENDAMENTO, statement, ParametrosGerais.getTipoIntegracao(),
					ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(),
					Variaveis.codigoBaseWeb, Variaveis.login, Variaveis.tipoFilialPadrao);
		}
		
		if (enviarPush)
		{
			PushUtil.criaLogPushComDadosRequisicao(this.getCodigoFilial(), requisicao.getCodigo().toString(), TipoPush.AGENDAMENTO, statement, statement2,
					ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.getTipoIntegracao(),
					ParametrosGerais.getConferencia());
		}
		
		// The web base lookup reuses statement, so it runs after the SMS, e-mail and push calls
		// have finished with it.
		if (enviarWhatsapp)
		{
			WhatsAppUtil.criaLogWhatsappComDadosRequisicao(this.getCodigoFilial(), requisicao.getCodigo().toString(), TipoWhatsapp.AGENDAMENTO, statement, statement2,
					ParametrosGerais.getConferencia(), ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(),
					ParametrosGerais.getTipoIntegracao(), DBUtil.buscaBaseWeb(statement, this.getCodigoFilial()));
		}
		
		Conexao.fecharStatement(statement, statement2);
	}
	
	/**
	 * Every write here uses a SemCommit variant; Conexao.arquivaSQL at the end makes them
	 * permanent together.
	 */
	private void salvaAgendamentoExameRequisicao(ArrayList<AgendamentoExameRequisicaoBean> agendamentoExameRequisicao, RequisicaoService requisicaoService, RequisicaoVO requisicao, FilialVO filial, AgendamentoBean agendamento) throws Exception,
			SQLException {
		Integer[] mult = requisicao.getRequisicoesMultiguia();
		// The copy is saved before the exam rows, which all carry agendamento.getCodigo().
		new	AgendamentoService().gravaAutoCopiaSemCommit(agendamento, 0,Variaveis.filialPadrao, null);
		for (int i=0; i< requisicao.getExames().size();i++)
		{
			ExameRequisicaoVO exameRequisicaoVO = requisicao.getExames().get(i);
			AgendamentoExameRequisicaoBean agendamentoExameRequisicaoBean = new AgendamentoExameRequisicaoBean();
			agendamentoExameRequisicaoBean.setFilial(filial);
			agendamentoExameRequisicaoBean.setCodigo(agendamento.getCodigo());
			agendamentoExameRequisicaoBean.setRequisicao(requisicao.getCodigo());
			agendamentoExameRequisicaoBean.setExame(exameRequisicaoVO.getExame().getCodigo());
			agendamentoExameRequisicaoBean.setMaterial(exameRequisicaoVO.getMaterial().getCodigo());

			agendamentoExameRequisicao.add(agendamentoExameRequisicaoBean);
			
			new AgendamentoService().insertAgendamentoExame(agendamentoExameRequisicaoBean,agendamento.getCodigo(),Variaveis.filialPadrao, null);
		}
		// A requisition built by buscaRequisicao always has a non-null array here, possibly empty,
		// in which case this loop runs zero times.
		if (mult != null) { 
			for (int i=0; i< requisicao.getExamesMultiguia().size();i++)
			{
				ExameRequisicaoVO exameRequisicaoVO = requisicao.getExamesMultiguia().get(i);
				AgendamentoExameRequisicaoBean agendamentoExameRequisicaoBean = new AgendamentoExameRequisicaoBean();
				agendamentoExameRequisicaoBean.setFilial(filial);
				agendamentoExameRequisicaoBean.setCodigo(agendamento.getCodigo());
				// Multiguia rows keep their own requisition code, not the main requisition's.
				agendamentoExameRequisicaoBean.setRequisicao(exameRequisicaoVO.getRequisicao());
				agendamentoExameRequisicaoBean.setExame(exameRequisicaoVO.getExame().getCodigo());
				agendamentoExameRequisicaoBean.setMaterial(exameRequisicaoVO.getMaterial().getCodigo());
				agendamentoExameRequisicao.add(agendamentoExameRequisicaoBean);
				new AgendamentoService().insertAgendamentoExame(agendamentoExameRequisicaoBean,agendamento.getCodigo(),Variaveis.filialPadrao, null);
			}
		}
		agendamento.setAgendamentoExameRequisicaoBean(agendamentoExameRequisicao);
		requisicaoService.atualizarSituacaoExamesSemResultadoSemCommit(agendamento, "F");
		if (!Funcoes.objectIsNull(mult)) {
			// The shared agendamento has its requisition code swapped to each multiguia code so
			// the same update runs once per guide, then the original code is restored for the
			// caller.
			int codigoRequisicaoAgendada = agendamento.getRequisicao().getCodigo();
			for (Integer codigoRequisicao : mult) {				
				agendamento.getRequisicao().setCodigo(codigoRequisicao);
				requisicaoService.atualizarSituacaoExamesSemResultadoSemCommit(agendamento, "F");
			}
			agendamento.getRequisicao().setCodigo(codigoRequisicaoAgendada);
		 }
		
		requisicaoService.marcarOrigemRequisicaoAgendamentoSemCommit(requisicao.getFilial().getCodigo().toString(), requisicao.getCodigo().toString(), false);
		
		if (mult != null) {
			for (int i=0; i<mult.length; i++) {
				requisicaoService.marcarOrigemRequisicaoAgendamentoSemCommit(requisicao.getFilial().getCodigo().toString(), mult[i].toString(), false);
			}
		}
		
		Conexao.arquivaSQL();
	}
	
	/**
	 * Returns null whenever the booking is abandoned; the selected slot is released on cancel and
	 * when no requisition is found or created.
	 */
	private RequisicaoVO buscaRequisicao(GlassPaneMensagem glassPaneMensagem, Date dataHoraSelecionada, SalaAtendimentoBean salaBean, boolean isDiferenciado) {
		int resp = JOptionPane.showOptionDialog(this,"Deseja criar uma nova requisição ou utilizar uma requisição já cadastrada?",
					"Requisição a ser agendada",JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE,
		ImagemUtils.carregaImagemEvtevex("dialog_question.gif"),new String[] { "Criar nova requisição", "Usar requisição existente","Cancelar" }, "Criar nova requisição");
		RequisicaoVO requisicao = null;
		if (resp == JOptionPane.YES_OPTION) { // Criar nova requisição
			AbrirRequisicao janela = new AbrirRequisicao((Frame) getTopLevelAncestor(), glassPaneMensagem, true, "A", dataHoraSelecionada);
			janela.novaRequisicao();
			
			// A generated password is handed to the new requisition and its button locked, so it
			// cannot be replaced there.
			if (!Funcoes.textoVazio(senhaGerada)) {
				janela.requisicao.utilizarSenha(Variaveis.retornoAtendimentoPainelSenhas);
				janela.requisicao.desabilitaButtonSenha();
			}
				
			janela.setVisible(true);
			
			// An empty return key means the requisition window was cancelled, so the held slot is
			// freed.
			if (janela.requisicao == null || janela.requisicao.getRetornoParaPesquisa() == null || Funcoes.textoVazio(janela.requisicao.getRetornoParaPesquisa())){ //requisicao cancelada
				Cliente.getInstancia().liberaHorario(salaBean.getCodigo(), dataHoraSelecionada);
				return null;
			}
			HashMap<String, Object> chave = new HashMap<String, Object>();
			chave.put("fil_codigo",Integer.parseInt(Variaveis.filialPadrao));
			
			chave.put("req_codigo", Integer.parseInt(janela.requisicao.getRetornoParaPesquisa()));
			
			// The password is consumed by the new requisition and must not carry over to the next
			// booking.
			removeSenha();
			senhaGerada = null;			
			try {
				// The session connection is switched on only for this load.
				Conexao.setSessaoConexao(true);
				requisicao = (RequisicaoVO)new RequisicaoService().getVO(chave);
				Conexao.setSessaoConexao(false);
			} catch (ThreadDaoException e2) {
				ErrorLogger.mostraMensagem(this, "Não foi possível carregar dados da requisição.\n"
						+ e2.getMessage(), e2.getStackTrace());
				return null;
			}
		} else if (resp == JOptionPane.NO_OPTION) {
			
			requisicao = (RequisicaoVO) new RequisicaoService().pesquisaRequisicoesAgendamentoVO(Laboratorio.getInstancia(), new RequisicaoVO(), "Pesquisando requisições", false);
			if (requisicao != null) {
				requisicao.setSenhaChamada(senhaGerada);
				JanelaSelecionaExameAgendamento dialog = JanelaSelecionaExameAgendamento.novaInstancia(Laboratorio.getInstancia(), requisicao);
				dialog.setVisible(true);
				if (dialog.getOK()) {
					exameSelecionado = dialog.getExameSelecionado();
					// Confirming with no exams selected ends the booking with no requisition.
					if (exameSelecionado.size() == 0) {
						podeFechar = true;
						return null;
					}
				} else if (dialog.getCancelado()) {
					dialog.setVisible(false);
					podeFechar = true;
					return null;
				}
				try {
					int agendamentoVO = new AgendamentoService().pesquisaAgendamento(requisicao);
					
					if (agendamentoVO > 0) {
						// When the requisition is already scheduled, answer 1 restarts novo()
						// instead of adding to it.
						int resultadoPergunta = Funcoes.mensagem(this, "Já existe agendamento para a requisição selecionada. Deseja adicionar?", 4);
						if (resultadoPergunta == 1) {
							novo();
							return null;
						}
					}					
				} catch (Exception e) {
					ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível pesquisar agendamento", e.getStackTrace());
					return null;
				}
				
				List<Integer> requisicoesMultiguia = extrairRequisicoes(exameSelecionado);
				
				ArrayList<ExameRequisicaoVO> exameMultiGuia = new ArrayList<ExameRequisicaoVO>();
				ArrayList<ExameRequisicaoVO> exame = new ArrayList<ExameRequisicaoVO>();

				// Exams of the parent requisition stay as its exams; the rest become multiguia.
				// Example: parent 10 with selected exams from 10, 10 and 12 gives two exams, one
				// multiguia exam and requisicoesMultiguia {12}.
				Integer reqPai = requisicao.getCodigo();
				for (ExameRequisicaoVO exameSel : exameSelecionado) {
					if (exameSel.getRequisicao().equals(reqPai)) {
						exame.add(exameSel);
					} else {
						exameMultiGuia.add(exameSel);
					}					
				}

				requisicao.setExames(exame);
				requisicoesMultiguia = extrairRequisicoes(exameMultiGuia);
				requisicao.setRequisicoesMultiguia(listOfIntegerToArray(requisicoesMultiguia));
				requisicao.setExamesMultiguia(exameMultiGuia);

			} else {
				Cliente.getInstancia().liberaHorario(salaBean.getCodigo(), dataHoraSelecionada);
			}
		} else {
			// Cancel re-enables Novo before releasing the slot.
			buttonNovo.setEnabled(true);
			Cliente.getInstancia().liberaHorario(salaBean.getCodigo(), dataHoraSelecionada);
			return null;
		}
		return requisicao;
	}
	
	private Integer[] listOfIntegerToArray(List<Integer> lista) {
		Integer[] array = new Integer[lista.size()];
		return lista.toArray(array);
	}

	/**
	 * Distinct requisition codes in first-seen order; a null list gives an empty list. Example:
	 * exams from 12, 10, 12 give [12, 10].
	 */
	private List<Integer> extrairRequisicoes(ArrayList<ExameRequisicaoVO> listaExames) {
		ArrayList<Integer> requisicoes = new ArrayList<Integer>();
		if (!Funcoes.objectIsNull(listaExames)) {
			for (ExameRequisicaoVO exameReq : listaExames) {
				if (!requisicoes.contains(exameReq.getRequisicao())) {
					requisicoes.add(exameReq.getRequisicao());
				}
			}
		}
		return requisicoes;
	}
	
	/**
	 * True only when the row exists and req_excluida equals "t" in any case; an SQL error also
	 * yields false.
	 */
	private boolean isAgendamento(String filial, String requisicao) {
		StringBuilder buf = new StringBuilder();
		Statement st = Conexao.getStatement();
		try {
			buf.append("select req_excluida from requisicao");
			buf.append(" where fil_codigo = ").append(Integer.parseInt(filial));
			buf.append(" and req_codigo = ").append(Integer.parseInt(requisicao));
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			if (rs.next() && rs.getString("req_excluida").equalsIgnoreCase("t")) {
				return true;
			} else {
				return false;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			Conexao.fecharStatement(st);
		}
	}
	
	public SalaAtendimentoBean getSalaAtendimento() { 
		return (SalaAtendimentoBean)comboSalas.getSelectedItem();
	}
	
	/**
	 * Requires ACESSO_INCLUIR; without it nothing happens.
	 */
	@Override
	public void novo() {				
		if (Acesso.getAcesso(ACESSO_INCLUIR))
		{
			SalaAtendimentoBean sala = (SalaAtendimentoBean) comboSalas.getSelectedItem();
			
			// Goes straight to the normal booking when the user lacks differentiated access, no
			// room is selected or the room shows a counter.
			if (!Acesso.getAcesso(ACESSO_INCLUIR_DIFERENCIADO) || sala == null || sala.getApresentarContador())
			{
				itemNovoNormal.doClick();
			}
			else
			{
				// The popup opens above the button, 20 pixels per item; with two items it starts
				// 40 pixels higher.
				popNovo.show(panelBotoesDireita, buttonNovo.getX(), buttonNovo.getY() - popNovo.getComponentCount() * 20);
			}
		}
	}
	@Override
	public void excluir() {
		if (RepresentacaoAgendamento.agendamentoSelecionado == null)
		{
			Funcoes.mensagem(this, "Nenhum agendamento foi selecionado para exclusão", 2);
			return;
		}

		// Finalized ("F") schedulings cannot be removed.
		if (RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento().getSituacao().equals("F")) {
			Funcoes.mensagem(this, "O agendamento já foi finalizado e não pode ser excluído.", 2);
			return;
		}

		// Removal proceeds on any answer other than 1.
		if (Funcoes.mensagem(this, "Deseja excluir o agendamento selecionado?", 4) != 1) {
			
			try {
				RequisicaoService serviceRequisicao = new RequisicaoService();
				RequisicaoVO requisicao = RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento().getRequisicao();
				// The quota check is taken before anything is unlinked or cancelled.
				boolean isValidaCotaConvenio = validarCotaConvenio(requisicao.getFilial().getCodigo(), requisicao.getCodigo(), convenio);
				
				//se for a ultima requisicao agendada
				if (serviceRequisicao.getQuantidadeAgendamentos(requisicao.getFilial().getCodigo().toString(), requisicao.getCodigo().toString())==1 && requisicao != null && requisicao.getOrigemAgendamento()) {
					// With nothing paid and an answer other than 0, the requisition's exams are
					// marked excluded instead of being unlinked.
					if (!(requisicao.getTotalPago() > 0) && Funcoes.mensagem(this, "Deseja utilizar a requisição após a remoção do agendamento?", 4) != 0) {
						serviceRequisicao.marcarExamesRequisicaoExcluidos(requisicao.getFilial().getCodigo().toString(), requisicao.getCodigo().toString());
					} else {
						if (!isValidaCotaConvenio) {
							// When the quota would be exceeded, answer 0 cancels the link of the
							// main and all multiguia requisitions; any other answer returns before
							// the scheduling is cancelled.
							if (Funcoes.mensagem(this, "A exclusão da requisição excede o valor da cota do convênio. A requisição não pode ser reutilizada.\nDeseja continuar com a remoção?", 4) == 0) {
								new RequisicaoService().desvincularRequisicaoAgendamentoCancelar(requisicao.getFilial().getCodigo().toString(), requisicao.getCodigo().toString());
								
								//Desvincula as guias múltiplas
								if (requisicao.getRequisicoesMultiguia() != null) {
									for (int i = 0; i < requisicao.getRequisicoesMultiguia().length; i++) {
										Integer reqCodigo = requisicao.getRequisicoesMultiguia()[i];
										new RequisicaoService().desvincularRequisicaoAgendamentoCancelar(requisicao.getFilial().getCodigo().toString(), reqCodigo.toString());
									}
								}
							} else {
								return;
							}
						}
						if (isValidaCotaConvenio) {
							if (requisicao.getTotalPago() > 0) {
								Funcoes.mensagem(this, "A requisição possui valor pago em caixa e estará disponível após a remoção do agendamento.", 5);
							}
							serviceRequisicao.desvincularRequisicaoAgendamento(requisicao.getFilial().getCodigo().toString(), requisicao.getCodigo().toString());
						}
					}
				}
				
				// The cancellation is stamped with the logged user and the current time.
				UsuarioVO usuario = new UsuarioVO();
				usuario.setCodigo(Variaveis.login);
				new AgendamentoService().cancelarAgendamento(RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento(), Variaveis.filialPadrao, usuario, new Date());
				Conexao.arquivaSQL();
			} catch (Exception e) {
				try {
					// A rollback failure is ignored so the original error is the one shown.
					Conexao.anulaSQL();
				} catch (Exception e1) { }
				ErrorLogger.mostraMensagem(this, "Não foi possível excluir agendamento.\n" + e.getMessage(), e.getStackTrace());
			} 
		} else {
			return;
		}
		
		// Reached after both success and failure, so the panel is refreshed either way.
		RepresentacaoAgendamento.agendamentoSelecionado.getHorario().getPanelAgendamento().atualizaAgendamentos();
	}
	
}
