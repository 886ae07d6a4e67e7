/*
 * Exports Unimed VTRP results through the exportaintegracaooperadora table. The constructors read
 * laboratory code, login, password and endpoint from the agreement XML and can keep exam
 * groupings, and configurar edits both in a dialog. insereIntegracaoOperadora writes rows that are
 * not yet exported, with an operation XML naming the protocol. integrarOperadora counts these rows
 * and reports them as send errors without changing them. reenviarResultado resets rows to that
 * same pending state, and montaExcecao formats every error raised here.
 */
package evtevex.integracaooperadoras.sistemas.unimed.vtrp;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.integracaooperadoras.sistemas.AbstractIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.FabricaIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.util.DadosErrosIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.util.IntegracaoOperadoraException;
import evtevex.integracaooperadoras.sistemas.util.LogIntegracaoOperadora;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.awt.Window;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Integração de resultados com a operadora Unimed VTRP. Os resultados conferidos ficam na tabela
 * exportaintegracaooperadora até serem enviados ao web service de laudos da operadora.
 */
public class IntegracaoOperadoraUnimedVTRP extends AbstractIntegracaoOperadora {

    /**
     * The count query looks for this name inside the name tag, so only rows inserted with the VTRP
     * protocol count as pending.
     */
    private static final String NOME_INTEGRACAO = FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.VTRP.getDescricao();
    private static final String HINT_EXECUTANDO = "ENVIANDO RESULTADOS AO WEBSERVICE DA OPERADORA UNIMED VTRP";

    // ----------------------------Processos------------------------------//
    private static final String PROCESSO_CARREGAR_PARAMETROS = "carregando parâmetros";
    private static final String PROCESSO_BUSCA_LOGS = "buscando logs de integração";
    private static final String PROCESSO_ENVIA_RESULTADO = "enviando resultado";
    private static final String PROCESSO_INSERE_LOG = "inserindo log de integração";

    // -------------- parametros ------------------------------------------//
    private String xmlConfiguracao = null;
    /**
     * The four values stay null when the XML or its integration section is empty.
     * integrarOperadora stops before querying unless all four are non-empty.
     */
    private String codigoLaboratorioConfiguracao = null;
    private String loginConfiguracao = null;
    private String senhaConfiguracao = null;
    private String enderecoWebServiceConfiguracao = null;

    /**
     * @param xml            é o xml de configuração da integração (con_integracaooperadora).
     * @param codigoConvenio é o código do convênio.
     */
    public IntegracaoOperadoraUnimedVTRP(String xml, int codigoConvenio) {
        this.xmlConfiguracao = xml;
        this.codigoConvenio = codigoConvenio;

        if (!Funcoes.textoVazio(xml)) {
            // The parameter now holds only the integration section, while the field set above
            // keeps the full text.
            xml = StringUtil.getValor(xml, TAG_INTEGRACAO_OPERADORA);
            if (!Funcoes.textoVazio(xml)) {
                this.codigoLaboratorioConfiguracao = StringUtil.getValor(xml, ConfiguradorIntegracaoOperadoraUnimedVTRP.TAG_CODIGO_LABORATORIO);
                this.loginConfiguracao = StringUtil.getValor(xml, ConfiguradorIntegracaoOperadoraUnimedVTRP.TAG_LOGIN);
                this.senhaConfiguracao = StringUtil.getValor(xml, ConfiguradorIntegracaoOperadoraUnimedVTRP.TAG_SENHA);
                this.enderecoWebServiceConfiguracao = StringUtil.getValor(xml, ConfiguradorIntegracaoOperadoraUnimedVTRP.TAG_ENDERECO_WEBSERVICE);
            }
        }
    }

    /**
     * @param parametro é o array de ConfiguradorAgrupamentoUnimedVTRPModel (agrupamento de exames).
     */
    public IntegracaoOperadoraUnimedVTRP(String xml, int codigoConvenio, Object[] parametro) {
        this(xml, codigoConvenio);

        if (parametro != null) {
            ArrayList<ConfiguradorAgrupamentoUnimedVTRPModel> agrupamentos = new ArrayList<>();
            // Only ConfiguradorAgrupamentoUnimedVTRPModel elements are kept, in order, and others
            // are dropped, so [a, "x", b] gives two groupings. A null array leaves the groupings
            // untouched.
            for (Object aux : parametro) {
                if (aux instanceof ConfiguradorAgrupamentoUnimedVTRPModel) {
                    agrupamentos.add((ConfiguradorAgrupamentoUnimedVTRPModel) aux);
                }
            }
            setArrayConfiguradorAgrupUnimedModel(agrupamentos);
        }
    }

    @Override
    public String getNomeIntegracaoOperadora() {
        return NOME_INTEGRACAO;
    }

    @Override
    public String configurar(Window pai, String xmlConfig) {
        // The statement is closed in finally on every path. Only when getOK is true after
        // setVisible returns are the groupings replaced and the new XML returned. Otherwise the
        // incoming XML comes back unchanged.
        Statement st = Conexao.getStatement();
        try {
            ConfiguradorIntegracaoOperadoraUnimedVTRP configurador = ConfiguradorIntegracaoOperadoraUnimedVTRP.novaInstancia(pai, codigoConvenio,
                    getArrayConfiguradorAgrupUnimedModel());
            configurador.setXML(st, xmlConfig);
            configurador.setVisible(true);
            if (configurador.getOK()) {
                setArrayConfiguradorAgrupUnimedModel(configurador.getArrayConfiguradorAgrupUnimedModel());
                return configurador.getXML(st);
            }
            return xmlConfig;
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    /**
     * Verifica a configuração e os logs pendentes do convênio. O cliente do web service de laudos
     * da Unimed VTRP não faz parte desta versão: os logs pendentes continuam não exportados e são
     * informados como erro de envio, para serem enviados quando o cliente existir.
     */
    @Override
    public DadosErrosIntegracaoOperadora integrarOperadora() {
        // The holder is reused between runs, and clearing its three lists keeps a previous run's
        // errors from being reported again.
        if (erros == null) {
            erros = new DadosErrosIntegracaoOperadora();
        } else {
            erros.errosEnvioResultado.clear();
            erros.errosLogin.clear();
            erros.errosProcesso.clear();
        }
        Laboratorio.setIconeIntegracaoOperadora(this, ICONE_EXECUTANDO);
        Laboratorio.setHintIntegracaoOperadora(this, HINT_EXECUTANDO);

        // Any empty value gives one login error naming the agreement and returns before the
        // database is touched.
        if (Funcoes.textoVazio(codigoLaboratorioConfiguracao) || Funcoes.textoVazio(loginConfiguracao) || Funcoes.textoVazio(senhaConfiguracao)
                || Funcoes.textoVazio(enderecoWebServiceConfiguracao)) {
            erros.errosLogin.add(montaExcecao(null, null,
                    "Código do laboratório, login, senha ou endereço do web service da Unimed VTRP não configurados no convênio " + codigoConvenio + ".",
                    PROCESSO_CARREGAR_PARAMETROS));
            return erros;
        }

        int pendentes;
        try {
            pendentes = getQuantidadeLogsPendentes();
        } catch (IntegracaoOperadoraException e) {
            erros.errosProcesso.add(e);
            return erros;
        }

        // Pending rows are only reported, never updated, so every run counts them again. Three
        // rows give one send error that starts with 3, and zero rows leave all lists empty.
        if (pendentes > 0) {
            erros.errosEnvioResultado.add(montaExcecao(null, null, pendentes
                    + " resultado(s) aguardando envio: o envio ao web service de laudos da Unimed VTRP não está disponível nesta versão.",
                    PROCESSO_ENVIA_RESULTADO));
        }
        return erros;
    }

    /**
     * Quantidade de logs da Unimed VTRP ainda não exportados deste convênio na filial padrão.
     */
    private int getQuantidadeLogsPendentes() throws IntegracaoOperadoraException {
        // A row is pending for this branch and agreement when it is not exported, its situação is
        // null or empty, and its operation XML holds the VTRP name; reenviarResultado restores
        // exactly this state.
        StringBuilder buf = new StringBuilder();
        buf.append(" select count(*) as quantidade ");
        buf.append("   from exportaintegracaooperadora ");
        buf.append("  where fil_codigo = ? ");
        buf.append("    and con_codigo = ? ");
        buf.append("    and eio_exportado = false ");
        buf.append("    and (eio_situacao is null or eio_situacao = '') ");
        buf.append("    and eio_operacao ilike ? ");

        PreparedStatement pst = Conexao.getPreparedStatement(buf.toString());
        try {
            // A null statement becomes an SQLException, so it reaches the same catch and message
            // as a query failure.
            if (pst == null) {
                throw new SQLException("Não foi possível preparar a consulta dos logs.");
            }
            // A non-numeric default branch raises NumberFormatException, which the catch below
            // also handles.
            pst.setInt(1, Integer.parseInt(Variaveis.filialPadrao));
            pst.setInt(2, codigoConvenio);
            // The leading and trailing % let the name element match anywhere in the stored XML,
            // and ilike ignores case. With tag T and name N the pattern is %<T>N</T>%.
            pst.setString(3, "%<" + TAG_EXPORTACAO_NOME_INTEGRACAO + ">" + NOME_INTEGRACAO + "</" + TAG_EXPORTACAO_NOME_INTEGRACAO + ">%");
            ResultSet rs = Conexao.executeQuery(pst);
            return rs.next() ? rs.getInt("quantidade") : 0;
        } catch (SQLException | NumberFormatException e) {
            throw montaExcecao(e, null, "Não foi possível buscar os logs de integração.\n" + e.getMessage(), PROCESSO_BUSCA_LOGS);
        } finally {
            Conexao.fecharStatement(pst);
        }
    }

    /**
     * Marca os logs das requisições informadas como não exportados, para que sejam enviados
     * novamente na próxima execução da integração.
     */
    public void reenviarResultado(Statement st, HashMap<String, ArrayList<LogIntegracaoOperadora>> mapRequisicoes, LogIntegracaoOperadora log)
            throws IntegracaoOperadoraException {
        // logAtual follows the row being updated, so an SQLException names the failing log. Map
        // keys are ignored, and an empty map still reaches arquivaSQL.
        LogIntegracaoOperadora logAtual = log;
        try {
            for (ArrayList<LogIntegracaoOperadora> logs : mapRequisicoes.values()) {
                for (LogIntegracaoOperadora aux : logs) {
                    logAtual = aux;
                    StringBuilder buf = new StringBuilder();
                    buf.append(" update exportaintegracaooperadora ");
                    buf.append("    set eio_exportado = false ");
                    buf.append("       ,eio_situacao = '' ");
                    buf.append("  where fil_codigo = ").append(aux.getCodigoFilial().intValue());
                    buf.append("    and eio_codigo = ").append(aux.getCodigoLog().longValue());

                    // With no matching row, this exception is not an SQLException, so it leaves
                    // the method directly and neither arquivaSQL nor anulaSQL runs.
                    if (Conexao.executeUpdate(st, buf) == 0) {
                        throw montaExcecao(null, aux, "Não foi possível reenviar o log.", PROCESSO_ENVIA_RESULTADO);
                    }
                }
            }
            Conexao.arquivaSQL();
        } catch (SQLException e) {
            try {
                // An anulaSQL failure is ignored so that the caller receives the original
                // SQLException.
                Conexao.anulaSQL();
            } catch (SQLException e1) {
            }
            throw montaExcecao(e, logAtual, "Não foi possível reenviar o log.\n" + e.getMessage(), PROCESSO_ENVIA_RESULTADO);
        }
    }

    /**
     * Insere entrada na tabela de integração com operadoras de saúde, com requisição, paciente,
     * exame e material nas colunas próprias (usadas pela consulta de logs da VTRP).
     *
     * @param comando é o comando a ser usado, no formato tagXML, valor, tagXML, valor, ...
     */
    public static void insereIntegracaoOperadora(Statement st, FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora protocolo, String filial,
            String convenio, String codigoRequsicao, String codigoPaciente, String codigoExame, String codigoMaterial, String tipoOperacao,
            String... comando) throws IntegracaoOperadoraException {
        // comando holds tag and value pairs, so a length of 3 fails before any database access.
        // Zero pairs is accepted.
        if (comando.length % 2 > 0) {
            throw new IntegracaoOperadoraException(null, "O comando informado esta incorreto", "IntegracaoOperadoraUnimedVTRP", null);
        }

        // Agreements that do not use the integration are skipped with no row and no error.
        if (!getConvenioUtilizaIntegracaoOperadora(st, filial, convenio)) {
            return;
        }

        XMLStringBuilder xml = new XMLStringBuilder();
        xml.abrir(TAG_EXPORTACAO_INTEGRACAO_OPERADORA);
        // The protocol name is written before the pairs; this is the element the VTRP count query
        // matches.
        xml.escrever(TAG_EXPORTACAO_NOME_INTEGRACAO, protocolo.getDescricao());
        for (int i = 0; i < comando.length; i += 2) {
            xml.escrever(comando[i], comando[i + 1]);
        }

        try {
            xml.fechar(TAG_EXPORTACAO_INTEGRACAO_OPERADORA);
        } catch (XMLStringBuilderException e1) {
            throw new IntegracaoOperadoraException(null, "Não foi possível criar o XML do log de integração com operadora de saúde.\n" + e1.getMessage(),
                    "IntegracaoOperadoraUnimedVTRP", null);
        }

        try {
            // códigos numéricos validados antes de entrar no comando
            int codigoFilial = Integer.parseInt(filial.trim());
            StringBuilder buf = new StringBuilder();
            buf.append(" insert into exportaintegracaooperadora ");
            buf.append("        (fil_codigo, con_codigo, eio_codigo, eio_datahora, eio_operacao, eio_tipooperacao, eio_exportado, req_codigo, pac_codigo, exa_codigo, mco_codigo) ");
            // The parsed branch code serves as both the column value and part of the sequence
            // name, so branch 2 uses exportaintegracaooperadora_2_sequence.
            buf.append(" values (").append(codigoFilial);
            buf.append(" , ").append(Integer.parseInt(convenio.trim()));
            buf.append(" , nextval('exportaintegracaooperadora_").append(codigoFilial).append("_sequence') ");
            buf.append(" , current_timestamp ");
            // Newlines are removed before escaping, so the stored XML is a single line. Exam code
            // and operation type are escaped text, not numbers.
            buf.append(" , ").append(StringUtil.textoDBEscape(xml.getXML().replaceAll("\n", "")));
            buf.append(" , ").append(StringUtil.textoDBEscape(tipoOperacao));
            buf.append(" , false ");
            buf.append(" , ").append(numeroDB(codigoRequsicao));
            buf.append(" , ").append(numeroDB(codigoPaciente));
            buf.append(" , ").append(StringUtil.textoDBEscape(codigoExame));
            buf.append(" , ").append(numeroDB(codigoMaterial)).append(")");

            DBUtil.executePerformance(filial, st, buf.toString(), false);
        } catch (SQLException | RuntimeException e) {
            throw new IntegracaoOperadoraException(null, "Não foi possível inserir entrada de integração com operadora de saúde.\n" + e.getMessage(),
                    "IntegracaoOperadoraUnimedVTRP", null);
        }
    }

    /**
     * Código numérico para o comando SQL; vazio vira null e texto não numérico lança
     * NumberFormatException.
     */
    private static String numeroDB(String codigo) {
        // Parsing to long and printing back normalises the text, so " 007 " becomes 7. A value out
        // of long range fails like any non-numeric text.
        return Funcoes.textoVazio(codigo) ? "null" : String.valueOf(Long.parseLong(codigo.trim()));
    }

    /**
     * Monta a exceção da integração com o processo, a mensagem e os dados do log.
     */
    private static IntegracaoOperadoraException montaExcecao(Exception excecao, LogIntegracaoOperadora log, String mensagemErro, String nomeProcesso) {
        // The message is the uppercased process, the wrapped error and mensagemErro, joined by " -
        // ", with the log's branch, requisition, exam and material on a new line. getMensagemErro
        // is used for an IntegracaoOperadoraException instead of toString. nomeProcesso must not
        // be null.
        StringBuilder buf = new StringBuilder();
        buf.append(nomeProcesso.toUpperCase());
        if (excecao instanceof IntegracaoOperadoraException) {
            buf.append(" - ").append(((IntegracaoOperadoraException) excecao).getMensagemErro());
        } else if (excecao != null) {
            buf.append(" - ").append(excecao.toString());
        }
        if (mensagemErro != null) {
            buf.append(" - ").append(mensagemErro);
        }
        if (log != null) {
            buf.append("\nDADOS DO LOG: filial = ").append(log.getCodigoFilial()).append(", requisição = ").append(log.getCodigoRequisicao());
            buf.append(", exame = ").append(log.getCodigoExame()).append(", material = ").append(log.getCodigoMaterial()).append(".");
        }

        IntegracaoOperadoraException novaExcecao = new IntegracaoOperadoraException(excecao, buf.toString(), nomeProcesso, log);
        if (excecao != null) {
            // Copying the stack trace makes the new exception point to where the original failure
            // happened.
            novaExcecao.setStackTrace(excecao.getStackTrace());
        }
        return novaExcecao;
    }
}
