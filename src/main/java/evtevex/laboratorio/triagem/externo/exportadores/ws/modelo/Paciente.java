package evtevex.laboratorio.triagem.externo.exportadores.ws.modelo;

/**
 * Paciente da requisição, com o código local e o código já gravado no servidor de apoio.
 */
public class Paciente {

	private Long codigo;
	private Long codigoServidor;

	public Paciente(Long codigo, Long codigoServidor) {
		this.codigo = codigo;
		this.codigoServidor = codigoServidor;
	}

	public Long getCodigoServidor() {
		return codigoServidor;
	}

	public void setCodigoServidor(Long codigoServidor) {
		this.codigoServidor = codigoServidor;
	}
}
