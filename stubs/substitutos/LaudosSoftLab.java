// Stand-in: a API REST do laboratório de apoio SoftLab (ComunicacaoSoftLab), nesta máquina, para tentar a importação
// de resultados do Lab. Apoio. Autentica o login e a senha do laboratório externo (POST /api/Autenticacao/autenticar,
// devolve um token) e, com esse token, devolve o laudo em RTF do pedido e do exame pedidos (GET
// /api/Laudo/rtf?codigoPedidoLis=...&codigoExameLis=EXAME|MATERIAL), com o valor que o exame recebe na linha de
// comando; exame sem valor: 404 (laudo não liberado). Recebe também o lote enviado pelo Criar Lote (ExportacaoParaSoftLab):
// POST /api/Pedido aceita o pedido com paciente e exames (201, com o codigoLis recebido e o número do pedido no apoio) ou
// o recusa com avisos que dizem o que falta; GET /api/Amostra/{codigoLis} devolve, do pedido aceito, uma etiqueta EPL
// por exame, com o número do pedido, o paciente e o exame. Escreve cada pedido que atende.
// Uso: java ... substitutos.LaudosSoftLab PORTA LOGIN SENHA EXAME=VALOR...   (ex.: 8096 apoio segredo GLI=98 URE=30)
package substitutos;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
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
        Map<String, String> pedidos = new LinkedHashMap<>();
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        servidor.createContext("/", troca -> {
            String caminho = troca.getRequestURI().getPath();
            if (caminho.equals("/api/Autenticacao/autenticar")) {
                String corpo = new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                boolean valido = corpo.matches("(?s).*\"login\"\\s*:\\s*\"" + Pattern.quote(login) + "\".*") && corpo.matches("(?s).*\"senha\"\\s*:\\s*\"" + Pattern.quote(senha) + "\".*");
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
            } else if (caminho.equals("/api/Pedido") && troca.getRequestMethod().equals("POST")) {
                String corpo = new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String codigoLis = campo(corpo, "codigoLis");
                List<String> avisos = new ArrayList<>();
                if (codigoLis == null) {
                    avisos.add("Pedido sem codigoLis");
                }
                if (campo(corpo, "nomePaciente") == null) {
                    avisos.add("Pedido sem nome do paciente");
                }
                if (!corpo.contains("\"codigoExameLis\"")) {
                    avisos.add("Pedido sem exames");
                }
                System.out.println("pedido " + codigoLis + ": " + (avisos.isEmpty() ? "aceito" : avisos));
                if (avisos.isEmpty()) {
                    pedidos.put(codigoLis, corpo);
                    responder(troca, 201, "{\"codigoLis\":\"" + codigoLis + "\",\"avisos\":[]}");
                } else {
                    responder(troca, 400, "{\"codigoLis\":" + (codigoLis == null ? "null" : "\"" + codigoLis + "\"") + ",\"avisos\":[{\"message\":\""
                        + String.join("\"},{\"message\":\"", avisos) + "\"}]}");
                }
            } else if (caminho.startsWith("/api/Amostra/")) {
                String codigoLis = caminho.substring("/api/Amostra/".length());
                String pedido = pedidos.get(codigoLis);
                System.out.println("amostras do pedido " + codigoLis + (pedido == null ? ": não recebido" : ""));
                if (pedido == null) {
                    responder(troca, 404, "{\"message\":\"Pedido " + codigoLis + " não recebido\"}");
                    return;
                }
                // o número (só dígitos) do pedido no apoio: a ordem em que foi recebido
                String numero = String.valueOf(7000000 + new ArrayList<>(pedidos.keySet()).indexOf(codigoLis) + 1);
                StringBuilder etiquetas = new StringBuilder("[");
                Matcher exame = Pattern.compile("\"codigoExameLis\"\\s*:\\s*\"([^\"]*)\"").matcher(pedido);
                while (exame.find()) {
                    String epl = "N\nA10,10,0,3,1,1,N,\"" + numero + " " + campo(pedido, "nomePaciente") + "\"\nA10,40,0,3,1,1,N,\"" + codigoLis + " "
                        + exame.group(1) + "\"\nP1\n";
                    etiquetas.append(etiquetas.length() > 1 ? "," : "").append("{\"pedido\":\"").append(numero).append("\",\"etiquetaEpl\":\"")
                        .append(epl.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n")).append("\"}");
                }
                responder(troca, 200, etiquetas.append("]").toString());
            } else {
                responder(troca, 404, "");
            }
        });
        servidor.start();
        System.out.println("API SoftLab em http://127.0.0.1:" + porta + "/");
    }

    // o valor texto do campo NOME do JSON recebido; null sem ele
    private static String campo(String json, String nome) {
        Matcher m = Pattern.compile("\"" + nome + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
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
