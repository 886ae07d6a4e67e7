/*
 * Maps a row of filiaisexamesexportar that relates a source filial, a destination filial and an
 * exam, all three forming the key. Setters pass each field's name to addCampoAlterado, and toVO
 * copies all three into a FilialExamesExportarVO.
 */
package evtevex.model.bean.exportadores;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.exportadores.FilialExamesExportarVO;

@DataBaseTable("filiaisexamesexportar")
public class FilialExamesExportarBean extends AbstractThreadBean {
	@DataBaseField("fil_codigo")
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	private FilialVO filial;
	/**
	 * filial and destino share the FilialVO type and differ only by column, fil_codigo against
	 * fil_coddestino, so swapping the two setter calls would exchange source and destination
	 * without any error.
	 */
	@DataBaseField("fil_coddestino")
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	private FilialVO destino;
	@DataBaseField("exa_codigo")
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	private ExameVO exame;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
		addCampoAlterado("filial");
	}

	public FilialVO getDestino() {
		return destino;
	}

	public void setDestino(FilialVO destino) {
		this.destino = destino;
		addCampoAlterado("destino");
	}

	public ExameVO getExame() {
		return exame;
	}

	public void setExame(ExameVO exame) {
		this.exame = exame;
		addCampoAlterado("exame");
	}

	/**
	 * Unlike the other export beans here, copies every field, because all three make up the key.
	 */
	@Override
	public AbstractThreadBean toVO() {
		FilialExamesExportarVO exp = new FilialExamesExportarVO();

		exp.setDestino(destino);
		exp.setExame(exame);
		exp.setFilial(filial);

		return exp;
	}
}
