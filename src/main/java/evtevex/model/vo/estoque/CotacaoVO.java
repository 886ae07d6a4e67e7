/*
 * Holds a cotacao row keyed by FilialVO and codigo, with a user, a status text, an observation and
 * three timestamp columns: dataHora, dataAbertura and dataFechamento. As in CfopVO, each setter
 * assigns its field and then passes the field name to addCampoAlterado, so every setter call is
 * recorded by name.
 */
package evtevex.model.vo.estoque;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;

import java.util.Date;

/**
 * Cotacao de compra; mesmas colunas do CotacaoBean.
 */
@DataBaseTable("cotacao")
public class CotacaoVO extends AbstractThreadVO {

	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;

	@DataBaseField("cot_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private Integer codigo;

	/**
	 * Has the foreign-key annotation but no not-null annotation, so the row may have no user.
	 */
	@DataBaseField("usr_codigo")
	@DataBaseForeignKey
	private UsuarioVO usuario;

	@DataBaseField("cot_datahora")
	@FieldTimeStamp
	private Date dataHora;

	/**
	 * Free text; the class enforces no set of allowed values.
	 */
	@DataBaseField("cot_situacao")
	private String situacao;

	@DataBaseField("cot_datafechamento")
	@FieldTimeStamp
	private Date dataFechamento;

	@DataBaseField("cot_observacao")
	private String observacao;

	@DataBaseField("cot_dataabertura")
	@FieldTimeStamp
	private Date dataAbertura;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
		// Each recorded name equals its field name, for example "dataHora" for dataHora. Assigning
		// a field directly from inside the class would skip this recording.
		this.addCampoAlterado("filial");
	}

	public Integer getCodigo() {
		return codigo;
	}

	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
		this.addCampoAlterado("codigo");
	}

	public UsuarioVO getUsuario() {
		return usuario;
	}

	public void setUsuario(UsuarioVO usuario) {
		this.usuario = usuario;
		this.addCampoAlterado("usuario");
	}

	public Date getDataHora() {
		return dataHora;
	}

	public void setDataHora(Date dataHora) {
		this.dataHora = dataHora;
		this.addCampoAlterado("dataHora");
	}

	public String getSituacao() {
		return situacao;
	}

	public void setSituacao(String situacao) {
		this.situacao = situacao;
		this.addCampoAlterado("situacao");
	}

	public Date getDataFechamento() {
		return dataFechamento;
	}

	public void setDataFechamento(Date dataFechamento) {
		this.dataFechamento = dataFechamento;
		this.addCampoAlterado("dataFechamento");
	}

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
		this.addCampoAlterado("observacao");
	}

	public Date getDataAbertura() {
		return dataAbertura;
	}

	public void setDataAbertura(Date dataAbertura) {
		this.dataAbertura = dataAbertura;
		this.addCampoAlterado("dataAbertura");
	}

}
