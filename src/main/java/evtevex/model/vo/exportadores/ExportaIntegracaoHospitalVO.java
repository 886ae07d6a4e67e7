/*
 * Holds the identity of one "exportaintegracaohospital" row: the filial reference plus a codigo.
 * The plain accessors store and return both without checks.
 */
package evtevex.model.vo.exportadores;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

import java.math.BigInteger;

@DataBaseTable(value = "exportaintegracaohospital")
public class ExportaIntegracaoHospitalVO extends AbstractThreadVO{
	
	@DataBaseField(value = "fil_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey 
	@DataBasePrimaryKey 
	private FilialVO filial;
	
	/**
	 * Codigo is a BigInteger here, unlike the Integer codes of ExportaApoioVO and ExportaFilialVO.
	 * Values beyond Long's range fit, and callers must convert it explicitly because it cannot be
	 * auto-unboxed.
	 */
	@DataBaseField(value = "eih_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey 
	private BigInteger codigo;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	public BigInteger getCodigo() {
		return codigo;
	}

	public void setCodigo(BigInteger codigo) {
		this.codigo = codigo;
	}

}
