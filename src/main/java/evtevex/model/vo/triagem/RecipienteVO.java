/*
 * Row of recipientes keyed by filial and an integer codigo, with a description, a type text, a
 * numeric capacity and a unit of measure. Its unit reference is held as a UnidadeMedidaBean, and
 * each setter passes its field name to addCampoAlterado.
 */
package evtevex.model.vo.triagem;

import evtevex.model.bean.estoque.UnidadeMedidaBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

/**
 * Recipiente (tubo/frasco) de coleta; mesmas colunas do RecipienteBean.
 */
@DataBaseTable("recipientes")
public class RecipienteVO extends AbstractThreadVO {

	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;

	@DataBaseField("rec_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private Integer codigo;

	@DataBaseField("rec_descricao")
	private String descricao;

	/**
	 * Free text in rec_tipo; no list of allowed values is checked here.
	 */
	@DataBaseField("rec_tipo")
	private String tipo;

	/**
	 * Double with its unit in unidade; the number only has meaning with that unit, and both may be
	 * null.
	 */
	@DataBaseField("rec_capacidade")
	private Double capacidade;

	@DataBaseField("unm_codigo")
	@DataBaseForeignKey
	private UnidadeMedidaBean unidade;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
		this.addCampoAlterado("filial");
	}

	public Integer getCodigo() {
		return codigo;
	}

	public void setCodigo(Integer codigo) {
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

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
		this.addCampoAlterado("tipo");
	}

	public Double getCapacidade() {
		return capacidade;
	}

	public void setCapacidade(Double capacidade) {
		this.capacidade = capacidade;
		this.addCampoAlterado("capacidade");
	}

	public UnidadeMedidaBean getUnidade() {
		return unidade;
	}

	public void setUnidade(UnidadeMedidaBean unidade) {
		this.unidade = unidade;
		this.addCampoAlterado("unidade");
	}

}
