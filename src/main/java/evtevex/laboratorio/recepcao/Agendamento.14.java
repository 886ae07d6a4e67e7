package evtevex.laboratorio.recepcao;

import evtevex.comum.ParametrosLocais;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.comum.padroes.FrmCadPadraoBean;
import evtevex.laboratorio.recepcao.caixa.CaixaListener;
import evtevex.laboratorio.recepcao.util.EstornoCaixaListener;
import evtevex.laboratorio.recepcao.util.SolicitarJejum;
import evtevex.laboratorio.recepcao.util.SolicitarTempoDiurese;
import evtevex.laboratorio.recepcao.util.SolicitarVolume;
import evtevex.model.bean.recepcao.AgendamentoBean;
import evtevex.model.vo.recepcao.ExameRequisicaoVO;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;

public class Agendamento extends FrmCadPadraoBean implements ActionListener,
LabelDataAgendaListener, ComponentListener, AdjustmentListener, EstornoCaixaListener, CaixaListener {

	private final JLabel labelDataColeta = new JLabel("Data/Hora:");

	/**
	 * Dialog listing the requisition's exams. Space changes a row's collection situation, and
	 * double click edits its collection date and time.
	 */
	class DialogDataHoraColeta extends AbstractDialogoOKCancelar {
		private final JButton buttonData = new JButton();
		private final TTextField textData = new TTextField(10, 4);
		private final TTextField textHora = new TTextField(5, 6);
		private JLabel labelCodigoExame = new JLabel("Código");

		private JLabel labelVlrCodigoExame = new JLabel();

		private JLabel labelAbrvMaterial = new JLabel("Material");

		private JLabel labelVlrAbrvMaterial = new JLabel();

		private JLabel labelDescExame = new JLabel("Exame");

		private JLabel labelVlrDescExame = new JLabel();

		/**
		 * Shadows the outer labelDataColeta; the grid uses this one.
		 */
		private JLabel labelDataColeta = new JLabel("Data coleta");
		private JLabel labelHoraColeta = new JLabel("Hora coleta");

		private String jejum = "";
		private String tempoDiurese = "";
		private Double volume = 0.0;
		private boolean jejumNaoInformado = false;

		private boolean editando = false;

		private int linhaSelecionada = -1;

		/**
		 * Shares the outer class's modeloExameReq, so changes made here appear in that model.
		 */
		private JTable tableExameReq = new JTable(modeloExameReq);

		private JScrollPane scrollExameReq = new JScrollPane(tableExameReq);

		private JButton jButtonDataColeta = ComponenteFactory.novoJButton("OK", 'K', this);

		private void atualizarExameRequisicao() {
			linhaSelecionada = tableExameReq.getSelectedRow();
			// Column 7 of the model holds the ExameRequisicaoVO for each row.
			ExameRequisicaoVO exameRequisicaoVO = (ExameRequisicaoVO) modeloExameReq.getValueAt(linhaSelecionada, 7);
			if (permiteAlterarDataHoraSituacao(exameRequisicaoVO)) {
				Funcoes.mensagem(Agendamento.this.painelCentral, "Alteração não permitida para situação ( "
						+ Funcoes.obterSituacaoExameRequisicao()[Funcoes.obterSituacaoRegistroExameReq(exameRequisicaoVO
								.getSituacao())] + " ).", 2);
				return;
			}
			// The result includes the selected row itself, so a length above 1 means at least one
			// other open exam shares the material.
			Integer[] linhasParaAlterar = pesquisaOutrosComMesmoMaterial(exameRequisicaoVO);
			// With ignorarMaterialAgendamento, every row is taken without asking, including rows
			// whose situation is otherwise refused.
			if (ParametrosLocais.isTrue("ignorarMaterialAgendamento")) {
				linhasParaAlterar = new Integer[modeloExameReq.getRowCount()];
				for (int i = 0; i < modeloExameReq.getRowCount(); i++) {
					linhasParaAlterar[i] = i;
				}
			}
			if (linhasParaAlterar.length > 1 && !ParametrosLocais.isTrue("ignorarMaterialAgendamento")) {
				int resp = Funcoes.mensagem(this,
						"Deseja alterar os outros exames com o mesmo material para a nova situação?", 4);
				// Answer 1 limits the change to the selected row only.
				if (resp == 1) {
					linhasParaAlterar = new Integer[] { tableExameReq.getSelectedRow() };
				}
			}
			alterarSituacaoExame(linhasParaAlterar, exameRequisicaoVO);
		}

		private void alterarSituacaoExame(Integer[] linhasParaAlterar, ExameRequisicaoVO exameRequisicaoVOAtual) {
			// Every listed row first takes the selected row's current situation, except rows in
			// "A". The whole group then goes through the same step of the cycle below.
			String novaSituacao = exameRequisicaoVOAtual.getSituacao();
			for (int linha : linhasParaAlterar) {
				ExameRequisicaoVO exameRequisicaoVOAlterar = (ExameRequisicaoVO) modeloExameReq.getValueAt(linha, 7);
				if (!exameRequisicaoVOAlterar.getSituacao().equalsIgnoreCase("A")) {
					exameRequisicaoVOAlterar.setSituacao(novaSituacao);
				}
				DadosMaterial material = new DadosMaterial(exameRequisicaoVOAlterar.getMaterial().getCodigo(),
						exameRequisicaoVOAlterar.getMaterial().getDescricao(), false, false);
				DadosExames dadosExame = null;
				try {
					dadosExame = ExameUtil.getDadosExame(String.valueOf(exameRequisicaoVOAlterar.getFilial()
							.getCodigo()),
							String.valueOf(exameRequisicaoVOAlterar.getExame().getCodigo()), material);

				} catch (SQLException e) {
					ErrorLogger.mostraMensagem(this, "Não foi possível carregar dados dos exames", e.getStackTrace());
				}
				if (exameRequisicaoVOAlterar != null) {
					DadosAdicionais dadoAdicional = new DadosAdicionais();
					boolean aColetar = ParametrosLocais.getParametro("marcarAColetar") != null  && Integer.parseInt(ParametrosLocais.getParametro("marcarAColetar")) == 1;
					// Situation cycle: T becomes F. F becomes empty, with the collection time set
					// to now. Any other value becomes T when parameter marcarAColetar is 1,
					// otherwise F.
					if (exameRequisicaoVOAlterar.getSituacao().equalsIgnoreCase("T")) {
						exameRequisicaoVOAlterar.setSituacao("F");
					} else if (exameRequisicaoVOAlterar.getSituacao().equalsIgnoreCase("F")) {
						String tempoJejum = "";
						// Fasting time, diuresis time and volume are asked for once and kept in
						// the dialog fields. Later rows in the same group, and later space
						// presses, reuse the first answer.
						if (dadosExame.getJejum()) {
							// If the user chose "not informed", the empty answer is kept and the
							// prompt is not shown again.
							if (Funcoes.textoVazio(jejum) && !jejumNaoInformado) {
								tempoJejum = pedirJejum("");
								jejum = tempoJejum;
							} else {
								tempoJejum = jejum;
							}
						}
						String tempo = "";
						if (dadosExame.getObrigaTempoDiurese()) {
							if (Funcoes.textoVazio(tempoDiurese)) {
								tempo = pedirTempoDiurese("");
								tempoDiurese = tempo;
							} else {
								tempo = tempoDiurese;
							}
						}
						double volumeDiurese = 0.0;
						if (dadosExame.getObrigaVolume()) {
							// A volume of 0 counts as not yet given, so a zero answer brings the
							// prompt back for the next row.
							if (volume.doubleValue() == 0.0) {
								volumeDiurese = pedirVolume(0.0);
								volume = volumeDiurese;
							} else {
								volumeDiurese = volume;
							}
						}
						dadoAdicional.setTempoJejum(tempoJejum);
						dadoAdicional.setTempoDiurese(tempo);
						dadoAdicional.setValume(volumeDiurese);
						exameRequisicaoVOAlterar.setSituacao("");
						// Formatting and parsing with the same "yyyy-MM-dd HH:mm" pattern keeps
						// minute precision. For example, 14:32:57 is stored as 14:32.
						exameRequisicaoVOAlterar.setDataMaterial(Funcoes.getData("yyyy-MM-dd HH:mm",
								Funcoes.formataData("yyyy-MM-dd HH:mm", new Date())));
					} else {
						if (exameRequisicaoVOAlterar.getSituacao().equals("A")) {
							// Rows in "A" are passed over entirely, and their table row is not
							// rewritten.
							continue;
						}
						if (aColetar) {
							exameRequisicaoVOAlterar.setSituacao("T");
						} else {
							exameRequisicaoVOAlterar.setSituacao("F");
						}
					}
					// The rebuilt row is written back at its original index, together with the
					// extra data collected above.
					addLinhaModeloExameReq(exameRequisicaoVOAlterar, dadoAdicional, linha);
				}

			}
		}

		private double pedirVolume(double vol) {
			double retorno = 0;
			SolicitarVolume volume;
			// The prompt is owned by the top-level window, which may be a Frame or a Dialog
			// depending on where this panel is shown.
			if (Agendamento.this.getTopLevelAncestor() instanceof Frame) {
				volume = new SolicitarVolume((Frame) Agendamento.this.getTopLevelAncestor());
			} else {
				volume = new SolicitarVolume((Dialog) Agendamento.this.getTopLevelAncestor());
			}
			// A previous value is shown only when it is positive.
			if (vol > 0) {
				volume.setVolume(vol);
			}
			volume.setVisible(true);
			retorno = volume.getVolume();
			return retorno;
		}

		private String pedirTempoDiurese(String tempoAtual) {
			String retorno = "";
			SolicitarTempoDiurese tempo;
			if (Agendamento.this.getTopLevelAncestor() instanceof Frame) {
				tempo = new SolicitarTempoDiurese((Frame) Agendamento.this.getTopLevelAncestor());
			} else {
				tempo = new SolicitarTempoDiurese((Dialog) Agendamento.this.getTopLevelAncestor());
			}
			if (Funcoes.verificaIntervaloHora(tempoAtual)) {
				tempo.setTempoDiurese(tempoAtual);
			}
			tempo.setVisible(true);
			retorno = tempo.getTempoDiurese();
			return retorno;
		}

		private String pedirJejum(String tempo) {
			String retorno = "";
			SolicitarJejum jejum;
			if (Agendamento.this.getTopLevelAncestor() instanceof Frame) {
				jejum = new SolicitarJejum((Frame) Agendamento.this.getTopLevelAncestor());
			} else {
				jejum = new SolicitarJejum((Dialog) Agendamento.this.getTopLevelAncestor());
			}
			if (Funcoes.verificaHora(tempo)) {
				jejum.setTempoJejum(tempo);
			}
			jejum.setVisible(true);
			retorno = jejum.getTempoJejum();
			// Remembered so that alterarSituacaoExame stops asking once the user declines to give
			// a fasting time.
			jejumNaoInformado = jejum.isJejumNaoInformado();
			return retorno;
		}

		/**
		 * Checa se outros exames possuem o mesmo material
		 * 
		 * @param exameReq
		 *            - ExameRequisicaoVO - Exame atual da seleção
		 * @return - Integer[] - Linhas encontradas com o mesmo material
		 */
		private Integer[] pesquisaOutrosComMesmoMaterial(ExameRequisicaoVO exameReq) {
			// Material codes are compared with equals. Rows whose situation is refused are left
			// out.
			ArrayList<Integer> tmp = new ArrayList<Integer>();
			for (int i = 0; i < modeloExameReq.getRowCount(); i++) {
				ExameRequisicaoVO exameRequisicaoVO = (ExameRequisicaoVO) modeloExameReq.getValueAt(i, 7);
				if (exameRequisicaoVO.getMaterial().getCodigo().equals(exameReq.getMaterial().getCodigo())
						&& !permiteAlterarDataHoraSituacao(exameRequisicaoVO)) {
					tmp.add(i);
				}
			}
			return tmp.toArray(new Integer[tmp.size()]);
		}

		private void montaTela(AgendamentoBean agendamentoBean) {
			setName("DialogDataHoraColeta");
			JPanel panelCentral = getPanelCentral();
			setResizable(false);
			setSize(790, 350);
			ScreenUtil.setBorda(new JComponent[] { labelVlrCodigoExame, labelVlrAbrvMaterial, labelVlrDescExame },
					new TitledBorder(""));
			buttonData.setMinimumSize(new Dimension(20, 20));
			buttonData.setPreferredSize(new Dimension(20, 20));
			buttonData.setFocusable(false);
			Funcoes.imagemPesquisa(buttonData);
			tableExameReq.setDefaultRenderer(JButton.class, new ConfiguracaoRenderPergunta(this));
			tableExameReq.setDefaultEditor(JButton.class, new ConfiguracaoRenderPergunta(this));
			// Width 0 hides the third column.
			modeloExameReq.setColumnSize(new int[] { 51, 53, 0, 105, 76, 114, 100 }, tableExameReq);
			tableExameReq
					.setToolTipText("<html>ESPAÇO - Altera a situação do exame <br>DUPLO CLIQUE - Altera a data e hora da coleta</html>");
			modeloExameReq.ordenarColuna(0);
			tableExameReq.repaint();
			/* ADICIONANDO LISTENERS* */
			buttonData.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Funcoes.mostraData(textData, buttonData, panelCentral, true);
				}
			});

			tableExameReq.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					int row = tableExameReq.getSelectedRow();
					if (row > -1) {
						if (e.getClickCount() == 2) {
							popularDadosEditar();
						}
					}
				}
			});
			textData.setPreferredSize(new Dimension(90, 20));
			textData.setMinimumSize(new Dimension(90, 20));
			textData.setFocusAccelerator('D');
			textData.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					// F2 in the date field acts as a click on the date button.
					if (e.getKeyCode() == KeyEvent.VK_F2) {
						buttonData.doClick();
					}
				}
			});
			tableExameReq.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					if (tableExameReq.getSelectedRow() > -1) {
						// Space cycles the situation of the selected exam. A double click opens it
						// for date and time editing instead.
						if (e.getKeyCode() == KeyEvent.VK_SPACE) {
							atualizarExameRequisicao();
						}
					}

				}
			});

			textHora.setMinimumSize(new Dimension(50, 20));
			textHora.setPreferredSize(new Dimension(50, 20));
			textHora.setFocusAccelerator('H');

			/** ORGANIZANDO O PAINEL CENTRAL * */
			panelCentral.setLayout(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();
			c.insets = new Insets(1, 2, 0, 1);
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.NONE;
			c.gridx = 0;
			c.gridy = 0;
			c.weightx = 0;
			c.weighty = 0;
			panelCentral.add(labelCodigoExame, c);
			c.insets = new Insets(1, 0, 0, 1);
			c.gridx++;
			panelCentral.add(labelAbrvMaterial, c);
			c.gridx++;
			panelCentral.add(labelDescExame, c);
			c.gridx++;
			labelDataColeta.setDisplayedMnemonic('D');
			panelCentral.add(labelDataColeta, c);
			c.gridx++;
			panelCentral.add(new JLabel(), c);
			c.gridx++;
			labelHoraColeta.setDisplayedMnemonic('H');
			panelCentral.add(labelHoraColeta, c);
			c.gridx++;
			panelCentral.add(new JLabel(), c);
			c.gridy++;
			c.gridx = 0;
			labelVlrCodigoExame.setPreferredSize(new Dimension(51, 20));
			labelVlrCodigoExame.setMinimumSize(new Dimension(51, 20));
			panelCentral.add(labelVlrCodigoExame, c);
			c.gridx++;
			labelVlrAbrvMaterial.setPreferredSize(new Dimension(53, 20));
			labelVlrAbrvMaterial.setMinimumSize(new Dimension(53, 20));
			panelCentral.add(labelVlrAbrvMaterial, c);
			c.gridx++;

			labelVlrDescExame.setPreferredSize(new Dimension(457, 20));
			labelVlrDescExame.setMinimumSize(new Dimension(457, 20));
			panelCentral.add(labelVlrDescExame, c);
			c.gridx++;
			c.insets = new Insets(1, 0, 0, 0);
			// These sizes replace the 90x20 set earlier.
			textData.setPreferredSize(new Dimension(85, 21));
			textData.setMinimumSize(new Dimension(85, 21));
			panelCentral.add(textData, c);
			c.insets = new Insets(1, 0, 0, 1);
			c.gridx++;
			buttonData.setPreferredSize(new Dimension(20, 20));
			buttonData.setMinimumSize(new Dimension(20, 20));
			panelCentral.add(buttonData, c);
			c.gridx++;
			c.insets = new Insets(1, 0, 0, 0);
			textHora.setPreferredSize(new Dimension(76, 21));
			textHora.setMinimumSize(new Dimension(76, 21));
			panelCentral.add(textHora, c);
			c.insets = new Insets(1, 0, 0, 1);
			c.gridx++;
			jButtonDataColeta.setPreferredSize(new Dimension(40, 20));
			jButtonDataColeta.setMinimumSize(new Dimension(40, 20));
			panelCentral.add(jButtonDataColeta, c);
			c.gridx = 0;

			c.weightx = 1;
			c.weighty = 1;
			// Spans all eight cells of the field row above.
			c.gridwidth = 8;
			c.fill = GridBagConstraints.BOTH;
			c.anchor = GridBagConstraints.WEST;
			c.gridy++;
			scrollExameReq.setPreferredSize(new Dimension(150, 20));
			scrollExameReq.setMinimumSize(new Dimension(150, 20));
			panelCentral.add(scrollExameReq, c);
			Funcoes.montaEnter(panelCentral);
			ScreenUtil.centralizar(this);
			// Runs while editando is still false, so the date and time fields start disabled.
			controlaCampos();
			adicionarExameRequisicaoAoModelo(agendamentoBean);
			// Must follow loading the rows, since the automatic update works on the model
			// contents.
			if (ParametrosLocais.isTrue("marcaColetadoAgendamento")) {
				atualizarExameRequisicaoAutomatico();
			}
		}

		/**
		 * Selects each row whose question is unanswered and fails validarPergunta, then opens that
		 * row's questions. The warning is shown only once, and the result is always true.
		 */
		private boolean validarMensagemAvisoPergunta() {
			boolean isProsseguir = true;
			boolean isMensagem = false;
			for (int i = 0; i < modeloExameReq.getRowCount(); i++) {
				// Column 10 holds the DadosExames with the question and its answer.
				DadosExames dados = (DadosExames) modeloExameReq.getValueAt(i, 10);
				if (!Funcoes.textoVazio(dados.getPerguntas()) && Funcoes.textoVazio(dados.getRespostaPergunta())) {
					if (!validarPergunta(i)) {
						tableExameReq.getSelectionModel().setSelectionInterval(i, i);
						if (!isMensagem) {
							Funcoes.mensagem(this, "Há exames que solicitam pergunta e estão sem reposta.",
									2);
							isMensagem = true;
						}
						mostraPerguntas(i, false);
					}
				}
			}
			return isProsseguir;
		}

		private void popularDadosEditar() {
			// Set before the situation check, so controlaCampos at the end enables the fields even
			// when the row is refused.
			editando = true;
			linhaSelecionada = tableExameReq.getSelectedRow();
			if (linhaSelecionada > -1) {
				ExameRequisicaoVO exameRequisicaoVO = (ExameRequisicaoVO) modeloExameReq.getValueAt(linhaSelecionada, 7);
				if (exameRequisicaoVO != null && !permiteAlterarDataHoraSituacao(exameRequisicaoVO)) {
					labelVlrCodigoExame.setText(exameRequisicaoVO.getExame().getCodigo());
					labelVlrAbrvMaterial.setText(exameRequisicaoVO.getMaterial().getAbreviatura());
					labelVlrDescExame.setText(exameRequisicaoVO.getExame().getDescricao());

					// A row that has no collection date and is not in F gets a suggested date. A
					// row in F has its fields cleared and disabled.
					if (exameRequisicaoVO.getDataMaterial() == null && !exameRequisicaoVO.getSituacao().equals("F")) {
						sugerirDataAgendamento();
					} else {
						if (exameRequisicaoVO.getSituacao().equals("F")) {
							textData.clear();
							textData.clear();
							textData.setEnabled(false);
							textHora.setEnabled(false);
							buttonData.setEnabled(false);
							// Returning here skips controlaCampos, so the fields stay disabled
							// even though editando is now true.
							return;
						}
						textData.setText(Funcoes.formataData(exameRequisicaoVO.getDataMaterial()));
						textHora.setText(Funcoes.formataHora(exameRequisicaoVO.getDataMaterial(), true));
					}
					ScreenUtil.requisitarFoco(textData);
				} else {
					Funcoes.mensagem(this, "Situação do exame não permite alteração.", 2);
				}
			}
			controlaCampos();
		}

		public void controlaCampos() {
			textData.setEnabled(editando);
			textHora.setEnabled(editando);
			jButtonDataColeta.setEnabled(editando);
			buttonData.setEnabled(editando);
		}

		/**
		 * Returns true for situations C, E, L, I, P and N. Every caller treats true as "this row
		 * may not be changed", so these rows are refused or left out.
		 */
		private boolean permiteAlterarDataHoraSituacao(ExameRequisicaoVO exameRequisicaoVO) {
			boolean podeAlterarLinha = exameRequisicaoVO.getSituacao().equals("C")
					|| exameRequisicaoVO.getSituacao().equals("E") || exameRequisicaoVO.getSituacao().equals("L")
					|| exameRequisicaoVO.getSituacao().equals("I") || exameRequisicaoVO.getSituacao().equals("P")
					|| exameRequisicaoVO.getSituacao().equals("N");
			return podeAlterarLinha;
		}
	}
}
