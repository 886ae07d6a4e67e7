/*
 * Starts the patient integration server once for the class through its main, pointed at a local
 * ServerSocket that plays the other system, then checks traffic in both directions. One test sends
 * a new patient through Cliente and reads what the server forwards to that socket. The other two
 * open a socket to Servidor.PORTA, write a patient's XML, expect the acknowledgement, then poll
 * the database until the row or queue entry appears, deleting it in a finally block. The static
 * outroSistema socket is shared by all tests and closed after them.
 */
package evtevex.integradores.pacientes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Servidor de integração de pacientes (porta 4447) iniciado pelo seu main; o outro sistema é o socket deste teste.
 */
class ServidorTest {

    private static ServerSocket outroSistema;

    @BeforeAll
    static void iniciar() throws Exception {
        // Port 0 lets the system pick a free port, and its number is passed to the server as
        // -porta so forwarded patients reach this socket.
        outroSistema = new ServerSocket(0);
        // With this timeout, accept fails after 10 seconds instead of hanging when the server
        // never forwards anything.
        outroSistema.setSoTimeout(10_000);
        Servidor.main(new String[] {"-ip", "127.0.0.1", "-filial", "1", "-usuario", "teste_integrador", "-socket", "127.0.0.1", "-porta",
                String.valueOf(outroSistema.getLocalPort())});
        // The pause gives the server time to begin listening before the first test connects to it.
        Thread.sleep(500);
    }

    @AfterAll
    static void fechar() throws Exception {
        outroSistema.close();
    }

    @Test
    void repassaOPacienteNovoAoOutroSistema() throws Exception {
        DadosPaciente novo = new DadosPaciente("1234", "JOSÉ DA SILVA", "M", DadosPaciente.INCLUSAO);
        novo.setCpf("111.222.333-44");
        Cliente cliente = new Cliente();
        // conectar reports success as a boolean, so a server that is not listening fails here
        // rather than at the send.
        assertTrue(cliente.conectar("127.0.0.1"));
        cliente.enviarPaciente(novo);
        // The server must connect back to the other-system socket after the patient is sent;
        // accept waits up to the 10-second timeout.
        try (Socket s = outroSistema.accept()) {
            // The forwarded message is read as one writeUTF string, and its HTML entities are
            // turned back into accented letters before parsing, so "JOSÉ" compares equal.
            DadosPaciente recebido = DadosPaciente.getPaciente(StringUtil.converteHtmlParaAcentos(new DataInputStream(s.getInputStream()).readUTF()));
            assertEquals("1234 JOSÉ DA SILVA 111.222.333-44", recebido.getCodigo() + " " + recebido.getNome() + " " + recebido.getCpf());
            // The hash carried in the message must equal the one recomputed from the received
            // fields.
            assertEquals(recebido.calcularHash(), recebido.getHash());
            // Replying PACIENTE_RECEBIDO acknowledges the forwarded patient to the server.
            new DataOutputStream(s.getOutputStream()).writeUTF(Servidor.PACIENTE_RECEBIDO);
        }
    }

    @Test
    void gravaOPacienteRecebidoDoOutroSistema() throws Exception {
        DadosPaciente p = new DadosPaciente("98765", "MARIA CONCEIÇÃO", "F", DadosPaciente.INCLUSAO);
        p.setDataNascimento(Funcoes.stringToDate("10/06/1962"));
        try (Socket s = new Socket("127.0.0.1", Servidor.PORTA)) {
            s.setSoTimeout(10_000);
            // como o Cliente: o servidor ouve a conexão 100 ms depois de aceitá-la
            Thread.sleep(300);
            // The XML goes out as raw ASCII bytes, not through writeUTF, with accented letters
            // first escaped as HTML entities so "CONCEIÇÃO" survives the ASCII encoding.
            s.getOutputStream().write(StringUtil.tratarEntidadesHTML(p.getXML(), true, false).getBytes("US-ASCII"));
            assertEquals(Servidor.PACIENTE_RECEBIDO, new DataInputStream(s.getInputStream()).readUTF());
        }
        try {
            String gravado = null;
            // The row may appear only after the reply, so the query is retried every 100 ms, up to
            // 50 times (about 5 seconds), until it returns something.
            for (int i = 0; i < 50 && gravado == null; i++) {
                Thread.sleep(100);
                gravado = consultar("select pac_nome || ' ' || pac_sexo || ' ' || pac_datanasc || ' ' || usr_codigo from paciente where fil_codigo = 1 and pac_codigoapoiado = '98765'");
            }
            // The expected text joins name, sex, the birth date as the database prints it
            // (10/06/1962 becomes 1962-06-10) and the usr_codigo given as -usuario to main.
            assertEquals("MARIA CONCEIÇÃO F 1962-06-10 teste_integrador", gravado);
        } finally {
            BancoLocal.executar("delete from paciente where pac_codigoapoiado = '98765'");
            Conexao.arquivaSQL();
        }
    }

    @Test
    void filialQueExportaParaAWebPoeOPacienteRecebidoNaFila() throws Exception {
        // Setting fil_baseweb to '1' makes branch 1 one whose received patients are also queued in
        // exportaweb; the finally block sets it back to null.
        BancoLocal.executar("update filiais_postocoleta set fil_baseweb = '1' where fil_codigo = 1");
        Conexao.arquivaSQL();
        DadosPaciente p = new DadosPaciente("98766", "JOANA WEB", "F", DadosPaciente.INCLUSAO);
        try {
            try (Socket s = new Socket("127.0.0.1", Servidor.PORTA)) {
                s.setSoTimeout(10_000);
                Thread.sleep(300);
                s.getOutputStream().write(StringUtil.tratarEntidadesHTML(p.getXML(), true, false).getBytes("US-ASCII"));
                assertEquals(Servidor.PACIENTE_RECEBIDO, new DataInputStream(s.getInputStream()).readUTF());
            }
            String gravado = null;
            for (int i = 0; i < 50 && gravado == null; i++) {
                Thread.sleep(100);
                // The queued entry is found by the patient name inside its stored XML, and its
                // operation type must be "I".
                gravado = consultar("select ewe_tipooperacao from exportaweb where fil_codigo = 1 and ewe_operacao like '%<nomePaciente>JOANA WEB</nomePaciente>%'");
            }
            assertEquals("I", gravado);
        } finally {
            BancoLocal.executar("update filiais_postocoleta set fil_baseweb = null where fil_codigo = 1",
                "delete from exportaweb where ewe_operacao like '%<nomePaciente>JOANA WEB</nomePaciente>%'",
                "delete from paciente where pac_codigoapoiado = '98766'");
            Conexao.arquivaSQL();
        }
    }

    /**
     * Returns the first column of the first row as a string, or null when there is no row, which
     * is what the polling loops wait on; the statement is closed even when the query throws.
     */
    private static String consultar(String sql) throws Exception {
        java.sql.Statement st = Conexao.getStatement();
        try {
            java.sql.ResultSet rs = st.executeQuery(sql);
            return rs.next() ? rs.getString(1) : null;
        } finally {
            st.close();
        }
    }
}
