package evtevex.model.bean.financeiro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.financeiro.ContrasSenhaVO;

import java.util.Date;

/**
 * Maps table contrasenha with a key of filial plus codigo, and both are marked not null.
 */
@DataBaseTable("contrasenha")
public class ContrasSenhaBean  extends AbstractThreadBean{
		
	
	@DataBaseField("fil_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private FilialVO filial;

	@DataBaseField("cse_motivo")
	private String motivo;

	/**
	 * Stored as Double, with no range or sign check in this bean.
	 */
	@DataBaseField("cse_desconto")
	private Double desconto;
	
	/**
	 * Marked as a timestamp, so time of day is kept as well as the date.
	 */
	@DataBaseField("cse_datahora")
	@FieldTimeStamp
	private Date dataHora;
	
	@DataBaseField("cse_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	private Integer codigo;
	
	/**
	 * Marked not null, so it must be set before the row is saved.
	 */
	@DataBaseField("usr_codigo")
	@DataBaseFieldNotNull
	private UsuarioVO usuario;

	/**
	 * @return the filial
	 */
	public FilialVO getFilial() {
		return filial;
	}

	/**
	 * @param filial
	 *            the filial to set
	 */
	public void setFilial(FilialVO filial) {
		this.filial = filial;
		addCampoAlterado("filial");
	}

	/**
	 * @return the motivo
	 */
	public String getMotivo() {
		return motivo;
	}

	/**
	 * @param motivo
	 *            the motivo to set
	 */
	public void setMotivo(String motivo) {
		this.motivo = motivo;
		addCampoAlterado("motivo");
	}	
	
	/**
	 * @return the desconto
	 */
	public Double getDesconto() {
		return desconto;
	}

	/**
	 * @param desconto the desconto to set
	 */
	public void setDesconto(Double desconto) {
		this.desconto = desconto;
		addCampoAlterado("desconto");
	}

	/**
	 * @return the dataHora
	 */
	public Date getDataHora() {
		return dataHora;
	}

	/**
	 * @param dataHora
	 *            the dataHora to set
	 */
	public void setDataHora(Date dataHora) {
		this.dataHora = dataHora;
		addCampoAlterado("dataHora");
	}

	/**
	 * @return the codigo
	 */
	public Integer getCodigo() {
		return codigo;
	}

	/**
	 * @param codigo
	 *            the codigo to set
	 */
	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
		addCampoAlterado("codigo");
	}

	/**
	 * @return the usuario
	 */
	public UsuarioVO getUsuario() {
		return usuario;
	}

	/**
	 * @param usuario
	 *            the usuario to set
	 */
	public void setUsuario(UsuarioVO usuario) {
		this.usuario = usuario;
		addCampoAlterado("usuario");
	}
	
	@Override
	public AbstractThreadBean toVO() {
		// Only codigo, filial and usuario are copied into the ContrasSenhaVO. motivo, desconto and
		// dataHora are not carried over to it.
		ContrasSenhaVO cse = new ContrasSenhaVO();
		cse.setCodigo(this.codigo);
		cse.setFilial(this.filial);
		cse.setUsuario(this.usuario);
		return cse;
	}

}
