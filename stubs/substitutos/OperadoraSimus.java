// Stand-in: serviço REST de resultados do SIMUS, que recebe os laudos do laboratório (integração com operadoras,
// protocolo SIMUS: o enderecoWBResultados da configuração do convênio). Serve nesta máquina, por HTTP, o POST multipart
// de cada exame (key, exame = o código do exame no SIMUS, pdf) e responde do que recebe, em JSON com code e message:
// confere a chave de integração (a da linha de comando), o código do exame (os pedidos emitidos vêm da linha de
// comando; outro dá 404) e o PDF; aceito, devolve code 200 com o documento guardado (id, url).
// Uso: java ... substitutos.OperadoraSimus PORTA CHAVE EXAME...   enderecoWBResultados http://127.0.0.1:PORTA/resultados
package substitutos;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OperadoraSimus {

    private static final AtomicInteger documentos = new AtomicInteger();

    public static void main(String[] args) throws Exception {
        int porta = Integer.parseInt(args[0]);
        String chave = args[1];
        List<String> exames = Arrays.asList(args).subList(2, args.length);
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        servidor.createContext("/", troca -> {
            String texto = new String(troca.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            String key = campo(texto, "key");
            String exame = campo(texto, "exame");
            String resposta;
            if (!key.equals(chave)) {
                resposta = "{\"code\":401,\"message\":\"Chave de integração inválida\",\"docs\":[]}";
            } else if (exame.isEmpty()) {
                resposta = "{\"code\":400,\"message\":\"Exame não informado\",\"docs\":[]}";
            } else if (!exames.contains(exame)) {
                resposta = "{\"code\":404,\"message\":\"Exame " + exame + " não encontrado no SIMUS\",\"docs\":[]}";
            } else if (!texto.contains("name=\"pdf\"") || !texto.contains("%PDF")) {
                resposta = "{\"code\":400,\"message\":\"Exame " + exame + " sem arquivo PDF\",\"docs\":[]}";
            } else {
                int id = documentos.incrementAndGet();
                resposta = "{\"code\":200,\"message\":\"Resultado do exame " + exame + " recebido\",\"docs\":[{\"id\":\"" + id
                    + "\",\"url\":\"http://127.0.0.1:" + porta + "/documentos/" + id + ".pdf\",\"error\":\"\"}]}";
            }
            System.out.println(resposta);
            byte[] bytes = resposta.getBytes(StandardCharsets.UTF_8);
            troca.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            troca.sendResponseHeaders(200, bytes.length);
            try (OutputStream saida = troca.getResponseBody()) {
                saida.write(bytes);
            }
        });
        servidor.start();
        System.out.println("SIMUS em http://127.0.0.1:" + porta + "/ (" + exames.size() + " exames pedidos)");
    }

    /** O valor do campo de texto NOME do corpo multipart, ou "". */
    private static String campo(String corpo, String nome) {
        Matcher m = Pattern.compile("name=\"" + nome + "\"[^\\r\\n]*\\r\\n(?:[^\\r\\n]+\\r\\n)*\\r\\n([^\\r\\n]*)").matcher(corpo);
        return m.find() ? m.group(1).trim() : "";
    }
}
