// Stand-in: localizador (Axis WSDL2Java) do RegistroResultadoExamePadrao da Unimed; sem WSDL nem jar
// publicado. Serve de serviço Axis para o stub; o endereço vem de quem chama.
package br.com.unimed.integracao_res.schemas.servico.envio.resultado_exame.padrao_unimed.RegistroResultadoExamePadrao;

public class RegistroResultadoExamePadrao_ServiceLocator extends org.apache.axis.client.Service {

	public RegistroResultadoExamePadrao_ServiceLocator() {
	}
}
