/*
 * Callback interface that receives one patient's fields, all passed as strings.
 */
package evtevex.laboratorio.interfaceamento.componentes;

public interface ListenerPacienteEnviado {
	public void pacienteEnviado(String codPaciente, String nome, String data,
	  String sexo, String endereco, String telefone, String observacao);
}
