/*
 * Carries a filial code, material code, user code and a type string between callers. Unlike the
 * other VOs here it has no table annotations and no base class, and each constructor fills only
 * part of the fields.
 */
package evtevex.model.vo.cadastro.material;

public class MaterialUsuarioVO {
	
	/**
	 * Plain String constants; nothing in this class assigns them to a field.
	 */
	public static final String REPOSICAO = "R";
	public static final String VENCIMENTO = "L";
	
	private Integer codigoFilial;
	private Integer codigoMaterial;
	private String codigoUsuario;
	private String tipoMaterialUsuario;
	
	public MaterialUsuarioVO() {
	}
	
	public MaterialUsuarioVO(Integer codigoFilial, Integer codigoMaterial) {
		this.codigoFilial = codigoFilial;
		this.codigoMaterial = codigoMaterial;
	}
	
	/**
	 * Overloads the constructor above on the second argument's type, so a call such as new
	 * MaterialUsuarioVO(1, null) is ambiguous and does not compile without a cast.
	 */
	public MaterialUsuarioVO(Integer codigoFilial, String codigoUsuario) {
		this.codigoFilial = codigoFilial;
		this.codigoUsuario = codigoUsuario;
	}

	public Integer getCodigoFilial() {
		return codigoFilial;
	}

	public void setCodigoFilial(Integer codigoFilial) {
		this.codigoFilial = codigoFilial;
	}

	public Integer getCodigoMaterial() {
		return codigoMaterial;
	}

	public void setCodigoMaterial(Integer codigoMaterial) {
		this.codigoMaterial = codigoMaterial;
	}

	public String getCodigoUsuario() {
		return codigoUsuario;
	}

	public void setCodigoUsuario(String codigoUsuario) {
		this.codigoUsuario = codigoUsuario;
	}

	public String getTipoMaterialUsuario() {
		return tipoMaterialUsuario;
	}

	public void setTipoMaterialUsuario(String tipoMaterialUsuario) {
		this.tipoMaterialUsuario = tipoMaterialUsuario;
	}
}
