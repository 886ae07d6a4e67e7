/*
 * Maps a row of the taxa table, keyed by filial plus codigo, holding a descricao and a valor. Each
 * setter calls the inherited addCampoAlterado with the Java field name before assigning. toVO
 * copies all four fields into a TaxaVO.
 */
package evtevex.model.bean.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.TaxaVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable ("taxa")
public class TaxaBean extends AbstractThreadBean {
	
	@DataBaseField("fil_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@DataBaseForeignKey
	private FilialVO filial;

	@DataBaseField("tax_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	private Integer codigo;
	
	@DataBaseField("tax_descricao")
	private String descricao;
	
	// Starts at 0D, so getValor returns 0.0 rather than null on a new bean. setValor(null) still
	// stores null.
	@DataBaseField("tax_valor")
	private Double valor = 0D;

	public FilialVO getFilial() {
		return filial;
	}

	// addCampoAlterado receives the field name "filial", not the column "fil_codigo". It is called
	// on every invocation, even when the new value equals the current one.
	public void setFilial(FilialVO filial) {
		addCampoAlterado("filial");
		this.filial = filial;
	}

	public Integer getCodigo() {
		return codigo;
	}

	public void setCodigo(Integer codigo) {
		addCampoAlterado("codigo");
		this.codigo = codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		addCampoAlterado("descricao");
		this.descricao = descricao;
	}

	public Double getValor() {
		return valor;
	}

	public void setValor(Double valor) {
		addCampoAlterado("valor");
		this.valor = valor;
	}
	
	@Override
	public AbstractThreadVO toVO() {
		TaxaVO taxaVO = new TaxaVO();
		taxaVO.setCodigo(getCodigo());
		taxaVO.setDescricao(getDescricao());
		taxaVO.setFilial(getFilial());
		taxaVO.setValor(getValor());
		return taxaVO;
	}

}
