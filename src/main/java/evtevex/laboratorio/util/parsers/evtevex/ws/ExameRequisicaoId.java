/*
 * Composite key of requisition code, exam code and material code, compared by value with
 * null-tolerant string checks; the fields are package-visible and non-final, so they must not
 * change while the object sits in a hash-based collection.
 */
package evtevex.laboratorio.util.parsers.evtevex.ws;

class ExameRequisicaoId {
	String codigoRequisicao;
	String codigoExame;
	int codigoMaterial;

	public ExameRequisicaoId(String codigoRequisicao, String codigoExame,
	        int codigoMaterial) {
		this.codigoRequisicao = codigoRequisicao;
		this.codigoExame = codigoExame;
		this.codigoMaterial = codigoMaterial;
	}

	public String getCodigoRequisicao() {
		return codigoRequisicao;
	}

	public String getCodigoExame() {
		return codigoExame;
	}

	public int getCodigoMaterial() {
		return codigoMaterial;
	}

	/**
	 * Folds exam, material and requisition in that order with multiplier 31 from seed 1; with both
	 * strings null and material 2 it gives 31, then 963, then 29853.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
		        + ((codigoExame == null) ? 0 : codigoExame.hashCode());
		result = prime * result + codigoMaterial;
		result = prime * result
		        + ((codigoRequisicao == null) ? 0 : codigoRequisicao.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Using getClass rather than instanceof means a subclass instance never equals an instance
		// of this class.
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
			return other.codigoRequisicao == null;
		} else return codigoRequisicao.equals(other.codigoRequisicao);
	}

}
