package evtevex.servidor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * O horário da agenda que uma estação bloqueia no servidor de estações (como o Agendamento faz ao agendar): outra
 * estação que pede a quantidade do horário o vê ocupado, até a liberação. O servidor começa atrás das verificações de
 * licença, como nas tentativas (TentativaServidor).
 */
class AgendamentoServidorTest {

    @BeforeAll
    static void iniciarServidor() throws Exception {
        try (ServerSocket livre = new ServerSocket(0)) {
            Servidor.setPorta(livre.getLocalPort());
        }
        BancoLocal.conectar();
        new Servidor(5);
        Field validado = Servidor.class.getDeclaredField("validado");
        validado.setAccessible(true);
        validado.set(null, true);
        for (int i = 0; i < 50; i++) {
            try (Socket s = new Socket("127.0.0.1", Servidor.getPorta())) {
                return;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
    }

    @Test
    void horarioBloqueadoPorUmaEstacaoOcupaAsOutrasAteSerLiberado() throws Exception {
        SocketEstacao recepcao = estacao("9001", "ana");
        SocketEstacao coleta = estacao("9002", "bia");
        // Cada estação é atendida em ordem: a própria resposta dela vem depois do bloqueio e da liberação
        enviar(recepcao, "acaobloqueia");
        assertEquals("0", quantidade(recepcao));
        assertEquals("1", quantidade(coleta));
        enviar(recepcao, "acaolibera");
        assertEquals("0", quantidade(recepcao));
        assertEquals("0", quantidade(coleta));
        recepcao.fechar();
        coleta.fechar();
    }

    private static SocketEstacao estacao(String codigo, String usuario) throws Exception {
        SocketEstacao estacao = new SocketEstacao("127.0.0.1", 10000);
        Mensagem msn = new Mensagem("conexao", "validar");
        msn.setString("nomeestacao", "ESTACAO " + codigo);
        msn.setString("chave", "");
        msn.setString("descricaoestacao", "ESTACAO " + codigo);
        msn.setString("codigoestacao", codigo);
        msn.setString("oid", "");
        estacao.escreverMensagem(msn);
        assertTrue(estacao.lerMensagem().mesmaAcao("validado"));
        msn = new Mensagem("usuario", "login");
        msn.setString("usuario", usuario);
        msn.setString("filial", "1");
        estacao.escreverMensagem(msn);
        return estacao;
    }

    private static Mensagem horario(String acao) {
        Mensagem msn = new Mensagem("agendamento", acao);
        msn.setString("sala", "3");
        msn.setString("datahora", "20/12/2026 08:30");
        return msn;
    }

    private static void enviar(SocketEstacao estacao, String acao) {
        estacao.escreverMensagem(horario(acao));
    }

    private static String quantidade(SocketEstacao estacao) {
        estacao.escreverMensagem(horario("acaoquantidade"));
        Mensagem resposta = estacao.lerMensagem();
        while (!resposta.mesmoID("agendamento")) {
            resposta = estacao.lerMensagem();
        }
        return resposta.getString("quantidade");
    }
}
