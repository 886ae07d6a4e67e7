/*
 * Maps one temperature reading for a geladeira. The branch, geladeira, code, reading, date-time
 * and user are all marked primary key and not-null. A transient remover flag is carried along
 * without a column. The class adds only accessors plus a deprecated toVO override.
 */
package evtevex.model.vo.triagem;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.triagem.GeladeiraVO;

import java.util.Date;

public class GeladeiraTemperaturaVO extends AbstractThreadVO {

	@DataBaseField("fil_codigo")
	@DataBaseForeignKey
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private FilialVO filial;

	@DataBaseField("gel_codigo")
	@DataBaseForeignKey
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private GeladeiraVO geladeira;

	@DataBaseField("gte_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private String codigo;

	/**
	 * A primitive double, so an unset reading is 0.0 rather than null and cannot be told apart
	 * from a real zero.
	 */
	@DataBaseField("get_temperatura")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private double temperatura;

	@DataBaseField("gte_datahora")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private Date dataHora;

	@DataBaseField("usr_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private UsuarioVO usuario;

	/**
	 * Has no DataBaseField column and is marked FieldTransient; being a primitive, it defaults to
	 * false.
	 */
	@FieldTransient
	private boolean remover;

	/**
	 * Returns this same instance rather than a new object, so changes made through the result
	 * change this reading.
	 */
	@Override
	@Deprecated
	public AbstractThreadBean toVO() {
		return this;
	}

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	public GeladeiraVO getGeladeira() {
		return geladeira;
	}

	public void setGeladeira(GeladeiraVO geladeira) {
		this.geladeira = geladeira;
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public double getTemperatura() {
		return temperatura;
	}

	public void setTemperatura(double temperatura) {
		this.temperatura = temperatura;
	}

	public Date getDataHora() {
		return dataHora;
	}

	public void setDataHora(Date dataHora) {
		this.dataHora = dataHora;
	}

	public UsuarioVO getUsuario() {
		return usuario;
	}

	public void setUsuario(UsuarioVO usuario) {
		this.usuario = usuario;
	}

	public boolean isRemover() {
		return remover;
	}

	public void setRemover(boolean remover) {
		this.remover = remover;
	}
}
