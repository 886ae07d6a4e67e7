// Stand-in: o hospedeiro web do servidor webservice do Evtevex Apoio (evtevex.apoio.servidorws.WSServidor), nesta
// máquina. Faz a parte do contêiner: cria o WSServidor uma vez, com o IP do banco, e atende em
// http://127.0.0.1:PORTA/evtevex_servidor_ws/exec (WSCliente.CONTEXT_ROOT / NOME_SERVLET) cada POST do WSCliente: lê o
// ParametroSet do corpo, passa-o ao WSServidor.executaAcao e devolve o ParametroSet da resposta.
// Uso: java ... substitutos.HospedeiroWSApoio PORTA IP_BANCO [IMAGEM_SUPORTE] [GERAR_INTERFACE]
package substitutos;

import evtevex.apoio.servidorws.WSCliente;
import evtevex.apoio.servidorws.WSServidor;
import evtevex.apoio.servidorws.parametroset.ParametroSet;
import evtevex.apoio.servidorws.parametroset.ParametroSetParser;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public class HospedeiroWSApoio {

    public static void main(String[] args) throws Exception {
        int porta = Integer.parseInt(args[0]);
        WSServidor servidor = new WSServidor(args[1], args.length > 2 ? args[2] : "", args.length > 3 ? args[3] : "");
        HttpServer http = HttpServer.create(new InetSocketAddress(porta), 0);
        http.createContext("/" + WSCliente.CONTEXT_ROOT + "/" + WSCliente.NOME_SERVLET, troca -> {
            ParametroSetParser parser = new ParametroSetParser();
            ByteArrayOutputStream resposta = new ByteArrayOutputStream();
            try {
                ParametroSet retorno = servidor.executaAcao(parser.desserializar(troca.getRequestBody()));
                parser.serializar(retorno, resposta);
            } catch (Exception e) {
                e.printStackTrace();
            }
            troca.sendResponseHeaders(resposta.size() > 0 ? 200 : 500, resposta.size() > 0 ? resposta.size() : -1);
            try (OutputStream saida = troca.getResponseBody()) {
                resposta.writeTo(saida);
            }
        });
        http.start();
        System.out.println("Servidor webservice do apoio em http://127.0.0.1:" + porta + "/" + WSCliente.CONTEXT_ROOT + "/" + WSCliente.NOME_SERVLET);
    }
}
