/*
 * Maps a row of exportafiliais keyed by filial and an integer code, with a timestamp, an operation
 * type, operation text and an exported flag. Each setter stores its value and passes the field
 * name to addCampoAlterado. toVO reduces the bean to its key in an ExportaFilialVO.
 */
package evtevex.model.bean.exportadores;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.exportadores.ExportaFilialVO;

import java.util.Date;

@DataBaseTable("exportafiliais")
public class ExportaFilialBean extends AbstractThreadBean {

	@DataBaseField("fil_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private FilialVO filial;

	@DataBaseField("efi_datahora")
	@FieldTimeStamp
	private Date dataHora;

	@DataBaseField("efi_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	private Integer codigo;

	@DataBaseField("efi_tipooperacao")
	private String tipoOperacao;

	@DataBaseField("efi_operacao")
	private String operacao;

	@DataBaseField("efi_exportado")
	private Boolean exportado;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
		addCampoAlterado("filial");
	}

	public Date getDataHora() {
		return dataHora;
	}

	public void setDataHora(Date dataHora) {
		this.dataHora = dataHora;
		addCampoAlterado("dataHora");
	}

	public Integer getCodigo() {
		return codigo;
	}

	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
		addCampoAlterado("codigo");
	}

	public String getTipoOperacao() {
		return tipoOperacao;
	}

	public void setTipoOperacao(String tipoOperacao) {
		this.tipoOperacao = tipoOperacao;
		addCampoAlterado("tipoOperacao");
	}

	public String getOperacao() {
		return operacao;
	}

	public void setOperacao(String operacao) {
		this.operacao = operacao;
		addCampoAlterado("operacao");
	}

	/**
	 * Returns the boxed Boolean, so it yields null when the flag was never set; unboxing that
	 * straight into a boolean would throw NullPointerException.
	 */
	public Boolean isExportado() {
		return exportado;
	}

	public void setExportado(Boolean exportado) {
		this.exportado = exportado;
		addCampoAlterado("exportado");
	}

	/**
	 * Carries only the two key fields, codigo and filial, into the VO; the timestamp, operations
	 * and exported flag stay on the bean.
	 */
	@Override
	public AbstractThreadBean toVO() {
		ExportaFilialVO efi = new ExportaFilialVO();

		efi.setCodigo(codigo);
		efi.setFilial(filial);

		return efi;
	}
}
