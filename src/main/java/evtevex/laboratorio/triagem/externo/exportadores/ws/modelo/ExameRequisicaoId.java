/*
 * Composite key of an exam within a request: request code, exam code and material code, set once
 * by the constructor with no setters. Value equality covers all three fields and treats two null
 * codes as equal.
 */
package evtevex.laboratorio.triagem.externo.exportadores.ws.modelo;

public class ExameRequisicaoId {

	Long codigoRequisicao;
	String codigoExame;
	int codigoMaterial;

	public ExameRequisicaoId(Long codigoRequisicao, String codigoExame,
			int codigoMaterial) {
		super();
		this.codigoRequisicao = codigoRequisicao;
		this.codigoExame = codigoExame;
		this.codigoMaterial = codigoMaterial;
	}

	public Long getCodigoRequisicao() {
		return codigoRequisicao;
	}


	public String getCodigoExame() {
		return codigoExame;
	}
	

	public int getCodigoMaterial() {
		return codigoMaterial;
	}
	
	
	@Override
	public int hashCode() {
		// Standard 31-multiplier fold over exam code, material and request code, with null counted
		// as 0. For example, null, 2, null gives 31, then 963, then 29853.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((codigoExame == null) ? 0 : codigoExame.hashCode());
		result = prime * result + codigoMaterial;
		result = prime
				* result
				+ ((codigoRequisicao == null) ? 0 : codigoRequisicao.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires an exact class match, so a subclass instance never equals a base instance.
		if (getClass() != obj.getClass())
			return false;
		ExameRequisicaoId other = (ExameRequisicaoId) obj;
		if (codigoExame == null) {
			if (other.codigoExame != null)
				return false;
		} else if (!codigoExame.equals(other.codigoExame))
			return false;
		if (codigoMaterial != other.codigoMaterial)
			return false;
		if (codigoRequisicao == null) {
			if (other.codigoRequisicao != null)
				return false;
		} else if (!codigoRequisicao.equals(other.codigoRequisicao))
			return false;
		return true;
	}
	
	
}
