/*
 * Maps one row of filiais_postocoleta to typed fields through DataBaseField column names, with
 * fil_codigo as the single primary key. Every setter stores the value and then passes its own
 * field name to addCampoAlterado, so the inherited changed-field set gains each field written, in
 * first-write order, whether or not the value differs. The nullable Boolean flags read back as
 * primitive booleans that treat null as false. toVO copies only a small subset of the columns into
 * a FilialVO.
 */
package evtevex.model.bean.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.BairroVO;
import evtevex.model.vo.cadastro.auxiliares.CidadeVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

/**
 * Filial (posto de coleta) com os dados de endereco e de emissao da NFS-e.
 * Os campos logicos nulos no banco sao lidos como false, como no FilialDao.
 */
@DataBaseTable("filiais_postocoleta")
public class FilialBean extends AbstractThreadBean {

	/**
	 * This is the only primary key and it has no DataBaseForeignKey, so getFieldPrimaryKey returns
	 * fil_codigo and getValorPrimaryKey returns this value. While it is null,
	 * isChavesPrimariasNaoPreenchidas reports true.
	 */
	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private Integer codigo;

	@DataBaseField("fil_descricao")
	private String descricao;

	@DataBaseField("fil_razaosocial")
	private String razaoSocial;

	@DataBaseField("fil_cnpj")
	private String cnpj;

	@DataBaseField("fil_cnes")
	private String cnes;

	@DataBaseField("fil_endereco")
	private String endereco;

	@DataBaseField("fil_complemento")
	private String complemento;

	/**
	 * Foreign keys are held as whole VO objects rather than bare codes. These two fields are
	 * foreign keys but not primary keys, so none of the inherited primary-key helpers read them.
	 */
	@DataBaseField("bai_codigo")
	@DataBaseForeignKey
	private BairroVO bairro;

	@DataBaseField("cid_codigo")
	@DataBaseForeignKey
	private CidadeVO cidade;

	@DataBaseField("fil_cep")
	private String cep;

	@DataBaseField("fil_fone")
	private String fone;

	@DataBaseField("fil_fax")
	private String fax;

	@DataBaseField("fil_inscricaomunicipal")
	private String inscricaoMunicipal;

	@DataBaseField("fil_cnae")
	private String codigoCnae;

	@DataBaseField("fil_regimetributacao")
	private String regimeEspecialTributacao;

	/**
	 * The flags from here on are Boolean, so each can hold true, false or null. Setters store null
	 * as given, while the getters collapse it to false.
	 */
	@DataBaseField("fil_simplesnacional")
	private Boolean optanteSimplesNacional;

	@DataBaseField("fil_incentivocultural")
	private Boolean incentivadorCultural;

	@DataBaseField("fil_incentivofiscal")
	private Boolean incentivoFiscal;

	@DataBaseField("fil_padraolayoutnfse")
	private Integer padraoLayoutNFSe;

	@DataBaseField("fil_emailnfse")
	private Boolean emailNFSe;

	@DataBaseField("fil_webpdf")
	private Boolean enviarPDFWeb;

	@DataBaseField("fil_webstandalone")
	private Boolean resultadoStandalone;

	@DataBaseField("fil_perguntas")
	private String perguntas;

	@DataBaseField("fil_configsaolucas")
	private String configSaoLucas;

	public Integer getCodigo() {
		return codigo;
	}

	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
		// The string must equal the Java field name exactly. addCampoAlterado looks it up with
		// getDeclaredField up the class hierarchy and silently records nothing when no field
		// matches, so renaming a field without updating this literal drops it from the changed
		// set. Setting the same field twice keeps a single entry.
		this.addCampoAlterado("codigo");
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
		this.addCampoAlterado("descricao");
	}

	public String getRazaoSocial() {
		return razaoSocial;
	}

	public void setRazaoSocial(String razaoSocial) {
		this.razaoSocial = razaoSocial;
		this.addCampoAlterado("razaoSocial");
	}

	public String getCnpj() {
		return cnpj;
	}

	public void setCnpj(String cnpj) {
		this.cnpj = cnpj;
		this.addCampoAlterado("cnpj");
	}

	public String getCnes() {
		return cnes;
	}

	public void setCnes(String cnes) {
		this.cnes = cnes;
		this.addCampoAlterado("cnes");
	}

	public String getEndereco() {
		return endereco;
	}

	public void setEndereco(String endereco) {
		this.endereco = endereco;
		this.addCampoAlterado("endereco");
	}

	public String getComplemento() {
		return complemento;
	}

	public void setComplemento(String complemento) {
		this.complemento = complemento;
		this.addCampoAlterado("complemento");
	}

	public BairroVO getBairro() {
		return bairro;
	}

	public void setBairro(BairroVO bairro) {
		this.bairro = bairro;
		this.addCampoAlterado("bairro");
	}

	public CidadeVO getCidade() {
		return cidade;
	}

	public void setCidade(CidadeVO cidade) {
		this.cidade = cidade;
		this.addCampoAlterado("cidade");
	}

	public String getCep() {
		return cep;
	}

	public void setCep(String cep) {
		this.cep = cep;
		this.addCampoAlterado("cep");
	}

	public String getFone() {
		return fone;
	}

	public void setFone(String fone) {
		this.fone = fone;
		this.addCampoAlterado("fone");
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
		this.addCampoAlterado("fax");
	}

	public String getInscricaoMunicipal() {
		return inscricaoMunicipal;
	}

	public void setInscricaoMunicipal(String inscricaoMunicipal) {
		this.inscricaoMunicipal = inscricaoMunicipal;
		this.addCampoAlterado("inscricaoMunicipal");
	}

	public String getCodigoCnae() {
		return codigoCnae;
	}

	public void setCodigoCnae(String codigoCnae) {
		this.codigoCnae = codigoCnae;
		this.addCampoAlterado("codigoCnae");
	}

	public String getRegimeEspecialTributacao() {
		return regimeEspecialTributacao;
	}

	public void setRegimeEspecialTributacao(String regimeEspecialTributacao) {
		this.regimeEspecialTributacao = regimeEspecialTributacao;
		this.addCampoAlterado("regimeEspecialTributacao");
	}

	public boolean getOptanteSimplesNacional() {
		// Boolean.TRUE.equals gives true only for a stored TRUE. Both null and FALSE give false,
		// and no unboxing NullPointerException can arise.
		return Boolean.TRUE.equals(optanteSimplesNacional);
	}

	public void setOptanteSimplesNacional(Boolean optanteSimplesNacional) {
		this.optanteSimplesNacional = optanteSimplesNacional;
		this.addCampoAlterado("optanteSimplesNacional");
	}

	public boolean getIncentivadorCultural() {
		return Boolean.TRUE.equals(incentivadorCultural);
	}

	public void setIncentivadorCultural(Boolean incentivadorCultural) {
		this.incentivadorCultural = incentivadorCultural;
		this.addCampoAlterado("incentivadorCultural");
	}

	public boolean getIncentivoFiscal() {
		return Boolean.TRUE.equals(incentivoFiscal);
	}

	public void setIncentivoFiscal(Boolean incentivoFiscal) {
		this.incentivoFiscal = incentivoFiscal;
		this.addCampoAlterado("incentivoFiscal");
	}

	public Integer getPadraoLayoutNFSe() {
		return padraoLayoutNFSe;
	}

	public void setPadraoLayoutNFSe(Integer padraoLayoutNFSe) {
		this.padraoLayoutNFSe = padraoLayoutNFSe;
		this.addCampoAlterado("padraoLayoutNFSe");
	}

	public boolean getEmailNFSe() {
		return Boolean.TRUE.equals(emailNFSe);
	}

	public void setEmailNFSe(Boolean emailNFSe) {
		this.emailNFSe = emailNFSe;
		this.addCampoAlterado("emailNFSe");
	}

	public boolean getEnviarPDFWeb() {
		return Boolean.TRUE.equals(enviarPDFWeb);
	}

	public void setEnviarPDFWeb(Boolean enviarPDFWeb) {
		this.enviarPDFWeb = enviarPDFWeb;
		this.addCampoAlterado("enviarPDFWeb");
	}

	/**
	 * Unlike the other flag getters this one uses the is prefix, but the null-to-false rule is the
	 * same.
	 */
	public boolean isResultadoStandalone() {
		return Boolean.TRUE.equals(resultadoStandalone);
	}

	public void setResultadoStandalone(Boolean resultadoStandalone) {
		this.resultadoStandalone = resultadoStandalone;
		this.addCampoAlterado("resultadoStandalone");
	}

	public String getPerguntas() {
		return perguntas;
	}

	public void setPerguntas(String perguntas) {
		this.perguntas = perguntas;
		this.addCampoAlterado("perguntas");
	}

	public String getConfigSaoLucas() {
		return configSaoLucas;
	}

	public void setConfigSaoLucas(String configSaoLucas) {
		this.configSaoLucas = configSaoLucas;
		this.addCampoAlterado("configSaoLucas");
	}

	@Override
	public AbstractThreadBean toVO() {
		// The VO gets only code, description, CNPJ, CNES and the Simples Nacional flag. Corporate
		// name, address, district, city, contact data and the NFS-e settings are not set on it.
		FilialVO vo = new FilialVO();
		vo.setCodigo(codigo);
		vo.setDescricao(descricao);
		vo.setCnpj(cnpj);
		vo.setCnes(cnes);
		// Hands over the raw field, which can be null, rather than the false that
		// getOptanteSimplesNacional would give.
		vo.setSimplesNacional(optanteSimplesNacional);
		return vo;
	}
}
