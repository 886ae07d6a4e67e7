/*
 * Lists the web base types, each with a numeric code from 1 to 11 and a display description;
 * getTipo turns a code back into its constant.
 */
package evtevex.comum.informacao;

public enum TiposBaseWeb {
	
	PACIENTE(1, "Paciente"),
	MEDICO(2, "Médico"),
	CONVENIO(3, "Convênio"),
	DESTINO(4, "Destino"),
	REQUISICAO(5, "Requisição"),
	FISCAL(6, "Fiscal"),
	RESPONSAVEL(7, "Responsável"),
	CLIENTE(8, "Cliente"),
	ADMINISTRADOR(9, "Administrador"),
	APLICATIVO(10, "Aplicativo"),
	USUARIO(11, "Usuário");
	
	private Integer codigo;
	private String descricao;
	
	TiposBaseWeb(Integer codigo, String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
	}
	
	public Integer getCodigo() {
		return this.codigo;
	}
	
	/**
	 * The setters change fields on a shared constant, so every user sees the change, and getTipo
	 * still maps by its literal codes.
	 */
	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
	}
	
	public String getDescricao() {
		return this.descricao;
	}
	
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
	
	/**
	 * For example, getTipo(3) returns CONVENIO, while 0, 12 or any other code outside 1 to 11
	 * returns null.
	 */
	public static TiposBaseWeb getTipo(int codigo){
		switch (codigo) {
		case 1:
			return PACIENTE;
		case 2:
			return MEDICO;
		case 3:
			return CONVENIO;
		case 4:
			return DESTINO;
		case 5:
			return REQUISICAO;
		case 6:
			return FISCAL;
		case 7:
			return RESPONSAVEL;
		case 8:
			return CLIENTE;
		case 9:
			return ADMINISTRADOR;
		case 10:
			return APLICATIVO;
		case 11:
			return USUARIO;

		default: return null;
		}
	}

}
