/*
 * Maps an indicacaopaciente row with a single Integer key and a nullable description. Each setter
 * stores its value and reports the field name to addCampoAlterado.
 */
package evtevex.model.vo.recepcao;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;

/**
 * Indicacao do paciente; mesmas colunas do IndicacaoPacienteBean.
 */
@DataBaseTable("indicacaopaciente")
public class IndicacaoPacienteVO extends AbstractThreadVO {

	@DataBaseField("ind_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	private Integer codigo;

	@DataBaseField("ind_descricao")
	private String descricao;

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

}
