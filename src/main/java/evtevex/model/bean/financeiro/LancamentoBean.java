package evtevex.model.bean.financeiro;

import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.financeiro.lancamentos.componente.BuscaBeanPreenchido;
import evtevex.laboratorio.financeiro.lancamentos.componente.PanelPlanoContaCentroCusto;
import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldDate;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.cadastro.auxiliares.EstacaoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.HistoricoPadraoVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.financeiro.ContaCorrenteVO;
import evtevex.model.vo.cadastro.financeiro.MotivoCancelamentoVO;
import evtevex.model.vo.financeiro.LancamentoVO;
import evtevex.model.vo.financeiro.NotaFiscalVO;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Mapped to table lanctocaixa. The primary key is made of three columns, filial, codigo and
 * estacao, so two lancamentos with the same codigo are different rows when their filial or estacao
 * differ.
 */
@DataBaseTable("lanctocaixa")
public class LancamentoBean extends AbstractThreadBean implements BuscaBeanPreenchido {

	/**
	 * Part of the three-column primary key together with codigo and estacao; none of the three may
	 * be null.
	 */
	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;

	@DataBaseField("lcx_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private Integer codigo;

	@DataBaseField("lcx_tipo")
	private String tipo;

	@DataBaseField("lcx_datahora")
	@FieldTimeStamp
	private Date dataHora;

	@DataBaseField("lcx_valor")
	private Double valor;

	@DataBaseField("lcx_banco")
	private Integer banco;

	@DataBaseField("lcx_agencia")
	private String agencia;

	@DataBaseField("lcx_documento")
	private String numeroDocumento;

	@DataBaseField("lcx_obs")
	private String observacao;

	@DataBaseField("lcx_tipodocumento")
	private String tipoDocumento;

	@DataBaseField("lcx_tipopagamento")
	private String tipoPagamento;

	@DataBaseField("usr_codigo")
	@DataBaseForeignKey
	private UsuarioVO usuario;

	@DataBaseField("cco_reduzido")
	@DataBaseForeignKey
	private ContaCorrenteVO contaCorrente;

	@DataBaseField("lcx_nrcheque")
	private String numeroCheque;

	@DataBaseField("lcx_validadecartao")
	@FieldDate
	private Date validadeCartao;

	@DataBaseField("lcx_nrcartao")
	private String numeroCartao;

	@DataBaseField("lcx_cartaocredito")
	private String cartaoCredito;

	@DataBaseField("lcx_conta")
	private String conta;

	@DataBaseField("lcx_conciliacao")
	@FieldDate
	private Date dataConciliacao;

	@DataBaseField("lcx_vencimento")
	@FieldDate
	private Date dataVencimento;

	@DataBaseField("est_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@DataBaseForeignKey
	private EstacaoVO estacao;

	@DataBaseField("lcx_competencia")
	@FieldDate
	private Date dataCompetencia;

	@DataBaseField("usr_codcancelado")
	@DataBaseForeignKey
	private UsuarioVO usuarioCancelado;

	@DataBaseField("lcx_datacancelado")
	@FieldTimeStamp
	private Date dataCancelado;

	@DataBaseField("mov_codigo")
	@DataBaseForeignKey
	private MotivoCancelamentoVO motivoCancelado;

	@DataBaseField("lcx_descricaocancelado")
	private String descricaoCancelado;

	@DataBaseField("lcx_valormulta")
	private Double valorMulta;

	@DataBaseField("lcx_valorjuro")
	private Double valorJuro;

	@DataBaseField("lcx_valoracrescimo")
	private Double valorAcrescimo;

	@DataBaseField("lcx_valordesconto")
	private Double valorDesconto;

	@DataBaseField("lcx_percentualmulta")
	private Double percentualMulta;

	@DataBaseField("lcx_percentualjuro")
	private Double percentualJuro;

	@DataBaseField("lcx_percentualacrescimo")
	private Double percentualAcrescimo;

	@DataBaseField("lcx_percentualdesconto")
	private Double percentualDesconto;

	@DataBaseField("lcx_valortotal")
	private Double valorTotal;

	@DataBaseField("hpa_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private HistoricoPadraoVO historicoPadrao;

	@DataBaseField("lcx_situacao")
	private String situacao;

	@DataBaseField("lcx_tipojuro")
	private String tipoJuro;

	/**
	 * This column and est_kodigo together identify the record that produced this lancamento, as
	 * described by their setters.
	 */
	@DataBaseField("lcx_kodigo")
	@DataBaseForeignKey
	private Integer complementarCodigo;

	@DataBaseField("est_kodigo")
	@DataBaseForeignKey
	private EstacaoVO complementarEstacao;

	@DataBaseField("lcx_tipoorigem")
	private String tipoOrigem;

	@DataBaseField("lcx_descricaohistorico")
	private String descricaoHistorico;

	@DataBaseField("lcx_sacado")
	private String sacado;
	
	@DataBaseField("lcx_nomepagador")
	private String nomePagador;

	@DataBaseField("lcx_cpfpagador")
	private String cpfPagador;

	/**
	 * Second reference to a filial, separate from the key column fil_codigo.
	 */
	@DataBaseField("fil_codentrefilial")
	@DataBaseForeignKey
	private FilialVO filialTransferencia;

	@DataBaseField("lcx_nomedescfolha")
	private String nomeDescFolha;

	@DataBaseField("lcx_setordescfolha")
	private String setorDescFolha;

	@DataBaseField("lcx_autorizadodescfolha")
	private String autorizadoDescFolha;

	@DataBaseField("lcx_tipotransferencia")
	private String tipoTransferencia;
	
	@DataBaseField("lcx_pix")
	private String pix;	
	
	@FieldTransient
	protected Boolean usarValorMulta;

	/**
	 * Raw set that holds both LancamentoPlanoContaBean and ReceberPagarPlanoContaBean entries,
	 * through the two addPlanoConta overloads. Code that reads it must check each element's type
	 * before casting.
	 */
	@FieldTransient
	protected Set planosContas;

	@FieldTransient
	protected Set centrosCusto;

	@FieldTransient
	protected Set<LancamentoPlanoContaRPBean> planosContasRP;

	@FieldTransient
	protected Set<LancamentoCentroCustoRPBean> centrosCustoRP;

	@FieldTransient
	private NotaFiscalVO notaFiscal;

	/**
	 * These four flags start as false and are only changed through their setters.
	 */
	@FieldTransient
	protected boolean planoContaErrado = false;

	@FieldTransient
	protected boolean centroCustoErrado = false;

	@FieldTransient
	protected boolean planoContaNaoConfigurado = false;

	@FieldTransient
	protected boolean centroCustoNaoConfigurado = false;

	/**
	 * Held only in memory; it links this lancamento to its transfer destination and is neither
	 * persisted nor copied by clonar.
	 */
	@FieldTransient
	private LancamentoBean lancamentoDestinoTransferencia = null;
	
	public LancamentoBean getLancamentoDestinoTransferencia() {
		return lancamentoDestinoTransferencia;
	}

	public void setLancamentoDestinoTransferencia(LancamentoBean lancto) {
		this.lancamentoDestinoTransferencia = lancto;
	}

	/**
	 * @return Filial de transferência
	 */
	public FilialVO getFilialTransferencia() {
		return filialTransferencia;
	}

	/**
	 * Filial de transferência
	 * 
	 * @param filialTransferencia
	 */
	public void setFilialTransferencia(FilialVO filialTransferencia) {
		this.filialTransferencia = filialTransferencia;
	}


	/**
	 * @return Nota Fiscal
	 */
	public NotaFiscalVO getNotaFiscal() {
		return notaFiscal;
	}

	/**
	 * Nota Fiscal
	 * 
	 * @param notaFiscal
	 */
	public void setNotaFiscal(NotaFiscalVO notaFiscal) {
		this.notaFiscal = notaFiscal;
	}	

	/**
	 * @return Nome do pagador
	 */
	public String getNomePagador() {
		return nomePagador;
	}

	/**
	 * Nome do pagador
	 * 
	 * @param nomePagador
	 */
	public void setNomePagador(String nomePagador) {
		this.nomePagador = nomePagador;
		// The name passed to addCampoAlterado is the Java field name, not the column name, and it
		// must match the field exactly.
		addCampoAlterado("nomePagador");
	}	
	
	/**
	 * @return CPF do pagador
	 */
	public String getCpfPagador() {
		return cpfPagador;
	}

	/**
	 * CPF do pagador
	 * 
	 * @param cpfPagador
	 */
	public void setCpfPagador(String cpfPagador) {
		this.cpfPagador = cpfPagador;
		addCampoAlterado("cpfPagador");
	}	
	
	/**
	 * Sacado
	 * 
	 * @param sacado
	 */
	public void setSacado(String sacado) {
		this.sacado = sacado;
		addCampoAlterado("sacado");
	}
	
	public String getSacado() {
		return sacado;
	}	

	/**
	 * @return Descrição do histórico
	 */
	public String getDescricaoHistorico() {
		return descricaoHistorico;
	}

	/**
	 * Descrição do histórico
	 * 
	 * @param descricaoHistorico
	 */
	public void setDescricaoHistorico(String descricaoHistorico) {
		this.descricaoHistorico = descricaoHistorico;
		addCampoAlterado("descricaoHistorico");
	}

	/**
	 * @return Origem do lançamento
	 */
	public String getTipoOrigem() {
		return tipoOrigem;
	}

	/**
	 * Origem do lançamento
	 * 
	 * @param tipoOrigem
	 */
	public void setTipoOrigem(String tipoOrigem) {
		this.tipoOrigem = tipoOrigem;
		addCampoAlterado("tipoOrigem");
	}

	/**
	 * Código da tabela que originou o lançamento
	 * 
	 * @param complementarCodigo
	 */
	public void setComplementarCodigo(Integer complementarCodigo) {
		this.complementarCodigo = complementarCodigo;
		addCampoAlterado("complementarCodigo");
	}

	/**
	 * @return Código na tabela que originou o lançamento
	 */
	public Integer getComplementarCodigo() {
		return complementarCodigo;
	}

	/**
	 * Estação da tabela que originou o lançamento
	 * 
	 * @param complementarEstacao
	 */
	public void setComplementarEstacao(EstacaoVO complementarEstacao) {
		this.complementarEstacao = complementarEstacao;
		addCampoAlterado("complementarEstacao");
	}

	/**
	 * @return Estação da tabela que originou o lançamento
	 */
	public EstacaoVO getComplementarEstacao() {
		return complementarEstacao;
	}

	/**
	 * @return Filial
	 */
	public FilialVO getFilial() {
		return filial;
	}

	/**
	 * Filial
	 * 
	 * @param filial
	 */
	public void setFilial(FilialVO filial) {
		this.filial = filial;
		addCampoAlterado("filial");
	}

	/**
	 * Pix
	 * 
	 * @param pix
	 */
	public void setPix(String pix) {
		// A null or empty value is stored exactly as given. Any other value is stored after
		// passing through StringUtil.trataCaracteresEspeciais.
		if (!Funcoes.textoVazio(pix)) {
			pix = StringUtil.trataCaracteresEspeciais(pix);
		}
		
		this.pix = pix;
	}

	/**
	 * @return Pix
	 */
	public String getPix() {
		return pix;
	}

	@Override
	public AbstractThreadBean toVO() {
		// Only filial, codigo, estacao, valor, valorTotal, documento, conta corrente, vencimento,
		// conciliação, tipo and tipoPagamento are copied. Every other field of the lancamento is
		// absent from the returned LancamentoVO.
		LancamentoVO vo = new LancamentoVO();
		vo.setFilial(this.getFilial());
		vo.setCodigo(this.getCodigo());
		vo.setEstacao(this.getEstacao());
		vo.setValor(this.getValor());
		vo.setValorTotal(this.getValorTotal());
		// The VO names this value documento, while the bean calls it numeroDocumento.
		vo.setDocumento(this.getNumeroDocumento());
		vo.setContaCorrente(this.getContaCorrente());
		vo.setDataVencimento(this.getDataVencimento());
		vo.setDataConciliacao(this.getDataConciliacao());
		vo.setTipo(this.getTipo());
		vo.setTipoPagamento(this.tipoPagamento);
		return vo;
	}

	/**
	 * @return Banco
	 */
	public Integer getBanco() {
		return banco;
	}

	/**
	 * Banco
	 * 
	 * @param banco
	 */
	public void setBanco(Integer banco) {
		this.banco = banco;
		addCampoAlterado("banco");
	}

	/**
	 * @return Agência
	 */
	public String getAgencia() {
		return agencia;
	}

	/**
	 * Agência
	 * 
	 * @param agencia
	 */
	public void setAgencia(String agencia) {
		this.agencia = agencia;
		addCampoAlterado("agencia");
	}

	/**
	 * @return Tipo Pagamento
	 */
	public String getTipoPagamento() {
		return tipoPagamento;
	}

	/**
	 * Tipo Pagamento
	 * 
	 * @param tipoPagamento
	 */
	public void setTipoPagamento(String tipoPagamento) {
		this.tipoPagamento = tipoPagamento;
		addCampoAlterado("tipoPagamento");
	}

	/**
	 * @return Conta Corrente
	 */
	public ContaCorrenteVO getContaCorrente() {
		return contaCorrente;
	}

	/**
	 * Conta Corrente
	 * 
	 * @param contaCorrente
	 */
	public void setContaCorrente(ContaCorrenteVO contaCorrente) {
		this.contaCorrente = contaCorrente;
		addCampoAlterado("contaCorrente");
	}

	/**
	 * @return Número Cheque
	 */
	public String getNumeroCheque() {
		return numeroCheque;
	}

	/**
	 * Número Cheque
	 * 
	 * @param numeroCheque
	 */
	public void setNumeroCheque(String numeroCheque) {
		this.numeroCheque = numeroCheque;
		addCampoAlterado("numeroCheque");
	}

	/**
	 * @return Validade Cartão
	 */
	public Date getValidadeCartao() {
		return validadeCartao;
	}

	/**
	 * Validade Cartão
	 * 
	 * @param validadeCartao
	 */
	public void setValidadeCartao(Date validadeCartao) {
		this.validadeCartao = validadeCartao;
		addCampoAlterado("validadeCartao");
	}

	/**
	 * @return Número Cartão
	 */
	public String getNumeroCartao() {
		return numeroCartao;
	}

	/**
	 * Número Cartão
	 * 
	 * @param numeroCartao
	 */
	public void setNumeroCartao(String numeroCartao) {
		this.numeroCartao = numeroCartao;
		addCampoAlterado("numeroCartao");
	}

	/**
	 * @return Cartão de Crédito
	 */
	public String getCartaoCredito() {
		return cartaoCredito;
	}

	/**
	 * Cartão de Crédito
	 * 
	 * @param cartaoCredito
	 */
	public void setCartaoCredito(String cartaoCredito) {
		this.cartaoCredito = cartaoCredito;
		addCampoAlterado("cartaoCredito");
	}

	/**
	 * @return Conta
	 */
	public String getConta() {
		return conta;
	}

	/**
	 * Conta
	 * 
	 * @param conta
	 */
	public void setConta(String conta) {
		this.conta = conta;
		addCampoAlterado("conta");
	}

	/**
	 * @return Data Conciliação
	 */
	public Date getDataConciliacao() {
		return dataConciliacao;
	}

	/**
	 * Data Conciliação
	 * 
	 * @param dataConciliacao
	 */
	public void setDataConciliacao(Date dataConciliacao) {
		this.dataConciliacao = dataConciliacao;
		addCampoAlterado("dataConciliacao");
	}

	/**
	 * @return Estação
	 */
	public EstacaoVO getEstacao() {
		return estacao;
	}

	/**
	 * Estação
	 * 
	 * @param estacao
	 */
	public void setEstacao(EstacaoVO estacao) {
		this.estacao = estacao;
		addCampoAlterado("estacao");
	}

	/**
	 * @return Motivo Cancelado
	 */
	public MotivoCancelamentoVO getMotivoCancelado() {
		return motivoCancelado;
	}

	/**
	 * Motivo Cancelado
	 * 
	 * @param motivoCancelado
	 */
	public void setMotivoCancelado(MotivoCancelamentoVO motivoCancelado) {
		this.motivoCancelado = motivoCancelado;
		addCampoAlterado("motivoCancelado");
	}

	/**
	 * @return Descrição Cancelado
	 */
	public String getDescricaoCancelado() {
		return descricaoCancelado;
	}

	/**
	 * Descrição Cancelado
	 * 
	 * @param descricaoCancelado
	 */
	public void setDescricaoCancelado(String descricaoCancelado) {
		this.descricaoCancelado = descricaoCancelado;
		addCampoAlterado("descricaoCancelado");
	}

	/**
	 * @return Histórico Padrão
	 */
	public HistoricoPadraoVO getHistoricoPadrao() {
		return historicoPadrao;
	}

	/**
	 * Histórico Padrão
	 * 
	 * @param historicoPadrao
	 */
	public void setHistoricoPadrao(HistoricoPadraoVO historicoPadrao) {
		this.historicoPadrao = historicoPadrao;
		addCampoAlterado("historicoPadrao");
	}

	/**
	 * @return Nome Desconto em Folha
	 */
	public String getNomeDescFolha() {
		return nomeDescFolha;
	}

	/**
	 * Nome Desconto em Folha
	 * 
	 * @param nomeDescFolha
	 */
	public void setNomeDescFolha(String nomeDescFolha) {
		this.nomeDescFolha = nomeDescFolha;
		addCampoAlterado("nomeDescFolha");
	}

	/**
	 * @return Setor Desconto em Folha
	 */
	public String getSetorDescFolha() {
		return setorDescFolha;
	}

	/**
	 * Setor Desconto em Folha
	 * 
	 * @param setorDescFolha
	 */
	public void setSetorDescFolha(String setorDescFolha) {
		this.setorDescFolha = setorDescFolha;
		addCampoAlterado("setorDescFolha");
	}

	/**
	 * @return Autorizado Desconto em Folha
	 */
	public String getAutorizadoDescFolha() {
		return autorizadoDescFolha;
	}

	/**
	 * Autorizado Desconto em Folha
	 * 
	 * @param autorizadoDescFolha
	 */
	public void setAutorizadoDescFolha(String autorizadoDescFolha) {
		this.autorizadoDescFolha = autorizadoDescFolha;
		addCampoAlterado("autorizadoDescFolha");
	}

	/**
	 * Builds a copy whose four entry sets are new HashSets holding clones of this bean's entries,
	 * so adding or removing entries on the copy never changes this bean's sets. Entries in
	 * getPlanosContas() that are not LancamentoPlanoContaBean, such as a ReceberPagarPlanoContaBean
	 * added through the other addPlanoConta overload, are cloned as they are.
	 */
	public AbstractThreadBean clonar() {
		LancamentoBean clone = (LancamentoBean) super.clonar();

		Set planosContas = new HashSet();
		Set centrosCusto = new HashSet();
		Set planosContasRP = new HashSet();
		Set centrosCustoRP = new HashSet();
		// One EstacaoVO instance is shared by every cloned plano-conta entry. Integer.parseInt
		// throws NumberFormatException when Variaveis.codigoEstacao is not a plain integer, and
		// nothing is cloned in that case.
		EstacaoVO estacao = new EstacaoVO();
		estacao.setCodigo(Integer.parseInt(Variaveis.codigoEstacao));

		Iterator it = clone.getPlanosContas().iterator();
		while (it.hasNext()) {
			Object item = it.next();
			if (!(item instanceof LancamentoPlanoContaBean)) {
				planosContas.add(((AbstractThreadBean) item).clonar());
				continue;
			}
			LancamentoPlanoContaBean aux = (LancamentoPlanoContaBean) item;
			aux = (LancamentoPlanoContaBean) aux.clonar();
			// Marks the cloned entry for insertion, so it is written as a new row for the copy
			// rather than matched to the row of the entry it came from.
			aux.setInserir(true);
			// Only plano-conta entries are moved to the current station; centro-custo and RP
			// entries keep the station they were cloned with.
			aux.setEstacao(estacao);
			planosContas.add(aux);
		}

		clone.setPlanosContas(planosContas);

		it = clone.getCentrosCusto().iterator();
		while (it.hasNext()) {
			LancamentoCentroCustoBean aux = (LancamentoCentroCustoBean) it.next();
			aux = (LancamentoCentroCustoBean) aux.clonar();
			// Centro-custo entries get the same insertion flag as the plano-conta entries, but
			// their station is left as cloned.
			aux.setInserir(true);
			centrosCusto.add(aux);
		}

		clone.setCentrosCusto(centrosCusto);

		// RP entries are cloned without setInserir, so they keep whatever insertion state the
		// clone carries.
		it = clone.getPlanosContasRP().iterator();
		while (it.hasNext()) {
			planosContasRP.add(((AbstractThreadBean) it.next()).clonar());
		}

		clone.setPlanosContasRP(planosContasRP);

		it = clone.getCentrosCustoRP().iterator();
		while (it.hasNext()) {
			centrosCustoRP.add(((AbstractThreadBean) it.next()).clonar());
		}

		// The setter for this set is named setCentroCustoRP, in the singular, unlike the other
		// three set setters.
		clone.setCentroCustoRP(centrosCustoRP);

		return clone;
	}

	/**
	 * Construtor
	 */
	public LancamentoBean() {
		// The four entry sets start out empty, never null, so the add, remove and clear methods
		// work on a new bean without null checks.
		super();
		planosContas = new HashSet();
		centrosCusto = new HashSet();
		planosContasRP = new HashSet();
		centrosCustoRP = new HashSet();
	}

	/**
	 * Retorna o código do registro.
	 * 
	 * @return código do registro
	 */
	public Integer getCodigo() {
		return codigo;
	}

	/**
	 * Informa o código do registro.
	 * 
	 * @param codigo
	 *            novo código
	 */
	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
		addCampoAlterado("codigo");
	}

	/**
	 * Retorna o tipo do pagamento.
	 * 
	 * @return tipo do pagamento
	 */
	public String getTipo() {
		return tipo;
	}

	/**
	 * Informa o tipo do pagamento.
	 * 
	 * @param tipo
	 *            novo tipo do pagamento
	 */
	public void setTipo(String tipo) {
		this.tipo = tipo;
		addCampoAlterado("tipo");
	}

	/**
	 * Retorna a data/hora do pagamento
	 * 
	 * @return data/hora do pagamento
	 */
	public Date getDataHora() {
		return dataHora;
	}

	/**
	 * Informa a data/hora do pagamento.
	 * 
	 * @param dataHora
	 *            nova data/hora do pagamento
	 */
	public void setDataHora(Date dataHora) {
		this.dataHora = dataHora;
		addCampoAlterado("dataHora");
	}

	/**
	 * Retorna o valor do pagamento.
	 * 
	 * @return valor do pagamento
	 */
	public Double getValor() {
		return valor;
	}

	/**
	 * Informa o valor do pagamento.
	 * 
	 * @param valor
	 *            novo valor do pagamento
	 */
	public void setValor(Double valor) {
		this.valor = valor;
		addCampoAlterado("valor");
	}

	/**
	 * Retorna o número do documento.
	 * 
	 * @return número do documento
	 */
	public String getNumeroDocumento() {
		return numeroDocumento;
	}

	/**
	 * Informa o número do documento.
	 * 
	 * @param numeroDocumento
	 *            novo número do documento
	 */
	public void setNumeroDocumento(String numeroDocumento) {
		this.numeroDocumento = numeroDocumento;
		addCampoAlterado("numeroDocumento");
	}

	/**
	 * Retorna a observação.
	 * 
	 * @return observação
	 */
	public String getObservacao() {
		return observacao;
	}

	/**
	 * Informa a observação.
	 * 
	 * @param observacao
	 *            nova observação
	 */
	public void setObservacao(String observacao) {
		this.observacao = observacao;
		addCampoAlterado("observacao");
	}

	/**
	 * Retorna o tipo de documento
	 * 
	 * @return tipo de documento
	 */
	public String getTipoDocumento() {
		return tipoDocumento;
	}

	/**
	 * Informa o tipo de documento.
	 * 
	 * @param tipoDocumento
	 *            novo tipo de documento
	 */
	public void setTipoDocumento(String tipoDocumento) {
		this.tipoDocumento = tipoDocumento;
		addCampoAlterado("tipoDocumento");
	}

	/**
	 * Retorna a usuário.
	 * 
	 * @return usuário
	 */
	public UsuarioVO getUsuario() {
		return usuario;
	}

	/**
	 * Informa o usuário.
	 * 
	 * @param usuario
	 *            novo usuário
	 */
	public void setUsuario(UsuarioVO usuario) {
		this.usuario = usuario;
		addCampoAlterado("usuario");
	}

	/**
	 * Retorna a data de vencimento
	 * 
	 * @return data de vencimento
	 */
	public Date getDataVencimento() {
		return dataVencimento;
	}

	/**
	 * Informa a data de vencimento.
	 * 
	 * @param dataVencimento
	 *            nova data de vencimento
	 */
	public void setDataVencimento(Date dataVencimento) {
		this.dataVencimento = dataVencimento;
		addCampoAlterado("dataVencimento");
	}

	/**
	 * Retorna a situação.
	 * 
	 * @return situação
	 */
	public String getSituacao() {
		return situacao;
	}

	/**
	 * Informa a situação.
	 * 
	 * @param situacao
	 *            nova situação
	 */
	public void setSituacao(String situacao) {
		this.situacao = situacao;
		addCampoAlterado("situacao");
	}

	/**
	 * Retorna a competência
	 * 
	 * @return competência
	 */
	public Date getDataCompetencia() {
		return dataCompetencia;
	}

	/**
	 * Informa a data de competência.
	 * 
	 * @param competencia
	 *            nova data de competência
	 */
	public void setDataCompetencia(Date competencia) {
		this.dataCompetencia = competencia;
		addCampoAlterado("dataCompetencia");
	}

	/**
	 * Retorna o usuário de cancelamento.
	 * 
	 * @return usuário de cancelamento
	 */
	public UsuarioVO getUsuarioCancelado() {
		return usuarioCancelado;
	}

	/**
	 * Informa o usuário de cancelamento.
	 * 
	 * @param usuarioCancelado
	 *            novo usuário de cancelamento
	 */
	public void setUsuarioCancelado(UsuarioVO usuarioCancelado) {
		this.usuarioCancelado = usuarioCancelado;
		addCampoAlterado("usuarioCancelado");
	}

	/**
	 * Retorna a data de cancelamento.
	 * 
	 * @return data de cancelamento
	 */
	public Date getDataCancelado() {
		return dataCancelado;
	}

	/**
	 * Informa a data de cancelamento.
	 * 
	 * @param dataCancelado
	 *            nova data de cancelamento
	 */
	public void setDataCancelado(Date dataCancelado) {
		this.dataCancelado = dataCancelado;
		addCampoAlterado("dataCancelado");
	}

	/**
	 * Retorna um conjunto de planos de contas.
	 * 
	 * @return planos de contas
	 */
	public Set getPlanosContas() {
		return planosContas;
	}

	/**
	 * Informa um conjunto de planos de contas.
	 * 
	 * @param planosContas
	 *            novo conjunto de planos de contas.
	 */
	public void setPlanosContas(Set planosContas) {
		// Replaces the set reference itself instead of copying its elements, so later changes made
		// through the caller's set show up here. Passing null makes addPlanoConta,
		// removePlanoConta and removeTodosPlanosConta throw NullPointerException.
		this.planosContas = planosContas;
	}

	/**
	 * Recebe uma entrada de plano de conta
	 * 
	 * @param planoConta
	 *            entrada de plano de conta
	 */
	public void addPlanoConta(LancamentoPlanoContaBean planoConta) {
		// HashSet semantics apply: adding an entry equal to one already present leaves the set
		// unchanged.
		planosContas.add(planoConta);
	}

	/**
	 * Remove uma entrada de plano de conta
	 * 
	 * @param planoConta
	 *            entrada de plano de conta
	 */
	public void removePlanoConta(LancamentoPlanoContaBean planoConta) {
		planosContas.remove(planoConta);
	}

	/**
	 * Remove todos os planos de contas
	 */
	public void removeTodosPlanosConta() {
		planosContas.clear();
	}

	/**
	 * Retorna um conjunto de planos de contas.
	 * 
	 * @return planos de contas
	 */
	public Set<LancamentoPlanoContaRPBean> getPlanosContasRP() {
		return planosContasRP;
	}

	/**
	 * Informa um conjunto de planos de contas.
	 * 
	 * @param planosContasRP
	 *            novo conjunto de planos de contas.
	 */
	public void setPlanosContasRP(Set<LancamentoPlanoContaRPBean> planosContasRP) {
		// Stores the reference given. A null set makes the add, remove and clear methods for RP
		// plano-conta entries throw NullPointerException.
		this.planosContasRP = planosContasRP;
	}

	/**
	 * Recebe uma entrada de plano de conta
	 * 
	 * @param planoContaRP
	 *            entrada de plano de conta
	 */
	public void addPlanoContaRP(LancamentoPlanoContaRPBean planoContaRP) {
		planosContasRP.add(planoContaRP);
	}

	/**
	 * Remove uma entrada de plano de conta
	 * 
	 * @param planoContaRP
	 *            entrada de plano de conta
	 */
	public void removePlanoContaRP(LancamentoPlanoContaRPBean planoContaRP) {
		planosContasRP.remove(planoContaRP);
	}

	/**
	 * Remove todos os planos de contas
	 */
	public void removeTodosPlanosContaRP() {
		planosContasRP.clear();
	}

	/**
	 * Retorna um conjunto de centros de custos.
	 * 
	 * @return centros de custos
	 */
	public Set<LancamentoCentroCustoRPBean> getCentrosCustoRP() {
		return centrosCustoRP;
	}

	/**
	 * Informa um conjunto de centros de custos.
	 * 
	 * @param centrosCustoRP
	 *            novo conjunto de centros de custos.
	 */
	public void setCentroCustoRP(Set<LancamentoCentroCustoRPBean> centrosCustoRP) {
		// Stores the reference given. A null set makes the add, remove and clear methods for RP
		// centro-custo entries throw NullPointerException.
		this.centrosCustoRP = centrosCustoRP;
	}

	/**
	 * Recebe uma entrada de centro de custo
	 * 
	 * @param centroCustoRP
	 *            entrada de centro de custo
	 */
	public void addCentroCustoRP(LancamentoCentroCustoRPBean centroCustoRP) {
		centrosCustoRP.add(centroCustoRP);
	}

	/**
	 * Remove uma entrada de centro de custo
	 * 
	 * @param centroCustoRP
	 *            entrada de centro de custo
	 */
	public void removeCentroCustoRP(LancamentoCentroCustoRPBean centroCustoRP) {
		centrosCustoRP.remove(centroCustoRP);
	}

	/**
	 * Remove todos os centros de custos
	 */
	public void removeTodosCentrosCustoRP() {
		centrosCustoRP.clear();
	}

	/**
	 * Remove todos os centros de custos
	 */
	public void removeTodosCentrosCusto() {
		centrosCusto.clear();
	}

	/**
	 * @return the valorMulta
	 */
	public Double getValorMulta() {
		return valorMulta;
	}

	/**
	 * @param valorMulta
	 *            the valorMulta to set
	 */
	public void setValorMulta(Double valorMulta) {
		this.valorMulta = valorMulta;
		addCampoAlterado("valorMulta");
	}

	/**
	 * @return the valorJuro
	 */
	public Double getValorJuro() {
		return valorJuro;
	}

	/**
	 * @param valorJuro
	 *            the valorJuro to set
	 */
	public void setValorJuro(Double valorJuro) {
		this.valorJuro = valorJuro;
		addCampoAlterado("valorJuro");
	}

	/**
	 * @return the valorAcrescimo
	 */
	public Double getValorAcrescimo() {
		return valorAcrescimo;
	}

	/**
	 * @param valorAcrescimo
	 *            the valorAcrescimo to set
	 */
	public void setValorAcrescimo(Double valorAcrescimo) {
		this.valorAcrescimo = valorAcrescimo;
		addCampoAlterado("valorAcrescimo");
	}

	/**
	 * @return the valorDesconto
	 */
	public Double getValorDesconto() {
		return valorDesconto;
	}

	/**
	 * @param valorDesconto
	 *            the valorDesconto to set
	 */
	public void setValorDesconto(Double valorDesconto) {
		this.valorDesconto = valorDesconto;
		addCampoAlterado("valorDesconto");
	}

	/**
	 * @return the percentualMulta
	 */
	public Double getPercentualMulta() {
		return percentualMulta;
	}

	/**
	 * @param percentualMulta
	 *            the percentualMulta to set
	 */
	public void setPercentualMulta(Double percentualMulta) {
		this.percentualMulta = percentualMulta;
		addCampoAlterado("percentualMulta");
	}

	/**
	 * @return the percentualJuro
	 */
	public Double getPercentualJuro() {
		return percentualJuro;
	}

	/**
	 * @param percentualJuro
	 *            the percentualJuro to set
	 */
	public void setPercentualJuro(Double percentualJuro) {
		this.percentualJuro = percentualJuro;
		addCampoAlterado("percentualJuro");
	}

	/**
	 * @return the percentualAcrescimo
	 */
	public Double getPercentualAcrescimo() {
		return percentualAcrescimo;
	}

	/**
	 * @param percentualAcrescimo
	 *            the percentualAcrescimo to set
	 */
	public void setPercentualAcrescimo(Double percentualAcrescimo) {
		this.percentualAcrescimo = percentualAcrescimo;
		addCampoAlterado("percentualAcrescimo");
	}

	/**
	 * @return the percentualDesconto
	 */
	public Double getPercentualDesconto() {
		return percentualDesconto;
	}

	/**
	 * @param percentualDesconto
	 *            the percentualDesconto to set
	 */
	public void setPercentualDesconto(Double percentualDesconto) {
		this.percentualDesconto = percentualDesconto;
		addCampoAlterado("percentualDesconto");
	}

	/**
	 * @return the valorTotal
	 */
	public Double getValorTotal() {
		return valorTotal;
	}

	/**
	 * @param valorTotal
	 *            the valorTotal to set
	 */
	public void setValorTotal(Double valorTotal) {
		this.valorTotal = valorTotal;
		addCampoAlterado("valorTotal");
	}

	/**
	 * @return the tipoJuro
	 */
	public String getTipoJuro() {
		return tipoJuro;
	}

	/**
	 * @param tipoJuro
	 *            the tipoJuro to set
	 */
	public void setTipoJuro(String tipoJuro) {
		this.tipoJuro = tipoJuro;
		addCampoAlterado("tipoJuro");
	}

	/**
	 * Retorna um conjunto de centro de custo.
	 * 
	 * @return centros de custo
	 */
	public Set getCentrosCusto() {
		return centrosCusto;
	}

	/**
	 * Informa um conjunto de centros de custo.
	 * 
	 * @param centrosCusto
	 *            novo conjunto de centros de custos.
	 */
	public void setCentrosCusto(Set centrosCusto) {
		// Stores the reference given. A null set makes addCentroCusto, removeCentroCusto and
		// removeTodosCentrosCusto throw NullPointerException.
		this.centrosCusto = centrosCusto;
	}

	/**
	 * Recebe uma entrada de centro de custo
	 * 
	 * @param centroCusto
	 *            entrada de centro de custo
	 */
	public void addCentroCusto(LancamentoCentroCustoBean centroCusto) {
		centrosCusto.add(centroCusto);
	}

	/**
	 * Remove uma entrada de centro de custo
	 * 
	 * @param centroCusto
	 *            entrada de centro de custo
	 */
	public void removeCentroCusto(LancamentoCentroCustoBean centroCusto) {
		centrosCusto.remove(centroCusto);
	}

	/**
	 * @param usarValorMulta
	 *            the usarValorMulta to set
	 */
	public void setUsarValorMulta(Boolean usarValorMulta) {
		this.usarValorMulta = usarValorMulta;
	}

	/**
	 * @return the usarValorMulta
	 */
	public Boolean getUsarValorMulta() {
		return usarValorMulta;
	}

	/**
	 * Indica se tem algum plano de conta com erro no lancamento
	 * 
	 * @param planoContaErrado
	 *            True = tem plano de conta com erro False = não tem plano de conta com erro
	 */
	public void setPlanoContaErrado(boolean planoContaErrado) {
		this.planoContaErrado = planoContaErrado;
	}

	/**
	 * Retorna True = tem plano de conta com erro False = não tem plano de conta com erro
	 * 
	 * @return <code>boolean</code>
	 */
	public boolean isPlanoContaErrado() {
		return planoContaErrado;
	}

	/**
	 * Indica se tem algum centro de custo com erro no lancamento
	 * 
	 * @param centroCustoErrado
	 *            True = tem centro de custo com erro False = não tem centro de custo com erro
	 */
	public void setCentroCustoErrado(boolean centroCustoErrado) {
		this.centroCustoErrado = centroCustoErrado;
	}

	/**
	 * Retorna True = tem centro de custo com erro False = não tem centro de custo com erro
	 * 
	 * @return <code>boolean</code>
	 */
	public boolean isCentroCustoErrado() {
		return centroCustoErrado;
	}

	/**
	 * Indica se tem algum centro de custo não configurado no lancamento
	 * 
	 * @param centroCustoNaoConfigurado
	 *            True = tem centro de custo não configurado False = não tem centro de custo não configurado
	 */
	public void setCentroCustoNaoConfigurado(boolean centroCustoNaoConfigurado) {
		this.centroCustoNaoConfigurado = centroCustoNaoConfigurado;
	}

	/**
	 * Retorna True = tem centro de custo não configurado False = não tem centro de custo não configurado
	 * 
	 * @return <code>boolean</code>
	 */
	public boolean isCentroCustoNaoConfigurado() {
		return centroCustoNaoConfigurado;
	}

	/**
	 * Indica se tem algum plano de conta não configurado no lancamento
	 * 
	 * @param planoContaNaoConfigurado
	 *            True = tem plano de conta não configurado False = não tem plano de conta não configurado
	 */
	public void setPlanoContaNaoConfigurado(boolean planoContaNaoConfigurado) {
		this.planoContaNaoConfigurado = planoContaNaoConfigurado;
	}

	/**
	 * Retorna True = tem plano de conta não configurado False = não tem plano de conta não configurado
	 * 
	 * @return <code>boolean</code>
	 */
	public boolean isPlanoContaNaoConfigurado() {
		return planoContaNaoConfigurado;
	}

	/**
	 * Tipo de transferência
	 * 
	 * @param tipoTransferencia
	 */
	public void setTipoTransferencia(String tipoTransferencia) {
		this.tipoTransferencia = tipoTransferencia;
	}

	/**
	 * @return Tipo de transferência
	 */
	public String getTipoTransferencia() {
		return tipoTransferencia;
	}
	
	/**
	 * Recebe uma entrada de plano de conta.
	 * 
	 * @param planoConta
	 *            entrada de plano de conta
	 */
	public void addPlanoConta(ReceberPagarPlanoContaBean planoConta) {
		// Same set as the LancamentoPlanoContaBean overload, so both kinds of entry share one
		// collection.
		planosContas.add(planoConta);
	}
	
	/**
	 * Remove uma entrada de plano de conta.
	 * 
	 * @param planoConta
	 *            entrada de plano de conta
	 */
	public void removePlanoConta(ReceberPagarPlanoContaBean planoConta) {
		planosContas.remove(planoConta);
	}

	@Override
	public AbstractThreadBean buscaBeanPreenchido(
			PanelPlanoContaCentroCusto source) {
		return this;
	}

	/**
	 * Each part is appended only when its value is non-null. A null conta corrente or tipo de
	 * pagamento drops that part and its separator. When valorTotal is null the text ends with " -
	 * ", and when all three are null the result is an empty string.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();

		// Assumes ContaCorrenteVO.getConta() can be appended as it is; a null account text is
		// appended as "null".
		if (getContaCorrente() != null)
			sb.append(getContaCorrente().getConta()).append(" - ");
		if (getTipoPagamento() != null)
			sb.append(Tipos.tipoPagamento(getTipoPagamento())).append(" - ");
		if (getValorTotal() != null)
			sb.append(Funcoes.formataDecimal(getValorTotal().doubleValue()));

		return sb.toString();
	}

}
