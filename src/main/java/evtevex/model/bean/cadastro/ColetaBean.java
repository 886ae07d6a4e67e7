/*
 * Maps table coletas: a record keyed by branch and text code col_codigo, with a required
 * description, address columns, a city and a neighbourhood referenced by VO, commission and
 * discount values, and a marcarExterno flag. It also holds a set of TaxaColetaVO marked
 * FieldTransient beside the mapped columns. Every column setter records the field's name through
 * addCampoAlterado. toVO passes branch, code, description and marcarExterno to a new ColetaVO.
 */
package evtevex.model.bean.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.cadastro.ColetaVO;
import evtevex.model.vo.cadastro.TaxaColetaVO;
import evtevex.model.vo.cadastro.auxiliares.BairroVO;
import evtevex.model.vo.cadastro.auxiliares.CidadeVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

import java.util.HashSet;
import java.util.Set;

@DataBaseTable("coletas")
public class ColetaBean extends AbstractThreadBean  {

	@DataBaseField("fil_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@DataBaseForeignKey
	private FilialVO filial;
	
	@DataBaseField("col_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private String codigo;
	
	/**
	 * Besides the key columns, descricao is the only field here marked not-null.
	 */
	@DataBaseField("col_descricao")
	@DataBaseFieldNotNull
	private String descricao;
	
	@DataBaseField("cid_codigo")
	@DataBaseForeignKey
	private CidadeVO cidade;
	
	@DataBaseField("col_cep")
	private String cep;
	
	@DataBaseField("col_complemento")
	private String complemento;
	
	@DataBaseField("col_endereco")
	private String endereco;
	
	@DataBaseField("col_fone")
	private String fone;
	
	@DataBaseField("bai_codigo")
	@DataBaseForeignKey
	private BairroVO bairro;
	
	/**
	 * comissao and desconto are boxed Doubles, so an unset value is null rather than 0.0.
	 * Arithmetic that unboxes them throws NullPointerException while they are null.
	 */
	@DataBaseField("col_comissao")
	private Double comissao;
	
	@DataBaseField("col_descontoproducao")
	private Double desconto;
	
	@DataBaseField("col_marcarexterno")
	private Boolean marcarExterno;
	
	/**
	 * The set starts as an empty HashSet, so getTaxaColetaVOs returns an empty set, not null,
	 * until setTaxaColetaVOs replaces it.
	 */
	@FieldTransient
	private Set<TaxaColetaVO> taxaColetaVOs = new HashSet<TaxaColetaVO>();

	public Set<TaxaColetaVO> getTaxaColetaVOs() {
		return taxaColetaVOs;
	}

	/**
	 * Stores the caller's set reference without copying it, so later changes the caller makes to
	 * that set show here. No change is recorded through addCampoAlterado.
	 */
	public void setTaxaColetaVOs(Set<TaxaColetaVO> taxaColetaVOs) {
		this.taxaColetaVOs = taxaColetaVOs;
	}

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
		this.addCampoAlterado("filial");
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
		this.addCampoAlterado("codigo");
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
		this.addCampoAlterado("descricao");
	}

	/**
	 * The accessors are named getCidColeta and setCidColeta while the field is cidade;
	 * setCidColeta records "cidade", the field's name.
	 */
	public CidadeVO getCidColeta() {
		return cidade;
	}

	public void setCidColeta(CidadeVO cidade) {
		this.cidade = cidade;
		this.addCampoAlterado("cidade");
	}

	/**
	 * The getter is getCepColeta but the setter is setCep; both use the field cep.
	 */
	public String getCepColeta() {
		return cep;
	}

	public void setCep(String cep) {
		this.cep = cep;
		this.addCampoAlterado("cep");
	}

	public String getComplemento() {
		return complemento;
	}

	public void setComplemento(String complemento) {
		this.complemento = complemento;
		this.addCampoAlterado("complemento");
	}

	public String getEndereco() {
		return endereco;
	}

	public void setEndereco(String endereco) {
		this.endereco = endereco;
		this.addCampoAlterado("endereco");
	}

	public String getFone() {
		return fone;
	}

	public void setFone(String foneColeta) {
		this.fone = foneColeta;
		this.addCampoAlterado("fone");
	}

	public BairroVO getBairro() {
		return bairro;
	}

	public void setBairro(BairroVO bairro) {
		this.bairro = bairro;
		this.addCampoAlterado("bairro");
	}

	public Double getComissao() {
		return comissao;
	}

	public void setComissao(Double comissao) {
		this.comissao = comissao;
		this.addCampoAlterado("comissao");
	}

	public Double getDescontoProducao() {
		return desconto;
	}

	public void setDescontoProducao(Double descontoProducao) {
		this.desconto = descontoProducao;
		// Records "desconto", the field name, not the accessor's descontoProducao. Throughout this
		// class the recorded names follow the field names.
		this.addCampoAlterado("desconto");
	}
	
	
	public Boolean getMarcarExterno() {
		return marcarExterno;
	}

	public void setMarcarExterno(Boolean marcarExterno) {
		this.marcarExterno = marcarExterno;
		
		this.addCampoAlterado("marcarExterno");
	}

	@Override
	public AbstractThreadBean toVO() {
		// Of the bean's fields, only branch, code, description and marcarExterno are set on the
		// ColetaVO. A field must be added here to reach it.
		ColetaVO col = new ColetaVO();
		col.setFilial(filial);
		col.setCodigo(codigo);
		col.setDescricao(descricao);
		col.setMarcarExterno(marcarExterno);
		return col;
	}

	
	
}
