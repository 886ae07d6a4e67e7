/*
 * Maps a row of table pais to a bean keyed by the pair of branch and country code, and turns it
 * into a PaisVO that carries the same three values. Each setter only assigns its field.
 */
package evtevex.model.bean.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.PaisVO;

@DataBaseTable("pais")
public class PaisBean extends AbstractThreadBean {

	@DataBaseField("pai_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	private Integer codigo;
	
	@DataBaseField("pai_nome")
	private String nome;
	
	/**
	 * Second half of the composite key with codigo. The whole FilialVO is held here but is mapped
	 * to the single column fil_codigo, and it is marked not-null like codigo.
	 */
	@DataBaseField("fil_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@DataBaseForeignKey
	private FilialVO filial;
	

	public Integer getCodigo() {
		return codigo;
	}

	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}
	
	@Override
	public AbstractThreadBean toVO() {
		// Copies codigo, filial and nome into a new PaisVO; nothing else on the bean is carried
		// over.
		PaisVO paisVO = new PaisVO();
		paisVO.setCodigo(codigo);
		paisVO.setFilial(filial);
		paisVO.setNome(nome);
		return paisVO;
	}
}
