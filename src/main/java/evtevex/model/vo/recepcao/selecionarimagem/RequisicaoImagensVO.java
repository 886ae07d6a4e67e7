/*
 * Carries one image entry tied to a requisition rather than a patient. It has the same branch,
 * code, description, date-time and user fields, plus a type and a file extension. The accessors
 * hold no logic: each setter stores the value as given, and every field is null until set.
 */
package evtevex.model.vo.recepcao.selecionarimagem;

import evtevex.model.vo.cadastro.auxiliares.FilialVOAux;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.recepcao.RequisicaoVO;

public class RequisicaoImagensVO {
	private FilialVOAux filial;
	private String rimCodigo;
	private String rimDescricao;
	/**
	 * The date and time are plain text, so callers decide on a format and must agree on it.
	 */
	private String rimDataHora;
	private UsuarioVO usuarioVO;
	private RequisicaoVO requisicaoVO;
	private String rimTipo;
	/**
	 * Stored exactly as passed; this class does not decide whether the extension has a leading
	 * dot.
	 */
	private String extensaoDoArquivo;
	
	
	public String getExtensaoDoArquivo() {
		return extensaoDoArquivo;
	}

	public void setExtensaoDoArquivo(String extensaoDoArquivo) {
		this.extensaoDoArquivo = extensaoDoArquivo;
	}

	public FilialVOAux getFilial() {
		return filial;
	}

	public void setFilial(FilialVOAux filial) {
		this.filial = filial;
	}

	public String getRimCodigo() {
		return rimCodigo;
	}

	public void setRimCodigo(String rimCodigo) {
		this.rimCodigo = rimCodigo;
	}

	public String getRimDescricao() {
		return rimDescricao;
	}

	public void setRimDescricao(String rimDescricao) {
		this.rimDescricao = rimDescricao;
	}

	public String getRimDataHora() {
		return rimDataHora;
	}

	public void setRimDataHora(String rimDataHora) {
		this.rimDataHora = rimDataHora;
	}

	public UsuarioVO getUsuarioVO() {
		return usuarioVO;
	}

	public void setUsuarioVO(UsuarioVO usuarioVO) {
		this.usuarioVO = usuarioVO;
	}

	public RequisicaoVO getRequisicaoVO() {
		return requisicaoVO;
	}

	public void setRequisicaoVO(RequisicaoVO requisicaoVO) {
		this.requisicaoVO = requisicaoVO;
	}

	public String getRimTipo() {
		return rimTipo;
	}

	public void setRimTipo(String rimTipo) {
		this.rimTipo = rimTipo;
	}

	
}
