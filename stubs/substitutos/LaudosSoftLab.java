// Stand-in: a API REST do laboratório de apoio SoftLab (ComunicacaoSoftLab), nesta máquina, para tentar a importação
// de resultados do Lab. Apoio. Autentica o login e a senha do laboratório externo (POST /api/Autenticacao/autenticar,
// devolve um token) e, com esse token, devolve o laudo em RTF do pedido e do exame pedidos (GET
// /api/Laudo/rtf?codigoPedidoLis=...&codigoExameLis=EXAME|MATERIAL), com o valor que o exame recebe na linha de
// comando; exame sem valor: 404 (laudo não liberado). Escreve cada pedido que atende.
// Uso: java ... substitutos.LaudosSoftLab PORTA LOGIN SENHA EXAME=VALOR...   (ex.: 8096 apoio segredo GLI=98 URE=30)
package substitutos;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class LaudosSoftLab {

    public static void main(String[] args) throws Exception {
        int porta = Integer.parseInt(args[0]);
        String login = args[1];
        String senha = args[2];
        Map<String, String> valores = new HashMap<>();
        for (int i = 3; i < args.length; i++) {
            valores.put(args[i].split("=")[0], args[i].split("=")[1]);
        }
        String token = UUID.randomUUID().toString();
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        servidor.createContext("/", troca -> {
            String caminho = troca.getRequestURI().getPath();
            if (caminho.equals("/api/Autenticacao/autenticar")) {
                String corpo = new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                boolean valido = corpo.matches("(?s).*\"login\"\\s*:\\s*\"" + login + "\".*") && corpo.matches("(?s).*\"senha\"\\s*:\\s*\"" + senha + "\".*");
                System.out.println("autenticar: " + (valido ? "ok" : "recusado"));
                responder(troca, valido ? 200 : 401, valido ? "{\"token\":\"" + token + "\",\"minutosAteExpirar\":60,\"tipoDeToken\":\"Bearer\"}" : "{\"message\":\"Login ou senha inválidos\"}");
            } else if (!("Bearer " + token).equals(troca.getRequestHeaders().getFirst("Authorization"))) {
                responder(troca, caminho.equals("/") ? 204 : 401, "");
            } else if (caminho.equals("/api/Laudo/rtf")) {
                Map<String, String> parametros = new HashMap<>();
                for (String par : troca.getRequestURI().getRawQuery().split("&")) {
                    parametros.put(par.split("=")[0], URLDecoder.decode(par.split("=", 2)[1], "UTF-8"));
                }
                String pedido = parametros.get("codigoPedidoLis");
                String exame = parametros.get("codigoExameLis").split("\\|")[0];
                String valor = valores.get(exame);
                System.out.println("laudo: pedido " + pedido + ", exame " + parametros.get("codigoExameLis") + (valor == null ? ": não liberado" : ": " + valor));
                if (valor == null) {
                    responder(troca, 404, "{\"message\":\"Laudo do exame " + exame + " do pedido " + pedido + " não liberado\"}");
                } else {
                    responder(troca, 200, "{\\rtf1\\ansi\\deff0 {\\fonttbl {\\f0 Arial;}}\\f0\\fs20 Pedido " + pedido + " - " + exame + ": " + valor + "\\par}");
                }
            } else {
                responder(troca, 404, "");
            }
        });
        servidor.start();
        System.out.println("API SoftLab em http://127.0.0.1:" + porta + "/");
    }

    private static void responder(HttpExchange troca, int codigo, String corpo) throws IOException {
        byte[] bytes = corpo.getBytes(StandardCharsets.UTF_8);
        troca.getResponseHeaders().add("Content-Type", codigo == 200 && corpo.startsWith("{\\rtf") ? "application/rtf" : "application/json");
        troca.sendResponseHeaders(codigo, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream saida = troca.getResponseBody()) {
            saida.write(bytes);
        }
    }
}
