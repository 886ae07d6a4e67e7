package evtevex.laboratorio.interfaceamento;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.comunicacao.FlowController;
import evtevex.laboratorio.interfaceamento.comunicacao.AbstractPort;
import evtevex.laboratorio.configurador.componente.Campo;
import evtevex.laboratorio.digitacao.Digitacao;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.interfaceamento.exames.Exame;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.resultados.EditarResultado;
import evtevex.laboratorio.interfaceamento.resultados.Exportacao;
import evtevex.laboratorio.interfaceamento.status.StatusFecharInterfaceamento;
import evtevex.laboratorio.interfaceamento.status.StatusMensagem;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Um analisador ligado como o carregador do interfaceamento o liga (a configuração abre a porta, o listener do driver
 * ouve a porta), com o substituto do analisador (substitutos.Analisador) do outro lado da linha: ele pede a lista de
 * trabalho das amostras de duas requisições triadas e devolve os resultados, que o driver grava.
 * Os drivers gravam (arquivam) o que recebem, então a limpeza apaga as linhas do teste.
 */
class InterfaceamentoEquipamentoTest {

    private static final String[] LIMPEZA = {
        "delete from examelayoutmetodo where fil_codigo = 1 and exa_codigo in ('TIGLI', 'TICOL')",
        "delete from examelayout where fil_codigo = 1 and exa_codigo in ('TIGLI', 'TICOL')",
        "delete from metodologia where fil_codigo = 1 and met_codigo = 99",
        "delete from interfaceexamerequisicao where fil_codigo = 1 and int_codigo = 99",
        "delete from examerequisicaorecipiente where fil_codigo = 1 and req_codigo in (990101, 990102)",
        "delete from examerequisicao where fil_codigo = 1 and req_codigo in (990101, 990102)",
        "delete from requisicao where fil_codigo = 1 and req_codigo in (990101, 990102)",
        "delete from paciente where fil_codigo = 1 and pac_codigo in (99001, 99002)",
        "delete from examematinterface where fil_codigo = 1 and int_codigo = 99",
        "delete from examematcoleta where fil_codigo = 1 and exa_codigo in ('TIGLI', 'TICOL')",
        "delete from exames where fil_codigo = 1 and exa_codigo in ('TIGLI', 'TICOL')",
        "delete from materialcoleta where fil_codigo = 1 and mco_codigo = 99",
        "delete from interface where fil_codigo = 1 and int_codigo = 99",
        "update parametros set par_tipoexportarinterface = null",
    };

    @TempDir
    Path pasta;

    private AbstractPort porta;
    private Process socat;

    @AfterEach
    void limpar() throws Exception {
        if (porta != null) {
            porta.close();
        }
        if (socat != null) {
            socat.destroy();
        }
        Variaveis.equip = null;
        Variaveis.equipamentos = null;
        Conexao.anulaSQL();
        BancoLocal.executar(LIMPEZA);
        Conexao.arquivaSQL();
    }

    /** Os cadastros e duas requisições triadas (os tubos e as linhas que a triagem grava para a interface 99). */
    private static void requisicoesTriadas() throws Exception {
        BancoLocal.executar(LIMPEZA);
        BancoLocal.executar(
            "insert into interface (fil_codigo, int_codigo, int_descricao, int_inativo) values (1, 99, 'Analisador de teste', false)",
            "insert into exames (fil_codigo, exa_codigo, exa_descricao) values (1, 'TIGLI', 'GLICOSE'), (1, 'TICOL', 'COLESTEROL')",
            "insert into materialcoleta (fil_codigo, mco_codigo, mco_descricao, mco_abreviatura) values (1, 99, 'SORO', 'SOR')",
            "insert into examematcoleta (fil_codigo, exa_codigo, mco_codigo, emc_default) values (1, 'TIGLI', 99, true), (1, 'TICOL', 99, true)",
            "insert into examematinterface (fil_codigo, exa_codigo, mco_codigo, int_codigo, emi_alternativo, emi_padrao) values"
                + " (1, 'TIGLI', 99, 99, '901', true), (1, 'TICOL', 99, 99, '902', true)",
            "insert into paciente (fil_codigo, pac_codigo, pac_nome, pac_sexo) values (1, 99001, 'ANA LIMA', 'F'), (1, 99002, 'JOSE SOUZA', 'M')",
            "insert into requisicao (fil_codigo, req_codigo, pac_codigo, req_idade, req_anomes, req_data, req_hora) values"
                + " (1, 990101, 99001, 46, 'A', current_date, '08:00'), (1, 990102, 99002, 51, 'A', current_date, '08:10')",
            "insert into examerequisicao (fil_codigo, req_codigo, exa_codigo, mco_codigo, exr_situacao) values"
                + " (1, 990101, 'TIGLI', 99, ''), (1, 990101, 'TICOL', 99, ''), (1, 990102, 'TIGLI', 99, '')",
            "insert into examerequisicaorecipiente (fil_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo, ere_tipo, rec_kodigo) values"
                + " (1, 990101, 'TIGLI', 99, 99, 'T', 99), (1, 990101, 'TICOL', 99, 99, 'T', 99), (1, 990102, 'TIGLI', 99, 99, 'T', 99)",
            "insert into interfaceexamerequisicao (fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo, ier_situacao) values"
                + " (1, 99, 990101, 'TIGLI', 99, 99, 0), (1, 99, 990101, 'TICOL', 99, 99, 0), (1, 99, 990102, 'TIGLI', 99, 99, 0)",
            // a exportação para o interfaceamento "Padrão", como a configuração geral grava
            "update parametros set par_tipoexportarinterface = 'P'");
        Conexao.arquivaSQL();
        // os parâmetros do laboratório, que o programa carrega no início
        ParametrosGerais.carregaParametros();
    }

    /**
     * A tela do driver sem a janela (os testes não têm tela): só os campos que o listener usa dela, as abas, a
     * barra de mensagens e o botão de fechar (onde a aba de prontos mostra a exportação).
     */
    @SuppressWarnings("unchecked")
    private static <T extends AbstractInterfaceamento> T tela(Class<T> classe) throws Exception {
        Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        f.setAccessible(true);
        T tela = (T) ((sun.misc.Unsafe) f.get(null)).allocateInstance(classe);
        tela.configuracao = new InterfaceamentoConfiguracao();
        Field status = AbstractInterfaceamento.class.getDeclaredField("status");
        status.setAccessible(true);
        status.set(tela, new StatusMensagem());
        Field fechar = AbstractInterfaceamento.class.getDeclaredField("botao_fechar");
        fechar.setAccessible(true);
        fechar.set(tela, new StatusFecharInterfaceamento());
        return tela;
    }

    /** As abas da tela, como a configurar monta, depois que a configuração do equipamento está carregada. */
    private static void abas(AbstractInterfaceamento tela) throws Exception {
        tela.setAbas();
        // como na tela aberta, a aba de não enviados já listou as amostras quando o analisador chama
        tela.getAbaNaoEnviados().reloadExames();
    }

    /** Liga a configuração ao driver como InterfaceamentoLoader.carregaInterfaceamentoConfigurado. */
    private AbstractInterfaceamentoListener ligar(String classe, int tipo, AbstractInterfaceamento tela, int portaTcp) throws Exception {
        return ligar(classe, tipo, tela, "<socket><endereco>127.0.0.1</endereco><portaInput>" + portaTcp
            + "</portaInput><portaInputTriplex></portaInputTriplex><portaOutput></portaOutput></socket>");
    }

    private AbstractInterfaceamentoListener ligar(String classe, int tipo, AbstractInterfaceamento tela, String xmlPorta) throws Exception {
        String xml = "<interfaceamento><descricao>Teste</descricao><protocolo><protocolo_descricao>Teste</protocolo_descricao>"
            + "<protocolo_classe>" + classe + "</protocolo_classe></protocolo><filtro></filtro>" + xmlPorta
            + "<equipamentos><equipamento><filial>1</filial><equipamento_codigo>99</equipamento_codigo>"
            + "<equipamento_descricao>Analisador de teste</equipamento_descricao></equipamento></equipamentos></interfaceamento>";
        Variaveis.equipamentos = ConfiguracaoSerial.loadConfiguracoes(xml);
        ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
        assertTrue(c.load(tipo));
        porta = c.getPortaCOM();
        AbstractInterfaceamentoListener ail = (AbstractInterfaceamentoListener) Class.forName(
            "evtevex.laboratorio.interfaceamento.interfaces." + classe + ".InterfaceListener").getDeclaredConstructor().newInstance();
        if (tipo != AbstractInterfaceamentoFactory.TIPO_FILE) {
            porta.addDataChangedListener(ail);
            porta.addSoftHandShakeListener(ail);
        }
        ail.setPortaCOM(porta);
        ail.setFluxo(new FlowController());
        c.setFluxoController(ail.getFluxo());
        c.setInterfaceamentoListener(ail);
        Variaveis.equip = tela;
        abas(tela);
        ail.setAbstractInterfaceamentoListener(tela);
        return ail;
    }

    private static List<String> situacoes() throws Exception {
        List<String> linhas = new ArrayList<String>();
        Statement st = Conexao.getStatement();
        try {
            ResultSet rs = st.executeQuery("select req_codigo, exa_codigo, ier_situacao, pegarvalortag(ier_xmlvalores, 'resultado_quantitativo') as valor"
                + " from interfaceexamerequisicao where fil_codigo = 1 and int_codigo = 99 order by req_codigo, exa_codigo");
            while (rs.next()) {
                linhas.add(rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3) + " " + rs.getString(4));
            }
        } finally {
            Conexao.fecharStatement(st);
        }
        Conexao.arquivaSQL();
        return linhas;
    }

    /** O xml de resultados gravado para um exame da amostra 990101. */
    private static String xmlValores(String exame) throws Exception {
        Statement st = Conexao.getStatement();
        try {
            ResultSet rs = st.executeQuery("select ier_xmlvalores from interfaceexamerequisicao"
                + " where fil_codigo = 1 and int_codigo = 99 and req_codigo = 990101 and exa_codigo = '" + exame + "'");
            assertTrue(rs.next());
            return rs.getString(1);
        } finally {
            Conexao.fecharStatement(st);
            Conexao.arquivaSQL();
        }
    }

    private static int portaLivre() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Test
    void astmPorTcpListaDeTrabalhoEResultadosGravados() throws Exception {
        BancoLocal.conectar();
        requisicoesTriadas();
        int portaTcp = portaLivre();
        ligar("atellicasolution", AbstractInterfaceamentoFactory.TIPO_SOCKETSERVER,
            tela(evtevex.laboratorio.interfaceamento.interfaces.atellicasolution.AtellicaSolution.class), portaTcp);

        substitutos.Analisador.main(new String[] {"astm", "127.0.0.1", String.valueOf(portaTcp), "010099010199", "010099010299",
            "901=98", "902=180"});

        // os resultados são gravados numa linha de execução do driver
        List<String> esperado = List.of("990101 TICOL 2 180", "990101 TIGLI 2 98", "990102 TIGLI 2 98");
        for (int i = 0; i < 100 && !situacoes().equals(esperado); i++) {
            Thread.sleep(200);
        }
        assertEquals(esperado, situacoes());
    }

    @Test
    void hl7PorTcpConsultaQryEResultadosOru() throws Exception {
        BancoLocal.conectar();
        requisicoesTriadas();
        int portaTcp = portaLivre();
        ligar("bs120", AbstractInterfaceamentoFactory.TIPO_SOCKETSERVER,
            tela(evtevex.laboratorio.interfaceamento.interfaces.bs120.BS120.class), portaTcp);

        substitutos.Analisador.main(new String[] {"hl7", "127.0.0.1", String.valueOf(portaTcp), "010099010199", "010099010299",
            "901=98", "902=180"});

        assertEquals(List.of("990101 TICOL 2 180", "990101 TIGLI 2 98", "990102 TIGLI 2 98"), situacoes());
    }

    @Test
    void astmPelaSerialNumParDePseudoTerminais() throws Exception {
        BancoLocal.conectar();
        requisicoesTriadas();
        // o par de pseudo-terminais do socat (pacote do Debian): uma ponta para o LIS, com o nome de uma porta serial do
        // sistema (a configuração só abre as portas que a lista do sistema mostra), a outra para o analisador
        Path lis = Path.of("/dev/ttyS" + (1000 + ProcessHandle.current().pid() % 9000));
        Path analisador = pasta.resolve("analisador");
        assumeTrue(Files.isExecutable(Path.of("/usr/bin/socat")) && Files.isWritable(lis.getParent()), "socat e /dev graváveis");
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + lis, "pty,raw,echo=0,link=" + analisador).start();
        for (int i = 0; i < 50 && !(Files.exists(lis) && Files.exists(analisador)); i++) {
            Thread.sleep(100);
        }
        ligar("elecsys2010", AbstractInterfaceamentoFactory.TIPO_SERIAL,
            tela(evtevex.laboratorio.interfaceamento.interfaces.elecsys2010.Elecsys2010.class),
            "<porta><endereco>" + lis.getFileName() + "</endereco><velocidade>9600</velocidade><dataBits>8</dataBits><stopBits>1</stopBits>"
                + "<paridade>0</paridade><fluxo>0</fluxo></porta>");

        substitutos.Analisador.main(new String[] {"serial", analisador.toString(), "010099010199", "010099010299", "901=98", "902=180"});

        List<String> esperado = List.of("990101 TICOL 2 180", "990101 TIGLI 2 98", "990102 TIGLI 2 98");
        for (int i = 0; i < 100 && !situacoes().equals(esperado); i++) {
            Thread.sleep(200);
        }
        assertEquals(esperado, situacoes());
    }

    @Test
    void trocaDeArquivosListaDeTrabalhoEResultados() throws Exception {
        BancoLocal.conectar();
        requisicoesTriadas();
        Path pedidos = Files.createDirectory(pasta.resolve("pedidos"));
        Path resultados = Files.createDirectory(pasta.resolve("resultados"));
        evtevex.laboratorio.interfaceamento.interfaces.biosystemsa15.BioSystemsA15 tela =
            tela(evtevex.laboratorio.interfaceamento.interfaces.biosystemsa15.BioSystemsA15.class);
        evtevex.laboratorio.interfaceamento.interfaces.biosystemsa15.InterfaceListener ail =
            (evtevex.laboratorio.interfaceamento.interfaces.biosystemsa15.InterfaceListener) ligar("biosystemsa15",
                AbstractInterfaceamentoFactory.TIPO_FILE, tela, "<arquivo><diretorio_exportacao>" + pedidos + "</diretorio_exportacao>"
                    + "<diretorio_importacao>" + resultados + "</diretorio_importacao><comando_exportacao></comando_exportacao>"
                    + "<comando_importacao></comando_importacao></arquivo>");

        // o lote (a janela do lote lista cada exame das linhas): a aba de não enviados transmite cada exame da sua linha, e
        // o listener grava o arquivo
        evtevex.laboratorio.interfaceamento.interfaces.biosystemsa15.AbaNaoEnviados aba =
            (evtevex.laboratorio.interfaceamento.interfaces.biosystemsa15.AbaNaoEnviados) tela.getAbaNaoEnviados();
        // como na tela aberta, as amostras já estão listadas (a aba mostrada também recarrega, na linha de eventos)
        for (int i = 0; i < 50 && (aba.getExames() == null || aba.getExames().size() < 2); i++) {
            Thread.sleep(100);
            aba.reloadExames();
        }
        List<?> linhas = new ArrayList<Object>(aba.getExames());
        for (int j = 0; j < linhas.size(); j++) {
            Object[] linha = (Object[]) linhas.get(j);
            for (String exame : ((String) linha[aba.getColIndice("Exame")]).split(" ")) {
                aba.transmiteExames(j, exame, (String) linha[aba.getColIndice("Tubo")], true);
            }
        }
        ail.enviarArquivo();

        substitutos.Analisador.main(new String[] {"arquivo", pedidos.toString(), resultados.toString(), "901=98", "902=180"});

        // "Resultado" na aba de pendentes, que lista as amostras enviadas: lê os arquivos da pasta de resultados
        tela.getAbaPendentes().reloadExames();
        ail.buscarResultados(new java.util.Date(), new java.util.Date());
        List<String> esperado = List.of("990101 TICOL 2 180", "990101 TIGLI 2 98", "990102 TIGLI 2 98");
        for (int i = 0; i < 100 && !situacoes().equals(esperado); i++) {
            Thread.sleep(200);
        }
        assertEquals(esperado, situacoes());
    }

    /**
     * O A15 ainda está gravando o arquivo de resultados quando a busca passa (a linha da 990102 chega depois, no arquivo
     * aberto): a busca espera o arquivo parar de crescer, e o resultado da 990102 não se perde.
     */
    @Test
    void biosystemsA15ArquivoAindaGravadoNaoPerdeResultados() throws Exception {
        BancoLocal.conectar();
        requisicoesTriadas();
        BancoLocal.executar("update interfaceexamerequisicao set ier_situacao = 1 where fil_codigo = 1 and int_codigo = 99");
        Conexao.arquivaSQL();
        Path pedidos = Files.createDirectory(pasta.resolve("pedidos"));
        Path resultados = Files.createDirectory(pasta.resolve("resultados"));
        evtevex.laboratorio.interfaceamento.interfaces.biosystemsa15.BioSystemsA15 tela =
            tela(evtevex.laboratorio.interfaceamento.interfaces.biosystemsa15.BioSystemsA15.class);
        evtevex.laboratorio.interfaceamento.interfaces.biosystemsa15.InterfaceListener ail =
            (evtevex.laboratorio.interfaceamento.interfaces.biosystemsa15.InterfaceListener) ligar("biosystemsa15",
                AbstractInterfaceamentoFactory.TIPO_FILE, tela,
                "<arquivo><diretorio_exportacao>" + pedidos + "</diretorio_exportacao><diretorio_importacao>" + resultados
                    + "</diretorio_importacao><comando_exportacao></comando_exportacao><comando_importacao></comando_importacao></arquivo>");

        java.io.FileOutputStream arquivo = new java.io.FileOutputStream(resultados.resolve("resultados.txt").toFile());
        arquivo.write("010099010199\t901\t\t98\n".getBytes());
        arquivo.flush();
        Thread escrita = new Thread(() -> {
            try (arquivo) {
                Thread.sleep(300);
                arquivo.write("010099010299\t901\t\t77\n".getBytes());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        escrita.start();
        // "Resultado" na aba de pendentes
        tela.getAbaPendentes().reloadExames();
        ail.buscarResultados(new java.util.Date(), new java.util.Date());
        escrita.join();

        List<String> esperado = List.of("990101 TICOL 1 null", "990101 TIGLI 2 98", "990102 TIGLI 2 77");
        for (int i = 0; i < 50 && !situacoes().equals(esperado); i++) {
            Thread.sleep(200);
        }
        assertEquals(esperado, situacoes());
    }

    /** O modelo de resultado do exame: um campo numérico ligado ao resultado que o equipamento manda. */
    private static String modelo(String nome) {
        Campo campo = new Campo();
        campo.setNome(nome);
        campo.setTipo(Campo.NUMERO);
        campo.setMascara("###");
        campo.setCampoInterfaceamento("resultado_quantitativo");
        campo.setFonte(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        return "<exame><versao>3.0</versao><tipo>configuracao</tipo><parametros></parametros><pagina><itens><corpo><componente><tipo>"
            + campo.getClass().getName() + "</tipo><atributos>" + campo.getAtributos() + "</atributos></componente></corpo></itens></pagina></exame>";
    }

    /**
     * A liberação de um resultado validado na tela de liberação (F10): a linha de exportação (ThreadInterfaceExportacao)
     * passa pelo editor do resultado, que exporta o exame para os resultados da requisição com Exportacao.
     */
    @Test
    void resultadoValidadoLiberadoNosResultadosDaRequisicao() throws Exception {
        BancoLocal.conectar();
        requisicoesTriadas();
        PreparedStatement ps = Conexao.getPreparedStatement("insert into examelayoutmetodo (fil_codigo, exa_codigo, mco_codigo, lay_codigo,"
            + " ela_idadeini, ela_idadefim, ela_idadeinitipo, ela_idadefimtipo, met_codigo, elm_formato) values (1, 'TIGLI', 99, 1, 0, 0, 'A', 'A', 99, ?)");
        ps.setString(1, modelo("GLI"));
        ps.execute();
        BancoLocal.executar(
            "insert into metodologia (fil_codigo, met_codigo, met_descricao) values (1, 99, 'AUTOMATIZADO')",
            "insert into examelayout (fil_codigo, exa_codigo, mco_codigo, lay_codigo, ela_idadeini, ela_idadefim, ela_idadeinitipo,"
                + " ela_idadefimtipo, ela_padrao) values (1, 'TIGLI', 99, 1, 0, 0, 'A', 'A', true)",
            "update examematinterface set met_codigo = 99 where fil_codigo = 1 and int_codigo = 99",
            // o resultado que o equipamento mandou, validado na liberação
            "update interfaceexamerequisicao set ier_situacao = 7, usr_codigo = 'tentativa',"
                + " ier_xmlvalores = '<resultado_quantitativo>98</resultado_quantitativo><flag></flag>'"
                + " where fil_codigo = 1 and int_codigo = 99 and req_codigo = 990102");
        Conexao.arquivaSQL();

        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        // o editor (EditarResultado) monta o resultado no modelo com os valores recebidos e exporta
        Digitacao digi = new Digitacao();
        digi.carregarCampos(modelo("GLI"), new Exame("1", "99", "990102", "TIGLI", "99", "99").getDados());
        String resultadoAtual = digi.getResultadoValidandoCamposRemover(true);
        assertEquals("", Exportacao.exportarExame(null, st, st2, "1", "990102", "99", "TIGLI", "99", "99", "tentativa",
            new Resultado(resultadoAtual, false), resultadoAtual));
        Conexao.arquivaSQL();

        try {
            ResultSet rs = st.executeQuery("select e.exr_situacao, e.exr_resultado, i.ier_situacao from examerequisicao e join interfaceexamerequisicao i"
                + " on i.fil_codigo = e.fil_codigo and i.req_codigo = e.req_codigo and i.exa_codigo = e.exa_codigo"
                + " where e.fil_codigo = 1 and e.req_codigo = 990102 and e.exa_codigo = 'TIGLI'");
            assertTrue(rs.next());
            assertEquals("L", rs.getString(1));
            assertTrue(rs.getString(2).contains("<nome>GLI</nome>") && rs.getString(2).contains("98"), rs.getString(2));
            assertEquals(8, rs.getInt(3));
        } finally {
            Conexao.fecharStatement(st, st2);
        }
    }

    /** O editor do resultado (EditarResultado) não deixa salvar nem exportar o exame já lançado nos resultados da requisição. */
    @Test
    void editorRecusaExameJaLancado() throws Exception {
        BancoLocal.conectar();
        requisicoesTriadas();
        BancoLocal.executar("update examerequisicao set exr_situacao = 'L' where fil_codigo = 1 and req_codigo = 990102");
        Conexao.arquivaSQL();
        Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        f.setAccessible(true);
        EditarResultado editor = (EditarResultado) ((sun.misc.Unsafe) f.get(null)).allocateInstance(EditarResultado.class);
        Variaveis.equip = tela(evtevex.laboratorio.interfaceamento.interfaces.urocheck200.UroCheck200.class);
        Object[][] campos = {{"equip", Variaveis.equip},
            {"fil_codigo", "1"}, {"req_codigo", "990102"}, {"exa_codigo", "TIGLI"}, {"mco_codigo", "99"}, {"isExportarValidados", true}};
        for (Object[] c : campos) {
            Field campo = EditarResultado.class.getDeclaredField((String) c[0]);
            campo.setAccessible(true);
            campo.set(editor, c[1]);
        }
        Method valida = EditarResultado.class.getDeclaredMethod("validaSituacaoExame");
        valida.setAccessible(true);
        assertEquals(false, valida.invoke(editor));
        assertEquals("O Exame já encontra-se lançado", editor.getRetornoExportacao());
    }

    /** Os registros de resultado que o Access manda para a amostra 990101: o primeiro com a marca "<", o segundo sem marca. */
    @Test
    void accessResultadoSemMarcaNaoLevaAMarcaDoAnterior() throws Exception {
        BancoLocal.conectar();
        requisicoesTriadas();
        AbstractInterfaceamentoListener ail = ligar("access", AbstractInterfaceamentoFactory.TIPO_SOCKETSERVER,
            tela(evtevex.laboratorio.interfaceamento.interfaces.access.Access.class), portaLivre());
        Field f = evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener.class.getDeclaredField("recordParser");
        f.setAccessible(true);
        Object parser = f.get(ail);
        java.lang.reflect.Method ordem = parser.getClass().getDeclaredMethod("trataOrderRecord", String.class);
        java.lang.reflect.Method resultado = parser.getClass().getDeclaredMethod("trataResultRecord", String.class);
        ordem.setAccessible(true);
        resultado.setAccessible(true);

        ordem.invoke(parser, "O|1|010099010199||^^^901\\^^^902|R||||||N||||||||||||||F");
        resultado.invoke(parser, "R|1|^^^901|<50|mg/dL||<||F");
        resultado.invoke(parser, "R|2|^^^902|180|mg/dL||||F");

        String xml = xmlValores("TICOL");
        assertTrue(xml.contains("180") && !xml.contains("50"), xml);
    }

    // grupo A

    /** O Centaur manda para a amostra 990101 a dose e o RLU da glicose, com marca, e depois só a dose do colesterol. */
    @Test
    void adviaCentaurColesterolNaoLevaRluNemMarcaDaGlicose() throws Exception {
        BancoLocal.conectar();
        requisicoesTriadas();
        AbstractInterfaceamentoListener ail = ligar("adviacentaur", AbstractInterfaceamentoFactory.TIPO_SOCKETSERVER,
            tela(evtevex.laboratorio.interfaceamento.interfaces.adviacentaur.AdviaCentaur.class), portaLivre());
        Field f = evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener.class.getDeclaredField("recordParser");
        f.setAccessible(true);
        evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser parser =
            (evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser) f.get(ail);

        parser.recordFound("O|1|010099010199||^^^901\\^^^902|R||||||N||||||||||||||F");
        parser.recordFound("R|1|^^^901^GLI^1^1^DOSE|98|mg/dL||H||F");
        parser.recordFound("R|2|^^^901^GLI^1^1^RLU|54321|||H||F");
        parser.recordFound("R|3|^^^902^COL^1^1^DOSE|180|mg/dL||||F");
        parser.recordFound("L|1|N");

        String colesterol = xmlValores("TICOL");
        assertTrue(colesterol.contains("180") && !colesterol.contains("54321") && !colesterol.contains("flag_alerta"), colesterol);
        String glicose = xmlValores("TIGLI");
        assertTrue(glicose.contains("98") && glicose.contains("54321"), glicose);
    }

    /** O AxSYM manda (registros com o número do quadro e o CR) o resultado da glicose com o código do teste sem os componentes finais. */
    @Test
    void axsymResultadoComCodigoCurtoGravado() throws Exception {
        BancoLocal.conectar();
        requisicoesTriadas();
        AbstractInterfaceamentoListener ail = ligar("axsym", AbstractInterfaceamentoFactory.TIPO_SOCKETSERVER,
            tela(evtevex.laboratorio.interfaceamento.interfaces.axsym.Axsym.class), portaLivre());
        Field f = evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener.class.getDeclaredField("recordParser");
        f.setAccessible(true);
        evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser parser =
            (evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser) f.get(ail);

        parser.recordFound("2O|1|010099010299||^^^901|R||||||N||||||||||||||F\r");
        parser.recordFound("3R|1|^^^901|98|mg/dL||||F\r");
        parser.recordFound("4L|1|N\r");

        assertEquals(List.of("990101 TICOL 0 null", "990101 TIGLI 0 null", "990102 TIGLI 2 98"), situacoes());
    }

    // grupo B

    /** O BA400 manda os dois resultados da ordem da amostra 990101: o segundo vai para o mesmo tubo que o primeiro. */
    @Test
    void ba400SegundoResultadoDaOrdemGravado() throws Exception {
        BancoLocal.conectar();
        requisicoesTriadas();
        AbstractInterfaceamentoListener ail = ligar("ba400", AbstractInterfaceamentoFactory.TIPO_SOCKETSERVER,
            tela(evtevex.laboratorio.interfaceamento.interfaces.ba400.BA400.class), portaLivre());
        evtevex.laboratorio.interfaceamento.interfaces.ba400.RecordParser parser = new evtevex.laboratorio.interfaceamento.interfaces.ba400.RecordParser();
        parser.setInterfaceASTMListener((evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener) ail);

        java.util.Map<String, Object> exame = new java.util.HashMap<String, Object>();
        exame = parser.recordFound("O|1|010099010199||^^^901\\^^^902|R||||||N||||||||||||||F", exame);
        exame = parser.recordFound("R|1|^^^901|98|mg/dL||||F", exame);
        exame = parser.recordFound("R|2|^^^902|180|mg/dL||||F", exame);
        Conexao.arquivaSQL();

        List<String> linhas = situacoes();
        assertTrue(linhas.get(0).startsWith("990101 TICOL ") && linhas.get(0).endsWith(" 180"), linhas.toString());
        assertTrue(linhas.get(1).startsWith("990101 TIGLI ") && linhas.get(1).endsWith(" 98"), linhas.toString());
    }

    /** O BC5150 manda o ORU^R01 de um tubo triado sem o OBX do modo de teste: a linha recebe o ACK mesmo assim. */
    @Test
    void bc5150OruSemModoDeTesteRecebeAck() throws Exception {
        BancoLocal.conectar();
        requisicoesTriadas();
        int portaTcp = portaLivre();
        ligar("bc5150", AbstractInterfaceamentoFactory.TIPO_SOCKETSERVER,
            tela(evtevex.laboratorio.interfaceamento.interfaces.bc5150.BC5150.class), portaTcp);

        try (java.net.Socket s = new java.net.Socket("127.0.0.1", portaTcp)) {
            s.setSoTimeout(20000);
            s.getOutputStream().write(("\u000bMSH|^~\\&|Analisador||||20260101080000||ORU^R01|3|P|2.3.1||||0||ASCII|||\r"
                + "PID|1||||||||\rOBR|1||010099010199|Analisador|N||20260101080000|||\r"
                + "OBX|1|NM|6690-2^WBC^LN||5.2||||||F||\r\u001c\r").getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
            s.getOutputStream().flush();
            StringBuilder ack = new StringBuilder();
            java.io.InputStream in = s.getInputStream();
            int c;
            while (!ack.toString().endsWith("\u001c\r") && (c = in.read()) >= 0) {
                ack.append((char) c);
            }
            assertTrue(ack.toString().contains("MSA|AA|3"), ack.toString());
        }
    }

    /** O BC-20S manda o ORU^R01 da amostra 990101 com o modo de teste 901 e o WBC: o valor é gravado no campo do leucócitos. */
    @Test
    void bc20sOruGravaOsValoresDoHemograma() throws Exception {
        BancoLocal.conectar();
        requisicoesTriadas();
        int portaTcp = portaLivre();
        ligar("bc20s", AbstractInterfaceamentoFactory.TIPO_SOCKETSERVER,
            tela(evtevex.laboratorio.interfaceamento.interfaces.bc20s.BC20S.class), portaTcp);

        try (java.net.Socket s = new java.net.Socket("127.0.0.1", portaTcp)) {
            s.setSoTimeout(20000);
            s.getOutputStream().write(("\u000bMSH|^~\\&|||||20260101080000||ORU^R01|5|P|2.3.1||||||UNICODE\r"
                + "PID|1||||||||\rOBR|1||010099010199|00001^Automated Count^99MRC||20260101080000|||\r"
                + "OBX|1|IS|08003^Test Mode^99MRC||901||||||F\r"
                + "OBX|2|NM|6690-2^WBC^LN||5.2|10*9/L|4.0-10.0|N|||F\r\u001c\r").getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
            s.getOutputStream().flush();
            StringBuilder ack = new StringBuilder();
            java.io.InputStream in = s.getInputStream();
            int c;
            while (!ack.toString().endsWith("\u001c\r") && (c = in.read()) >= 0) {
                ack.append((char) c);
            }
            assertTrue(ack.toString().contains("MSA|AA|5"), ack.toString());
        }
        String glicose = xmlValores("TIGLI");
        assertTrue(glicose != null && glicose.contains("<leucocitos>5,2</leucocitos>"), glicose);
    }

    // grupo C

    /** O analisador do biossays240plus manda para a amostra 990101 o registro do 901 sem valor, depois o do 902 com 180. */
    @Test
    void biossaysResultadoSemValorNaoPerdeOsSeguintes() throws Exception {
        BancoLocal.conectar();
        requisicoesTriadas();
        AbstractInterfaceamentoListener ail = ligar("biossays240plus", AbstractInterfaceamentoFactory.TIPO_SOCKETSERVER,
            tela(evtevex.laboratorio.interfaceamento.interfaces.biossays240plus.Biossays240Plus.class), portaLivre());
        Field f = evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener.class.getDeclaredField("recordParser");
        f.setAccessible(true);
        Object parser = f.get(ail);
        java.lang.reflect.Method ordem = parser.getClass().getDeclaredMethod("trataOrderRecord", String.class);
        java.lang.reflect.Method resultado = parser.getClass().getDeclaredMethod("trataResultRecord", String.class);
        ordem.setAccessible(true);
        resultado.setAccessible(true);

        ordem.invoke(parser, "O|1|010099010199||^^^901\\^^^902|R||||||N||||||||||||||F");
        resultado.invoke(parser, "R|1|^^^901||mg/dL||||F");
        resultado.invoke(parser, "R|2|^^^902|180|mg/dL||||F");

        String xml = xmlValores("TICOL");
        assertTrue(xml != null && xml.contains("180"), xml);
    }

    // grupo D

    /**
     * O CD3000 manda o quadro de resultados da amostra 990102 (já enviada) enquanto o pedido da 990101 espera o ACK: o ACK marca
     * como enviado o tubo do pedido, e o resultado gravado da 990102 fica como está.
     */
    @Test
    void cd3000ResultadoDuranteEnvioNaoTrocaOTuboDoPedido() throws Exception {
        BancoLocal.conectar();
        requisicoesTriadas();
        // o hemograma (o código do equipamento é HEMOG) da 990102 já foi enviado e espera o resultado
        BancoLocal.executar("update examematinterface set emi_alternativo = 'HEMOG' where fil_codigo = 1 and int_codigo = 99 and exa_codigo = 'TIGLI'",
            "update interfaceexamerequisicao set ier_situacao = 1 where fil_codigo = 1 and int_codigo = 99 and req_codigo = 990102");
        Conexao.arquivaSQL();
        evtevex.laboratorio.interfaceamento.interfaces.cd3000.InterfaceListener ail =
            (evtevex.laboratorio.interfaceamento.interfaces.cd3000.InterfaceListener) ligar("cd3000",
                AbstractInterfaceamentoFactory.TIPO_SOCKETSERVER, tela(evtevex.laboratorio.interfaceamento.interfaces.cd3000.CD3000.class),
                portaLivre());

        ail.enviarRequisicao("ANA LIMA", "F", "46", "", "", "", "", "1", "99", "990101", "99", "99", "TIGLI TICOL", "N");
        StringBuilder quadro = new StringBuilder("\"   \",1,0,010099010299,0,0,0,0");
        for (int i = 0; i < 22; i++) {
            quadro.append(",00479");
        }
        String texto = quadro.toString();
        ail.parse(ail.getMsgStart() + texto + evtevex.laboratorio.interfaceamento.util.Checksum.getChecksumMod256(texto) + ail.getMsgEnd());
        ail.handShakeCharReceived((char) 6);

        assertEquals(List.of("990101 TICOL 1 null", "990101 TIGLI 1 null", "990102 TIGLI 2 null"), situacoes());
    }

    // grupo E

    /**
     * Os registros de resultado que o CS-240 manda para a amostra 990101: o colesterol já está em repetição (situação
     * 3), então o seu valor vai para o campo de repetição, e o primeiro resultado da glicose não pode ir junto.
     */
    @Test
    void cs240RepeticaoNaoLevaOResultadoDoExameAnterior() throws Exception {
        BancoLocal.conectar();
        requisicoesTriadas();
        BancoLocal.executar("update interfaceexamerequisicao set ier_situacao = 3"
            + " where fil_codigo = 1 and int_codigo = 99 and req_codigo = 990101 and exa_codigo = 'TICOL'");
        Conexao.arquivaSQL();
        AbstractInterfaceamentoListener ail = ligar("cs240", AbstractInterfaceamentoFactory.TIPO_SOCKETSERVER,
            tela(evtevex.laboratorio.interfaceamento.interfaces.cs240.CS240.class), portaLivre());
        Field f = evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener.class.getDeclaredField("recordParser");
        f.setAccessible(true);
        Object parser = f.get(ail);
        java.lang.reflect.Method ordem = parser.getClass().getDeclaredMethod("trataOrderRecord", String.class);
        java.lang.reflect.Method resultado = parser.getClass().getDeclaredMethod("trataResultRecord", String.class);
        ordem.setAccessible(true);
        resultado.setAccessible(true);

        ordem.invoke(parser, "O|1|010099010199||^^^901\\^^^902|R||||||N||||||||||||||F");
        resultado.invoke(parser, "R|1|^^^901|98|mg/dL||||F");
        resultado.invoke(parser, "R|2|^^^902|180|mg/dL||||F");
        // a próxima ordem fecha a anterior, gravando o último exame
        ordem.invoke(parser, "O|1|010099010299||^^^901|R||||||N||||||||||||||F");

        Statement st = Conexao.getStatement();
        try {
            ResultSet rs = st.executeQuery("select pegarvalortag(ier_xmlvalores, 'resultado_quantitativo'),"
                + " pegarvalortag(ier_xmlvalores, 'repeticao_quantitativo') from interfaceexamerequisicao"
                + " where fil_codigo = 1 and int_codigo = 99 and req_codigo = 990101 and exa_codigo = 'TICOL'");
            assertTrue(rs.next());
            assertEquals("180", rs.getString(2));
            assertTrue(rs.getString(1) == null || rs.getString(1).isEmpty(), rs.getString(1));
        } finally {
            Conexao.fecharStatement(st);
        }
        Conexao.arquivaSQL();
    }

    /** A consulta do Cobas 6000 na forma com barras (sem os valores da rack): a amostra da fila é a que será respondida. */
    @Test
    void cobas6000ConsultaComBarrasTiraAAmostraDaFila() throws Exception {
        BancoLocal.conectar();
        requisicoesTriadas();
        // o driver só fala pela serial: a ponta do LIS de um par de pseudo-terminais do socat, como no teste da serial
        Path lis = Path.of("/dev/ttyS" + (1000 + ProcessHandle.current().pid() % 9000));
        assumeTrue(Files.isExecutable(Path.of("/usr/bin/socat")) && Files.isWritable(lis.getParent()), "socat e /dev graváveis");
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + lis, "pty,raw,echo=0,link=" + pasta.resolve("analisador")).start();
        for (int i = 0; i < 50 && !Files.exists(lis); i++) {
            Thread.sleep(100);
        }
        AbstractInterfaceamentoListener ail = ligar("cobas6000", AbstractInterfaceamentoFactory.TIPO_SERIAL,
            tela(evtevex.laboratorio.interfaceamento.interfaces.cobas6000.Cobas6000.class),
            "<porta><endereco>" + lis.getFileName() + "</endereco><velocidade>9600</velocidade><dataBits>8</dataBits><stopBits>1</stopBits>"
                + "<paridade>0</paridade><fluxo>0</fluxo></porta>");
        ((evtevex.laboratorio.interfaceamento.interfaces.cobas6000.InterfaceListener) ail).responderRequest("1/010099010199/0/4007/1", "", "ALL");

        java.lang.reflect.Method proxima = evtevex.laboratorio.interfaceamento.interfaces.cobas6000.InterfaceListener.class
            .getDeclaredMethod("enviaProximaAmostra");
        proxima.setAccessible(true);
        proxima.invoke(ail);

        StringBuilder amostra = new StringBuilder();
        for (String campo : new String[] {"host_fil_codigo", "host_req_codigo", "host_rec_codigo"}) {
            Field f = evtevex.laboratorio.interfaceamento.interfaces.cobasc311.InterfaceListener.class.getDeclaredField(campo);
            f.setAccessible(true);
            amostra.append(f.get(ail));
        }
        assertEquals("010099010199", amostra.toString());
    }

    // grupo F

    /** Os registros que o ERBA XL 200 manda para a amostra 990101: o primeiro resultado com o alerta "HH", o segundo sem alerta. */
    @Test
    void erbaXl200AlertaGravadoNoResultadoQueOTrouxe() throws Exception {
        BancoLocal.conectar();
        requisicoesTriadas();
        AbstractInterfaceamentoListener ail = ligar("erbaxl200", AbstractInterfaceamentoFactory.TIPO_SOCKETSERVER,
            tela(evtevex.laboratorio.interfaceamento.interfaces.erbaxl200.ErbaXL200.class), portaLivre());
        evtevex.laboratorio.interfaceamento.interfaces.erbaxl200.RecordParser parser =
            new evtevex.laboratorio.interfaceamento.interfaces.erbaxl200.RecordParser();
        parser.setInterfaceASTMListener((evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener) ail);

        // cada registro chega com o caractere final que o driver descarta
        java.util.Map<String, Object> exame = new java.util.HashMap<String, Object>();
        exame = parser.recordFound("O|1|010099010199||^^^901\\^^^902|R||||||N||||||||||||||F|", exame);
        exame = parser.recordFound("R|1|^^^901|98|mg/dL||HH||F|", exame);
        exame = parser.recordFound("R|2|^^^902|180|mg/dL||||F|", exame);
        Conexao.arquivaSQL();

        String glicose = xmlValores("TIGLI");
        String colesterol = xmlValores("TICOL");
        assertTrue(glicose.contains("98") && glicose.contains("HH"), glicose);
        assertTrue(colesterol.contains("180") && !colesterol.contains("HH"), colesterol);
    }

    /** O ERBA XL 640 parte o registro de resultado da amostra 990101 entre um quadro intermediário (ETB) e o seguinte. */
    @Test
    void erbaXl640RegistroPartidoEntreQuadrosGravaOValorInteiro() throws Exception {
        BancoLocal.conectar();
        requisicoesTriadas();
        AbstractInterfaceamentoListener ail = ligar("erbaxl640", AbstractInterfaceamentoFactory.TIPO_SOCKETSERVER,
            tela(evtevex.laboratorio.interfaceamento.interfaces.erbaxl640.ErbaXL640.class), portaLivre());

        // STX, número do quadro, texto, ETB ou ETX, checksum (o driver não confere) e CR LF
        assertEquals("", ail.parse("\u00021H|\\^&|||Analisador|\rP|1|\rO|1|010099010199||^^^901|R||||||N||||||||||||||F|\rR|1|^^^901|9\u001700\r\n"));
        assertEquals("", ail.parse("\u000228|mg/dL||||F|\rL|1|N|\r\u000300\r\n"));

        assertEquals("990101 TIGLI 2 98", situacoes().get(1));
    }

    // grupo 2A

    /** O AxSYM (parse da base ASTM) parte o registro de resultado da amostra 990102 entre um quadro intermediário (ETB) e o seguinte. */
    @Test
    void astmBaseRegistroPartidoEntreQuadrosGravaOValorInteiro() throws Exception {
        BancoLocal.conectar();
        requisicoesTriadas();
        AbstractInterfaceamentoListener ail = ligar("axsym", AbstractInterfaceamentoFactory.TIPO_SOCKETSERVER,
            tela(evtevex.laboratorio.interfaceamento.interfaces.axsym.Axsym.class), portaLivre());

        // STX, número do quadro, um registro, ETB ou ETX, checksum (a base não confere) e CR LF
        assertEquals("", ail.parse("\u00021O|1|010099010299||^^^901|R||||||N||||||||||||||F\r\u000300\r\n"));
        assertEquals("", ail.parse("\u00022R|1|^^^901|9\u001700\r\n"));
        assertEquals("", ail.parse("\u000238|mg/dL||||F\r\u000300\r\n"));
        assertEquals("", ail.parse("\u00024L|1|N\r\u000300\r\n"));

        assertEquals("990102 TIGLI 2 98", situacoes().get(2));
    }

    // grupo 2B

    /** O ACS180 (o leitor ASTM padrão) manda o resultado da amostra 990101 sem valor, depois o da 990102 com 98. */
    @Test
    void astmPadraoResultadoSemValorNaoPerdeOsSeguintes() throws Exception {
        BancoLocal.conectar();
        requisicoesTriadas();
        AbstractInterfaceamentoListener ail = ligar("acs180", AbstractInterfaceamentoFactory.TIPO_SOCKETSERVER,
            tela(evtevex.laboratorio.interfaceamento.interfaces.acs180.ACS180.class), portaLivre());
        Field f = evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener.class.getDeclaredField("recordParser");
        f.setAccessible(true);
        evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser parser =
            (evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser) f.get(ail);

        parser.recordFound("2O|1|010099010199||^^^901|R||||||N||||||||||||||F\r");
        parser.recordFound("3R|1|^^^901||mg/dL||||F\r");
        parser.recordFound("4O|2|010099010299||^^^901|R||||||N||||||||||||||F\r");
        parser.recordFound("5R|1|^^^901|98|mg/dL||||F\r");
        parser.recordFound("6L|1|N\r");

        assertEquals("990102 TIGLI 2 98", situacoes().get(2));
    }

    // grupo G0

    /**
     * O IMMAGE 800 manda para a amostra 990101 o resultado da glicose com a marca "H" e depois o do colesterol sem marca, na
     * mesma ordem: a glicose guardada pela marca é gravada com o seu valor e a sua marca, e o colesterol sem ela.
     */
    @Test
    void immage800ResultadoComMarcaNaoSePerdeNoSeguinteDaOrdem() throws Exception {
        BancoLocal.conectar();
        requisicoesTriadas();
        AbstractInterfaceamentoListener ail = ligar("immage800", AbstractInterfaceamentoFactory.TIPO_SOCKETSERVER,
            tela(evtevex.laboratorio.interfaceamento.interfaces.immage800.Immage800.class), portaLivre());
        Field f = evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener.class.getDeclaredField("recordParser");
        f.setAccessible(true);
        Object parser = f.get(ail);
        java.lang.reflect.Method ordem = parser.getClass().getDeclaredMethod("trataOrderRecord", String.class);
        java.lang.reflect.Method resultado = parser.getClass().getDeclaredMethod("trataResultRecord", String.class);
        ordem.setAccessible(true);
        resultado.setAccessible(true);

        ordem.invoke(parser, "O|1|010099010199||^^^901\\^^^902|R||||||N||||||||||||||F");
        resultado.invoke(parser, "R|1|^^^901|98|mg/dL|||H|F");
        resultado.invoke(parser, "R|2|^^^902|180|mg/dL||||F");
        Conexao.arquivaSQL();

        String glicose = xmlValores("TIGLI");
        String colesterol = xmlValores("TICOL");
        assertTrue(glicose != null && glicose.contains("98") && glicose.contains("Alto"), glicose);
        assertTrue(colesterol != null && colesterol.contains("180") && !colesterol.contains("Alto"), colesterol);
    }

    /**
     * O arquivo do Humastar 200 traz o resultado da amostra 990101 (o tubo no registro do paciente) e depois o de um paciente
     * sem o tubo no registro, cuja amostra 990102 vem no registro de resultado: esse vai para a 990102, não para a 990101.
     */
    @Test
    void humastar200PacienteSemTuboNaoGravaNoTuboDoAnterior() throws Exception {
        BancoLocal.conectar();
        requisicoesTriadas();
        Path pedidos = Files.createDirectory(pasta.resolve("pedidos"));
        Path resultados = Files.createDirectory(pasta.resolve("resultados"));
        AbstractInterfaceamentoListener ail = ligar("humastar200", AbstractInterfaceamentoFactory.TIPO_FILE,
            tela(evtevex.laboratorio.interfaceamento.interfaces.humastar200.Humastar200.class),
            "<arquivo><diretorio_exportacao>" + pedidos + "</diretorio_exportacao><diretorio_importacao>" + resultados
                + "</diretorio_importacao><comando_exportacao></comando_exportacao><comando_importacao></comando_importacao></arquivo>");
        Field f = evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener.class.getDeclaredField("recordParser");
        f.setAccessible(true);
        evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser parser =
            (evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser) f.get(ail);

        // o valor vem no nono campo do registro de resultado, e a amostra no quarto
        parser.recordFound("P|1||010099010199");
        parser.recordFound("R|1|901||||||98");
        parser.recordFound("P|2");
        parser.recordFound("R|1|901|010099010299|||||77");
        parser.recordFound("L|1|N");

        List<String> linhas = situacoes();
        assertTrue(linhas.get(1).startsWith("990101 TIGLI ") && linhas.get(1).endsWith(" 98"), linhas.toString());
        assertTrue(linhas.get(2).startsWith("990102 TIGLI ") && linhas.get(2).endsWith(" 77"), linhas.toString());
    }

    // grupo G1

    /** O KU-F20 manda o ORU^R01 da amostra 990101 com o OBR sem os campos vazios do fim: a linha recebe o ACK e o resultado é gravado. */
    @Test
    void keyukuf20OruComObrCurtoRecebeAckEGravaOResultado() throws Exception {
        BancoLocal.conectar();
        requisicoesTriadas();
        int portaTcp = portaLivre();
        ligar("keyukuf20", AbstractInterfaceamentoFactory.TIPO_SOCKETSERVER,
            tela(evtevex.laboratorio.interfaceamento.interfaces.keyukuf20.KeyuKuF20.class), portaTcp);

        try (java.net.Socket s = new java.net.Socket("127.0.0.1", portaTcp)) {
            s.setSoTimeout(10000);
            // como no exemplo do driver, o OBX leva o qualitativo no campo 5 e o quantitativo no campo 7
            s.getOutputStream().write(("\u000bMSH|^~\\&|E-LAB|KUF20|||20260101080000||ORU^R01|7|P|2.3.1||||||UNICODE||\r"
                + "PID|1||||||||\rOBR|1|010099010199|12|Keyu^KUF20|N\r"
                + "OBX|1|ST|901|GLI|Negativo||98||||F\r\u001c\r").getBytes(java.nio.charset.StandardCharsets.UTF_8));
            s.getOutputStream().flush();
            StringBuilder ack = new StringBuilder();
            java.io.InputStream in = s.getInputStream();
            int c;
            while (!ack.toString().endsWith("\u001c\r") && (c = in.read()) >= 0) {
                ack.append((char) c);
            }
            assertTrue(ack.toString().contains("MSA|AA|7"), ack.toString());
        }
        String glicose = xmlValores("TIGLI");
        assertTrue(glicose.contains("98") && glicose.contains("Negativo"), glicose);
    }

    /** O Integra pede a amostra 990101 com o código sem o preenchimento do fim da linha: o pedido é tratado, sem derrubar o bloco. */
    @Test
    void integraConsultaComCodigoSemPreenchimentoNaoDerrubaOBloco() throws Exception {
        BancoLocal.conectar();
        requisicoesTriadas();
        AbstractInterfaceamentoListener ail = ligar("integra", AbstractInterfaceamentoFactory.TIPO_SOCKETSERVER,
            tela(evtevex.laboratorio.interfaceamento.interfaces.integra.Integra.class), portaLivre());

        // SOH LF, o cabeçalho do bloco 62, STX, a linha da consulta (interface, rack, código a partir da coluna 12), ETX, EOT
        assertEquals("", ail.parse("\u0001\n14 COBAS INTEGRA400 62\n\u0002\n10     01ABC010099010199\n\u0003\n0\n\u0004\n"));
    }

    // grupo G2

    /**
     * O MHLab PKL 125 manda para a amostra 990101 o resultado da glicose, com a marca "H", e o do colesterol, que está em
     * repetição (situação 3): o colesterol grava só o valor da repetição, sem o resultado nem a marca da glicose.
     */
    @Test
    void mhlabPkl125RepeticaoNaoLevaOResultadoNemAMarcaDoExameAnterior() throws Exception {
        BancoLocal.conectar();
        requisicoesTriadas();
        BancoLocal.executar("update interfaceexamerequisicao set ier_situacao = 3"
            + " where fil_codigo = 1 and int_codigo = 99 and req_codigo = 990101 and exa_codigo = 'TICOL'");
        Conexao.arquivaSQL();
        AbstractInterfaceamentoListener ail = ligar("mhlabpkl125", AbstractInterfaceamentoFactory.TIPO_SOCKETSERVER,
            tela(evtevex.laboratorio.interfaceamento.interfaces.mhlabpkl125.MhlabPkl125.class), portaLivre());
        Field f = evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener.class.getDeclaredField("recordParser");
        f.setAccessible(true);
        evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser parser =
            (evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser) f.get(ail);

        parser.recordFound("O|1|010099010199||^^^901\\^^^902|R||||||N||||||||||||||F");
        parser.recordFound("R|1|^^^901|98|mg/dL||H||F");
        parser.recordFound("R|2|^^^902|180|mg/dL||||F");

        String colesterol = xmlValores("TICOL");
        assertTrue(colesterol.contains("180") && !colesterol.contains("98") && !colesterol.contains("flag_alerta"), colesterol);
    }

    /**
     * O MHLab PKL 125 consulta a amostra 990101 (disco 1, posição 5) e a 990102 (disco 2, posição 7) na mesma transmissão:
     * o pedido da 990101, respondido primeiro, leva o disco e a posição da 990101.
     */
    @Test
    @SuppressWarnings("unchecked")
    void mhlabPkl125PedidoDaPrimeiraConsultaComOSeuDiscoEPosicao() throws Exception {
        BancoLocal.conectar();
        requisicoesTriadas();
        evtevex.laboratorio.interfaceamento.interfaces.mhlabpkl125.MhlabPkl125 tela =
            tela(evtevex.laboratorio.interfaceamento.interfaces.mhlabpkl125.MhlabPkl125.class);
        AbstractInterfaceamentoListener ail = ligar("mhlabpkl125", AbstractInterfaceamentoFactory.TIPO_SOCKETSERVER, tela, portaLivre());
        // como na tela aberta, a aba de não enviados (onde a consulta procura a amostra) já lista as amostras
        for (int i = 0; i < 50 && ail.getExamesAba(0).size() < 2; i++) {
            Thread.sleep(100);
            tela.getAbaNaoEnviados().reloadExames();
        }

        // STX, número do quadro, um registro, ETX, checksum (a base não confere) e CR LF; depois o EOT
        ail.parse("\u00021H|\\^&|||PPC 125|||||Host||1|20260101080000\r\u000300\r\n");
        ail.parse("\u00022Q|1|^010099010199^1^5||ALL||||||||O\r\u000300\r\n");
        ail.parse("\u00023Q|2|^010099010299^2^7||ALL||||||||O\r\u000300\r\n");
        ail.parse("\u00024L|1|N\r\u000300\r\n");
        ((evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener) ail).handShakeCharReceived((char) 4);

        Field f = evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener.class.getDeclaredField("tx_list");
        f.setAccessible(true);
        String quadros = String.join("", (List<String>) f.get(ail));
        assertTrue(quadros.contains("O|1|010099010199^^1^5^N|"), quadros);
    }

    // grupo G3

    /**
     * Os registros de resultado que o Prime 300 manda para a amostra 990101: o colesterol já está em repetição (situação
     * 3), então o seu valor vai para o campo de repetição, e não para o do primeiro resultado.
     */
    @Test
    void prime300RepeticaoGravadaNoCampoDeRepeticao() throws Exception {
        BancoLocal.conectar();
        requisicoesTriadas();
        BancoLocal.executar("update interfaceexamerequisicao set ier_situacao = 3"
            + " where fil_codigo = 1 and int_codigo = 99 and req_codigo = 990101 and exa_codigo = 'TICOL'");
        Conexao.arquivaSQL();
        AbstractInterfaceamentoListener ail = ligar("prime300", AbstractInterfaceamentoFactory.TIPO_SOCKETSERVER,
            tela(evtevex.laboratorio.interfaceamento.interfaces.prime300.Prime300.class), portaLivre());
        Field f = evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener.class.getDeclaredField("recordParser");
        f.setAccessible(true);
        Object parser = f.get(ail);
        java.lang.reflect.Method ordem = parser.getClass().getDeclaredMethod("trataOrderRecord", String.class);
        java.lang.reflect.Method resultado = parser.getClass().getDeclaredMethod("trataResultRecord", String.class);
        ordem.setAccessible(true);
        resultado.setAccessible(true);

        ordem.invoke(parser, "O|1|010099010199^^|010099010199|^901\\^902|R||||||||||||||||||||F|||||");
        resultado.invoke(parser, "R|1|1^901^1^F|98|mg/dL|||N|F||||");
        resultado.invoke(parser, "R|2|2^902^1^F|180|mg/dL|||N|F||||");

        String xml = xmlValores("TICOL");
        assertTrue(xml.contains("<repeticao_quantitativo>180</repeticao_quantitativo>") && !xml.contains("<resultado_quantitativo>180"), xml);
    }

    /** O RAPIDLab 248 manda os dados da gasometria da amostra 990101, cada valor com a sua unidade. */
    @Test
    void rapidlab248ValorComUnidadeGravado() throws Exception {
        BancoLocal.conectar();
        requisicoesTriadas();
        // a gasometria (o código do equipamento é GASO) da 990101
        BancoLocal.executar("update examematinterface set emi_alternativo = 'GASO' where fil_codigo = 1 and int_codigo = 99 and exa_codigo = 'TIGLI'");
        Conexao.arquivaSQL();
        evtevex.laboratorio.interfaceamento.interfaces.rapidlab248.InterfaceListener ail =
            (evtevex.laboratorio.interfaceamento.interfaces.rapidlab248.InterfaceListener) ligar("rapidlab248",
                AbstractInterfaceamentoFactory.TIPO_SOCKETSERVER,
                tela(evtevex.laboratorio.interfaceamento.interfaces.rapidlab248.RapidLab248.class), portaLivre());

        // os grupos (nome, valor e unidade separados por GS) vêm depois de FS RS, separados por FS
        String fs = "\u001c", gs = "\u001d", rs = "\u001e";
        ail.parse("SMP_NEW_DATA" + fs + rs + "iPID" + gs + "010099010199" + fs + "mpH" + gs + "7.40" + gs + "pH" + fs
            + "mPO2" + gs + "95.0" + gs + "mmHg");

        String xml = xmlValores("TIGLI");
        assertTrue(xml.contains("7.40") && xml.contains("95.0"), xml);
    }

    // grupo G5

    /**
     * O Sysmex UN (lado Y, em recepção) parte o registro de resultado da amostra 990101 entre um quadro intermediário
     * (ETB) e o seguinte; depois de cada quadro o driver pede o próximo quadro de saída, como em dataChangedOutput.
     */
    @Test
    void sysmexUwanRegistroPartidoNoLadoYGravaOValorInteiro() throws Exception {
        BancoLocal.conectar();
        requisicoesTriadas();
        // o exame de urina do equipamento tem o código URI
        BancoLocal.executar("update examematinterface set emi_alternativo = 'URI' where fil_codigo = 1 and int_codigo = 99 and exa_codigo = 'TIGLI'");
        Conexao.arquivaSQL();
        AbstractInterfaceamentoListener ail = ligar("sysmexUwan", AbstractInterfaceamentoFactory.TIPO_SOCKETSERVER2,
            tela(evtevex.laboratorio.interfaceamento.interfaces.sysmexUwan.SysmexUwan.class),
            "<socket><endereco>127.0.0.1</endereco><portaInput>" + portaLivre() + "</portaInput><portaInputTriplex></portaInputTriplex>"
                + "<portaOutput>" + portaLivre() + "</portaOutput></socket>");
        java.lang.reflect.Method proximoQuadroSaida = evtevex.laboratorio.interfaceamento.interfaces.sysmexUwan.InterfaceListener.class
            .getDeclaredMethod("enviarProximoFrameOut");
        proximoQuadroSaida.setAccessible(true);

        // STX, número do quadro, um registro, ETB ou ETX, checksum (o driver não confere) e CR LF
        for (String quadro : new String[] {"\u00021O|1|010099010199||^^^URI|R||||||N||||||||||||||F\r\u000300\r\n",
                "\u00022R|1|^^^C-GLU^^|9\u001700\r\n", "\u000238^N|mg/dL||||F\r\u000300\r\n", "\u00024L|1|N\r\u000300\r\n"}) {
            assertEquals("", ail.parse(quadro));
            proximoQuadroSaida.invoke(ail);
        }

        String xml = xmlValores("TIGLI");
        assertTrue(xml != null && xml.contains("98"), xml);
    }

    /** A consulta do CA-500 pela amostra, como o aparelho a manda (rack, posição, código com 15 posições, leitor). */
    private static String consultaCa500(String amostra) {
        return "\u0002R2210101U3011231438" + "0001" + "01" + String.format("%15s", amostra) + "B" + "\u0003";
    }

    /**
     * O CA-500 pede a lista de trabalho da amostra 990101 e não confirma (tempo esgotado); depois pede a da 990102 e
     * confirma com ACK: é o tubo da 990102 que fica como enviado.
     */
    @Test
    void ca500TempoEsgotadoNaoPassaOTuboAnteriorAoAckSeguinte() throws Exception {
        BancoLocal.conectar();
        requisicoesTriadas();
        // o driver só fala pela serial: a ponta do LIS de um par de pseudo-terminais do socat, como no teste da serial
        Path lis = Path.of("/dev/ttyS" + (1000 + ProcessHandle.current().pid() % 9000));
        assumeTrue(Files.isExecutable(Path.of("/usr/bin/socat")) && Files.isWritable(lis.getParent()), "socat e /dev graváveis");
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + lis, "pty,raw,echo=0,link=" + pasta.resolve("analisador")).start();
        for (int i = 0; i < 50 && !Files.exists(lis); i++) {
            Thread.sleep(100);
        }
        AbstractInterfaceamentoListener ail = ligar("sysmexca500", AbstractInterfaceamentoFactory.TIPO_SERIAL,
            tela(evtevex.laboratorio.interfaceamento.interfaces.sysmexca500.SysmexCA500.class),
            "<porta><endereco>" + lis.getFileName() + "</endereco><velocidade>9600</velocidade><dataBits>8</dataBits><stopBits>1</stopBits>"
                + "<paridade>0</paridade><fluxo>0</fluxo></porta>");
        java.lang.reflect.Method consulta = evtevex.laboratorio.interfaceamento.interfaces.sysmexca500.InterfaceListener.class
            .getDeclaredMethod("parseHostQuery", String.class);
        consulta.setAccessible(true);

        consulta.invoke(ail, consultaCa500("010099010199"));
        assertTrue(ail.isTX());
        ail.fcTimedOut(new java.util.EventObject(ail));
        consulta.invoke(ail, consultaCa500("010099010299"));
        for (int i = 0; i < 5 && ail.isTX(); i++) {
            ail.handShakeCharReceived((char) 6);
        }

        assertEquals(List.of("990101 TICOL 0 null", "990101 TIGLI 0 null", "990102 TIGLI 1 null"), situacoes());
    }

    // grupo G4

    /**
     * O Selectra Flexor manda para a amostra 990101 o resultado da glicose e o do colesterol, que já está em repetição
     * (situação 3): o colesterol recebe só a repetição, sem o primeiro resultado da glicose.
     */
    @Test
    void selectraFlexorRepeticaoNaoLevaOResultadoDoExameAnterior() throws Exception {
        BancoLocal.conectar();
        requisicoesTriadas();
        BancoLocal.executar("update interfaceexamerequisicao set ier_situacao = 3"
            + " where fil_codigo = 1 and int_codigo = 99 and req_codigo = 990101 and exa_codigo = 'TICOL'");
        Conexao.arquivaSQL();
        AbstractInterfaceamentoListener ail = ligar("selectraflexor", AbstractInterfaceamentoFactory.TIPO_SOCKETSERVER,
            tela(evtevex.laboratorio.interfaceamento.interfaces.selectraflexor.SelectraFlexor.class), portaLivre());
        Field f = evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener.class.getDeclaredField("recordParser");
        f.setAccessible(true);
        evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser parser =
            (evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser) f.get(ail);

        // registros com o número do quadro e o CR
        parser.recordFound("2O|1|010099010199||^^^901\\^^^902|R||||||N||||||||||||||F\r");
        parser.recordFound("3R|1|^^^901|98|mg/dL||||F\r");
        parser.recordFound("4R|2|^^^902|180|mg/dL||||F\r");
        parser.recordFound("5L|1|N\r");

        String colesterol = xmlValores("TICOL");
        assertTrue(colesterol.contains("180") && !colesterol.contains(">98<"), colesterol);
    }

    /** O Smart 200 Plus manda para a amostra 990101 o resultado da glicose com a marca "H", depois o do colesterol sem marca. */
    @Test
    void smart200PlusResultadoComMarcaGravadoAntesDoSeguinte() throws Exception {
        BancoLocal.conectar();
        requisicoesTriadas();
        AbstractInterfaceamentoListener ail = ligar("smart200plus", AbstractInterfaceamentoFactory.TIPO_SOCKETSERVER,
            tela(evtevex.laboratorio.interfaceamento.interfaces.smart200plus.Smart200Plus.class), portaLivre());
        Field f = evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener.class.getDeclaredField("recordParser");
        f.setAccessible(true);
        evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser parser =
            (evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser) f.get(ail);

        parser.recordFound("O|1||010099010199^1^1|^901^^^\\^902^^^|R||||||N||||||||||||||F");
        parser.recordFound("R|1|^901^^^|98|mg/dL|||H|F");
        parser.recordFound("R|2|^902^^^|180|mg/dL||||F");
        parser.recordFound("L|1|N");

        String glicose = xmlValores("TIGLI");
        String colesterol = xmlValores("TICOL");
        assertTrue(glicose != null && glicose.contains("98"), glicose);
        assertTrue(colesterol.contains("180") && !colesterol.contains("Alto"), colesterol);
    }

    /**
     * O Vitros 3600 manda pela porta TCP, um registro por quadro, o resultado da glicose da amostra 990101: depois do
     * registro L a thread de recebimento analisa os quadros guardados e grava o resultado.
     */
    @Test
    void vitros3600ResultadoGravadoPelaThreadDeRecebimento() throws Exception {
        BancoLocal.conectar();
        requisicoesTriadas();
        // a filial do login, que o driver usa ao ler os códigos do equipamento
        String filial = Variaveis.filialPadrao;
        Variaveis.filialPadrao = "1";
        try {
            int portaTcp = portaLivre();
            ligar("vitros3600", AbstractInterfaceamentoFactory.TIPO_SOCKETSERVER,
                tela(evtevex.laboratorio.interfaceamento.interfaces.vitros3600.Vitros3600.class), portaTcp);
            evtevex.laboratorio.interfaceamento.padroes.astm2.PacketParser quadros = new evtevex.laboratorio.interfaceamento.padroes.astm2.PacketParser();

            try (java.net.Socket s = new java.net.Socket("127.0.0.1", portaTcp)) {
                s.setSoTimeout(10000);
                java.io.OutputStream out = s.getOutputStream();
                java.io.InputStream in = s.getInputStream();
                // ENQ, cada quadro (STX, número, registro, ETX, soma, CR LF) confirmado com ACK, e EOT
                out.write(5);
                assertEquals(6, in.read());
                String[] registros = {"H|\\^&|||Analisador|||||||P|LIS2-A|20260101080000", "P|1",
                    "O|1|010099010199||^^^901|R||||||N||||||||||||||F", "R|1|^901|98|mg/dL||N||F", "L|1|N"};
                for (int i = 0; i < registros.length; i++) {
                    out.write(quadros.dataToText((i + 1) % 8, registros[i] + "\r", true).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
                    out.flush();
                    assertEquals(6, in.read());
                }
                out.write(4);
                out.flush();

                // a thread de recebimento analisa um quadro a cada 450 ms
                for (int i = 0; i < 50 && !"990101 TIGLI 2 98".equals(situacoes().get(1)); i++) {
                    Thread.sleep(200);
                }
            }
            assertEquals("990101 TIGLI 2 98", situacoes().get(1));
        } finally {
            Variaveis.filialPadrao = filial;
        }
    }

    /**
     * O Uroquick recebe pela serial o pedido da amostra 990101 e depois o da 990102: a cada SOH o analisador responde
     * ACK e espera o quadro do pedido, que confirma com outro ACK. O quadro do segundo pedido também chega à linha.
     */
    @Test
    void uroquickSegundoPedidoMandaOQuadro() throws Exception {
        BancoLocal.conectar();
        requisicoesTriadas();
        // o driver só fala pela serial: a ponta do LIS de um par de pseudo-terminais do socat, como no teste da serial
        Path lis = Path.of("/dev/ttyS" + (1000 + ProcessHandle.current().pid() % 9000));
        Path analisador = pasta.resolve("analisador");
        assumeTrue(Files.isExecutable(Path.of("/usr/bin/socat")) && Files.isWritable(lis.getParent()), "socat e /dev graváveis");
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + lis, "pty,raw,echo=0,link=" + analisador).start();
        for (int i = 0; i < 50 && !(Files.exists(lis) && Files.exists(analisador)); i++) {
            Thread.sleep(100);
        }
        AbstractInterfaceamentoListener ail = ligar("uroquick", AbstractInterfaceamentoFactory.TIPO_SERIAL,
            tela(evtevex.laboratorio.interfaceamento.interfaces.uroquick.Uroquick.class),
            "<porta><endereco>" + lis.getFileName() + "</endereco><velocidade>9600</velocidade><dataBits>8</dataBits><stopBits>1</stopBits>"
                + "<paridade>0</paridade><fluxo>0</fluxo></porta>");
        // como na tela aberta, a aba de não enviados (de onde o pedido tira a linha da amostra) já lista as amostras
        for (int i = 0; i < 50 && ail.getExamesAba(0).size() < 2; i++) {
            Thread.sleep(100);
            Variaveis.equip.getAbaNaoEnviados().reloadExames();
        }

        // o analisador: ACK ao SOH e a cada quadro (terminado em LF); guarda o que chega pela linha
        StringBuffer linha = new StringBuffer();
        java.io.RandomAccessFile ponta = new java.io.RandomAccessFile(analisador.toFile(), "rw");
        Thread aparelho = new Thread(() -> {
            try {
                int c;
                while ((c = ponta.read()) >= 0) {
                    linha.append((char) c);
                    if (c == 1 || c == 10) {
                        ponta.write(6);
                    }
                }
            } catch (java.io.IOException e) {
                // linha fechada no fim do teste
            }
        });
        aparelho.setDaemon(true);
        aparelho.start();
        try {
            ail.enviarRequisicao("ANA LIMA", "F", "46", "", "", "", "", "1", "99", "990101", "99", "99", "TIGLI TICOL", "N");
            // o primeiro pedido termina com o EOT do LIS, depois do ACK do quadro
            for (int i = 0; i < 50 && linha.indexOf("\u0004") < 0; i++) {
                Thread.sleep(100);
            }
            assertTrue(linha.indexOf("010099010199") >= 0 && linha.indexOf("\u0004") >= 0, linha.toString());
            ail.enviarRequisicao("JOSE SOUZA", "M", "51", "", "", "", "", "1", "99", "990102", "99", "99", "TIGLI", "N");
            for (int i = 0; i < 50 && linha.indexOf("010099010299") < 0; i++) {
                Thread.sleep(100);
            }
            assertTrue(linha.indexOf("010099010299") >= 0, linha.toString());
        } finally {
            ponta.close();
        }
    }

    /**
     * O Maglumi X3 recebe o pedido da amostra 990101: confirma com ACK o ENQ, o STX, os registros (até o L) e o ETX,
     * e o LIS fecha a transmissão com EOT.
     */
    @Test
    void maglumiX3PedidoTerminaComEot() throws Exception {
        BancoLocal.conectar();
        requisicoesTriadas();
        int portaTcp = portaLivre();
        AbstractInterfaceamentoListener ail = ligar("maglumix3", AbstractInterfaceamentoFactory.TIPO_SOCKETSERVER,
            tela(evtevex.laboratorio.interfaceamento.interfaces.maglumix3.MaglumiX3.class), portaTcp);
        StringBuilder linha = new StringBuilder();
        try (java.net.Socket s = new java.net.Socket("127.0.0.1", portaTcp)) {
            s.setSoTimeout(5000);
            java.io.InputStream in = s.getInputStream();
            java.io.OutputStream out = s.getOutputStream();
            // a porta do LIS aceita a ligação numa linha de execução sua
            Thread.sleep(500);
            ail.enviarRequisicao("ANA LIMA", "F", "46", "", "", "", "", "1", "99", "990101", "99", "99", "TIGLI", "N");
            int c;
            while ((c = in.read()) >= 0) {
                linha.append((char) c);
                if (c == 4) {
                    break;
                }
                if (c == 5 || c == 2 || c == 3 || linha.toString().endsWith("L|1|N\r")) {
                    out.write(6);
                    out.flush();
                }
            }
        } catch (java.net.SocketTimeoutException e) {
            // sem EOT a linha fica parada
        }
        assertTrue(linha.indexOf("L|1|N") >= 0 && linha.toString().endsWith("\u0004"), linha.toString());
    }

    /** O U500 manda o bloco da urina da amostra 990101 com o código na linha ID e sem a linha NAME: o resultado é gravado. */
    @Test
    void u500CodigoNaLinhaIdSemLinhaNameGravado() throws Exception {
        BancoLocal.conectar();
        requisicoesTriadas();
        // a urina (o código do equipamento é URI) da 990101
        BancoLocal.executar("update examematinterface set emi_alternativo = 'URI' where fil_codigo = 1 and int_codigo = 99 and exa_codigo = 'TIGLI'");
        Conexao.arquivaSQL();
        AbstractInterfaceamentoListener ail = ligar("u500", AbstractInterfaceamentoFactory.TIPO_SOCKETSERVER,
            tela(evtevex.laboratorio.interfaceamento.interfaces.u500.U500.class), portaLivre());

        // a filial do usuário, que o programa guarda ao entrar (a busca do código apoiado a usa)
        String filial = Variaveis.filialPadrao;
        Variaveis.filialPadrao = "1";
        try {
            ail.parse("\u0002\r\n 2026 JAN 01   08:00:00\r\n ID:  0-010099010199\r\n GLU         -        neg\r\n\u0003");
        } finally {
            Variaveis.filialPadrao = filial;
        }

        String xml = xmlValores("TIGLI");
        assertTrue(xml != null && xml.contains("neg"), xml);
    }

    /** O Uriscan Pro II manda o bloco da urina da amostra 990101 com o código na linha seguinte à do ID_NO: o resultado é gravado. */
    @Test
    void uriscanPro2CodigoNaLinhaSeguinteAoIdGravado() throws Exception {
        BancoLocal.conectar();
        requisicoesTriadas();
        BancoLocal.executar("update examematinterface set emi_alternativo = 'URI' where fil_codigo = 1 and int_codigo = 99 and exa_codigo = 'TIGLI'");
        Conexao.arquivaSQL();
        AbstractInterfaceamentoListener ail = ligar("uriscanpro2", AbstractInterfaceamentoFactory.TIPO_SOCKETSERVER,
            tela(evtevex.laboratorio.interfaceamento.interfaces.uriscanpro2.UriscanPro2.class), portaLivre());

        // a filial do usuário, que o programa guarda ao entrar (a busca do código apoiado a usa)
        String filial = Variaveis.filialPadrao;
        Variaveis.filialPadrao = "1";
        try {
            ail.parse("\u0002Date :Jan-01-2026 08:00:00\r\nID_NO:4037-\r\n010099010199\r\nWard: \r\nName: \r\n"
                + "GLU    -    neg\r\n\u0003");
        } finally {
            Variaveis.filialPadrao = filial;
        }

        String xml = xmlValores("TIGLI");
        assertTrue(xml != null && xml.contains("neg"), xml);
    }

    /**
     * O AxSYM (parse da base ASTM) manda um quadro intermediário (ETB), abre outra sessão (ENQ) sem o continuar e manda a
     * amostra 990102 inteira.
     */
    @Test
    void astmBaseQuadroIntermediarioSemContinuacaoNaoDerrubaOsSeguintes() throws Exception {
        BancoLocal.conectar();
        requisicoesTriadas();
        AbstractInterfaceamentoListener ail = ligar("axsym", AbstractInterfaceamentoFactory.TIPO_SOCKETSERVER,
            tela(evtevex.laboratorio.interfaceamento.interfaces.axsym.Axsym.class), portaLivre());

        assertEquals("", ail.parse("\u00021R|1|^^^901|9\u001700\r\n"));
        ((evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener) ail).handShakeCharReceived((char) 5);
        assertEquals("", ail.parse("\u00021O|1|010099010299||^^^901|R||||||N||||||||||||||F\r\u000300\r\n"));
        assertEquals("", ail.parse("\u00022R|1|^^^901|98|mg/dL||||F\r\u000300\r\n"));
        assertEquals("", ail.parse("\u00023L|1|N\r\u000300\r\n"));

        assertEquals("990102 TIGLI 2 98", situacoes().get(2));
    }

    // grupo G6

    /**
     * Com as guias agrupadas, a amostra 990101 (mãe da guia 990102) tem dois exames desmembrados no tubo 99: o tubo
     * filho que o driver busca é o do exame pedido (glicose, tubo 97), não o do outro exame da mesma requisição.
     */
    @Test
    void guiasAgrupadasTuboFilhoDoExamePedido() throws Exception {
        BancoLocal.conectar();
        requisicoesTriadas();
        try {
            BancoLocal.executar("update parametros set par_agruparinterfaceguias = true",
                "insert into requisicaorequisicao (fil_codigo, req_codigo, req_kodigo) values (1, 990101, 990102)",
                "insert into interfaceexamerequisicaodesm (fil_codigo, int_codigo, exa_codigo, mco_codigo, req_codigo, rec_codigo,"
                    + " exa_kodigo, mco_kodigo, rec_kodigo) values (1, 99, 'TICOL', 99, 990101, 99, 'TICOL', 99, 98),"
                    + " (1, 99, 'TIGLI', 99, 990101, 99, 'TIGLI', 99, 97)");
            Conexao.arquivaSQL();
            ParametrosGerais.carregaParametros();

            assertEquals("97", evtevex.laboratorio.interfaceamento.util.BDUtil.getExameDesmembradoTubo("1", "990101", "99", "99", "TIGLI", "99"));
        } finally {
            Conexao.anulaSQL();
            BancoLocal.executar("delete from interfaceexamerequisicaodesm where fil_codigo = 1 and int_codigo = 99",
                "delete from requisicaorequisicao where fil_codigo = 1 and req_codigo = 990101",
                "update parametros set par_agruparinterfaceguias = null");
            Conexao.arquivaSQL();
            ParametrosGerais.carregaParametros();
        }
    }

    /**
     * O dia de rotina pelo prazo de entrega, com o dia da semana do Calendar (1 domingo ... 7 sábado): o sábado do
     * prazo "RRRRRRN" não é de rotina, e um exame sem prazo de entrega não derruba a verificação.
     */
    @Test
    void diaDeRotinaNoSabadoESemPrazo() throws Exception {
        BancoLocal.conectar();
        requisicoesTriadas();
        try {
            BancoLocal.executar("insert into prazoentrega (fil_codigo, prz_codigo, prz_descricao, prz_prazo) values (1, 99, 'SEG A SEX', 'RRRRRRN')",
                "update examematcoleta set prz_codigo = 99 where fil_codigo = 1 and exa_codigo = 'TIGLI'");
            Conexao.arquivaSQL();

            assertEquals(false, evtevex.laboratorio.interfaceamento.util.BDUtil.verificaDiaDeRotina("1", "TIGLI", "99", 7));
            assertEquals(false, evtevex.laboratorio.interfaceamento.util.BDUtil.verificaDiaDeRotina("1", "TICOL", "99", 2));
        } finally {
            Conexao.anulaSQL();
            BancoLocal.executar("delete from prazoentrega where fil_codigo = 1 and prz_codigo = 99");
            Conexao.arquivaSQL();
        }
    }

    // grupo G7

    /**
     * O Selectra Flexor manda um quadro intermediário (ETB), abre outra sessão (ENQ) sem o continuar e manda a amostra
     * 990102 inteira.
     */
    @Test
    void selectraFlexorQuadroIntermediarioSemContinuacaoNaoDerrubaOsSeguintes() throws Exception {
        BancoLocal.conectar();
        requisicoesTriadas();
        AbstractInterfaceamentoListener ail = ligar("selectraflexor", AbstractInterfaceamentoFactory.TIPO_SOCKETSERVER,
            tela(evtevex.laboratorio.interfaceamento.interfaces.selectraflexor.SelectraFlexor.class), portaLivre());

        assertEquals("", ail.parse("\u00021R|1|^^^901|9\u001700\r\n"));
        ((evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener) ail).handShakeCharReceived((char) 5);
        assertEquals("", ail.parse("\u00021O|1|010099010299||^^^901|R||||||N||||||||||||||F\rR|1|^^^901|98|mg/dL||||F\r\u000300\r\n"));
        assertEquals("", ail.parse("\u00022L|1|N\r\u000300\r\n"));

        assertEquals("990102 TIGLI 2 98", situacoes().get(2));
    }

    /**
     * O Miura 200 recebe o pedido da amostra 990101: a glicose, primeiro exame, não tem material do equipamento e o
     * colesterol tem (U). A ordem leva o material do colesterol, não o soro padrão.
     */
    @Test
    void miura200MaterialDoExameSeguinteQuandoOPrimeiroNaoTem() throws Exception {
        BancoLocal.conectar();
        requisicoesTriadas();
        BancoLocal.executar("update examematinterface set emi_material = 'U' where fil_codigo = 1 and int_codigo = 99 and exa_codigo = 'TICOL'");
        Conexao.arquivaSQL();
        AbstractInterfaceamentoListener ail = ligar("miura200", AbstractInterfaceamentoFactory.TIPO_SOCKETSERVER,
            tela(evtevex.laboratorio.interfaceamento.interfaces.miura200.Miura200.class), portaLivre());

        // a filial do login, que a descrição do exame usa
        String filial = Variaveis.filialPadrao;
        Variaveis.filialPadrao = "1";
        try {
            ail.enviarRequisicao("ANA LIMA", "F", "46", "", "", "", "", "1", "99", "990101", "99", "99", "TIGLI TICOL", "N");
        } finally {
            Variaveis.filialPadrao = filial;
        }

        Field f = evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener.class.getDeclaredField("tx_list");
        f.setAccessible(true);
        String quadros = String.valueOf(f.get(ail));
        assertTrue(quadros.contains("|A||||U|||"), quadros);
    }

    /** O RapidLab 348 manda pela porta TCP um quadro com a soma certa: o LIS o aceita e responde ACK. */
    @Test
    void rapidlab348QuadroComSomaCertaConfirmado() throws Exception {
        BancoLocal.conectar();
        requisicoesTriadas();
        int portaTcp = portaLivre();
        ligar("rapidlab348", AbstractInterfaceamentoFactory.TIPO_SOCKETSERVER,
            tela(evtevex.laboratorio.interfaceamento.interfaces.rapidlab348.RapidLab348.class), portaTcp);
        try (java.net.Socket s = new java.net.Socket("127.0.0.1", portaTcp)) {
            s.setSoTimeout(5000);
            // STX, mensagem, ETX, a soma (módulo 256 até antes do ETX), o caractere que o driver deixa fora da soma, EOT
            String mensagem = "\u0002SMP_START\u001c\u001e\u001e";
            s.getOutputStream().write((mensagem + "\u0003" + evtevex.laboratorio.interfaceamento.util.Checksum.getChecksumMod256(mensagem)
                + "\r\u0004").getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
            s.getOutputStream().flush();
            assertEquals(2, s.getInputStream().read());
            assertEquals(6, s.getInputStream().read());
        }
    }

    /**
     * O SX140 grava o paciente na lista de trabalho e o comando seguinte falha (aqui a lista de trabalho é um banco
     * PostgreSQL, que não conhece o @@IDENTITY): a transação da lista de trabalho é desfeita, sem o paciente pela metade.
     */
    @Test
    void sx140FalhaDepoisDoPacienteDesfazListaDeTrabalho() throws Exception {
        BancoLocal.conectar();
        requisicoesTriadas();
        AbstractInterfaceamentoListener ail = ligar("sx140", AbstractInterfaceamentoFactory.TIPO_SOCKETSERVER,
            tela(evtevex.laboratorio.interfaceamento.interfaces.sx140.SX140.class), portaLivre());
        java.sql.Connection listaTrabalho = evtevex.comum.ConexaoTemporaria.getConnection();
        Field f = ail.getClass().getDeclaredField("connectionAccess");
        f.setAccessible(true);
        try {
            listaTrabalho.createStatement().execute("create temp table patient (clinicid varchar(20), name varchar(60), sex varchar(10), age varchar(5))");
            listaTrabalho.commit();
            f.set(null, listaTrabalho);

            assertTrue(ail.enviarRequisicao("ANA LIMA", "F", "46 a", "01/01/2026", "08:00", "1", null, "1", "99", "990101", "99", "99",
                "TIGLI", "N").startsWith("Erro"));

            ResultSet rs = listaTrabalho.createStatement().executeQuery("select count(*) from patient");
            assertTrue(rs.next());
            assertEquals(0, rs.getInt(1));
        } finally {
            f.set(null, null);
            listaTrabalho.close();
        }
    }

    /**
     * O BS200 (hl7/remover) reenvia o colesterol da amostra 990101, já com resultado e desmembrado no tubo 98: no fim
     * da transmissão o tubo filho fica em repetição, como a mãe.
     */
    @Test
    void hl7RemoverReenvioDeExameDesmembradoAtualizaOsFilhos() throws Exception {
        BancoLocal.conectar();
        requisicoesTriadas();
        try {
            BancoLocal.executar("insert into examematintdesmembrar (fil_codigo, int_codigo, exa_codigo, mco_codigo, exa_kodigo, mco_kodigo)"
                    + " values (1, 99, 'TICOL', 99, 'TICOL', 99)",
                "insert into interfaceexamerequisicaodesm (fil_codigo, int_codigo, exa_codigo, mco_codigo, req_codigo, rec_codigo,"
                    + " exa_kodigo, mco_kodigo, rec_kodigo, erd_situacao) values (1, 99, 'TICOL', 99, 990101, 99, 'TICOL', 99, 98, 2)",
                "update interfaceexamerequisicao set ier_situacao = 2 where fil_codigo = 1 and int_codigo = 99 and req_codigo = 990101");
            Conexao.arquivaSQL();
            AbstractInterfaceamentoListener ail = ligar("bs200.remover", AbstractInterfaceamentoFactory.TIPO_SOCKETSERVER,
                tela(evtevex.laboratorio.interfaceamento.interfaces.bs200.remover.BS200.class), portaLivre());

            ail.enviarRequisicao("ANA LIMA", "F", "46", "", "", "", "", "1", "99", "990101", "99", "99", "TICOL", "A");
            // o equipamento confirma (ACK) o ENQ e cada quadro; o ACK do último encerra a transmissão
            for (int i = 0; i < 20; i++) {
                ail.handShakeCharReceived('\u0006');
            }
            javax.swing.SwingUtilities.invokeAndWait(() -> { });

            assertEquals("3", BancoLocal.valor("select erd_situacao from interfaceexamerequisicaodesm where fil_codigo = 1 and int_codigo = 99"
                + " and req_codigo = 990101"));
        } finally {
            Conexao.anulaSQL();
            BancoLocal.executar("delete from interfaceexamerequisicaodesm where fil_codigo = 1 and int_codigo = 99",
                "delete from examematintdesmembrar where fil_codigo = 1 and int_codigo = 99");
            Conexao.arquivaSQL();
        }
    }
}
