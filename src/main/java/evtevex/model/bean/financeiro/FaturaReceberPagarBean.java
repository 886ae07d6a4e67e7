/*
 * Holds one row linking a FilialVO, a FaturaVO and a ReceberPagarVO, with all three together as
 * the key, plus a type string in frp_tipo. Each setter passes its property name to
 * addCampoAlterado before it writes the field. toVO fills a new FaturaReceberPagarVO through that
 * VO's setters.
 */
package evtevex.model.bean.financeiro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.financeiro.FaturaReceberPagarVO;
import evtevex.model.vo.financeiro.FaturaVO;
import evtevex.model.vo.financeiro.ReceberPagarVO;

@DataBaseTable("faturareceberpagar")
public class FaturaReceberPagarBean extends AbstractThreadBean {
	
	public FaturaReceberPagarBean() {
		super();
	}
	
	/**
	 * Builds a new FaturaReceberPagarVO on every call and passes all four fields to it, null ones
	 * included.
	 */
	@Override
	public AbstractThreadBean toVO() {
		FaturaReceberPagarVO vo = new FaturaReceberPagarVO();
		
		vo.setFilial(filial);
		vo.setFatura(fatura);
		vo.setReceberPagar(receberPagar);
		vo.setTipo(tipo);
		
		return vo; 
	}
	
	/**
	 * The three key fields are marked foreign and primary but not not-null, unlike the key fields
	 * of the other beans in this package.
	 */
	@DataBaseField("fil_codigo")
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private FilialVO filial;
	
	@DataBaseField("fat_codigo")
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private FaturaVO fatura;
	
	@DataBaseField("rpg_codigo")
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private ReceberPagarVO receberPagar;
	
	/**
	 * Plain String outside the key; the bean does no check on its value.
	 */
	@DataBaseField("frp_tipo")
	private String tipo;
	
	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		addCampoAlterado("filial");
		this.filial = filial;
	}

	public ReceberPagarVO getReceberPagar() {
		return receberPagar;
	}

	public void setReceberPagar(ReceberPagarVO receberPagar) {
		addCampoAlterado("receberPagar");
		this.receberPagar = receberPagar;
	}

	public FaturaVO getFatura() {
		return fatura;
	}

	public void setFatura(FaturaVO fatura) {
		addCampoAlterado("fatura");
		this.fatura = fatura;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		addCampoAlterado("tipo");
		this.tipo = tipo;
	}
}
