package evtevex.laboratorio.recepcao;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadraoBean;
import evtevex.comum.pesquisa.FrmPesquisa;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.recepcao.caixa.CaixaListener;
import evtevex.laboratorio.recepcao.util.EstornoCaixaListener;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.SalaAtendimentoBean;
import evtevex.model.bean.recepcao.AgendamentoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.cadastro.SalaAtendimentoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.service.recepcao.AgendamentoService;
import evtevex.util.Funcoes;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public class Agendamento extends FrmCadPadraoBean implements ActionListener, LabelDataAgendaListener,  ComponentListener, AdjustmentListener, EstornoCaixaListener, CaixaListener {

	/**
	 * Permission codes are parsed from strings because a leading-zero integer literal would be
	 * read as octal, and these digits include 8 and 9. Parsing drops the leading zero:
	 * "0200400108" becomes 200400108.
	 */
	private static final long ACESSO_IMPRIMIR_COMPROVANTE = Long.parseLong("0200400108");		
	private static final long ACESSO_IMPRIMIR_RECIBO = Long.parseLong("0200400109");
	private static final long ACESSO_IMPRIMIR_CAPA = Long.parseLong("0200400110");
	private static final long ACESSO_IMPRIMIR_ANEXO = Long.parseLong("0200400111");
	private static final long ACESSO_IMPRIMIR_ETQ_COLETA = Long.parseLong("0200400112");
	private static final long ACESSO_IMPRIMIR_ETQ_TRIAGEM = Long.parseLong("0200400113");
	private static final long ACESSO_IMPRIMIR_PROTOCOLO_DESTINO = Long.parseLong("0200400114");
	private static final long ACESSO_EDITAR_REQUISICAO = Long.parseLong("0200400115");
	private static final long ACESSO_DUPLICAR_AGENDAMENTO = Long.parseLong("0200400116");
	private static final long ACESSO_IMPRIMIR_ANEXO_COBRANCA = Long.parseLong("0200400118");
	private static final long ACESSO_IMPRIMIR_GUIA = Long.parseLong("0200400119");
	private static final long ACESSO_TERMO_CONSENTIMENTO = Long.parseLong("0200900128");
	
	private PanelAgendamento agendaEsquerda = new PanelAgendamento(null, null, true);
	private PanelAgendamento agendaDireita = new PanelAgendamento(null, null, true);
	
	private final JButton buttonNovo = ComponenteFactory.novoJButton("Novo", 'N', this);
	private final JButton buttonRemarcar = ComponenteFactory.novoJButton("Remarcar", 'E', this);
	private final JButton buttonExcluir = ComponenteFactory.novoJButton("Excluir", 'x', this);
	private final JButton buttonFinalizar = ComponenteFactory.novoJButton("Finalizar", 'z', this);
	private final JButton buttonColetando = ComponenteFactory.novoJButton("Em Coleta", 'C', this);
	private final JButton buttonBloquear = ComponenteFactory.novoJButton("Bloquear horário", 'B', this);
	private final JButton buttonOpcoes = ComponenteFactory.novoJButton("Opções ▼", 'O', this);
	
	
	private final JMenuItem itemImprimir = ComponenteFactory.novoJMenu(menuOpcoes, "Imprimir", 'I');
	private final JMenuItem itemImprimirComprovante = ComponenteFactory.novoJMenuItem(itemImprimir, "Comprovante", this);
	private final JMenuItem itemImprimirRecibo = ComponenteFactory.novoJMenuItem(itemImprimir, "Recibo", this);
	private final JMenuItem itemImprimirCapa = ComponenteFactory.novoJMenuItem(itemImprimir, "Capa", this);
	private final JMenuItem itemImprimirAnexo = ComponenteFactory.novoJMenuItem(itemImprimir, "Anexo de faturamento", this);
	private final JMenuItem itemImprimirColeta = ComponenteFactory.novoJMenuItem(itemImprimir, "Etiqueta de coleta", this);
	private final JMenuItem itemImprimirTriagem = ComponenteFactory.novoJMenuItem(itemImprimir, "Etiqueta de triagem", this);
	private final JMenuItem itemImprimirProtocoloDestino = ComponenteFactory.novoJMenuItem(itemImprimir, "Protocolo de destino", this);
	private final JMenuItem itemEditarRequisicao = ComponenteFactory.novoJMenuItem(menuOpcoes, "Editar Requisição", this);
	private final JMenuItem itemImprimirAnexoCobranca = ComponenteFactory.novoJMenuItem(itemImprimir, "Anexo de cobrança", this);
	private final JMenuItem itemImprimirGuia = ComponenteFactory.novoJMenuItem(itemImprimir, "Guia", this);
	private final JMenuItem itemImprimirGuiaExamesSolicitados = ComponenteFactory.novoJMenuItem(itemImprimir, "Guia de exames solicitados", this);
	private JMenuItem itemTermoConsentimento = null;
	private JMenuItem itemDuplicarAgendamento = null;
	
	private final TTextField textLocalizar = new TTextField(12, 1);
	private final JComboBox comboSalas = new JComboBox<>();
	private final JComboBox comboLocalizar = new JComboBox<>(new String[]{"Requisição", "Paciente", "Médico"});
	private JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
	
	private void imprimirEtiquetaTriagem(){
		
			AgendamentoBean agendamento  = RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento();
			if(agendamento != null && agendamento.getRequisicao() != null){
				
				
				try{

					// The main requisition is printed first, then each multi-guide code. All use
					// the main requisition's branch, and all share one transaction.
					Impressao.imprimirEtiquetaTriagem(agendamento.getRequisicao().getFilial().getCodigo().toString(), agendamento.getRequisicao().getCodigo().toString(), Variaveis.login);
					Integer[] mult = agendamento.getRequisicao().getRequisicoesMultiguia();
					if(mult != null){
						for(int i=0; i < mult.length; i++){
							Impressao.imprimirEtiquetaTriagem(agendamento.getRequisicao().getFilial().getCodigo().toString(), String.valueOf(mult[i]), Variaveis.login);
						}
					}
					
					Conexao.arquivaSQL();
				}
				catch(Exception ex){
					try {
						Conexao.anulaSQL();
					} catch (SQLException e1) {
						
					}
					ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "Agendamento (1278)");
				}
			}
	}
	
	private void bloquearAgendamento(){
			// The slot is refreshed first, then the selection is read again so the booking count
			// and lock state checked below come from the refreshed panel.
			Horario aux = Horario.horarioSelecionado;
			aux.getPanelAgendamento().atualizaAgendamentos();
			aux = Horario.horarioSelecionado;
			// Only an empty slot can be locked or unlocked. A locked slot's lock is itself a
			// booking without a requisition, so it counts here as zero bookings.
			if(aux != null && aux.getQuantidadeAgendamentos() == 0){
				int resp = JOptionPane.NO_OPTION;
				if(aux.isBloqueado){					
					resp = Funcoes.mensagem(this, "Deseja desbloquear o horário selecionado?", 4);
				}
				else{					
					resp = Funcoes.mensagem(this, "Deseja bloquear o horário selecionado?", 4);
				}
				if(resp == JOptionPane.YES_OPTION){
					if(aux.isBloqueado){						
						removerBloqueioHorario(aux);
					}
					else{						
						criarBloqueioHorario(aux);
					}
					aux.getPanelAgendamento().atualizaAgendamentos();
				}
			}
			else{
				Funcoes.mensagem(this, "Não é possível bloquear o horário.\n Horário possui um agendamento.", JOptionPane.WARNING_MESSAGE);
			}
	}

	private void removerBloqueioHorario(Horario horario){
		if(horario == null){
			return;
		}
		AgendamentoService service = new AgendamentoService();
		UsuarioVO usuario = new UsuarioVO();
		usuario.setCodigo(Variaveis.login);
		try {
			// Unlocking cancels every booking held by the slot. Null entries and entries without a
			// bean are skipped. All cancellations share one commit, so a failure on any of them
			// rolls back the rest.
			ArrayList<RepresentacaoAgendamento> agendamentos = horario.getAgendamentos();
			if(agendamentos != null){
				for(int i=0; i < agendamentos.size(); i++){
					RepresentacaoAgendamento rep = agendamentos.get(i);
					if(rep != null){
						AgendamentoBean bean = rep.getAgendamento();
						if(bean != null){
							service.cancelarAgendamento(bean, Variaveis.filialPadrao, usuario, new Date());
						}
					}
				}
			}
			Conexao.arquivaSQL();
		} catch (Exception e) {
			try {
				Conexao.anulaSQL();
			} catch (SQLException e1) {
				
			}
			ErrorLogger.mostraMensagem(this, "Não foi possível desbloquear agendamento.\n"+e.getMessage(), e.getStackTrace());
		}
	}
	
	private void criarBloqueioHorario(Horario horario){
		if(horario == null){
			return;
		}
		
		FilialVO filial = new FilialVO();
		filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
		UsuarioVO usuario = new UsuarioVO();
		usuario.setCodigo(Variaveis.login);
		// The date comes from the panel and the hour and minute from the slot. For example, panel
		// day 05/03 with slot 14:30 gives 05/03 14:30. Seconds and milliseconds stay as they are
		// in the panel date.
		Calendar aux = Calendar.getInstance();
		aux.setTime(horario.getPanelAgendamento().getData());
		aux.set(Calendar.HOUR_OF_DAY, horario.horaInicial);
		aux.set(Calendar.MINUTE, horario.minutoInicial);
		
		// A room must be selected and the combo must hold SalaAtendimentoBean items. This cast
		// runs before the try below, so a failure here is neither rolled back nor logged by it.
		SalaAtendimentoVO sala = (SalaAtendimentoVO)((SalaAtendimentoBean)comboSalas.getSelectedItem()).toVO();
		
		// Um agendamento bloqueado, sem requisição, ocupa o horário
		AgendamentoBean agendamento = new AgendamentoBean();
		agendamento.setDataHora(new Date());		
		agendamento.setDataHoraAgendamento(aux.getTime());
		agendamento.setFilial(filial);
		agendamento.setSalaAtendimento(sala);
		// "A" is the open situation that controlaCampos treats as isAberto.
		agendamento.setSituacao("A");		
		agendamento.setUsuario(usuario);
		agendamento.setHorarioAberto(false);
		agendamento.setBloqueado(true);
		agendamento.setUsuarioBloqueado(usuario);
		
		try {
			// Nothing is kept until Conexao.arquivaSQL() succeeds. Any exception calls
			// Conexao.anulaSQL() instead.
			new AgendamentoService().gravaAutoCopiaSemCommit(agendamento, 0, Variaveis.filialPadrao, null);
			Conexao.arquivaSQL();
		} catch (Exception e) {
			try {
				Conexao.anulaSQL();
			} catch (SQLException e1) {

			}
			ErrorLogger.mostraMensagem(this, "Não foi possível bloquear horário.\n"+e.getMessage(), e.getStackTrace());
		}
		
		
	}
	
	private void setPodeAtualizarAgendas(boolean podeAtualizar){
		agendaDireita.setPodeAtualizarAgenda(podeAtualizar);
		agendaEsquerda.setPodeAtualizarAgenda(podeAtualizar);
	}
	
	@Override
	protected void controlaCampos() {	
			boolean isSelecionado = RepresentacaoAgendamento.agendamentoSelecionado != null;
			if(isSelecionado){
				tabbedPane.setVisible(true);
				//refresh
				SwingUtilities.invokeLater(new Runnable(){
					@Override
					public void run(){
						if(RepresentacaoAgendamento.agendamentoSelecionado != null && RepresentacaoAgendamento.agendamentoSelecionado.getHorario() != null){
							// This is a 10-pixel-wide strip at the slot's height. The panel is
							// revalidated only when that strip is not fully visible.
							Rectangle aux = new Rectangle(0, (int)RepresentacaoAgendamento.agendamentoSelecionado.getHorario().getLocation().getY(), 10, (int)RepresentacaoAgendamento.agendamentoSelecionado.getHorario().getSize().getHeight());
							PanelAgendamento agenda = RepresentacaoAgendamento.agendamentoSelecionado.getHorario().getPanelAgendamento();
							if(agenda != null && !agenda.getVisibleRect().contains(aux)){
								agenda.revalidate();
							}
						}
						
						
					}
				});
			}
			else{
				tabbedPane.setVisible(false);
			}
			
			AgendamentoBean agendamentoAux = RepresentacaoAgendamento.agendamentoSelecionado!= null && isSelecionado?RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento() : null;
			
			boolean isAberto = agendamentoAux != null && isSelecionado && agendamentoAux.getSituacao().equalsIgnoreCase("A");
			boolean isColetando = agendamentoAux!= null && isSelecionado && agendamentoAux.getSituacao().equalsIgnoreCase("T");
			boolean isFinalizado = agendamentoAux != null && isSelecionado && agendamentoAux.getSituacao().equalsIgnoreCase("F");
			Horario aux = Horario.horarioSelecionado;		
			
			// Só considera o horário se pertencer a uma das agendas desta tela
			if(aux != null && aux.getPanelAgendamento() != agendaDireita && aux.getPanelAgendamento() != agendaEsquerda){
				aux = null;
			}
			if(aux != null && aux.isBloqueado){
				buttonBloquear.setText("Desbloquear horário");
			}
			else{
				buttonBloquear.setText("Bloquear horário");
			}
	        // Whenever aux is non-null, it is this same object, so horario is non-null where it is
	        // dereferenced below.
	        Horario horario = Horario.horarioSelecionado;
	        
			buttonNovo.setEnabled(aux != null && !horario.isBloqueado);
			// This matches the empty-slot rule enforced in bloquearAgendamento.
			buttonBloquear.setEnabled(aux != null && aux.getQuantidadeAgendamentos() == 0);
			// Situations: "A" open, "T" collecting, "F" finished. Remarcar is enabled unless
			// finished, Em Coleta unless collecting or finished, Finalizar only while collecting,
			// and Excluir only while open or collecting.
			buttonRemarcar.setEnabled(isSelecionado && !isFinalizado);			
			buttonColetando.setEnabled(isSelecionado && !isColetando && !isFinalizado);
			buttonFinalizar.setEnabled(isColetando);
			buttonExcluir.setEnabled(isAberto || isColetando);
			
			itemImprimirAnexo.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_ANEXO));
			itemImprimirProtocoloDestino.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_PROTOCOLO_DESTINO));
			itemImprimirComprovante.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_COMPROVANTE));
			itemImprimirRecibo.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_RECIBO));
			itemImprimirColeta.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_ETQ_COLETA));
			itemImprimirTriagem.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_ETQ_TRIAGEM));
			itemImprimirCapa.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_CAPA));
			itemImprimirGuia.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_GUIA));
			// This item shares the ACESSO_IMPRIMIR_GUIA permission.
			itemImprimirGuiaExamesSolicitados.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_GUIA));
			// itemTermoConsentimento and itemDuplicarAgendamento start as null and must be created
			// before controlaCampos runs.
			itemTermoConsentimento.setVisible(Acesso.getAcesso(ACESSO_TERMO_CONSENTIMENTO));
			itemImprimirAnexoCobranca.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_ANEXO_COBRANCA));
			// The Imprimir submenu is hidden when the user holds none of the print permissions.
			boolean mostrarImprimir = itemImprimirAnexo.isVisible() ||
					itemImprimirProtocoloDestino.isVisible() ||
					itemImprimirComprovante.isVisible() ||
					itemImprimirRecibo.isVisible() ||
					itemImprimirColeta.isVisible() ||
					itemImprimirTriagem.isVisible() ||
					itemImprimirCapa.isVisible() ||
					itemImprimirAnexoCobranca.isVisible() ||
					itemImprimirGuia.isVisible() ||
					itemImprimirGuiaExamesSolicitados.isVisible() ||
					itemTermoConsentimento.isVisible();
			
			itemImprimir.setVisible(mostrarImprimir);
			
			buttonOpcoes.setVisible(isSelecionado);
			
			itemEditarRequisicao.setVisible(Acesso.getAcesso(ACESSO_EDITAR_REQUISICAO));
			itemDuplicarAgendamento.setVisible(Acesso.getAcesso(ACESSO_DUPLICAR_AGENDAMENTO));
			
	}

	@Deprecated
	@Override
	protected void limparCampos() {
		
		
	}

	@Override
	protected AbstractThreadBean pesquisar() {
		
		Conexao.setSessaoConexao(true);
		FrmPesquisa p = FrmPesquisa.novaInstancia(Laboratorio.getInstancia(), "Pesquisando Requisições de Agendamentos" );
					
		if(p != null){
			
            
			StringBuilder buf = new StringBuilder();
            buf.append(" select req.req_codigo ");
            buf.append("       ,pac.pac_nome ");
            // The social-name column is selected only for branch type "C". The matching search
            // field at 347 must follow the same condition, or the field list and the select list
            // diverge.
            boolean filialAnalisesClinicas = Variaveis.tipoFilialPadrao.equals("C");
            if (filialAnalisesClinicas) {
            	buf.append("       ,pac.pac_nomesocial ");
            }
            buf.append("       ,agd.agd_datahoraagenda ");
            buf.append("       ,sal.sal_descricao ");
            buf.append("\t\t\t ,med.med_nome ");
            buf.append("       ,con.con_fantasia ");
            // agd_codigo must stay in both the select list and the field list, because the chosen
            // row's agd_codigo is read back to load the booking.
            buf.append("       ,agd.agd_codigo ");
            buf.append("   from requisicao req ");
            buf.append("   join agendamento agd on agd.fil_codigo = req.fil_codigo and agd.req_codigo = req.req_codigo ");
            buf.append("   join paciente pac on req.fil_codigo = pac.fil_codigo and req.pac_codigo = pac.pac_codigo ");
            buf.append("   join medico med on req.fil_codigo = med.fil_codigo and req.med_conselho = med.med_conselho and req.med_crm = med.med_crm and req.med_uf = med.med_uf ");
            buf.append("   join convenios con on req.fil_codigo = con.fil_codigo and req.con_codigo = con.con_codigo ");
            buf.append("   join salaatendimento sal on agd.fil_codigo = sal.fil_codigo and agd.sal_codigo = sal.sal_codigo ");
            
            
            p.setSql( buf.toString());
            
            p.removerCampos();
            p.adicionaCampo("req.req_codigo", "Código", 1, "", 3);
            p.adicionaCampo("pac_nome", "pac_nomesocial", "Paciente", 8, "", 2, 2, true, false);
            if (filialAnalisesClinicas) {
            	p.adicionaCampo("pac_nomesocial", "Nome Social", 0, "", 2, 1, true, false);
            }
            p.adicionaCampo("agd.agd_datahoraagenda", "Data/Hora", 4, "dd/MM/yyyy HH:mm",0);
            p.adicionaCampo("sal.sal_descricao","Sala Atendimento",0,"",2);
            p.adicionaCampo("med.med_nome","Médico",0,"",2);            
            p.adicionaCampo("con.con_fantasia","Fantasia Convênio",0,"",2);
            p.adicionaCampo("agd.agd_codigo","Agendamento",1,"",3);
            
            
			p.setOrdem("Código");
			
			if(!Funcoes.textoVazio(textLocalizar)){
				p.setFiltroInicial(comboLocalizar.getSelectedItem().toString(), 2);
				p.setValorInicial(textLocalizar.getText());
			}
			else{
				// With no search text, the dialog opens filtering by patient.
				p.setFiltroInicial("Paciente", 2);
			}
			// Exclui agendamentos nas situações "C" e "R"
			p.setFiltro(" agd.fil_codigo = "+Integer.parseInt(Variaveis.filialPadrao)+" and agd_situacao NOT IN(upper('"+"C"+"'), upper('"+"R"+"')) ");
					
			p.setVisible(true);
						
			if (p.selecionouRegistro() && p.getRegistroSelecionado() != null) {	
	            AgendamentoService service = new AgendamentoService();
	            AgendamentoBean bean = null;
	            try {
	            	HashMap<String, Object> chaves = new HashMap<String, Object>();
	            	chaves.put("fil_codigo", Integer.parseInt(Variaveis.filialPadrao));
	            	chaves.put("agd_codigo", Integer.parseInt(p.getRegistroSelecionado().get("agd_codigo").toString()));
	            	
	            	Conexao.setSessaoConexao(true);
					bean = (AgendamentoBean) service.getBean(chaves);
					Conexao.setSessaoConexao(false);
				} catch (ThreadDaoException e) {
					ErrorLogger.mostraMensagem(this, "Não foi possível carregar agendamento.\n"+e.getMessage(), e.getStackTrace());
				}		
				// This is null when loading failed. The error has already been shown.
				return bean;	
			}
		}
		Conexao.setSessaoConexao(false);
		return null;
	}

	@Deprecated
	@Override
	protected AbstractThreadBean getBeanPreenchido() {
		return null;
	}

	@Deprecated
	@Override
	protected void preencherCampos(AbstractThreadBean bean) {

	}

	@Deprecated
	@Override
	protected String getCopiaFiliais() {
		
		return null;
	}

	@Deprecated
	@Override
	public boolean validaCampos() {
		return false;
	}

	@Deprecated
	@Override
	public String getRetornoParaPesquisa() {
	
		
		return null;
	}

	@Deprecated
	@Override
	public String getCampoRetornoParaPesquisa() {

		return null;
	}

	
	
}
