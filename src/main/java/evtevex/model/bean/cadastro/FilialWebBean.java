/*
 * Maps the table filiaisweb, pairing two branch references whose columns fil_codigo and fil_kodigo
 * together form the primary key, each also a foreign key. Setters record changes with
 * addCampoAlterado, and toVO copies both references into a FilialWebVO.
 */
package evtevex.model.bean.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.FilialWebVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("filiaisweb")
public class FilialWebBean extends AbstractThreadBean {

	/**
	 * Both key fields are FilialVO, so a pair with the two branches swapped is a different key.
	 */
	@DataBaseField("fil_codigo")
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	private FilialVO codigo;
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
		addCampoAlterado("codigo");
	}
	public FilialVO getKodigo() {
		return kodigo;
	}
	public void setKodigo(FilialVO kodigo) {
		this.kodigo = kodigo;
		addCampoAlterado("kodigo");
	}
	@Override
	public AbstractThreadBean toVO() {
		FilialWebVO web = new FilialWebVO();
		web.setCodigo(codigo);
		web.setKodigo(kodigo);
		return web;
	} 
	
}
