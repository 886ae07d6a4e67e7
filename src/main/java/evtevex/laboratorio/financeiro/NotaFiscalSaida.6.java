package evtevex.laboratorio.financeiro;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.financeiro.faturamento.integracao.SistemaEmissaoNFSe;
import evtevex.model.bean.financeiro.NotaFiscalBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.EntidadeVO;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.model.vo.cadastro.financeiro.SeriesVO;
import evtevex.service.cadastro.ConvenioService;
import evtevex.service.cadastro.EntidadeService;
import evtevex.service.cadastro.PacienteService;
import evtevex.service.cadastro.financeiro.SeriesService;
import evtevex.service.financeiro.NotaFiscalService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TAvisoLabel;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import java.awt.Dimension;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Date;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Panel for an outgoing service invoice. It listens to its own buttons and fields, and most
 * lookups and recalculations run when a field loses focus rather than on each keystroke.
 */
public class NotaFiscalSaida extends JPanel implements ActionListener, FocusListener, ClipboardOwner {
	private boolean isPesquisandoFilial = false;
	private SistemaEmissaoNFSe sistemaEmissaoNFSe = Laboratorio.sistemaEmissorNFSe;
	NotaFiscalService serviceNota = new NotaFiscalService();
	ConvenioService serviceConvenio = new ConvenioService();
	EntidadeService serviceEntidade = new EntidadeService();
	PacienteService servicePaciente = new PacienteService();
	SeriesService serviceSerie = new SeriesService();
	JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this);
	TTextField textCodigoSerie = new TTextField(2);
	TTextField textNumeroNota = new TTextField(8, 1);
	TTextField textCodigoCadastro = new TTextField(12, 1);
	TTextField textValorIrrf = new TTextField(10, 2);
	TTextField textValorIss = new TTextField(10, 2);
	TTextField textValorPis = new TTextField(10, 2);
	TTextField textValorCsll = new TTextField(10, 2);
	TTextField textValorCofins = new TTextField(10, 2);
	TTextField textValorInss = new TTextField(10, 2);
	TTextField textValorIssRetido = new TTextField(10, 2);
	TTextField textValorInssRetido = new TTextField(10, 2);
	TTextField textValorCofinsRetido = new TTextField(10, 2);
	TTextField textValorCsllRetido = new TTextField(10, 2);
	TTextField textValorIrrfRetido = new TTextField(10, 2);
	TTextField textValorPisRetido = new TTextField(10, 2);
	TTextField textCodigoServico = new TTextField(5, 1);
	TTextField textCodigoForma = new TTextField(5, 1);
	TTextField textParcela = new TTextField(3, 1);
	TTextField textSubTotal = new TTextField(10, 2);
	TextFieldImposto textPercIrrf = new TextFieldImposto(10, 2, 4);
	TextFieldImposto textPercIss = new TextFieldImposto(10, 2, 4);
	TextFieldImposto textPercPis = new TextFieldImposto(10, 2, 4);
	TextFieldImposto textPercCsll = new TextFieldImposto(10, 2, 4);
	TextFieldImposto textPercCofins = new TextFieldImposto(10, 2, 4);
	TextFieldImposto textPercInss = new TextFieldImposto(10, 2, 4);
	TextFieldImposto textPercIssRetido = new TextFieldImposto(10, 2, 4);
	TextFieldImposto textPercInssRetido = new TextFieldImposto(10, 2, 4);
	TextFieldImposto textPercCofinsRetido = new TextFieldImposto(10, 2, 4);
	TextFieldImposto textPercCsllRetido = new TextFieldImposto(10, 2, 4);
	TextFieldImposto textPercIrrfRetido = new TextFieldImposto(10, 2, 4);
	TextFieldImposto textPercPisRetido = new TextFieldImposto(10, 2, 4);
	/**
	 * Static, so every instance of this panel shares the same branch field, along with retorno,
	 * serie, tipoTela and the status flags below.
	 */
	private static TTextField textFilial = new TTextField(8, 1);
	private JLabel labelValorFilial = ComponenteFactory.novoJLabel("", new Dimension(100, 20), titled);
	JLabel labelDescSerie = new JLabel();
	JLabel labelDataHora = new JLabel();
	JLabel labelDataEmissao = new JLabel("Data emissão:");
	JLabel labelCadastro = new JLabel();
	JLabel labelImpostosSobre = new JLabel("", JLabel.CENTER);
	JLabel labelTotalImpostos = ComponenteFactory.novoJLabel("", new Dimension(65, 20), new TitledBorder(""));
	JLabel labelTotal = ComponenteFactory.novoJLabel("", new Dimension(80, 20), new TitledBorder(""));
	TAvisoLabel labelDescStatusNota = new TAvisoLabel();
	JComboBox comboTipoCadastro = new JComboBox(new TipoCadastro[] { TipoCadastro.PACIENTE, TipoCadastro.CONVENIO,
			TipoCadastro.EMPRESA });
	ModeloGridTable modeloParcela = new ModeloGridTable(new String[] { "Parc.", "Vencimento", "Bruto", "Líquido" });
	private AbstractThreadVO cadastroVO = null;
	private static int tipoTela = 3;
	private static NotaFiscalBean retorno = null;
	private static boolean isNotaFiscalEletronicaAtivada = false;
	private static boolean isOK = false;
	private static boolean isAguardando = false;
	/**
	 * In milliseconds. inicializaCronometro passes it in seconds, so 60000 becomes a 60-second
	 * countdown.
	 */
	private int intervaloFecharTela = 60000;
	private CronometroRegressivo cron = null;
	private static DialogNotaFiscalSaida dialog = null;
	private String filialAtual = null;
	private ArrayList<NotaFiscalBean> notasPendentes = null;
	private boolean isCadastroValidado = true;
	private static SeriesVO serie = null;
	public boolean verificaButtonServicoClickado = false;

	/**
	 * Returns false and leaves the screen as it is when the user declines. Because && binds
	 * tighter than ||, a loaded note in situation "A" is cancelled without any prompt.
	 */
	protected boolean cancelar() {
		if (retorno != null && retorno.getSituacao().equals("A") || getMensagem()) {
			// The loaded note is dropped only in screen type 3 at status 2, and only when nothing
			// is pending or already confirmed.
			if (tipoTela == 3 && getStatus() == 2 && !isAguardando && !isOK) {
				retorno = null;
			}
			// The status must be 1 before fechar runs. Otherwise fechar would call cancelar again
			// and prompt twice.
			setStatus(1);
			controlaCampos();
			if (tipoTela == 3) {
				limparCampos(false);
			}
			// A note that is still in situation "A" restarts the countdown that closes the screen.
			if (retorno != null) {
				if (retorno.getSituacao().equalsIgnoreCase("A")) {
					inicializaCronometro();
				}
			}
			if (getTopLevelAncestor() != Laboratorio.getInstancia()) {
				fechar();
			}
			return true;
		}
		return false;
	}

	/**
	 * Returns true when the cancellation may proceed. When the button reads "Fechar" there is
	 * nothing to confirm. A note already sent, with an NFS-e status and situation "X", gets a
	 * warning instead of the normal confirmation.
	 */
	private boolean getMensagem() {
		if (buttonCancelar.getText().equalsIgnoreCase("Fechar")) {
			return true;
		} else {
			if (retorno != null && !StringUtil.isEmpty(retorno.getStatusNfse()) && retorno.getSituacao().equals("X")) {
				return Funcoes.mensagem(this, "Nota fiscal enviada e aguardando retorno.", 2) == 0;
			} else {
				return Funcoes.mensagem(this, "Confirma o cancelamento da nota fiscal?", 4) == 0;
			}
		}
	}

	/**
	 * The previous countdown is stopped first so that two timers never drive the same status
	 * label.
	 */
	private void inicializaCronometro() {
		if (cron != null) {
			cron.parar();
		}
		cron = new CronometroRegressivo(intervaloFecharTela / 1000, (byte) -1, labelDescStatusNota, this, dialog);
	}

	/**
	 * Closing from any status other than 1 goes through cancelar. If the user refuses there, the
	 * screen stays open and its fields are kept.
	 */
	protected void fechar() {
		boolean podeFechar = true;
		if (getStatus() != 1) {
			podeFechar = cancelar();
		}
		if (podeFechar) {
			limparCampos(true);
			// When embedded in the main window, or not attached to any window, only this panel is
			// hidden. Otherwise the whole dialog that hosts it is hidden.
			if (getTopLevelAncestor() == Laboratorio.getInstancia()) {
				setVisible(false);
			} else if (getTopLevelAncestor() == null) {
				setVisible(false);
			} else {
				getTopLevelAncestor().setVisible(false);
			}
			if (cron != null && cron.isAtivo()) {
				cron.parar();
			}
		}
	}

	private void preencheDados(SeriesVO serie) {
		// The user and date stamp are written only while the emission label is empty.
		if (Funcoes.textoVazio(labelDataEmissao.getText())) {
			labelDataHora.setText(Variaveis.login + " em " + Funcoes.formataData("dd/MM/yyyy", new Date()));
		}
		if (serie != null) {
			// This is only a warning. The series is still filled in below.
			if (sistemaEmissaoNFSe == SistemaEmissaoNFSe.ENOTAS && serie.isRelacionarNfse() && !serie.isImprimirNota()) {
				Funcoes.mensagem(Laboratorio.getInstancia(), "Série padrão não gera nota fiscal eletrônica.", 2);
				ScreenUtil.requisitarFoco(textCodigoSerie);
			}
			textCodigoSerie.setText(serie.getCodigo());
			labelDescSerie.setText(serie.getDescricao());
		}
		controlaCamposNfse();
		validaBloqueioMudancaSerieNotaFiscal(serie);
	}

	@Override
	public void focusGained(FocusEvent e) {
		// Selects the whole text so that typing replaces the previous value.
		if (e.getSource() instanceof TTextField) {
			(((TTextField) e.getSource())).selectAll();
		}
	}

	@Override
	public void focusLost(FocusEvent e) {
		// A branch is mandatory, so focus returns to the field until one is typed.
		if (e.getSource() == textFilial) {
			if (Funcoes.textoVazio(textFilial)) {
				ScreenUtil.requisitarFoco(textFilial);
				return;
			} else {
				// The first branch typed becomes the reference, so the comparison below does not
				// clear the form on first entry.
				if (Funcoes.textoVazio(filialAtual)) {
					filialAtual = textFilial.getText();
				}
				if (!Funcoes.textoVazio(textFilial)) {
					getDescricaoFilial(textFilial.getText());
				}
				// While the screen is at status 3 with a resolved branch and no series yet, it
				// moves straight into editing.
				if (!isPesquisandoFilial && getStatus() == 3 && 
						!Funcoes.textoVazio(labelValorFilial.getText()) && Funcoes.textoVazio(textCodigoSerie)) {
					editar();
				}
			}
			// Series, registrations and pending notes are all looked up per branch, so changing
			// the branch discards what was filled for the old one.
			if (!filialAtual.equalsIgnoreCase(textFilial.getText())) {
				limparCampos(false);
				filialAtual = textFilial.getText();
			}
		} else if (e.getSource() == textCodigoCadastro) {
			buscaCadastro(textCodigoCadastro.getText());
		} else if (e.getSource() == textCodigoSerie) {
			buscaSerie(textCodigoSerie.getText());
		} else if (e.getSource() == textCodigoServico) {
			// An empty service code sends focus back to the registration field and resets the
			// click flag.
			if (Funcoes.textoVazio(textCodigoServico.getText())) {
				ScreenUtil.requisitarFoco(textCodigoCadastro);
				verificaButtonServicoClickado = false;
				return;
			}
			buscaServico(textCodigoServico.getText());
			// Taxes are recalculated only once the form validates.
			if (!validaCampos()) {
				return;
			}
			calcularImpostos();
		} else if (e.getSource() == textCodigoForma) {
			buscaFormaPagamento(textCodigoForma.getText());
			// Failures in the automatic installments are shown to the user and not rethrown, so
			// focus handling keeps working.
			try {
				calcularParcelasAutomatico();
			} catch (Exception e1) {
				ErrorLogger.mostraMensagem(this, e1.getMessage(), e1.getStackTrace(), "NotaFiscalSaida: 526");
			}
		} else if (e.getSource() == textParcela) {
			if (Funcoes.isNumeric(textParcela.getText())) {
				// Searches column 0 ("Parc.") for the typed number. -1 means no such installment.
				int pos = modeloParcela.localizar(0, textParcela.getText());
				if (pos > -1) {
					editarParcelas(pos);
				}
			}
		} else if (e.getSource() == textPercCofins || e.getSource() == textPercCsll || e.getSource() == textPercInss
				|| e.getSource() == textPercIrrf || e.getSource() == textPercIss || e.getSource() == textPercPis
				|| e.getSource() == textPercIssRetido || e.getSource() == textPercInssRetido
				|| e.getSource() == textPercCofinsRetido || e.getSource() == textPercCsllRetido
				|| e.getSource() == textPercIrrfRetido || e.getSource() == textPercPisRetido) {
			// The services are marked as changed before recalculating, so the edited percentage is
			// used and not reloaded.
			servicosAlterados(true);
			calcularImpostos();
		} else if (e.getSource() == textSubTotal) {
			servicosAlterados();
		}
	}

	/**
	 * Recalculates from the values currently on screen. pegaValorImpostos loads the rates from the
	 * series instead.
	 */
	private void calcularImpostos() {
		NotaFiscalBean b = getBeanPreenchido();
		serviceNota.calculaImpostosAlterados(b);
		atualizaImpostos(b);
	}

	private void pegaValorImpostos() {
		NotaFiscalBean bean = getBeanPreenchido();
		// Without a series there are no rates to load, but the fields are still refreshed from the
		// bean.
		if (bean.getSerie() != null) {
			serviceNota.pegaValorImpostos(bean, true);
		}
		atualizaImpostos(bean);
	}

	/**
	 * The original percentages are set before the text, so each tax field can tell a user edit
	 * from the loaded rate.
	 */
	private void atualizaImpostos(NotaFiscalBean bean) {
		textPercInss.setPercentualOriginal(bean.getInssPercentual());
		textPercCofins.setPercentualOriginal(bean.getCofinsPercentual());
		textPercCsll.setPercentualOriginal(bean.getCsllPercentual());
		textPercIrrf.setPercentualOriginal(bean.getIrrfPercentual());
		textPercIss.setPercentualOriginal(bean.getIssPercentual());
		textPercPis.setPercentualOriginal(bean.getPisPercentual());
		textPercIssRetido.setPercentualOriginal(bean.getPercentualISSRetido());
		textPercInssRetido.setPercentualOriginal(bean.getPercentualInssRetido());
		textPercCofinsRetido.setPercentualOriginal(bean.getPercentualCofinsRetido());
		textPercCsllRetido.setPercentualOriginal(bean.getPercentualCsllRetido());
		textPercIrrfRetido.setPercentualOriginal(bean.getPercentualIrrfRetido());
		textPercPisRetido.setPercentualOriginal(bean.getPercentualPisRetido());
		preencheCampoImposto(textPercInss, bean.getInssPercentual());
		preencheCampoImposto(textPercCofins, bean.getCofinsPercentual());
		preencheCampoImposto(textPercCsll, bean.getCsllPercentual());
		preencheCampoImposto(textPercIrrf, bean.getIrrfPercentual());
		preencheCampoImposto(textPercIss, bean.getIssPercentual());
		preencheCampoImposto(textPercPis, bean.getPisPercentual());
		preencheCampoImposto(textPercIssRetido, bean.getPercentualISSRetido());
		preencheCampoImposto(textPercInssRetido, bean.getPercentualInssRetido());
		preencheCampoImposto(textPercCofinsRetido, bean.getPercentualCofinsRetido());
		preencheCampoImposto(textPercCsllRetido, bean.getPercentualCsllRetido());
		preencheCampoImposto(textPercIrrfRetido, bean.getPercentualIrrfRetido());
		preencheCampoImposto(textPercPisRetido, bean.getPercentualPisRetido());
		preencheCampoImposto(textValorInss, bean.getInssValor());
		preencheCampoImposto(textValorCofins, bean.getCofinsValor());
		preencheCampoImposto(textValorCsll, bean.getCsllValor());
		preencheCampoImposto(textValorIrrf, bean.getIrrfValor());
		preencheCampoImposto(textValorIss, bean.getIssValor());
		preencheCampoImposto(textValorPis, bean.getPisValor());
		preencheCampoImposto(textValorIssRetido, bean.getValorISSRetido());
		preencheCampoImposto(textValorInssRetido, bean.getValorInssRetido());
		preencheCampoImposto(textValorCofinsRetido, bean.getValorCofinsRetido());
		preencheCampoImposto(textValorCsllRetido, bean.getValorCsllRetido());
		preencheCampoImposto(textValorIrrfRetido, bean.getValorIrrfRetido());
		preencheCampoImposto(textValorPisRetido, bean.getValorPisRetido());
		// Only retained taxes reduce the net total. With a subtotal of 1000.00, ISS retained 20.00
		// and IRRF retained 15.00, the taxes come to 35.00 and the total to 965.00.
		double totalImpostos = bean.getValorISSRetido() + bean.getValorInssRetido() + bean.getValorCofinsRetido()
				+ bean.getValorCsllRetido() + bean.getValorIrrfRetido() + bean.getValorPisRetido();
		double total = bean.getSubTotal() - totalImpostos;
		labelImpostosSobre.setText(Funcoes.formataDecimal(bean.getImpostoAcumulado().doubleValue()));
		labelTotalImpostos.setText(Funcoes.formataDecimal(totalImpostos));
		textSubTotal.setText(Funcoes.formataDecimal(bean.getSubTotal().doubleValue()));
		labelTotal.setText(Funcoes.formataDecimal(total));
	}

	/**
	 * A null value is shown as zero in the field's own decimal mask. A null field is ignored.
	 */
	private void preencheCampoImposto(TTextField campo, Double perc) { 
		if (campo != null) {
			if (perc != null) {
				campo.setText(Funcoes.formataDecimal(campo.getMaskDecimal(), perc.doubleValue()));
			} else {
				campo.setText(Funcoes.formataDecimal(campo.getMaskDecimal(), 0.00));
			}
		}
	}

	private void buscaSerie(String codigo) {
		// Series are looked up per branch, so a branch must be set first.
		if (Funcoes.textoVazio(textFilial.getText())) {
			Funcoes.mensagem(this, "Filial não informada.", 2);
			ScreenUtil.requisitarFoco(textFilial);
			return;
		}
		if (Funcoes.textoVazio(codigo)) {
			textCodigoSerie.setText("");
			labelDescSerie.setText("");
		} else {
			try {
				SeriesVO serie = (SeriesVO) serviceSerie.getVO(textFilial.getText(), codigo);
				if (serie != null) {
					// Serie deve ser notaFiscalEletronica
					if (!serie.isRelacionarNfse() && serie.isImprimirNota()) {
						Funcoes.mensagem(this, "Série não gera nota fiscal eletrônica.", 2);
						textCodigoSerie.setText("");
						ScreenUtil.requisitarFoco(textCodigoSerie);
						return;
					}
					textCodigoSerie.setText(serie.getCodigo());
					labelDescSerie.setText(serie.getDescricao());
					// The flag checked here still holds the value from the previous lookup. It is
					// updated only after this, by isNotaFiscalEletronicaAtivada(serie).
					if (!isNotaFiscalEletronicaAtivada) {
						textNumeroNota.setText(String.valueOf(serviceNota.pegaNumeroProximaNota(serie)));
					}
					NotaFiscalSaida.serie = serie;
				} else {
					labelDescSerie.setText("Não cadastrado");
				}
				// This also runs with a null series when the code is not found.
				isNotaFiscalEletronicaAtivada(serie);
				controlaCamposNfse();
				controlaCampos();
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
			}
		}
	}

	private void buscaCadastro(String codigo) {
		if (Funcoes.textoVazio(codigo)) {
			textCodigoCadastro.setText("");
			labelCadastro.setText("");
		} else {
			// Without a selected type, the code is left as typed and nothing is looked up.
			if (comboTipoCadastro.getSelectedIndex() < 0) {
				return;
			}
			try {
				// Cleared first, so a failed or rejected lookup leaves no registration selected.
				cadastroVO = null;
				String tipo = getTipoCadastroSelecionado();
				if (tipo.equalsIgnoreCase("O")) { // Convenio
					ConvenioVO convenio = (ConvenioVO) serviceConvenio.getVO(textFilial.getText(), codigo);
					if (convenio != null) {
						if (verificaPendencia(convenio)) {
							textCodigoCadastro.setText("");
							labelCadastro.setText("");
							ScreenUtil.requisitarFoco(textCodigoCadastro);
							isCadastroValidado = false;
							return;
						}
						textCodigoCadastro.setText(Integer.toString(convenio.getCodigo().intValue()));
						labelCadastro.setText(convenio.getFantasia());
						cadastroVO = convenio;
					}
				} else if (tipo.equalsIgnoreCase("P") || tipo.equalsIgnoreCase("E")) {
					PacienteVO paciente = (PacienteVO) servicePaciente.getVO(textFilial.getText(), codigo);
					if (paciente != null) {
						if (verificaPendencia(paciente)) {
							textCodigoCadastro.setText("");
							labelCadastro.setText("");
							ScreenUtil.requisitarFoco(textCodigoCadastro);
							isCadastroValidado = false;
							return;
						}
						textCodigoCadastro.setText(Integer.toString(paciente.getCodigo().intValue()));
						labelCadastro.setText(paciente.getNome());
						cadastroVO = paciente;
					}
				} else { // Entidade
					EntidadeVO entidade = (EntidadeVO) serviceEntidade.getVO(textFilial.getText(), codigo);
					if (entidade != null) {
						if (verificaPendencia(entidade)) {
							textCodigoCadastro.setText("");
							labelCadastro.setText("");
							ScreenUtil.requisitarFoco(textCodigoCadastro);
							isCadastroValidado = false;
							return;
						}
						// An entity whose own type differs from the selected one is treated as not
						// registered.
						if (!entidade.getTipo().equalsIgnoreCase(tipo)) {
							labelCadastro.setText("Não cadastrado");
						} else {
							textCodigoCadastro.setText(Integer.toString(entidade.getCodigo().intValue()));
							labelCadastro.setText(entidade.getFantasia());
							cadastroVO = entidade;
						}
					}
				}
				// After a rejection for pending notes, an empty description is shown as "Não
				// cadastrado".
				if (!isCadastroValidado && Funcoes.textoVazio(labelCadastro.getText())) {
					labelCadastro.setText("Não cadastrado");
					ScreenUtil.requisitarFoco(textCodigoCadastro);
				}
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "NotaFiscal:555");
			}
		}
	}

	/**
	 * Returns true when the registration must be blocked because of pending notes, matched by
	 * branch and CPF/CNPJ. A null registration, no pending notes or a query failure all return
	 * false.
	 */
	private boolean verificaPendencia(AbstractThreadVO cadastro) {
		if (cadastro == null) {
			return false;
		} else {
			try {
				if (cadastro instanceof EntidadeVO) {
					notasPendentes = serviceNota.getNotasFiscaisPendentes(((EntidadeVO) cadastro).getFilial().getCodigo(), ((EntidadeVO) cadastro).getCpfCnpj());
				} else if (cadastro instanceof ConvenioVO) {
					notasPendentes = serviceNota.getNotasFiscaisPendentes(((ConvenioVO) cadastro).getFilial().getCodigo(), ((ConvenioVO) cadastro).getCnpj());
				} else if (cadastro instanceof PacienteVO) {
					notasPendentes = serviceNota.getNotasFiscaisPendentes(((PacienteVO) cadastro).getFilial().getCodigo(), ((PacienteVO) cadastro).getCpf());
				}
				if (notasPendentes == null || notasPendentes.isEmpty()) {
					return false;
				} else {
					StringBuilder buf = new StringBuilder();
					buf.append("O cadastro informado possui notas pendentes.\nResolva as notas anteriores para prosseguir!\n");
					boolean isMesmoCadastro = true;
					// Blocking needs more than one pending note and a loaded note. With a single
					// pending note, or none loaded, the flag stays true and nothing blocks.
					if (notasPendentes.size() > 1 && retorno != null) {
						for (NotaFiscalBean bean : notasPendentes) {
							if (retorno != null && bean.getCodigo().equals(retorno.getCodigo())) {
								isMesmoCadastro = true;
							} else {
								// The flag keeps only the outcome of the last note in the list,
								// although every other note is added to the message.
								isMesmoCadastro = false;
								buf.append("Série: ").append(bean.getSerie().getCodigo());
								buf.append("  \nRPS: ").append(bean.getNumeroRps());
								buf.append("  \nValor: ").append(bean.getValor());
								buf.append("  \nSituação: ").append(
										Tipos.tipoSituacaoNotaFiscal(bean.getSituacao(), sistemaEmissaoNFSe == SistemaEmissaoNFSe.ENOTAS));
								buf.append("  \nData: ").append(Funcoes.formataData(bean.getDataEmissao()));
								buf.append("\n----------------");
							}
						}
					}
					if (isMesmoCadastro) {
						return false;
					}
					Funcoes.mensagem(this, buf.toString(), 2);
				}
				return true;
			} catch (ThreadDaoException e) {
				ErrorLogger.mostraMensagem(this, "Não foi possível verificar notas pendentes.\n" + e.getMessage(),
						e.getStackTrace());
			}
			return false;
		}
	}

}
