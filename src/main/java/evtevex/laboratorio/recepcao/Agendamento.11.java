package evtevex.laboratorio.recepcao;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadraoBean;
import evtevex.laboratorio.GlassPaneMensagem;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.recepcao.caixa.CaixaListener;
import evtevex.laboratorio.recepcao.requisicao.AbrirAgendamento;
import evtevex.laboratorio.recepcao.util.EstornoCaixaListener;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.model.bean.cadastro.SalaAtendimentoBean;
import evtevex.model.bean.recepcao.AgendamentoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.recepcao.ExameRequisicaoVO;
import evtevex.model.vo.recepcao.RequisicaoVO;
import evtevex.service.cadastro.SalaAtendimentoService;
import evtevex.service.recepcao.AgendamentoService;
import evtevex.service.recepcao.RequisicaoService;
import evtevex.util.Funcoes;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.SwingUtilities;

/**
 * Scheduling screen with two day panels. The left panel starts on today and the right one on the
 * following day.
 */
public class Agendamento extends FrmCadPadraoBean implements ActionListener, LabelDataAgendaListener,
		ComponentListener, AdjustmentListener, EstornoCaixaListener, CaixaListener{
	private PanelAgendamento agendaEsquerda = new PanelAgendamento(null, null, true);
	private PanelAgendamento agendaDireita = new PanelAgendamento(null, null, true);
	private final JButton buttonColetando = ComponenteFactory.novoJButton("Em Coleta", 'C', this);
	private final LabelDataAgenda labelDataEsquerda = new LabelDataAgenda(this, new Date(), true, 1);
	private final LabelDataAgenda labelDataDireita = new LabelDataAgenda(this, Funcoes.somaDias(new Date(), 1), true, 0);
	private final TTextField textLocalizar = new TTextField(12, 1);
	private final JComboBox comboSalas = new JComboBox<>();
	private final JComboBox comboLocalizar = new JComboBox(new String[] {"Requisição", "Paciente", "Médico" });
	/**
	 * While true, selecionarSala returns at once. This keeps filling comboSalas from triggering
	 * reloads.
	 */
	private boolean adicionandoItens = false;
	private AbrirAgendamento janela = null;

	/**
	 * Rebuilds the selected appointment's exam links after the requisition editor closes. All
	 * current links are deleted first, so re-adding the surviving exams at 153 cannot duplicate a
	 * link. Needs a selected appointment that has a requisition; otherwise nothing happens.
	 */
	private void editarRequisicao() {
		GlassPaneMensagem glassPaneMensagem = (GlassPaneMensagem) getRootPane().getGlassPane();
		if (RepresentacaoAgendamento.agendamentoSelecionado != null && RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento() != null
				&& RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento().getRequisicao() != null) {
			RequisicaoVO reqAux = RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento().getRequisicao();
			AbrirRequisicao janela = new AbrirRequisicao((Frame) getTopLevelAncestor(), glassPaneMensagem, false, RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento().getSituacao(), RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento().getDataHoraAgendamento());
			janela.setRequisicao(reqAux.getFilial().getCodigo().toString(), reqAux.getCodigo().toString(), RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento().getRequisicao().getRequisicoesMultiguia());
			janela.setVisible(true);
			HashMap<String, Object> chaves = new HashMap<>();
			chaves.put("fil_codigo", reqAux.getFilial().getCodigo());
			chaves.put("req_codigo", reqAux.getCodigo());
			try {
				
				if (reqAux.getExames() != null) {
					for (ExameRequisicaoVO exameRequisicaoVO : reqAux.getExames()) {
						new AgendamentoService().deletarExamesAgendamento(RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento(), exameRequisicaoVO);
					}
				}
				if (reqAux.getExamesMultiguia() != null) {
					for (ExameRequisicaoVO exameRequisicaoVO : reqAux.getExamesMultiguia()) {
						new AgendamentoService().deletarExamesAgendamento(RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento(), exameRequisicaoVO);
					}
				}

				
				Conexao.setSessaoConexao(true);
				ArrayList<ExameRequisicaoVO> listaExamesAdicionados = new ArrayList<>();
				RequisicaoVO requisicao = (RequisicaoVO) new RequisicaoService().getVO(chaves);

				// When the requisition still exists and its exams were not changed in the editor,
				// it keeps the exam lists the appointment already held instead of the freshly
				// loaded ones.
				if (!requisicao.getExcluida() && !janela.getRequisicao().isRequisicaoExameAlterada()) {
					requisicao.setExames(reqAux.getExames());
					requisicao.setExamesMultiguia(reqAux.getExamesMultiguia());
				}
				
				// True if the main requisition or any multiguia requisition had its exams changed.
				// The loop stops at the first one found.
				boolean exameAlterado = janela.getRequisicao().isRequisicaoExameAlterada();
				if (!exameAlterado && janela.multiguias != null) {
					for (Object item : janela.multiguias) {
						Requisicao req = (Requisicao) item;
						exameAlterado = req.isRequisicaoExameAlterada();
						if (exameAlterado) {
							break;
						}
					}
				}
				ArrayList<ExameRequisicaoVO> listaEx = new ArrayList<>();
				ArrayList<ExameRequisicaoVO> listaM = new ArrayList<ExameRequisicaoVO>();
				if (exameAlterado) {
					listaEx.addAll(requisicao.getExames());
					if (requisicao.getExamesMultiguia() != null) {
						listaM.addAll(requisicao.getExamesMultiguia());
					}
				} else {
					listaEx.addAll(reqAux.getExames());
					if (reqAux.getExamesMultiguia() != null) {
						listaM.addAll(reqAux.getExamesMultiguia());
					}
				}
				if (!requisicao.getExcluida() && exameAlterado) {
					JanelaSelecionaExameAgendamento dialog = JanelaSelecionaExameAgendamento.novaInstancia(Laboratorio.getInstancia(), requisicao);
					// The user may cancel only when the appointment already had exams. With none,
					// a selection is required.
					dialog.setUsuarioPodeCancelar((!reqAux.getExames().isEmpty() || !reqAux.getExamesMultiguia().isEmpty()));
					dialog.setVisible(true);

					if (dialog.getOK() && !dialog.getExameSelecionado().isEmpty()) {
						listaEx.clear();
						listaM.clear();

						for (ExameRequisicaoVO exameRequisicaoVO : dialog.getExameSelecionado()) {
							// Exams are split by comparing requisition codes as strings. An exam
							// belonging to the main requisition goes to the main list, and any
							// other goes to the multiguia list.
							if (requisicao.getCodigo().toString().equals(exameRequisicaoVO.getRequisicao().toString())) {
								listaEx.add(exameRequisicaoVO);
							} else {
								listaM.add(exameRequisicaoVO);
							}
						}
						requisicao.setExames(listaEx);
						requisicao.setExamesMultiguia(listaM);

					} else {
						requisicao.setExames(reqAux.getExames());
						if (reqAux.getExamesMultiguia() != null) {
							requisicao.setExamesMultiguia(reqAux.getExamesMultiguia());
						}
					}
				}
				// Called only when totalPago is above zero. Zero or negative skips it.
				if (requisicao.getTotalPago() > 0) {
					new RequisicaoService().desvincularRequisicaoAgendamento(String.valueOf(requisicao.getFilial().getCodigo()), String.valueOf(requisicao.getCodigo()));
				}

				if (requisicao.getExames() != null) {
					for (ExameRequisicaoVO exameRequisicaoVORetorno : requisicao.getExames()) {
						// Excluded exams are not linked back to the appointment.
						if (!exameRequisicaoVORetorno.getExcluido()) {
							listaExamesAdicionados.add(exameRequisicaoVORetorno);
						}
					}
				}
				if (requisicao.getExamesMultiguia() != null) {
					for (ExameRequisicaoVO exameRequisicaoVORetorno : requisicao.getExamesMultiguia()) {
						if (!exameRequisicaoVORetorno.getExcluido()) {
							listaExamesAdicionados.add(exameRequisicaoVORetorno);
						}
					}
				}
				for (ExameRequisicaoVO exameRequisicaoVO : listaExamesAdicionados) {
					new AgendamentoService().adicionarExamesAgendamento(RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento(), exameRequisicaoVO);
				}
				RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento().setRequisicao(requisicao);

				AgendamentoBean agd = RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento();
				// Exam situations are written back, and "Em Coleta" is enabled, only when the
				// situation is not "F" and at least one exam list is non-empty.
				if (!agd.getSituacao().equals("F") && (!requisicao.getExames().isEmpty() || !requisicao.getExamesMultiguia().isEmpty())) {
					for (ExameRequisicaoVO exameRequisicaoVO : requisicao.getExames()) {
						new RequisicaoService().atualizarExameRequisicao(exameRequisicaoVO, exameRequisicaoVO.getSituacao(), Conexao.getStatement());
					}
					if (requisicao.getExamesMultiguia() != null) {
						for (ExameRequisicaoVO exameRequisicaoVO : requisicao.getExamesMultiguia()) {
							new RequisicaoService().atualizarExameRequisicao(exameRequisicaoVO, exameRequisicaoVO.getSituacao(), Conexao.getStatement());
						}
					}
					buttonColetando.setEnabled(true);
				}
				// arquivaSQL is reached only when every step above succeeded. Failures other than
				// ThreadDaoException go to anulaSQL at 176 instead.
				Conexao.arquivaSQL();
				Conexao.setSessaoConexao(false);
			} catch (ThreadDaoException e) {
				ErrorLogger.mostraMensagem(this, "Não foi possível atualizar requisição.\n" + e.getMessage(), e.getStackTrace());
			} catch (Exception e) {
				try {
					Conexao.anulaSQL();
				} catch (SQLException e1) {
				}
				ErrorLogger.mostraMensagem(this, "Não foi possível atualizar requisição.\n" + e.getMessage(), e.getStackTrace());
			}
			// Runs on success and failure alike, so the panel always redraws the appointment from
			// its current state.
			getRootPane().setGlassPane(glassPaneMensagem);
			RepresentacaoAgendamento.agendamentoSelecionado.selecionar();
			RepresentacaoAgendamento.agendamentoSelecionado.montaRepresentacao();
			RepresentacaoAgendamento.agendamentoSelecionado.getHorario().getPanelAgendamento().atualizaAgendamentos();
		}
	}

	private void buscarAgendamento() {
		String campo = comboLocalizar.getSelectedItem().toString();
		if (campo.equalsIgnoreCase("Requisição")) {
			// For "Requisição", processarNumeroTubo runs on the typed value before pesquisar reads
			// it.
			processarNumeroTubo(null,textLocalizar);
		}
		final AgendamentoBean agendamento = (AgendamentoBean) pesquisar();
		if (agendamento != null) {
			HashMap<String, Object> chaves = new HashMap<>();
			chaves.put("fil_codigo", agendamento.getSalaAtendimento().getFilial().getCodigo());
			chaves.put("sal_codigo", agendamento.getSalaAtendimento().getCodigo());
			SalaAtendimentoBean salaBean = null;
			try {
				salaBean = (SalaAtendimentoBean) new SalaAtendimentoService().getBean(chaves);
			} catch (ThreadDaoException e) {
				ErrorLogger.mostraMensagem(this, "Não foi possível carregar sala de atendimento.\n" + e.getMessage(), e.getStackTrace());
				return;
			}
			comboSalas.setSelectedItem(salaBean);
			labelDataEsquerda.setData(agendamento.getDataHoraAgendamento());
			// Keeps the right panel exactly one day after the left. For example, an appointment on
			// the 10th shows the 10th and the 11th.
			labelDataDireita.setData(Funcoes.somaDias(agendamento.getDataHoraAgendamento(), 1));
			// Only the left panel is loaded here. Variaveis.filialPadrao must parse as an int, or
			// NumberFormatException is thrown.
			agendaEsquerda.buscaAgendamentos(salaBean, Integer.parseInt(Variaveis.filialPadrao), agendamento.getDataHoraAgendamento());
			// Runs after the events already queued, so selection and scrolling act on the freshly
			// loaded left panel. Every entry equal to the found appointment is selected.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					final ArrayList<RepresentacaoAgendamento> agendamentos = agendaEsquerda.getAgendamentos();
					for (int i = 0; i < agendamentos.size(); i++) {
						RepresentacaoAgendamento aux = agendamentos.get(i);
						if (aux.getAgendamento().equals(agendamento)) {
							aux.selecionar();
						}
					}
					agendaEsquerda.revalidate();

					// If no entry matched, the previous static selection, if any, is what gets
					// scrolled to.
					if (RepresentacaoAgendamento.agendamentoSelecionado != null) {
						agendaEsquerda.scrollRectToVisible(RepresentacaoAgendamento.agendamentoSelecionado.getHorario().getBounds());
					}
					atualizarDadosAgendas();
				}
			});
		}
	}

	private void selecionarCampoPesquisa() {
		String campo = comboLocalizar.getSelectedItem().toString();
		if (campo.equalsIgnoreCase("Requisição")) {
			// Requisition numbers use 12 characters, right-aligned. Names use up to 80 characters,
			// left-aligned, with upper case per ParametrosGerais.
			textLocalizar.setDocument(12, 1);
			textLocalizar.setHorizontalAlignment(JFormattedTextField.RIGHT);
		} else {
			textLocalizar.setDocument(80, 3);
			textLocalizar.setHorizontalAlignment(JFormattedTextField.LEFT);
			textLocalizar.setUpperCase(ParametrosGerais.getUpperCase());
		}
	}

	private void selecionarSala() {
		if (adicionandoItens) {
			return;
		}
		limparSelecionado();
		controlaCampos();
		// Agendas reload only for a real SalaAtendimentoBean. A null or other item just clears the
		// selection.
		if (comboSalas.getSelectedItem() != null && comboSalas.getSelectedItem() instanceof SalaAtendimentoBean) {
			atualizarDadosAgendas();
		}
		// Scrolling to the current time is deferred to a later event, and the panels are made
		// visible only after that.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				agendaEsquerda.scrollRectToVisible(agendaEsquerda.getRetanguloHorarioAtual());
				agendaDireita.scrollRectToVisible(agendaDireita.getRetanguloHorarioAtual());
				agendaEsquerda.setVisible(true);
				agendaDireita.setVisible(true);
			}
		});
	}

	/**
	 * Prints for the main requisition and then for each multiguia number in array order, all under
	 * the main requisition's filial. Requires a selected appointment. An exception stops the
	 * remaining prints.
	 */
	private void imprimirComprovante() {
		AgendamentoBean agendamento = RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento();
		if (agendamento != null && agendamento.getRequisicao() != null) {
			try {
				Impressao.imprimirComprovante(agendamento.getRequisicao().getFilial().getCodigo().toString(), agendamento.getRequisicao().getCodigo().toString());
				Integer[] mult = agendamento.getRequisicao().getRequisicoesMultiguia();
				if (mult != null) {
					for (int i = 0; i < mult.length; i++) {
						Impressao.imprimirComprovante(agendamento.getRequisicao().getFilial().getCodigo().toString(), String.valueOf(mult[i]));
					}
				}
				// Only this print and the collection label archive or annul pending SQL. The other
				// prints do not.
				Conexao.arquivaSQL();
			} catch (Exception ex) {
				try {
					Conexao.anulaSQL();
				} catch (SQLException e) {
				}
				ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(),"Agendamento (1176)");
			}
		}
	}

	private void imprimirAnexo() {
		AgendamentoBean agendamento = RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento();
		if (agendamento != null && agendamento.getRequisicao() != null) {
			try {
				Impressao.imprimirAnexo(agendamento.getRequisicao().getFilial().getCodigo().toString(), agendamento.getRequisicao().getCodigo().toString());
				Integer[] mult = agendamento.getRequisicao().getRequisicoesMultiguia();
				if (mult != null) {
					for (int i = 0; i < mult.length; i++) {
						Impressao.imprimirAnexo(agendamento.getRequisicao().getFilial().getCodigo().toString(), String.valueOf(mult[i]));
					}
				}
			} catch (SQLException ex) {
				ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(),"Agendamento (1194)");
			}
		}
	}
	
	private void imprimirGuia(int tipoGuia){
		AgendamentoBean agendamento = RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento();
		if (agendamento != null && agendamento.getRequisicao() != null) {
			try {
				Impressao.imprimirGuia(getTopLevelAncestor(), agendamento.getRequisicao().getFilial().getCodigo().toString(), agendamento.getRequisicao().getCodigo().toString(),true,tipoGuia);
				Integer[] mult = agendamento.getRequisicao().getRequisicoesMultiguia();
				if (mult != null) {
					for (int i = 0; i < mult.length; i++) {
						Impressao.imprimirGuia(getTopLevelAncestor(), agendamento.getRequisicao().getFilial().getCodigo().toString(), String.valueOf(mult[i]),true,tipoGuia);
					}
				}
			} catch (SQLException ex) {
				ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(),"Agendamento (2175)");
			}
		}		
	}
	
	private void imprimirAnexoCobranca() {
		AgendamentoBean agendamento = RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento();
		if (agendamento != null && agendamento.getRequisicao() != null) {
			try {
				Impressao.imprimirAnexoCobranca(agendamento.getRequisicao().getFilial().getCodigo().toString(), agendamento.getRequisicao().getCodigo().toString());
				Integer[] mult = agendamento.getRequisicao().getRequisicoesMultiguia();
				if (mult != null) {
					for (int i = 0; i < mult.length; i++) {
						Impressao.imprimirAnexoCobranca(agendamento.getRequisicao().getFilial().getCodigo().toString(), String.valueOf(mult[i]));
					}
				}
			} catch (SQLException ex) {
				ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
			}
		}
	}

	private void imprimirRecibo() {
		AgendamentoBean agendamento = RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento();
		if (agendamento != null && agendamento.getRequisicao() != null) {
			try {
				Impressao.imprimirRecibo(agendamento.getRequisicao().getFilial().getCodigo().toString(), agendamento.getRequisicao().getCodigo().toString());
				Integer[] mult = agendamento.getRequisicao().getRequisicoesMultiguia();
				if (mult != null) {
					for (int i = 0; i < mult.length; i++) {
						Impressao.imprimirRecibo(agendamento.getRequisicao().getFilial().getCodigo().toString(), String.valueOf(mult[i]));
					}
				}
			} catch (SQLException ex) {
				ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(),"Agendamento (1212)");
			}
		}
	}

	private void imprimirCapa() {
		AgendamentoBean agendamento = RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento();
		if (agendamento != null && agendamento.getRequisicao() != null) {
			try {
				Impressao.imprimirCapa(agendamento.getRequisicao().getFilial().getCodigo().toString(), agendamento.getRequisicao().getCodigo().toString());
				Integer[] mult = agendamento.getRequisicao().getRequisicoesMultiguia();
				if (mult != null) {
					for (int i = 0; i < mult.length; i++) {
						Impressao.imprimirCapa(agendamento.getRequisicao().getFilial().getCodigo().toString(), String.valueOf(mult[i]));
					}
				}
			} catch (SQLException ex) {
				ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(),"Agendamento (1230)");
			}
		}
	}

	private void imprimirProtocoloDestino() {
		AgendamentoBean agendamento = RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento();
		if (agendamento != null && agendamento.getRequisicao() != null) {
			try {
				// Preview is on only when the local parameter exists and equals "1". A missing
				// parameter means no preview.
				boolean v = ParametrosLocais.getParametro("visualizarProtocoloDestino") != null && ParametrosLocais.getParametro("visualizarProtocoloDestino").equals("1");
				Impressao.imprimirProtocoloDestino(agendamento.getRequisicao().getFilial().getCodigo().toString(), agendamento.getRequisicao().getCodigo().toString(), true, v);
				Integer[] mult = agendamento.getRequisicao().getRequisicoesMultiguia();
				if (mult != null) {
					for (int i = 0; i < mult.length; i++) {
						Impressao.imprimirProtocoloDestino(agendamento.getRequisicao().getFilial().getCodigo().toString(), String.valueOf(mult[i]), true, v);
					}
				}
			} catch (SQLException ex) {
				ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(),"Agendamento (1254)");
			}
		}
	}
	
	/**
	 * Prints labels for the main requisition only. Multiguia requisitions are not included.
	 */
	private void imprimirEtiquetaColeta() {
		AgendamentoBean agendamento = RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento();
		if (agendamento != null && agendamento.getRequisicao() != null) {
			try {
				Impressao.imprimirEtiquetaColeta(agendamento.getRequisicao().getFilial().getCodigo().toString(), agendamento.getRequisicao().getCodigo().toString());
				Conexao.arquivaSQL();
			} catch (Exception ex) {
				try {
					Conexao.anulaSQL();
				} catch (SQLException e) {
				}
				ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "Agendamento (1260)");
			}
		}
	}
}
