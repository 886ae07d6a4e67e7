/*
 * Maps one row of the conveniocotaexamesituacao table. Its primary key is made of three required
 * references: branch, agreement and situation. It has no other columns, so the row only records
 * that this combination exists.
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

@DataBaseTable("conveniocotaexamesituacao")
public class ConvenioCotaExameSituacaoVO extends AbstractThreadVO {

	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseForeignKey()
	@DataBaseFieldNotNull()
	private FilialVO filial;
	
	/**
	 * Despite the name codigo, this field holds a whole ConvenioVO, stored through its con_codigo
	 * column.
	 */
	@DataBaseField("con_codigo")
	@DataBasePrimaryKey
	@DataBaseForeignKey()
	@DataBaseFieldNotNull()
	private ConvenioVO codigo;
	
	@DataBaseField("sit_codigo")
	@DataBasePrimaryKey
	@DataBaseForeignKey()
	@DataBaseFieldNotNull()
	private SituacaoVO situacao;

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

	public SituacaoVO getSituacao() {
		return situacao;
	}

	public void setSituacao(SituacaoVO situacao) {
		this.situacao = situacao;
	}	
	
}
