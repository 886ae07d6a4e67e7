// Stand-in: API REST da Unimed Guaxupé que recebe os laudos do laboratório (integração com operadoras, protocolo Unimed
// Guaxupé: o endereco da configuração do convênio). Serve nesta máquina, por HTTP, o que o cliente chama e responde do que
// recebe: /api/auth dá um token a quem manda o login e a senha da linha de comando (Basic); com o token (Bearer, senão
// 401 Unauthorized), /api/transacao?numeroGuiaOperadora= acha a transação das guias emitidas (as da linha de comando, com
// os procedimentos autorizados), /api/transacao/SEQUENCIAL devolve os serviços autorizados, /api/postagem-resultados
// recebe o PDF da transação (multipart) e devolve o id do laudo, ou o erro, e o DELETE remove um laudo recebido.
// Uso: java ... substitutos.OperadoraUnimedGuaxupe PORTA LOGIN SENHA GUIA[:PROCEDIMENTO,...]...   endereco http://127.0.0.1:PORTA
package substitutos;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OperadoraUnimedGuaxupe {

    private static final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private static final Map<String, String> laudos = new ConcurrentHashMap<>();
    private static final AtomicInteger numero = new AtomicInteger();

    public static void main(String[] args) throws Exception {
        int porta = Integer.parseInt(args[0]);
        String basic = "Basic " + Base64.getEncoder().encodeToString((args[1] + ":" + args[2]).getBytes(StandardCharsets.UTF_8));
        // guia -> procedimentos autorizados; a transação de uma guia é "T" + guia
        Map<String, String[]> guias = new HashMap<>();
        for (int i = 3; i < args.length; i++) {
            String[] g = args[i].split(":", 2);
            guias.put(g[0], g.length > 1 ? g[1].split(",") : new String[0]);
        }
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        servidor.createContext("/", troca -> {
            String caminho = troca.getRequestURI().getPath();
            String metodo = troca.getRequestMethod();
            byte[] corpo = troca.getRequestBody().readAllBytes();
            String autorizacao = String.valueOf(troca.getRequestHeaders().getFirst("Authorization"));
            if (caminho.equals("/api/auth")) {
                if (!autorizacao.equals(basic)) {
                    responder(troca, 401, "{\"erro\":[\"Login ou senha inválidos\"]}");
                    return;
                }
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                responder(troca, 200, "{\"access_token\":\"" + token + "\",\"token_type\":\"Bearer\"}");
                return;
            }
            if (!autorizacao.startsWith("Bearer ") || !tokens.contains(autorizacao.substring(7))) {
                responder(troca, 401, "{\"erro\":[\"Token ausente ou expirado\"]}");
                return;
            }
            if (caminho.equals("/api/transacao")) {
                Matcher m = Pattern.compile("numeroGuiaOperadora=([^&]*)").matcher(String.valueOf(troca.getRequestURI().getQuery()));
                String guia = m.find() ? m.group(1) : "";
                responder(troca, 200, "{\"_embedded\":{\"transacao\":[" + (guias.containsKey(guia) ? "{\"sequencialTransacao\":\"T" + guia + "\"}" : "") + "]}}");
            } else if (caminho.startsWith("/api/transacao/")) {
                String guia = caminho.substring("/api/transacao/T".length());
                StringBuilder servicos = new StringBuilder("<servicosAutorizados>");
                for (String procedimento : guias.getOrDefault(guia, new String[0])) {
                    servicos.append("<servicoAutorizado><codigoProcedimento>").append(procedimento).append("</codigoProcedimento><descricaoProcedimento>")
                        .append(procedimento).append("</descricaoProcedimento><quantidadeSolicitada>1</quantidadeSolicitada><quantidadeAutorizada>1</quantidadeAutorizada></servicoAutorizado>");
                }
                responder(troca, guias.containsKey(guia) ? 200 : 404, "{\"sequencialTransacao\":\"T" + guia + "\",\"xmlResposta\":\"" + servicos + "</servicosAutorizados>\"}");
            } else if (caminho.equals("/api/postagem-resultados") && metodo.equals("POST")) {
                String texto = new String(corpo, StandardCharsets.ISO_8859_1);
                Matcher m = Pattern.compile("name=\"transacaoId\"[^\\r\\n]*\\r\\n(?:[^\\r\\n]+\\r\\n)*\\r\\n([^\\r\\n]*)").matcher(texto);
                String transacao = m.find() ? m.group(1).trim() : "";
                if (!transacao.startsWith("T") || !guias.containsKey(transacao.substring(1))) {
                    responder(troca, 200, "{\"erro\":[\"Transacao nao encontrada: " + transacao + "\"]}");
                } else if (!texto.contains("name=\"arquivos[]\"") || !texto.contains("%PDF")) {
                    responder(troca, 200, "{\"erro\":[\"Laudo da transacao " + transacao + " sem arquivo PDF\"]}");
                } else {
                    String laudo = "L" + numero.incrementAndGet();
                    laudos.put(laudo, transacao);
                    System.out.println("laudo " + laudo + " da transação " + transacao + " (" + corpo.length + " bytes)");
                    responder(troca, 200, "{\"sucesso\":[{\"id\":\"" + laudo + "\",\"transacao\":\"" + transacao + "\"}]}");
                }
            } else if (caminho.startsWith("/api/postagem-resultados/") && metodo.equals("DELETE")) {
                responder(troca, laudos.remove(caminho.substring("/api/postagem-resultados/".length())) != null ? 204 : 404, "");
            } else {
                responder(troca, 404, "{\"erro\":[\"Caminho " + caminho + " não atendido\"]}");
            }
        });
        servidor.start();
        System.out.println("Operadora Unimed Guaxupé em http://127.0.0.1:" + porta + " (" + guias.size() + " guias)");
    }

    private static void responder(HttpExchange troca, int codigo, String texto) throws java.io.IOException {
        System.out.println(troca.getRequestMethod() + " " + troca.getRequestURI() + " -> " + codigo + " " + texto);
        byte[] bytes = texto.getBytes(StandardCharsets.UTF_8);
        troca.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        troca.sendResponseHeaders(codigo, codigo == 204 ? -1 : bytes.length);
        try (OutputStream saida = troca.getResponseBody()) {
            if (codigo != 204) {
                saida.write(bytes);
            }
        }
    }
}
