/*
 * Header row of lotefilial keyed by filial and an integer codigo, the pair that the request and
 * exam rows of a batch repeat as fil_codigo and lfi_codigo. It holds a timestamp and user for
 * sending, a timestamp and user for receipt, and a station, all nullable. Each setter passes its
 * field name to addCampoAlterado.
 */
package evtevex.model.vo.triagem;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.EstacaoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;

import java.util.Date;

/**
 * Lote de filial; mesmas colunas do LoteFilialBean.
 */
@DataBaseTable("lotefilial")
public class LoteFilialVO extends AbstractThreadVO {

	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;

	/**
	 * Plain Integer, unique only within its filial.
	 */
	@DataBaseField("lfi_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private Integer codigo;

	/**
	 * Stored in lfi_datahora; the receipt moment is a separate column, dataHoraRecebeu.
	 */
	@DataBaseField("lfi_datahora")
	@FieldTimeStamp
	private Date dataHora;

	@DataBaseField("usr_codenviou")
	@DataBaseForeignKey
	private UsuarioVO usuarioEnviou;

	/**
	 * Nothing here requires usuarioRecebeu and dataHoraRecebeu to be filled together or after the
	 * sending fields.
	 */
	@DataBaseField("usr_codrecebeu")
	@DataBaseForeignKey
	private UsuarioVO usuarioRecebeu;

	@DataBaseField("lfi_datahorarecebeu")
	@FieldTimeStamp
	private Date dataHoraRecebeu;

	/**
	 * Optional EstacaoVO in est_codigo, not part of the key.
	 */
	@DataBaseField("est_codigo")
	@DataBaseForeignKey
	private EstacaoVO estacao;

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

	public Date getDataHora() {
		return dataHora;
	}

	public void setDataHora(Date dataHora) {
		this.dataHora = dataHora;
		this.addCampoAlterado("dataHora");
	}

	public UsuarioVO getUsuarioEnviou() {
		return usuarioEnviou;
	}

	public void setUsuarioEnviou(UsuarioVO usuarioEnviou) {
		this.usuarioEnviou = usuarioEnviou;
		this.addCampoAlterado("usuarioEnviou");
	}

	public UsuarioVO getUsuarioRecebeu() {
		return usuarioRecebeu;
	}

	public void setUsuarioRecebeu(UsuarioVO usuarioRecebeu) {
		this.usuarioRecebeu = usuarioRecebeu;
		this.addCampoAlterado("usuarioRecebeu");
	}

	public Date getDataHoraRecebeu() {
		return dataHoraRecebeu;
	}

	public void setDataHoraRecebeu(Date dataHoraRecebeu) {
		this.dataHoraRecebeu = dataHoraRecebeu;
		this.addCampoAlterado("dataHoraRecebeu");
	}

	public EstacaoVO getEstacao() {
		return estacao;
	}

	public void setEstacao(EstacaoVO estacao) {
		this.estacao = estacao;
		this.addCampoAlterado("estacao");
	}

}
