package evtevex.laboratorio.recepcao;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.padroes.FrmCadPadraoBean;
import evtevex.laboratorio.recepcao.caixa.CaixaListener;
import evtevex.laboratorio.recepcao.util.EstornoCaixaListener;
import evtevex.model.bean.recepcao.AgendamentoBean;
import evtevex.model.bean.recepcao.PacienteBean;
import evtevex.model.vo.recepcao.ExameRequisicaoVO;
import evtevex.service.cadastro.PacienteService;
import evtevex.util.ConvenioUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.TAvisoLabel;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class Agendamento extends FrmCadPadraoBean implements ActionListener, LabelDataAgendaListener, ComponentListener,
		AdjustmentListener, EstornoCaixaListener, CaixaListener {

	/**
	 * Parsed from a decimal string because a long literal with this leading zero would be read as
	 * octal and give a different value. It is the access key that lets a finalized agendamento
	 * re-enable the Em Coleta button.
	 */
	private static final long ACESSO_MODIFICAR_FINALIZADO = Long.parseLong("0200400117");

	private final JButton buttonColetando = ComponenteFactory.novoJButton("Em Coleta", 'C', this);

	private final JLabel labelVlrDataHora = new JLabel();
	private final TAvisoLabel labelVlrPaciente = new TAvisoLabel();
	private final JLabel labelVlrConvenio = new JLabel();
	private final JLabel labelVlrMedico = new JLabel();
	private final JLabel labelVlrRequisicao = new JLabel();
	private final JLabel labelVlrEnderecoPaciente = new JLabel();
	private final JLabel labelVlrComplementoPaciente = new JLabel();
	private final JLabel labelVlrCidadePaciente = new JLabel();
	private final JLabel labelVlrBairroPaciente = new JLabel();
	private final JLabel labelVlrFonePaciente = new JLabel();
	private final JLabel labelVlrCelularPaciente = new JLabel();
	private final JLabel labelVlrNomeContatoPaciente = new JLabel();
	private final JLabel labelVlrFoneContatoPaciente = new JLabel();
	private final JLabel labelVlrPontoReferencia = new JLabel();
	private final JLabel labelValorDataAdicao = new JLabel();
	private final JLabel labelValorUsuarioAdicao = new JLabel();
	private final JLabel labelValorDataColeta = new JLabel();
	private final JLabel labelValorUsuarioColeta = new JLabel();
	private final JLabel labelValorDataFinalizado = new JLabel();
	private final JLabel labelValorUsuarioFinalizado = new JLabel();

	private JTextArea areaObservacao = new JTextArea() {

		@Override
		public void paint(Graphics g) {
			super.paint(g);

			Graphics2D g2 = (Graphics2D) g;

			// Drawn after super.paint so the pencil stays on top of the text, 20 px from the right
			// edge.
			g2.drawImage(imageLapis, this.getWidth() - 20, 2, null);
		}
	};
	private final JTextArea areaObsPaciente = new JTextArea();

	private final ModeloGridTable modeloExames = new ModeloGridTable(new String[] { "Cód.", "Exame", "Material" });

	private AgendamentoBean agendamentoBeanTemp = null;

	private DadosConvenios convenio;

	private String codigoDestino = "";

	public void setAgendamentoSelecionado(AgendamentoBean agendamento) {
		// Cleared first because the dates and users below are set only when not null, and would
		// otherwise keep the previous selection's values.
		limparSelecionado();
		if (agendamento != null) {
			agendamentoBeanTemp = agendamento;
			labelVlrRequisicao.setText(agendamento.getRequisicao().getCodigo().toString());

			if (agendamento.getRequisicao().getRequisicoesMultiguia() != null) {
				for (int i = 0; i < agendamento.getRequisicao().getRequisicoesMultiguia().length; i++) {
					// Example: requisição 123 with multiguia 124 and 125 shows "123, <124>,
					// <125>".
					labelVlrRequisicao.setText(labelVlrRequisicao.getText() + ", <"
							+ agendamento.getRequisicao().getRequisicoesMultiguia()[i] + ">");
				}
			}
			try {
				// The session flag is switched on only around the lookup.
				Conexao.setSessaoConexao(true);
				convenio = ConvenioUtil.getDadosConvenios(getCodigoFilial(),
						agendamento.getRequisicao().getConvenio().getCodigo());
				Conexao.setSessaoConexao(false);
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, "Não foi possível buscar os dados do convenio.\n" + e.getMessage(),
						e.getStackTrace());
			}

			labelVlrDataHora.setText(Funcoes.formataData("dd/MM/yyyy HH:mm", agendamento.getDataHoraAgendamento()));
			// A failed lookup leaves no fantasia to show, so a null convenio shows as empty.
			labelVlrConvenio.setText(convenio != null ? convenio.getFantasia() : "");
			labelVlrMedico.setText(agendamento.getRequisicao().getMedico().getNome());
			areaObservacao.setText(agendamento.getObservacao());
			areaObservacao.setCaretPosition(0);
			codigoDestino = agendamento.getRequisicao().getDestino().getCodigo();

			if (agendamento.getDataHora() != null) {
				labelValorDataAdicao.setText(Funcoes.formataData("dd/MM/yyyy HH:mm", agendamento.getDataHora()));
			}
			if (agendamento.getDataHoraEmColeta() != null) {
				labelValorDataColeta.setText(Funcoes.formataData("dd/MM/yyyy HH:mm", agendamento.getDataHoraEmColeta()));
			}
			if (agendamento.getDataHoraFinalizado() != null) {
				labelValorDataFinalizado
						.setText(Funcoes.formataData("dd/MM/yyyy HH:mm", agendamento.getDataHoraFinalizado()));
			}

			if (agendamento.getUsuario() != null) {
				labelValorUsuarioAdicao.setText(agendamento.getUsuario().getCodigo());
			}
			if (agendamento.getUsuarioEmColeta() != null) {
				labelValorUsuarioColeta.setText(agendamento.getUsuarioEmColeta().getCodigo());
			}
			if (agendamento.getUsuarioFinalizado() != null) {
				labelValorUsuarioFinalizado.setText(agendamento.getUsuarioFinalizado().getCodigo());
			}

			// Starts as an empty bean, so a lookup that throws fills the labels from it. The null
			// check guards a null return.
			PacienteBean pacienteBean = new PacienteBean();
			try {
				Conexao.setSessaoConexao(true);
				pacienteBean = (PacienteBean) new PacienteService().get(
						agendamento.getRequisicao().getPaciente().getFilial().getCodigo().toString(),
						agendamento.getRequisicao().getPaciente().getCodigo().toString());
				Conexao.setSessaoConexao(false);
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, "Não foi possível buscar os dados do paciente.\n" + e.getMessage(),
						e.getStackTrace());
			}

			if (null != pacienteBean) {
				labelVlrPaciente.setText(pacienteBean.getNome());
				labelVlrPaciente.setNomeSocial(pacienteBean.getNomeSocial());
				// The number is appended only when not blank, after trimming the street. Example:
				// "Rua A " and "10" give "Rua A, 10".
				labelVlrEnderecoPaciente.setText(!Funcoes.textoVazio(pacienteBean.getNumeroEndereco())
						? pacienteBean.getEndereco().trim() + ", " + pacienteBean.getNumeroEndereco()
						: pacienteBean.getEndereco());
				labelVlrComplementoPaciente.setText(pacienteBean.getComplemento());
				labelVlrCidadePaciente
						.setText(pacienteBean.getCidade() != null ? pacienteBean.getCidade().getNome() : "");
				labelVlrBairroPaciente.setText(
						pacienteBean.getBairro() != null ? pacienteBean.getBairro().getDescricao() : "");
				labelVlrFonePaciente.setText(pacienteBean.getFone());
				labelVlrCelularPaciente.setText(pacienteBean.getCelular());
				labelVlrNomeContatoPaciente.setText(pacienteBean.getNomeContato());
				labelVlrFoneContatoPaciente.setText(pacienteBean.getFoneContato());
				labelVlrPontoReferencia.setText(pacienteBean.getPontoReferencia());
				labelVlrPontoReferencia.setToolTipText(pacienteBean.getPontoReferencia());
				areaObsPaciente.setText(pacienteBean.getObservacao());
			}

			// The table is filled later on the event thread, so it is still empty when this method
			// returns. The Runnable reads the agendamento parameter, not agendamentoBeanTemp.
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					modeloExames.clear();

					boolean temExamePendente = false;

					ArrayList<ExameRequisicaoVO> exames = agendamento.getRequisicao().getExames();
					for (int i = 0; exames != null && i < exames.size(); i++) {
						ExameRequisicaoVO exameReq = exames.get(i);

						if (!exameReq.getExcluido()) {
							// The row carries the ExameRequisicaoVO as a fourth value beyond the
							// three header columns.
							modeloExames.addLine(new Object[] { exameReq.getExame().getCodigo(),
									exameReq.getExame().getDescricao(), exameReq.getMaterial().getDescricao(),
									exameReq });

							// Only exams not excluded and in situation T, F or R count as pending
							// here.
							if (exameReq.getSituacao().equals("T") || exameReq.getSituacao().equals("F")
									|| exameReq.getSituacao().equals("R")) {
								temExamePendente = true;
							}
						}
					}

					// Multiguia exams count as pending by situation alone, whether excluded or
					// not. Their rows are added further down.
					if (agendamento.getRequisicao().getExamesMultiguia() != null) {
						for (int i = 0; exames != null && i < agendamento.getRequisicao().getExamesMultiguia()
								.size(); i++) {
							ExameRequisicaoVO exameReq = agendamento.getRequisicao().getExamesMultiguia().get(i);

							if (exameReq.getSituacao().equals("T") || exameReq.getSituacao().equals("F")
									|| exameReq.getSituacao().equals("R")) {
								temExamePendente = true;
							}
						}
					}

					// Precedence: finalized ("F", any case) plus the access enables the button
					// whatever the exams. Otherwise, with no pending exam the button is disabled.
					// With pending exams and a situation other than T or F it is enabled. In every
					// other case it keeps whatever state the previous selection left.
					if (agendamento != null && agendamento.getSituacao().equalsIgnoreCase("F")
							&& Acesso.getAcesso(ACESSO_MODIFICAR_FINALIZADO)) {
						buttonColetando.setEnabled(true);
					} else {
						if (!temExamePendente) {
							buttonColetando.setEnabled(false);
						} else if (!agendamento.getSituacao().equals("T") && !agendamento.getSituacao().equals("F")) {
							buttonColetando.setEnabled(true);
						}
					}

					// Multiguia rows go after the main ones. The sort below sets the final order.
					ArrayList<ExameRequisicaoVO> examesMulti = agendamento.getRequisicao().getExamesMultiguia();
					for (int i = 0; examesMulti != null && i < examesMulti.size(); i++) {
						ExameRequisicaoVO exameReq = examesMulti.get(i);

						if (!exameReq.getExcluido()) {
							modeloExames.addLine(new Object[] { exameReq.getExame().getCodigo(),
									exameReq.getExame().getDescricao(), exameReq.getMaterial().getDescricao(),
									exameReq });
						}
					}

					// With no sort column chosen, sort by "Exame" (column 1). Otherwise reapply
					// the user's column without flipping its direction.
					if (modeloExames.getColunaOrdenacao() == -1) {
						modeloExames.ordenarColunaSemTrocarSentido(1);
					} else {
						modeloExames.ordenarColunaSemTrocarSentido(modeloExames.getColunaOrdenacao());
					}
				}
			});
		} else {
			limparSelecionado();
		}
	}

	private void limparSelecionado() {
		labelVlrDataHora.setText("");
		labelVlrPaciente.setText("");
		labelVlrPaciente.setNomeSocial("");
		labelVlrConvenio.setText("");
		labelVlrMedico.setText("");
		labelVlrRequisicao.setText("");
		areaObservacao.setText("");
		labelValorDataAdicao.setText("");
		labelValorDataColeta.setText("");
		labelValorDataFinalizado.setText("");
		labelValorUsuarioAdicao.setText("");
		labelValorUsuarioColeta.setText("");
		labelValorUsuarioFinalizado.setText("");
		modeloExames.clear();
	}
}
