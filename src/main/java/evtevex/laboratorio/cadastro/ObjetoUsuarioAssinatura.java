package evtevex.laboratorio.cadastro;

import javax.swing.ImageIcon;

/**
 * Objeto para a coleção de Usuarios.
 */
class ObjetoUsuarioAssinatura {

	String codigo;
	String nome;
	ImageIcon assinatura;

	/**
	 * Construtor.
	 * 
	 * @param codigo codigo
	 * @param nome nome
	 */
	public ObjetoUsuarioAssinatura(String codigo, String nome) {
		this.codigo = codigo;
		this.nome   = nome;
	}

	public void setAssinatura(ImageIcon assina) {
		assinatura = assina;
	}

	public String getCodigo() {
		return this.codigo;
	}

	public ImageIcon getAssinatura() {
		return this.assinatura;
	}
		
	@Override
	public String toString() {
		return this.nome;
	}

}
