package evtevex.laboratorio.interfaceamento;

/**
 * Envio de requisições da tela de interfaceamento para o listener do equipamento.
 */
public interface InterfaceamentoEnvioListener {

	public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String exames, String acao);

}
