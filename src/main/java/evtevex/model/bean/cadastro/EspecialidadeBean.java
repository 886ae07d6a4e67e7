/*
 * Holds one row of the especialidades table as a mutable bean. Filial and an Integer codigo form
 * its key, and all three fields must not be null. Each setter stores its value and records the
 * field's name through addCampoAlterado. toVO copies all three fields into an EspecialidadeVO.
 */
package evtevex.model.bean.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.EspecialidadeVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable(value="especialidades")
public class EspecialidadeBean extends AbstractThreadBean{
	@DataBaseField(value="fil_codigo")
	@DataBasePrimaryKey
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	private FilialVO filial;
	@DataBaseField(value="esp_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private Integer codigo;
	/**
	 * Not null, and typed Integer, the same type that the setter, getter and the VO's setDescricao
	 * use.
	 */
	@DataBaseField(value="esp_descricao")
	@DataBaseFieldNotNull
	private Integer descricao;
	
	public FilialVO getFilial() {
		return filial;
	}
	public void setFilial(FilialVO filial) {
		this.filial = filial;
		addCampoAlterado("filial");
	}
	public Integer getCodigo() {
		return codigo;
	}
	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
		addCampoAlterado("codigo");
	}
	public Integer getDescricao() {
		return descricao;
	}
	public void setDescricao(Integer descricao) {
		this.descricao = descricao;
		addCampoAlterado("descricao");
	}
	
	/**
	 * Returns a new EspecialidadeVO carrying every field this bean has.
	 */
	@Override
	public AbstractThreadBean toVO() {
		EspecialidadeVO esp = new EspecialidadeVO();
		esp.setFilial(this.filial);
		esp.setCodigo(this.codigo);
		esp.setDescricao(this.descricao);		
		return esp;
	}

	

}
