// Stand-in: servidor FTP das operadoras que recebem os laudos por arquivo (integração com operadoras, protocolos Data
// Health e Unimed Ibitinga: o enderecoFtp da configuração do convênio, na porta 21). Atende nesta máquina o que o cliente
// FTP do laboratório usa: login (o usuário e a senha da linha de comando; outro recebe 530), TYPE, modo passivo, CWD,
// MKD, PWD, LIST e STOR, e grava cada arquivo recebido na pasta dada, dizendo quantos bytes recebeu.
// Uso: java ... substitutos.ServidorFtp PORTA USUARIO SENHA PASTA   (porta 21 para o cliente, que não informa a porta)
package substitutos;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ServidorFtp {

    public static void main(String[] args) throws Exception {
        int porta = Integer.parseInt(args[0]);
        String usuario = args[1];
        String senha = args[2];
        File raiz = new File(args[3]).getCanonicalFile();
        raiz.mkdirs();
        ServerSocket servidor = new ServerSocket(porta, 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("FTP em 127.0.0.1:" + porta + ", arquivos em " + raiz);
        while (true) {
            Socket cliente = servidor.accept();
            new Thread(() -> atender(cliente, usuario, senha, raiz)).start();
        }
    }

    private static void atender(Socket cliente, String usuario, String senha, File raiz) {
        try (Socket controle = cliente;
             BufferedReader entrada = new BufferedReader(new InputStreamReader(controle.getInputStream(), StandardCharsets.UTF_8));
             PrintWriter saida = new PrintWriter(controle.getOutputStream(), true)) {
            responder(saida, "220 Servidor FTP das operadoras");
            String nome = null;
            boolean logado = false;
            String atual = "/";
            ServerSocket passivo = null;
            String linha;
            while ((linha = entrada.readLine()) != null) {
                String comando = linha.split(" ", 2)[0].toUpperCase();
                String argumento = linha.contains(" ") ? linha.substring(linha.indexOf(' ') + 1).trim() : "";
                System.out.println("< " + (comando.equals("PASS") ? "PASS ***" : linha));
                if (comando.equals("USER")) {
                    nome = argumento;
                    responder(saida, "331 Senha do usuário " + nome);
                } else if (comando.equals("PASS")) {
                    logado = usuario.equals(nome) && senha.equals(argumento);
                    responder(saida, logado ? "230 Usuário " + nome + " conectado" : "530 Usuário ou senha incorretos");
                } else if (comando.equals("QUIT")) {
                    responder(saida, "221 Até logo");
                    return;
                } else if (!logado) {
                    responder(saida, "530 Faça o login primeiro");
                } else if (comando.equals("SYST")) {
                    responder(saida, "215 UNIX Type: L8");
                } else if (comando.equals("TYPE") || comando.equals("NOOP") || comando.equals("MODE") || comando.equals("STRU")) {
                    responder(saida, "200 " + comando + " " + argumento);
                } else if (comando.equals("PWD")) {
                    responder(saida, "257 \"" + atual + "\"");
                } else if (comando.equals("CWD")) {
                    String destino = caminho(atual, argumento);
                    boolean existe = new File(raiz, destino).isDirectory();
                    if (existe) {
                        atual = destino;
                    }
                    responder(saida, existe ? "250 Pasta " + atual : "550 Pasta " + destino + " não existe");
                } else if (comando.equals("MKD")) {
                    String pasta = caminho(atual, argumento);
                    responder(saida, new File(raiz, pasta).mkdirs() ? "257 \"" + pasta + "\" criada" : "550 Pasta " + pasta + " não criada");
                } else if (comando.equals("PASV")) {
                    passivo = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
                    int p = passivo.getLocalPort();
                    responder(saida, "227 Entrando em modo passivo (127,0,0,1," + (p / 256) + "," + (p % 256) + ")");
                } else if ((comando.equals("STOR") || comando.equals("LIST") || comando.equals("NLST")) && passivo == null) {
                    responder(saida, "425 Use PASV antes");
                } else if (comando.equals("STOR")) {
                    File arquivo = new File(raiz, caminho(atual, argumento));
                    if (!arquivo.getCanonicalPath().startsWith(raiz.getPath()) || !arquivo.getParentFile().isDirectory()) {
                        responder(saida, "553 Pasta de " + argumento + " não existe");
                        passivo.close();
                        passivo = null;
                        continue;
                    }
                    responder(saida, "150 Recebendo " + argumento);
                    try (Socket dados = passivo.accept(); InputStream in = dados.getInputStream()) {
                        Files.write(arquivo.toPath(), in.readAllBytes());
                    }
                    passivo.close();
                    passivo = null;
                    responder(saida, "226 " + argumento + " recebido: " + arquivo.length() + " bytes");
                } else if (comando.equals("LIST") || comando.equals("NLST")) {
                    responder(saida, "150 Lista de " + atual);
                    try (Socket dados = passivo.accept(); OutputStream out = dados.getOutputStream()) {
                        String[] nomes = new File(raiz, atual).list();
                        for (String n : nomes == null ? new String[0] : nomes) {
                            out.write((n + "\r\n").getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    passivo.close();
                    passivo = null;
                    responder(saida, "226 Lista enviada");
                } else {
                    responder(saida, "502 Comando " + comando + " não atendido");
                }
            }
        } catch (Exception e) {
            System.out.println("conexão encerrada: " + e.getMessage());
        }
    }

    private static String caminho(String atual, String argumento) {
        String c = argumento.startsWith("/") ? argumento : (atual.endsWith("/") ? atual : atual + "/") + argumento;
        return c.replaceAll("/+", "/");
    }

    private static void responder(PrintWriter saida, String resposta) {
        System.out.println("> " + resposta);
        saida.print(resposta + "\r\n");
        saida.flush();
    }
}
