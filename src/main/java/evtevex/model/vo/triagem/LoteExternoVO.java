/*
 * Header row of loteexterno keyed by filial, an integer codigo and the external lab, so one codigo
 * may repeat across labs or filiais. It holds two timestamps and the users in usr_codcriacao and
 * usr_codenvio, all nullable. The request and exam rows of a batch refer back here through
 * fil_codigo, lex_codigo and lae_codigo.
 */
package evtevex.model.vo.triagem;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.exame.LabExternoVO;

import java.util.Date;

/**
 * Lote enviado ao laboratorio externo; mesmas colunas do LoteExternoBean.
 */
@DataBaseTable("loteexterno")
public class LoteExternoVO extends AbstractThreadVO {

	@DataBaseField("fil_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private FilialVO filial;

	/**
	 * Plain Integer, not a foreign key, and unique only together with filial and labExterno.
	 */
	@DataBaseField("lex_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	private Integer codigo;

	@DataBaseField("lae_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private LabExternoVO labExterno;

	/**
	 * dataEnvio and dataHora are separate timestamps; either may stay null, and nothing here
	 * orders them.
	 */
	@DataBaseField("lex_dataenvio")
	@FieldTimeStamp
	private Date dataEnvio;

	@DataBaseField("lex_datahora")
	@FieldTimeStamp
	private Date dataHora;

	@DataBaseField("usr_codcriacao")
	@DataBaseForeignKey
	private UsuarioVO criacao;

	/**
	 * Sending user kept apart from the creating user above, so the two may differ or be null.
	 */
	@DataBaseField("usr_codenvio")
	@DataBaseForeignKey
	private UsuarioVO envio;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
		this.addCampoAlterado("filial");
	}

	public Integer getCodigo() {
		return codigo;
	}

	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
		this.addCampoAlterado("codigo");
	}

	public LabExternoVO getLabExterno() {
		return labExterno;
	}

	public void setLabExterno(LabExternoVO labExterno) {
		this.labExterno = labExterno;
		this.addCampoAlterado("labExterno");
	}

	public Date getDataEnvio() {
		return dataEnvio;
	}

	public void setDataEnvio(Date dataEnvio) {
		this.dataEnvio = dataEnvio;
		this.addCampoAlterado("dataEnvio");
	}

	public Date getDataHora() {
		return dataHora;
	}

	public void setDataHora(Date dataHora) {
		this.dataHora = dataHora;
		this.addCampoAlterado("dataHora");
	}

	public UsuarioVO getCriacao() {
		return criacao;
	}

	public void setCriacao(UsuarioVO criacao) {
		this.criacao = criacao;
		this.addCampoAlterado("criacao");
	}

	public UsuarioVO getEnvio() {
		return envio;
	}

	public void setEnvio(UsuarioVO envio) {
		this.envio = envio;
		this.addCampoAlterado("envio");
	}

}
