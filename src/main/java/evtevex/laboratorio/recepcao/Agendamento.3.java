package evtevex.laboratorio.recepcao;
import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadraoBean;
import evtevex.integracao.painelsenhas.LabelSenhaSolicitada;
import evtevex.laboratorio.GlassPaneMensagem;
import evtevex.laboratorio.recepcao.caixa.CaixaListener;
import evtevex.laboratorio.recepcao.util.EstornoCaixaListener;
import evtevex.model.bean.cadastro.SalaAtendimentoBean;
import evtevex.model.bean.recepcao.AgendamentoBean;
import evtevex.model.bean.recepcao.AgendamentoExameRequisicaoBean;
import evtevex.model.vo.cadastro.SalaAtendimentoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.recepcao.RequisicaoVO;
import evtevex.service.cadastro.SalaAtendimentoService;
import evtevex.service.recepcao.RequisicaoService;
import evtevex.servidor.Cliente;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Scheduling screen with two day agendas side by side, the left one starting on today and the
 * right one on the following day, both filled from the room chosen in comboSalas.
 */
public class Agendamento extends FrmCadPadraoBean implements ActionListener,
														  LabelDataAgendaListener,
														  ComponentListener,
														  AdjustmentListener,
														  EstornoCaixaListener,
														  CaixaListener
{

    private final JButton buttonNovo = ComponenteFactory.novoJButton("Novo", 'N', this);
    
    private final JMenuItem itemChamarUltimaSenha = ComponenteFactory.novoJMenuItem(menuSenha, "Utilizar Senha:", this);
    
    private final LabelDataAgenda labelDataEsquerda = 
    	new LabelDataAgenda(this, new Date(), true, 1);

    private final LabelDataAgenda labelDataDireita = 
    	new LabelDataAgenda(this, Funcoes.somaDias(new Date(), 01), true, 0);
    
    private final LabelSenhaSolicitada lblSenhaGerada = new LabelSenhaSolicitada(true);
    
    private final JComboBox comboSalas = new JComboBox();

    /**
     * Draws the pencil image after the normal paint so it sits on top of the text, 20 px from the
     * right edge and 2 px from the top.
     */
    private JTextArea areaObservacao = new JTextArea()
    {
        @Override
		public void paint(Graphics g)
        {
            super.paint(g);
            Graphics2D g2 = (Graphics2D) g;
            g2.drawImage(imageLapis, getWidth()-20, 2, null);
        }
    };

    /**
     * Does nothing unless the panel has returned an identifier. The stored senhaGerada is the
     * value later set on the requisition.
     */
    private void utilizarSenha()
    {
    	if ( Variaveis.retornoAtendimentoPainelSenhas.getIdentificador() != null )
    	{
    		lblSenhaGerada.setPreferredSize(new Dimension(150,20));
    		senhaGerada = Variaveis.retornoAtendimentoPainelSenhas.getIdentificador();
			lblSenhaGerada.setSenha(senhaGerada);
			lblSenhaGerada.setDataRetirada(Variaveis.retornoAtendimentoPainelSenhas.getDataHora());
			panelBotoesEsquerda.add(lblSenhaGerada);
			lblSenhaGerada.setVisible(true);
			lblSenhaGerada.repaint();
			panelBotoesEsquerda.repaint();
    	}
    	
    }
    
    private void getSenha()
    {
    	// Unlike utilizarSenha, this also skips an empty identifier.
    	if (!Funcoes.textoVazio(Variaveis.retornoAtendimentoPainelSenhas.getIdentificador())) {
    		StringBuilder buf = new StringBuilder();
    		buf.append("Utilizar Senha:");
    		buf.append(Variaveis.retornoAtendimentoPainelSenhas.getIdentificador());

    		itemChamarUltimaSenha.setVisible(true);
    		itemChamarUltimaSenha.setText(buf.toString());
        }
    	
    }
    
    /**
     * Shows the text and stores it on the selected booking before the database update. A failed
     * update leaves both the area and the bean holding the new text.
     */
    private void salvarObservacao(String observacao)
    {
    	areaObservacao.setText(observacao);
    	areaObservacao.setCaretPosition(0);
    	
    	// Requires a selected booking.
    	AgendamentoBean agendamento = RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento();
        agendamento.setObservacao(areaObservacao.getText());
    	
        Statement st = Conexao.getStatement();
    	StringBuilder buf = new StringBuilder();
    	// The text is escaped because it is concatenated into the SQL.
    	buf.append("update agendamento set agd_observacao = " + StringUtil.textoDBEscape(observacao));
    	// The row is identified by branch, booking and requisition together.
    	buf.append(" where fil_codigo = ").append(agendamento.getFilial().getCodigo());
    	buf.append("   and agd_codigo = ").append(agendamento.getCodigo());
    	buf.append("   and req_codigo = ").append(agendamento.getRequisicao().getCodigo());
    	try {
			// Runs against the default branch connection. arquivaSQL is called only after success,
			// and anulaSQL only on failure.
			Conexao.executeUpdate(Variaveis.filialPadrao, st, buf.toString());
			Conexao.arquivaSQL();
		} catch (SQLException e1) {
			try{
				Conexao.anulaSQL();
			} 
			catch (SQLException e) {
				ErrorLogger.mostraMensagem(this, 
						"Não foi possível anular a gravação da observação.\n" +
						e.getMessage(), 
						e.getStackTrace());
			}
			ErrorLogger.mostraMensagem(this, 
					"Não foi possível gravar a observação.\n" +
					e1.getMessage(), 
					e1.getStackTrace());
			return;
		} 
		finally {
			// The statement is closed on both the success and the failure path.
			Conexao.fecharStatement(st);
		}
    }
    
	private String senhaGerada;

	private JPanel panelBotoesEsquerda = null;

	private PanelAgendamento agendaEsquerda = new PanelAgendamento(null, null, true);

	private PanelAgendamento agendaDireita = new PanelAgendamento(null, null, true);

	private boolean adicionandoItens = false;

	private boolean podeFechar = true;
	
	private RequisicaoVO requisicaoSelecionado = null;
	
	private boolean isRequisicao = false;
	
    private void buscaSalasAtendimento() {
    	// The flag stays true for the whole refill and is cleared in finally, even when loading
    	// fails.
    	this.adicionandoItens = true;
    	comboSalas.removeAllItems();
		try {
			// Only active rooms of the default branch are loaded. A non-numeric branch makes
			// parseInt throw, which is shown by the catch below.
			ArrayList<SalaAtendimentoBean> salas = new ArrayList(new SalaAtendimentoService()
					.load(" where fil_codigo = " + Integer.parseInt(Variaveis.filialPadrao) + " and sal_inativa = false"));
			
			// Sorts ascending by descricao using case-sensitive String order. Null entries compare
			// as equal.
			Collections.sort(salas, new Comparator(){
				@Override
				public int compare(Object o1, Object o2)
				{
					if (o1 != null && o2 != null) {
						return ((String)((SalaAtendimentoBean)o1).getDescricao()).compareTo((((SalaAtendimentoBean)o2).getDescricao()));
					}
					return 0;
				}
			});

			// An empty result leaves the combo with no items.
			if (salas != null && salas.size() > 0){
				for (SalaAtendimentoBean sala : salas) {
					comboSalas.addItem(sala);
				}
			}
		}
		catch (Exception e) {
			ErrorLogger.mostraMensagem(getTopLevelAncestor(), 
					"Não foi possível buscar salas de atendimento.\n" + 
					e.getMessage(), 
					e.getStackTrace());
		}
		finally {
			this.adicionandoItens = false;
		}
    }
    
    /**
     * A null room leaves both agendas unchanged. Both agendas get the same settings and differ
     * only in their date.
     */
    private void configurarAgendas(SalaAtendimentoBean sala)
    {
    	if (sala != null) {
			// configura a agenda da esquerda
    		agendaEsquerda.setQuantidadeColetadores(sala.getQtdeColetadores());
			// A null apresentarContador counts as false.
			agendaEsquerda.setApresentarContador((sala.getApresentarContador() != null 
				   && sala.getApresentarContador()) ? true : false);
			agendaEsquerda.validaDiaSemana(sala, labelDataEsquerda.getData());
			// configura a agenda da direita
			agendaDireita.setQuantidadeColetadores(sala.getQtdeColetadores());
			agendaDireita.setApresentarContador((sala.getApresentarContador() != null 
				   && sala.getApresentarContador()) ? true : false);
			agendaDireita.validaDiaSemana(sala, labelDataDireita.getData());
    	}
    }
    
    private void atualizarDadosAgendas()
    {
    	// Without a selected room nothing is configured or loaded.
    	SalaAtendimentoBean sala = (SalaAtendimentoBean) comboSalas.getSelectedItem();
    	if(sala == null)
    		return;
    	// Configuration runs before loading so each agenda's day-of-week check uses the current
    	// room.
    	configurarAgendas(sala);
    	
		try {
			agendaEsquerda.buscaAgendamentos(sala, sala.getFilial().getCodigo(), labelDataEsquerda.getData());
			agendaDireita.buscaAgendamentos(sala, sala.getFilial().getCodigo(), labelDataDireita.getData());
			agendaEsquerda.revalidate();
			agendaDireita.revalidate();
			agendaEsquerda.repaint();
			agendaDireita.repaint();
		}
		catch (Exception e) {
			ErrorLogger.mostraMensagem(this, 
					"Não foi possível buscar os agendamentos.\n" + 
					e.getMessage(), 
					e.getStackTrace());
		}
    }
    
    /**
     * Books the slot picked in either agenda. The order is: check the selection, check capacity,
     * reject past times, hold the slot on the server, pause agenda refresh, get the requisition,
     * save directly or through the date/time dialog, release the slot, then send notifications.
     */
    public void criarAgendamento(boolean isDiferenciado)
    {
    	// busca a sala de atendimento selecionada
    	SalaAtendimentoBean salaBean = (SalaAtendimentoBean) comboSalas.getSelectedItem();

    	ArrayList<AgendamentoExameRequisicaoBean> agendamentoExameRequisicao = new ArrayList<AgendamentoExameRequisicaoBean>();
    	RequisicaoService requisicaoService = new RequisicaoService();
		GlassPaneMensagem glassPaneMensagem = null;
		if(getRootPane().getGlassPane() instanceof GlassPaneMensagem) {
			glassPaneMensagem = ((GlassPaneMensagem)getRootPane().getGlassPane());
		}
		
		if (Horario.horarioSelecionado == null) {
			String mensagem =  "Selecione ";
			// Unboxes getApresentarContador, so a room must be selected and that flag must be
			// non-null here.
			mensagem += ((salaBean.getApresentarContador()) ? "a posição" : "o horário");
			mensagem += " em uma das agendas.";
			Funcoes.mensagem(this, mensagem, JOptionPane.WARNING_MESSAGE);
			return;
		}

		// Combines the day of the clicked agenda with the slot's start hour and minute. Example: a
		// slot at 8:30 in the agenda for the 10th gives the 10th at 08:30. Seconds and
		// milliseconds are kept from the panel date.
		Calendar calAux = null;
		calAux = Calendar.getInstance();
		calAux.setTime(Horario.horarioSelecionado.getPanelAgendamento().
				getData());
		calAux.set(Calendar.HOUR_OF_DAY, Horario.horarioSelecionado.horaInicial.intValue());
		calAux.set(Calendar.MINUTE, Horario.horarioSelecionado.minutoInicial.intValue());
		Date dataHoraSelecionada = calAux.getTime();
		
		// verifica a quantidade de agendamentos(qtde agendamentos + qtde bloqueado)
		Integer qtdeBloqueada = Cliente.getInstancia().getQuantidadeAgendamentos(salaBean.getCodigo(), dataHoraSelecionada);
		// verifica se é possível fazer mais agendamentos
		if (Horario.horarioSelecionado.getQuantidadeAgendamentos() +
			qtdeBloqueada.intValue() >= salaBean.getQtdeColetadores().intValue()) {
			String mensagem = "" + "Não é possível fazer mais agendamentos " +
								(salaBean.getApresentarContador() ? "na posição selecionada." : "no horário selecionado.");
			Funcoes.mensagem(this, mensagem, JOptionPane.WARNING_MESSAGE);
			return;
		}

		// bloqueio para não permitir agendar para hora anterior a hora atual
		if ((!salaBean.getApresentarContador()) ) {
			// verifica se o horário selecionado é inferior o horário atual
			if (dataHoraSelecionada.compareTo(new Date()) < 0) {
				Funcoes.mensagem(this, 
								 "O horário selecionado é anterior ao horário atual.", 
								 JOptionPane.WARNING_MESSAGE);
				return;
			}
		}
		
		// bloqueia o horário para que mais nenhum cliente possa utilizar
		// o horário selecionado para agendamento
		Cliente.getInstancia().bloqueiaHorario(salaBean.getCodigo(), dataHoraSelecionada);
		
		// desabilita a atualização das agendas enquanto estiver
		// realizando o agendamento
		setPodeAtualizarAgendas(false);
		buttonNovo.setEnabled(false);
		podeFechar = false;

		// verifica se o agendamento será por requisição ou por salas de atendimento
		RequisicaoVO requisicao = null;
		// In requisition mode the preselected requisition is used and no search dialog is shown.
		if(isRequisicao)
		{
			requisicao = this.requisicaoSelecionado;
		}
		else
		{			
			// busca a requisição
			requisicao = buscaRequisicao(glassPaneMensagem, dataHoraSelecionada, salaBean, isDiferenciado);
			// verifica se a requisição selecionada é válida
			if (requisicao == null) {
				setPodeAtualizarAgendas(true);
				podeFechar = true;
				return;
			}
		}
		
		if (requisicao != null)
		{
			// Attaches the ticket taken by utilizarSenha, which may still be null.
			requisicao.setSenhaChamada(senhaGerada);
			// verifica se o horário selecionado ainda permite fazer agendamento
			if ((Horario.horarioSelecionado.getQuantidadeAgendamentos() +
				 qtdeBloqueada.intValue()) < salaBean.getQtdeColetadores().intValue() 
				 && !isDiferenciado) 
			{
				// cria o VO da filial
				FilialVO filial = new FilialVO();
				filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
				// cria o VO da sala de atendimento
				SalaAtendimentoVO sala = (SalaAtendimentoVO) getSalaAtendimento().toVO();
				// cria o VO do usuário
				UsuarioVO usuario = new UsuarioVO();
				usuario.setFilial(filial);
				usuario.setCodigo(Variaveis.login);
				// cria o agendamento
				AgendamentoBean agendamento = new AgendamentoBean();
				agendamento.setDataHora(new Date());
				agendamento.setDataHoraAgendamento(dataHoraSelecionada);
				agendamento.setFilial(filial);
				agendamento.setRequisicao(requisicao);
				agendamento.setSalaAtendimento(sala);
				agendamento.setSituacao("A");
				agendamento.setUsuario(usuario);
				agendamento.setBloqueado(false);
				// On this branch isDiferenciado is false, so horarioAberto is always false here.
				agendamento.setHorarioAberto(isDiferenciado);
				// realiza o agendamento
				try {
					salvaAgendamentoExameRequisicao(agendamentoExameRequisicao, requisicaoService, requisicao, filial, agendamento);
				}
				catch (Exception e) {
					// A failure while undoing is ignored. The agendas are still refreshed
					// afterwards.
					try{
						Conexao.anulaSQL();
					}
					catch (Exception ex) {}
					ErrorLogger.mostraMensagem(getTopLevelAncestor(), 
							"Não foi possível salvar agendamento.\n" + 
							e.getMessage(), 
							e.getStackTrace());
				}
				
				// Only the day, month and year of the booking are compared with the left agenda's
				// date. This decides which agenda is refreshed and has the booking selected.
				// Example: with the left agenda on 10/03, a booking on 10/03 goes left and one on
				// 11/03 goes right. Any other date refreshes both and selects nothing.
				GregorianCalendar cal = new GregorianCalendar();
				cal.setTime(dataHoraSelecionada);
				int diaAgen = cal.get(Calendar.DAY_OF_MONTH);
				int mesAgen = cal.get(Calendar.MONTH);
				int anoAgen = cal.get(Calendar.YEAR);

				cal.setTime(labelDataEsquerda.getData());
				int diaAux = cal.get(Calendar.DAY_OF_MONTH);
				int mesAux = cal.get(Calendar.MONTH);
				int anoAux = cal.get(Calendar.YEAR);
				
				boolean direita = false;
				boolean esquerda = false;
				if ((diaAgen == diaAux) && (mesAgen == mesAux) && (anoAgen == anoAux)) {
					esquerda = true;
					// atualiza os agendamentos
					agendaEsquerda.atualizaAgendamentos();
					// Selects the first entry whose requisition code matches the booked
					// requisition.
					for (int i = 0; i < agendaEsquerda.getAgendamentos().size(); i++) {
						RepresentacaoAgendamento aux = (RepresentacaoAgendamento) agendaEsquerda.getAgendamentos().get(i);
						if (aux.getAgendamento() != null &&
							aux.getAgendamento().getRequisicao() != null &&
							aux.getAgendamento().getRequisicao().getCodigo().intValue() == requisicao.getCodigo().intValue()) {
							aux.selecionar();
							break;
						}
					}
				}
				else if ((diaAgen == (diaAux + 1)) && (mesAgen == mesAux) && (anoAgen == anoAux)) {
					direita = true;
					// atualiza os agendamentos
					agendaDireita.atualizaAgendamentos();
					for (int i = 0; i < agendaDireita.getAgendamentos().size(); i++) {
						RepresentacaoAgendamento aux = (RepresentacaoAgendamento) agendaDireita.getAgendamentos().get(i);
						if (aux.getAgendamento() != null &&
							aux.getAgendamento().getRequisicao() != null &&
							aux.getAgendamento().getRequisicao().getCodigo().intValue() == requisicao.getCodigo().intValue()) {
							aux.selecionar();
							break;
						}
					}
				}
				else {
					// atualiza os agendamentos
					agendaDireita.atualizaAgendamentos();
					agendaEsquerda.atualizaAgendamentos();
				}
				
				// rola a agenda até o agendamento selecionado
				if (RepresentacaoAgendamento.agendamentoSelecionado != null) {
    				// Scrolls only the agenda whose refresh made the selection. When neither side
    				// matched, no scroll happens.
    				if (direita) {
    					agendaDireita.scrollRectToVisible(RepresentacaoAgendamento.agendamentoSelecionado.getBounds());
    				}
    				else if (esquerda) {
    					agendaEsquerda.scrollRectToVisible(RepresentacaoAgendamento.agendamentoSelecionado.getBounds());
    				}
				}
			}
			else {
				// apresenta a tela para solicitar data/hora do agendamento
				SolicitarDataHoraAgendamento dataHora = 
					new SolicitarDataHoraAgendamento((SalaAtendimentoBean) comboSalas.
							getSelectedItem(), isDiferenciado, true, dataHoraSelecionada, false);
				// ativa o bloqueio de horário enquanto a tela estiver aberta
				Horario.bloqueioHorario = true;
				// torna a tela visível
				dataHora.setVisible(true);
				// desativa o bloqueio de horário
				Horario.bloqueioHorario = false;
				// On confirm, the date/time, room and observation come from the dialog, not from
				// the clicked slot.
				if (dataHora.isOk()) {
					// cria o VO da filial
					FilialVO filial = new FilialVO();
					filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
					// cria o VO da sala de atendimento
					SalaAtendimentoVO sala = (SalaAtendimentoVO) dataHora.getSalaAtendimento().toVO();
					// cria o VO do usuário
					UsuarioVO usuario = new UsuarioVO();
					usuario.setFilial(filial);
					usuario.setCodigo(Variaveis.login);
					// cria o agendamento
					AgendamentoBean agendamento = new AgendamentoBean();
					agendamento.setDataHora(new Date());
					agendamento.setDataHoraAgendamento(dataHora.getDataHora());
					agendamento.setFilial(filial);
					agendamento.setObservacao(dataHora.getObservacao());
					agendamento.setRequisicao(requisicao);
					agendamento.setSalaAtendimento(sala);
					agendamento.setSituacao("A");
					agendamento.setUsuario(usuario);
					agendamento.setBloqueado(false);
					agendamento.setHorarioAberto(isDiferenciado);
					// realiza o agendamento
					try {
						salvaAgendamentoExameRequisicao(agendamentoExameRequisicao, requisicaoService, requisicao, filial, agendamento);
					}
					catch (Exception e) {
						try{
							Conexao.anulaSQL();
						}
						catch (Exception ex) {}
						ErrorLogger.mostraMensagem(getTopLevelAncestor(), 
								"Não foi possível salvar agendamento.\n" + 
								e.getMessage(), 
								e.getStackTrace());
					}
					
					GregorianCalendar cal = new GregorianCalendar();
					cal.setTime(dataHora.getDataHora());
					int diaAgen = cal.get(Calendar.DAY_OF_MONTH);
					int mesAgen = cal.get(Calendar.MONTH);
					int anoAgen = cal.get(Calendar.YEAR);

					cal.setTime(labelDataEsquerda.getData());
					int diaAux = cal.get(Calendar.DAY_OF_MONTH);
					int mesAux = cal.get(Calendar.MONTH);
					int anoAux = cal.get(Calendar.YEAR);
					
					boolean direita = false;
					boolean esquerda = false;
					if ((diaAgen == diaAux) && (mesAgen == mesAux) && (anoAgen == anoAux)) {
						esquerda = true;
						// atualiza os agendamentos
						agendaEsquerda.atualizaAgendamentos();
						for (int i = 0; i < agendaEsquerda.getAgendamentos().size(); i++) {
							RepresentacaoAgendamento aux = (RepresentacaoAgendamento) agendaEsquerda.getAgendamentos().get(i);
							if (aux.getAgendamento() != null &&
								aux.getAgendamento().getRequisicao() != null &&
								aux.getAgendamento().getRequisicao().getCodigo().intValue() == requisicao.getCodigo().intValue()) {
								aux.selecionar();
								break;
							}
						}
					}
					else if ((diaAgen == (diaAux + 1)) && (mesAgen == mesAux) && (anoAgen == anoAux)) {
						direita = true;
						// atualiza os agendamentos
						agendaDireita.atualizaAgendamentos();
						for (int i = 0; i < agendaDireita.getAgendamentos().size(); i++) {
							RepresentacaoAgendamento aux = (RepresentacaoAgendamento) agendaDireita.getAgendamentos().get(i);
							if (aux.getAgendamento() != null &&
								aux.getAgendamento().getRequisicao() != null &&
								aux.getAgendamento().getRequisicao().getCodigo().intValue() == requisicao.getCodigo().intValue()) {
								aux.selecionar();
								break;
							}
						}
					}
					else {
						// atualiza os agendamentos
						agendaDireita.atualizaAgendamentos();
						agendaEsquerda.atualizaAgendamentos();
					}
					
					// rola a agenda até o agendamento selecionado
					if (RepresentacaoAgendamento.agendamentoSelecionado != null) {
        				if (direita) {
        					agendaDireita.scrollRectToVisible(RepresentacaoAgendamento.agendamentoSelecionado.getBounds());
        				}
        				else if (esquerda) {
        					agendaEsquerda.scrollRectToVisible(RepresentacaoAgendamento.agendamentoSelecionado.getBounds());
        				}
					}
				}
				else {
					// usuário não fez agendamento
					try {
						// The cancellation variant runs only when the user confirms and the
						// requisition is a scheduling one. Otherwise the requisition is just
						// unlinked. Errors are undone without a message.
						if((getConfirmaCancelamento() == JOptionPane.YES_OPTION)
							&& isAgendamento(requisicao.getFilial().getCodigo().toString(), 
								requisicao.getCodigo().toString())) {
							new RequisicaoService().desvincularRequisicaoAgendamentoCancelar(requisicao.getFilial().getCodigo().toString(), 
									requisicao.getCodigo().toString());
						}
						else {
							new RequisicaoService().desvincularRequisicaoAgendamento(requisicao.getFilial().getCodigo().toString(), 
									requisicao.getCodigo().toString());
						}
						Conexao.arquivaSQL();
						
					} catch(Exception ex) {
						try{
							Conexao.anulaSQL();
						}
						catch (Exception ex1) {}
					}
				}
			}
		
			// libera o horário bloqueado
			Cliente.getInstancia().liberaHorario(salaBean.getCodigo(), dataHoraSelecionada);
			
			// envia as notificações do agendamento
			try {
				// Runs whether the save succeeded, failed or the dialog was cancelled, as long as
				// a requisition exists.
				enviarNotificacoes( requisicao);
			}
			catch (Exception e) {
				ErrorLogger.mostraMensagem(getTopLevelAncestor(), 
						"Não foi possível enviar agendamento.\n" + 
						e.getMessage(), 
						e.getStackTrace());
			}
		
		}
		
		// restaura o glass pane com a mensagem
		if (glassPaneMensagem != null) {
			getRootPane().setGlassPane(glassPaneMensagem);
		}
		
		// habilita a atualização das agendas
		setPodeAtualizarAgendas(true);
		podeFechar = true;
		
		// no agendamento a partir de uma requisição, a tela é fechada ao final
		if(isRequisicao)
		{
			Funcoes.mensagem(this, "O agendamento foi realizado com sucesso", 5);
			fechar();
		}
    }
}
