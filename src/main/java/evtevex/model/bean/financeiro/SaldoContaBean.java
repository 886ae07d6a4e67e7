/*
 * Holds one row of saldocontas: a Double saldo for an Integer reduzido on a timestamped date
 * within a filial. Setters assign and then report their Java field name to addCampoAlterado. toVO
 * copies the four fields into a new SaldoContaVO, so the bean and the VO are separate objects.
 */
package evtevex.model.bean.financeiro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.financeiro.SaldoContaVO;

import java.util.Date;

@DataBaseTable("saldocontas")
public class SaldoContaBean extends AbstractThreadBean {
	@DataBaseField("fil_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private FilialVO filial;

	/**
	 * A plain Integer column with no key, foreign-key or not-null tag, which leaves filial as the
	 * only field tagged as primary key in this bean.
	 */
	@DataBaseField("cco_reduzido")
	private Integer reduzido;
	
	@DataBaseField("sld_data")
	@DataBaseFieldNotNull
	@FieldTimeStamp 
	private Date data;
	
	@DataBaseField("sld_saldo")
	private Double saldo;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
		this.addCampoAlterado("filial");
	}

	public Integer getReduzido() {
		return reduzido;
	}

	public void setReduzido(Integer reduzido) {
		this.reduzido = reduzido;
		this.addCampoAlterado("reduzido");
	}
	
	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
		this.addCampoAlterado("data");
	}

	public Double getSaldo() {
		return saldo;
	}

	public void setSaldo(Double saldo) {
		this.saldo = saldo;
		this.addCampoAlterado("saldo");
	}

	@Override
	public AbstractThreadBean toVO() {
		SaldoContaVO sld = new SaldoContaVO();
		sld.setData(data);
		sld.setFilial(filial);
		sld.setReduzido(reduzido);
		sld.setSaldo(saldo);
		return sld;
	}

}
