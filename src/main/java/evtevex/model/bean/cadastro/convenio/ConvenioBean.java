/*
 * Maps one row of the "convenios" table onto a mutable bean. Each stored property is a private
 * field tagged with its column name, and the row key is the pair filial plus codigo. Most setters
 * of column-mapped fields store the value and then pass the field's own name as a hand-written
 * string to the inherited addCampoAlterado. Related lists and sets are held in @FieldTransient
 * fields that name no column, and their setters call nothing else. getValorTotalTaxa sums the tax
 * set as a BigDecimal, and toVO builds a reduced ConvenioVO. getDescricaoCadastro and
 * getDescricaoTabela return the trade name and a fixed label.
 */
package evtevex.model.bean.cadastro.convenio;

import evtevex.laboratorio.financeiro.faturamento.integracao.DadosEspeciaisNFSe;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.ConvenioMatriculaBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.cadastro.ColetaVO;
import evtevex.model.vo.cadastro.ConvenioApoiadoVO;
import evtevex.model.vo.cadastro.ConvenioDescontoVO;
import evtevex.model.vo.cadastro.ConvenioEntidadeVO;
import evtevex.model.vo.cadastro.ConvenioIgnoraRecebimentoVO;
import evtevex.model.vo.cadastro.ConvenioRepasseVO;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.ConveniosContatosVO;
import evtevex.model.vo.cadastro.ConveniosPrecoVO;
import evtevex.model.vo.cadastro.DespesaCobrancaVO;
import evtevex.model.vo.cadastro.DestinoConvenioLayoutVO;
import evtevex.model.vo.cadastro.DestinoVO;
import evtevex.model.vo.cadastro.LayoutVO;
import evtevex.model.vo.cadastro.PrioridadeVO;
import evtevex.model.vo.cadastro.RotaVO;
import evtevex.model.vo.cadastro.TabelaPrecoExameVO;
import evtevex.model.vo.cadastro.TaxaConvenioVO;
import evtevex.model.vo.cadastro.auxiliares.BairroVO;
import evtevex.model.vo.cadastro.auxiliares.CidadeVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.estoque.CelulaEstoqueVO;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The table name here and the column strings on each field are the whole storage mapping shown.
 * Renaming a Java field leaves its column unchanged. It also leaves the literal its setter passes
 * to addCampoAlterado unchanged, because those literals are typed by hand and must be edited to
 * match.
 */
@DataBaseTable(value = "convenios")
public class ConvenioBean extends AbstractThreadBean implements DadosEspeciaisNFSe {

    @DataBaseField(value = "fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;
    /**
     * This is the second half of the composite key. It is an Integer, so it stays null until
     * setCodigo is called or a value is loaded.
     */
    @DataBaseField(value = "con_codigo")
    @DataBasePrimaryKey
    private Integer codigo;
    /**
     * prioridade, destino and coleta are each a single foreign-key column held as a VO reference.
     * Each has its own name passed by its setter.
     */
    @DataBaseField(value = "pri_codigo")
    @DataBaseForeignKey
    private PrioridadeVO prioridade;
    @DataBaseField(value = "des_codigo")
    @DataBaseForeignKey
    private DestinoVO destino;
    @DataBaseField(value = "col_codigo")
    @DataBaseForeignKey
    private ColetaVO coleta;
    /**
     * razaoSocial and fantasia are separate columns. Only fantasia is copied by toVO and returned
     * by getDescricaoCadastro. razaoSocial is used by neither.
     */
    @DataBaseField(value = "con_razao")
    private String razaoSocial;
    @DataBaseField(value = "con_fantasia")
    private String fantasia;
    @DataBaseField(value = "con_observ")
    private String observacao;
    /**
     * This is a free-form String. The setter accepts any value, including null, with no check
     * against a list of codes.
     */
    @DataBaseField(value = "con_tppgto")
    private String tipoPgto;
    @DataBaseField(value = "con_norma")
    private String norma;
    /**
     * The column is con_descexame, but the Java property name is descontoExameUsuario. That
     * property name is what the setter passes on. The getter uses the is-prefix yet returns the
     * Boolean wrapper.
     */
    @DataBaseField(value = "con_descexame")
    private Boolean descontoExameUsuario;
    @DataBaseField(value = "con_fatfmaterial")
    private Boolean faturarFaltaMaterial;
    @DataBaseField(value = "con_fatfiliais")
    private Boolean faturarFilial;
    /**
     * mora and multa are nullable Doubles with no range or sign check anywhere in this class.
     */
    @DataBaseField(value = "con_mora")
    private Double mora;
    @DataBaseField(value = "con_multa")
    private Double multa;
    @DataBaseField(value = "con_impbloqueto")
    private Boolean imprimirBloqueto;
    /**
     * viasFatura, numeroExames, primeiraVia and segundaVia are nullable Integers. None is
     * validated or related to the others here.
     */
    @DataBaseField(value = "con_viasFatura")
    private Integer viasFatura;
    @DataBaseField(value = "con_nrexames")
    private Integer numeroExames;
    @DataBaseField(value = "con_nr1via")
    private Integer primeiraVia;
    @DataBaseField(value = "con_nr2via")
    private Integer segundaVia;
    @DataBaseField(value = "con_cobrexame")
    private Boolean cobraExame;
    /**
     * This is a nullable Double with no range check. Its scale (fraction or hundred-based) is not
     * fixed by this class.
     */
    @DataBaseField(value = "con_percpgto")
    private Double percentualPagamento;
    @DataBaseField(value = "con_tpcalcfatu")
    private String tipoCalculoFatura;
    @DataBaseField(value = "con_titdep")
    private String titularDependente;
    @DataBaseField(value = "con_inscrest")
    private String inscrEstadual;
    @DataBaseField(value = "con_contato")
    private String contato;
    @DataBaseField(value = "con_maskcart")
    private String mascaraCarteira;
    @DataBaseField(value = "con_informarmat")
    private Boolean informaMaterial;
    @DataBaseForeignKey
    @DataBaseField(value = "tpe_codigo")
    private TabelaPrecoExameVO tabelaPrecoExame;
    /**
     * This is the billing city in column cid_codcobranca. It is separate from cidade in
     * cid_codigo. The two are set, recorded and stored independently.
     */
    @DataBaseField(value = "cid_codcobranca")
    @DataBaseForeignKey
    private CidadeVO cidadeCobranca;
    /**
     * cep, complemento, endereco, numeroEndereco and tipoLogradouro form the main address group.
     * numeroEndereco is a String, so non-numeric house numbers are kept as typed.
     */
    @DataBaseField(value = "con_cep")
    private String cep;
    @DataBaseField(value = "con_complemento")
    private String complemento;
    @DataBaseField(value = "con_endereco")
    private String endereco;
    @DataBaseField(value = "con_numeroendereco")
    private String numeroEndereco;
    @DataBaseField(value = "con_tipologradouroendereco")
    private String tipoLogradouro;
    /**
     * numeroEnderecoCobranca, tipoLogradouroCobranca, cepCobranca, complCobranca and endCobranca
     * mirror the main address group for billing. Each maps to its own column, so editing one group
     * never touches the other.
     */
    @DataBaseField(value = "con_numeroendcobranca")
    private String numeroEnderecoCobranca;
    @DataBaseField(value = "con_tipologradouroendcobranca")
    private String tipoLogradouroCobranca;
    @DataBaseField(value = "con_cepcobranca")
    private String cepCobranca;
    @DataBaseField(value = "con_complcobranca")
    private String complCobranca;
    @DataBaseField(value = "con_endcobranca")
    private String endCobranca;
    @DataBaseField(value = "cid_codigo")
    @DataBaseForeignKey
    private CidadeVO cidade;
    @DataBaseField(value = "con_fax")
    private String fax;
    @DataBaseField(value = "con_fone")
    private String fone;
    /**
     * The billing neighbourhood and the main neighbourhood are two BairroVO references in
     * different columns. They follow the same split as cidade and cidadeCobranca.
     */
    @DataBaseField(value = "bai_codcobranca")
    @DataBaseForeignKey
    private BairroVO bairroCobranca;
    @DataBaseField(value = "bai_codigo")
    @DataBaseForeignKey
    private BairroVO bairro;
    /**
     * valorFilme and valorCh are nullable Doubles. Unlike getValorTotalTaxa, nothing in this class
     * converts them to BigDecimal.
     */
    @DataBaseField(value = "con_valorfilme")
    private Double valorFilme;
    @DataBaseField(value = "con_valorch")
    private Double valorCh;
    @DataBaseField(value = "con_site")
    private String site;
    @DataBaseField(value = "con_email1")
    private String email1;
    @DataBaseField(value = "con_email2")
    private String email2;
    @DataBaseField(value = "con_tpcalcch")
    private String tipoCalculoCh;
    @DataBaseField(value = "con_guia")
    private String guia;
    @DataBaseField(value = "con_inscmunic")
    private String inscrMunicipal;
    /**
     * posicaoInicial and posicaoFinal are two independent nullable Integers. No check here keeps
     * the first below the second.
     */
    @DataBaseField(value = "con_fileposini")
    private Integer posicaoInicial;
    @DataBaseField(value = "con_fileposfim")
    private Integer posicaoFinal;
    @DataBaseField(value = "con_modfatura")
    private String modeloFatura;
    @DataBaseField(value = "con_bonus")
    private Double bonus;
    @DataBaseField(value = "con_cobrmaterial")
    private Boolean cobrarMaterial;
    /**
     * layout and layoutApoio are both LayoutVO references but sit in different columns (lay_codigo
     * and lay_codigoapoio). They are also recorded under different names by their setters.
     */
    @DataBaseForeignKey
    @DataBaseField(value = "lay_codigo")
    private LayoutVO layout;
    @DataBaseField(value = "con_senhaweb")
    private String senhaWeb;
    @DataBaseField(value = "con_proibidoweb")
    private Boolean proibidoWeb;
    /**
     * validadeGuia and codigoGuia are Boolean columns, not a date and a code. Their getters use
     * the is-prefix and return the wrapper.
     */
    @DataBaseField(value = "con_validadeguia")
    private Boolean validadeGuia;
    @DataBaseField(value = "con_codigoguia")
    private Boolean codigoGuia;
    @DataBaseField(value = "con_ordemfatura")
    private String ordemFatura;
    @DataBaseField(value = "con_diasvalidade")
    private Integer diasValidade;
    @DataBaseField(value = "con_acrescimo")
    private Double acrescimo;
    @DataBaseField(value = "con_labapoio")
    private Boolean labApoio;
    @DataBaseField(value = "con_proibido")
    private Boolean proibido;
    @DataBaseField(value = "con_apoiosemetiqueta")
    private Boolean apoioSemEtiqueta;
    /**
     * faturaEletronica is stored as a String, not a Boolean, so its getter uses the get-prefix.
     */
    @DataBaseField(value = "con_faturaeletronica")
    private String faturaEletronica;
    @DataBaseField(value = "con_percpgtomaterial")
    private Double percentualPagamentoMaterial;
    @DataBaseField(value = "con_apoiodias")
    private Integer apoioDias;
    /**
     * minimoRequisicao and adicionalMinimoRequisicao are independent nullable Doubles. The class
     * does not combine them.
     */
    @DataBaseField(value = "con_minimorequisicao")
    private Double minimoRequisicao;
    @DataBaseField(value = "con_adicionalminimorequisicao")
    private Double adicionalMinimoRequisicao;
    @DataBaseField(value = "con_qtdecolunas")
    private Integer quantidadeColuna;
    @DataBaseField(value = "con_apoiado")
    private Boolean apoiado;
    @DataBaseField(value = "con_apoiomudamodelo")
    private String apoioMudaModelo;
    @DataBaseForeignKey
    @DataBaseField(value = "lay_codigoapoio")
    private LayoutVO layoutApoio;
    @DataBaseField(value = "con_imprimircomprovante")
    private Boolean imprimirComprovante;
    @DataBaseField(value = "con_imprimiranexo")
    private Boolean imprimirAnexo;
    @DataBaseField(value = "con_imprimirrecibo")
    private Boolean imprimirRecibo;
    @DataBaseField(value = "con_imprimircapa")
    private Boolean imprimirCapa;
    @DataBaseField(value = "con_imprimirprotocolo")
    private Boolean imprimirProtocolo;
    @DataBaseField(value = "con_mudardatafatura")
    private Boolean mudarDataFatura;
    /**
     * descontoPorte, descontoUco, acrescimoPorte and acrescimoUco are four separate nullable
     * Doubles, each with its own column and setter name. None is derived from another.
     */
    @DataBaseField(value = "con_descontoporte")
    private Double descontoPorte;
    @DataBaseField(value = "con_descontouco")
    private Double descontoUco;
    @DataBaseField(value = "con_acrescimoporte")
    private Double acrescimoPorte;
    @DataBaseField(value = "con_acrescimouco")
    private Double acrescimoUco;
    /**
     * This is a mutable java.util.Date. The setter stores the caller's object and the getter
     * returns that same object. Changing it in place after either call alters the bean without any
     * addCampoAlterado call.
     */
    @DataBaseField(value = "con_datacadastro")
    @FieldTimeStamp
    private Date dataCadastro;
    @DataBaseForeignKey
    @DataBaseField(value = "usr_codigo")
    private UsuarioVO usuario;
    @DataBaseField(value = "con_imprimirresumo")
    private Boolean imprimirResumo;
    @DataBaseField(value = "con_faturaagrupada")
    private Boolean faturaAgrupada;
    @DataBaseField(value = "con_modeloresumo")
    private String modeloResumo;
    /**
     * One String column holds the document number for either kind of person. toVO passes it to
     * ConvenioVO.setCnpj, the only property whose name changes in that copy.
     */
    @DataBaseField(value = "con_cnpjcpf")
    private String cnpjCpf;
    @DataBaseField(value = "con_tipopessoa")
    private String tipoPessoa;
    @DataBaseField(value = "con_exigevalidadecarteira")
    private Boolean exigeValidadeCarteira;
    @DataBaseField(value = "con_exigenomeplano")
    private Boolean exigeNomePlano;
    @DataBaseField(value = "con_exigeunidadesaude")
    private Boolean exigeUnidadeSaude;
    /**
     * This is one of the eight values toVO copies into the ConvenioVO it builds.
     */
    @DataBaseField(value = "con_cnpjintegralimposto")
    private Boolean cnpjIntegralImposto;
    @DataBaseField(value = "con_reajuste")
    private String reajuste;
    @DataBaseField(value = "con_precosdiferenciados")
    private Boolean precoDiferenciado;
    @DataBaseField(value = "con_examesporguia")
    private Integer examesGuia;
    @DataBaseField(value = "con_bloquearlaudoapoio")
    private Boolean bloquearLaudoApoio;
    @DataBaseField(value = "con_solicitarcaixaapoio")
    private Boolean solicitarCaixaApoio;
    /**
     * The stock cell reference is also copied by toVO, alongside filial.
     */
    @DataBaseField(value = "cel_codigo")
    @DataBaseForeignKey
    private CelulaEstoqueVO celulaEstoque;
    /**
     * diasRecebimentoCaixa and quantidadeRecebimentoCaixa are Strings. Any numeric reading of them
     * happens outside this class.
     */
    @DataBaseField(value = "con_diasrecebimentocaixa")
    private String diasRecebimentoCaixa;
    @DataBaseField(value = "con_qtderecebimentocaixa")
    private String quantidadeRecebimentoCaixa;
    @DataBaseField(value = "rot_codigo")
    @DataBaseForeignKey
    private RotaVO rota;
    /**
     * tipoPolitica, bloqueioPolitica and zerarPolitica are Strings, while valorCota and
     * valorCredito are Doubles. This class sets and reads them independently and applies no rule
     * linking them.
     */
    @DataBaseField(value = "con_tipopolitica")
    private String tipoPolitica;
    @DataBaseField(value = "con_bloqueiopolitica")
    private String bloqueioPolitica;
    @DataBaseField(value = "con_valorcota")
    private Double valorCota;
    @DataBaseField(value = "con_valorcredito")
    private Double valorCredito;
    @DataBaseField(value = "con_zerarpolitica")
    private String zerarPolitica;
    @DataBaseField(value = "con_agrupaambguia")
    private Boolean agrupaAmbGuia;
    @DataBaseField(value = "con_integracaohospital")
    private String integracaoHospital;
    @DataBaseField(value = "con_perguntarpercbalcao")
    private Boolean perguntaPercentualBalcao;
    @DataBaseField(value = "con_imprimirfaltamaterialguia")
    private Boolean imprimirFaltaMaterialGuia;
    @DataBaseField(value = "con_incluirmedicoapoiado")
    private Boolean incluirMedicoApoiado;
    @DataBaseField(value = "con_importarconvenioapoio")
    private Boolean importarConvenioApoio;
    @DataBaseField(value = "con_naoeditarlaudoapoio")
    private Boolean naoEditarLaudoApoio;
    @DataBaseField(value = "con_faturarrecoleta")
    private Boolean faturarRecoleta;
    @DataBaseField(value = "con_imprimiretqcoleta")
    private Boolean imprimirEtiquetaColeta;
    @DataBaseField(value = "con_imprimiretqtriagem")
    private Boolean imprimirEtiquetaTriagem;
    @DataBaseField(value = "con_imprimirtermo")
    private Boolean imprimirTermoConsentimento;
    /**
     * This is a single String column. The getter and setter pass it through unparsed, so any list
     * format inside it is handled elsewhere.
     */
    @DataBaseField(value="con_filiaisproibidas")
    private String filiaisProibidas;
    
    
    /**
     * These transient lists have no initializer and start as null, unlike the Set fields further
     * down. Their getters return null until the matching setter is called.
     */
    @FieldTransient
    private List<ConvenioApoiadoVO> convenioApoiados;
    @FieldTransient
    private List<ConveniosContatosVO> convenioContatos;
    @FieldTransient
    private List<ConvenioDescontoVO> convenioDescontos;
    @FieldTransient
    private List<ConvenioEntidadeVO> convenioEntidades;
    @FieldTransient
    private List<ConvenioIgnoraRecebimentoVO> convenioIgnoraRecebimentos;
    @FieldTransient
    private List<ConveniosPrecoVO> convenioPrecos;
    @FieldTransient
    private List<ConvenioRepasseVO> convenioRepasses;
    @FieldTransient
    private List<DespesaCobrancaVO> despesas;
    @FieldTransient
    private List<DestinoConvenioLayoutVO> destinosLayout;
    /**
     * The two tax sets start as empty HashSets. This lets getValorTotalTaxa iterate safely on a
     * fresh bean that was never given a set. Which elements count as duplicates depends on
     * TaxaConvenioVO's equals and hashCode.
     */
    @FieldTransient
    private Set<TaxaConvenioVO> taxaConvenioVOs = new HashSet<TaxaConvenioVO>();
    /**
     * This is a second tax set, kept and replaced independently of taxaConvenioVOs.
     * getValorTotalTaxa never reads it.
     */
    @FieldTransient
    private Set<TaxaConvenioVO> taxaConvenioVOsTemp = new HashSet<TaxaConvenioVO>();
	/**
	 * The matricula sets follow the same pattern as the tax sets. They start empty, each is stored
	 * independently, and membership depends on ConvenioMatriculaBean's equals and hashCode.
	 */
	@FieldTransient
	private Set<ConvenioMatriculaBean> convenioMatriculaBeans = new HashSet<ConvenioMatriculaBean>();
	@FieldTransient
	private Set<ConvenioMatriculaBean> convenioMatriculaBeansTemp = new HashSet<ConvenioMatriculaBean>();

	/**
	 * The argument is stored as the field itself, so later changes made through the caller's
	 * reference show in the bean. Passing null makes the getter return null.
	 */
	public void setConvenioMatriculaBeansTemp(
			Set<ConvenioMatriculaBean> convenioMatriculaBeansTemp) {
		this.convenioMatriculaBeansTemp = convenioMatriculaBeansTemp;
	}

	public Set<ConvenioMatriculaBean> getConvenioMatriculaBeansTemp() {
		return convenioMatriculaBeansTemp;
	}

	/**
	 * This setter does not call addCampoAlterado, unlike the column-mapped setters. It replaces
	 * the reference outright rather than merging into the existing set.
	 */
	public void setConvenioMatriculaBeans(
			Set<ConvenioMatriculaBean> convenioMatriculaBeans) {
		this.convenioMatriculaBeans = convenioMatriculaBeans;
	}

	public Set<ConvenioMatriculaBean> getConvenioMatriculaBeans() {
		return convenioMatriculaBeans;
	}

	/**
	 * This setter replaces the temporary tax set only. The set summed by getValorTotalTaxa stays
	 * as it was.
	 */
	public void setTaxaConvenioVOsTemp(Set<TaxaConvenioVO> taxaConvenioVOsTemp) {
        this.taxaConvenioVOsTemp = taxaConvenioVOsTemp;
    }

    public Set<TaxaConvenioVO> getTaxaConvenioVOsTemp() {
        return taxaConvenioVOsTemp;
    }

    /**
     * This setter changes the set that getValorTotalTaxa sums. Passing null makes that method
     * throw NullPointerException when its loop starts. The caller's set is kept by reference.
     */
    public void setTaxaConvenioVOs(Set<TaxaConvenioVO> taxaConvenioVOs) {
        this.taxaConvenioVOs = taxaConvenioVOs;
    }

    public Set<TaxaConvenioVO> getTaxaConvenioVOs() {
        return taxaConvenioVOs;
    }

    /**
     * The method adds the tax value of each element to a running BigDecimal. For example, with two
     * entries of 10.5 and 2.25 it computes 0 + 10.5 = 10.5, then 10.5 + 2.25 = 12.75. It returns
     * 12.75 with scale 2, the larger of the addends' scales. A null element, or a null result from
     * getTaxa() or getValor(), throws NullPointerException.
     */
    public BigDecimal getValorTotalTaxa(){
    	// Starting from ZERO means an empty set yields 0, not null. Callers can therefore always
    	// use the result.
    	BigDecimal valor = BigDecimal.ZERO;
    	// HashSet iteration order is unspecified. Each BigDecimal add without a MathContext is
    	// exact, though, so the order does not change the total.
    	for(TaxaConvenioVO taxa:taxaConvenioVOs){
    		// The value is narrowed to double and then built with BigDecimal.valueOf(double), which
    		// uses the double's canonical decimal string. For example, 0.1 enters the sum as
    		// 0.1. The result is not rounded
    		// here. A NaN or infinite double makes valueOf throw NumberFormatException.
    		valor = valor.add(BigDecimal.valueOf(taxa.getTaxa().getValor().doubleValue()));
    	}
    	// The sum is returned without rounding or setScale. Its scale is the largest scale among
    	// the converted values, or 0 for an empty set.
    	return valor;
    }


	/**
	 * The stored String is returned exactly as set or loaded. Null is possible.
	 */
	public String getFiliaisProibidas() {
		return filiaisProibidas;
	}


	/**
	 * The value is stored as given, with no trimming, parsing or validation.
	 */
	public void setFiliaisProibidas(String filiaisProibidas) {
		this.filiaisProibidas = filiaisProibidas;
	}


	/**
	 * This Boolean getter uses the get-prefix, while most others here use is. Both forms return
	 * the wrapper, which may be null.
	 */
	public Boolean getImprimirEtiquetaColeta() {
		return imprimirEtiquetaColeta;
	}


	/**
	 * The name passed is the Java field name "imprimirEtiquetaColeta", not the column
	 * con_imprimiretqcoleta. Every recording setter follows this convention.
	 */
	public void setImprimirEtiquetaColeta(Boolean imprimirEtiquetaColeta) {
		this.imprimirEtiquetaColeta = imprimirEtiquetaColeta;
		addCampoAlterado("imprimirEtiquetaColeta");
	}


	public Boolean getImprimirEtiquetaTriagem() {
		return imprimirEtiquetaTriagem;
	}


	/**
	 * This is recorded under its own field name. It is independent of imprimirEtiquetaColeta even
	 * though their columns are similar.
	 */
	public void setImprimirEtiquetaTriagem(Boolean imprimirEtiquetaTriagem) {
		this.imprimirEtiquetaTriagem = imprimirEtiquetaTriagem;
		addCampoAlterado("imprimirEtiquetaTriagem");
	}


	public Boolean getImprimirTermoConsentimento() {
		return imprimirTermoConsentimento;
	}


	/**
	 * The column is the shorter con_imprimirtermo, but the recorded name is the full field name
	 * imprimirTermoConsentimento.
	 */
	public void setImprimirTermoConsentimento(Boolean imprimirTermoConsentimento) {
		this.imprimirTermoConsentimento = imprimirTermoConsentimento;
		addCampoAlterado("imprimirTermoConsentimento");
	}


	//========== GETTERS An SETTERS ============
    public FilialVO getFilial() {
        return this.filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
        addCampoAlterado("filial");
    }

    public Integer getCodigo() {
        return this.codigo;
    }

    /**
     * This writes the other half of the row key and records it under "codigo".
     */
    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
        addCampoAlterado("codigo");
    }

    public PrioridadeVO getPrioridade() {
        return this.prioridade;
    }

    public void setPrioridade(PrioridadeVO prioridade) {
        this.prioridade = prioridade;
        addCampoAlterado("prioridade");
    }

    public DestinoVO getDestino() {
        return this.destino;
    }

    public void setDestino(DestinoVO destino) {
        this.destino = destino;
        addCampoAlterado("destino");
    }

    public ColetaVO getColeta() {
        return this.coleta;
    }

    public void setColeta(ColetaVO coleta) {
        this.coleta = coleta;
        addCampoAlterado("coleta");
    }

    public String getRazaoSocial() {
        return this.razaoSocial;
    }

    /**
     * This only affects razaoSocial. Neither toVO nor getDescricaoCadastro reads it.
     */
    public void setRazaoSocial(String razaoSocial) {
        this.razaoSocial = razaoSocial;
        addCampoAlterado("razaoSocial");
    }

    public String getFantasia() {
        return this.fantasia;
    }

    /**
     * The value set here is what getDescricaoCadastro returns and what toVO copies into the
     * ConvenioVO.
     */
    public void setFantasia(String fantasia) {
        this.fantasia = fantasia;
        addCampoAlterado("fantasia");
    }

    public String getObservacao() {
        return this.observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
        addCampoAlterado("observacao");
    }

    public String getTipoPgto() {
        return this.tipoPgto;
    }

    public void setTipoPgto(String tipoPgto) {
        this.tipoPgto = tipoPgto;
        addCampoAlterado("tipoPgto");
    }

    public String getNorma() {
        return this.norma;
    }

    public void setNorma(String norma) {
        this.norma = norma;
        addCampoAlterado("norma");
    }

    /**
     * This returns the Boolean wrapper. A value that was never set or was loaded as null comes
     * back as null, and unboxing it in a condition throws NullPointerException.
     */
    public Boolean isDescontoExameUsuario() {
        return this.descontoExameUsuario;
    }

    /**
     * The parameter is named descExameUsuario, but the recorded string is the field name
     * "descontoExameUsuario". Shortened parameter names never change the recorded name.
     */
    public void setDescontoExameUsuario(Boolean descExameUsuario) {
        this.descontoExameUsuario = descExameUsuario;
        addCampoAlterado("descontoExameUsuario");
    }

    public Boolean isFaturarFaltaMaterial() {
        return this.faturarFaltaMaterial;
    }

    public void setFaturarFaltaMaterial(Boolean faturarFaltaMaterial) {
        this.faturarFaltaMaterial = faturarFaltaMaterial;
        addCampoAlterado("faturarFaltaMaterial");
    }

    public Boolean isFaturarFilial() {
        return this.faturarFilial;
    }

    public void setFaturarFilial(Boolean faturarFilial) {
        this.faturarFilial = faturarFilial;
        addCampoAlterado("faturarFilial");
    }

    public Double getMora() {
        return this.mora;
    }

    /**
     * No sign or range check is applied. Any Double, including null, is stored and recorded.
     */
    public void setMora(Double mora) {
        this.mora = mora;
        addCampoAlterado("mora");
    }

    public Double getMulta() {
        return this.multa;
    }

    public void setMulta(Double multa) {
        this.multa = multa;
        addCampoAlterado("multa");
    }

    public Boolean isImprimirBloqueto() {
        return this.imprimirBloqueto;
    }

    /**
     * The parameter is impBloqueto, yet the string recorded is the field name "imprimirBloqueto".
     */
    public void setImprimirBloqueto(Boolean impBloqueto) {
        this.imprimirBloqueto = impBloqueto;
        addCampoAlterado("imprimirBloqueto");
    }

    public Integer getViasFatura() {
        return this.viasFatura;
    }

    public void setViasFatura(Integer viasFatura) {
        this.viasFatura = viasFatura;
        addCampoAlterado("viasFatura");
    }

    public Integer getNumeroExames() {
        return this.numeroExames;
    }

    /**
     * The parameter is nrExames, yet the string recorded is the field name "numeroExames".
     */
    public void setNumeroExames(Integer nrExames) {
        this.numeroExames = nrExames;
        addCampoAlterado("numeroExames");
    }

    public Integer getPrimeiraVia() {
        return this.primeiraVia;
    }

    /**
     * primeiraVia and segundaVia are set and recorded independently. Changing one never updates
     * viasFatura or the other.
     */
    public void setPrimeiraVia(Integer primeiraVia) {
        this.primeiraVia = primeiraVia;
        addCampoAlterado("primeiraVia");
    }

    public Integer getSegundaVia() {
        return this.segundaVia;
    }

    public void setSegundaVia(Integer segundaVia) {
        this.segundaVia = segundaVia;
        addCampoAlterado("segundaVia");
    }

    public Boolean isCobraExame() {
        return this.cobraExame;
    }

    public void setCobraExame(Boolean cobraExame) {
        this.cobraExame = cobraExame;
        addCampoAlterado("cobraExame");
    }

    public Double getPercentualPagamento() {
        return this.percentualPagamento;
    }

    /**
     * The value is stored unchanged. Any conversion between fraction and hundred-based forms
     * happens outside this class.
     */
    public void setPercentualPagamento(Double percentualPagamento) {
        this.percentualPagamento = percentualPagamento;
        addCampoAlterado("percentualPagamento");
    }

    public String getTipoCalculoFatura() {
        return this.tipoCalculoFatura;
    }

    public void setTipoCalculoFatura(String tipoCalculoFatura) {
        this.tipoCalculoFatura = tipoCalculoFatura;
        addCampoAlterado("tipoCalculoFatura");
    }

    public String getTitularDependente() {
        return this.titularDependente;
    }

    public void setTitularDependente(String titularDependente) {
        this.titularDependente = titularDependente;
        addCampoAlterado("titularDependente");
    }

    public String getInscrEstadual() {
        return this.inscrEstadual;
    }

    public void setInscrEstadual(String inscrEstadual) {
        this.inscrEstadual = inscrEstadual;
        addCampoAlterado("inscrEstadual");
    }

    public String getContato() {
        return this.contato;
    }

    public void setContato(String contato) {
        this.contato = contato;
        addCampoAlterado("contato");
    }

    public String getMascaraCarteira() {
        return this.mascaraCarteira;
    }

    public void setMascaraCarteira(String mascaraCarteira) {
        this.mascaraCarteira = mascaraCarteira;
        addCampoAlterado("mascaraCarteira");
    }

    public Boolean isInformaMaterial() {
        return this.informaMaterial;
    }

    public void setInformaMaterial(Boolean informaMaterial) {
        this.informaMaterial = informaMaterial;
        addCampoAlterado("informaMaterial");
    }

    /**
     * This stores the TabelaPrecoExameVO reference for column tpe_codigo and records it under
     * "tabelaPrecoExame".
     */
    public TabelaPrecoExameVO getTabelaPrecoExame() {
        return this.tabelaPrecoExame;
    }

    public void setTabelaPrecoExame(TabelaPrecoExameVO tabelaPrecoExame) {
        this.tabelaPrecoExame = tabelaPrecoExame;
        addCampoAlterado("tabelaPrecoExame");
    }

    public CidadeVO getCidadeCobranca() {
        return this.cidadeCobranca;
    }

    /**
     * This is recorded as "cidadeCobranca", distinct from "cidade". A billing-city change
     * therefore never marks the main city as written.
     */
    public void setCidadeCobranca(CidadeVO cidadeCobranca) {
        this.cidadeCobranca = cidadeCobranca;
        addCampoAlterado("cidadeCobranca");
    }

    public String getCep() {
        return this.cep;
    }

    public void setCep(String cep) {
        this.cep = cep;
        addCampoAlterado("cep");
    }

    public String getComplemento() {
        return this.complemento;
    }

    public void setComplemento(String complemento) {
        this.complemento = complemento;
        addCampoAlterado("complemento");
    }

    public String getEndereco() {
        return this.endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
        addCampoAlterado("endereco");
    }

    public String getNumeroEndereco() {
        return this.numeroEndereco;
    }

    public void setNumeroEndereco(String numeroEndereco) {
        this.numeroEndereco = numeroEndereco;
        addCampoAlterado("numeroEndereco");
    }

    public String getTipoLogradouro() {
        return this.tipoLogradouro;
    }

    public void setTipoLogradouro(String tipoLogradouro) {
        this.tipoLogradouro = tipoLogradouro;
        addCampoAlterado("tipoLogradouro");
    }

    public String getNumeroEnderecoCobranca() {
        return this.numeroEnderecoCobranca;
    }

    public void setNumeroEnderecoCobranca(String numeroEnderecoCobranca) {
        this.numeroEnderecoCobranca = numeroEnderecoCobranca;
        addCampoAlterado("numeroEnderecoCobranca");
    }

    public String getTipoLogradouroCobranca() {
        return this.tipoLogradouroCobranca;
    }

    public void setTipoLogradouroCobranca(String tipoLogradouroCobranca) {
        this.tipoLogradouroCobranca = tipoLogradouroCobranca;
        addCampoAlterado("tipoLogradouroCobranca");
    }

    public String getCepCobranca() {
        return this.cepCobranca;
    }

    public void setCepCobranca(String cepCobranca) {
        this.cepCobranca = cepCobranca;
        addCampoAlterado("cepCobranca");
    }

    public String getComplCobranca() {
        return this.complCobranca;
    }

    public void setComplCobranca(String complCobranca) {
        this.complCobranca = complCobranca;
        addCampoAlterado("complCobranca");
    }

    public String getEndCobranca() {
        return this.endCobranca;
    }

    public void setEndCobranca(String endCobranca) {
        this.endCobranca = endCobranca;
        addCampoAlterado("endCobranca");
    }

    public CidadeVO getCidade() {
        return this.cidade;
    }

    /**
     * This is the main city. It is independent of cidadeCobranca despite the shared CidadeVO type.
     */
    public void setCidade(CidadeVO cidade) {
        this.cidade = cidade;
        addCampoAlterado("cidade");
    }

    public String getFax() {
        return this.fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
        addCampoAlterado("fax");
    }

    public String getFone() {
        return this.fone;
    }

    public void setFone(String fone) {
        this.fone = fone;
        addCampoAlterado("fone");
    }

    public BairroVO getBairroCobranca() {
        return this.bairroCobranca;
    }

    /**
     * This is recorded as "bairroCobranca". Only the billing neighbourhood is marked, never the
     * main one.
     */
    public void setBairroCobranca(BairroVO bairroCobranca) {
        this.bairroCobranca = bairroCobranca;
        addCampoAlterado("bairroCobranca");
    }

    public BairroVO getBairro() {
        return this.bairro;
    }

    /**
     * This is recorded as "bairro". It affects only the main-address neighbourhood column
     * bai_codigo.
     */
    public void setBairro(BairroVO bairro) {
        this.bairro = bairro;
        addCampoAlterado("bairro");
    }

    public Double getValorFilme() {
        return this.valorFilme;
    }

    public void setValorFilme(Double valorFilme) {
        this.valorFilme = valorFilme;
        addCampoAlterado("valorFilme");
    }

    public Double getValorCh() {
        return this.valorCh;
    }

    public void setValorCh(Double valorCh) {
        this.valorCh = valorCh;
        addCampoAlterado("valorCh");
    }

    public String getSite() {
        return this.site;
    }

    public void setSite(String site) {
        this.site = site;
        addCampoAlterado("site");
    }

    public String getEmail1() {
        return this.email1;
    }

    public void setEmail1(String email1) {
        this.email1 = email1;
        addCampoAlterado("email1");
    }

    public String getEmail2() {
        return this.email2;
    }

    public void setEmail2(String email2) {
        this.email2 = email2;
        addCampoAlterado("email2");
    }

    public String getTipoCalculoCh() {
        return this.tipoCalculoCh;
    }

    public void setTipoCalculoCh(String tipoCalculoCh) {
        this.tipoCalculoCh = tipoCalculoCh;
        addCampoAlterado("tipoCalculoCh");
    }

    public String getGuia() {
        return this.guia;
    }

    public void setGuia(String guia) {
        this.guia = guia;
        addCampoAlterado("guia");
    }

    public String getInscrMunicipal() {
        return this.inscrMunicipal;
    }

    public void setInscrMunicipal(String inscrMunicipal) {
        this.inscrMunicipal = inscrMunicipal;
        addCampoAlterado("inscrMunicipal");
    }

    public Integer getPosicaoInicial() {
        return this.posicaoInicial;
    }

    /**
     * The two positions are not cross-checked. A start greater than the end is stored without
     * complaint.
     */
    public void setPosicaoInicial(Integer posicaoInicial) {
        this.posicaoInicial = posicaoInicial;
        addCampoAlterado("posicaoInicial");
    }

    public Integer getPosicaoFinal() {
        return this.posicaoFinal;
    }

    public void setPosicaoFinal(Integer posicaoFinal) {
        this.posicaoFinal = posicaoFinal;
        addCampoAlterado("posicaoFinal");
    }

    public String getModeloFatura() {
        return this.modeloFatura;
    }

    public void setModeloFatura(String modeloFatura) {
        this.modeloFatura = modeloFatura;
        addCampoAlterado("modeloFatura");
    }

    public Double getBonus() {
        return this.bonus;
    }

    public void setBonus(Double bonus) {
        this.bonus = bonus;
        addCampoAlterado("bonus");
    }

    public Boolean isCobrarMaterial() {
        return this.cobrarMaterial;
    }

    public void setCobrarMaterial(Boolean cobrarMaterial) {
        this.cobrarMaterial = cobrarMaterial;
        addCampoAlterado("cobrarMaterial");
    }

    public LayoutVO getLayout() {
        return this.layout;
    }

    /**
     * This stores the main layout under "layout". layoutApoio has its own setter and recorded
     * name.
     */
    public void setLayout(LayoutVO layout) {
        this.layout = layout;
        addCampoAlterado("layout");
    }

    public String getSenhaWeb() {
        return this.senhaWeb;
    }

    public void setSenhaWeb(String senhaWeb) {
        this.senhaWeb = senhaWeb;
        addCampoAlterado("senhaWeb");
    }

    public Boolean isProibidoWeb() {
        return this.proibidoWeb;
    }

    public void setProibidoWeb(Boolean proibidoWeb) {
        this.proibidoWeb = proibidoWeb;
        addCampoAlterado("proibidoWeb");
    }

    public Boolean isValidadeGuia() {
        return this.validadeGuia;
    }

    public void setValidadeGuia(Boolean validadeGuia) {
        this.validadeGuia = validadeGuia;
        addCampoAlterado("validadeGuia");
    }

    public Boolean isCodigoGuia() {
        return this.codigoGuia;
    }

    public void setCodigoGuia(Boolean codigoGuia) {
        this.codigoGuia = codigoGuia;
        addCampoAlterado("codigoGuia");
    }

    public String getOrdemFatura() {
        return this.ordemFatura;
    }

    public void setOrdemFatura(String ordemFatura) {
        this.ordemFatura = ordemFatura;
        addCampoAlterado("ordemFatura");
    }

    public Integer getDiasValidade() {
        return this.diasValidade;
    }

    /**
     * This is a nullable Integer. Zero or negative values are stored as given.
     */
    public void setDiasValidade(Integer diasValidade) {
        this.diasValidade = diasValidade;
        addCampoAlterado("diasValidade");
    }

    public Double getAcrescimo() {
        return this.acrescimo;
    }

    public void setAcrescimo(Double acrescimo) {
        this.acrescimo = acrescimo;
        addCampoAlterado("acrescimo");
    }

    public Boolean isLabApoio() {
        return this.labApoio;
    }

    /**
     * labApoio is one of the eight values toVO copies, so a change here shows in the next VO
     * built.
     */
    public void setLabApoio(Boolean labApoio) {
        this.labApoio = labApoio;
        addCampoAlterado("labApoio");
    }

    public Boolean isProibido() {
        return this.proibido;
    }

    public void setProibido(Boolean proibido) {
        this.proibido = proibido;
        addCampoAlterado("proibido");
    }

    public Boolean isApoioSemEtiqueta() {
        return this.apoioSemEtiqueta;
    }

    public void setApoioSemEtiqueta(Boolean apoioSemEtiqueta) {
        this.apoioSemEtiqueta = apoioSemEtiqueta;
        addCampoAlterado("apoioSemEtiqueta");
    }

    public String getFaturaEletronica() {
        return this.faturaEletronica;
    }

    public void setFaturaEletronica(String faturaEletronica) {
        this.faturaEletronica = faturaEletronica;
        addCampoAlterado("faturaEletronica");
    }

    public Double getPercentualPagamentoMaterial() {
        return this.percentualPagamentoMaterial;
    }

    public void setPercentualPagamentoMaterial(Double percentualPagamentoMaterial) {
        this.percentualPagamentoMaterial = percentualPagamentoMaterial;
        addCampoAlterado("percentualPagamentoMaterial");
    }

    public Integer getApoioDias() {
        return this.apoioDias;
    }

    public void setApoioDias(Integer apoioDias) {
        this.apoioDias = apoioDias;
        addCampoAlterado("apoioDias");
    }

    public Double getMinimoRequisicao() {
        return minimoRequisicao;
    }

    public void setMinimoRequisicao(Double minimoRequisicao) {
        this.minimoRequisicao = minimoRequisicao;
        addCampoAlterado("minimoRequisicao");
    }

    public Double getAdicionalMinimoRequisicao() {
        return adicionalMinimoRequisicao;
    }

    public void setAdicionalMinimoRequisicao(Double adicionalMinimoRequisicao) {
        this.adicionalMinimoRequisicao = adicionalMinimoRequisicao;
        addCampoAlterado("adicionalMinimoRequisicao");
    }

    public Integer getQuantidadeColuna() {
        return quantidadeColuna;
    }

    public void setQuantidadeColuna(Integer quantidadeColuna) {
        this.quantidadeColuna = quantidadeColuna;
        addCampoAlterado("quantidadeColuna");
    }

    /**
     * This returns the wrapper, which is null if never set. It is a separate column from labApoio
     * despite the similar name.
     */
    public Boolean isApoiado() {
        return apoiado;
    }

    public void setApoiado(Boolean apoiado) {
        this.apoiado = apoiado;
        addCampoAlterado("apoiado");
    }

    public String getApoioMudaModelo() {
        return apoioMudaModelo;
    }

    public void setApoioMudaModelo(String apoioMudaModelo) {
        this.apoioMudaModelo = apoioMudaModelo;
        addCampoAlterado("apoioMudaModelo");
    }

    public LayoutVO getLayoutApoio() {
        return layoutApoio;
    }

    /**
     * This stores the layout for column lay_codigoapoio. It is recorded as "layoutApoio", separate
     * from the main layout.
     */
    public void setLayoutApoio(LayoutVO layoutApoio) {
        this.layoutApoio = layoutApoio;
        addCampoAlterado("layoutApoio");
    }

    public Boolean isImprimirComprovante() {
        return imprimirComprovante;
    }

    public void setImprimirComprovante(Boolean imprimirComprovante) {
        this.imprimirComprovante = imprimirComprovante;
        addCampoAlterado("imprimirComprovante");
    }

    public Boolean isImprimirAnexo() {
        return imprimirAnexo;
    }

    public void setImprimirAnexo(Boolean imprimirAnexo) {
        this.imprimirAnexo = imprimirAnexo;
        addCampoAlterado("imprimirAnexo");
    }

    public Boolean isImprimirRecibo() {
        return imprimirRecibo;
    }

    public void setImprimirRecibo(Boolean imprimirRecibo) {
        this.imprimirRecibo = imprimirRecibo;
        addCampoAlterado("imprimirRecibo");
    }

    public Boolean isImprimirCapa() {
        return imprimirCapa;
    }

    public void setImprimirCapa(Boolean imprimirCapa) {
        this.imprimirCapa = imprimirCapa;
        addCampoAlterado("imprimirCapa");
    }

    public Boolean isImprimirProtocolo() {
        return imprimirProtocolo;
    }

    public void setImprimirProtocolo(Boolean imprimirProtocolo) {
        this.imprimirProtocolo = imprimirProtocolo;
        addCampoAlterado("imprimirProtocolo");
    }

    public Boolean isMudarDataFatura() {
        return mudarDataFatura;
    }

    public void setMudarDataFatura(Boolean mudarDataFatura) {
        this.mudarDataFatura = mudarDataFatura;
        addCampoAlterado("mudarDataFatura");
    }

    public Double getDescontoPorte() {
        return descontoPorte;
    }

    public void setDescontoPorte(Double descontoPorte) {
        this.descontoPorte = descontoPorte;
        addCampoAlterado("descontoPorte");
    }

    public Double getDescontoUco() {
        return descontoUco;
    }

    public void setDescontoUco(Double descontoUco) {
        this.descontoUco = descontoUco;
        addCampoAlterado("descontoUco");
    }

    public Double getAcrescimoPorte() {
        return acrescimoPorte;
    }

    public void setAcrescimoPorte(Double acrescimoPorte) {
        this.acrescimoPorte = acrescimoPorte;
        addCampoAlterado("acrescimoPorte");
    }

    public Double getAcrescimoUco() {
        return acrescimoUco;
    }

    public void setAcrescimoUco(Double acrescimoUco) {
        this.acrescimoUco = acrescimoUco;
        addCampoAlterado("acrescimoUco");
    }

    /**
     * This returns the stored Date object itself. A caller that mutates it changes this bean's
     * value directly.
     */
    public Date getDataCadastro() {
        return dataCadastro;
    }

    /**
     * The caller's Date object is kept, not a snapshot. Later mutation of that object by the
     * caller alters dataCadastro without another recording call.
     */
    public void setDataCadastro(Date dataCadastro) {
        this.dataCadastro = dataCadastro;
        addCampoAlterado("dataCadastro");
    }

    public UsuarioVO getUsuario() {
        return usuario;
    }

    public void setUsuario(UsuarioVO usuario) {
        this.usuario = usuario;
        addCampoAlterado("usuario");
    }

    public Boolean isImprimirResumo() {
        return imprimirResumo;
    }

    public void setImprimirResumo(Boolean imprimirResumo) {
        this.imprimirResumo = imprimirResumo;
        addCampoAlterado("imprimirResumo");
    }

    /**
     * This uses the get-prefix for a Boolean wrapper. Callers must handle null before unboxing.
     */
    public Boolean getFaturaAgrupada() {
        return faturaAgrupada;
    }

    public void setFaturaAgrupada(Boolean faturaAgrupada) {
        this.faturaAgrupada = faturaAgrupada;
        addCampoAlterado("faturaAgrupada");
    }

    public String getModeloResumo() {
        return modeloResumo;
    }

    public void setModeloResumo(String modeloResumo) {
        this.modeloResumo = modeloResumo;
        addCampoAlterado("modeloResumo");
    }

    public String getCnpjCpf() {
        return cnpjCpf;
    }

    /**
     * The value set here reaches ConvenioVO through setCnpj in toVO, under a different property
     * name.
     */
    public void setCnpjCpf(String cnpjCpf) {
        this.cnpjCpf = cnpjCpf;
        addCampoAlterado("cnpjCpf");
    }

    public String getTipoPessoa() {
        return tipoPessoa;
    }

    /**
     * tipoPessoa is copied by toVO. The same column holds the value for every kind of person, with
     * no fixed set of values enforced here.
     */
    public void setTipoPessoa(String tipoPessoa) {
        this.tipoPessoa = tipoPessoa;
        addCampoAlterado("tipoPessoa");
    }

    public Boolean isExigeValidadeCarteira() {
        return exigeValidadeCarteira;
    }

    public void setExigeValidadeCarteira(Boolean exigeValidadeCarteira) {
        this.exigeValidadeCarteira = exigeValidadeCarteira;
        addCampoAlterado("exigeValidadeCarteira");
    }

    public Boolean isExigeNomePlano() {
        return exigeNomePlano;
    }

    public void setExigeNomePlano(Boolean exigeNomePlano) {
        this.exigeNomePlano = exigeNomePlano;
        addCampoAlterado("exigeNomePlano");
    }

    public Boolean isExigeUnidadeSaude() {
        return exigeUnidadeSaude;
    }

    public void setExigeUnidadeSaude(Boolean exigeUnidadeSaude) {
        this.exigeUnidadeSaude = exigeUnidadeSaude;
        addCampoAlterado("exigeUnidadeSaude");
    }

    public Boolean isCnpjIntegralImposto() {
        return cnpjIntegralImposto;
    }

    /**
     * This is copied into the VO by toVO, along with the cnpjCpf value that sits next to it.
     */
    public void setCnpjIntegralImposto(Boolean cnpjIntegralImposto) {
        this.cnpjIntegralImposto = cnpjIntegralImposto;
        addCampoAlterado("cnpjIntegralImposto");
    }

    public String getReajuste() {
        return reajuste;
    }

    public void setReajuste(String reajuste) {
        this.reajuste = reajuste;
        addCampoAlterado("reajuste");
    }

    public Boolean isPrecoDiferenciado() {
        return precoDiferenciado;
    }

    public void setPrecoDiferenciado(Boolean precoDiferenciado) {
        this.precoDiferenciado = precoDiferenciado;
        addCampoAlterado("precoDiferenciado");
    }

    public Integer getExamesGuia() {
        return examesGuia;
    }

    public void setExamesGuia(Integer examesGuia) {
        this.examesGuia = examesGuia;
        addCampoAlterado("examesGuia");
    }

    public Boolean isBloquearLaudoApoio() {
        return bloquearLaudoApoio;
    }

    public void setBloquearLaudoApoio(Boolean bloquearLaudoApoio) {
        this.bloquearLaudoApoio = bloquearLaudoApoio;
        addCampoAlterado("bloquearLaudoApoio");
    }

    public Boolean isSolicitarCaixaApoio() {
        return solicitarCaixaApoio;
    }

    public void setSolicitarCaixaApoio(Boolean solicitarCaixaApoio) {
        this.solicitarCaixaApoio = solicitarCaixaApoio;
        addCampoAlterado("solicitarCaixaApoio");
    }

    public CelulaEstoqueVO getCelulaEstoque() {
        return celulaEstoque;
    }

    /**
     * This stores the CelulaEstoqueVO reference that toVO later hands to the ConvenioVO.
     */
    public void setCelulaEstoque(CelulaEstoqueVO celulaEstoque) {
        this.celulaEstoque = celulaEstoque;
        addCampoAlterado("celulaEstoque");
    }

    public String getDiasRecebimentoCaixa() {
        return diasRecebimentoCaixa;
    }

    /**
     * This is kept as a String. Any numeric parsing is up to the reader.
     */
    public void setDiasRecebimentoCaixa(String diasRecebimentoCaixa) {
        this.diasRecebimentoCaixa = diasRecebimentoCaixa;
        addCampoAlterado("diasRecebimentoCaixa");
    }

    public String getQuantidadeRecebimentoCaixa() {
        return quantidadeRecebimentoCaixa;
    }

    public void setQuantidadeRecebimentoCaixa(String quantidadeRecebimentoCaixa) {
        this.quantidadeRecebimentoCaixa = quantidadeRecebimentoCaixa;
        addCampoAlterado("quantidadeRecebimentoCaixa");
    }

    public RotaVO getRota() {
        return rota;
    }

    public void setRota(RotaVO rota) {
        this.rota = rota;
        addCampoAlterado("rota");
    }

    public String getTipoPolitica() {
        return tipoPolitica;
    }

    public void setTipoPolitica(String tipoPolitica) {
        this.tipoPolitica = tipoPolitica;
        addCampoAlterado("tipoPolitica");
    }

    public String getBloqueioPolitica() {
        return bloqueioPolitica;
    }

    public void setBloqueioPolitica(String bloqueioPolitica) {
        this.bloqueioPolitica = bloqueioPolitica;
        addCampoAlterado("bloqueioPolitica");
    }

    public Double getValorCota() {
        return valorCota;
    }

    /**
     * valorCota and valorCredito are stored as separate nullable Doubles. No balance between them
     * is computed here.
     */
    public void setValorCota(Double valorCota) {
        this.valorCota = valorCota;
        addCampoAlterado("valorCota");
    }

    public Double getValorCredito() {
        return valorCredito;
    }

    public void setValorCredito(Double valorCredito) {
        this.valorCredito = valorCredito;
        addCampoAlterado("valorCredito");
    }

    public String getZerarPolitica() {
        return zerarPolitica;
    }

    public void setZerarPolitica(String zerarPolitica) {
        this.zerarPolitica = zerarPolitica;
        addCampoAlterado("zerarPolitica");
    }

    public Boolean isAgrupaAmbGuia() {
        return agrupaAmbGuia;
    }

    public void setAgrupaAmbGuia(Boolean agrupaAmbGuia) {
        this.agrupaAmbGuia = agrupaAmbGuia;
        addCampoAlterado("agrupaAmbGuia");
    }

    public String getIntegracaoHospital() {
        return integracaoHospital;
    }

    public void setIntegracaoHospital(String integracaoHospital) {
        this.integracaoHospital = integracaoHospital;
        addCampoAlterado("integracaoHospital");
    }

    public Boolean isPerguntaPercentualBalcao() {
        return perguntaPercentualBalcao;
    }

    public void setPerguntaPercentualBalcao(Boolean perguntaPercentualBalcao) {
        this.perguntaPercentualBalcao = perguntaPercentualBalcao;
        addCampoAlterado("perguntaPercentualBalcao");
    }

    public Boolean isImprimirFaltaMaterialGuia() {
        return imprimirFaltaMaterialGuia;
    }

    public void setImprimirFaltaMaterialGuia(Boolean imprimirFaltaMaterialGuia) {
        this.imprimirFaltaMaterialGuia = imprimirFaltaMaterialGuia;
        addCampoAlterado("imprimirFaltaMaterialGuia");
    }

    public Boolean isIncluirMedicoApoiado() {
        return incluirMedicoApoiado;
    }

    public void setIncluirMedicoApoiado(Boolean incluirMedicoApoiado) {
        this.incluirMedicoApoiado = incluirMedicoApoiado;
        addCampoAlterado("incluirMedicoApoiado");
    }

    public Boolean isImportarConvenioApoio() {
        return importarConvenioApoio;
    }

    public void setImportarConvenioApoio(Boolean importarConvenioApoio) {
        this.importarConvenioApoio = importarConvenioApoio;
        addCampoAlterado("importarConvenioApoio");
    }

    public Boolean isNaoEditarLaudoApoio() {
        return naoEditarLaudoApoio;
    }

    public void setNaoEditarLaudoApoio(Boolean naoEditarLaudoApoio) {
        this.naoEditarLaudoApoio = naoEditarLaudoApoio;
        addCampoAlterado("naoEditarLaudoApoio");
    }

    public Boolean isFaturarRecoleta() {
        return faturarRecoleta;
    }

    public void setFaturarRecoleta(Boolean faturarRecoleta) {
        this.faturarRecoleta = faturarRecoleta;
        addCampoAlterado("faturarRecoleta");
    }

    /**
     * The accessor names use "convenios" while the field is convenioApoiados. This returns null
     * until setConveniosApoiados has been called, because the field has no initializer.
     */
    public List<ConvenioApoiadoVO> getConveniosApoiados() {
        return convenioApoiados;
    }

    /**
     * This stores the list reference and does not call addCampoAlterado. It matches the other
     * transient collection setters below.
     */
    public void setConveniosApoiados(List<ConvenioApoiadoVO> conveniosApoiados) {
        this.convenioApoiados = conveniosApoiados;
    }

    public List<ConveniosContatosVO> getConveniosContatos() {
        return convenioContatos;
    }

    public void setConveniosContatos(List<ConveniosContatosVO> conveniosContatos) {
        this.convenioContatos = conveniosContatos;
    }

    /**
     * The accessor name ConveniosDesconto differs from the field convenioDescontos. The result is
     * null until set.
     */
    public List<ConvenioDescontoVO> getConveniosDesconto() {
        return convenioDescontos;
    }

    public void setConveniosDesconto(List<ConvenioDescontoVO> conveniosDesconto) {
        this.convenioDescontos = conveniosDesconto;
    }

    /**
     * This returns the stored list or null. The setter beneath stores the caller's list by
     * reference.
     */
    public List<ConvenioEntidadeVO> getConvenioEntidades() {
        return convenioEntidades;
    }

    public void setConvenioEntidades(List<ConvenioEntidadeVO> convenioEntidades) {
        this.convenioEntidades = convenioEntidades;
    }

    public List<ConvenioIgnoraRecebimentoVO> getConveniosIgnoraRecebimentos() {
        return convenioIgnoraRecebimentos;
    }

    public void setConveniosIgnoraRecebimentos(List<ConvenioIgnoraRecebimentoVO> conveniosIgnoraRecebimentos) {
        this.convenioIgnoraRecebimentos = conveniosIgnoraRecebimentos;
    }

    public List<ConveniosPrecoVO> getConveniosPrecos() {
        return convenioPrecos;
    }

    public void setConveniosPrecos(List<ConveniosPrecoVO> conveniosPrecos) {
        this.convenioPrecos = conveniosPrecos;
    }

    /**
     * The accessor uses the singular Repasse while the field is convenioRepasses. The result is
     * null until set.
     */
    public List<ConvenioRepasseVO> getConveniosRepasse() {
        return convenioRepasses;
    }

    public void setConveniosRepasse(List<ConvenioRepasseVO> conveniosRepasse) {
        this.convenioRepasses = conveniosRepasse;
    }

    public List<DespesaCobrancaVO> getDespesas() {
        return despesas;
    }

    public void setDespesas(List<DespesaCobrancaVO> despesas) {
        this.despesas = despesas;
    }

    public List<DestinoConvenioLayoutVO> getDestinosLayout() {
        return destinosLayout;
    }

    /**
     * This is the last transient list. Its getter returns null until this setter is called.
     */
    public void setDestinosLayout(List<DestinoConvenioLayoutVO> destinosLayout) {
        this.destinosLayout = destinosLayout;
    }

    /**
     * Each call builds a new ConvenioVO and fills only filial, codigo, fantasia, tipoPessoa,
     * labApoio, celulaEstoque, cnpjCpf and cnpjIntegralImposto. Every other property, the
     * transient lists and the tax and matricula sets are not passed on. The declared return type
     * is AbstractThreadBean, so callers needing ConvenioVO methods must cast.
     */
    @Override
    public AbstractThreadBean toVO() {
        ConvenioVO con = new ConvenioVO();
        con.setFilial(filial);
        con.setCodigo(codigo);
        con.setFantasia(fantasia);
        con.setTipoPessoa(tipoPessoa);
        con.setLabApoio(labApoio);
        con.setCelulaEstoque(celulaEstoque);
        // The bean's cnpjCpf property is handed to the VO's setCnpj. This is the one renamed
        // property in the copy.
        con.setCnpj(cnpjCpf);
        con.setCnpjIntegralImposto(cnpjIntegralImposto);
        return con;
    }

    /**
     * This returns the trade name, or null if fantasia was never set or loaded.
     */
    @Override
    public String getDescricaoCadastro() {
        return fantasia;
    }

    /**
     * This is a constant label containing the non-ASCII "ê". It comes out correctly only if the
     * source file is compiled with the encoding it was saved in.
     */
    @Override
    public String getDescricaoTabela() {
        return "Convênio";
    }



}
