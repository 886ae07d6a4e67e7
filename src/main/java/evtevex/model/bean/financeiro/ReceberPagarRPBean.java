/*
 * Holds one row of receberpagarrp, linking a receberPagar entry and filial on the origem side to a
 * receberPagar entry and filial on the destino side, with a String tipo as the only data column.
 * All four link fields are tagged as primary and foreign key, but unlike the other keyed beans
 * here none is tagged not-null. Each setter assigns and then passes its Java field name to
 * addCampoAlterado, and toVO returns this instance.
 */
package evtevex.model.bean.financeiro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.financeiro.ReceberPagarVO;

/**
 * Bean representando a tabela receberpagarrp
 * 
 */
@DataBaseTable("receberpagarrp")
public class ReceberPagarRPBean extends AbstractThreadBean {

	/**
	 * filialOrigem and filialDestino share the FilialVO type and differ only by column, fil_codigo
	 * versus fil_kodigo. Mixing up their setters therefore stores each value under the other
	 * column without any error.
	 */
	@DataBaseField("fil_codigo")
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private FilialVO filialOrigem;
	
	@DataBaseField("fil_kodigo")
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private FilialVO filialDestino;
	
	@DataBaseField("rpg_codigo")
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private ReceberPagarVO receberPagarOrigem;

	@DataBaseField("rpg_kodigo")
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private ReceberPagarVO receberPagarDestino;
	
	@DataBaseField("rrp_tipo")
	private String tipo;

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
		this.addCampoAlterado("tipo");
	}

	@Override
	public AbstractThreadBean toVO() {
		return this;
	}

	public FilialVO getFilialOrigem() {
		return filialOrigem;
	}

	public void setFilialOrigem(FilialVO filialOrigem) {
		this.filialOrigem = filialOrigem;
		this.addCampoAlterado("filialOrigem");
	}

	public FilialVO getFilialDestino() {
		return filialDestino;
	}

	public void setFilialDestino(FilialVO filialDestino) {
		this.filialDestino = filialDestino;
		this.addCampoAlterado("filialDestino");
	}

	public ReceberPagarVO getReceberPagarOrigem() {
		return receberPagarOrigem;
	}

	public void setReceberPagarOrigem(ReceberPagarVO receberPagarOrigem) {
		this.receberPagarOrigem = receberPagarOrigem;
		this.addCampoAlterado("receberPagarOrigem");
	}

	public ReceberPagarVO getReceberPagarDestino() {
		return receberPagarDestino;
	}

	public void setReceberPagarDestino(ReceberPagarVO receberPagarDestino) {
		this.receberPagarDestino = receberPagarDestino;
		this.addCampoAlterado("receberPagarDestino");
	}
}
