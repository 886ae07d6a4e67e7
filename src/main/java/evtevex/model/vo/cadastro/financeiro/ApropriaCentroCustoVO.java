/*
 * Represents one row of apropriacentrocusto, linking a filial and a centroCusto to a
 * codigoApropriacao and a tipoApropriacao, with an optional convenio. No field carries
 * @DataBasePrimaryKey, unlike most beans in this package. The accessors store and return values
 * unchanged.
 */
package evtevex.model.vo.cadastro.financeiro;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("apropriacentrocusto")
public class ApropriaCentroCustoVO extends AbstractThreadVO {

	@DataBaseField("fil_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;

	@DataBaseField("ccu_reduzido")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private CentroCustoVO centroCusto;

	/**
	 * CodigoApropriacao is a boxed Integer, so it can be null even though the column is tagged
	 * not-null.
	 */
	@DataBaseField("acu_codigo")
 	@DataBaseFieldNotNull
 	private Integer codigoApropriacao;
 	
	/**
	 * SetTipoApropriacao accepts any String; the not-null tag is the only rule declared for it
	 * here.
	 */
	@DataBaseField("acu_tipo")
 	@DataBaseFieldNotNull
 	private String tipoApropriacao;
 	
	@DataBaseField("con_codigo")
    @DataBaseForeignKey
    private ConvenioVO convenio;
	
	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	public CentroCustoVO getCentroCusto() {
		return centroCusto;
	}

	public void setCentroCusto(CentroCustoVO centroCusto) {
		this.centroCusto = centroCusto;
	}

	public Integer getCodigoApropriacao() {
		return codigoApropriacao;
	}

	public void setCodigoApropriacao(Integer codigoApropriacao) {
		this.codigoApropriacao = codigoApropriacao;
	}

	public String getTipoApropriacao() {
		return tipoApropriacao;
	}

	public void setTipoApropriacao(String tipoApropriacao) {
		this.tipoApropriacao = tipoApropriacao;
	}

	public ConvenioVO getConvenio() {
		return convenio;
	}

	public void setConvenio(ConvenioVO convenio) {
		this.convenio = convenio;
	}
	
}
