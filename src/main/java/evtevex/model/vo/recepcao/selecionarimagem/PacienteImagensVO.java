/*
 * Carries one image entry tied to a patient: the branch, a code, a description, a date-time, the
 * user recorded with it and the patient itself. The accessors only read and write these fields,
 * with no checks or defaults, so every field stays null until it is set.
 */
package evtevex.model.vo.recepcao.selecionarimagem;

import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVOAux;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;

public class PacienteImagensVO {
	private FilialVOAux filial;
	private String pimCodigo;
	private String pimDescricao;
	/**
	 * Kept as a String, so no date format is enforced here.
	 */
	private String pimDataHora;
	private UsuarioVO usuarioVO;
	private PacienteVO pacienteVO;

	public String getPimCodigo() {
		return pimCodigo;
	}

	public void setPimCodigo(String pimCodigo) {
		this.pimCodigo = pimCodigo;
	}

	public String getPimDescricao() {
		return pimDescricao;
	}

	public void setPimDescricao(String pimDescricao) {
		this.pimDescricao = pimDescricao;
	}

	public String getPimDataHora() {
		return pimDataHora;
	}

	public void setPimDataHora(String pimDataHora) {
		this.pimDataHora = pimDataHora;
	}

	public UsuarioVO getUsuarioVO() {
		return usuarioVO;
	}

	public void setUsuarioVO(UsuarioVO usuarioVO) {
		this.usuarioVO = usuarioVO;
	}

	public FilialVOAux getFilial() {
		return filial;
	}

	public void setFilial(FilialVOAux filial) {
		this.filial = filial;
	}

	public PacienteVO getPacienteVO() {
		return pacienteVO;
	}

	public void setPacienteVO(PacienteVO pacienteVO) {
		this.pacienteVO = pacienteVO;
	}

}
