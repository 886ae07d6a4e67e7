/*
 * Carries one exam's preparation-problem entry (exam code, material, reason text, user code and a
 * selection flag) as Strings and a boolean. It has no base class and no column annotations, unlike
 * the other classes here. Accessors only read and assign.
 */
package evtevex.model.vo.recepcao;

public class MotivoPrepIncorretoVO {
	
	private String codigoExame;
	private String materialExame;
	private String motivo;
	private String codigoUsuario;
	/**
	 * A primitive boolean, so it starts false and can never be null. Its getter is
	 * isExameSelecionado, not getExameSelecionado.
	 */
	private boolean exameSelecionado;
	
	
	public String getCodigoExame() {
		return codigoExame;
	}
	public void setCodigoExame(String codigoExame) {
		this.codigoExame = codigoExame;
	}
	public String getMaterialExame() {
		return materialExame;
	}
	public void setMaterialExame(String materialExame) {
		this.materialExame = materialExame;
	}
	public String getMotivo() {
		return motivo;
	}
	public void setMotivo(String motivo) {
		this.motivo = motivo;
	}
	public String getCodigoUsuario() {
		return codigoUsuario;
	}
	public void setCodigoUsuario(String codigoUsuario) {
		this.codigoUsuario = codigoUsuario;
	}
	public boolean isExameSelecionado() {
		return exameSelecionado;
	}
	public void setExameSelecionado(boolean exameSelecionado) {
		this.exameSelecionado = exameSelecionado;
	}
		
	
}
