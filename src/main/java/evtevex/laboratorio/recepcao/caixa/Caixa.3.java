package evtevex.laboratorio.recepcao.caixa;

import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.financeiro.DialogNotaFiscalSaida;
import evtevex.laboratorio.financeiro.NotaFiscalSaida;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.Pagamento;
import evtevex.laboratorio.util.faturamento.eletronico.FaturamentoEletronico;
import evtevex.laboratorio.util.faturamento.eletronico.Ibcm;
import evtevex.model.bean.financeiro.NotaFiscalBean;
import evtevex.model.bean.recepcao.RequisicaoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.financeiro.NotaFiscalVO;
import evtevex.service.financeiro.NotaFiscalService;
import evtevex.service.recepcao.RequisicaoService;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.TTextFieldCPF;
import evtevex.util.logger.ErrorLogger;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;

public class Caixa extends FrmPadrao {

	private CaixaService service;
	public BigDecimal valorDesconto = BigDecimal.ZERO;
	public BigDecimal percentualDesconto = BigDecimal.ZERO;

	private RoundingMode round = ParametrosGerais.getArredondamentoPrecoExame();
	private Boolean requisicaoNova = Boolean.FALSE;
	private String codigoFilial = Variaveis.filialPadrao;
	private String nota = "";
	private int codigoRequisicao = -1;
	private Date dataRequisicao;

	// Verdadeiro enquanto a combo de repasse estiver sendo preenchida.
	private boolean adicionandoItensComboRepasse = false;
	private String nomePaciente = null;
	private String cpfPaciente = null;
	private Integer codPaciente = null;

	private FaturamentoEletronico protocolo = null;

	private ArrayList<Pagamento> listaPagamentosSemNota = new ArrayList<>();
	private ArrayList<NotaFiscalBean> listaNotaFiscal = new ArrayList<>();

	// Componentes
	public JComboBox comboFormaPagamento = new JComboBox(TipoPagamento.values());
	public JComboBox comboRepasse = new JComboBox();

	public TTextField textNomePagador;
	public TTextFieldCPF textCpfPagador;

	public JPanel panelValores;

	public TTextField textPercentualDesconto;
	public TTextField textDesconto;
	public JLabel labelAtualizarDesconto = new JLabel(ImagemUtils.carregaImagemEvtevex("refresh_caixa.png"));

	public JLabel labelPlano;

	public TTextField textVencimentoBoleto;
	public TTextField textDataPix;
	public TTextField textPlano;

	public DefaultListModel modeloListaAnteriores = new DefaultListModel();

	/**
	 * Checks the date for the selected payment type. Any failing check returns before
	 * service.adicionaPagamento, so the payment is added only when all checks pass.
	 */
	private void validaDataPagamento() {
		TipoPagamento aux = (TipoPagamento) comboFormaPagamento.getSelectedItem();
		if (aux.codigo == TipoPagamento.PIX.codigo) {
			if (Funcoes.textoVazio(textDataPix.getText())) {
				Funcoes.mensagem(getTopLevelAncestor(), "A data do pix deve ser preenchida.", 2);
				ScreenUtil.requisitarFoco(textDataPix);
				return;
			}
			if (!Funcoes.verificaData(textDataPix.getText())) {
				Funcoes.mensagem(getTopLevelAncestor(), "Data do Pix inv\u00e1lida.", 2);
				textDataPix.selectAll();
				ScreenUtil.requisitarFoco(textDataPix);
				return;
			}
			// The lower bound applies only when the requisition date is known. The upper bound is
			// the current moment.
			if (dataRequisicao != null && Funcoes.stringToDate(textDataPix.getText()).before(dataRequisicao)) {
				Funcoes.mensagem(getTopLevelAncestor(), "A data de pagamento do pix n\u00e3o pode ser inferior a data de abertura da requisi\u00e7\u00e3o.", 2);
				textDataPix.selectAll();
				ScreenUtil.requisitarFoco(textDataPix);
				return;
			}
			if (Funcoes.stringToDate(textDataPix.getText()).after(new Date())) {
				Funcoes.mensagem(getTopLevelAncestor(), "A data de pagamento do pix n\u00e3o pode ser superior a data atual.", 2);
				textDataPix.selectAll();
				ScreenUtil.requisitarFoco(textDataPix);
				return;
			}
		} else if (aux.codigo == TipoPagamento.BOLETO.codigo) {
			// Only a well-formed boleto date that fails verificaDataAtual is rejected. An empty or
			// malformed date still lets the payment through.
			if (Funcoes.verificaData(textVencimentoBoleto.getText()) && !Funcoes.verificaDataAtual(textVencimentoBoleto.getText())) {
				Funcoes.mensagem(this, "Data de vencimento inv\u00e1lida.", 2);
				ScreenUtil.requisitarFoco(textVencimentoBoleto);
				return;
			}
		}
		service.adicionaPagamento(true);
	}

	private void montaBotaoData(JButton button) {
		Funcoes.imagemPesquisa(button);
		button.setFocusable(false);
		button.setMinimumSize(new Dimension(20, 20));
		button.setPreferredSize(new Dimension(20, 20));
	}

	private void montaLabelAtualizarDesconto() {
		labelAtualizarDesconto.setMinimumSize(new Dimension(20, 20));
		labelAtualizarDesconto.setPreferredSize(new Dimension(20, 20));
		GridBagConstraints gbcLabelAux2 = new GridBagConstraints();
		gbcLabelAux2.weightx = 1.0;
		gbcLabelAux2.fill = GridBagConstraints.HORIZONTAL;
		gbcLabelAux2.anchor = GridBagConstraints.WEST;
		gbcLabelAux2.insets = new Insets(0, 5, 0, 0);
		gbcLabelAux2.gridx = 6;
		gbcLabelAux2.gridy = 0;
		panelValores.add(labelAtualizarDesconto, gbcLabelAux2);
		exibirLabelAtualizarDesconto(false);
		labelAtualizarDesconto.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		labelAtualizarDesconto.setToolTipText("Atualizar desconto");
		labelAtualizarDesconto.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				valorDesconto = BigDecimal.ZERO;
				percentualDesconto = BigDecimal.ZERO;
				// Both fields show zero at two places before the discount is recalculated from
				// scratch.
				textPercentualDesconto.setText(Funcoes.formataDecimal(percentualDesconto.setScale(2, round).doubleValue()));
				textDesconto.setText(Funcoes.formataDecimal(valorDesconto.setScale(2, round).doubleValue()));
				service.calculaValorDesconto(false);
				setMovimentarCaixa(true);
				montaInformacoesPagamento(true);
				exibirLabelAtualizarDesconto(false);
			}
		});
	}

	public void exibirLabelAtualizarDesconto(boolean exibir) {
		labelAtualizarDesconto.setVisible(exibir);
	}

	public Boolean getRequisicaoNova() {
		return requisicaoNova;
	}

	public void setRequisicaoNova(Boolean requisicaoNova) {
		this.requisicaoNova = requisicaoNova;
	}

	private void verificaMudancaPlanoCategoria() {
		// Se for para ignorar. Isto é, se a combo estiver sendo criada. Ai nao
		// executa o codigo abaixo.
		if (adicionandoItensComboRepasse) {
			return;
		}
		DadosConvenios repasse = (DadosConvenios) comboRepasse.getSelectedItem();
		if (repasse == null) {
			return;
		}
		if (service.isProtocoloIBCM(repasse)) {
			labelPlano.setText("Cat.IPE:");
			// The old value is cleared before the "##" mask is installed, so text that does not
			// fit the two-digit mask is not kept.
			textPlano.setValue(null);
			try {
				textPlano.setFormatterFactory(new DefaultFormatterFactory(new MaskFormatter("##")));
			} catch (Exception e) {
				// A máscara fixa é válida.
			}
		} else {
			labelPlano.setText("Plano:");
			// Other agreements take free text in the plan field, so the mask is removed.
			textPlano.setFormatterFactory(null);
		}
	}

	/**
	 * Obter requisição atual
	 */
	private RequisicaoBean getRequisicaoSelecionada() {
		// codigoRequisicao starts at -1. A non-positive code means no requisition is loaded, so no
		// lookup is made.
		if (codigoRequisicao <= 0) {
			return null;
		}
		try {
			Map<String, Object> chaves = new HashMap<String, Object>();
			chaves.put("fil_codigo", codigoFilial);
			chaves.put("req_codigo", codigoRequisicao);
			return (RequisicaoBean) new RequisicaoService().getBean(chaves);
		} catch (ThreadDaoException e) {
			ErrorLogger.mostraMensagem(this, "N\u00e3o foi poss\u00edvel buscar nota fiscal", e.getStackTrace());
		}
		return null;
	}

	public void gerarNotaFiscal() {
		carregarNotaFiscalExistente();

		try {
			// Looked up before anything else. An SQLException here aborts the whole method.
			boolean pessoaJuridica = pacientePessoaJuridica(codPaciente);
			if (!listaPagamentosSemNota.isEmpty()) {
				BigDecimal valorNota = BigDecimal.ZERO;
				for (Pagamento pago : listaPagamentosSemNota) {
					// Somo os pagamentos da requisicao que ainda nao tem nota.
					valorNota = valorNota.add(new BigDecimal(pago.valor.doubleValue()));
				}
				// The sum is rounded to the configured price places and rounding mode. For
				// example, 10.00 + 5.505 at 2 places with HALF_UP gives 15.51.
				valorNota = valorNota.setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
				// A null dialog or a null note means nothing is emitted. The method then only
				// reaches the reprint check.
				DialogNotaFiscalSaida dialogNota = NotaFiscalSaida.novaInstancia(Laboratorio.getInstancia(), true, null, codigoFilial);
				NotaFiscalSaida nota = null;
				if (dialogNota != null) {
					nota = dialogNota.getNotaFiscalSaida();
				}
				if (nota != null) {
					nota.setDataEmissao(new Date());
					// The payer typed on screen wins, but only when the name is filled and the CPF
					// passes Funcoes.temNumero. Otherwise the patient's name and CPF are used. A
					// legal-entity patient may go on with no payer data at all.
					if (!Funcoes.textoVazio(textNomePagador.getText()) && Funcoes.temNumero(textCpfPagador.getText().trim())) {
						nota.setNomePagador(textNomePagador.getText());
						nota.setCpfPagador(textCpfPagador.getText());
					} else if (!Funcoes.textoVazio(nomePaciente) && !Funcoes.textoVazio(cpfPaciente)) {
						nota.setNomePagador(nomePaciente);
						nota.setCpfPagador(cpfPaciente);
					} else if (!pessoaJuridica) {
						Funcoes.mensagem(this, "Informe os dados de pagador.", 2);
						if (Funcoes.textoVazio(textNomePagador.getText())) {
							ScreenUtil.requisitarFoco(textNomePagador);
						} else {
							ScreenUtil.requisitarFoco(textCpfPagador);
						}
						return;
					}
					// The register starts as patient "P". A branch of type "A" switches it to
					// company "E" below when the patient is a legal entity.
					nota.setCadastro("P", String.valueOf(codPaciente));
					nota.setSubTotal(valorNota.doubleValue());

					RequisicaoBean requisicaoBean = getRequisicaoSelecionada();
					List<RequisicaoBean> requisicoes = Arrays.asList(requisicaoBean);
					nota.setRequisicaoBean(requisicoes);
					nota.setLancamentosPagamentos(getLancamentosRequisicao());

					if (Variaveis.tipoFilialPadrao.equals("A")) {
						if (pessoaJuridica) {
							nota.alterarBarraDescricao("Nota Fiscal para Empresa", "Imprime a nota fiscal para empresa", "financeiro/nota_fiscal_empresa.jpg");
							nota.setCadastro("E", String.valueOf(codPaciente));
						}
					}

					// The dialog is shown only for a validated register.
					if (nota.isCadastroValidado()) {
						dialogNota.setVisible(true);
						if (nota.getRetorno() != null && nota.getRetorno().getCodigo() != null) {
							// Nota autorizada: vincula a nota aos pagamentos da lista.
							if (nota.getRetorno().getSituacao().equalsIgnoreCase("A")) {
								for (Pagamento pago : listaPagamentosSemNota) {
									for (int i = 0; i < modeloListaAnteriores.getSize(); i++) {
										Pagamento pagoAux = (Pagamento) modeloListaAnteriores.getElementAt(i);
										if (pago.codigoLancamento.equals(pagoAux.codigoLancamento)) {
											pagoAux.codigoNotaFiscal = String.valueOf(nota.getRetorno().getCodigo());
											pagoAux.numeroNotaFiscal = String.valueOf(nota.getRetorno().getNumero());
											pagoAux.serieNotaFiscal = nota.getRetorno().getSerie().getCodigo();
										}
									}
								}
							}
							// The dialog is hidden only once the emission returned a code. With no
							// code it stays as the user left it.
							dialogNota.setVisible(false);
						}
					}
				}
			}

			// The reprint branch needs existing notes and no payments without a note.
			// listaPagamentosSemNota is not refilled after an emission above, so this branch is
			// skipped in the same call that just emitted a note.
			if (!listaNotaFiscal.isEmpty() && listaPagamentosSemNota.isEmpty()) {
				StringBuilder buf = new StringBuilder("A requisi\u00e7\u00e3o j\u00e1 possui nota fiscal gerada.");
				boolean isOk = false;
				for (NotaFiscalBean notaFiscalBean : listaNotaFiscal) {
					// Se tiver número eh porque eh oficial.
					if (notaFiscalBean.getNumero() != null) {
						buf.append("\nN\u00famero: " + notaFiscalBean.getNumero()).append(" Situa\u00e7\u00e3o: " + Tipos.tipoSituacaoNotaFiscal(notaFiscalBean.getSituacao(), true));

						buf.append("\nDeseja reimprimir as autorizadas?");
						isOk = true;
					} else {
						if (notaFiscalBean.getNumeroRps() != null) {
							buf.append("\nRPS: " + notaFiscalBean.getNumeroRps());
						} else {
							buf.append("\n");
						}
						if (notaFiscalBean.getSerie() != null) {
							buf.append(" S\u00e9rie: ").append(notaFiscalBean.getSerie().getCodigo());
						}
						buf.append(" Situa\u00e7\u00e3o: " + Tipos.tipoSituacaoNotaFiscal(notaFiscalBean.getSituacao(), true));
					}

				}
				// A reply of 0 is taken as confirmation. Every note in the list is passed on, and
				// imprimirNotaFiscal itself skips those without a number or not in situation "A".
				if (isOk && Funcoes.mensagem(this, buf.toString(), 4) == 0) {
					for (NotaFiscalBean notaFiscalBean : listaNotaFiscal) {
						imprimirNotaFiscal(notaFiscalBean);
					}
				} else if (!isOk) {
					Funcoes.mensagem(this, buf.toString(), 2);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	public boolean validarCamposNotaFiscal() {
		if (Funcoes.textoVazio(textNomePagador) || !Funcoes.temNumero(textCpfPagador.getText().trim())) {
			if (Funcoes.textoVazio(textNomePagador.getText())) {
				ScreenUtil.requisitarFoco(textNomePagador);
			} else {
				ScreenUtil.requisitarFoco(textCpfPagador);
			}
			return false;
		}
		return true;
	}

	/**
	 * Imprimir uma nota fiscal simples
	 */
	private void imprimirNotaFiscal(NotaFiscalSaida nota) {
		// Prints only a numbered note in situation "A". Any other note is silently ignored.
		if (nota.getRetorno().getNumero() != null && nota.getRetorno().getSituacao().equalsIgnoreCase("A")) {
			try {
				boolean impressaoOk = new NotaFiscalService().imprimirNotaServico((NotaFiscalVO) nota.getRetorno().toVO());
				if (impressaoOk) {
					return;
				} else {
					Funcoes.mensagem(this, "Nota fiscal inexistente.\n", 2);
					return;
				}
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, "N\u00e3o foi poss\u00edvel imprimir nota fiscal.\n" + e.getMessage(), e.getStackTrace());
			}
		}
	}

	/**
	 * Imprimir uma nota fiscal simples
	 */
	private void imprimirNotaFiscal(NotaFiscalBean notaFiscalBean) {
		if (notaFiscalBean.getNumero() != null && notaFiscalBean.getSituacao().equalsIgnoreCase("A")) {
			try {
				boolean impressaoOk = new NotaFiscalService().imprimirNotaServico((NotaFiscalVO) notaFiscalBean.toVO());
				if (impressaoOk) {
					return;
				} else {
					if (notaFiscalBean.getSerie().isImprimirNota()) {
						// impressao de nota não configurada
						Funcoes.mensagem(this, "Nota fiscal n\u00e3o configurada.\n", 2);
					} else {
						Funcoes.mensagem(this, "Nota fiscal inexistente.\n", 2);
					}

					return;
				}
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, "N\u00e3o foi poss\u00edvel imprimir nota fiscal.\n" + e.getMessage(), e.getStackTrace());
			}
		}
	}

	private void validarConvenioIBCM() {
		DadosConvenios repasse = (DadosConvenios) comboRepasse.getSelectedItem();
		// Se for IBCM e a categoria nao for um inteiro..
		if (!(repasse == null || protocolo == null || !(protocolo instanceof Ibcm) || Funcoes.textoVazio(textPlano) || Funcoes.isNumeric(textPlano.getText()))) {
			Funcoes.mensagem(this, "O valor \u00e9 inv\u00e1lido para o conv\u00eanio IBCM.\n" + "O c\u00f3digo da categoria IPE do conv\u00eanio deve ser informado.", 2);
			textPlano.clear();
			ScreenUtil.requisitarFoco(textPlano);
		}
	}

	private boolean pacientePessoaJuridica(Integer codigoPac) throws SQLException {
		String retorno = service.pacientePessoaJuridica(codigoFilial, String.valueOf(codigoPac));
		// Only the code "J" counts as a legal entity. Any other code is treated as a natural
		// person.
		if (retorno.equals("J"))
			return true;
		return false;
	}

	private void carregarNotaFiscalExistente() {
		// With no requisition, both lists keep their previous contents, because the clearing below
		// is skipped.
		if (codigoRequisicao <= 0) {
			return;
		}

		listaPagamentosSemNota.clear();
		listaNotaFiscal.clear();
		try {
			for (int i = 0; i < modeloListaAnteriores.size(); i++) {
				Pagamento pag = (Pagamento) modeloListaAnteriores.getElementAt(i);
				// Splits the list model's payments into those still without a note and the notes
				// already generated.
				if (!pag.isNotaFiscalGerada()) {
					listaPagamentosSemNota.add(pag);
				} else {
					// A payment marked as having a note but with no note code adds nothing to
					// either list.
					if (pag.codigoNotaFiscal != null) {
						listaNotaFiscal.add((NotaFiscalBean) new NotaFiscalService().get(codigoFilial, String.valueOf(pag.codigoNotaFiscal)));
					}
				}
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "N\u00e3o foi poss\u00edvel carregar as notas fiscais", e.getStackTrace());
		}
	}

}
