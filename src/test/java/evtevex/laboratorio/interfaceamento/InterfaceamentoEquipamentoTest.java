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
import evtevex.laboratorio.interfaceamento.resultados.Exportacao;
import evtevex.laboratorio.interfaceamento.status.StatusFecharInterfaceamento;
import evtevex.laboratorio.interfaceamento.status.StatusMensagem;

import java.lang.reflect.Field;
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

        Statement st = Conexao.getStatement();
        try {
            ResultSet rs = st.executeQuery("select ier_xmlvalores from interfaceexamerequisicao"
                + " where fil_codigo = 1 and int_codigo = 99 and req_codigo = 990101 and exa_codigo = 'TICOL'");
            assertTrue(rs.next());
            assertTrue(rs.getString(1).contains("180") && !rs.getString(1).contains("50"), rs.getString(1));
        } finally {
            Conexao.fecharStatement(st);
        }
        Conexao.arquivaSQL();
    }
}
