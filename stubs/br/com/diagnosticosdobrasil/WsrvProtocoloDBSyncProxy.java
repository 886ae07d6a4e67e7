// Stand-in: proxy (Axis WSDL2Java) do serviço de protocolo do Diagnósticos do Brasil; sem WSDL nem jar
// publicado. O endereço vem de quem chama (o enderecoWebService da configuração do laboratório), que só constrói
// o proxy: o envio é feito por outro caminho (DBComunicacao), e nenhuma operação dele é usada.
package br.com.diagnosticosdobrasil;

public class WsrvProtocoloDBSyncProxy {

	public WsrvProtocoloDBSyncProxy(String endpoint) {
	}
}
