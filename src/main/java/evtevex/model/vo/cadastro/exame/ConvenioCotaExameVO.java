/*
 * Maps one row of the conveniocotaexame table, which holds a quantity per agreement, exam and
 * collection material within a branch. Those four references form the primary key. The required
 * methodology reference is not part of the key.
 */
package evtevex.model.vo.cadastro.exame;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("conveniocotaexame")
public class ConvenioCotaExameVO extends AbstractThreadVO {

	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseForeignKey()
	@DataBaseFieldNotNull()
	private FilialVO filial;
	
	/**
	 * The field named codigo holds the agreement reference, stored through con_codigo.
	 */
	@DataBaseField("con_codigo")
	@DataBasePrimaryKey
	@DataBaseForeignKey()
	@DataBaseFieldNotNull()
	private ConvenioVO codigo;
	
	@DataBaseField("exa_codigo")
	@DataBasePrimaryKey
	@DataBaseForeignKey()
	@DataBaseFieldNotNull()
	private ExameVO exame;

	@DataBaseField("mco_codigo")
	@DataBasePrimaryKey
	@DataBaseForeignKey()
	@DataBaseFieldNotNull()
	private MaterialColetaVO materialColeta;
	
	/**
	 * Not marked DataBasePrimaryKey, so a key combination has exactly one methodology. Still, it
	 * is required because of the not-null mark.
	 */
	@DataBaseField("met_codigo")
	@DataBaseForeignKey()
	@DataBaseFieldNotNull()
	private MetodologiaVO metodologia;
	
	/**
	 * A nullable Double with no not-null mark. A row may have no quantity, and callers must check
	 * for null before unboxing.
	 */
	@DataBaseField("cct_quantidade")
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

	public ExameVO getExame() {
		return exame;
	}

	public void setExame(ExameVO exame) {
		this.exame = exame;
	}

	public MaterialColetaVO getMaterialColeta() {
		return materialColeta;
	}

	public void setMaterialColeta(MaterialColetaVO materialColeta) {
		this.materialColeta = materialColeta;
	}

	public MetodologiaVO getMetodologia() {
		return metodologia;
	}

	public void setMetodologia(MetodologiaVO metodologia) {
		this.metodologia = metodologia;
	}

	public Double getQuantidade() {
		return quantidade;
	}

	public void setQuantidade(Double quantidade) {
		this.quantidade = quantidade;
	}		
	
}
