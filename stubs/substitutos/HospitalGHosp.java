// Stand-in: API REST do hospital G-HOSP (integração com hospitais, protocolo G-HOSP: IpBD da configuração da estação é
// o endereço:porta da API, com usuario e SenhaConexao; enderecoApi é a consulta de acesso do paciente). Serve nesta
// máquina, por HTTP, as chamadas do cliente e responde do que recebe: periodosolexames devolve as solicitações do
// arquivo JSON dado que ainda não receberam situação; dadospacientes/PRONTUARIO.json o paciente do prontuário;
// api/atualizastatus/SOLICITACAO.json grava a situação enviada ("Atualizado com sucesso"); pranexos aceita o
// resultado de uma solicitação que conhece; api/acessopaciente responde o status do acesso do paciente. Login ou senha
// diferentes dos dados recebem 401, e uma solicitação ou prontuário que não conhece, 404.
// Uso: java ... substitutos.HospitalGHosp PORTA LOGIN SENHA SOLICITACOES.json
//      o arquivo: {"solicitacoes": [{"solicitacao": "...", "prontuario": "...", ...}], "pacientes": {"PRONTUARIO": {...}}}
//      IpBD 127.0.0.1:PORTA, enderecoApi 127.0.0.1:PORTA/api/acessopaciente
package substitutos;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The JSON file is read once at start and never written; progress lives only in the in-memory
 * situacoes map, keyed by solicitação, so a restart lists every solicitação again. Every route
 * checks login and senha before routing, including dadospacientes and unknown paths. It takes each
 * from the query string when it is there, and otherwise from a JSON body; a body that does not
 * start with "{" counts as empty. periodosolexames drops a solicitação once atualizastatus records
 * any status for it, even an empty one. pranexos only logs and never changes situacoes. Each
 * listed item is wrapped in an object keyed by its own solicitação.
 */
public class HospitalGHosp {

    public static void main(String[] args) throws Exception {
        int porta = Integer.parseInt(args[0]);
        String login = args[1];
        String senha = args[2];
        JSONObject dados = new JSONObject(new String(Files.readAllBytes(Paths.get(args[3])), StandardCharsets.UTF_8));
        JSONArray solicitacoes = dados.getJSONArray("solicitacoes");
        JSONObject pacientes = dados.optJSONObject("pacientes") == null ? new JSONObject() : dados.getJSONObject("pacientes");
        Map<String, String> situacoes = new ConcurrentHashMap<String, String>();
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        servidor.createContext("/", troca -> {
            String caminho = troca.getRequestURI().getPath();
            Map<String, String> parametros = parametros(troca.getRequestURI().getRawQuery());
            String corpo = new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject pedido = corpo.trim().startsWith("{") ? new JSONObject(corpo) : new JSONObject();
            String usuario = parametros.containsKey("login") ? parametros.get("login") : pedido.optString("login");
            String chave = parametros.containsKey("senha") ? parametros.get("senha") : pedido.optString("senha");
            if (!login.equals(usuario) || !senha.equals(chave)) {
                responder(troca, 401, new JSONObject().put("status", "login ou senha inválidos").toString());
                return;
            }
            if (caminho.equals("/periodosolexames")) {
                JSONArray lista = new JSONArray();
                for (int i = 0; i < solicitacoes.length(); i++) {
                    JSONObject s = solicitacoes.getJSONObject(i);
                    if (!situacoes.containsKey(s.getString("solicitacao"))) {
                        lista.put(new JSONObject().put(s.getString("solicitacao"), s));
                    }
                }
                System.out.println("periodosolexames: " + lista.length() + " solicitação(ões)");
                responder(troca, 200, lista.toString());
            } else if (caminho.startsWith("/dadospacientes/")) {
                String prontuario = caminho.substring("/dadospacientes/".length()).replace(".json", "");
                JSONObject paciente = pacientes.optJSONObject(prontuario);
                responder(troca, paciente == null ? 404 : 200, paciente == null ? "{}" : paciente.toString());
            } else if (caminho.startsWith("/api/atualizastatus/")) {
                String solicitacao = caminho.substring("/api/atualizastatus/".length()).replace(".json", "");
                boolean conhecida = conhecida(solicitacoes, solicitacao);
                if (conhecida) {
                    situacoes.put(solicitacao, pedido.optString("status"));
                }
                System.out.println("atualizastatus " + solicitacao + ": " + (conhecida ? pedido.optString("status") : "desconhecida"));
                responder(troca, conhecida ? 200 : 404, new JSONObject().put("solicitacao", solicitacao).put("status", pedido.optString("status"))
                    .put("mensagem", conhecida ? "Atualizado com sucesso" : "Solicitação não encontrada").toString());
            } else if (caminho.equals("/pranexos")) {
                String solicitacao = pedido.optString("solicitacao");
                boolean conhecida = conhecida(solicitacoes, solicitacao);
                System.out.println("pranexos " + solicitacao + ": " + (conhecida ? "resultado " + pedido.optString("resultado") + ", procedimentos " + pedido.opt("procedimentos")
                    + (pedido.has("file") ? ", com arquivo" : "") : "solicitação desconhecida"));
                responder(troca, conhecida ? 200 : 404, new JSONObject().put("solicitacao", solicitacao).put("status", conhecida ? "anexado" : "não encontrada").toString());
            } else if (caminho.equals("/api/acessopaciente")) {
                boolean conhecido = pacientes.has(String.valueOf(parametros.get("paciente_id")));
                responder(troca, 200, new JSONObject().put("status", conhecido ? "acesso do usuário " + parametros.get("usuario_acesso") + " registrado" : "paciente não encontrado").toString());
            } else {
                responder(troca, 404, "{}");
            }
        });
        servidor.start();
        System.out.println("Hospital G-HOSP em http://127.0.0.1:" + porta + "/ (" + solicitacoes.length() + " solicitações)");
    }

    private static boolean conhecida(JSONArray solicitacoes, String solicitacao) {
        for (int i = 0; i < solicitacoes.length(); i++) {
            if (solicitacoes.getJSONObject(i).getString("solicitacao").equals(solicitacao)) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, String> parametros(String consulta) {
        Map<String, String> parametros = new HashMap<String, String>();
        for (String par : consulta == null ? new String[0] : consulta.split("&")) {
            String[] chaveValor = par.split("=", 2);
            parametros.put(chaveValor[0], chaveValor.length > 1 ? URLDecoder.decode(chaveValor[1], StandardCharsets.UTF_8) : "");
        }
        return parametros;
    }

    private static void responder(HttpExchange troca, int status, String corpo) throws java.io.IOException {
        byte[] bytes = corpo.getBytes(StandardCharsets.UTF_8);
        troca.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        troca.sendResponseHeaders(status, bytes.length);
        try (OutputStream saida = troca.getResponseBody()) {
            saida.write(bytes);
        }
    }
}
