/*
 * Holds one row of the convenios table as a mutable bean, with each column bound to a field
 * through the DataBaseField annotations from evtevex.model.utils. A row is keyed by filial plus
 * codigo. Related rows are held as whole value objects rather than raw codes: the branch, stock
 * cell, destination, neighbourhood, city and collection. Beyond plain getters and setters, the
 * class defines its own identity. equals and hashCode use filial and codigo, compareTo orders by
 * codigo alone, and toString shows the fantasia name.
 */
package evtevex.model.vo.cadastro;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMultipleKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.BairroVO;
import evtevex.model.vo.cadastro.auxiliares.CidadeVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.estoque.CelulaEstoqueVO;

import java.io.Serializable;

@DataBaseTable("convenios")
public class ConvenioVO extends AbstractThreadVO implements Comparable, Serializable {

  /**
   * Unlike every mapped field, this carries FieldTransient and no DataBaseField column name, so it
   * stays apart from the table columns while still versioning the Serializable form.
   */
  @FieldTransient
  private static final long serialVersionUID = 8484828621649428065L;

  /**
   * First half of the composite key, together with codigo. It is the only key part also marked
   * DataBaseFieldNotNull, and it is stored through the fil_codigo column as a FilialVO object.
   */
  @DataBaseField("fil_codigo")
  @DataBasePrimaryKey
  @DataBaseFieldNotNull
  @DataBaseForeignKey
  private FilialVO filial;
  /**
   * Second key part. It is not marked DataBaseFieldNotNull, but compareTo dereferences it
   * directly, so sorting a record whose codigo is still null throws.
   */
  @DataBaseField("con_codigo")
  @DataBasePrimaryKey
  private Integer codigo;
  @DataBaseField("con_fantasia")
  private String fantasia;
  @DataBaseField("con_cnpjcpf")
  private String cnpj;
  @DataBaseField("con_cnpjintegralimposto")
  private Boolean cnpjIntegralImposto;
  @DataBaseField("cel_codigo")
  @DataBaseForeignKey
  private CelulaEstoqueVO celulaEstoque;
  @DataBaseField("con_tipopessoa")
  private String tipoPessoa;
  @DataBaseField("con_labapoio")
  private Boolean labApoio;
  @DataBaseField("con_ordemfatura")
  private String ordemFatura;
  @DataBaseField("con_imprimircomprovante")
  private Boolean imprimirComprovante;
  @DataBaseField("con_imprimircapa")
  private Boolean imprimirCapa;
  @DataBaseField("con_imprimiranexo")
  private Boolean imprimirAnexo;
  @DataBaseField("con_imprimirrecibo")
  private Boolean imprimirRecibo;
  @DataBaseField("con_imprimiretqcoleta")
  private Boolean imprimirEtiquetaColeta;
  @DataBaseField("con_imprimiretqtriagem")
  private Boolean imprimirEtiquetaTriagem;
  @DataBaseField("con_imprimirtermo")
  private Boolean imprimirTermoConsentimento;
  @DataBaseField("con_filiaisproibidas")
  private String filiaisProibidas;
  /**
   * The only field here that carries DataBaseMultipleKey, in addition to being a foreign key on
   * des_codigo.
   */
  @DataBaseField("des_codigo")
  @DataBaseForeignKey
  @DataBaseMultipleKey
  private DestinoVO destino;
  /**
   * Both bairro and cidade map to a column, but neither carries DataBaseForeignKey, unlike filial,
   * celulaEstoque, destino and coleta.
   */
  @DataBaseField("bai_codigo")
  private BairroVO bairro;
  @DataBaseField("cid_codigo")
  private CidadeVO cidade;
  @DataBaseField("con_cep")
  private String cep;
  @DataBaseField("con_fone")
  private String fone;
  @DataBaseField("con_email1")
  private String email;
  @DataBaseField("con_endereco")
  private String endereco;
  @DataBaseField("con_endcobranca")
  private String enderecoCobranca;
  @DataBaseField("con_fax")
  private String fax;
  @DataBaseField("con_inscrest")
  private String inscricaoEstadual;
  @DataBaseField("con_inscmunic")
  private String inscricaoMunicipal;
  @DataBaseField("con_razao")
  private String razaoSocial;
  @DataBaseField("con_contato")
  private String nomeContato;
  @DataBaseField("con_numeroendereco")
  private String numeroEndereco;
  @DataBaseField("con_codigoans")
  private String codigoAns;
  /**
   * Carries no DataBaseField annotation, so it has no column name here. Its value comes only from
   * setPercValorMinimoRequisicao.
   */
  private Double percValorMinimoRequisicao;
  @DataBaseField("con_integracaohospital")
  private String integracaoHospital;
  @DataBaseField("col_codigo")
  @DataBaseForeignKey
  private ColetaVO coleta;
  @DataBaseField("con_valorch")
  private Double valorCh;
  @DataBaseField("con_percpgto")
  private Double percentualPagamento;

  public String getNomeContato() {
    return nomeContato;
  }

  public String getNumeroEndereco () {
    return numeroEndereco;
  }

  public void setNumeroEndereco (String pNumeroEndereco) {
    this.numeroEndereco = pNumeroEndereco;
  }


  public void setNomeContato(String nomeContato) {
    this.nomeContato = nomeContato;
  }

  public void setDestino(DestinoVO destino) {
    this.destino = destino;
  }

  public DestinoVO getDestino() {
    return destino;
  }

  public String getRazaoSocial() {
    return this.razaoSocial;
  }

  public void setRazaoSocial(String razaoSocial) {
    this.razaoSocial = razaoSocial;
  }

  public String getFiliaisProibidas() {
    return this.filiaisProibidas;
  }

  public void setFiliaisProibidas(String filiaisProibidas) {
    this.filiaisProibidas = filiaisProibidas;
  }

  public Boolean getImprimirEtiquetaColeta() {
    return this.imprimirEtiquetaColeta;
  }

  public void setImprimirEtiquetaColeta(Boolean imprimirEtiquetaColeta) {
    this.imprimirEtiquetaColeta = imprimirEtiquetaColeta;
  }

  public Boolean getImprimirEtiquetaTriagem() {
    return this.imprimirEtiquetaTriagem;
  }

  public void setImprimirEtiquetaTriagem(Boolean imprimirEtiquetaTriagem) {
    this.imprimirEtiquetaTriagem = imprimirEtiquetaTriagem;
  }

  public Boolean getImprimirCapa() {
    return this.imprimirCapa;
  }

  public void setImprimirCapa(Boolean imprimirCapa) {
    this.imprimirCapa = imprimirCapa;
  }

  public Boolean getImprimirAnexo() {
    return this.imprimirAnexo;
  }

  public void setImprimirAnexo(Boolean imprimirAnexo) {
    this.imprimirAnexo = imprimirAnexo;
  }

  public Boolean getImprimirRecibo() {
    return this.imprimirRecibo;
  }

  public void setImprimirRecibo(Boolean imprimirRecibo) {
    this.imprimirRecibo = imprimirRecibo;
  }

  public Boolean getImprimirComprovante() {
    return this.imprimirComprovante;
  }

  public void setImprimirComprovante(Boolean imprimirComprovante) {
    this.imprimirComprovante = imprimirComprovante;
  }

  public Boolean getImprimirTermoConsentimento() {
    return this.imprimirTermoConsentimento;
  }

  public void setImprimirTermoConsentimento(Boolean imprimirTermoConsentimento) {
    this.imprimirTermoConsentimento = imprimirTermoConsentimento;
  }

  public String getOrdemFatura() {
    return ordemFatura;
  }

  public void setOrdemFatura(String ordemFatura) {
    this.ordemFatura = ordemFatura;
  }

  public void setLabApoio(Boolean labApoio) {
    this.labApoio = labApoio;
  }

  public Boolean getLabApoio() {
    return this.labApoio;
  }

  public void setTipoPessoa(String tipoPessoa) {
    this.tipoPessoa = tipoPessoa;
  }

  public String getTipoPessoa() {
    return this.tipoPessoa;
  }

  public FilialVO getFilial() {
    return filial;
  }

  public void setFilial(FilialVO filial) {
    this.filial = filial;
  }

  public Integer getCodigo() {
    return codigo;
  }

  public void setCodigo(Integer codigo) {
    this.codigo = codigo;
  }

  public String getFantasia() {
    return fantasia;
  }

  public void setFantasia(String fantasia) {
    this.fantasia = fantasia;
  }

  public String getCnpj() {
    return cnpj;
  }

  public void setCnpj(String cnpj) {
    this.cnpj = cnpj;
  }

  public Boolean getCnpjIntegralImposto() {
    return cnpjIntegralImposto;
  }

  public void setCnpjIntegralImposto(Boolean cnpjIntegralImposto) {
    this.cnpjIntegralImposto = cnpjIntegralImposto;
  }

  public CelulaEstoqueVO getCelulaEstoque() {
    return celulaEstoque;
  }

  public void setCelulaEstoque(CelulaEstoqueVO celulaEstoque) {
    this.celulaEstoque = celulaEstoque;
  }

  public BairroVO getBairro() {
    return bairro;
  }

  public void setBairro(BairroVO bairro) {
    this.bairro = bairro;
  }

  public CidadeVO getCidade() {
    return cidade;
  }

  public void setCidade(CidadeVO cidade) {
    this.cidade = cidade;
  }

  public String getCep() {
    return cep;
  }

  public void setCep(String cep) {
    this.cep = cep;
  }

  public String getFone() {
    return fone;
  }

  public void setFone(String fone) {
    this.fone = fone;
  }

  public String getEmail() {
    return email;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public String getEndereco() {
    return endereco;
  }

  public void setEndereco(String endereco) {
    this.endereco = endereco;
  }

  public void setFax(String fax) {
    this.fax = fax;
  }

  public String getFax() {
    return fax;
  }

  public String getEnderecoCobranca() {
    return enderecoCobranca;
  }

  public void setEnderecoCobranca(String enderecoCobranca) {
    this.enderecoCobranca = enderecoCobranca;
  }

  public String getInscricaoEstadual() {
    return this.inscricaoEstadual;
  }

  public void setInscricaoEstadual(String inscricaoEstadual) {
    this.inscricaoEstadual = inscricaoEstadual;
  }

  public String getInscricaoMunicipal() {
    return this.inscricaoMunicipal;
  }

  public void setInscricaoMunicipal(String inscricaoMunicipal) {
    this.inscricaoMunicipal = inscricaoMunicipal;
  }

  public Double getPercValorMinimoRequisicao() {
    return percValorMinimoRequisicao;
  }

  public void setPercValorMinimoRequisicao(Double percValorMinimoRequisicao) {
    this.percValorMinimoRequisicao = percValorMinimoRequisicao;
  }

  public String getIntegracaoHospital() {
    return integracaoHospital;
  }

  public void setIntegracaoHospital(String integracaoHospital) {
    this.integracaoHospital = integracaoHospital;
  }

  /**
   * Orders by codigo only. For example, codigo 3 against 7 gives a negative result. filial is
   * ignored, so records with the same codigo in different branches compare as 0 even though equals
   * treats them as different. A non-ConvenioVO argument fails the cast, and a null codigo on
   * either side throws.
   */
  public int compareTo(Object o) {
    return this.codigo.compareTo(((ConvenioVO) o).getCodigo());
  }

  /**
   * Returns the fantasia name as is, so a record without one prints as null.
   */
  @Override
  public String toString() {
    return this.fantasia;
  }

  public ColetaVO getColeta() {
    return coleta;
  }

  public void setColeta(ColetaVO coleta) {
    this.coleta = coleta;
  }

  public Double getValorCh() {
    return valorCh;
  }

  public void setValorCh(Double valorCh) {
    this.valorCh = valorCh;
  }

  public Double getPercentualPagamento() {
    return this.percentualPagamento;
  }

  public void setPercentualPagamento(Double percentualPagamento) {
    this.percentualPagamento = percentualPagamento;
  }

  public String getCodigoAns () {
    return codigoAns;
  }

  public void setCodigoAns (String pCodigoAns) {
    codigoAns = pCodigoAns;
  }


  /**
   * Mixes the same two fields equals compares, so equal records hash alike. Example: with codigo 5
   * and filial null, result becomes 31*1+5 = 36, then 31*36+0 = 1116.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((this.codigo == null) ? 0 : this.codigo.hashCode());
    result = prime * result + ((this.filial == null) ? 0 : this.filial.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Requires the exact same runtime class, so an instance of a subclass never equals a plain
    // ConvenioVO, even with matching keys.
    if (this.getClass() != obj.getClass())
      return false;
    ConvenioVO other = (ConvenioVO)obj;
    // Treats two null codigo values as equal and a null against a non-null as different, with no
    // NullPointerException.
    if (this.codigo == null) {
      if (other.codigo != null)
        return false;
    } else if (!this.codigo.equals(other.codigo))
      return false;
    // Branch equality is delegated to FilialVO.equals, so whether two branch objects match is
    // decided by that class.
    if (this.filial == null) {
      if (other.filial != null)
        return false;
    } else if (!this.filial.equals(other.filial))
      return false;
    return true;
  }

}
