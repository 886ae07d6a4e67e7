package evtevex.laboratorio.estoque.pedido;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.financeiro.lancamentos.componente.BuscaBeanPreenchido;
import evtevex.laboratorio.financeiro.lancamentos.componente.PanelPlanoContaCentroCusto;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.estoque.MaterialBean;
import evtevex.model.bean.estoque.NotaFiscalMaterialBean;
import evtevex.model.bean.financeiro.NotaFiscalBean;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.model.dao.financeiro.NotaFiscalDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.financeiro.SeriesVO;
import evtevex.model.vo.estoque.CelulaEstoqueVO;
import evtevex.model.vo.estoque.NotaFiscalLanctoEstoqueVO;
import evtevex.model.vo.financeiro.NotaFiscalVO;
import evtevex.service.cadastro.financeiro.SeriesService;
import evtevex.service.estoque.CelulaEstoqueService;
import evtevex.service.estoque.ConferenciaEntradaService;
import evtevex.service.estoque.MaterialService;
import evtevex.service.estoque.NotaFiscalLanctoEstoqueService;
import evtevex.service.financeiro.NotaFiscalService;
import evtevex.service.financeiro.ReceberPagarService;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextAreaDocument;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

public class  NotaFiscalEntrada extends FrmCadPadrao implements ActionListener, FocusListener {

	private final JMenuItem itemVisualizaPesquisaFornecedor = ComponenteFactory.novoJMenuItem(menuOpcoes, "Visualizar histórico de pesquisa", this);
	
	private TTextField textCodigoSerie = new TTextField(2);
	private TTextField textNumero = new TTextField(8, 1);
	private TTextField textDataEmissao = new TTextField(10, 4);
	private TTextField textCodigoCadastro = new TTextField(8, 1);
	private TTextField textDescontoNota = new TTextField(8, 2);
	private TTextField textCodigoForma = new TTextField(5, 1);
	private TTextField textFrete = new TTextField(10, 2);
	
	private JLabel labelDescSerie = new JLabel();
	private JLabel labelCadastro = new JLabel();
	private JLabel labelDescForma = new JLabel();
	
	private JComboBox comboDesconto = new JComboBox(new String[]{"$", "%"});
	private JTextArea textObs = new JTextArea(new TTextAreaDocument(1000));

	private ModeloGridTable modeloMateriais = null;

	private ModeloGridTable modeloParcela = null;

	private AbstractThreadVO cadastroVO = null;
	private MaterialBean materialAux = null;

	private NotaFiscalBean notaFiscalAux = null;
	private boolean notaMovimentouEstoque = false;
	private boolean conferenciaMovimentouEstoque = false;

	private String retornoParaPesquisa = "";

	private boolean alterarOrdemCamposNota = ParametrosLocais.isTrue("alteraPreenchimentoTelaNotaFiscalEntrada");
	
	private String serieRepetidaAux = null;
	private String numeroRepetidoAux = null;
	private String codigoFornecedorAux = null;

	private boolean isNotaImportada = false;
    private byte[] byteArquivoImportacao;
    private boolean isImportacaoNota = false;

	private void preencherCampos(NotaFiscalBean nota) {
		textCodigoSerie.setText(nota.getSerie().getCodigo());
		labelDescSerie.setText(nota.getSerie().getDescricao());

		textNumero.setText(String.valueOf(nota.getNumero()));

		textDataEmissao.setText(Funcoes.formataData(nota.getDataEmissao()));

		textCodigoCadastro.setText(String.valueOf(nota.getEntidade().getCodigo()));
		cadastroVO = nota.getEntidade();
		labelCadastro.setText(nota.getEntidade().getFantasia());

		textObs.setText(nota.getObservacao());

		textCodigoForma.setText(String.valueOf(nota.getFormaPagamento().getCodigo()));
		labelDescForma.setText(nota.getFormaPagamento().getDescricao());

		textDescontoNota.setText(Funcoes.formataDecimal(nota.getValorDescontoIncondicionado().doubleValue()));
		// The stored discount is an absolute value, so the combo is always reset to "$" even if
		// "%" was used when entering it.
		comboDesconto.setSelectedItem("$");

		textFrete.setText(Funcoes.formataDecimal(nota.getValorFrete().doubleValue()));

		ArrayList<NotaFiscalMaterialBean> materiais = nota.getMateriais();
		MaterialService serviceMaterial = new MaterialService();

		if (materiais != null) {

			for (int i = 0; i < materiais.size(); i++) {
				NotaFiscalMaterialBean materialBean = (NotaFiscalMaterialBean) materiais.get(i);
				// Advancing the counter to each loaded item's order makes the next new item number
				// follow the last loaded one.
				setProximoRegistro(materialBean.getOrdem());

				// Stays null if loading fails; the row is still added with a null material.
				MaterialBean materialAux = null;
				try {
					materialAux = (MaterialBean) serviceMaterial.getTodos(Variaveis.filialPadrao, materialBean.getMaterial().getCodigo().toString(),
							(NotaFiscalVO) (nota.getCodigo() != null ? nota.toVO() : null), null);
				} catch (Exception e) {
					ErrorLogger.mostraMensagem(this, "Não foi possível carregar dados do material: \"" + materialBean.getMaterial().getDescricao() + "\".\n" + e.getMessage(), e.getStackTrace());
				}
				
				// The parameter swaps the column order: quantity before unit value, and ICMS
				// before IPI. The last three hidden columns hold the note item, the full material
				// and a false flag.
				if (!alterarOrdemCamposNota) {
					// "#,##0.00##" keeps two to four decimals, e.g. 2.5 shows "2.50" and 0.1234
					// shows "0.1234".
					modeloMateriais.addLine(new Object[] { materialBean.getOrdem(), materialBean.getMaterial().getDescricao(),
						Funcoes.formataDecimal("#,##0.00##", materialBean.getValorUnitario().doubleValue()), Funcoes.formataDecimal(materialBean.getQuantidade().doubleValue()),
						Funcoes.formataDecimal(materialBean.getValorDesconto().doubleValue()), Funcoes.formataDecimal("#,##0.00##", materialBean.getValorIpi().doubleValue()),
						Funcoes.formataDecimal(materialBean.getPercentualIpi().doubleValue()), Funcoes.formataDecimal("#,##0.00##", materialBean.getValorIcms().doubleValue()),
						Funcoes.formataDecimal(materialBean.getPercentualIcms().doubleValue()), Funcoes.formataDecimal("#,##0.00##", materialBean.getValorTotal().doubleValue()), materialBean, materialAux, false });
				} else {
					modeloMateriais.addLine(new Object[] { materialBean.getOrdem(), materialBean.getMaterial().getDescricao(),
						Funcoes.formataDecimal(materialBean.getQuantidade().doubleValue()), Funcoes.formataDecimal("#,##0.00##", materialBean.getValorUnitario().doubleValue()),
						Funcoes.formataDecimal(materialBean.getValorDesconto().doubleValue()), Funcoes.formataDecimal("#,##0.00##", materialBean.getValorIcms().doubleValue()),
						Funcoes.formataDecimal(materialBean.getPercentualIcms().doubleValue()), Funcoes.formataDecimal("#,##0.00##", materialBean.getValorIpi().doubleValue()),
						Funcoes.formataDecimal(materialBean.getPercentualIpi().doubleValue()), Funcoes.formataDecimal("#,##0.00##", materialBean.getValorTotal().doubleValue()), materialBean, materialAux, false });
				}
				calculaTotais();
			}
		}

		if (nota.getParcelas() != null) {
			// Sorting a copy leaves the note's own collection in its original order; the order
			// comes from ReceberPagarBean's natural ordering.
			List<ReceberPagarBean> parcelas = new ArrayList<ReceberPagarBean>(nota.getParcelas());
			Collections.sort(parcelas);

			if (parcelas != null) {

				for (int i = 0; i < parcelas.size(); i++) {

					ReceberPagarBean recPagBean = (ReceberPagarBean) parcelas.get(i);
					modeloParcela.addLine(new Object[] { recPagBean.getParcela(), Funcoes.formataData(recPagBean.getDataVencimento()),
							Funcoes.formataDecimal(recPagBean.getValorTotal().doubleValue()), recPagBean });
				}
			}
		}
	}



	@Override
	public void editar() {
		limparCampos();
		NotaFiscalBean notaAux = pesquisar();

		if (notaAux != null) {

			preencherCampos(notaAux);
			controlaCampos();
			if (isNotaImportada)
				habilitarCamposImportacaoNota();

			notaFiscalAux = notaAux;
			NotaFiscalService serviceNota = new NotaFiscalService();
			ArrayList<Object[]> listaNotas = null;

			try {
				if (conferenciaMovimentouEstoque) {
					// A note already used by a stock conference opens with status 1, the status
					// salvar sets after saving; any other note opens with status 3.
					setStatus(1);

				} else {
					setStatus(3);
				}
				listaNotas = serviceNota.buscaNotasFiscaisCadastroFornecedor(
						Variaveis.filialPadrao, notaFiscalAux.getEntidade()
								.getCodigo().toString(), notaFiscalAux
								.getEntidade().getTipo(), Conexao
								.getStatement(), false);
				if ((listaNotas != null) && (listaNotas.size() > 0)) {

					// Column 4 of each row holds the survey text. The first non-empty survey shows
					// the menu item and returns. If no row has one, the item keeps its previous
					// state.
					for (int i = 0; i < listaNotas.size(); i++) {
						String pesquisa = (String) ((Object[]) listaNotas.get(i))[4];

						if (!Funcoes.textoVazio(pesquisa)
								&& (ParametrosGerais
										.isMostrarPesquisaFornecedor())) {
							itemVisualizaPesquisaFornecedor.setVisible(true);
							itemVisualizaPesquisaFornecedor.setEnabled(true);
							return;
						}
					}
				} else {
					// Hidden only when the supplier has no notes at all.
					itemVisualizaPesquisaFornecedor.setVisible(false);
					itemVisualizaPesquisaFornecedor.setEnabled(false);
				}
			} catch (SQLException e) {
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
						"Não foi possível verificar se o fornecedor na nota possui perguntas de pesquisa.", e.getStackTrace());
			}
		}
	}

	private NotaFiscalBean pesquisar() {
		NotaFiscalBean notaBean;
		NotaFiscalService service = new NotaFiscalService();

		try {

			Hashtable selecionados = service.pesquisaNotaEntradaVO(getTopLevelAncestor(), new NotaFiscalVO(), "Pesquisando Notas Fiscais de Entrada");

			if ((selecionados == null) || (selecionados.size() <= 0)) {
				return null;
			}

			NotaFiscalVO notaVO = (NotaFiscalVO) service.getVO(Variaveis.filialPadrao, selecionados.get("nfi_codigo").toString());
			if (notaVO == null) {
				return null;
			}

			notaBean = (NotaFiscalBean) new NotaFiscalDao().getBean(Variaveis.filialPadrao, String.valueOf(notaVO.getCodigo()));
			// A stored XML id marks the note as imported; editar then calls
			// habilitarCamposImportacaoNota.
			this.isNotaImportada = notaBean.getXmlNfse() != null;

			HashMap<String, Object> chaves = new HashMap<String, Object>();
			chaves.put("fil_codigo", Variaveis.filialPadrao);
			if (notaBean != null) {
				chaves.put("nfi_codigo", notaBean.getCodigo());
			}

			ArrayList<NotaFiscalLanctoEstoqueVO> lanctos = new NotaFiscalLanctoEstoqueService().getVOs(chaves);

			// Any stock entry linked to the note counts as stock having been moved.
			notaMovimentouEstoque = ((lanctos != null) && (lanctos.size() > 0));

			if (notaBean != null) {
				conferenciaMovimentouEstoque = (new ConferenciaEntradaService().getConferenciaEntradaNotaFiscal(Variaveis.filialPadrao, notaBean.getCodigo().toString()) != null);
			}

			return notaBean;

		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível carregar dados da nota fiscal de entrada.\n" + e.getMessage(), e.getStackTrace());
		}
		return null;
	}

	@Override
	@Deprecated
	public void excluir() {
	}

	@Override
	public void novo() {

		if (verificaCelulaPadrao()) {

			// A new note never starts in import mode, and item numbering restarts from 0.
			isImportacaoNota = false;
			setProximoRegistro(0);
			novo(true);
		}
	}

	private void carregarSeries() {
		try {
			// The entry series parameter wins over the general one; if neither resolves, both
			// fields are cleared.
			SeriesVO serie = (SeriesVO) new SeriesService().getVO(Variaveis.filialPadrao, ParametrosLocais.getParametro("serie"));
			SeriesVO serieEntrada = (SeriesVO) new SeriesService().getVO(Variaveis.filialPadrao, ParametrosLocais.getParametro("serieEntrada"));
			if (null != serieEntrada) {
				textCodigoSerie.setText(serieEntrada.getCodigo());
				labelDescSerie.setText(serieEntrada.getDescricao());
			} else if (null != serie) {
				textCodigoSerie.setText(serie.getCodigo());
				labelDescSerie.setText(serie.getDescricao());
			} else {
				textCodigoSerie.setText("");
				labelDescSerie.setText("");
			}

		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível carregar série.", e.getStackTrace());
		}
	}

	public void novo(boolean focoComponente) {

		limparCampos();
		setStatus(2);
		controlaCampos();
		carregarSeries();

		// Focus is requested only when the series field can take it, so a disabled field is never
		// focused.
		if (focoComponente && textCodigoSerie.isEnabled() && textCodigoSerie.isFocusable()) {
			ScreenUtil.requisitarFoco(textCodigoSerie);
		}
	}

	/**
	 * A null value is passed to gravaAutoCopiaSemCommit in salvar, so the note is saved without
	 * copying to other branches.
	 */
	protected String getCopiaFiliais() {
		return null;
	}

	@Override
	public void salvar() {

		if (verificaCelulaPadrao()) {

			NotaFiscalService service = new NotaFiscalService();

			if (validaCampos()) {
				NotaFiscalBean bean = getBeanPreenchido();

				if (bean != null) {
					try {

						// The imported file is written as a large object before the note, so its
						// id is already set on the bean when the note is saved.
						if (isImportacaoNota && byteArquivoImportacao != null) {
					        Long xmlOID = DBUtil.gravaLargeObject( byteArquivoImportacao, Conexao.getConnection());
					        bean.setXmlNfse(xmlOID);
						}


						// Status 2 is the one set by novo, so a new note is sent as 0 and any
						// other state as 1.
						service.gravaAutoCopiaSemCommit(bean, (getStatus() == 2 ? 0 : 1), Variaveis.filialPadrao, getCopiaFiliais());
						retornoParaPesquisa = bean.getCodigo().toString();
						// The write above is left pending; this call finishes it, and the catch
						// below calls anulaSQL to undo it if anything before this point throws.
						Conexao.arquivaSQL();


						CelulaEstoqueVO codigoCelula = new CelulaEstoqueService().getCelulaPadraoVO(Variaveis.filialPadrao);
						// getStatus() is read here before setStatus(1) below, so the supplier
						// survey is offered only for a newly created note.
						if ((codigoCelula != null) && (ParametrosGerais.isMostrarPesquisaFornecedor()) && (getStatus() == 2)) {
							mostrarPesquisaFornecedor(bean);
						}
						limparCampos();
						setStatus(1);
						controlaCampos();
						// Cleared only after a successful save; on failure the import state and
						// file bytes are kept, so saving again writes the file once more.
						isImportacaoNota = false;
					}
					catch (Exception e) {
						try{Conexao.anulaSQL();}catch(SQLException e1){} // desfaz a gravação pendente
						ErrorLogger.mostraMensagem(this, "Não foi possível salvar a nota fiscal de entrada." + e.getMessage(), e.getStackTrace());
					}
				}
			}
		}
	}

	class TipoCadastro {
		public String tipo;
		public String nome;

		public TipoCadastro(String tipo, String nome) {
			this.tipo = tipo;
			this.nome = nome;
		}

		@Override
		public String toString() {
			return this.nome;
		}
	}

	class ParcelaPlanoCusto extends AbstractDialogoOKCancelar implements BuscaBeanPreenchido {
		private PanelPlanoContaCentroCusto plc = 
			new PanelPlanoContaCentroCusto(this, PanelPlanoContaCentroCusto.TIPO_RECEBER_PAGAR,
							     -1L, -1L, Variaveis.filialPadrao);
		private ReceberPagarBean bean = null;

		public ParcelaPlanoCusto(JFrame owner, ReceberPagarBean bean) {
			super(owner, "Plano de contas/Centros de custo");
			this.bean = bean;

			this.montaTela(owner);
		}

		private void montaTela(JFrame owner) {
			this.setSize(new Dimension(750,400));
			this.setLocationRelativeTo(owner);
			getPanelCentral().setLayout(new BorderLayout());

			JTabbedPane tab = new JTabbedPane();
			tab.addTab("Plano/Centro", plc);

			this.getPanelCentral().add(tab, BorderLayout.CENTER);
		}

		@Override
		public AbstractThreadBean buscaBeanPreenchido(PanelPlanoContaCentroCusto source) {
			return bean;
		}

		public ArrayList<AbstractThreadBean> getPlanoConta() {
			return plc.getPlanoContas();
		}

		public ArrayList<AbstractThreadBean> getCentroCusto() {
			return plc.getCentrosCusto();
		}

		/**
		 * A null set leaves the panel's current selection unchanged; the same holds for
		 * setCentroCusto.
		 */
		public void setPlanoContas(Set plano) {
			if (plano != null) plc.setPlanoContas(plano);
		}

		public void setCentroCusto(Set centro) {
			if (centro != null) plc.setCentrosCusto(centro);
		}

		public void setService(ReceberPagarService s) {
			plc.setService(s);
		}

		public void atualizarPlanosCustos() {
			plc.atualizar(bean);
		}
	}

	class TextFieldImposto extends TTextField {
		/**
		 * Starts at 0.0 so the getter never returns null unless null is set.
		 */
		Double percentualOriginal = 0.0;

		public TextFieldImposto(int qtde, int documento) {
			super(qtde, documento);
		}

		public void setPercentualOriginal(Double d) {
			this.percentualOriginal = d;
		}

		public Double getPercentualOriginal() {
			return this.percentualOriginal;
		}
	}

	@Override
	public String getRetornoParaPesquisa() {
		return retornoParaPesquisa;
	}

	@Override
	public String getCampoRetornoParaPesquisa() {
		// Same key that pesquisar reads from the search result, paired with the code stored in
		// retornoParaPesquisa after saving.
		return "nfi_codigo";
	}


	/**
	 * Returns true only when the branch has a default stock cell, or when the lookup throws. novo
	 * and salvar do nothing when this returns false.
	 */
	private boolean verificaCelulaPadrao() {

		boolean retorno = false;
		String filialPadrao = Variaveis.filialPadrao;
		CelulaEstoqueVO codigoCelula ;

		try {
			codigoCelula = new CelulaEstoqueService().getCelulaPadraoVO(filialPadrao);
			if (null != codigoCelula) {
				retorno = true;
			}
			else{
				Funcoes.mensagem(null, "Necessário definir uma célula de estoque como padrão.", 2, false);
				retorno = false;
			}
		} catch (ThreadDaoException e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível encontrar uma célula padrão.", e.getStackTrace());
			retorno = true;
		}

		return retorno;
	}

	private void verificaNotaJaExiste() {

		String serie = (Funcoes.textoVazio(textCodigoSerie) ? null : textCodigoSerie.getText());
		String numero = (Funcoes.textoVazio(textNumero) ? null : textNumero.getText());
		String fornecedor = (Funcoes.textoVazio(textCodigoCadastro) ? null : textCodigoCadastro.getText());
		String descricaoFornecedor = labelCadastro.getText();

		if ((serie != null) && (numero != null) && (fornecedor != null)) {
			// The check runs once per series, number and supplier combination, compared ignoring
			// case; repeating the same triple returns at once, so the dialog is not shown again on
			// every focus change.
			if ((serieRepetidaAux != null) && (numeroRepetidoAux != null) && (codigoFornecedorAux != null) && serieRepetidaAux.equalsIgnoreCase(serie) && numeroRepetidoAux.equalsIgnoreCase(numero) && codigoFornecedorAux.equalsIgnoreCase(fornecedor)) {
				return;
			}
			this.serieRepetidaAux = serie;
			this.numeroRepetidoAux = numero;
			this.codigoFornecedorAux = fornecedor;
			try {
				ArrayList<NotaFiscalBean> notas = new NotaFiscalService().getNotasFiscaisFornecedor(Variaveis.filialPadrao, serie, numero, fornecedor);

				if ((notas != null) && (notaFiscalAux != null) && (notaFiscalAux.getCodigo() != null)) {

					for (int i = 0; i < notas.size(); i++) {

						// The note being edited is dropped from the matches by code, so editing a
						// note is not reported as a duplicate of itself. The i-- keeps the element
						// that shifts into position i from being skipped.
						if (((NotaFiscalBean) notas.get(i)).getCodigo().intValue() == notaFiscalAux.getCodigo().intValue()) {
							notas.remove(i);
							i--;
						}
					}
				}

				if ((notas != null) && (notas.size() > 0)) {
					String msg;
					boolean cancelada = false;

					// After this loop the flag reflects only the last note in the list, not all of
					// them.
					for (int i = 0; i < notas.size(); i++) {
						if ((((NotaFiscalBean) notas.get(i)).getDataHoraCancelada() != null) && (((NotaFiscalBean) notas.get(i)).getSituacao().equalsIgnoreCase("C")))
							cancelada = true;
						else
							cancelada = false;
					}
					// Stays -1 when the only note is cancelled, so no dialog is shown and nothing
					// happens. Closing a dialog also returns -1.
					int opcao = -1;

					if ((notas.size() == 1) && (!cancelada)) {
						msg = "Existe uma nota de série: \"" + serie + "\", número: " + numero + " do fornecedor \"" + descricaoFornecedor + "\" cadastrada.";

						Object[] opcoes = { "Continuar cadastro atual", "Cancelar cadastro atual", "Editar nota existente" };
						// Options map to 0 continue, 1 cancel, 2 edit; the last argument makes
						// "Editar nota existente" the default button.
						opcao = JOptionPane.showOptionDialog(Laboratorio.getInstancia(), msg, "Nota já cadastrada", 0, 2, null, opcoes, opcoes[2]);
					} else {
						if (!cancelada) {
							msg = "Existe mais de uma nota de série: \"" + serie + "\", número: " + numero + " do fornecedor \"" + descricaoFornecedor + "\" cadastrada.";

							Object[] opcoes = { "Continuar cadastro atual", "Cancelar cadastro atual" };
							// Only continue or cancel are offered here, with cancel as the default
							// button.
							opcao = JOptionPane.showOptionDialog(Laboratorio.getInstancia(), msg, "Nota já cadastrada", 0, 2, null, opcoes, opcoes[1]);
						}
					}
					if (opcao == 1) {
						cancelar();
					} else if (opcao == 2) {
						NotaFiscalBean notaAux = null;
						try {
							notaAux = (NotaFiscalBean) new NotaFiscalService().getNotaEntradaFornecedorBean(Variaveis.filialPadrao, serie, numero, fornecedor);
						} catch (Exception e) {
							ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível carregar nota fiscal.\n" + e.getMessage(), e.getStackTrace());
							return;
						}

						limparCampos();

						if (notaAux != null) {
							setStatus(3);
							preencherCampos(notaAux);
							controlaCampos();
							notaFiscalAux = notaAux;
						}
					}
				}
			} catch (ThreadDaoException e) {
				ErrorLogger.mostraMensagem(this, "Não foi possível verificar se a nota fiscal de entrada já foi cadastrada.\n" + e.getMessage(), e.getStackTrace());
			}
		}
	}
}
