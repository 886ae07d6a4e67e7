// Stand-in: o outro sistema da integração de pacientes (evtevex.integradores.pacientes.Servidor, porta 4447), nesta
// máquina. Escutar: recebe os pacientes novos que o integrador lhe repassa, escreve o que recebeu e responde
// <pacienterecebido/> quando o hash confere, <reenviarpaciente/> quando não. Enviar: manda ao integrador (4447) um
// paciente cadastrado deste lado, com o seu hash, e escreve a resposta do integrador.
// Uso: java ... substitutos.SistemaPacientes escutar [PORTA]                      (porta 4000 se omitida)
//      java ... substitutos.SistemaPacientes enviar CODIGO NOME SEXO [DD/MM/AAAA] [CPF]
package substitutos;

import evtevex.integradores.pacientes.DadosPaciente;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class SistemaPacientes {

    public static void main(String[] args) throws Exception {
        if (args.length > 0 && args[0].equals("enviar")) {
            enviar(args);
            return;
        }
        int porta = args.length > 1 ? Integer.parseInt(args[1]) : 4000;
        try (ServerSocket servidor = new ServerSocket(porta)) {
            System.out.println("Sistema de pacientes escutando na porta " + porta);
            while (true) {
                try (Socket s = servidor.accept()) {
                    DataInputStream entrada = new DataInputStream(s.getInputStream());
                    DataOutputStream saida = new DataOutputStream(s.getOutputStream());
                    String recebido = entrada.readUTF();
                    System.out.println("Recebido: " + recebido);
                    DadosPaciente p = DadosPaciente.getPaciente(StringUtil.converteHtmlParaAcentos(recebido));
                    boolean confere = p != null && p.calcularHash().equalsIgnoreCase(p.getHash());
                    saida.writeUTF(confere ? "<pacienterecebido/>" : "<reenviarpaciente/>");
                    saida.flush();
                    System.out.println(confere ? "Paciente " + p.getCodigo() + " - " + p.getNome() + " recebido" : "Hash não confere, reenvio pedido");
                    Thread.sleep(1000);
                } catch (Exception e) {
                    System.out.println("Conexão encerrada: " + e);
                }
            }
        }
    }

    private static void enviar(String[] args) throws Exception {
        DadosPaciente p = new DadosPaciente(args[1], args[2], args[3], DadosPaciente.INCLUSAO);
        if (args.length > 4) {
            p.setDataNascimento(Funcoes.stringToDate(args[4]));
        }
        if (args.length > 5) {
            p.setCpf(args[5]);
        }
        try (Socket s = new Socket("127.0.0.1", 4447)) {
            s.setSoTimeout(10_000);
            DataOutputStream saida = new DataOutputStream(s.getOutputStream());
            // como o cliente do próprio integrador, espera o servidor ouvir a conexão antes de escrever
            Thread.sleep(300);
            // o XML vai como texto simples, os acentos como entidades
            String xml = StringUtil.tratarEntidadesHTML(p.getXML(), true, false);
            System.out.println("Enviado: " + xml);
            saida.write(xml.getBytes("US-ASCII"));
            saida.flush();
            String resposta = new DataInputStream(s.getInputStream()).readUTF();
            System.out.println("Resposta: " + resposta);
        }
    }
}
