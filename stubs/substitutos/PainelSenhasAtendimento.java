// Stand-in: painel de senhas de atendimento (serviço HTTP de fora) que o cliente evtevex.integracao.painelsenhas.PainelSenhas
// chama, servido nesta máquina. Faz o papel do painel e do totem: o totem emite as senhas (GET /retirar?toten=T&fila=F,
// o botão que o paciente aperta) e o cliente chama a próxima senha do totem ou de uma fila para o seu guichê, repete a
// última senha do guichê, lista as filas do totem, os guichês e os totens, e chama um paciente pelo nome. Os totens,
// guichês e filas são os da linha de comando; as senhas, as que foram retiradas. Escreve cada pedido.
// Uso: java ... substitutos.PainelSenhasAtendimento PORTA totem:ID:NOME... guiche:ID:NOME... fila:ID:LETRA:NOME...
// (as estações apontam para ele com enderecoPainelSenhas = http://127.0.0.1:PORTA)
package substitutos;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the totems, counters and queues from the command line, and the tickets issued so far, in
 * static collections shared by all requests. atender is synchronized, so only one request at a
 * time reads or changes them. /retirar numbers tickets per queue, as the queue letter plus a
 * three-digit count: the third ticket of letter A is A003. /chamar gives a counter the oldest
 * uncalled ticket of a totem, optionally of one queue, and remembers it for /chamar/repetir. Bad
 * numbers or unknown ids give 400, unknown paths give 404, and an empty answer gives a 200 with no
 * body.
 */
public class PainelSenhasAtendimento {

    private static final SimpleDateFormat DATA = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    private static final Map<Integer, String> totens = new LinkedHashMap<Integer, String>();
    private static final Map<Integer, String> guiches = new LinkedHashMap<Integer, String>();
    // fila: id -> {letra, nome}
    private static final Map<Integer, String[]> filas = new LinkedHashMap<Integer, String[]>();
    private static final List<Senha> senhas = new ArrayList<Senha>();
    // última senha chamada em cada guichê
    private static final Map<Integer, Senha> ultimaDoGuiche = new HashMap<Integer, Senha>();

    static class Senha {
        int id;
        int totem;
        int fila;
        String identificador;
        Date retirada;
        Date chamada;

        JSONObject json() {
            JSONObject o = new JSONObject();
            o.put("id", id);
            o.put("dataHoraChamada", chamada == null ? "" : DATA.format(chamada));
            o.put("dataHora", DATA.format(retirada));
            o.put("identificador", identificador);
            o.put("descricaofila", filas.get(fila)[1]);
            return o;
        }
    }

    public static void main(String[] args) throws Exception {
        int porta = Integer.parseInt(args[0]);
        for (int i = 1; i < args.length; i++) {
            String[] p = args[i].split(":", 4);
            if (p[0].equals("totem")) {
                totens.put(Integer.valueOf(p[1]), p[2]);
            } else if (p[0].equals("guiche")) {
                guiches.put(Integer.valueOf(p[1]), p[2]);
            } else if (p[0].equals("fila")) {
                filas.put(Integer.valueOf(p[1]), new String[] { p[2], p[3] });
            }
        }
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        servidor.createContext("/", PainelSenhasAtendimento::atender);
        servidor.start();
        System.out.println("Painel de senhas em http://127.0.0.1:" + porta + " " + totens + " " + guiches + " filas " + filas.keySet());
    }

    private static synchronized void atender(HttpExchange troca) throws IOException {
        String caminho = troca.getRequestURI().getPath();
        Map<String, String> parametros = parametros(troca.getRequestURI().getRawQuery());
        String[] partes = caminho.replaceAll("^/+|/+$", "").split("/");
        Object resposta = null;
        int estado = 200;
        try {
            if (caminho.equals("/ok")) {
                resposta = "";
            } else if (caminho.startsWith("/guiches")) {
                JSONArray lista = new JSONArray();
                for (Map.Entry<Integer, String> g : guiches.entrySet()) {
                    lista.put(new JSONObject().put("id", g.getKey()).put("nome", g.getValue()));
                }
                resposta = lista;
            } else if (caminho.startsWith("/totens/listar")) {
                JSONArray lista = new JSONArray();
                for (Map.Entry<Integer, String> t : totens.entrySet()) {
                    lista.put(new JSONObject().put("id", t.getKey()).put("nome", t.getValue()));
                }
                resposta = lista;
            } else if (caminho.startsWith("/retirar")) {
                resposta = retirar(Integer.parseInt(parametros.get("toten")), Integer.parseInt(parametros.get("fila"))).json();
            } else if (caminho.startsWith("/filas/toten/")) {
                resposta = filasDoTotem(Integer.parseInt(partes[2]));
            } else if (caminho.equals("/chamar/fila")) {
                resposta = chamar(Integer.parseInt(parametros.get("toten")), Integer.valueOf(parametros.get("fila")),
                        Integer.parseInt(parametros.get("guiche")));
            } else if (caminho.equals("/chamar/nome")) {
                System.out.println("  chamando " + parametros.get("nome") + " no guichê " + guiches.get(Integer.valueOf(parametros.get("guiche"))));
                resposta = "";
            } else if (caminho.startsWith("/chamar/repetir/")) {
                Senha ultima = ultimaDoGuiche.get(Integer.valueOf(partes[3]));
                if (ultima != null) {
                    ultima.chamada = new Date();
                }
                resposta = ultima == null ? "" : ultima.json();
            } else if (caminho.startsWith("/chamar/")) {
                resposta = chamar(Integer.parseInt(partes[1]), null, Integer.parseInt(partes[2]));
            } else {
                estado = 404;
                resposta = new JSONObject().put("Mensagem", "Caminho desconhecido: " + caminho);
            }
        } catch (RuntimeException e) {
            estado = 400;
            resposta = new JSONObject().put("Mensagem", "Pedido inválido: " + e);
        }
        if (resposta instanceof Senha) {
            resposta = ((Senha) resposta).json();
        }
        String texto = resposta == null ? "" : resposta.toString();
        System.out.println(troca.getRequestURI() + " -> " + estado + " " + texto);
        byte[] corpo = texto.getBytes(StandardCharsets.UTF_8);
        troca.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        troca.sendResponseHeaders(estado, corpo.length == 0 ? -1 : corpo.length);
        if (corpo.length > 0) {
            try (OutputStream saida = troca.getResponseBody()) {
                saida.write(corpo);
            }
        }
        troca.close();
    }

    /**
     * O totem emite a próxima senha da fila: a letra da fila e o número seguinte dela.
     */
    private static Senha retirar(int totem, int fila) {
        if (!totens.containsKey(totem) || !filas.containsKey(fila)) {
            throw new IllegalArgumentException("totem " + totem + " ou fila " + fila + " não existe");
        }
        int numero = 1;
        for (Senha s : senhas) {
            if (s.fila == fila) {
                numero++;
            }
        }
        Senha senha = new Senha();
        senha.id = senhas.size() + 1;
        senha.totem = totem;
        senha.fila = fila;
        senha.identificador = filas.get(fila)[0] + String.format("%03d", numero);
        senha.retirada = new Date();
        senhas.add(senha);
        return senha;
    }

    /**
     * A senha mais antiga ainda não chamada do totem (da fila, se dada) vai para o guichê; nenhuma: resposta vazia.
     */
    private static Senha chamar(int totem, Integer fila, int guiche) {
        if (!guiches.containsKey(guiche)) {
            throw new IllegalArgumentException("guichê " + guiche + " não existe");
        }
        for (Senha s : senhas) {
            if (s.chamada == null && s.totem == totem && (fila == null || s.fila == fila)) {
                s.chamada = new Date();
                ultimaDoGuiche.put(guiche, s);
                return s;
            }
        }
        return null;
    }

    private static JSONArray filasDoTotem(int totem) {
        JSONArray lista = new JSONArray();
        for (Map.Entry<Integer, String[]> f : filas.entrySet()) {
            int naoChamadas = 0;
            String primeira = "";
            String ultima = "";
            for (Senha s : senhas) {
                if (s.totem == totem && s.fila == f.getKey()) {
                    primeira = primeira.isEmpty() ? DATA.format(s.retirada) : primeira;
                    ultima = DATA.format(s.retirada);
                    naoChamadas += s.chamada == null ? 1 : 0;
                }
            }
            lista.put(new JSONObject().put("id", f.getKey()).put("letraInicial", f.getValue()[0]).put("nome", f.getValue()[1])
                    .put("existeSenhas", naoChamadas > 0).put("prioridade", "N").put("quantidadeSenhasNaoChamada", naoChamadas)
                    .put("dataHoraUltimaSenhaGerada", ultima).put("dataHoraPrimeiraSenhaGerada", primeira));
        }
        return lista;
    }

    private static Map<String, String> parametros(String consulta) {
        Map<String, String> mapa = new HashMap<String, String>();
        if (consulta != null) {
            for (String par : consulta.split("&")) {
                String[] kv = par.split("=", 2);
                mapa.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return mapa;
    }
}
