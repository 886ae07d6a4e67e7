// Stand-in: serviço SOAP do laboratório para a integração com o hospital MV (evtevex_webservice_mv/ServidorMV), que a
// estação integradora chama a cada ciclo (protocolo MV: ipEvtevex e portaEvtevex da configuração da estação). Serve
// nesta máquina, por HTTP, a operação processar (um arg0 com o nome da operação) e responde do que recebe: a operação
// integrarHospital é atendida, com <mensagem><sucesso> contando as chamadas; outra operação, ou um corpo sem processar,
// volta em <mensagem><motivoErro><listaErros><erro><mensagemErro> com o motivo.
// Uso: java ... substitutos.ServicoIntegracaoMV [PORTA]   (porta 8101 se omitida); ipEvtevex 127.0.0.1, portaEvtevex PORTA
package substitutos;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServicoIntegracaoMV {

    public static void main(String[] args) throws Exception {
        int porta = args.length > 0 ? Integer.parseInt(args[0]) : 8101;
        AtomicInteger chamadas = new AtomicInteger();
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        servidor.createContext("/evtevex_webservice_mv/ServidorMV", troca -> {
            String pedido = new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Matcher operacao = Pattern.compile("<(?:\\w+:)?processar\\b[^>]*>.*?<(?:\\w+:)?arg0[^>]*>([^<]*)<", Pattern.DOTALL).matcher(pedido);
            String mensagem;
            if (!operacao.find()) {
                mensagem = erro("Corpo sem a operação processar.");
            } else if (operacao.group(1).trim().equals("integrarHospital")) {
                mensagem = "<mensagem><sucesso>integrarHospital: chamada " + chamadas.incrementAndGet() + "</sucesso></mensagem>";
            } else {
                mensagem = erro("Operação \"" + operacao.group(1).trim() + "\" desconhecida.");
            }
            System.out.println("processar: " + mensagem);
            String resposta = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body>"
                + "<processarResponse><out>" + mensagem.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</out></processarResponse>"
                + "</S:Body></S:Envelope>";
            byte[] bytes = resposta.getBytes(StandardCharsets.UTF_8);
            troca.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
            troca.sendResponseHeaders(200, bytes.length);
            try (OutputStream saida = troca.getResponseBody()) {
                saida.write(bytes);
            }
        });
        servidor.start();
        System.out.println("Serviço de integração MV em http://127.0.0.1:" + porta + "/evtevex_webservice_mv/ServidorMV");
    }

    private static String erro(String motivo) {
        return "<mensagem><motivoErro><listaErros><erro><mensagemErro>" + motivo + "</mensagemErro></erro></listaErros></motivoErro></mensagem>";
    }
}
