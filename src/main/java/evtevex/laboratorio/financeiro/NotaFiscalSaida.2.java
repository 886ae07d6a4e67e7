package evtevex.laboratorio.financeiro;

import evtevex.comum.Acesso;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.financeiro.faturamento.DialogComposicao;
import evtevex.laboratorio.financeiro.faturamento.ImprimirNotaFiscalPessoaFisica;
import evtevex.model.bean.financeiro.FaturaNotaFiscalBean;
import evtevex.model.bean.financeiro.LancamentoBean;
import evtevex.model.bean.financeiro.NotaFiscalBean;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.model.bean.recepcao.RequisicaoBean;
import evtevex.model.bean.recepcao.RequisicaoLanctoCaixaBean;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.financeiro.SeriesVO;
import evtevex.model.vo.cadastro.financeiro.ServicoVO;
import evtevex.service.cadastro.financeiro.SeriesService;
import evtevex.service.financeiro.FaturaReceberPagarService;
import evtevex.service.financeiro.LancamentoService;
import evtevex.service.recepcao.RequisicaoLanctoCaixaService;
import evtevex.service.recepcao.RequisicaoService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextAreaDocument;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextArea;

/**
 * Panel for entering an outgoing invoice. Several fields are static (textFilial, tipoTela,
 * retorno, isNotaFiscalEletronicaAtivada, serie), so every instance shares them, and the last
 * instance to write one wins.
 */
public class NotaFiscalSaida extends JPanel implements ActionListener, FocusListener, ClipboardOwner {

	JButton buttonOpcoesNfse = ComponenteFactory.novoJButton("Opções NFSe", 'O', this);
	JButton buttonBuscaSerie = ComponenteFactory.novoJButton(this, true);
	JButton buttonBuscaDataEmissao = ComponenteFactory.novoJButton(this, true);
	JButton buttonBuscaDataParcela = ComponenteFactory.novoJButton(this, true);

	TTextField textCodigoSerie = new TTextField(2);
	TTextField textNumeroNota = new TTextField(8, 1);
	TTextField textDataEmissao = new TTextField(10, 4);
	TTextField textCodigoCadastro = new TTextField(12, 1);
	TTextField textCodigoServico = new TTextField(5, 1);
	TTextField textCodigoForma = new TTextField(5, 1);
	TTextField textParcela = new TTextField(3, 1);
	TTextField textDataParcela = new TTextField(10, 4);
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
	 * Static, so the branch code typed here is the same component in every instance of this panel.
	 */
	private static TTextField textFilial = new TTextField(8, 1);
	private JLabel labelValorFilial = ComponenteFactory.novoJLabel("", new Dimension(100, 20), titled);

	JLabel labelDescSerie = new JLabel();
	JLabel labelDataHora = new JLabel();
	JLabel labelCadastro = new JLabel();
	JLabel labelDescServico = new JLabel();
	JLabel labelDescForma = new JLabel();
	JLabel labelComposicao = new JLabel("[Composição]");

	JComboBox comboTipoCadastro = new JComboBox<TipoCadastro>(new TipoCadastro[] { TipoCadastro.PACIENTE, TipoCadastro.CONVENIO, TipoCadastro.EMPRESA });

	ModeloGridTable modeloParcela = new ModeloGridTable(new String[] { "Parc.", "Vencimento", "Bruto", "Líquido" });
	JTable tableParcela = new JTable(modeloParcela);

	JPopupMenu menuComposicao = new JPopupMenu();
	JMenuItem itemComposicaoMostrar = new JMenuItem("Mostrar Composição");
	JMenuItem itemComposicaoMostrarECopiar = new JMenuItem("Mostrar Composição e Copiar p/ Observação");
	JMenuItem itemComposicaoCopiar = new JMenuItem("Copiar Composição p/ Área de Transferência");

	JPopupMenu menuOpcoesNfse = new JPopupMenu();

	JTextArea textObs = new JTextArea(new TTextAreaDocument(500));

	JPopupMenu pop = new JPopupMenu();

	private boolean[] faturasConferidas = null;
	private AbstractThreadVO cadastroVO = null;
	private Set<LancamentoBean> lancamentosPagamentos = null;
	/**
	 * Chooses which access code and which party the screen uses. 2 loads the patient from the
	 * note. 1 and 3 use this class's series-lock code. Any other value grants no series-lock
	 * access.
	 */
	private static int tipoTela = 3;
	private static NotaFiscalBean retorno = null;
	private ServicoVO servico = null;
	private static boolean isNotaFiscalEletronicaAtivada = false;
	private Set<FaturaNotaFiscalBean> listaFaturasAssociadas = null;
	private int intervaloFecharTela = 60 * 1000;
	private ArrayList<ReceberPagarBean> listaPreviasFaturamento = null;
	private static SeriesVO serie = null;

	/**
	 * Fills the screen from an existing note. A null note leaves everything as it was. retorno is
	 * set first, so getRetorno returns this note even if a later load step fails.
	 */
	private void preencheDados(NotaFiscalBean nota, Integer codigoRequisicao, ArrayList<ReceberPagarBean> listaPrevias) {
		if (nota == null) {
			return;
		}
		retorno = nota;
		textFilial.setText(String.valueOf(nota.getFilial().getCodigo()));
		labelValorFilial.setText(nota.getFilial().getDescricao());
		labelDataHora.setText(nota.getUsuario().getCodigo() + " em " + Funcoes.formataData("dd/MM/yyyy", nota.getDataHora()));
		textCodigoSerie.setText(nota.getSerie().getCodigo());
		labelDescSerie.setText(nota.getSerie().getDescricao());
		textDataEmissao.setText(Funcoes.formataData("dd/MM/yyyy", nota.getDataEmissao()));
		// The combo is matched on the item's text against the type name, ignoring case. If nothing
		// matches, the previous selection stays.
		String tipoCadastro = Tipos.tipoCadastro(nota.getTipoCadastro());
		for (int i = 0; i < comboTipoCadastro.getItemCount(); i++) {
			if (comboTipoCadastro.getItemAt(i).toString().equalsIgnoreCase(tipoCadastro)) {
				comboTipoCadastro.setSelectedIndex(i);
				break;
			}
		}
		if (tipoTela == 2) {
			textCodigoCadastro.setText(nota.getPaciente().getCodigo().toString());
			labelCadastro.setText(nota.getPaciente().getNome());
			cadastroVO = nota.getPaciente();
		} else if (nota.getConvenio() != null) {
			comboTipoCadastro.setSelectedItem("O");
			textCodigoCadastro.setText(nota.getConvenio().getCodigo().toString());
			labelCadastro.setText(nota.getConvenio().getFantasia());
			cadastroVO = nota.getConvenio();
		} else if (nota.getEntidade() != null) {
			comboTipoCadastro.setSelectedItem(nota.getEntidade().getTipo());
			textCodigoCadastro.setText(nota.getEntidade().getCodigo().toString());
			labelCadastro.setText(nota.getEntidade().getRazaoSocial());
			cadastroVO = nota.getEntidade();
		}
		textObs.setText(nota.getObservacao());
		if (nota.getNumero() != null) {
			textNumeroNota.setText(nota.getNumero().toString());
		}
		isNotaFiscalEletronicaAtivada(nota.getSerie());
		if (isNotaFiscalEletronicaAtivada) {
			alteraStatusLabel(nota);
		}
		textCodigoServico.setText(nota.getServico().getServico().getCodigo().toString());
		labelDescServico.setText(nota.getServico().getServico().getDescricao());
		servico = nota.getServico().getServico();
		// Only with a request code are the request and its cash entries loaded. Any failure here
		// is shown to the user and filling continues.
		if (codigoRequisicao != null) {
			HashMap<String, Object> chaves = new HashMap<>();
			chaves.put("fil_codigo", nota.getFilial().getCodigo());
			chaves.put("req_codigo", codigoRequisicao);
			try {
				RequisicaoBean requisicaoBean = (RequisicaoBean) new RequisicaoService().getBean(chaves);
				List<RequisicaoBean> requisicoes = Arrays.asList(new RequisicaoBean[] { requisicaoBean });
				setRequisicaoBean(requisicoes);
				// Carrega os lançamentos de caixa vinculados à requisição
				Set<RequisicaoLanctoCaixaBean> reqLanctos = new RequisicaoLanctoCaixaService().getBeans(chaves);
				// When the service returns null, lancamentosPagamentos keeps its previous value
				// instead of being emptied.
				if (reqLanctos != null) {
					lancamentosPagamentos = new HashSet<>();
					for (RequisicaoLanctoCaixaBean aux : reqLanctos) {
						lancamentosPagamentos.add((LancamentoBean) new LancamentoService().get(aux.getFilial().getCodigo().toString(),
								aux.getLancamento().getCodigo().toString(), aux.getLancamento().getEstacao().getCodigo().toString()));
					}
				}
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
						"Não foi possível carregar os lançamentos de caixa.\n" + e.getMessage(), e.getStackTrace());
			}
		}
		textSubTotal.setText(Funcoes.formataDecimal(nota.getSubTotal().doubleValue()));
		atualizaImpostos(nota);
		textCodigoForma.setText(nota.getFormaPagamento().getCodigo().toString());
		labelDescForma.setText(nota.getFormaPagamento().getDescricao());
		if (nota.getParcelas() != null) {
			Iterator it = nota.getParcelas().iterator();
			while (it.hasNext()) {
				ReceberPagarBean aux = (ReceberPagarBean) it.next();
				// The row carries a fifth value, the bean itself, beyond the four titled columns.
				modeloParcela.addLine(new Object[] { aux.getParcela(), Funcoes.formataData(aux.getDataVencimento()),
						Funcoes.formataDecimal(aux.getValor().doubleValue()), Funcoes.formataDecimal(aux.getValorTotal().doubleValue()), aux });
			}
			// Sorted by parcel number so the display order does not depend on the collection's
			// iteration order.
			modeloParcela.ordenarColuna(0);
		}
		Set<FaturaNotaFiscalBean> listaFaturasAux = new HashSet<>();
		for (FaturaNotaFiscalBean fatura : nota.getFaturasNotaFiscal()) {
			// This local shadows the field of the same name. The field listaPreviasFaturamento is
			// not changed here.
			ArrayList<ReceberPagarBean> listaPreviasFaturamento = null;
			try {
				listaPreviasFaturamento = new FaturaReceberPagarService().getListaPreviasFaturamentoBean(
						fatura.getFatura().getFilial().getCodigo().toString(), fatura.getFatura().getCodigo().toString());
			} catch (Exception e1) {
				ErrorLogger.mostraMensagem(this,
						"Não foi possível carregar lista de prévias de recebimento do faturamento.\n" + e1.getMessage(), e1.getStackTrace());
				// If any invoice fails to load, the method stops here. listaFaturasAssociadas
				// keeps its previous value, and the status, field-enable and series-lock steps
				// below are skipped.
				return;
			}
			fatura.setListaPrevias(listaPreviasFaturamento);
			listaFaturasAux.add(fatura);
		}
		// An empty result is stored as null, not as an empty set.
		if (listaFaturasAux != null && listaFaturasAux.size() > 0) {
			listaFaturasAssociadas = listaFaturasAux;
		} else {
			listaFaturasAssociadas = null;
		}
		// Only a numbered note moves to status 1 and has its fields re-controlled.
		if (nota.getNumero() != null) {
			setStatus(1);
			controlaCampos();
		}
		controlaCamposNfse();
		bloquearMudancaSerieNotaFiscal(nota);
	}

	/**
	 * The series is locked whenever the situation is set and is not R, X or O, compared ignoring
	 * case. A null situation, or one of those three, falls back to the access-based rule.
	 */
	private void bloquearMudancaSerieNotaFiscal(NotaFiscalBean nota) {
		if (nota != null) {
			if (nota != null
					&& (nota.getSituacao() != null && (!nota.getSituacao().equalsIgnoreCase("R") && !nota.getSituacao().equalsIgnoreCase("X") && !nota.getSituacao()
							.equalsIgnoreCase("O")))) {
				textCodigoSerie.setEnabled(false);
				buttonBuscaSerie.setEnabled(false);
				ScreenUtil.requisitarFoco(textDataEmissao);
			} else {
				validaBloqueioMudancaSerieNotaFiscal(nota.getSerie());
			}
		}
	}

	/**
	 * Changes the series controls only when the user holds the lock access. Then a known series is
	 * locked and a null one is unlocked. Without access the enable state is left as it is.
	 */
	private void validaBloqueioMudancaSerieNotaFiscal(SeriesVO serie) {
		boolean possuiAcesso = false;
		if (tipoTela == 2) {
			possuiAcesso = Acesso.getAcesso(ImprimirNotaFiscalPessoaFisica.getBloqueiaAlteracaoSerie());
		} else if (tipoTela == 3 || tipoTela == 1) {
			possuiAcesso = Acesso.getAcesso(getBloqueiaAlteracaoSerie());
		}
		if (possuiAcesso) {
			if (serie != null) {
				textCodigoSerie.setEnabled(false);
				buttonBuscaSerie.setEnabled(false);
				ScreenUtil.requisitarFoco(textDataEmissao);
			} else {
				textCodigoSerie.setEnabled(true);
				buttonBuscaSerie.setEnabled(true);
			}
		}
	}

	public NotaFiscalBean getRetorno() {
		return retorno;
	}

	public int getIntervaloFecharTela() {
		return intervaloFecharTela;
	}

	public void setFaturasConferidas(boolean[] faturasConferidas) {
		this.faturasConferidas = faturasConferidas;
	}

	/**
	 * These private constructors also fill the screen from the given series and keep the list of
	 * invoice previews. They do not change tipoTela.
	 */
	private NotaFiscalSaida(Frame owner, SeriesVO serie, ArrayList<ReceberPagarBean> listaPreviasFaturamento) {
		montaTela();
		limparCampos(true);
		preencheDados(serie);
		this.listaPreviasFaturamento = listaPreviasFaturamento;
	}

	private NotaFiscalSaida(Dialog owner, SeriesVO serie, ArrayList<ReceberPagarBean> listaPreviasFaturamento,
			String filial) {
		montaTela();
		limparCampos(true);
		preencheDados(serie);
		textFilial.setText(filial);
		this.listaPreviasFaturamento = listaPreviasFaturamento;
	}

	/**
	 * Resets tipoTela to 3 for every instance, including instances already open.
	 */
	public NotaFiscalSaida() {
		tipoTela = 3;
		try {
			// The series comes from the default branch and the local "serie" parameter. If this
			// throws, the error is shown, construction continues, and serie keeps its earlier
			// static value.
			serie = (SeriesVO) new SeriesService().getVO(Variaveis.filialPadrao, ParametrosLocais.getParametro("serie"));
			// With electronic invoicing active, an empty "tempoRetornoNfse" parameter is stored as
			// "0".
			if (isNotaFiscalEletronicaAtivada(serie) && Funcoes.textoVazio(ParametrosLocais.getParametro("tempoRetornoNfse"))) {
				ParametrosLocais.setParametro("tempoRetornoNfse", "0");
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
		}
		limparCampos(true);
		montaTela();
	}

	private void abrirPopupComposicao() {
		Point p = labelComposicao.getLocation();
		p.x += labelComposicao.getWidth() / 2;
		// Opens 36 px above the computed point, offset by half the label's width. For a label at x
		// 200 and width 120, that gives x 260.
		p.y -= 36;
		menuComposicao.show(labelComposicao, p.x, p.y);
	}

	private void abrirPopupOpcoesNfse() {
		Point p = buttonOpcoesNfse.getLocation();
		// x is the button's width, so the menu opens at the button's right edge. y is moved up by
		// the menu height so the menu sits above. Before the menu has been shown once, its height
		// is 0.
		p.x = buttonOpcoesNfse.getWidth();
		p.y -= menuOpcoesNfse.getHeight();
		menuOpcoesNfse.show(buttonOpcoesNfse, p.x, p.y);
	}

	public static long getModuloAcesso() {
		return 100729472L;
	}

	public static long getAcessoEmail() {
		return 100729473L;
	}

	/**
	 * Access code checked in validaBloqueioMudancaSerieNotaFiscal when tipoTela is 1 or 3.
	 */
	public static long getBloqueiaAlteracaoSerie() {
		return 100729474L;
	}

	private void montaListeners() {

		// Hiding this panel clears the whole parent container, this panel included.
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentHidden(ComponentEvent e) {
				if (NotaFiscalSaida.this.getParent() != null) {
					NotaFiscalSaida.this.getParent().removeAll();
				}
			}
		});

		itemComposicaoCopiar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				StringSelection sel = new StringSelection(getComposicao(getBeanPreenchido()));
				Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
				// This panel registers as clipboard owner, so it is the one notified when another
				// copy replaces the contents.
				clip.setContents(sel, NotaFiscalSaida.this);
			}
		});

		itemComposicaoMostrar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogComposicao.invocaTela((Window) getTopLevelAncestor(), getBeanPreenchido());
			}
		});

		itemComposicaoMostrarECopiar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogComposicao.invocaTela((Window) getTopLevelAncestor(), getBeanPreenchido());
				String composicao = getComposicao(getBeanPreenchido());
				// The composition is put before the existing observation text, separated by one
				// space. It is not a replacement.
				textObs.setText(composicao + " " + textObs.getText());
			};
		});

		tableParcela.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_SPACE) {
					if (tableParcela.getSelectedRow() > -1) {
						int x = tableParcela.getColumnModel().getColumn(tableParcela.getSelectedColumn()).getWidth();
						// Assumes each row is 18 px high. The popup for row 3 opens at y 54.
						int y = tableParcela.getSelectedRow() * 18;
						pop.show(tableParcela, x, y);
					}
				} else if (e.getKeyCode() == KeyEvent.VK_DELETE) {
					// Parcels cannot be removed from the table. They come only from the payment
					// form.
					Funcoes.mensagem(NotaFiscalSaida.this,
							"Não é possível excluir parcelas.\nPara alterar o parcelamento, altere a forma de pagamento.", JOptionPane.WARNING_MESSAGE);
				}
			}
		});

		tableParcela.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					editarParcelas(tableParcela.getSelectedRow());
				}
			}
		});

		textCodigoSerie.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Across these fields, F2 opens the matching search or date picker.
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					pesquisaSerie();
				}
			}
		});

		textFilial.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					buscaFilial();
				}
			}
		});

		textCodigoServico.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					pesquisaServico();
				}
			}
		});

		textCodigoForma.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					pesquisaFormaPagto();
				}
			}
		});

		textCodigoCadastro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					pesquisaCadastro();
				}
			}
		});

		textDataEmissao.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					Funcoes.mostraData(textDataEmissao, buttonBuscaDataEmissao, (JPanel) textDataEmissao.getParent(), true);
				}
			}
		});

		textDataParcela.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					Funcoes.mostraData(textDataParcela, buttonBuscaDataParcela, (JPanel) textDataParcela.getParent(), true);
				}
			}
		});

		labelComposicao.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				abrirPopupComposicao();
			}

			@Override
			public void mouseEntered(MouseEvent e) {
				setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			}

			@Override
			public void mouseExited(MouseEvent e) {
				setCursor(Cursor.getDefaultCursor());
			}
		});

		// Code and tax fields share this panel's focus handler.
		textFilial.addFocusListener(this);
		textCodigoForma.addFocusListener(this);
		textCodigoCadastro.addFocusListener(this);
		textCodigoSerie.addFocusListener(this);
		textCodigoServico.addFocusListener(this);
		textParcela.addFocusListener(this);
		textSubTotal.addFocusListener(this);
		textPercCofins.addFocusListener(this);
		textPercCsll.addFocusListener(this);
		textPercInss.addFocusListener(this);
		textPercIrrf.addFocusListener(this);
		textPercIss.addFocusListener(this);
		textPercPis.addFocusListener(this);
		textPercIssRetido.addFocusListener(this);
		textPercInssRetido.addFocusListener(this);
		textPercCofinsRetido.addFocusListener(this);
		textPercCsllRetido.addFocusListener(this);
		textPercIrrfRetido.addFocusListener(this);
		textPercPisRetido.addFocusListener(this);

	}

}
