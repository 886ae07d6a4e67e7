/*
 * Maps the table identificadorlamina, keyed by branch and integer code together, with the code
 * also marked @DataBaseMostImportantKey; every column is declared not null. Setters record each
 * change by field name through addCampoAlterado. toVO is deprecated and returns null, so callers
 * that convert these beans must handle the null result.
 */
package evtevex.model.bean.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMostImportantKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("identificadorlamina")
public class IdentificadorLaminaBean extends AbstractThreadBean {

	@DataBasePrimaryKey
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	@DataBaseField("fil_codigo")
	private FilialVO filial; 
	@DataBasePrimaryKey
	@DataBaseMostImportantKey
	@DataBaseFieldNotNull
	@DataBaseField("ide_codigo")
	private Integer codigo;
	@DataBaseFieldNotNull
	@DataBaseField("ide_descricao")
	private String descricao;
	@DataBaseFieldNotNull
	@DataBaseField("ide_sigla")
	private String sigla;
	/**
	 * Like descricao and sigla, declared not null only by annotation; its setter stores null
	 * without complaint.
	 */
	@DataBaseFieldNotNull
	@DataBaseField("ide_sequence")
	private String sequence;
	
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

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
		addCampoAlterado("descricao");
	}

	public String getSigla() {
		return sigla;
	}

	public void setSigla(String sigla) {
		this.sigla = sigla;
		addCampoAlterado("sigla");
	}

	public String getSequence() {
		return sequence;
	}

	public void setSequence(String sequence) {
		this.sequence = sequence;
		addCampoAlterado("sequence");
	}

	/**
	 * Returns null rather than a value object, so any caller that dereferences the result of toVO
	 * on this bean gets a NullPointerException.
	 */
	@Deprecated
	@Override
	public AbstractThreadBean toVO() {
		return null;
	}

}
