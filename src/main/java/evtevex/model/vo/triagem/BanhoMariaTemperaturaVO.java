/*
 * Maps a temperature entry for a banho-maria onto database columns through field annotations. The
 * branch, the banho-maria and an integer code are all marked not-null and part of the primary key.
 * Only getters and setters follow, with no validation.
 */
package evtevex.model.vo.triagem;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.triagem.BanhoMariaVO;

public class BanhoMariaTemperaturaVO extends AbstractThreadVO {

	@DataBaseField("fil_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private FilialVO filial;

	@DataBaseField("ban_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private BanhoMariaVO banhoMaria;

	/**
	 * A boxed Integer, so an unset code stays null even though the column is declared not-null.
	 */
	@DataBaseField("bat_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	private Integer codigo;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	public BanhoMariaVO getBanhoMaria() {
		return banhoMaria;
	}

	public void setBanhoMaria(BanhoMariaVO banhoMaria) {
		this.banhoMaria = banhoMaria;
	}

	public Integer getCodigo() {
		return codigo;
	}

	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
	}
}
