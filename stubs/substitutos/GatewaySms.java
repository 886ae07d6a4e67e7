// Stand-in: serviço de envio de SMS pela API (SmsSenderAPI, usado pelo ExportaSMS com o parâmetro local apiSms = 1).
// Recebe por HTTP, nesta máquina, o POST em JSON de cada SMS (codigoThread, codigoEvtevex, chave, celular, mensagem),
// escreve o que recebeu e responde "Success" com um id quando vêm a chave, o celular e a mensagem; senão responde o
// campo que faltou. O ExportaSMS chega aqui com a propriedade da JVM -DurlApiSms=http://127.0.0.1:PORTA/api/sms.
// Uso: java ... substitutos.GatewaySms [PORTA]   (porta 8091 se omitida)
package substitutos;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GatewaySms {

    public static void main(String[] args) throws Exception {
        int porta = args.length > 0 ? Integer.parseInt(args[0]) : 8091;
        iniciar(porta);
        System.out.println("gateway de SMS em http://127.0.0.1:" + porta + "/api/sms");
    }

    public static HttpServer iniciar(int porta) throws Exception {
        final AtomicInteger ids = new AtomicInteger();
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        servidor.createContext("/api/sms", troca -> {
            String corpo = new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String celular = campo(corpo, "celular"), mensagem = campo(corpo, "mensagem"), chave = campo(corpo, "chave");
            String resposta;
            int codigo;
            if (chave == null || celular == null || mensagem == null) {
                codigo = 400;
                resposta = "{\"status\":\"Erro\",\"erro\":\"" + (chave == null ? "chave" : celular == null ? "celular" : "mensagem") + " não informado\"}";
            } else {
                codigo = 200;
                resposta = "{\"status\":\"Success\",\"id\":" + ids.incrementAndGet() + ",\"celular\":\"" + celular + "\"}";
            }
            System.out.println("SMS recebido (" + campo(corpo, "codigoEvtevex") + ") para " + celular + ": " + mensagem + " -> " + resposta);
            byte[] b = resposta.getBytes(StandardCharsets.UTF_8);
            troca.getResponseHeaders().add("Content-Type", "application/json");
            troca.sendResponseHeaders(codigo, b.length);
            try (OutputStream os = troca.getResponseBody()) {
                os.write(b);
            }
        });
        servidor.start();
        return servidor;
    }

    // valor de texto do campo no JSON recebido, ou null
    private static String campo(String json, String nome) {
        Matcher m = Pattern.compile("\"" + nome + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }
}
