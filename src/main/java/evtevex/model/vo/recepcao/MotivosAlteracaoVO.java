/*
 * A plain holder with no table annotations and no base class. Its setters only assign and do not
 * call addCampoAlterado.
 */
package evtevex.model.vo.recepcao;

import java.util.Date;

/**
 * Motivo de uma alteracao da requisicao (requisicaolog com motivoalteracao),
 * montado pelo MotivosAlteracaoDao para a consulta dos motivos.
 */
public class MotivosAlteracaoVO {

	private String motivo;

	private String descricaoMotivo;

	/**
	 * A java.util.Date, so the time of day is kept along with the date.
	 */
	private Date dataHoraAlteracao;

	/**
	 * The user code is a String here, not a UsuarioVO.
	 */
	private String codigoUsuario;

	public String getMotivo() {
		return motivo;
	}

	public void setMotivo(String motivo) {
		this.motivo = motivo;
	}

	public String getDescricaoMotivo() {
		return descricaoMotivo;
	}

	public void setDescricaoMotivo(String descricaoMotivo) {
		this.descricaoMotivo = descricaoMotivo;
	}

	public Date getDataHoraAlteracao() {
		return dataHoraAlteracao;
	}

	public void setDataHoraAlteracao(Date dataHoraAlteracao) {
		this.dataHoraAlteracao = dataHoraAlteracao;
	}

	public String getCodigoUsuario() {
		return codigoUsuario;
	}

	public void setCodigoUsuario(String codigoUsuario) {
		this.codigoUsuario = codigoUsuario;
	}
}
