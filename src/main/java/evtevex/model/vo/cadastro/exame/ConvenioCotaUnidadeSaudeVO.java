/*
 * Maps one row of the conveniounidadesaude table, which holds an exam quantity per agreement and
 * health unit within a branch. The three references form the primary key, and the quantity is an
 * optional column.
 */
package evtevex.model.vo.cadastro.exame;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.UnidadeSaudeVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("conveniounidadesaude")
public class ConvenioCotaUnidadeSaudeVO extends AbstractThreadVO {

	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseForeignKey()
	@DataBaseFieldNotNull()
	private FilialVO filial;
	
	/**
	 * The agreement reference, held in a field named codigo and stored through con_codigo.
	 */
	@DataBaseField("con_codigo")
	@DataBasePrimaryKey
	@DataBaseForeignKey()
	@DataBaseFieldNotNull()
	private ConvenioVO codigo;
	
	@DataBaseField("uns_codigo")
	@DataBasePrimaryKey
	@DataBaseForeignKey()
	@DataBaseFieldNotNull()
	private UnidadeSaudeVO unidadeSaude;
	
	/**
	 * Read from cus_qtdeexame. It may be null because no not-null mark is present.
	 */
	@DataBaseField("cus_qtdeexame")
	private Double quantidade;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	public ConvenioVO getCodigo() {
		return codigo;
	}

	public void setCodigo(ConvenioVO codigo) {
		this.codigo = codigo;
	}

	public UnidadeSaudeVO getUnidadeSaude() {
		return unidadeSaude;
	}

	public void setUnidadeSaude(UnidadeSaudeVO unidadeSaude) {
		this.unidadeSaude = unidadeSaude;
	}

	public Double getQuantidade() {
		return quantidade;
	}

	public void setQuantidade(Double quantidade) {
		this.quantidade = quantidade;
	}		
	
}
