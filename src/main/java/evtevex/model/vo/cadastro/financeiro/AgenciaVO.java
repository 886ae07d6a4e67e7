/*
 * Represents one row of the agencia table as a mutable bean. The annotations give the column names
 * and tag filial, banco and codigo together as the key. The getters and setters only read and
 * write the fields, with no checks or defaults.
 */
package evtevex.model.vo.cadastro.financeiro;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("agencia")
public class AgenciaVO extends AbstractThreadVO {

	/**
	 * Filial and banco are held as whole value objects tagged as foreign keys, not as raw codes.
	 */
	@DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;

	@DataBaseField("bac_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
    @DataBaseForeignKey
	private BancoVO banco;
	
	@DataBaseField("age_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private String codigo;
	
	/**
	 * Descricao is the only field without the not-null tag, so it may be left unset.
	 */
	@DataBaseField("age_descricao")
	private String descricao;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	public BancoVO getBanco() {
		return banco;
	}

	public void setBanco(BancoVO banco) {
		this.banco = banco;
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

}
