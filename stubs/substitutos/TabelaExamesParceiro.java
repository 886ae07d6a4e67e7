// Stand-in: serviço do laboratório parceiro que entrega a tabela de exames (XML) baixada pelo servidor de estações
// com -atualizar_exame_pardini. Serve por HTTP, nesta máquina, o arquivo de tabela que recebe na linha de comando,
// só a quem se autentica (Basic, o usuário e a senha web do laboratório externo), e escreve quem o pediu.
// Uso: java ... substitutos.TabelaExamesParceiro ARQUIVO_TABELA.xml PORTA USUARIO SENHA
package substitutos;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

public class TabelaExamesParceiro {

    public static void main(String[] args) throws Exception {
        final String arquivo = args[0];
        int porta = Integer.parseInt(args[1]);
        final String usuarioSenha = args[2] + ":" + args[3];
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        servidor.createContext("/", troca -> {
            String autorizacao = troca.getRequestHeaders().getFirst("Authorization");
            String recebido = autorizacao == null || !autorizacao.startsWith("Basic ") ? null
                    : new String(Base64.getDecoder().decode(autorizacao.substring(6)), StandardCharsets.ISO_8859_1);
            if (!usuarioSenha.equals(recebido)) {
                System.out.println(troca.getRequestURI() + ": " + (recebido == null ? "sem autenticação" : "usuário ou senha recusados") + ", pedida");
                troca.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"tabela\"");
                troca.sendResponseHeaders(401, -1);
                troca.close();
                return;
            }
            byte[] tabela = Files.readAllBytes(Paths.get(arquivo));
            System.out.println(troca.getRequestURI() + ": tabela " + arquivo + " (" + tabela.length + " bytes) para o usuário " + args[2]);
            troca.sendResponseHeaders(200, tabela.length);
            try (OutputStream saida = troca.getResponseBody()) {
                saida.write(tabela);
            }
        });
        servidor.start();
        System.out.println("Tabela de exames do parceiro em http://127.0.0.1:" + porta + "/");
    }
}
