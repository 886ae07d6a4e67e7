// Stand-in: proxy (Axis WSDL2Java) do serviço de protocolo do Diagnósticos do Brasil; sem WSDL nem jar
// publicado. Quem chama só o constrói (o envio é feito por outro caminho).
package br.com.diagnosticosdobrasil;

public class WsrvProtocoloDBSyncProxy {

	public WsrvProtocoloDBSyncProxy() {
	}
}
