package evtevex.laboratorio.financeiro;

import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.financeiro.faturamento.integracao.SistemaEmissaoNFSe;
import evtevex.model.bean.financeiro.NotaFiscalBean;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.model.vo.cadastro.financeiro.SeriesVO;
import evtevex.service.cadastro.financeiro.SeriesService;
import evtevex.service.financeiro.NotaFiscalService;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TAvisoLabel;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class NotaFiscalSaida extends JPanel implements ActionListener, FocusListener, ClipboardOwner {
	/**
	 * Read from Laboratorio once, when the panel is built; a later change to
	 * Laboratorio.sistemaEmissorNFSe is not seen by this instance.
	 */
	private SistemaEmissaoNFSe sistemaEmissaoNFSe = Laboratorio.sistemaEmissorNFSe;

	NotaFiscalBean beanNota = new NotaFiscalBean();
	NotaFiscalService serviceNota = new NotaFiscalService();

	// Campos

	JButton buttonEditar = ComponenteFactory.novoJButton("Editar", 'E', this);
	JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this);
	JButton buttonNovo = ComponenteFactory.novoJButton("Novo", 'N', this);
	JButton buttonAssociarFaturas = ComponenteFactory.novoJButton("Associar Faturas", 'A', this);
	JButton buttonImprimir = ComponenteFactory.novoJButton("Imprimir", 'I', this);
	JButton buttonOpcoesNfse = ComponenteFactory.novoJButton("Opções NFSe", 'O', this);
	JButton buttonSalvar = ComponenteFactory.novoJButton("Salvar", 'S', this);
	JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this);
	JButton buttonBuscaSerie = ComponenteFactory.novoJButton(this, true);
	JButton buttonBuscaDataEmissao = ComponenteFactory.novoJButton(this, true);
	JButton buttonBuscaCadastro = ComponenteFactory.novoJButton(this, true);
	JButton buttonImpostos = ComponenteFactory.novoJButton("Impostos ►", 'm', this);
	JButton buttonBuscaServico = ComponenteFactory.novoJButton(this, true);
	JButton buttonBuscaForma = ComponenteFactory.novoJButton(this, true);
	JButton buttonBuscaDataParcela = ComponenteFactory.novoJButton(this, true);
	JButton buttonOKParcela = ComponenteFactory.novoJButton("OK", this);
	JButton buttonSincronizar = ComponenteFactory.novoJButton("Sincronizar", this);

	TTextField textNumeroNota = new TTextField(8, 1);
	TTextField textDataEmissao = new TTextField(10, 4);
	TTextField textParcela = new TTextField(3, 1);
	TTextField textDataParcela = new TTextField(10, 4);
	TTextField textValorParcela = new TTextField(10, 2);
	private static TTextField textFilial = new TTextField(8, 1);
	private JButton buttonBuscaFilial = ComponenteFactory.novoJButton(this, true);
	JLabel labelNumeroNota = new JLabel("Número:");
	JLabel labelParcela = new JLabel("Parcela");
	JLabel labelVencimentoParcela = new JLabel("Vencimento");
	JLabel labelValorParcela = new JLabel("Valor");

	// NFSE //
	TAvisoLabel labelDescStatusNota = new TAvisoLabel();
	JLabel labelStatusNota = new JLabel("Status: ");

	JTable tableParcela = new JTable(modeloParcela);

	// Itens

	JMenuItem itemEnviarEmail = new JMenuItem("Enviar E-mail");
	JMenuItem itemBaixarXML = new JMenuItem("Baixar XML");
	JMenuItem itemBaixarPDF = new JMenuItem("Baixar PDF");

	private JMenuItem itemDescricaoExames = new JMenuItem("Descrição dos exames");
	private JMenuItem itemDescricaoExamesAmb = new JMenuItem("Descrição dos exames + AMB");
	private JMenuItem itemDescricaoExamesValor = new JMenuItem("Descrição dos exames + valores em reais");
	private JMenuItem itemDescricaoExamesAmbValor = new JMenuItem("Descrição dos exames + AMB + valores em reais");
	private JMenuItem itemNumeroRequisicao = new JMenuItem("Número da requisição");
	private JMenuItem itemFormaPagamento = new JMenuItem("Forma de pagamento");
	private JMenuItem itemNomePacienteCPFNascimento = new JMenuItem("Nome do paciente + CPF/Data de nascimento");

	JMenuItem itemParcela = ComponenteFactory.novoJMenuItem(pop, "Editar parcela", this);
	JMenuItem itemPlano = ComponenteFactory.novoJMenuItem(pop, "Editar plano de contas/centro de custos", this);
	JMenuItem itemNumeroTipo = ComponenteFactory.novoJMenuItem(pop, "Editar o número e tipo do título da parcela",
			this);

	/**
	 * These fields are static, so every open instance of this panel shares and overwrites the same
	 * screen type, note, flags and series.
	 */
	private static int tipoTela = 3;
	private static NotaFiscalBean retorno = null;
	private static boolean isNotaFiscalEletronicaAtivada = false;
	private static boolean isOK = false; // nota retornou autorizada
	private static boolean isAguardando = false;// aguardando o processamento da NFSe.
	private static boolean isEmailEnviado = false;

	private Timer timer = null;
	/**
	 * Default is 60000 ms (60 s). inicializaParametroFecharTela replaces it with tempoRetornoNfse
	 * seconds * 1000, e.g. 30 gives 30000.
	 */
	private int intervaloFecharTela = 60000;
	private CronometroRegressivo cron = null;
	private int contadorTimer = 0;

	private ArrayList<ReceberPagarBean> listaPreviasFaturamento = null;

	private static SeriesVO serie = null;

	public void alterarBarraDescricao(String textoFormulario, String textoDescricao, String pathIcone) {
		Funcoes.criaBarraDescricao(this, textoFormulario, textoDescricao, pathIcone);
	}

	// valida a serie padrao cadastrada na estacao e bloqueia o acesso quando ela nao gera nota fiscal eletronica.
	private void validaSeriePadraoBloqueioAcesso() {
		try {
			serie = (SeriesVO) new SeriesService().getVO(textFilial.getText(),
					ParametrosLocais.getParametro("serie"));

			if (serie == null) {
				Funcoes.mensagem(Laboratorio.getInstancia(),
						"A série padrão não está configurada para a estação.", 1);
				return;
			}

		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
		}

		if (serie != null) {
			// Blocks when the series is related to NFSe but does not print the note.
			if (serie.isRelacionarNfse() && !serie.isImprimirNota()) {
				Funcoes.mensagem(Laboratorio.getInstancia(),
						"Série padrão não gera nota fiscal eletrônica.", 2);
				return;
			}
		}

		// The form is filled before the series-change lock is applied, and the lock works on the
		// same series.
		preencheDados(serie);

		validaBloqueioMudancaSerieNotaFiscal(serie);
	}

	// com nota eletronica ativada, oculta o campo "Número" e mostra o status
	private void controlaCamposNfse() {
		if (isNotaFiscalEletronicaAtivada) {
			labelNumeroNota.setVisible(false);
			textNumeroNota.setVisible(false);
			labelStatusNota.setVisible(true);
			labelDescStatusNota.setVisible(true);
		} else {
			labelNumeroNota.setVisible(true);
			textNumeroNota.setVisible(true);
			labelStatusNota.setVisible(false);
			labelDescStatusNota.setVisible(false);
		}
	}

	/**
	 * An empty parameter is stored as "0" first, so parseInt below never sees an empty text. A
	 * value of 0 keeps the 60 s default. A non-numeric value makes parseInt throw
	 * NumberFormatException.
	 */
	private void inicializaParametroFecharTela() {
		if (Funcoes.textoVazio(ParametrosLocais.getParametro("tempoRetornoNfse")))
			ParametrosLocais.setParametro("tempoRetornoNfse", "0");

		// The parameter only takes effect when the electronic note is active and the value is
		// above zero.
		if (isNotaFiscalEletronicaAtivada && !Funcoes.textoVazio(ParametrosLocais.getParametro("tempoRetornoNfse")))
			if (Integer.parseInt(ParametrosLocais.getParametro("tempoRetornoNfse")) > 0)
				intervaloFecharTela = Integer
						.parseInt(ParametrosLocais.getParametro("tempoRetornoNfse")) * 1000;
	}

	/** Metodo Responsavel por recarregar a nota e atualizar os dados na tela */
	protected synchronized void atualizaTela() {
		// Works on a snapshot of the shared static note. If the reload fails or returns null, the
		// snapshot is still used to show the status.
		NotaFiscalBean notaBean = retorno;
		NotaFiscalBean notaAux = null;

		try {
			if (notaBean != null && notaBean.getCodigo() != null) {
				notaAux = (NotaFiscalBean) new NotaFiscalService().get(
						String.valueOf(notaBean.getFilial().getCodigo()), notaBean.getCodigo().toString());

				if (notaAux != null)
					retorno = notaAux;
			}
		} catch (Exception e2) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
					"Não foi possível carregar nota fiscal eletrônica " + e2.getMessage(), e2.getStackTrace());
		}

		if (notaAux == null && notaBean != null)
			notaAux = notaBean;

		if (notaAux != null) {
			alteraStatusLabel(notaAux);

			// getSituacao() must not be null here, or equalsIgnoreCase throws. "A" stops the
			// countdown, prints, and sends the e-mail at most once, guarded by the static
			// isEmailEnviado.
			if (notaAux.getSituacao().equalsIgnoreCase("A")) {
				cron.parar();

				if (tipoTela != 1 && tipoTela != 3) {
					buttonCancelar.setText("Fechar");
					buttonCancelar.setMnemonic('F');
				}

				controlaCampos();

				imprimir(notaAux);

				// notaAux is reassigned above, so the lambda needs this final copy.
				final NotaFiscalBean beanNota = notaAux;

				if (enviarEmailAtivo() && !isEmailEnviado) {
					// Runs later on the event thread. isEmailEnviado is set only after a
					// successful send, so a failed send is tried again on the next refresh.
					SwingUtilities.invokeLater(() -> {
						if (!NotaFiscalService.enviarEmailNFSe(beanNota))
							Funcoes.mensagem(this,
									"Não foi possível enviar o email.\n Verifique os dados do cadastro tomador.",
									2);
						else
							isEmailEnviado = true;
					});
				}
			} else {
				// For these situations the countdown is restarted from zero and both waiting flags
				// are cleared.
				if (notaAux.getSituacao().equalsIgnoreCase("E") || notaAux.getSituacao().equalsIgnoreCase("N")
						|| notaAux.getSituacao().equalsIgnoreCase("R")
						|| notaAux.getSituacao().equalsIgnoreCase("O")) {

					if (tipoTela != 1 && tipoTela != 3) {
						buttonCancelar.setText("Cancelar");
						buttonCancelar.setMnemonic('C');
					}

					cron.parar();
					isOK = false;
					isAguardando = false;

					inicializaCronometro();
					controlaCampos();
				} else {
					labelDescStatusNota.setAviso(null);
				}
			}
		}
	}

	private void alteraStatusLabel(NotaFiscalBean notaAux) {
		labelDescStatusNota.setAviso(null);
		labelDescStatusNota.setForeground(null);

		// The flag is the negation of isRelacionarNfse, and it is passed to Tipos as is.
		boolean isEletronica = !notaAux.getSerie().isRelacionarNfse();

		if (notaAux.getSituacao().equalsIgnoreCase("A")) {
			// Authorized: the number blinks in blue, and isOK/isAguardando mark the note as
			// finished.
			SwingUtilities.invokeLater(() -> alertaLabel(labelDescStatusNota,
					(Tipos.tipoSituacaoNotaFiscal(notaAux.getSituacao(), isEletronica) + " [Nota: "
							+ notaAux.getNumero() + "] "),
					Color.blue, 800));

			isOK = true;
			isAguardando = false;
		} else if (notaAux.getSituacao().equalsIgnoreCase("S")) {
			labelDescStatusNota.setForeground(null);
			labelDescStatusNota.setText(Tipos.tipoSituacaoNotaFiscal(notaAux.getSituacao(), isEletronica)
					+ " [RPS: " + notaAux.getNumeroRps() + "] ");
			labelDescStatusNota.setQuebrarLinha(true);
			if (notaAux.getSituacao().equalsIgnoreCase("C"))
				labelDescStatusNota.setAviso(Funcoes.formataData("dd/MM/yyyy HH:mm", notaAux.getDataStatusNfse())
						+ " - " + notaAux.getMotivoCancelamento(), 1);
			else
				labelDescStatusNota.setAviso(Funcoes.formataData("dd/MM/yyyy HH:mm", notaAux.getDataStatusNfse())
						+ " - " + notaAux.getMotivoNfse(), 1);

			// For "S", saving is disabled and the sync button becomes "Atualizar".
			buttonSalvar.setEnabled(false);
			buttonSincronizar.setVisible(true);
			buttonSincronizar.setEnabled(true);
			buttonSincronizar.setText("Atualizar");
		} else if (!notaAux.getSituacao().equalsIgnoreCase("X")) {
			labelDescStatusNota.setForeground(null);
			labelDescStatusNota.setText(Tipos.tipoSituacaoNotaFiscal(notaAux.getSituacao(), isEletronica)
					+ " [RPS: " + notaAux.getNumeroRps() + "] ");
			labelDescStatusNota.setQuebrarLinha(true);
			if (notaAux.getSituacao().equalsIgnoreCase("C")) {
				labelDescStatusNota.setAviso(Funcoes.formataData("dd/MM/yyyy HH:mm", notaAux.getDataStatusNfse())
						+ " - " + notaAux.getMotivoCancelamento(), 1);
				buttonSalvar.setEnabled(false);
			} else {
				labelDescStatusNota.setAviso(Funcoes.formataData("dd/MM/yyyy HH:mm", notaAux.getDataStatusNfse())
						+ " - " + notaAux.getMotivoNfse(), 1);
				buttonSalvar.setText("Reenviar");
			}
		} else {
			// Reenviar is offered only in edit status (3) with the electronic note active.
			if (isNotaFiscalEletronicaAtivada && notaAux.getSituacao().equalsIgnoreCase("X")
					&& getStatus() == 3)
				buttonSalvar.setText("Reenviar");

			habilitarBotaoSincronizar(notaAux);

			if (tipoTela == 2)
				buttonSalvar.setVisible(true);

			labelDescStatusNota.setForeground(null);
			labelDescStatusNota.setText(Tipos.tipoSituacaoNotaFiscal(notaAux.getSituacao(), isEletronica)
					+ " [RPS: " + notaAux.getNumeroRps() + "] ");
			labelDescStatusNota.setQuebrarLinha(true);
		}
	}

	private void habilitarBotaoSincronizar(NotaFiscalBean notaAux) {
		// Sync is offered only with ENOTAS, in status 1 or 3, with no note number and no RPS
		// number, and in a situation that allows it.
		if (Boolean.TRUE.equals(
				isNotaFiscalEletronicaAtivada
						&& situacaoPermiteSincronizar(notaAux.getSituacao())
						&& (getStatus() == 3 || getStatus() == 1)
						&& (sistemaEmissaoNFSe == SistemaEmissaoNFSe.ENOTAS && notaAux.getNumero() == null))
				&& notaAux.getNumeroRps() == null) {
			buttonSalvar.setEnabled(false);
			buttonSincronizar.setVisible(true);
			buttonSincronizar.setEnabled(true);
			buttonSincronizar.setText("Atualizar");
		}
		// Save always ends up enabled exactly when sync is not, which overrides the setEnabled
		// calls above.
		buttonSalvar.setEnabled(!buttonSincronizar.isEnabled());
	}

	/**
	 * Null, "A", "C" and "R" return false. Every other situation returns true.
	 */
	private Boolean situacaoPermiteSincronizar(String situacao) {
		if (situacao != null)
			if (situacao.equalsIgnoreCase("A") || situacao.equalsIgnoreCase("C")
					|| situacao.equalsIgnoreCase("R"))
				return false;
			else
				return true;
		return false;
	}

	private void alertaLabel(final JLabel label, String msg, final Color cor, int tempo) {
		label.setText(msg);
		label.setForeground(cor);

		// Ticks 0 to 10 alternate the colour: even ticks show it, odd ticks clear it. The 12th
		// tick sets the final colour and stops. With 800 ms this is 12 * 800 = 9.6 s. The final
		// colour goes to labelDescStatusNota, which is the label the only caller passes.
		timer = new Timer(tempo, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (contadorTimer <= 10) {
					// alterna a cor para fazer o texto piscar
					if ((contadorTimer % 2) == 0)
						label.setForeground(cor);
					else
						label.setForeground(null);

					contadorTimer++;
				} else {
					labelDescStatusNota.setForeground(cor);
					timer.stop();
					contadorTimer = 0;
				}
			}
		});

		timer.start();
	}

	private void montaPanelParcela(JPanel panel) {
		panel.setLayout(new BorderLayout());

		JPanel topo = new JPanel(new GridBagLayout());
		GridBagConstraints g = new GridBagConstraints();
		g.anchor = GridBagConstraints.WEST;
		g.gridx = 0;
		g.gridy = 0;
		labelParcela.setDisplayedMnemonic('l');
		labelParcela.setLabelFor(textParcela);
		topo.add(labelParcela, g);
		g.gridx = 1;
		labelVencimentoParcela.setDisplayedMnemonic('n');
		labelVencimentoParcela.setLabelFor(textDataParcela);
		topo.add(labelVencimentoParcela, g);
		g.gridx = 3;
		topo.add(labelValorParcela, g);

		g.gridy = 1;
		g.gridx = 0;
		textParcela.setPreferredSize(new Dimension(50, 20));
		topo.add(textParcela, g);

		g.gridx = 1;
		textDataParcela.setPreferredSize(new Dimension(85, 20));
		topo.add(textDataParcela, g);

		// Column 2 holds the calendar button for the due-date field in column 1, so "Valor" sits
		// in column 3 above its field.
		g.gridx = 2;
		buttonBuscaDataParcela.setPreferredSize(new Dimension(20, 20));
		topo.add(buttonBuscaDataParcela, g);

		g.gridx = 3;
		textValorParcela.setPreferredSize(new Dimension(80, 20));
		topo.add(textValorParcela, g);

		g.gridx = 4;
		buttonOKParcela.setPreferredSize(new Dimension(40, 20));
		buttonOKParcela.setMnemonic('O');
		topo.add(buttonOKParcela, g);

		g.weightx = 1;
		topo.add(new JLabel(), g);

		panel.add(topo, BorderLayout.NORTH);

		JScrollPane e = new JScrollPane(tableParcela);
		e.setPreferredSize(new Dimension(300, 20));
		panel.add(e, BorderLayout.CENTER);

		// The installments panel is hidden when the screen type is 2.
		panel.setVisible(tipoTela != 2);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonBuscaFilial)
			buscaFilial();
		else if (e.getSource() == buttonCancelar)
			cancelar();
		else if (e.getSource() == buttonImpostos)
			mostrarImpostos();
		else if (e.getSource() == buttonBuscaDataEmissao)
			Funcoes.mostraData(textDataEmissao, buttonBuscaDataEmissao, (JPanel) textDataEmissao.getParent(), true);
		else if (e.getSource() == buttonBuscaDataParcela)
			Funcoes.mostraData(textDataParcela, buttonBuscaDataParcela, (JPanel) textDataParcela.getParent(), true);
		else if (e.getSource() == buttonBuscaSerie)
			pesquisaSerie();
		else if (e.getSource() == buttonBuscaServico) {
			// Set before the search, so the flag is already true while pesquisaServico runs.
			verificaButtonServicoClickado = true;
			pesquisaServico();
		} else if (e.getSource() == buttonBuscaForma)
			pesquisaFormaPagto();
		else if (e.getSource() == buttonBuscaCadastro)
			pesquisaCadastro();
		else if (e.getSource() == buttonOKParcela)
			okParcela();
		else if (e.getSource() == buttonSalvar)
			salvar(!isNotaFiscalEletronicaAtivada);
		else if (e.getSource() == buttonImprimir)
			imprimir(retorno);
		else if (e.getSource() == itemEnviarEmail) {
			// The note is captured at click time and e-mailed on a separate thread, so the send
			// does not block the event thread.
			final NotaFiscalBean notaAux = retorno;

			new Thread() {
				@Override
				public void run() {
					if (!NotaFiscalService.enviarEmailNFSe(notaAux))
						Funcoes.mensagem(NotaFiscalSaida.this,
								"O envio e-mail de nota fiscal eletrônica não está ativado.", 2);
					else
						Funcoes.mensagem(NotaFiscalSaida.this,
								"A NFS-e foi enviada para o email com sucesso.", 2);
				}
			}.start();
		} else if (e.getSource() == itemParcela)
			editarParcelas(tableParcela.getSelectedRow());
		else if (e.getSource() == itemPlano)
			editarPlanoCusto(tableParcela.getSelectedRow());
		else if (e.getSource() == itemNumeroTipo)
			editarNumeroTitulo(tableParcela.getSelectedRow());
		else if (e.getSource() == buttonNovo) {
			setStatus(2);
			novo();
		} else if (e.getSource() == buttonAssociarFaturas) {
			associarFaturas();
		} else if (e.getSource() == buttonFechar) {
			fechar();
		} else if (e.getSource() == buttonEditar) {
			// A note that already has an RPS is reloaded from the database before editing. If the
			// reload fails, the error is only printed, and the screen still switches to edit
			// status.
			if (retorno != null && retorno.getNumeroRps() != null) {
				if (retorno.getCodigo() != null) {
					try {
						NotaFiscalBean notaBean = null;
						notaBean = (NotaFiscalBean) new NotaFiscalService().get(
								retorno.getFilial().getCodigo().toString(), retorno.getCodigo().toString());

						limparCampos(false);
						preencheDados(notaBean, null, listaPreviasFaturamento);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}

			setStatus(3);
			ScreenUtil.requisitarFoco(textFilial);

			// Editing a note with an RPS puts the screen in the waiting state for the NFSe return.
			if (retorno != null && retorno.getNumeroRps() != null)
				isAguardando = true;
			else
				isAguardando = false;

			controlaCampos();
		} else if (e.getSource() == buttonSincronizar) {
			consultarNotaFiscal();

			// Re-evaluates the buttons against the beanNota field, not retorno.
			habilitarBotaoSincronizar(beanNota);

		} else if (e.getSource() == buttonOpcoesNfse) {
			abrirPopupOpcoesNfse();
		} else if (e.getSource() == itemBaixarXML) {
			// NEOGRID downloads the XML. Every other emitter downloads a ZIP.
			if (sistemaEmissaoNFSe == SistemaEmissaoNFSe.NEOGRID)
				baixarXML();
			else
				baixarZIP();
		} else if (e.getSource() == itemBaixarPDF) {
			baixarPDF();
		} else if (e.getSource() == itemDescricaoExames) {
			inserirObsDescricaoExames();
		} else if (e.getSource() == itemDescricaoExamesAmb) {
			inserirObsDescricaoExamesAmb();
		} else if (e.getSource() == itemDescricaoExamesAmbValor) {
			inserirObsDescricaoExamesAmbValor();
		} else if (e.getSource() == itemDescricaoExamesValor) {
			inserirObsDescricaoExamesValor();
		} else if (e.getSource() == itemFormaPagamento) {
			inserirObsFormaPagamento();
		} else if (e.getSource() == itemNomePacienteCPFNascimento) {
			inserirObsPacienteCPFNascimento();
		} else if (e.getSource() == itemNumeroRequisicao) {
			inserirObsNumeroRequisicao();
		}
	}

}
