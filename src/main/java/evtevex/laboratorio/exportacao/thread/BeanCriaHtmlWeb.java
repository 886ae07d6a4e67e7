/*
 * Carries five strings set only in the constructor: filial, request, exam code, material code and
 * base code. Both equals and hashCode use all five fields and treat null as an ordinary value. Two
 * beans with the same five strings therefore act as the same key in hash-based collections.
 */
package evtevex.laboratorio.exportacao.thread;

public class BeanCriaHtmlWeb {
	
	private String filial;
	private String requisicao;
	private String codigoExame;
	private String codigoMaterial;
	private String codigoBase;
	
	public BeanCriaHtmlWeb(String filial, String requisicao, String codigoExame, String codigoMaterial, String codigoBase) {
		this.filial = filial;
		this.requisicao = requisicao;
		this.codigoExame = codigoExame;
		this.codigoMaterial = codigoMaterial;
		this.codigoBase = codigoBase;
	}

	/**
	 * @return the filial
	 */
	public String getFilial() {
		return filial;
	}

	/**
	 * @return the requisicao
	 */
	public String getRequisicao() {
		return requisicao;
	}

	/**
	 * @return the codigoExame
	 */
	public String getCodigoExame() {
		return codigoExame;
	}

	/**
	 * @return the codigoMaterial
	 */
	public String getCodigoMaterial() {
		return codigoMaterial;
	}

	/**
	 * @return the codigoBase
	 */
	public String getCodigoBase() {
		return codigoBase;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Uses a multiplier of 31. With all five fields null, each step adds 0, giving 1, 31, 961,
		// 29791, 923521 and finally 28629151. Larger values overflow and wrap silently in int
		// arithmetic.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((codigoBase == null) ? 0 : codigoBase.hashCode());
		result = prime * result + ((codigoExame == null) ? 0 : codigoExame.hashCode());
		result = prime * result + ((codigoMaterial == null) ? 0 : codigoMaterial.hashCode());
		result = prime * result + ((filial == null) ? 0 : filial.hashCode());
		result = prime * result + ((requisicao == null) ? 0 : requisicao.hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires an exact class match, so a subclass instance never equals an instance of this
		// class, even with equal fields.
		if (getClass() != obj.getClass())
			return false;
		BeanCriaHtmlWeb other = (BeanCriaHtmlWeb) obj;
		// Each of these five blocks counts two nulls as equal and a null against a non-null as
		// different.
		if (codigoBase == null) {
			if (other.codigoBase != null)
				return false;
		} else if (!codigoBase.equals(other.codigoBase))
			return false;
		if (codigoExame == null) {
			if (other.codigoExame != null)
				return false;
		} else if (!codigoExame.equals(other.codigoExame))
			return false;
		if (codigoMaterial == null) {
			if (other.codigoMaterial != null)
				return false;
		} else if (!codigoMaterial.equals(other.codigoMaterial))
			return false;
		if (filial == null) {
			if (other.filial != null)
				return false;
		} else if (!filial.equals(other.filial))
			return false;
		if (requisicao == null) {
			if (other.requisicao != null)
				return false;
		} else if (!requisicao.equals(other.requisicao))
			return false;
		return true;
	}
	
	
}
