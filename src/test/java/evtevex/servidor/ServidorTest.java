/*
 * Starts one real Servidor for the whole class on a free local port with two contracted stations.
 * It sets the server's private static "validado" flag by reflection and waits until the port
 * accepts connections. Each test opens SocketEstacao clients through conectar, which records them
 * in abertas; after each test every recorded client sends conexao/desconectar and waits for the
 * matching reply before closing, so the station slots are free again. All reads go through ler,
 * which drops unrelated messages until the wanted id and action arrive or five seconds pass. Later
 * tests call private static methods and set private static fields by reflection, and they query
 * the database through Conexao, with explicit deletes in their finally blocks.
 */
package evtevex.servidor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.comum.Variaveis;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Servidor de estações com 2 estações contratadas, iniciado depois das verificações de licença (como as tentativas
 * o iniciam: a chave de par_estacoes e a verificação de uso continuam no main). As estações falam o protocolo do
 * Cliente pelo SocketEstacao.
 */
class ServidorTest {

    /**
     * Holds every client opened by conectar, including admin clients that never validate; the
     * after-each hook disconnects and closes them all.
     */
    private final List<SocketEstacao> abertas = new ArrayList<SocketEstacao>();

    @BeforeAll
    static void iniciarServidor() throws Exception {
        // Port 0 makes the system choose a free port; the probe socket is closed again so the
        // server can bind that port.
        try (ServerSocket livre = new ServerSocket(0)) {
            Servidor.setPorta(livre.getLocalPort());
        }
        // The database path is set before the server is built, and the constructor is given 2, the
        // station limit that the validation test pushes against.
        Variaveis.caminhoBanco = "jdbc:postgresql://127.0.0.1/evtevex";
        new Servidor(2);
        // The field is private and static, so it is set by reflection on the class with a null
        // target.
        Field validado = Servidor.class.getDeclaredField("validado");
        validado.setAccessible(true);
        validado.set(null, true);
        // Makes up to 50 connection attempts 100 ms apart, about five seconds in all, and returns
        // on the first success. If none succeeds the method simply ends, and the tests then fail
        // when they try to connect.
        for (int i = 0; i < 50; i++) {
            try (java.net.Socket s = new java.net.Socket("127.0.0.1", Servidor.getPorta())) {
                return;
            } catch (java.io.IOException e) {
                Thread.sleep(100);
            }
        }
    }

    @AfterEach
    void desconectarEstacoes() throws Exception {
        // Waiting for the disconnect reply before closing keeps the next test from starting while
        // a station of this one is still being released.
        for (SocketEstacao se : abertas) {
            se.escreverMensagem(new Mensagem("conexao", "desconectar"));
            ler(se, "conexao", "desconectar");
            se.fechar();
        }
        abertas.clear();
    }

    @Test
    void validaEstacoesAteOLimiteContratado() {
        SocketEstacao a = conectar();
        assertTrue(validar(a, "11", "RECEPCAO").mesmaAcao("validado"));
        assertTrue(validar(conectar(), "12", "COLETA").mesmaAcao("validado"));
        // uma estação além das contratadas é recusada, sem nome também
        assertTrue(validar(conectar(), "13", "CAIXA").mesmaAcao("excedido"));
        // Disconnecting the first station frees one of the two slots. A blank name is then refused
        // with "negado" even though a slot is free, and the next correct request takes that slot.
        a.escreverMensagem(new Mensagem("conexao", "desconectar"));
        ler(a, "conexao", "desconectar");
        // Removed because it is already disconnected, so the hook does not send desconectar to it
        // a second time.
        abertas.remove(a);
        assertTrue(validar(conectar(), "13", " ").mesmaAcao("negado"));
        assertTrue(validar(conectar(), "13", "CAIXA").mesmaAcao("validado"));

        // The admin client never validates, yet its servidor/estacoes query lists the validated
        // codes. Codes 12 and 13 remain after 11 has left.
        SocketEstacao admin = conectar();
        admin.escreverMensagem(new Mensagem("servidor", "estacoes"));
        // Comparing with a HashSet makes the order of the codes irrelevant.
        assertEquals(new java.util.HashSet<String>(Arrays.asList("12", "13")), ler(admin, "servidor", "estacoes").getItens());
    }

    @Test
    void recusaAEstacaoJaConectada() {
        assertTrue(validar(conectar(), "51", "RECEPCAO").mesmaAcao("validado"));
        // A second validation with the same code while the first is still connected is answered
        // "duplicado" rather than "excedido".
        assertTrue(validar(conectar(), "51", "RECEPCAO").mesmaAcao("duplicado"));
    }

    @Test
    void mesmoUsuarioEmDuasEstacoes() {
        SocketEstacao a = conectar();
        SocketEstacao b = conectar();
        // validar reads the reply, but logar only sends; the login replies are skipped later by
        // ler.
        validar(a, "21", "RECEPCAO");
        validar(b, "22", "COLETA");
        logar(a, "ana");
        logar(b, "ana");
        // a primeira estação fica offline e a segunda sabe onde mais o usuário está
        assertTrue(ler(a, "usuario", "offline").mesmoID("usuario"));
        b.escreverMensagem(new Mensagem("usuario", "estacoes"));
        assertEquals(Arrays.asList("RECEPCAO"), ler(b, "usuario", "estacoes").getList("estacoes"));

        SocketEstacao admin = conectar();
        admin.escreverMensagem(new Mensagem("servidor", "online"));
        // Only the first entry of the list stored under the user's key is checked.
        assertEquals(Arrays.asList("COLETA"), ler(admin, "servidor", "online").getList("ana").subList(0, 1));
    }

    @Test
    void bloqueiaHorarioDaAgendaParaAsOutrasEstacoes() {
        SocketEstacao a = conectar();
        SocketEstacao b = conectar();
        validar(a, "31", "RECEPCAO");
        validar(b, "32", "COLETA");
        logar(a, "ana");
        logar(b, "bia");
        // The station that blocks the slot sees a count of 0 and the other station sees 1. Another
        // time in the same room stays at 0, and after release both stations see 0.
        a.escreverMensagem(horario("acaobloqueia", "3", "10/01/2030 08:30"));
        assertEquals("0", quantidade(a, "3", "10/01/2030 08:30"));
        assertEquals("1", quantidade(b, "3", "10/01/2030 08:30"));
        assertEquals("0", quantidade(b, "3", "10/01/2030 09:00"));
        a.escreverMensagem(horario("acaolibera", "3", "10/01/2030 08:30"));
        assertEquals("0", quantidade(a, "3", "10/01/2030 08:30"));
        assertEquals("0", quantidade(b, "3", "10/01/2030 08:30"));
    }

    @Test
    void fechaEstacaoAPedidoDoAdministrador() {
        SocketEstacao a = conectar();
        validar(a, "41", "RECEPCAO");
        SocketEstacao admin = conectar();
        // The same message object is sent twice. With code 41 the target station receives fechar
        // with the origin. With the unknown code 99 the admin itself receives "negado".
        Mensagem fechar = new Mensagem("conexao", "fechar");
        fechar.setString("codigoestacao", "41");
        fechar.setString("origem", "administrador");
        admin.escreverMensagem(fechar);
        assertEquals("administrador", ler(a, "conexao", "fechar").getString("origem"));
        fechar.setString("codigoestacao", "99");
        admin.escreverMensagem(fechar);
        assertTrue(ler(admin, "conexao", "negado").mesmaAcao("negado"));
    }

    @Test
    void informaDataEHoraDoServidor() {
        SocketEstacao a = conectar();
        // The date is compared with today in dd/MM/yyyy. Date and time is only checked against a
        // pattern, because its seconds keep moving.
        a.escreverMensagem(new Mensagem("dataHoraServidor", "getData"));
        assertEquals(Funcoes.formataData("dd/MM/yyyy", new Date()), ler(a, "dataHoraServidor", "getData").getString("valor"));
        a.escreverMensagem(new Mensagem("dataHoraServidor", "getDataHora"));
        assertTrue(ler(a, "dataHoraServidor", "getDataHora").getString("valor").matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    void monitorAvisaPorEmailAsFilasAcimaDoLimite() throws Exception {
        // A local ServerSocket acts as the mail server; ErrorLogger is pointed at its port so that
        // any mail the monitor sends reaches receberEmail.
        try (ServerSocket smtp = new ServerSocket(0)) {
            ErrorLogger.SMTP = "127.0.0.1";
            ErrorLogger.PORTA = String.valueOf(smtp.getLocalPort());
            Method argumentos = Servidor.class.getDeclaredMethod("tratarArgumentos", String[].class);
            argumentos.setAccessible(true);
            // Turns on monitoring with an interval of 5, a threshold of 2 and one recipient;
            // tratarArgumentos is private and static, hence the reflection.
            argumentos.invoke(null, (Object) new String[] {"-monitorar", "-tempo_monitor", "5", "-limite_monitor", "2", "-emails_monitor", "ti@lab.example"});
            // as estações do teste anterior são desconectadas em linhas do servidor que usam a conexão única (e a fecham
            // ou desfazem depois de responder): o teste espera que terminem e começa numa transação limpa
            Thread.sleep(500);
            evtevex.comum.Conexao.anulaSQL();
            // Only the email log and web-export queues get rows; every other watched table is
            // emptied so that it counts zero.
            BancoLocal.executar("delete from logemail", "delete from exportaweb", "delete from exportaintegracaohospital", "delete from logsms", "delete from logoffline",
                    "insert into logemail (ema_situacao) values ('E'), ('F'), ('S')", "insert into exportaweb (ewe_exportado) values (false)");
            Method monitor = Servidor.class.getDeclaredMethod("monitor");
            monitor.setAccessible(true);
            assertEquals(true, monitor.invoke(null));
            // a fila de e-mails (2 por enviar) chega ao limite; a da web (1) não: um só e-mail
            String email = receberEmail(smtp);
            assertTrue(email.contains("RCPT TO:<ti@lab.example>"), email);
            assertTrue(email.contains("Subject: VERIFIQUE A EXPORTACAO EVTEVEX (EMAIL)"), email);
            assertTrue(email.contains("Quantidade de logs para enviar: 2"), email);
            // After the single mail, a second accept must time out within two seconds, which shows
            // that no mail went out for the web queue.
            smtp.setSoTimeout(2_000);
            assertThrows(java.net.SocketTimeoutException.class, () -> smtp.accept());
        } finally {
            BancoLocal.executar();
            BancoLocal.desfazer();
        }
    }

    @Test
    void validarLoteAvisaOsLotesPertoDoVencimento() throws Exception {
        // The marker login ends up as usr_codorigem of the messages, which lets the assertions and
        // the cleanup pick out only this test's rows.
        Field usuario = Servidor.class.getDeclaredField("usuarioVerificaVencimento");
        usuario.setAccessible(true);
        usuario.set(null, "teste_lote");
        try {
            // L1 (material 9001, 30 left, due in 10 days) is inside the 30-day notice. L2 is due
            // in 90 days, outside it. L3 is due in 5 days but fully used (10 of 10). L4 is due in
            // 1 day but belongs to 9002, whose notice is off. So only L1 qualifies.
            BancoLocal.executar("insert into material (fil_codigo, mat_codigo, mat_descricao, mat_diasavisolote, mat_avisarvalidadelote) values (1, 9001, 'Tubo EDTA', 30, true), (1, 9002, 'Luva', 30, false)",
                    "insert into materiallote (fil_codigo, mll_codigo, mat_codigo, mll_lote, mll_validadelote, mll_quantidade, mll_quantidadeconsumida) values "
                            + "(1, 9001, 9001, 'L1', current_date + 10, 50, 20), (1, 9002, 9001, 'L2', current_date + 90, 50, 0), (1, 9003, 9001, 'L3', current_date + 5, 10, 10), (1, 9004, 9002, 'L4', current_date + 1, 10, 0)",
                    "insert into materialusuario (fil_codigo, mat_codigo, usr_codigo) values (1, 9001, 'ana'), (1, 9002, 'ana')");
            assertTrue(Servidor.verificarLotes("1"));
            // só o lote com saldo que vence dentro dos dias de aviso de um material com aviso
            assertEquals("ana|Validade de lote|Verifique o lote L1 do material Tubo EDTA com data de validade "
                    + Funcoes.formataData("dd/MM/yyyy", new Date(System.currentTimeMillis() + 10L * 86_400_000)) + "|E",
                    consultar("select string_agg(usr_coddestino || '|' || ume_assunto || '|' || ume_mensagem || '|' || ume_tipo, ';') from usuariomensagem where usr_codorigem = 'teste_lote'"));
            // Lot 9001, which is L1, is logged for the user who got the message.
            assertEquals("9001", consultar("select string_agg(mll_codigo::text, ';') from logvalidalotematerial where fil_codigo = 1 and usr_codigo = 'ana'"));
        } finally {
            // o job grava (arquivaSQL): apaga o que gravou
            BancoLocal.executar("delete from logvalidalotematerial where mll_codigo between 9001 and 9004", "delete from logvalidalote",
                    "delete from usuariomensagem where usr_codorigem = 'teste_lote'", "delete from materialusuario where mat_codigo in (9001, 9002)",
                    "delete from materiallote where mll_codigo between 9001 and 9004", "delete from material where mat_codigo in (9001, 9002)");
            evtevex.comum.Conexao.arquivaSQL();
        }
    }

    @Test
    void atualizaATabelaDeExamesDoParceiro() throws Exception {
        // The temporary file holds a two-exam table, and its URI goes into the system property
        // that the importer reads.
        java.io.File tabela = java.io.File.createTempFile("tabelaPardini", ".xml");
        java.nio.file.Files.writeString(tabela.toPath(), "<TABELA><DATAGERACAO>14/12/2026</DATAGERACAO><HORAGERACAO>22:00</HORAGERACAO>"
                + "<EXAME><MNEXA>GLI</MNEXA><MNMAT>SOR</MNMAT><DESCEXA>GLICOSE</DESCEXA><ORIGEMADMISSIVEL>TODOS</ORIGEMADMISSIVEL><MATREAL><DESCMATREAL>SORO</DESCMATREAL></MATREAL></EXAME>"
                + "<EXAME><MNEXA>TSH</MNEXA><MNMAT>SOR</MNMAT><DESCEXA>TSH</DESCEXA><ORIGEMADMISSIVEL>INTERNA</ORIGEMADMISSIVEL><MATREAL><DESCMATREAL>SORO</DESCMATREAL></MATREAL></EXAME></TABELA>");
        System.setProperty("tabelaExamesPardini", tabela.toURI().toString());
        // The branch default is saved here and restored in finally, because the arguments below
        // include a branch.
        String filialPadrao = Variaveis.filialPadrao;
        Method argumentos = Servidor.class.getDeclaredMethod("tratarArgumentos", String[].class);
        argumentos.setAccessible(true);
        argumentos.invoke(null, (Object) new String[] {"-atualizar_exame_pardini", "-hora_importar", "03:00", "-usuario_avisar", "ana", "-filial", "1"});
        Field timer = Servidor.class.getDeclaredField("timerImportador");
        timer.setAccessible(true);
        timer.set(null, new javax.swing.Timer(60_000, null));
        try {
            // A partner lab with automatic list updates turned on, plus one old exam, URE, which
            // the import should remove.
            BancoLocal.executar("insert into labexterno (fil_codigo, lae_codigo, lae_descricao, lae_protocolo, lae_configuracao) values (1, 905, 'Parceiro', 'HPardini', "
                    + "'<codigoProtocolo>LAB123</codigoProtocolo><senhaWeb>s3nha</senhaWeb><atualizacaoAutomaticaListaExames>true</atualizacaoAutomaticaListaExames>')",
                    "insert into examespardini (fil_codigo, lae_codigo, ehp_codexame, ehp_codmaterial, ehp_descricaoexame, ehp_xml) values (1, 905, 'URE', 'SOR', 'UREIA', '<ehp/>')");
            assertTrue(Servidor.atualizadorPardini("1"));
            // a tabela nova substitui a antiga, sem os exames de origem só interna
            assertEquals("GLI SOR GLICOSE", consultar("select string_agg(ehp_codexame || ' ' || ehp_codmaterial || ' ' || ehp_descricaoexame, ';') from examespardini where lae_codigo = 905"));
            assertTrue(consultar("select lil_log from logimportacaolabexterno where lae_codigo = 905").contains("Data da geração: 14/12/2026"));
            // The import must also stamp the lab's last-import time.
            assertEquals("1", consultar("select count(*) from labexterno where lae_codigo = 905 and lae_ultimaimportacaoexames is not null"));
        } finally {
            BancoLocal.executar("delete from logimportacaolabexterno where lae_codigo = 905", "delete from examespardini where lae_codigo = 905", "delete from labexterno where lae_codigo = 905");
            evtevex.comum.Conexao.arquivaSQL();
            Variaveis.filialPadrao = filialPadrao;
            tabela.delete();
        }
    }

    private SocketEstacao conectar() {
        try {
            // Checked exceptions are wrapped in IllegalStateException so tests can call this
            // inline; each socket is recorded for the after-each disconnect.
            SocketEstacao se = new SocketEstacao("127.0.0.1", 5_000);
            abertas.add(se);
            return se;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Mensagem validar(SocketEstacao se, String codigo, String nome) {
        // Builds the station's validation request with an empty key and oid, and with the
        // description repeating the name.
        Mensagem msn = new Mensagem("conexao", "validar");
        msn.setString("nomeestacao", nome);
        msn.setString("chave", "");
        msn.setString("versaojalis", "teste");
        msn.setString("versaojava", "17");
        msn.setString("descricaoestacao", nome);
        msn.setString("codigoestacao", codigo);
        msn.setString("oid", "");
        se.escreverMensagem(msn);
        // Takes the first conexao reply of any action, which the tests compare with validado,
        // excedido, negado or duplicado.
        return ler(se, "conexao", null);
    }

    private static void logar(SocketEstacao se, String usuario) {
        Mensagem msn = new Mensagem("usuario", "login");
        msn.setString("usuario", usuario);
        msn.setString("filial", "1");
        se.escreverMensagem(msn);
    }

    private static Mensagem horario(String acao, String sala, String dataHora) {
        Mensagem msn = new Mensagem("agendamento", acao);
        msn.setString("sala", sala);
        msn.setString("datahora", dataHora);
        return msn;
    }

    /**
     * Asks for the number of blocks on the room and time, and returns the reply's "quantidade"
     * item as text.
     */
    private static String quantidade(SocketEstacao se, String sala, String dataHora) {
        se.escreverMensagem(horario("acaoquantidade", sala, dataHora));
        return ler(se, "agendamento", "acaoquantidade").getString("quantidade");
    }

    /** Recebe um e-mail como um servidor SMTP e devolve os comandos e o texto que chegaram. */
    private static String receberEmail(ServerSocket smtp) throws Exception {
        // The ten-second accept timeout makes the test fail with SocketTimeoutException if no mail
        // arrives.
        smtp.setSoTimeout(10_000);
        StringBuilder recebido = new StringBuilder();
        try (java.net.Socket s = smtp.accept()) {
            java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(s.getInputStream(), "UTF-8"));
            java.io.Writer out = new java.io.OutputStreamWriter(s.getOutputStream(), "UTF-8");
            out.write("220 teste\r\n");
            out.flush();
            boolean dados = false;
            for (String linha = in.readLine(); linha != null; linha = in.readLine()) {
                recebido.append(linha).append('\n');
                // A minimal SMTP exchange. In command mode DATA gets 354 and switches to data
                // mode, QUIT gets 221, and anything else gets 250. In data mode lines get no reply
                // until the lone ".", which gets 250.
                String resposta = dados ? (linha.equals(".") ? "250 ok" : null) : linha.startsWith("DATA") ? "354 dados" : linha.startsWith("QUIT") ? "221 fim" : "250 ok";
                dados = dados ? !linha.equals(".") : linha.startsWith("DATA");
                if (resposta != null) {
                    out.write(resposta + "\r\n");
                    out.flush();
                }
                // Stops after answering QUIT; the try block closes the socket.
                if (linha.startsWith("QUIT")) {
                    break;
                }
            }
        }
        // Removing "=" followed by a line break joins the quoted-printable soft line breaks, so
        // wrapped text such as the subject can be matched whole.
        return recebido.toString().replace("=\n", "");
    }

    private static String consultar(String sql) throws Exception {
        // Uses the shared Conexao statement and always closes it. It returns the first column of
        // the first row, or null when there are no rows.
        java.sql.Statement st = evtevex.comum.Conexao.getStatement();
        try {
            java.sql.ResultSet rs = st.executeQuery(sql);
            return rs.next() ? rs.getString(1) : null;
        } finally {
            st.close();
        }
    }

    /** Lê até chegar a mensagem do id e da ação (qualquer ação quando null), por até 5 segundos. */
    static Mensagem ler(SocketEstacao se, String id, String acao) {
        // The deadline is checked before each read. Messages with another id or action are
        // dropped, and an AssertionError naming the awaited id and action ends the wait.
        long fim = System.currentTimeMillis() + 5_000;
        while (System.currentTimeMillis() < fim) {
            Mensagem msn = se.lerMensagem();
            if (msn.mesmoID(id) && (acao == null || msn.mesmaAcao(acao))) {
                return msn;
            }
        }
        throw new AssertionError("sem mensagem [" + id + "]" + acao);
    }
}
