// Stand-in: API de integração da matriz (integração de dados entre filiais e matriz: a linha ExportaIntegracao2 da
// estação com est_integrar fala com ela no endereço par_ipintegracao, pelas rotas de RotaIntegracao). É o servidor a
// que as estações se reportam: guarda na memória o que cada filial envia e entrega a quem pede o que as outras enviaram.
// autenticacaointegracao aceita só o código do cliente codificado com que foi iniciado (o que a estação manda, o
// Base64 do par_cliente codificado) e devolve um token; sem token conhecido as rotas respondem 401. fromfilial e
// prioridadefromfilial guardam os logs do lote (ultimolog responde o último log recebido da filial);
// frommatriz?codFilial=F&ultimoLog=N entrega a F os logs das outras estações depois do N (numerados na ordem em que
// chegaram), com a sequência das entregas a F, e confirmalogsexportados confirma a última entrega; pendenciafilial
// guarda os comandos de pendência, que pendenciamatriz entrega às outras; as demais rotas (quantidade de logs, erro
// da filial e sua limpeza, programa fechado) guardam o último aviso de cada filial.
// Uso: java ... substitutos.ApiIntegracaoMatriz PORTA CODIGO     (par_ipintegracao http://127.0.0.1:PORTA)
//      CODIGO: o código do cliente como o programa o codifica (IntegracaoAplicativoService.encript do par_cliente)
package substitutos;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiIntegracaoMatriz {

    // um log recebido: a filial que o enviou e o log como veio (JSON do log codificado e compactado pela estação)
    private static final class Log {
        final int filial;
        final String log;

        Log(int filial, String log) {
            this.filial = filial;
            this.log = log;
        }
    }

    private final String codigo;
    private final Map<String, Integer> tokens = new HashMap<String, Integer>();
    private final List<Log> logs = new ArrayList<Log>();
    private final Map<Integer, Long> ultimoLogRecebido = new HashMap<Integer, Long>();
    private final Map<Integer, Long> entregas = new HashMap<Integer, Long>();
    private final Map<Integer, Boolean> entregaPendente = new HashMap<Integer, Boolean>();
    private final List<JSONObject> pendencias = new ArrayList<JSONObject>();
    private final Map<String, JSONObject> avisos = new HashMap<String, JSONObject>();

    public ApiIntegracaoMatriz(String codigo) {
        this.codigo = codigo;
    }

    public static void main(String[] args) throws Exception {
        int porta = Integer.parseInt(args[0]);
        ApiIntegracaoMatriz api = new ApiIntegracaoMatriz(args[1]);
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        servidor.createContext("/", troca -> {
            try {
                api.atender(troca);
            } catch (Exception e) {
                responder(troca, 500, new JSONObject().put("mensagemErro", String.valueOf(e.getMessage())).toString());
            }
        });
        servidor.start();
        System.out.println("API de integração da matriz em http://127.0.0.1:" + porta);
    }

    private synchronized void atender(HttpExchange troca) throws Exception {
        String rota = troca.getRequestURI().getPath();
        Map<String, String> parametros = new HashMap<String, String>();
        String consulta = troca.getRequestURI().getRawQuery();
        if (consulta != null) {
            for (String par : consulta.split("&")) {
                String[] valor = par.split("=", 2);
                parametros.put(valor[0], valor.length > 1 ? valor[1] : "");
            }
        }
        String corpo = new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (rota.equals("/versao")) {
            responder(troca, 200, new JSONObject().put("logsRecebidos", logs.size()).toString());
            return;
        }
        if (rota.equals("/autenticacaointegracao")) {
            String enviado = new JSONObject(corpo).optString("token-validation");
            String recebido = new String(Base64.getDecoder().decode(enviado), StandardCharsets.UTF_8);
            if (!recebido.equals(codigo)) {
                System.out.println("Autenticação recusada da filial " + parametros.get("codFilial"));
                responder(troca, 401, new JSONObject().put("mensagemErro", "Código do cliente não reconhecido").toString());
                return;
            }
            String token = UUID.randomUUID().toString();
            tokens.put(token, Integer.valueOf(parametros.get("codFilial")));
            responder(troca, 200, new JSONObject().put("token", token).toString());
            return;
        }
        String autorizacao = troca.getRequestHeaders().getFirst("Authorization");
        if (autorizacao == null || !tokens.containsKey(autorizacao.replace("Bearer ", ""))) {
            responder(troca, 401, new JSONObject().put("mensagemErro", "Token não informado ou desconhecido").toString());
            return;
        }
        int estacao = tokens.get(autorizacao.replace("Bearer ", ""));
        switch (rota) {
            case "/fromfilial":
            case "/prioridadefromfilial": {
                JSONObject lote = new JSONObject(corpo);
                JSONArray recebidos = lote.optJSONArray("logs");
                for (int i = 0; recebidos != null && i < recebidos.length(); i++) {
                    logs.add(new Log(lote.getInt("codFilial"), recebidos.getString(i)));
                }
                ultimoLogRecebido.put(lote.getInt("codFilial"), lote.getLong("ultimoLog"));
                System.out.println("Filial " + lote.getInt("codFilial") + " enviou o lote " + lote.opt("sequenciaIntegracao") + ": "
                    + (recebidos == null ? 0 : recebidos.length()) + " log(s), " + lote.getLong("primeiroLog") + " a " + lote.getLong("ultimoLog"));
                responder(troca, 200, new JSONObject().put("ok", true).put("dependencias", new JSONArray()).toString());
                return;
            }
            case "/ultimolog": {
                Long ultimo = ultimoLogRecebido.get(Integer.valueOf(parametros.get("codFilial")));
                responder(troca, 200, new JSONObject().put("ultimoLogRecebido", ultimo == null ? 0L : ultimo).toString());
                return;
            }
            case "/frommatriz": {
                int filial = Integer.parseInt(parametros.get("codFilial"));
                long depois = Long.parseLong(parametros.get("ultimoLog"));
                JSONArray entregues = new JSONArray();
                long primeiro = 0;
                long ultimo = depois;
                for (int i = (int) Math.max(depois, 0); i < logs.size(); i++) {
                    if (logs.get(i).filial != filial) {
                        entregues.put(logs.get(i).log);
                        primeiro = primeiro == 0 ? i + 1 : primeiro;
                    }
                    ultimo = i + 1;
                }
                long sequencia = entregas.getOrDefault(filial, 0L) + (entregues.length() > 0 ? 1 : 0);
                entregas.put(filial, sequencia);
                entregaPendente.put(filial, entregues.length() > 0);
                System.out.println("Filial " + filial + " pediu os logs depois do " + depois + ": " + entregues.length() + " entregue(s)");
                responder(troca, 200, new JSONObject().put("codFilial", filial).put("sequenciaIntegracao", sequencia).put("primeiroLog", primeiro)
                    .put("ultimoLog", ultimo).put("logs", entregues).put("filialBloqueada", false).put("filialPrioridade", false).toString());
                return;
            }
            case "/confirmalogsexportados": {
                int filial = new JSONObject(corpo).getInt("codFilial");
                boolean confirmou = entregaPendente.getOrDefault(filial, false);
                entregaPendente.put(filial, false);
                System.out.println("Filial " + filial + " confirmou os logs processados: " + confirmou);
                responder(troca, 200, String.valueOf(confirmou));
                return;
            }
            case "/pendenciafilial": {
                pendencias.add(new JSONObject(corpo).put("origem", estacao));
                responder(troca, 200, new JSONObject().put("ok", true).put("dependencias", new JSONArray()).toString());
                return;
            }
            case "/pendenciamatriz": {
                JSONArray comandos = new JSONArray();
                for (JSONObject pendencia : pendencias) {
                    if (pendencia.getInt("origem") != estacao) {
                        JSONArray enviados = pendencia.optJSONArray("comandos");
                        for (int i = 0; enviados != null && i < enviados.length(); i++) {
                            comandos.put(enviados.getString(i));
                        }
                    }
                }
                responder(troca, 200, new JSONObject().put("codFilial", parametros.get("codFilial")).put("comandos", comandos).toString());
                return;
            }
            default: {
                // os avisos da filial: o último de cada rota fica guardado (limpaerrofromfilial apaga o erro)
                if (rota.equals("/limpaerrofromfilial")) {
                    avisos.remove("/errofromfilial " + estacao);
                } else {
                    avisos.put(rota + " " + estacao, corpo.isEmpty() ? new JSONObject(parametros) : new JSONObject(corpo));
                }
                responder(troca, 200, new JSONObject().put("avisos", avisos.size()).toString());
            }
        }
    }

    private static void responder(HttpExchange troca, int status, String resposta) throws java.io.IOException {
        byte[] bytes = resposta.getBytes(StandardCharsets.UTF_8);
        troca.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        troca.sendResponseHeaders(status, bytes.length);
        try (OutputStream saida = troca.getResponseBody()) {
            saida.write(bytes);
        }
    }
}
