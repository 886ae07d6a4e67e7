/*
 * Holds the settings of one convenio in memory: identity and registration data, numeric fields for
 * percentages, discounts and surcharges, guide and requisition rules, print flags, contact and
 * billing addresses, and configuration strings that are searched for tags such as <operadora>. A
 * single long positional constructor fills most fields through their setters. The print flags, the
 * minimum-payment pair, posicao, the cancellation, token and confirmation settings and the
 * matriculas set are not constructor parameters, so they are filled later by public setters or
 * keep their defaults. Apart from accessors and toString, the only logic maps the stored rounding
 * code to a RoundingMode and scans the configuration strings for the Operadoras.OPERADORA_IPSM
 * tag.
 */
package evtevex.comum.dados;

import evtevex.laboratorio.util.faturamento.eletronico.Operadoras;
import evtevex.model.vo.cadastro.ConvenioMatriculaVO;
import evtevex.util.StringUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashSet;
import java.util.Set;

/**
 * Most fields have public setters, so an instance is mutable and every holder of a reference sees
 * later changes. Some setters are private: tipoPessoa, IE, inscrição municipal, city code,
 * complement, bairro, CEP, fax, site, and every billing-address field. Those fields can only be
 * filled through the constructor.
 */
public class DadosConvenios
{
	private int codigo;
	private String fantasia;
	private String razaoSocial;
	private String cnpj;
	/**
	 * posicao is not a constructor parameter, so it stays 0 until setPosicao is called.
	 */
	private int posicao;
	private int tabela;
	/**
	 * BigDecimal is immutable, so keeping the caller's reference in ch cannot be altered from
	 * outside; it is null if the constructor receives null.
	 */
	private BigDecimal ch;
	private String tipoCalculo;
    private String tipoCalculoFatura;
	/**
	 * percentualBalcao and percentualBalcaoMaterial are stored exactly as passed; no range check
	 * or scaling happens in this class, so any unit or bound is the callers' concern.
	 */
	private double percentualBalcao;
	private double percentualBalcaoMaterial;
	private boolean cobraExame;
	private double bonus;
    private double descontoPorte;
    /**
     * The porte and UCO discount and surcharge values are plain doubles kept as given, with no
     * rounding or sign check here.
     */
    private double descontoUCO;
	private double acrescimo;
    private double acrescimoPorte;
    private double acrescimoUCO;
	private double maxDesconto;
    private double valorMinimoRequisicao;
    private double valorAdicionalMinimoRequisicao;
	/**
	 * The coleta and destino code and description pairs are set independently; nothing here keeps
	 * a code consistent with its description.
	 */
	private String codigoDestino;
	private String codigoColeta;
	private String descricaoDestino;
	private String descricaoColeta;
	private String matricula;
	/**
	 * exigeMatricula is a plain flag; nothing in this class checks matricula or the matriculas set
	 * against it.
	 */
	private boolean exigeMatricula;
	private String titdep;
	private String norma;
	private int qtdeExames;
	private boolean cobraMaterial;
	private int codigoLayout;
	private boolean validadeGuia;
	private boolean codigoGuia;
    private boolean exigeCartaoSus;
    /**
     * The initial values from here to tabelaTipoCBHPM are overwritten: Java runs field
     * initializers before the constructor body, and the constructor calls a setter for each of
     * these fields. So qtdeColunasGuia ends up with whatever the caller passed, even 0, not 1.
     */
    private int diasValidadeGuia = 0;
    private boolean obrigaValidadeCarteira = false;
    private boolean obrigaNomePlano = false;
    private boolean obrigaUnidadeSaude = false;
    private boolean proibido = false;
    private int qtdeColunasGuia = 1;
    private boolean tabelaTipoCBHPM = false;
    /**
     * The print flags from here to imprimirTermoConsentimento are not constructor parameters, so
     * each starts true and stays true until its setter is called with false.
     */
    private boolean imprimirProtocolo = true;
    private boolean imprimirAnexo = true;
    private boolean imprimirRecibo = true;
    private boolean imprimirCapa = true;
    private boolean imprimirComprovante = true;
    private boolean imprimirAnexoCobranca = true;
    private boolean imprimirGuia = true;
    private boolean imprimirEtiquetaColeta = true;
    private boolean imprimirEtiquetaTriagem = true;
    private boolean imprimirTermoConsentimento = true;
    /**
     * The initializers from mudarDataFatura to ignorarDestinoEstacao, including the letters N, P
     * and M, are also replaced by the constructor with whatever it receives, null included for the
     * String and boxed fields.
     */
    private boolean mudarDataFatura = false;
    private boolean utilizarPrecoDiferenciado = false;
    private String indiceReajuste = "";
    private int examesPorGuia = 0;
    private String tipoPolitica = "N";
    private String bloqueioPolitica = "P";
    private String zerarPolitica = "M";
    /**
     * valorCota and valorCredito are boxed and can be null after construction; a caller that
     * assigns getValorCota() or getValorCredito() to a primitive then gets a NullPointerException
     * on unboxing.
     */
    private Integer valorCota = 0;
    private Double valorCredito = 0D;
    private boolean percentualBalcaoExames = false;
    private boolean descontoPorUsuario = false;
    private boolean gerarGuiaConvenio = false;
    private boolean ignorarColetaEstacao = false;
    private boolean ignorarDestinoEstacao = false;
    private String contato;
    private String telefone;
    private String email;
    private String cidade;
    private String uf;
    private String endereco;
    private String numeroEndereco;
    private String tipoLogradouroEndereco;
    private String observacao;
    private String faturamentoEletronico;
    private String integracaoHospital;
    private boolean apoio;
    private String tipoPessoaConvenio;
    private String ieConvenio;
    private String inscricaoMunicipalConvenio;
    /**
     * codigoCidadeConvenio and codigoCidadeCobrancaConvenio are boxed Integer, so unlike the int
     * codes they can hold null.
     */
    private Integer codigoCidadeConvenio;
    private String complementoEnderecoConvenio;
    private String codigoBairroConvenio;
    private String descricaoBairroConvenio;
    private String cepConvenio;
    private String faxConvenio;
    private String siteConvenio;
    private Integer codigoCidadeCobrancaConvenio;
    private String descricaoCidadeCobrancaConvenio;
    private String ufCidadeCobrancaConvenio;
    private String tipoLogradouroEnderecoCobrancaConvenio;
    private String enderecoCobrancaConvenio;
    private String numeroEnderecoCobrancaConvenio;
    private String complementoEnderecoCobrancaConvenio;
    private String codigoBairroEnderecoCobrancaConvenio;
    private String descricaoBairroEnderecoCobrancaConvenio;
    private String cepCobrancaConvenio;
    private String configSolicitacaoProcedimento;
    private String xmlConfigElegibilidade;
    private boolean pesquisarElegibilidade;
    private boolean solicitarTiss;
    private String configStatusAutorizacaoProcedimento;
    private boolean solicitarStatustiss;
    /**
     * Stored and returned as a plain String with no transformation in this class.
     */
    private String senhaWebConvenio;
    private boolean usarAgendamentoPolitica;
    /**
     * exigirPagamentoMinimoRequisicao and percentualPagamentoMinimoRequisicao are not constructor
     * parameters; they stay false and 0.0 until their public setters run.
     */
    private boolean exigirPagamentoMinimoRequisicao;
    private double percentualPagamentoMinimoRequisicao;
    private boolean convenioUtilizarCasasDecimais;
    /**
     * This int code is interpreted by getConvenioTipoArredondamentoPrecoRoundingMode; only 2 and 3
     * get their own modes there.
     */
    private int convenioTipoArredondamentoPreco;
    private int convenioCasasPrecoExame;	
    private String mascaraToken;
    private boolean pedirToken;
    /**
     * None of the fields from xmlConfigCancelamento to configuracaoCancelarProcedimento is a
     * constructor parameter, so they stay null or false until their setters run. isIntegracaoIPSM
     * reads configuracaoSolicitarTokenSenha, configuracaoConfirmarProcedimento and
     * configuracaoCancelarProcedimento. Their setters must therefore run before it if those
     * strings are to count.
     */
    private String xmlConfigCancelamento;
    private boolean solicitarTokenSenha;
    private String configuracaoSolicitarTokenSenha;
    private boolean confirmarProcedimento;
    private String configuracaoConfirmarProcedimento;
    private boolean cancelarProcedimento;
    private String configuracaoCancelarProcedimento;
    /**
     * Starts as an empty HashSet rather than null and is not touched by the constructor; which
     * elements count as duplicates depends on ConvenioMatriculaVO's equals and hashCode.
     */
    private Set<ConvenioMatriculaVO> matriculas = new HashSet<ConvenioMatriculaVO>();
    
	/**
	 * Takes every value by position and hands each to its setter with no validation or defaulting.
	 * Many neighbouring parameters share a type (runs of booleans, doubles and Strings), so
	 * swapping two arguments at a call site still compiles and silently stores values in the wrong
	 * fields. The parameter order also differs from the field order: percentualBalcaoMaterial
	 * comes after proibido, and tipoCalculoFatura after examesPorGuia.
	 */
	public DadosConvenios(int codigo, String fantasia,
			String razaoSocial, String cnpj, int tabela, BigDecimal ch,
			String tipoCalculo, boolean cobraExame,
			double percentualBalcao, double bonus, double acrescimo,
			double maxDesconto, String codColeta,
			String codDestino, String descColeta, String descDestino, String matricula,
			boolean exigeMatricula, String titdep, String norma,
			int qtdeExames, boolean cobraMaterial, int codigoLayout, boolean validadeGuia, boolean codigoGuia, int diasValidadeGuia, boolean proibido, 
			double percentualBalcaoMaterial, double valorMinimoRequisicao, double valorAdicionalMinimoRequisicao, int qtdeColunasGuia,
			boolean tabelaTipoCBHPM, boolean mudarDataFatura, double descontoPorte, double descontoUCO, double acrescimoPorte, double acrescimoUCO, 
            boolean obrigaValidadeCarteira, boolean obrigaNomePlano, boolean obrigaUnidadeSaude, boolean utilizarPrecoDiferenciado, 
            String indiceReajuste, int examesPorGuia, String tipoCalculoFatura, String tipoPolitica, String bloqueioPolitica, 
            String zerarPolitica, Integer valorCota, Double valorCredito, boolean percentualBalcaoExames, boolean descontoPorUsuario, boolean gerarGuiaConvenio, 
            boolean ignorarColetaEstacao, boolean ignorarDestinoEstacao, String contato, String telefone, String email, String cidade, String uf, String endereco, String numeroEndereco, String tipoLogradouroEndereco, boolean isApoio, String observacao, String faturamentoEletronico, String integracaoHospital,
            String tipoPessoaConvenio, String ieConvenio, String inscricaoMunicipalConvenio, Integer codigoCidadeConvenio, String complementoEnderecoConvenio, String codigoBairroConvenio, String descricaoBairroConvenio, String cepConvenio, String faxConvenio, String siteConvenio, Integer codigoCidadeCobrancaConvenio, String descricaoCidadeCobrancaConvenio, String ufCidadeCobrancaConvenio, String tipoLogradouroEnderecoCobrancaConvenio, String enderecoCobrancaConvenio, String numeroEnderecoCobrancaConvenio, String complementoEnderecoCobrancaConvenio, String codigoBairroEnderecoCobrancaConvenio, String descricaoBairroEnderecoCobrancaConvenio, String cepCobrancaConvenio, boolean exigeCartaoSus,
            String configSolicitacaoProcedimento, String xmlConfigElegibilidade, boolean pesquisarElegibilidade, 
            boolean solicitarTiss, String configAutorizacaoProcedimento, boolean solicitarStatustiss, String senhaWebConvenio, boolean usarAgendamentoPolitica, boolean convenioUtilizarCasasDecimais, int convenioTipoArredondamentoPreco, int convenioCasasPrecoExame, boolean pedirToken, String mascaraToken)
	{

		// Each setter only assigns its own field and none reads another, so the order of these
		// calls has no effect on the resulting state.
		setCodigo(codigo);
		setFantasia(fantasia);
		setRazaoSocial(razaoSocial);
		setCnpj(cnpj);
		setTabela(tabela);
		setCH(ch);
		setTipoCalculo(tipoCalculo);
        setTipoCalculoFatura(tipoCalculoFatura);
		setCobraExame(cobraExame);
		setPercentualBalcao(percentualBalcao);
		setPercentualBalcaoMaterial(percentualBalcaoMaterial);
		setBonus(bonus);
		setAcrescimo(acrescimo);
		setMaxDesconto(maxDesconto);
		setCodigoColeta(codColeta);
		setCodigoDestino(codDestino);
		setDescricaoColeta(descColeta);
		setDescricaoDestino(descDestino);
		setMatricula(matricula);
		setExigeMatricula(exigeMatricula);
		setTitularDep(titdep);
		setNorma(norma);
		setQtdeExames(qtdeExames);
		setCobraMaterial(cobraMaterial);
		setCodigoLayout(codigoLayout);
		setValidadeGuia(validadeGuia);
		setExigeCodigoGuia(codigoGuia);
		// The int and boolean parameters cannot be null, but String and boxed parameters such as
		// valorCota and codigoCidadeConvenio pass null straight into their fields.
		setDiasValidadeGuia(diasValidadeGuia);
		setProibido(proibido);
        setValorMinimoRequisicao(valorMinimoRequisicao);
        setValorAdicionalMinimoRequisicao(valorAdicionalMinimoRequisicao);
        setQtdeColunasGuia(qtdeColunasGuia);
        setTabelaTipoCBHPM(tabelaTipoCBHPM);
        setMudarDataFatura(mudarDataFatura);
        setDescontoPorte(descontoPorte);
        setDescontoUCO(descontoUCO);
        setAcrescimoPorte(acrescimoPorte);
        setAcrescimoUCO(acrescimoUCO);
        setObrigaValidadeCarteira(obrigaValidadeCarteira);
        setObrigaNomePlano(obrigaNomePlano);
        setObrigaUnidadeSaude(obrigaUnidadeSaude);
        setUtilizarPrecoDiferenciado(utilizarPrecoDiferenciado);
        setIndiceReajuste(indiceReajuste);
        setExamesPorGuia(examesPorGuia);
        setTipoPolitica(tipoPolitica);
        setBloqueioPolitica(bloqueioPolitica);
        setZerarPolitica(zerarPolitica);
        // Boxed values arrive here and may be null, replacing the 0 and 0D initial values.
        setValorCota(valorCota);
        setValorCredito(valorCredito);
        setPercentualBalcaoExames(percentualBalcaoExames);
        setDescontoPorUsuario(descontoPorUsuario);
        setGerarGuiaConvenio(gerarGuiaConvenio);
        setIgnorarDestinoEstacao(ignorarDestinoEstacao);
        setIgnorarColetaEstacao(ignorarColetaEstacao);
        setContato(contato);
        setTelefone(telefone);
        setEmail(email);
        setCidade(cidade);
        setUf(uf);
        setEndereco(endereco);
        setNumeroEndereco(numeroEndereco);
        setTipoLogradouroEndereco(tipoLogradouroEndereco);
        setObservacao(observacao);
        // setFatEletroncio stores the faturamentoEletronico parameter; its getter is spelled
        // getFatEletronico.
        setFatEletroncio(faturamentoEletronico);
        // setHospital stores the integracaoHospital parameter.
        setHospital(integracaoHospital);
        // isApoio is a primitive boolean here and is autoboxed for setApoio, which takes a
        // Boolean, so this call cannot unbox a null.
        setApoio(isApoio);
        setTipoPessoaConvenio(tipoPessoaConvenio);
        setIeConvenio(ieConvenio);
        setInscricaoMunicipalConvenio(inscricaoMunicipalConvenio);
        setCodigoCidadeConvenio(codigoCidadeConvenio);
        setComplementoEnderecoConvenio(complementoEnderecoConvenio);
        setCodigoBairroConvenio(codigoBairroConvenio);
        setDescricaoBairroConvenio(descricaoBairroConvenio);
        setCepConvenio(cepConvenio);  
        setFaxConvenio(faxConvenio);
        setSiteConvenio(siteConvenio);
        setCodigoCidadeCobrancaConvenio(codigoCidadeCobrancaConvenio);
        setDescricaoCidadeCobrancaConvenio(descricaoCidadeCobrancaConvenio);
        setUfCidadeCobrancaConvenio(ufCidadeCobrancaConvenio);
        setTipoLogradouroEnderecoCobrancaConvenio(tipoLogradouroEnderecoCobrancaConvenio);
        setEnderecoCobrancaConvenio(enderecoCobrancaConvenio);
        setNumeroEnderecoCobrancaConvenio(numeroEnderecoCobrancaConvenio);
        setComplementoEnderecoCobrancaConvenio(complementoEnderecoCobrancaConvenio);
        setCodigoBairroEnderecoCobrancaConvenio(codigoBairroEnderecoCobrancaConvenio);
        setDescricaoBairroEnderecoCobrancaConvenio(descricaoBairroEnderecoCobrancaConvenio);
        setCepCobrancaConvenio(cepCobrancaConvenio);
        this.setExigeCartaoSus(exigeCartaoSus);
        this.setConfigSolicitacaoProcedimento(configSolicitacaoProcedimento);
        // Stored through setConfigElegibilidade and later scanned by isIntegracaoIPSM.
        this.setConfigElegibilidade(xmlConfigElegibilidade);
        this.setPesquisarElegibilidade(pesquisarElegibilidade);
        this.setSolicitarTiss(solicitarTiss);
        // The parameter named configAutorizacaoProcedimento lands in the field
        // configStatusAutorizacaoProcedimento.
        this.setConfigStatusAutorizacaoProcedimento(configAutorizacaoProcedimento);
        this.setSolicitarStatustiss(solicitarStatustiss);
        this.setSenhaWebConvenio(senhaWebConvenio);
        this.setUsarAgendamentoPolitica(usarAgendamentoPolitica);
        // These three values are stored independently; only convenioTipoArredondamentoPreco is
        // interpreted in this class, by getConvenioTipoArredondamentoPrecoRoundingMode.
        this.setConvenioUtilizarCasasDecimais(convenioUtilizarCasasDecimais);
        this.setConvenioTipoArredondamentoPreco(convenioTipoArredondamentoPreco);
        this.setConvenioCasasPrecoExame(convenioCasasPrecoExame);
        this.setPedirToken(pedirToken);
        this.setMascaraToken(mascaraToken);
	}

    public String getDescricaoBairroEnderecoCobrancaConvenio() {
        return descricaoBairroEnderecoCobrancaConvenio;
    }

    public String getCepCobrancaConvenio() {
        return cepCobrancaConvenio;
    }

    public String getCodigoBairroEnderecoCobrancaConvenio() {
        return codigoBairroEnderecoCobrancaConvenio;
    }

    public String getComplementoEnderecoCobrancaConvenio() {
        return complementoEnderecoCobrancaConvenio;
    }

    /**
     * Private setter: like the other private setters, it is only called from the constructor, so
     * the field has a public getter but cannot be changed afterwards.
     */
    private void setDescricaoBairroEnderecoCobrancaConvenio(String descricaoBairroEnderecoCobrancaConvenio) {
        this.descricaoBairroEnderecoCobrancaConvenio = descricaoBairroEnderecoCobrancaConvenio;
    }

    private void setCepCobrancaConvenio(String cepCobrancaConvenio) {
        this.cepCobrancaConvenio = cepCobrancaConvenio;
    }

    private void setCodigoBairroEnderecoCobrancaConvenio(String codigoBairroEnderecoCobrancaConvenio) {
        this.codigoBairroEnderecoCobrancaConvenio = codigoBairroEnderecoCobrancaConvenio;
    }

    private void setComplementoEnderecoCobrancaConvenio(String complementoEnderecoCobrancaConvenio) {
        this.complementoEnderecoCobrancaConvenio = complementoEnderecoCobrancaConvenio;
    }

    private void setNumeroEnderecoCobrancaConvenio(String numeroEnderecoCobrancaConvenio) {
        this.numeroEnderecoCobrancaConvenio = numeroEnderecoCobrancaConvenio;
    }

    private void setEnderecoCobrancaConvenio(String enderecoCobrancaConvenio) {
        this.enderecoCobrancaConvenio = enderecoCobrancaConvenio;
    }

    private void setTipoLogradouroEnderecoCobrancaConvenio(String tipoLogradouroEnderecoCobrancaConvenio) {
        this.tipoLogradouroEnderecoCobrancaConvenio = tipoLogradouroEnderecoCobrancaConvenio;
    }

    private void setUfCidadeCobrancaConvenio(String ufCidadeCobrancaConvenio) {
        this.ufCidadeCobrancaConvenio = ufCidadeCobrancaConvenio;
    }

    private void setDescricaoCidadeCobrancaConvenio(String descricaoCidadeCobrancaConvenio) {
        this.descricaoCidadeCobrancaConvenio = descricaoCidadeCobrancaConvenio;
    }

    private void setCodigoCidadeCobrancaConvenio(Integer codigoCidadeCobrancaConvenio) {
        this.codigoCidadeCobrancaConvenio = codigoCidadeCobrancaConvenio;
    }

    private void setSiteConvenio(String siteConvenio) {
        this.siteConvenio = siteConvenio;
    }

    private void setFaxConvenio(String faxConvenio) {
        this.faxConvenio = faxConvenio;
    }

    private void setCepConvenio(String cepConvenio) {
        this.cepConvenio = cepConvenio;
    }

    private void setDescricaoBairroConvenio(String descricaoBairroConvenio) {
        this.descricaoBairroConvenio = descricaoBairroConvenio;
    }

    private void setCodigoBairroConvenio(String codigoBairroConvenio) {
        this.codigoBairroConvenio = codigoBairroConvenio;
    }

    private void setComplementoEnderecoConvenio(String complementoEnderecoConvenio) {
        this.complementoEnderecoConvenio = complementoEnderecoConvenio;
    }

    private void setCodigoCidadeConvenio(Integer codigoCidadeConvenio) {
        this.codigoCidadeConvenio = codigoCidadeConvenio;
    }

    private void setInscricaoMunicipalConvenio(String inscricaoMunicipalConvenio) {
        this.inscricaoMunicipalConvenio = inscricaoMunicipalConvenio;
    }

    private void setIeConvenio(String ieConvenio) {
        this.ieConvenio = ieConvenio;
    }

    private void setTipoPessoaConvenio(String tipoPessoaConvenio) {
        this.tipoPessoaConvenio = tipoPessoaConvenio;
    }

    public String getNumeroEnderecoCobrancaConvenio() {
        return numeroEnderecoCobrancaConvenio;
    }

    public String getEnderecoCobrancaConvenio() {
        return enderecoCobrancaConvenio;
    }

    public String getTipoLogradouroEnderecoCobrancaConvenio() {
        return tipoLogradouroEnderecoCobrancaConvenio;
    }

    public String getUfCidadeCobrancaConvenio() {
        return ufCidadeCobrancaConvenio;
    }

    public String getDescricaoCidadeCobrancaConvenio() {
        return descricaoCidadeCobrancaConvenio;
    }

    public Integer getCodigoCidadeCobrancaConvenio() {
        return codigoCidadeCobrancaConvenio;
    }

    public String getSiteConvenio() {
        return siteConvenio;
    }

    public String getFaxConvenio() {
        return faxConvenio;
    }

    public String getCepConvenio() {
        return cepConvenio;
    }

    public String getDescricaoBairroConvenio() {
        return descricaoBairroConvenio;
    }

    public String getCodigoBairroConvenio() {
        return codigoBairroConvenio;
    }

    public String getComplementoEnderecoConvenio() {
        return complementoEnderecoConvenio;
    }

    public Integer getCodigoCidadeConvenio() {
        return codigoCidadeConvenio;
    }

    public String getInscricaoMunicipalConvenio() {
        return inscricaoMunicipalConvenio;
    }

    public String getIeConvenio() {
        return ieConvenio;
    }

    public String getTipoPessoaConvenio() {
        return tipoPessoaConvenio;
    }

    /**
     * Unlike the private address setters, numeroEndereco, endereco and tipoLogradouroEndereco have
     * public setters and can change after construction.
     */
    public String getNumeroEndereco() {
        return numeroEndereco;
    }

    public void setNumeroEndereco(String numeroEndereco) {
        this.numeroEndereco = numeroEndereco;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public String getEndereco() {
        return endereco;
    }

    public String getTipoLogradouroEndereco() {
        return tipoLogradouroEndereco;
    }

    public void setTipoLogradouroEndereco(String tipoLogradouroEndereco) {
        this.tipoLogradouroEndereco = tipoLogradouroEndereco;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setFatEletroncio(String faturamentoEletronico) {
        this.faturamentoEletronico = faturamentoEletronico;
    }

    /**
     * Returns the value stored by setFatEletroncio.
     */
    public String getFatEletronico() {
        return faturamentoEletronico;
    }

    public void setHospital(String integracaoHospital) {
        this.integracaoHospital = integracaoHospital;
    }

    /**
     * Returns the integracaoHospital value stored by setHospital.
     */
    public String getHospital() {
        return integracaoHospital;
    }

    /**
     * Takes a boxed Boolean and unboxes it into the primitive field, so passing null throws a
     * NullPointerException and leaves apoio unchanged.
     */
    public void setApoio(Boolean isApoio) {
        this.apoio = isApoio;
    }

    public boolean getApoio() {
        return apoio;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }

    public String getCidade() {
        return cidade;
    }

    public void setUf(String uf) {
        this.uf = uf;
    }

    public String getUf() {
        return uf;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public String getContato() {
        return contato;
    }

    public void setContato(String contato) {
        this.contato = contato;
    }

    public boolean getGerarGuiaConvenio() {
        return gerarGuiaConvenio;
    }

    public void setGerarGuiaConvenio(boolean gerarGuiaConvenio) {
        this.gerarGuiaConvenio = gerarGuiaConvenio;
    }

    public boolean getDescontoPorUsuario() {
        return descontoPorUsuario;
    }

    public void setDescontoPorUsuario(boolean descontoPorUsuario) {
        this.descontoPorUsuario = descontoPorUsuario;
    }

    /**
     * Returns the percentualBalcaoExames flag under a getter name that matches neither the field
     * nor setPercentualBalcaoExames.
     */
    public boolean isPerguntarPercentualBalcaoExames() {
        return percentualBalcaoExames;
    }

    public void setPercentualBalcaoExames(boolean percentualBalcaoExames) {
        this.percentualBalcaoExames = percentualBalcaoExames;
    }

    public String getTipoPolitica() {
        return tipoPolitica;
    }

    public void setTipoPolitica(String tipoPolitica) {
        this.tipoPolitica = tipoPolitica;
    }

    public String getBloqueioPolitica() {
        return bloqueioPolitica;
    }

    public void setBloqueioPolitica(String bloqueioPolitica) {
        this.bloqueioPolitica = bloqueioPolitica;
    }

    public String getZerarPolitica() {
        return zerarPolitica;
    }

    public void setZerarPolitica(String zerarPolitica) {
        this.zerarPolitica = zerarPolitica;
    }

    public Integer getValorCota() {
        return valorCota;
    }

    public void setValorCota(Integer valorCota) {
        this.valorCota = valorCota;
    }

    public Double getValorCredito() {
        return valorCredito;
    }

    public void setValorCredito(Double valorCredito) {
        this.valorCredito = valorCredito;
    }

    public boolean isObrigaUnidadeSaude() {
        return obrigaUnidadeSaude;
    }

    public void setObrigaUnidadeSaude(boolean obrigaUnidadeSaude) {
        this.obrigaUnidadeSaude = obrigaUnidadeSaude;
    }

    public boolean isObrigaValidadeCarteira() {
        return obrigaValidadeCarteira;
    }

    public void setObrigaValidadeCarteira(boolean obrigaValidadeCarteira) {
        this.obrigaValidadeCarteira = obrigaValidadeCarteira;
    }

    public boolean isObrigaNomePlano() {
        return obrigaNomePlano;
    }

    public void setObrigaNomePlano(boolean obrigaNomePlano) {
        this.obrigaNomePlano = obrigaNomePlano;
    }

    public boolean isMudarDataFatura() {
        return mudarDataFatura;
    }

    public void setMudarDataFatura(boolean mudarDataFatura) {
        this.mudarDataFatura = mudarDataFatura;
    }

    public void setCodigo(int codigo)
	{
		this.codigo = codigo;
	}

	public void setFantasia(String fantasia)
	{
		this.fantasia = fantasia;
	}

	public void setRazaoSocial(String razaoSocial)
	{
		this.razaoSocial = razaoSocial;
	}

	public void setPosicao(int posicao)
	{
		this.posicao = posicao;
	}

	public void setTabela(int tabela)
	{
		this.tabela = tabela;
	}

	/**
	 * Stores the BigDecimal reference as given, null included.
	 */
	public void setCH(BigDecimal ch)
	{
		this.ch = ch;
	}

	public void setTipoCalculo(String tipoCalculo)
	{
		this.tipoCalculo = tipoCalculo;
	}    
    public void setTipoCalculoFatura(String tipoCalculoFatura)
    {
        this.tipoCalculoFatura = tipoCalculoFatura;
    }
    
	public void setCobraExame(boolean cobraExame)
	{
		this.cobraExame = cobraExame;
	}

	public void setPercentualBalcao(double percentualBalcao)
	{
		this.percentualBalcao = percentualBalcao;
	}

	public void setPercentualBalcaoMaterial(double percentualBalcaoMaterial)
	{
		this.percentualBalcaoMaterial = percentualBalcaoMaterial;
	}

	public void setBonus(double bonus)
	{
		this.bonus = bonus;
	}

	public void setAcrescimo(double acrescimo)
	{
		this.acrescimo = acrescimo;
	}

	public void setMaxDesconto(double maxDesconto)
	{
		this.maxDesconto = maxDesconto;
	}

	/**
	 * The parameter codigo shadows the field codigo, so the right-hand side is the argument, not
	 * this.codigo; setCodigoColeta does the same.
	 */
	public void setCodigoDestino(String codigo)
	{
		codigoDestino = codigo;
	}

	public void setDescricaoDestino(String descricao)
	{
		descricaoDestino = descricao;
	}

	public void setCodigoColeta(String codigo)
	{
		codigoColeta = codigo;
	}

	public void setDescricaoColeta(String descricao)
	{
		descricaoColeta = descricao;
	}
    
	public void setMatricula(String matricula)
	{
		this.matricula = matricula;
	}

	public void setExigeMatricula(boolean exigeMatricula)
	{
		this.exigeMatricula = exigeMatricula;
	}

	/**
	 * setTitularDep and getTitularDep use the titdep field.
	 */
	public void setTitularDep(String titdep)
	{
		this.titdep = titdep;
	}

	public void setNorma(String norma)
	{
		this.norma = norma;
	}

	public void setQtdeExames(int qtdeExames)
	{
		this.qtdeExames = qtdeExames;
	}

	public void setCobraMaterial(boolean cobraMaterial)
	{
		this.cobraMaterial = cobraMaterial;
	}

	public void setCodigoLayout(int codigoLayout)
	{
		this.codigoLayout = codigoLayout;
	}

	public void setValidadeGuia(boolean validadeGuia)
	{
		this.validadeGuia = validadeGuia;
	}

	/**
	 * setExigeCodigoGuia and getExigeCodigoGuia read and write the codigoGuia field.
	 */
	public void setExigeCodigoGuia(boolean codigoGuia)
	{
		this.codigoGuia = codigoGuia;
	}
    
    public void setExigeCartaoSus(boolean exigeCartaoSus)
    {
        this.exigeCartaoSus = exigeCartaoSus;
    }
    
    public boolean getExigeCartaoSus()
    {
        return this.exigeCartaoSus;
    }
    
	/**
	 * No check on dias; zero and negative values are stored as given.
	 */
	public void setDiasValidadeGuia(int dias)
	{
		this.diasValidadeGuia = dias;
	}

	public void setProibido(boolean proibido)
	{
		this.proibido = proibido;
	}

	/**
	 * Any double is accepted here and in setValorAdicionalMinimoRequisicao, zero and negatives
	 * included.
	 */
	public void setValorMinimoRequisicao(double valor)
	{
		valorMinimoRequisicao = valor;
	}

	public void setValorAdicionalMinimoRequisicao(double valor)
	{
		valorAdicionalMinimoRequisicao = valor;
	}
	
	public void setQtdeColunasGuia(int qtde)
	{
		qtdeColunasGuia = qtde;
	}

	public int getCodigo()
	{
		return codigo;
	}

	public String getFantasia()
	{
		return fantasia;
	}

	public String getRazaoSocial()
	{
		return razaoSocial;
	}
    
    /**
     * Returns fantasia alone, so it yields null when fantasia is null and two instances with the
     * same fantasia print alike. equals and hashCode are not overridden, so identity decides
     * equality.
     */
    @Override
    public String toString() {
        return fantasia;
    }
    
	public int getPosicao()
	{
		return posicao;
	}

	public int getTabela()
	{
		return tabela;
	}

	public BigDecimal getCH()
	{
		return ch;
	}

	public String getTipoCalculo()
	{
		return tipoCalculo;
	}
    
    public String getTipoCalculoFatura()
    {
        return tipoCalculoFatura;
    }

	public boolean getCobraExame()
	{
		return cobraExame;
	}

	public double getPercentualBalcao()
	{
		return percentualBalcao;
	}

	public double getPercentualBalcaoMaterial()
	{
		return percentualBalcaoMaterial;
	}

	public double getBonus()
	{
		return bonus;
	}

	public double getAcrescimo()
	{
		return acrescimo;
	}

	public double getMaxDesconto()
	{
		return maxDesconto;
	}

	public String getCodigoColeta()
	{
		return codigoColeta;
	}

	public String getDescricaoColeta()
	{
		return descricaoColeta;
	}

	public String getCodigoDestino()
	{
		return codigoDestino;
	}

	public String getDescricaoDestino()
	{
		return descricaoDestino;
	}

    public String getMatricula()
	{
		return matricula;
	}

	public boolean getExigeMatricula()
	{
		return exigeMatricula;
	}

	public String getTitularDep()
	{
		return titdep;
	}

	public String getNorma()
	{
		return norma;
	}

	public int getQtdeExames()
	{
		return qtdeExames;
	}

	public boolean getCobraMaterial()
	{
		return cobraMaterial;
	}

	public int getCodigoLayout()
	{
		return codigoLayout;
	}

	public boolean getValidadeGuia()
	{
		return validadeGuia;
	}

	public boolean getExigeCodigoGuia()
	{
		return codigoGuia;
	}

	public int getDiasValidadeGuia()
	{
		return diasValidadeGuia;
	}

	public boolean getProibido()
	{
		return proibido;
	}

	public double getValorMinimoRequisicao()
	{
		return valorMinimoRequisicao;
	}

	public double getValorAdicionalMinimoRequisicao()
	{
		return valorAdicionalMinimoRequisicao;
	}

	public int getQtdeColunasGuia()
	{
		return qtdeColunasGuia;
	}

	public boolean isTabelaTipoCBHPM() {
		return tabelaTipoCBHPM;
	}

	public void setTabelaTipoCBHPM(boolean tabelaTipoCBHPM) {
		this.tabelaTipoCBHPM = tabelaTipoCBHPM;
	}
	
	public boolean isImprimirProtocolo() {
		return imprimirProtocolo;
	}

	public void setImprimirProtocolo(boolean imprimirProtocolo) {
		this.imprimirProtocolo = imprimirProtocolo;
	}
	
	public boolean isImprimirAnexo() {
		return imprimirAnexo;
	}
	
    public boolean isImprimirGuia()
    {
        return imprimirGuia;
    }
    
    public boolean isImprimirEtiquetaColeta()
    {
        return imprimirEtiquetaColeta;
    }

    public boolean isImprimirEtiquetaTriagem()
    {
        return imprimirEtiquetaTriagem;
    }

    public void setImprimirGuia(boolean imprimirGuia)
    {
        this.imprimirGuia = imprimirGuia;
    }
    
    public void setImprimirEtiquetaColeta(boolean imprimirEtiquetaColeta)
    {
        this.imprimirEtiquetaColeta = imprimirEtiquetaColeta;
    }

    public void setImprimirEtiquetaTriagem(boolean imprimirEtiquetaTriagem)
    {
        this.imprimirEtiquetaTriagem = imprimirEtiquetaTriagem;
    }

    public boolean isImprimirTermoConsentimento()
    {
        return imprimirTermoConsentimento;
    }

    public void setImprimirTermoConsentimento(boolean imprimirTermoConsentimento)
    {
        this.imprimirTermoConsentimento = imprimirTermoConsentimento;
    }

    public void setImprimirAnexo(boolean imprimirAnexo) {
		this.imprimirAnexo = imprimirAnexo;
	}
	
    public boolean isImprimirAnexoCobranca() {
		return imprimirAnexoCobranca;
	}
	
    public void setImprimirAnexoCobranca(boolean imprimirAnexoCobranca) {
		this.imprimirAnexoCobranca = imprimirAnexoCobranca;
	}
    
	public boolean isImprimirRecibo() {
		return imprimirRecibo;
	}

	public void setImprimirRecibo(boolean imprimirRecibo) {
		this.imprimirRecibo = imprimirRecibo;
	}

	public boolean isImprimirCapa() {
		return imprimirCapa;
	}

	public void setImprimirCapa(boolean imprimirCapa) {
		this.imprimirCapa = imprimirCapa;
	}

	public boolean isImprimirComprovante() {
		return imprimirComprovante;
	}

	public void setImprimirComprovante(boolean imprimirComprovante) {
		this.imprimirComprovante = imprimirComprovante;
	}
	
    public double getDescontoPorte() {
        return descontoPorte;
    }

    public void setDescontoPorte(double descontoPorte) {
        this.descontoPorte = descontoPorte;
    }

    public double getDescontoUCO() {
        return descontoUCO;
    }

    public void setDescontoUCO(double descontoUCO) {
        this.descontoUCO = descontoUCO;
    }

    public double getAcrescimoPorte() {
        return acrescimoPorte;
    }

    public void setAcrescimoPorte(double acrescimoPorte) {
        this.acrescimoPorte = acrescimoPorte;
    }

    public double getAcrescimoUCO() {
        return acrescimoUCO;
    }

    public void setAcrescimoUCO(double acrescimoUCO) {
        this.acrescimoUCO = acrescimoUCO;
    }

    public String getCnpj() {
        return cnpj;
    }

    public void setCnpj(String cnpj) {
        this.cnpj = cnpj;
    }
    
    
    public boolean isUtilizarPrecoDiferenciado() {
        return utilizarPrecoDiferenciado;
    }

    public void setUtilizarPrecoDiferenciado(boolean utilizarPrecoDiferenciado) {
        this.utilizarPrecoDiferenciado = utilizarPrecoDiferenciado;
    }

    public String getIndiceReajuste() {
        return indiceReajuste;
    }

    public void setIndiceReajuste(String indiceReajuste) {
        this.indiceReajuste = indiceReajuste;
    }
    
    public int getExamesPorGuia() {
        return examesPorGuia;
    }

    public void setExamesPorGuia(int examesPorGuia) {
        this.examesPorGuia = examesPorGuia;
    }
    
    public boolean isIgnorarColetaEstacao() {
        return ignorarColetaEstacao;
    }

    public void setIgnorarColetaEstacao(boolean ignorarColetaEstacao) {
        this.ignorarColetaEstacao = ignorarColetaEstacao;
    }
    
    public boolean isIgnorarDestinoEstacao() {
        return ignorarDestinoEstacao;
    }

    public void setIgnorarDestinoEstacao(boolean ignorarDestinoEstacao) {
        this.ignorarDestinoEstacao = ignorarDestinoEstacao;
    }
    
    
    /**
     * Returns the live set, not a copy, so adding or removing through the result changes this
     * object.
     */
    public Set<ConvenioMatriculaVO> getMatriculas() {
        return matriculas;
    }

    /**
     * Keeps the caller's reference, so later changes the caller makes to that set show up here.
     * Passing null replaces the empty default, after which getMatriculas returns null.
     */
    public void setMatriculas(Set<ConvenioMatriculaVO> matriculas) {
        this.matriculas = matriculas;
    }    
	
    public String getConfigSolicitacaoProcedimento() {
		return configSolicitacaoProcedimento;
	}

	public void setConfigSolicitacaoProcedimento(
			String configSolicitacaoProcedimento) {
		this.configSolicitacaoProcedimento = configSolicitacaoProcedimento;
	}
    
	/**
	 * The getter and setter names drop the xml prefix but use the xmlConfigElegibilidade field.
	 */
	public String getConfigElegibilidade() {
		return xmlConfigElegibilidade;
	}

	public void setConfigElegibilidade(
			String xmlConfigElegibilidade) {
		this.xmlConfigElegibilidade = xmlConfigElegibilidade;
	}
	
	/**
	 * pesquisarElegibilidade, solicitarTiss and solicitarStatustiss are stored independently of
	 * the configuration strings; nothing here requires a configuration when a switch is on.
	 */
	public boolean isPesquisarElegibilidade() {
		return pesquisarElegibilidade;
	}

	public void setPesquisarElegibilidade(boolean pesquisarElegibilidade) {
		this.pesquisarElegibilidade = pesquisarElegibilidade;
	}
	
	public boolean isSolicitarTiss() {
		return solicitarTiss;
	}

	public void setSolicitarTiss(boolean solicitarTiss) {
		this.solicitarTiss = solicitarTiss;
	}
	
	public String getConfigStatusAutorizacaoProcedimento() {
		return configStatusAutorizacaoProcedimento;
	}

	public void setConfigStatusAutorizacaoProcedimento(
			String configStatusAutorizacaoProcedimento) {
		this.configStatusAutorizacaoProcedimento = configStatusAutorizacaoProcedimento;
	}
	
	public boolean isSolicitarStatustiss() {
		return solicitarStatustiss;
	}

	public void setSolicitarStatustiss(boolean solicitarStatustiss) {
		this.solicitarStatustiss = solicitarStatustiss;
	}
    
	public String getSenhaWebConvenio() {
		return senhaWebConvenio;
	}

	public void setSenhaWebConvenio(String senhaWebConvenio) {
		this.senhaWebConvenio = senhaWebConvenio;
	}
    
	public boolean isUsarAgendamentoPolitica() {
		return usarAgendamentoPolitica;
	}

	public void setUsarAgendamentoPolitica(boolean usarAgendamentoPolitica) {
		this.usarAgendamentoPolitica = usarAgendamentoPolitica;
	}
	
	public boolean isExigirPagamentoMinimoRequisicao()
	{
		return exigirPagamentoMinimoRequisicao;
	}
	
	public void setExigirPagamentoMinimoRequisicao(boolean exigirPagamentoMinimoRequisicao)
	{
		this.exigirPagamentoMinimoRequisicao = exigirPagamentoMinimoRequisicao;
	}
	
	/**
	 * Any double is kept, negatives included; the field stays 0.0 unless this setter's partner
	 * below is called.
	 */
	public double getPercentualPagamentoMinimoRequisicao()
	{
		return percentualPagamentoMinimoRequisicao;
	}
	
	public void setPercentualPagamentoMinimoRequisicao(double percentualPagamentoMinimoRequisicao)
	{
		this.percentualPagamentoMinimoRequisicao = percentualPagamentoMinimoRequisicao;
	}

	public void setConvenioUtilizarCasasDecimais(boolean convenioUtilizarCasasDecimais)
	{
		this.convenioUtilizarCasasDecimais = convenioUtilizarCasasDecimais;
	}
	
	public boolean getConvenioUtilizarCasasDecimais()
	{
		return convenioUtilizarCasasDecimais;
	}

	public void setConvenioTipoArredondamentoPreco(int convenioTipoArredondamentoPreco)
	{
		this.convenioTipoArredondamentoPreco = convenioTipoArredondamentoPreco;
	}
	
	public int getConvenioTipoArredondamentoPreco()
	{
		return convenioTipoArredondamentoPreco;
	}
	
	public void setConvenioCasasPrecoExame(int convenioCasasPrecoExame)
	{
		this.convenioCasasPrecoExame = convenioCasasPrecoExame;
	}
	
	public int getConvenioCasasPrecoExame()
	{
		return convenioCasasPrecoExame;
	}
	
	public void setMascaraToken(String mascaraToken) {
		this.mascaraToken = mascaraToken;
	}

	public String getMascaraToken() {
		return mascaraToken;
	}

	/**
	 * pedirToken and mascaraToken are independent; setting one leaves the other unchanged.
	 */
	public boolean getPedirToken() {
		return pedirToken;
	}

	public void setPedirToken(boolean pedirToken) {
		this.pedirToken = pedirToken;
	}
	
	/**
	 * Filled only through this setter; isIntegracaoIPSM does not read this field.
	 */
	public String getXmlConfigCancelamento() {
		return xmlConfigCancelamento;
	}

	public void setXmlConfigCancelamento(String xmlConfigCancelamento) {
		this.xmlConfigCancelamento = xmlConfigCancelamento;
	}	
	
	/**
	 * Read by isIntegracaoIPSM; it is null until setConfiguracaoSolicitarTokenSenha runs.
	 */
	public String getConfiguracaoSolicitarTokenSenha(){
		return configuracaoSolicitarTokenSenha;
	}
	
    public boolean isSolicitarTokenSenha() {
		return solicitarTokenSenha;
	}
    
    public boolean isConfirmarProcedimento() {
		return confirmarProcedimento;
	}
	
	public String getConfiguracaoConfirmarProcedimento(){
		return configuracaoConfirmarProcedimento;
	}

	public boolean isCancelarProcedimento() {
		return cancelarProcedimento;
	}
	
	public String getConfiguracaoCancelarProcedimento(){
		return configuracaoCancelarProcedimento;
	}
		
	public void setCancelarProcedimento(boolean cancelarProcedimento) {
		this.cancelarProcedimento = cancelarProcedimento;
	}

	public void setConfiguracaoCancelarProcedimento(
			String configuracaoCancelarProcedimento) {
		this.configuracaoCancelarProcedimento = configuracaoCancelarProcedimento;
	}

	public void setConfiguracaoConfirmarProcedimento(
			String configuracaoConfirmarProcedimento) {
		this.configuracaoConfirmarProcedimento = configuracaoConfirmarProcedimento;
	}

	public void setConfiguracaoSolicitarTokenSenha(
			String configuracaoSolicitarTokenSenha) {
		this.configuracaoSolicitarTokenSenha = configuracaoSolicitarTokenSenha;
	}

	public void setConfirmarProcedimento(
			boolean confirmarProcedimento) {
		this.confirmarProcedimento = confirmarProcedimento;
	}

	public void setSolicitarTokenSenha(boolean solicitarTokenSenha) {
		this.solicitarTokenSenha = solicitarTokenSenha;
	}
	
	/**
	 * Maps the stored int code to a RoundingMode: 2 gives HALF_DOWN, 3 gives DOWN, and any other
	 * value gives HALF_UP. Worked at two decimals with 2.345: HALF_UP gives 2.35, while HALF_DOWN
	 * and DOWN give 2.34. With 2.349, HALF_UP and HALF_DOWN give 2.35 while DOWN gives 2.34.
	 */
	public RoundingMode getConvenioTipoArredondamentoPrecoRoundingMode()
	{
		RoundingMode rm;
		
		switch(convenioTipoArredondamentoPreco)
		{
			case 2:
				rm = RoundingMode.HALF_DOWN;
				break;
			case 3:
				rm = RoundingMode.DOWN;
				break;
			// The default branch covers 0, 1, negatives and any code above 3, so the method always
			// returns a non-null mode and never throws.
			default:
				rm = RoundingMode.HALF_UP;
		}
		
		return rm;
	}
	
	/**
	 * Checks six configuration strings for the tag built from
	 * Operadoras.OPERADORA_IPSM.getCodigo(), wrapped as <operadora>…</operadora>. The order is
	 * configuracaoSolicitarTokenSenha, configuracaoConfirmarProcedimento,
	 * configSolicitacaoProcedimento, configStatusAutorizacaoProcedimento, xmlConfigElegibilidade,
	 * then configuracaoCancelarProcedimento, and it returns true at the first match.
	 */
	public boolean isIntegracaoIPSM()
	{
	    // Each test calls StringUtil.isEmpty first and reaches contains only when that reports
	    // non-empty, and the || chain stops at the first true. This is a plain substring search,
	    // not XML parsing, so only the exact text counts: a tag written with spaces or attributes
	    // inside it does not match, while the exact tag anywhere in the string does.
	    return (!StringUtil.isEmpty(this.configuracaoSolicitarTokenSenha) && this.configuracaoSolicitarTokenSenha.contains("<operadora>" + Operadoras.OPERADORA_IPSM.getCodigo() + "</operadora>")) || 
	            (!StringUtil.isEmpty(this.configuracaoConfirmarProcedimento) && this.configuracaoConfirmarProcedimento.contains("<operadora>" + Operadoras.OPERADORA_IPSM.getCodigo() + "</operadora>")) ||
	            (!StringUtil.isEmpty(this.configSolicitacaoProcedimento) && this.configSolicitacaoProcedimento.contains("<operadora>" + Operadoras.OPERADORA_IPSM.getCodigo() + "</operadora>")) ||
	            (!StringUtil.isEmpty(this.configStatusAutorizacaoProcedimento) && this.configStatusAutorizacaoProcedimento.contains("<operadora>" + Operadoras.OPERADORA_IPSM.getCodigo() + "</operadora>")) ||
	            (!StringUtil.isEmpty(this.xmlConfigElegibilidade) && this.xmlConfigElegibilidade.contains("<operadora>" + Operadoras.OPERADORA_IPSM.getCodigo() + "</operadora>")) ||
	            (!StringUtil.isEmpty(this.configuracaoCancelarProcedimento) && this.configuracaoCancelarProcedimento.contains("<operadora>" + Operadoras.OPERADORA_IPSM.getCodigo() + "</operadora>"));	            
	}
}
