/*
 * Holds a cfop row: a FilialVO plus an integer codigo as key, and a motivo text. Unlike the
 * cadastro classes above, every setter also reports the change through the inherited
 * addCampoAlterado.
 */
package evtevex.model.vo.estoque;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

/**
 * CFOP; mesmas colunas do CfopBean.
 */
@DataBaseTable("cfop")
public class CfopVO extends AbstractThreadVO {

	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;

	@DataBaseField("cfo_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private Integer codigo;

	@DataBaseField("cfo_motivo")
	private String motivo;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
		// Called after the assignment and on every call, even when the new value equals the old
		// one. The string is the Java field name, not the column name, so keep it in step with the
		// field when renaming.
		this.addCampoAlterado("filial");
	}

	public Integer getCodigo() {
		return codigo;
	}

	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
		this.addCampoAlterado("codigo");
	}

	public String getMotivo() {
		return motivo;
	}

	public void setMotivo(String motivo) {
		this.motivo = motivo;
		this.addCampoAlterado("motivo");
	}

}
