package evtevex.laboratorio.recepcao;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadraoBean;
import evtevex.integracao.painelsenhas.ChamadaPaciente;
import evtevex.integracao.painelsenhas.InformacaoSenha;
import evtevex.integracao.painelsenhas.LabelSenhaSolicitada;
import evtevex.integracao.painelsenhas.PainelSenhas;
import evtevex.integracao.painelsenhas.SolicitarFila;
import evtevex.integracao.painelsenhas.dto.FilaTotemDTO;
import evtevex.integracao.painelsenhas.dto.SenhaGeradaDTO;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.recepcao.caixa.CaixaListener;
import evtevex.laboratorio.recepcao.util.EstornoCaixaListener;
import evtevex.model.bean.cadastro.SalaAtendimentoBean;
import evtevex.model.bean.recepcao.AgendamentoBean;
import evtevex.model.bean.recepcao.AgendamentoExameRequisicaoBean;
import evtevex.model.vo.cadastro.SalaAtendimentoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.recepcao.ExameRequisicaoVO;
import evtevex.model.vo.recepcao.RequisicaoVO;
import evtevex.util.Funcoes;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * Agenda screen for the reception desk. A single actionPerformed routes every button, menu item
 * and combo of the screen, and the screen also listens for date, resize, scroll and cash-register
 * events.
 */
public class Agendamento extends FrmCadPadraoBean implements ActionListener, LabelDataAgendaListener, ComponentListener, AdjustmentListener, EstornoCaixaListener, CaixaListener {

	private final JButton buttonNovo = ComponenteFactory.novoJButton("Novo", 'N', this);
	private final JButton buttonRemarcar = ComponenteFactory.novoJButton("Remarcar", 'E', this);
	private final JButton buttonExcluir = ComponenteFactory.novoJButton("Excluir", 'x', this);
	private final JButton buttonFinalizar = ComponenteFactory.novoJButton("Finalizar", 'z', this);
	private final JButton buttonColetando = ComponenteFactory.novoJButton("Em Coleta", 'C', this);
	private final JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this);
	private final JButton buttonBloquear = ComponenteFactory.novoJButton("Bloquear horário", 'B', this);

	private final JButton buttonSenha = ComponenteFactory.novoJButton("Senha ▼", this);
	private final JButton buttonOpcoes = ComponenteFactory.novoJButton("Opções ▼", 'O', this);
	private final JButton buttonBuscar = ComponenteFactory.novoJButton("Buscar", 'u', this);
	private final JButton buttonAgendar = ComponenteFactory.novoJButton("Agendar", 'A', this);
	private final JButton buttonHorarioDiferenciado = ComponenteFactory.novoJButton("Horário Diferenciado", 'H', this);

	private final JPopupMenu menuSenha = new JPopupMenu("Senha");
	private final JMenuItem itemSolicitarAtendimento = ComponenteFactory.novoJMenuItem(menuSenha, "Solicitar Atendimento", this);
	private final JMenuItem itemSolicitarFila = ComponenteFactory.novoJMenuItem(menuSenha, "Solicitar Fila", this);
	private final JMenuItem itemRepetirUtimaSenha = ComponenteFactory.novoJMenuItem(menuSenha, "Repetir Última Senha", this);
	private final JMenuItem itemChamarPacientePeloNome = ComponenteFactory.novoJMenuItem(menuSenha, "Chamar Paciente Pelo Nome", this);
	private final JMenuItem itemChamarUltimaSenha = ComponenteFactory.novoJMenuItem(menuSenha, "Utilizar Senha:", this);

	private final JPopupMenu menuOpcoes = new JPopupMenu("Opções");

	// SUBMENU IMPRIMIR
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

	private JMenuItem itemDuplicarAgendamento = null;

	private JMenuItem itemDuplicarAgendamentoHorarioPadrao = null;
	private JMenuItem itemDuplicarAgendamentoHorarioDiferenciado = null;

	private final LabelSenhaSolicitada lblSenhaGerada = new LabelSenhaSolicitada(true);

	private final JComboBox comboSalas = new JComboBox();
	private final JComboBox comboLocalizar = new JComboBox(new String[]{"Requisição", "Paciente", "Médico"});

	private JMenuItem itemNovoNormal = new JMenuItem("Agendamento no horário selecionado");
	private JMenuItem itemNovoDiferenciado = new JMenuItem("Agendamento em horário diferenciado");
	private JMenuItem itemRemarcarNormal = new JMenuItem("Remarcar em horário padrão");

	private JPanel panelBotoesEsquerda = null;

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonNovo) {
			novo();
		} else if (e.getSource() == buttonRemarcar) {
			remarcar();
		} else if (e.getSource() == buttonExcluir) {
			excluir();
		} else if (e.getSource() == buttonFechar) {
			fechar();
		} else if (e.getSource() == buttonFinalizar) {
			finalizarAgendamento();
		} else if (e.getSource() == buttonColetando) {
			coletarAgendamento();
		} else if (e.getSource() == buttonBloquear) {
			bloquearAgendamento();
		} else if (e.getSource() == itemNovoNormal) {
			criarAgendamento(false);
		} else if (e.getSource() == itemNovoDiferenciado) {
			criarAgendamento(true);
		} else if (e.getSource() == itemRemarcarNormal) {
			remarcar(false);
		} else if (e.getSource() == itemRemarcarDiferenciado) {
			remarcar(true);
		} else if (e.getSource() == buttonOpcoes) {
			// The popup opens in the button's parent at the button's own x, and its y is the
			// bottom edge of the button, so the menu hangs just below it.
			menuOpcoes.show(buttonOpcoes.getParent(), buttonOpcoes.getX(), buttonOpcoes.getY() + buttonOpcoes.getHeight());
		} else if (e.getSource() == itemImprimirComprovante) {
			imprimirComprovante();
		} else if (e.getSource() == itemImprimirCapa) {
			imprimirCapa();
		} else if (e.getSource() == itemImprimirAnexo) {
			imprimirAnexo();
		} else if (e.getSource() == itemImprimirGuia) {
			imprimirGuia(0);
		} else if (e.getSource() == itemImprimirGuiaExamesSolicitados) {
			imprimirGuia(1);
		} else if (e.getSource() == itemImprimirAnexoCobranca) {
			imprimirAnexoCobranca();
		} else if (e.getSource() == itemImprimirRecibo) {
			imprimirRecibo();
		} else if (e.getSource() == itemImprimirProtocoloDestino) {
			imprimirProtocoloDestino();
		} else if (e.getSource() == itemImprimirColeta) {
			imprimirEtiquetaColeta();
		} else if (e.getSource() == itemImprimirTriagem) {
			imprimirEtiquetaTriagem();
		} else if (e.getSource() == itemEditarRequisicao) {
			editarRequisicao();
		} else if (e.getSource() == buttonBuscar) {
			buscarAgendamento();
		} else if (e.getSource() == comboSalas) {
			selecionarSala();
		} else if (e.getSource() == comboLocalizar) {
			selecionarCampoPesquisa();
		} else if (e.getSource() == itemDuplicarAgendamento) {
			verificaBotaoDuplicar();
		} else if (e.getSource() == itemDuplicarAgendamentoHorarioDiferenciado) {
			duplicarAgendamento(true);
		} else if (e.getSource() == itemDuplicarAgendamentoHorarioPadrao) {
			duplicarAgendamento(false);
		} else if (e.getSource() == this.buttonAgendar) {
			agendarRequisicao();
		} else if (e.getSource() == buttonHorarioDiferenciado) {
			criarAgendamento(true);
		} else if (e.getSource() == buttonSenha) {
			// getSenha runs before the menu is shown, so the menu opens only after that call
			// returns.
			getSenha();
			menuSenha.show(buttonSenha.getParent(), buttonSenha.getX(), buttonSenha.getY() + buttonSenha.getHeight());
		} else if (e.getSource() == itemSolicitarAtendimento) {
			painelSenhaSolicitarAtendimento();
		} else if (e.getSource() == itemSolicitarFila) {
			painelSenhaSolicitarFila();
		} else if (e.getSource() == itemRepetirUtimaSenha) {
			painelRepetirSenha();
		} else if (e.getSource() == itemChamarPacientePeloNome) {
			painelChamarPacientePorNome();
		} else if (e.getSource() == itemChamarUltimaSenha) {
			// Once the password is used, the shared holder is reset to an empty DTO and this item
			// is hidden, so the same password cannot be chosen twice.
			utilizarSenha();
			Variaveis.retornoAtendimentoPainelSenhas = new SenhaGeradaDTO();
			itemChamarUltimaSenha.setVisible(false);
		}

		// Opening the options popup changes no state, so it skips the field refresh that runs
		// after every other action.
		if (e.getSource() != buttonOpcoes) {
			controlaCampos();
		}

		// When the label reports its password removed, the label is hidden and the shared holder
		// is reset to an empty DTO, in the same way as after "Utilizar Senha".
		lblSenhaGerada.addSenhaRemovidaListener(() -> {
			removeSenha();
			Variaveis.retornoAtendimentoPainelSenhas = new SenhaGeradaDTO();
		});
	}

	private void removeSenha() {
		lblSenhaGerada.setVisible(false);
		panelBotoesEsquerda.repaint();
	}

	/**
	 * The patient name is filled in only when the screen shows one. Otherwise the dialog opens
	 * with no name set.
	 */
	private void painelChamarPacientePorNome() {
		ChamadaPaciente chamadaPaciente = ChamadaPaciente.novaInstancia(Laboratorio.getInstancia());
		if (!Funcoes.textoVazio(labelVlrPaciente.getText())) {
			chamadaPaciente.setPaciente(labelVlrPaciente.getText());
		}
		if (chamadaPaciente != null) {
			chamadaPaciente.setVisible(true);
		}
	}

	/**
	 * Passing true repeats the last call. Unlike "Solicitar Atendimento", the result is not stored
	 * in Variaveis.retornoAtendimentoPainelSenhas.
	 */
	private void painelRepetirSenha() {
		PainelSenhas painelSenhas = new PainelSenhas();
		// Without a panel configuration, all three panel actions do nothing and show no message.
		if (painelSenhas.contemConfiguracao()) {
			SenhaGeradaDTO senha = painelSenhas.solicitarAtendimento(true);
			if (senha == null) {
				Funcoes.mensagem(Laboratorio.getInstancia(), "Não há senhas na fila de atendimento.", JOptionPane.WARNING_MESSAGE);
				return;
			}
			InformacaoSenha infoSenha = InformacaoSenha.novaInstancia(Laboratorio.getInstancia(), senha);
			if (infoSenha != null) {
				infoSenha.setVisible(true);
			}
		}
	}

	private void painelSenhaSolicitarFila() {
		PainelSenhas painelSenhas = new PainelSenhas();
		if (painelSenhas.contemConfiguracao()) {
			List<FilaTotemDTO> filasTotem = painelSenhas.carregarFilasPorTotem();
			SolicitarFila infoSenha = SolicitarFila.novaInstancia(Laboratorio.getInstancia(), filasTotem);
			if (infoSenha != null) {
				infoSenha.setVisible(true);
				if (infoSenha.getOK()) {
					utilizarSenha();
				}
			}
		}
	}

	private void painelSenhaSolicitarAtendimento() {
		PainelSenhas painelSenhas = new PainelSenhas();
		if (painelSenhas.contemConfiguracao()) {
			// A null result means the queue is empty, so the action stops after a warning.
			SenhaGeradaDTO senha = painelSenhas.solicitarAtendimento(false);
			if (senha == null) {
				Funcoes.mensagem(Laboratorio.getInstancia(), "Não há senhas na fila de atendimento.", JOptionPane.WARNING_MESSAGE);
				return;
			}
			// The password is stored in the shared holder before the dialog opens, and it stays
			// there even if the dialog is cancelled.
			Variaveis.retornoAtendimentoPainelSenhas = senha;
			InformacaoSenha infoSenha = InformacaoSenha.novaInstancia(Laboratorio.getInstancia(), senha);
			if (infoSenha != null) {
				infoSenha.setVisible(true);
				if (infoSenha.getOK()) {
					utilizarSenha();
				}
			}
		}
	}

	private void agendarRequisicao() {
		criarAgendamento(false);
	}

	/**
	 * Users without ACESSO_INCLUIR_DIFERENCIADO duplicate straight into a standard slot. Users
	 * with it get nothing from this item, and choose through the standard and special-slot items
	 * instead.
	 */
	private void verificaBotaoDuplicar() {
		if (!Acesso.getAcesso(ACESSO_INCLUIR_DIFERENCIADO)) {
			duplicarAgendamento(false);
		}
	}

	/**
	 * Creates a new appointment for the same requisition as the selected appointment, in a date,
	 * time and room picked in a dialog. Agenda refresh is paused for the whole operation and
	 * turned back on at the end.
	 */
	private void duplicarAgendamento(boolean isDiferenciado) {
		setPodeAtualizarAgendas(false);
		RequisicaoVO requisicao = null;
		// If nothing is selected, or the selection holds no appointment, nothing is created.
		// Refresh is still paused and then resumed.
		if (RepresentacaoAgendamento.agendamentoSelecionado != null && RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento() != null) {
			requisicao = RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento().getRequisicao();
		}
		if (requisicao != null) {
			SolicitarDataHoraAgendamento dataHora = new SolicitarDataHoraAgendamento((SalaAtendimentoBean) comboSalas.getSelectedItem(),
					isDiferenciado, false, RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento().getDataHoraAgendamento(), false);
			// The flag is true only while the dialog is on screen, and it is cleared as soon as
			// setVisible returns.
			Horario.bloqueioHorario = true;
			dataHora.setVisible(true);
			Horario.bloqueioHorario = false;
			if (dataHora.isOk()) {
				FilialVO filial = new FilialVO();
				// filialPadrao must hold an integer. If it does not, parseInt throws before
				// anything is saved, and the throw escapes this method with refresh still paused.
				filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
				SalaAtendimentoVO sala = (SalaAtendimentoVO) dataHora.getSalaAtendimento().toVO();
				UsuarioVO usuario = new UsuarioVO();
				usuario.setFilial(filial);
				usuario.setCodigo(Variaveis.login);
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
				agendamento.setHorarioAberto(false);

				try {
					// The header and every exam row go into one transaction. arquivaSQL commits
					// them all, and any failure rolls back all of them through anulaSQL.
					new evtevex.service.recepcao.AgendamentoService().gravaAutoCopiaSemCommit(agendamento, 0, Variaveis.filialPadrao, null);
					for (int i = 0; i < agendamento.getRequisicao().getExames().size(); i++) {
						ExameRequisicaoVO exameRequisicaoVO = (ExameRequisicaoVO) agendamento.getRequisicao().getExames().get(i);
						AgendamentoExameRequisicaoBean agendamentoExameRequisicaoBean = new AgendamentoExameRequisicaoBean();
						agendamentoExameRequisicaoBean.setFilial(agendamento.getFilial());
						// Each exam row carries the code of the new appointment, so that code must
						// already be set on the bean by the save above.
						agendamentoExameRequisicaoBean.setCodigo(agendamento.getCodigo());
						agendamentoExameRequisicaoBean.setRequisicao(agendamento.getRequisicao().getCodigo());
						agendamentoExameRequisicaoBean.setExame(exameRequisicaoVO.getExame().getCodigo());
						agendamentoExameRequisicaoBean.setMaterial(exameRequisicaoVO.getMaterial().getCodigo());
						new evtevex.service.recepcao.AgendamentoService().insertAgendamentoExame(agendamentoExameRequisicaoBean, agendamento.getCodigo(), Variaveis.filialPadrao, null);
					}
					// Exams of linked multi-guide requisitions are attached to the same
					// appointment. Each keeps its own requisition code, while the main exams use
					// the main requisition code.
					if (!Funcoes.objectIsNull(agendamento.getRequisicao().getRequisicoesMultiguia())) {
						for (int i = 0; i < agendamento.getRequisicao().getExamesMultiguia().size(); i++) {
							ExameRequisicaoVO exameRequisicaoVO = (ExameRequisicaoVO) agendamento.getRequisicao().getExamesMultiguia().get(i);
							AgendamentoExameRequisicaoBean agendamentoExameRequisicaoBean = new AgendamentoExameRequisicaoBean();
							agendamentoExameRequisicaoBean.setFilial(agendamento.getFilial());
							agendamentoExameRequisicaoBean.setCodigo(agendamento.getCodigo());
							agendamentoExameRequisicaoBean.setRequisicao(exameRequisicaoVO.getRequisicao());
							agendamentoExameRequisicaoBean.setExame(exameRequisicaoVO.getExame().getCodigo());
							agendamentoExameRequisicaoBean.setMaterial(exameRequisicaoVO.getMaterial().getCodigo());
							new evtevex.service.recepcao.AgendamentoService().insertAgendamentoExame(agendamentoExameRequisicaoBean, agendamento.getCodigo(), Variaveis.filialPadrao, null);
						}
					}
					Conexao.arquivaSQL();
				} catch (Exception e) {
					try {
						// A failure during rollback is ignored so that the original error is the
						// one shown.
						Conexao.anulaSQL();
					} catch (Exception e1) {
					}
					ErrorLogger.mostraMensagem(getTopLevelAncestor(), "Não foi possível salvar agendamento.\n" + e.getMessage(), e.getStackTrace());
				}
				// This runs whether or not the save worked. It compares only the day, month and
				// year of the new slot with the day shown in each agenda. Both sides use the same
				// zero-based MONTH, so they stay consistent.
				GregorianCalendar cal = new GregorianCalendar();
				cal.setTime(dataHora.getDataHora());
				int diaAgen = cal.get(GregorianCalendar.DAY_OF_MONTH);
				int mesAgen = cal.get(GregorianCalendar.MONTH);
				int anoAgen = cal.get(GregorianCalendar.YEAR);
				cal.setTime(labelDataEsquerda.getData());
				int diaAux = cal.get(GregorianCalendar.DAY_OF_MONTH);
				int mesAux = cal.get(GregorianCalendar.MONTH);
				int anoAux = cal.get(GregorianCalendar.YEAR);
				// dia seguinte ao da agenda esquerda, exibido na agenda direita
				cal.add(GregorianCalendar.DAY_OF_MONTH, 1);
				int diaSeguinte = cal.get(GregorianCalendar.DAY_OF_MONTH);
				int mesSeguinte = cal.get(GregorianCalendar.MONTH);
				int anoSeguinte = cal.get(GregorianCalendar.YEAR);
				boolean direita = false, esquerda = false;

				// An agenda is reloaded only if it shows the new date. For any other date, nothing
				// is reloaded or scrolled.
				if (diaAgen == diaAux && mesAgen == mesAux && anoAgen == anoAux) {
					esquerda = true;
					agendaEsquerda.atualizaAgendamentos();
					for (int i = 0; i < agendaEsquerda.getAgendamentos().size(); i++) {
						RepresentacaoAgendamento aux = (RepresentacaoAgendamento) agendaEsquerda.getAgendamentos().get(i);
						if (aux.getAgendamento() != null && aux.getAgendamento().getRequisicao() != null
								&& aux.getAgendamento().getRequisicao().getCodigo().intValue() == requisicao.getCodigo().intValue()) {
							aux.selecionar();
							break;
						}
					}
				} else if (diaAgen == diaSeguinte && mesAgen == mesSeguinte && anoAgen == anoSeguinte) {
					direita = true;
					agendaDireita.atualizaAgendamentos();
					for (int i = 0; i < agendaDireita.getAgendamentos().size(); i++) {
						RepresentacaoAgendamento aux = (RepresentacaoAgendamento) agendaDireita.getAgendamentos().get(i);
						if (aux.getAgendamento() != null && aux.getAgendamento().getRequisicao() != null
								&& aux.getAgendamento().getRequisicao().getCodigo().intValue() == requisicao.getCodigo().intValue()) {
							aux.selecionar();
							break;
						}
					}

				}
				// The scroll uses whatever selection exists now. If no match was found, that is
				// the selection from before the duplicate.
				if (RepresentacaoAgendamento.agendamentoSelecionado != null) {
					if (direita) {
						agendaDireita.scrollRectToVisible(RepresentacaoAgendamento.agendamentoSelecionado.getBounds());
					} else if (esquerda) {
						agendaEsquerda.scrollRectToVisible(RepresentacaoAgendamento.agendamentoSelecionado.getBounds());
					}
				}

			}
		}
		setPodeAtualizarAgendas(true);
	}
}
