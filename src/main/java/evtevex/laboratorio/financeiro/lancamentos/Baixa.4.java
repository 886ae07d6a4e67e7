package evtevex.laboratorio.financeiro.lancamentos;

import evtevex.comum.Acesso;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.detalhes.DetalhesTitulo;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.financeiro.lancamentos.componente.BuscaBeanPreenchido;
import evtevex.laboratorio.financeiro.lancamentos.componente.PanelPlanoContaCentroCusto;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.financeiro.ContaCorrenteBean;
import evtevex.model.bean.financeiro.BaixaBean;
import evtevex.model.bean.financeiro.BaixaLancamentoBean;
import evtevex.model.bean.financeiro.LancamentoBean;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.model.dao.cadastro.financeiro.ContaCorrenteDao;
import evtevex.model.dao.financeiro.ReceberPagarDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.financeiro.BaixaVO;
import evtevex.service.financeiro.BaixaService;
import evtevex.service.financeiro.LancamentoService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.SplashMensagem;
import evtevex.util.TTextField;
import evtevex.util.ThreadFinalizadaListener;
import evtevex.util.logger.ErrorLogger;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;

/**
 * Form that collects receivable or payable titles and their payment entries into a BaixaBean.
 * Button visibility follows access codes, and enabled state follows status.
 */
public class Baixa extends FrmPadrao implements BuscaBeanPreenchido, ThreadFinalizadaListener  {
	
	private long moduloAcesso = 0;
	private long moduloInsere = 0;
	private long moduloApaga = 0;
	/**
	 * Parsing the string drops the leading zero, so the stored value is 600400602. defineAcessos
	 * sets this same code again.
	 */
	private long moduloAlteraTitulo = Long.parseLong("0600400602");
	
	/**
	 * Access codes that, when granted, require the settled amount to be fully apportioned to cost
	 * centres or plan of accounts before saving.
	 */
	public static final long PROIBIR_BAIXA_SEM_APROPRIAR_CENTRO_CUSTO = Long.parseLong("0600400609");
	public static final long PROIBIR_BAIXA_SEM_APROPRIAR_PLANO_CONTAS = Long.parseLong("0600400610");
	
	protected JButton buttonNovo = new JButton("Novo");
	
	protected JButton buttonCancelar = new JButton("Cancelar");
	
	protected JButton buttonFechar = new JButton("Fechar");
	protected JButton buttonSalvar = new JButton("Salvar");
	protected JButton buttonExcluir = new JButton("Excluir");
	protected JButton buttonEditar = new JButton("Editar");
	private BaixaBean beanEstorno = null;
	private BaixaService service = null;
	private int status = 1;
	
	private JComboBox comboTipoRecPag =	new JComboBox(new Object[] {"Receber", "Pagar"});
	private TTextField textTitulo = new TTextField(8, 1);
	private ModeloGridTable modelTitulos;
	private TTextField textValor = new TTextField(10,2,2);
	private ModeloGridTable modelFormasPagamento;
	private TTextField textCodigoContaCorrente = new TTextField(5, 1);
	private TTextField textDescricaoContaCorrente = new TTextField();
	
	private TTextField textCodigoHistorico = new TTextField(5,1);
	private TTextField textDescricaoHistorico = new TTextField(100,3);
	private JLabel labelDataBaixa = new JLabel("");
	//valores
	private JLabel lblVlrSubTotal = new JLabel("");
	private JLabel lblVlrTaxa = new JLabel("");
	private JLabel lblVlrMulta = new JLabel("");
	private JLabel lblVlrJuro = new JLabel("");
	private JLabel lblVlrAcrescimo = new JLabel("");
	private JLabel lblVlrDesconto = new JLabel("");
	private JLabel lblVlrTotal = new JLabel("");
	private JLabel lblVlrValorPago = new JLabel("");
	private JLabel lblVlrSaldoTroco = new JLabel("");
	private JLabel lblVlrIrrf = new JLabel("");
	private JLabel lblVlrIrrfRetido = new JLabel("");
	private JLabel lblVlrIssRetido = new JLabel("");
	private JLabel lblVlrIss = new JLabel("");
	private JLabel lblVlrPis = new JLabel("");
	private JLabel lblVlrPisRetido = new JLabel("");
	private JLabel lblVlrCsll = new JLabel("");
	private JLabel lblVlrCsllRetido = new JLabel("");
	private JLabel lblVlrCofins = new JLabel("");
	private JLabel lblVlrCofinsRetido = new JLabel("");
	private JLabel lblVlrInss = new JLabel("");
	private JLabel lblVlrInssRetido = new JLabel("");
	private DetalhesTitulo detalhesTitulo = new DetalhesTitulo(2);
	private LancamentoBean pagamentoAlteracao = null;
	private JMenuItem itemAlterarTitulo = new JMenuItem("Alterar");
	private PanelPlanoContaCentroCusto pnlPlanoCustoTitulo = new PanelPlanoContaCentroCusto(this, PanelPlanoContaCentroCusto.TIPO_RECEBER_PAGAR, -1L, -1L, Variaveis.filialPadrao);
	private PanelPlanoContaCentroCusto pnlPlanoCustoPagamento = new PanelPlanoContaCentroCusto(this, PanelPlanoContaCentroCusto.TIPO_LANCAMENTO, -1L, -1L, Variaveis.filialPadrao);
	private TTextField textDescricaoHistoricoUsuario = new TTextField(60,3);
	private boolean executandoOperacoes = false;
	private boolean isHistoricoUsuarioAutomatica = true;
	
	private String favorecidoAnterior = null;
	
	protected void limparCampos() {
		textTitulo.setText("");
		limparTitulos();
		detalhesTitulo.limpaDados();
		comboTipoPagamento.setSelectedIndex(0);
		textValor.setText("");
		limparFormasPagamento();
		labelDataBaixa.setText("");
		lblVlrSubTotal.setText("");
		lblVlrTaxa.setText("");
		lblVlrMulta.setText("");
		lblVlrJuro.setText("");
		lblVlrAcrescimo.setText("");
		lblVlrDesconto.setText("");
		lblVlrTotal.setText("");
		lblVlrValorPago.setText("");
		lblVlrSaldoTroco.setText("");
		lblVlrIrrf.setText("");
		lblVlrIss.setText("");
		lblVlrPis.setText("");
		lblVlrCsll.setText("");
		lblVlrCofins.setText("");
		lblVlrInss.setText("");
		lblVlrIrrfRetido.setText("");
		lblVlrIssRetido.setText("");
		lblVlrPisRetido.setText("");
		lblVlrCsllRetido.setText("");
		lblVlrCofinsRetido.setText("");
		lblVlrInssRetido.setText("");
		textCodigoContaCorrente.setText("");
		textDescricaoContaCorrente.setText("");
		textCodigoHistorico.setText("");
		textDescricaoHistorico.setText("");
		textDescricaoHistoricoUsuario.setText("");
		pnlPlanoCustoPagamento.limparCampos();
		pnlPlanoCustoTitulo.limparCampos();
		// After a clear this flag is false, unlike its initial value of true.
		isHistoricoUsuarioAutomatica = false;
		favorecidoAnterior = null;
		pagamentoAlteracao = null;
	}
	
	protected AbstractThreadBean pesquisar() {
		BaixaService service = new BaixaService();
		BaixaVO baixa = new BaixaVO();
		// A null result means nothing was chosen, and the method then returns null without a
		// message.
		baixa = (BaixaVO) service.pesquisaVO(Laboratorio.getInstancia(), baixa, "Pesquisando baixas", false);
		
		if (baixa != null) {
			try {
				// Branch and code are passed as strings, and a null bean is reported as not found.
				BaixaBean bean = (BaixaBean) service.get(baixa.getFilial().getCodigo().toString(), baixa.getCodigo().toString());
				if (bean != null)
					return bean;
				else {
					Funcoes.mensagem(this, "Não foi possível localizar a baixa.", 2);
					return null;
				}
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, "Não foi possível carregar baixa.\n" + e.getMessage(), e.getStackTrace());
				return null;
			}				
		}
		
		return null;
	}
	
	
	protected void preencherCampos(AbstractThreadBean bean) {
		// The loaded baixa is kept in beanEstorno.
		beanEstorno = (BaixaBean) bean;
		ArrayList<ReceberPagarBean> arrayTitulos = null;
		ArrayList<BaixaLancamentoBean> arrayPagamentos = null;
		LancamentoService servicePagamentos = new LancamentoService();
		
		labelDataBaixa.setText(Funcoes.formataData("dd/MM/yyyy", ((BaixaBean) bean).getDataHora()));
		
		// The list is copied from the bean's titles before iterating, and each row is added to the
		// grid in order.
		arrayTitulos = new ArrayList<ReceberPagarBean>(((BaixaBean) bean).getTitulos());
		
		for (int i = 0; i < arrayTitulos.size(); i++) {
			ReceberPagarBean beanAux = null;
			
			try {
				beanAux = (ReceberPagarBean) arrayTitulos.get(i);
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível carregar as informações da baixa.\n" + e.getMessage(), e.getStackTrace());
			}
			
			adicionarTitulo(beanAux);
		}
		
		arrayPagamentos = new ArrayList<BaixaLancamentoBean>(((BaixaBean) bean).getFormasPagamento());
		
		for (int i = 0; i < arrayPagamentos.size(); i++) {
			LancamentoBean beanAux = null;
			
			try {
				// Each stored payment link holds a lancamento VO, which is converted to a bean
				// before it enters the grid.
				beanAux = (LancamentoBean) servicePagamentos.voToBean(arrayPagamentos.get(i).getLancamento(), LancamentoBean.class);
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível carregar as informações da baixa.\n" + e.getMessage(), e.getStackTrace());
			}
			
			adicionarFormasPagamento(beanAux);
		}
		
		// The summary labels are refreshed once, after both grids are filled, so they reflect
		// every row.
		atualizarResumo();
	}
	
	protected void carregaBaixa(BaixaBean bean){
		if(bean != null)
			preencherCampos(bean);
	}
	
	public boolean validaCampos() {
		// The filled bean is built before any check and is used only by the final service
		// validation.
		BaixaBean bxa = (BaixaBean) getBeanPreenchido();
		
		// The checks run in order and the first failure returns false, after moving focus to the
		// field the user should fill.
		if (modelTitulos.getRowCount() == 0) {
			Funcoes.mensagem(this, "Não foi informado nenhum título na baixa.", 2);
			
			if (textTitulo.isFocusable())
				textTitulo.grabFocus();
			
			return false;
		}

		if (modelFormasPagamento.getRowCount() == 0) {
			Funcoes.mensagem(this, "Não foi informado nenhum pagamento na baixa.", 2);
			
			if (textCodigoContaCorrente.isFocusable())
				textCodigoContaCorrente.grabFocus();
			
			return false;
		}
		
		// Payments must match the titles' total exactly. Titles of 100.00 paid as 60.00 + 40.00
		// pass, while 99.99 is rejected.
		if (getSomatorioBaixas().doubleValue() != getSomatorioTitulos().doubleValue()) {
			Funcoes.mensagem(this, "Os pagamentos somados devem totalizar R$ " + Funcoes.formataDecimal(getSomatorioTitulos().doubleValue()) + ".", 2);
			return false;
		}
		
		for (int i = 0; i < modelFormasPagamento.getRowCount(); i++) {
			// Column 4 of the payment grid holds the LancamentoBean for that row.
			LancamentoBean lancto = (LancamentoBean) modelFormasPagamento.getValueAt(i, 4);
			ContaCorrenteBean conta = null;
			
			try {
				conta = (ContaCorrenteBean) new ContaCorrenteDao().getBean(Variaveis.filialPadrao, String.valueOf(lancto.getContaCorrente().getReduzido()));
			} catch (ThreadDaoException e) {
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar dados da Conta Corrente/Caixa. " + e.getMessage(), e.getStackTrace());
			}
			
			// Date checks run only when the account lookup succeeded and the account has an
			// initial balance date. If the lookup fails, the error is shown and the row skips
			// these checks.
			if (conta != null && conta.getDataSaldoInicial() != null) {
				if (lancto.getDataVencimento() == null) {
					Funcoes.mensagem(this, 
							 			"A data de Vencimento do Lançamento esta incorreta.\n"
							 		  + "Lancamento: " + Tipos.tipoPagamento(lancto.getTipoPagamento()) + ", Conta: " + conta.getConta() + ".\n"
							 		  + "A data de Saldo Inicial da Conta é: " + Funcoes.formataData(conta.getDataSaldoInicial()) + ".",
							 		  	2
							 		  );
					return false;
				}
				
				// Only dates strictly before the initial balance date are rejected, so a due date
				// on that same day is accepted.
				if (lancto.getDataVencimento().compareTo(conta.getDataSaldoInicial()) < 0) {
					Funcoes.mensagem(this, 
										"A data de Vencimento deve ser maior ou igual a data de Saldo Inicial da Conta Corrente/Caixa.\n"
									  + "Lancamento: " + Tipos.tipoPagamento(lancto.getTipoPagamento()) + ", Conta: " + conta.getConta() + ".\n"
									  + "A data de Saldo Inicial da Conta é: " + Funcoes.formataData(conta.getDataSaldoInicial()) + ".",
									    2
									 );
					return false;
				}
				
				if (lancto.getDataCompetencia().compareTo(conta.getDataSaldoInicial()) < 0) {
					Funcoes.mensagem(this, 
										"A data de Competência deve ser maior ou igual a data de Saldo Inicial da Conta Corrente/Caixa.\n"
									  + "Lancamento: " + Tipos.tipoPagamento(lancto.getTipoPagamento()) + ", Conta: " + conta.getConta() + ".\n"
									  + "A data de Saldo Inicial da Conta é: " + Funcoes.formataData(conta.getDataSaldoInicial()) + ".",
									    2
									 );
					return false;
				}
			}

			boolean validaCheque = false;
			try {
				validaCheque  = new LancamentoService().validaCheque(lancto);
			} catch (SQLException e1) {
				Funcoes.mensagem(this, "Não foi possível verificar se o cheque já foi usado em outros pagamentos.", 2);
				return false;
			}
			
			// The payment list stays valid when the user keeps a reused cheque. Only reply 1 stops
			// the save.
			if (!validaCheque) {
				int resposta = Funcoes.mensagem(this, "O cheque: \"" + lancto.getNumeroCheque() + "\" já foi usado em outro pagamento.\n" +
															"Deseja usar o mesmo cheque?", 4);
				if (resposta == 1 ) {
					return false;
				}
			}
		}
		
		// With this access code on, only the first entry of the returned map is read. A false key
		// is a hard error and aborts. A true key with an empty message opens the payment plan
		// editor and aborts. A true key with a message asks the user, and reply 0 copies the
		// titles' plans onto the payments and continues.
		if (Acesso.getAcesso(PROIBIR_BAIXA_SEM_APROPRIAR_PLANO_CONTAS)) {
			HashMap<Boolean, String> planosDeContasInvalidos = this.service.validarPlanosDeContasNosPagamentos(modelTitulos, modelFormasPagamento);
			if (!planosDeContasInvalidos.isEmpty()) {
				Map.Entry<Boolean, String> invalidos = planosDeContasInvalidos.entrySet().stream().findFirst().get();
				if (!invalidos.getKey()) {
					Funcoes.mensagem(this, invalidos.getValue(), 2);
					return false;
				}
				
				if (Funcoes.textoVazio(invalidos.getValue())) {
					Funcoes.mensagem(this, "O valor total da baixa do título deve ser apropriado nos planos de conta", 2);
					alterarPlanoPagamento();
					return false;
				} else {
					int opcao = Funcoes.mensagem(Laboratorio.getInstancia(), invalidos.getValue(), 4);
					if (opcao != 0) {
						return false;
					} else {
						this.service.copiarPlanosDeContasParaOsPagamentos(modelTitulos, modelFormasPagamento, pnlPlanoCustoPagamento);
					}
				}
			}
		} else {
			boolean possuiPlanoContas = this.service.titulosPossuemPlanoDeContas(modelTitulos);
			// Without the restriction, copying plans is offered only when there is exactly one
			// payment row. Cost centres below are offered for any number of payments.
			if (possuiPlanoContas && modelFormasPagamento.getRowCount() == 1) {
				int resp = Funcoes.mensagem(Laboratorio.getInstancia(), "Deseja copiar as informações do(s) Plano(s) de Contas do título para o pagamento?", 4, true);
				if (resp == 0) {
					this.service.copiarPlanosDeContasParaOsPagamentos(modelTitulos, modelFormasPagamento, pnlPlanoCustoPagamento);
				}
			}
		}
		
		// Same three-way rule as the plan-of-accounts block above, applied to cost centres. The
		// copy on reply 0 changes the payment rows before the final service validation runs.
		if (Acesso.getAcesso(PROIBIR_BAIXA_SEM_APROPRIAR_CENTRO_CUSTO)) {
			HashMap<Boolean, String> centrosDeCustosInvalidos = this.service.validarCentrosDeCustosNosPagamentos(modelTitulos, modelFormasPagamento);
			if (!centrosDeCustosInvalidos.isEmpty()) {
				Map.Entry<Boolean, String> invalidos = centrosDeCustosInvalidos.entrySet().stream().findFirst().get();
				if (!invalidos.getKey()) {
					Funcoes.mensagem(this, invalidos.getValue(), 2);
					return false;
				}
				
				if (Funcoes.textoVazio(invalidos.getValue())) {
					Funcoes.mensagem(this, "O valor total da baixa do titulo deve ser apropriado nos centros de custo", 2);
					alterarPlanoPagamento();
					return false;
				} else {
					int opcao = Funcoes.mensagem(Laboratorio.getInstancia(), invalidos.getValue(), 4);
					if (opcao != 0) {
						return false;
					} else {
						this.service.copiarCentrosDeCustoParaOsPagamentos(modelTitulos, modelFormasPagamento, pnlPlanoCustoPagamento);
					}
				}
			}
		} else {
			boolean possuiCentroCusto = this.service.titulosPossuemCentroDeCustos(modelTitulos);
			if (possuiCentroCusto) {
				int resp = Funcoes.mensagem(Laboratorio.getInstancia(), "Deseja copiar as informações do(s) Centro(s) de Custo do título para o pagamento?", 4, true);
				if (resp == 0) {
					this.service.copiarCentrosDeCustoParaOsPagamentos(modelTitulos, modelFormasPagamento, pnlPlanoCustoPagamento);
				}
			}
		}
		
		// This runs last, after any plan or cost-centre copy. Any non-empty message from the
		// service blocks the save.
		String retorno = this.service.validar(bxa);
		if (!Funcoes.textoVazio(retorno)) {
			Funcoes.mensagem(this, retorno, 2);
			return false;
		}
		
		return true;
	}
	
	/**
	 * The insert, alter-title and delete permissions use fixed codes, and access reuses the form's
	 * own code from getModuloAcesso.
	 */
	public void defineAcessos() {
		setModuloAcesso(getModuloAcesso());
		setModuloInsere(Long.parseLong("0600400601"));
		setModuloAlteraTitulo(Long.parseLong("0600400602"));
		setModuloApaga(Long.parseLong("0600400603"));
	}
	
	public void setModuloAcesso(long modulo) {
		moduloAcesso = modulo;
		// A module code of 0 means no restriction, so the button stays visible without an access
		// check.
		buttonFechar.setVisible(moduloAcesso == 0 || Acesso.getAcesso(moduloAcesso));
	}
	
	public void setModuloInsere(long modulo) {
		moduloInsere = modulo;
		buttonNovo.setVisible(moduloInsere == 0 || Acesso.getAcesso(moduloInsere));
		buttonSalvar.setVisible(moduloInsere == 0 || Acesso.getAcesso(moduloInsere));
		buttonCancelar.setVisible(moduloInsere == 0 || Acesso.getAcesso(moduloInsere));
	}
	
	public void setModuloApaga(long modulo) {
		moduloApaga = modulo;
		buttonExcluir.setVisible(moduloApaga == 0 || Acesso.getAcesso(moduloApaga));
	}
	
	public void setModuloAlteraTitulo(long modulo) {
		moduloAlteraTitulo = modulo;
		itemAlterarTitulo.setEnabled(moduloAlteraTitulo == 0 || Acesso.getAcesso(moduloAlteraTitulo));
	}
	
	/**
	 * Status 1 enables Novo, Editar, Excluir and Fechar, while 2 or 3 enables Salvar and Cancelar.
	 * While executandoOperacoes is true, every button is disabled and unfocusable.
	 */
	public void habilitaBotoes(){
		this.buttonCancelar.setEnabled((status == 2 || status == 3) && !executandoOperacoes);
		this.buttonCancelar.setFocusable((status == 2 || status == 3) && !executandoOperacoes);
		this.buttonEditar.setEnabled(status == 1 && !executandoOperacoes);
		this.buttonEditar.setFocusable(status == 1 && !executandoOperacoes);
		this.buttonExcluir.setEnabled(status == 1 && !executandoOperacoes);
		this.buttonExcluir.setFocusable(status == 1 && !executandoOperacoes);
		this.buttonFechar.setEnabled(status == 1 && !executandoOperacoes);
		this.buttonFechar.setFocusable(status == 1 && !executandoOperacoes);
		this.buttonNovo.setEnabled(status == 1 && !executandoOperacoes);
		this.buttonNovo.setFocusable(status == 1 && !executandoOperacoes);
		this.buttonSalvar.setEnabled((status == 2 || status == 3) && !executandoOperacoes);
		this.buttonSalvar.setFocusable((status == 2 || status == 3) && !executandoOperacoes);
	}
	
	/**
	 * Recupera o código de acesso para o formulário Baixa
	 */
	public static long getModuloAcesso() {
		return Long.parseLong("0600400600");
	}
	
	/**
	* Executa uma busca no banco em receber/pagar, com os parâmetros
	* informados na tela de Filtro.
	* Os valores selecionados são incluídos na grid de títulos.
	**/
	private void buscaTitulo() {
		try {
			List<HashMap<String, Object>> titulos = null;
			String tipoRecPag = "";
			
			// Any selection other than the receivable label is treated as payable ("P").
			if (comboTipoRecPag.getSelectedItem().equals(Tipos.tipoReceberPagar("R")))
				tipoRecPag = "R";
			else
				tipoRecPag = "P";
			
			DialogoFiltroBaixa diag = new DialogoFiltroBaixa(Laboratorio.getInstancia(), tipoRecPag);
			
			diag.setVisible(true);
			// A cancelled dialog leaves the title grid untouched.
			if (diag.getOk()){
				titulos = diag.getTitulosAbertosSelecionados();
				
				if (titulos != null) {
					Iterator it = titulos.iterator();
					
					if (!titulos.isEmpty()){
						
						SplashMensagem janelaEspera = SplashMensagem.getInstancia(this);
						janelaEspera.mostrar("Adicionando títulos");
						int i = 0;
						int qtde = titulos.size();
						
						while(it.hasNext()) {
							HashMap<String, Object> reg = (HashMap<String, Object>) it.next();
							// The percentage uses integer division before the cast, so progress
							// steps down to whole numbers. For example, 2 of 3 titles gives 200 /
							// 3 = 66, shown as 66%.
							janelaEspera.setText("Adicionando títulos - " + (int) Funcoes.arredondar((float) (++i * 100 / qtde), 2) + "%");
							// Each selected row is reloaded by its "Código" from the default
							// branch. Rows that return null or fail validaTitulo are skipped
							// without a message.
							ReceberPagarBean titulo = (ReceberPagarBean) new ReceberPagarDao().getBean(Variaveis.filialPadrao, String.valueOf(reg.get("Código")));
							
							if (titulo != null) {
								if (validaTitulo(titulo))
									adicionarTitulo(titulo);
							}
						}
						
						janelaEspera.apagar();
					}
				}
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Baixa:220");
		}
	}
}
