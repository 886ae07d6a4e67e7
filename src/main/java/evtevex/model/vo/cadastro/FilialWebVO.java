/*
 * Pairs two branches, codigo and kodigo, which together form the key; the class has only accessors
 * besides.
 */
package evtevex.model.vo.cadastro;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

/**
 * Relaciona uma filial web (fil_codigo) a outra filial (fil_kodigo).
 */
public class FilialWebVO extends AbstractThreadVO {

	@DataBaseField("fil_codigo")
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	private FilialVO codigo;

	/**
	 * Same type as codigo. Because the pair is the key, swapping the two values names a different
	 * row.
	 */
	@DataBaseField("fil_kodigo")
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	private FilialVO kodigo;

	public FilialVO getCodigo() {
		return codigo;
	}

	public void setCodigo(FilialVO codigo) {
		this.codigo = codigo;
	}

	public FilialVO getKodigo() {
		return kodigo;
	}

	public void setKodigo(FilialVO kodigo) {
		this.kodigo = kodigo;
	}

}
