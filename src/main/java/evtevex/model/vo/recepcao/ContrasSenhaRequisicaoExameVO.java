/*
 * One exam line under a contrassenha requisition, mapped to contrassenharequisicaoexame. All four
 * fields are marked not-null, foreign key and primary key, so the key spans branch, requisition,
 * exam and material. Each is held as its referenced VO.
 */
package evtevex.model.vo.recepcao;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;

@DataBaseTable("contrassenharequisicaoexame")
public class ContrasSenhaRequisicaoExameVO extends AbstractThreadVO {

	@DataBaseField(value="fil_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private FilialVO filial;
	
	/**
	 * Despite its name, this holds the whole ContrasSenhaRequisicaoVO for column cse_codigo, not a
	 * bare number.
	 */
	@DataBaseField(value="cse_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@DataBaseForeignKey
	private ContrasSenhaRequisicaoVO codigo;
	
	@DataBaseField(value="exa_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private ExameVO exame;
	
	/**
	 * Held as MaterialColetaVO; two rows differing only in material are distinct under the
	 * four-column key.
	 */
	@DataBaseField(value="mco_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private MaterialColetaVO matColeta;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	public ContrasSenhaRequisicaoVO getCodigo() {
		return codigo;
	}

	public void setCodigo(ContrasSenhaRequisicaoVO codigo) {
		this.codigo = codigo;
	}

	public ExameVO getExame() {
		return exame;
	}

	public void setExame(ExameVO exame) {
		this.exame = exame;
	}

	public MaterialColetaVO getMatColeta() {
		return matColeta;
	}

	public void setMatColeta(MaterialColetaVO matColeta) {
		this.matColeta = matColeta;
	}
}
