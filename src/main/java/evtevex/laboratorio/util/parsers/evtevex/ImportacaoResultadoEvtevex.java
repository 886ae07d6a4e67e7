/*
 * Pulls exam results from a remote server through the IServidor interface and writes them into the
 * local examerequisicao table for the default branch. For each result it writes, it also queues a
 * web export, branch replication, and SMS, e-mail, push and WhatsApp notices. importarResultado
 * reads the lab's XML configuration, checks the connection and fetches the pending examerequisicao
 * blocks, then hands them to importarExameRequisicao, which decides block by block whether to
 * fetch and store a result. Each stored result adds a formatted row to the returned text list and,
 * through adicionaExameRetorno, rows to the static modelo grid, which is cleared at the start of
 * each import and printed by the Imprimir button. A successful run ends with Conexao.arquivaSQL
 * and any exception leads to Conexao.anulaSQL.
 */
package evtevex.laboratorio.util.parsers.evtevex;

import evtevex.apoio.servidor.IServidor;
import evtevex.apoio.util.Util;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.laboratorio.exportacao.thread.ExportaSMS;
import evtevex.laboratorio.exportacao.thread.ExportaWeb;
import evtevex.laboratorio.relatorios.apoio.RelatorioSituacaoLote;
import evtevex.laboratorio.resultados.ResultadosUtil;
import evtevex.laboratorio.util.EmailUtil;
import evtevex.laboratorio.util.PushUtil;
import evtevex.laboratorio.util.SMSUtil;
import evtevex.laboratorio.util.TipoPush;
import evtevex.laboratorio.util.TipoWhatsapp;
import evtevex.laboratorio.util.WhatsAppUtil;
import evtevex.laboratorio.util.autocopia.ExportaFiliais;
import evtevex.laboratorio.util.parsers.AbstractImportadorResultadoLabExterno;
import evtevex.laboratorio.util.parsers.FabricaConfigurador;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.laboratorio.util.parsers.RelatorioImportacaoResultadoUtil;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Classe para importar os resultados de um laboratório externo utilizando o protocolo Evtevex
 */
public class ImportacaoResultadoEvtevex extends AbstractImportadorResultadoLabExterno {

    /**
     * Code of the external lab; it selects this lab's configuration row and its rle_codigo entries
     * in requisicaolabexterno.
     */
    private int codigoLabExterno;
    /**
     * Static, so every instance shares one grid of imported rows; its columns follow
     * RelatorioSituacaoLote.campos and adicionaExameRetorno fills it field by field.
     */
    private static ModeloGridTable modelo = new ModeloGridTable(RelatorioSituacaoLote.campos);
    /**
     * Enabled at the end of a successful import only when modelo has rows; actionPerformed matches
     * its clicks by identity.
     */
    private JButton buttonImprimir = ComponenteFactory.novoJButton("Imprimir", 'I', this, null, null, false);


    /**
     * Hands the superclass a right-aligned FlowLayout panel as the extra panel, then adds the
     * Print button to that panel through getPanelAdicional.
     */
    public ImportacaoResultadoEvtevex(int codigoLabExterno) {
        super("Importação de Exames",
                "Importação de exames utilizando o protocolo Evtevex",
                codigoLabExterno, Protocolo.Evtevex, new JPanel(new FlowLayout(FlowLayout.RIGHT)));
        this.codigoLabExterno = codigoLabExterno;
        getPanelAdicional().add(buttonImprimir);
    }

    public static long getModuloAcesso() {
        return 904000201;
    }


    /**
     * Busca os dados do XML na tabela de configuração do labexterno
     * 
     * @param codigo - código
     * @return registro
     * @throws Exception - exception
     */
    private Registro buscaDadosXML(int codigo) throws Exception {
        Registro retorno = null;
        Statement st = Conexao.getStatement();

        // Filters by the default branch and the given lab code; codigo is an int, so the
        // concatenation always yields a plain number.
        StringBuilder buf = new StringBuilder("select lae_configuracao from labexterno where fil_codigo = ");
        buf.append(Variaveis.filialPadrao);
        buf.append(" and lae_codigo = ").append(codigo);

        ResultSet rs = Conexao.executeQuery(st, buf);
        // Only the first row is used; if no row matches, null is returned and the caller's first
        // registro.getString throws, which importarResultado catches and reports.
        if (rs.next())
            retorno = ConfiguradorProtocoloEvtevex.xmlToRegistro(rs.getString("lae_configuracao"));
        return retorno;
    }

    /**
     * Runs one whole import and reports progress through setTextoInformacoes. It returns early,
     * without touching the database, when Funcoes.permiteConferirGerarPdf refuses the branch, when
     * the server host cannot be reached, when the server test returns a non-zero code, or when the
     * response has no examerequisicao block.
     */
    @Override
    protected void importarResultado() {
        if (!Funcoes.permiteConferirGerarPdf(Variaveis.filialPadrao)) {
            return;
        }
        setTextoInformacoes("Aguarde... Conectando ao servidor do laboratório de apoio");
        ArrayList<String> importados = new ArrayList<>();
        // Declared outside the try so that the catch block can log the raw server response.
        String requisicao = "";

        // Three statements are passed down to the import and export helpers, which spread their
        // queries across them; finally closes all three on every path.
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        Statement st3 = Conexao.getStatement();
        try {
            Registro registro = buscaDadosXML(codigoLabExterno);

            // Checks whether the configured host can be reached on a fixed port before any remote
            // call, so an unreachable host produces a message instead of a remote-call exception.
            if (!Funcoes.testaConexaoWeb(registro.getString("servidorRMI"), 4445)) {
                Funcoes.mensagem(this, "Conexão com a web não encontrada", Funcoes.MENSAGEM_ERRO);
                setTextoInformacoes("Conexão com a web não encontrada");
                return;
            }

            IServidor servidor = ConexaoRMI.getServidor(registro.getString("servidorRMI"));
            // The test returns an int code: zero means connected, and any other value is turned
            // into text by getTextoMensagem and stops the import.
            int conectado = ConexaoRMI.testarServidor(servidor, registro.getString("filialSelecionada"),
                    registro.getString("codigoCliente"),
                    registro.getString("codigoConvenio"));
            String mensagem = ConexaoRMI.getTextoMensagem(conectado);
            if (conectado != 0) {
                Funcoes.mensagem(this, mensagem, Funcoes.MENSAGEM_ERRO);
                setTextoInformacoes(mensagem);
                return;
            }

            setTextoInformacoes("Recebendo resultados...");
            // Fetches, as one string, all pending examerequisicao blocks for the configured branch
            // and convenio.
            requisicao = servidor.getExameRequisicao(registro.getString("filialSelecionada"),
                    registro.getString("codigoConvenio"));
            setTextoInformacoes("Validando requisições recebidas...");
            // Both an empty string and a response without an examerequisicao element end the run
            // here, before modelo is cleared, so the previous grid stays unchanged.
            if (Funcoes.textoVazio(requisicao) || StringUtil.getValores(requisicao, "examerequisicao").length == 0) {
                setTextoInformacoes("Não há resultados para serem importados");
                return;
            }

            System.gc();

            importados = importarExameRequisicao(st, st2, st3, servidor, registro.getString("codigoConvenio"), requisicao, registro);

            // Reached only when the import threw nothing; the exception path calls
            // Conexao.anulaSQL instead.
            Conexao.arquivaSQL();
            if (importados.size() > 0) {
                // Draws a 60-character box of '+', 58 dashes and '+'; the header and the rows from
                // adicionaExameRetorno have the same width, 1 + 10 + 1 + 47 + 1 = 60.
                setTextoInformacoes("+" + Funcoes.preencheVazio("", "-", 58, Funcoes.ESQUERDA) + "+");
                setTextoInformacoes("\n|" + Funcoes.preencheVazio("Resultados recebidos", 58, Funcoes.DIREITA) + "|", false);
                setTextoInformacoes("\n|Requisição|" + Funcoes.preencheVazio("Exame", 47, Funcoes.DIREITA) + "|", false);
                setTextoInformacoes("\n+" + Funcoes.preencheVazio("", "-", 58, Funcoes.ESQUERDA) + "+", false);
                for (String s : importados) {
                    setTextoInformacoes("\n" + s, false);
                }
                setTextoInformacoes("\n+" + Funcoes.preencheVazio("", "-", 58, Funcoes.ESQUERDA) + "+", false);
            }
            setTextoInformacoes("\nImportação finalizada", false);
            // Print is enabled only if this run added at least one grid row; a run in which
            // nothing was written disables it.
            buttonImprimir.setEnabled(modelo.getRowCount() > 0);
        } catch (Exception e) {
            try {
                // A failure inside Conexao.anulaSQL is ignored so that the original exception
                // still reaches the error dialog.
                Conexao.anulaSQL();
            } catch (Exception ignored) {
            }
            String lista = "";
            // importados is reassigned only when importarExameRequisicao returns, so after an
            // exception inside it this list is still empty and only the raw response identifies
            // the failing data.
            if (importados != null) {
                for (String s : importados) {
                    lista += s;
                }
            }
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoEvtevex (139) \n" + lista + "\n" + requisicao);
        } finally {
            Conexao.fecharStatement(st, st2, st3);
        }
        System.gc();
    }

    /**
     * Adiciona o exame ao retorno
     *
     * @param st         - statement
     * @param retorno    - lista
     * @param requisicao - codigo
     * @param exame      - exame
     * @param material   - material
     * @throws Exception - exception
     */
    private static void adicionaExameRetorno(Statement st, ArrayList<String> retorno, String requisicao,
                                             String exame, String material) throws Exception {
        // Builds a 60-character text row with the request code in 10 columns and "exam (material)"
        // in 47, matching the box that importarResultado draws.
        retorno.add("|" + Funcoes.preencheVazio(requisicao, 10, Funcoes.ESQUERDA) + "|" +
                Funcoes.preencheVazio(exame + " (" + material + ")", 47, Funcoes.DIREITA) + "|");

        // Reloads request, patient, doctor, lot and lab data for this exam so that the printed
        // grid has the same columns as the lot-status report.
        StringBuilder buf = new StringBuilder();
        buf.append("select a.req_codigoapoiado as codigoRequisicaoApoio,  a.req_codigo as codigoRequisicao, ");
        buf.append("paciente.pac_nome as nomePaciente, a.req_idade as idadePaciente, a.req_anomes as anoMesPaciente, ");
        buf.append("c.exa_codigo as codigoExame, c.exa_descricao as descricaoExame,  ");
        buf.append("paciente.pac_datanasc as dataNascimentoPaciente, paciente.pac_sexo as sexoPaciente, ");
        buf.append("a.med_conselho as conselhoMedico, a.med_crm as crmMedico, a.med_uf as ufMedico, medico.med_nome as nomeMedico, ");
        buf.append("a.req_obs as observacaoRequisicao, a.req_hora as horaRequisicao, ");
        buf.append("coletado.mco_codigo as codigoMaterialColetado, coletado.mco_descricao as descricaoMaterialColetado, ");
        buf.append("coletado.mco_abreviatura as abreviaturaMaterialColetado, exr.exr_situacao as situacaoExame, ");
        buf.append("l.lex_codigo as codigoLote, l.lex_datahora as dataLote,  ");
        buf.append("d.lae_codigo as codigoLabExterno, labexterno.lae_protocolo as protocoloLabExterno, ");
        buf.append("ele.ele_xmllabexterno as codigoExameLaboratorioApoio, '' as descricaoExameLaboratorioApoio, ");
        buf.append("a.req_data as dataRequisicao, lote.fil_codigo as codigoFilial, fil.fil_descricao as descricaoFilial, ");
        buf.append("rle.rle_codigo as codigoCip ");

        buf.append("from loteexternorequisicao lote ");
        buf.append("left join loteexterno l on lote.fil_codigo = l.fil_codigo and lote.lex_codigo = l.lex_codigo and lote.lae_codigo = l.lae_codigo ");
        buf.append("left join requisicao a on lote.fil_codigo = a.fil_codigo and lote.req_codigo = a.req_codigo ");
        // The inner joins on loteexternoexamerequisicao, examerequisicao and paciente drop the
        // exam when it is in no external lot or has no patient; the text row above is still added,
        // but modelo gets nothing.
        buf.append("join loteexternoexamerequisicao b on lote.fil_codigo = b.fil_codigo and lote.req_codigo = b.req_codigo and lote.lex_codigo = b.lex_codigo and lote.lae_codigo = b.lae_codigo ");
        buf.append("join examerequisicao exr on b.fil_codigo = exr.fil_codigo and b.req_codigo = exr.req_codigo and b.exa_codigo = exr.exa_codigo and b.mco_codigo = exr.mco_codigo ");
        buf.append("join paciente on a.fil_codigo = paciente.fil_codigo and a.pac_codigo = paciente.pac_codigo ");
        buf.append("left join exames c on b.fil_codigo = c.fil_codigo and b.exa_codigo = c.exa_codigo ");
        buf.append("left join examematcoleta d on b.fil_codigo = d.fil_codigo and b.exa_codigo = d.exa_codigo and b.mco_codigo = d.mco_codigo ");
        buf.append("left join materialcoleta coletado on d.fil_codigo = coletado.fil_codigo and d.mco_codigo = coletado.mco_codigo ");
        buf.append("left join medico on a.fil_codigo = medico.fil_codigo and a.med_conselho = medico.med_conselho and a.med_crm = medico.med_crm and a.med_uf = medico.med_uf ");
        buf.append("left join labexterno on lote.fil_codigo = labexterno.fil_codigo and lote.lae_codigo = labexterno.lae_codigo ");
        buf.append("left join filiais_postocoleta fil on lote.fil_codigo = fil.fil_codigo ");
        buf.append("left join requisicaolabexterno rle on lote.fil_codigo = rle.fil_codigo and lote.req_codigo = rle.req_codigo and lote.lae_codigo = rle.lae_codigo ");
        // Matched per lab through b.lae_codigo; because the where clause requires a non-empty
        // ele_xmllabexterno, an exam with no mapping for this lab also produces no grid row.
        buf.append("left join examematcoletalabexterno ele on d.fil_codigo = ele.fil_codigo and d.exa_codigo = ele.exa_codigo and d.mco_codigo = ele.mco_codigo and b.lae_codigo = ele.lae_codigo ");

        buf.append("where a.fil_codigo = ");
        buf.append(Variaveis.filialPadrao);
        // The caller checked requisicao and material as integers, so they are appended unquoted;
        // the exam code is quoted and passed through StringUtil.textoDB.
        buf.append(" and lote.req_codigo = ").append(requisicao);
        buf.append(" and b.exa_codigo = '").append(StringUtil.textoDB(exame)).append("' ");
        buf.append(" and b.mco_codigo = ").append(material);
        buf.append(" and a.req_excluida = false and exr.exr_excluido = false ");
        buf.append(" and ele.ele_xmllabexterno is not null and ele.ele_xmllabexterno <> '' ");
    
        ResultSet rs = Conexao.executeQuery(st, buf);
        // Each matching row becomes one grid line, so the same exam sent in more than one lot
        // appears once per lot.
        if (rs.next()) {
            do {
                // Values are placed in the column order of RelatorioSituacaoLote.campos; a field
                // without special handling is read by its alias, so each such name must exist as
                // an alias in the select.
                Object[] o = new Object[RelatorioSituacaoLote.campos.length];
                for (int i = 0; i < RelatorioSituacaoLote.campos.length; i++) {
                    if (RelatorioSituacaoLote.campos[i].equalsIgnoreCase("codigoLoteLabApoio")) {
                        o[i] = Funcoes.preencheZero(rs.getString("codigoLote"), 6);
                    } else if (RelatorioSituacaoLote.campos[i].equalsIgnoreCase("anoMesPaciente")) {
                        o[i] = Tipos.tipoIdade(rs.getString(RelatorioSituacaoLote.campos[i]));
                    } else if (RelatorioSituacaoLote.campos[i].equalsIgnoreCase("sexoPaciente")) {
                        o[i] = Tipos.tipoSexo(rs.getString(RelatorioSituacaoLote.campos[i]));
                    } else if (RelatorioSituacaoLote.campos[i].equalsIgnoreCase("situacaoExame")) {
                        o[i] = Tipos.tipoSituacaoExame(rs.getString(RelatorioSituacaoLote.campos[i]));
                    } else if (RelatorioSituacaoLote.campos[i].equalsIgnoreCase("codigoExameLaboratorioApoio")) {
                        // This alias holds the lab's XML mapping; the configurator for the lab's
                        // protocol extracts the shown code from it, and the code stays empty when
                        // Protocolo.getProtocolo returns null.
                        String xml = rs.getString("codigoExameLaboratorioApoio");
                        o[i] = "";

                        Protocolo p = Protocolo.getProtocolo(rs.getString("protocoloLabExterno"));
                        if (p != null) {
                            o[i] = FabricaConfigurador.getCodigoIdentExameLabExternoSelecionado(p, rs.getString("codigoLabExterno"), xml);
                        }
                    } else if (RelatorioSituacaoLote.campos[i].equalsIgnoreCase("descricaoExameLaboratorioApoio")) {
                        // The select returns an empty literal under this name; the real
                        // description is taken from the same XML mapping as the code above.
                        String xml = rs.getString("codigoExameLaboratorioApoio");
                        o[i] = "";
                        Protocolo p = Protocolo.getProtocolo(rs.getString("protocoloLabExterno"));
                        if (p != null) {
                            o[i] = FabricaConfigurador.getDescricaoExameSelecionado(p, rs.getString("codigoLabExterno"), xml);
                        }
                    } else {
                        o[i] = rs.getObject(RelatorioSituacaoLote.campos[i]);
                    }
                }
                modelo.addLine(o);
            } while (rs.next());
        }
    }

    /**
     * Importa o exame da requisicao
     *
     * @param st         - statement
     * @param st2        - statement
     * @param st3        - statement
     * @param servidor   - iservidor
     * @param convenio   - codigo do convenio
     * @param requisicao - requisicao
     * @param registro   - configuracao do laboratorio externo
     * @return - lista
     * @throws Exception - exception
     */
    private ArrayList<String> importarExameRequisicao(Statement st, Statement st2, Statement st3,
                                                      IServidor servidor, String convenio, String requisicao, Registro registro) throws Exception {
        // An empty response returns an empty list before modelo is cleared.
        ArrayList<String> retorno = new ArrayList<>();
        if (Funcoes.textoVazio(requisicao)) {
            return retorno;
        }

        // Clears the shared grid so that it holds only the rows from this run.
        modelo.clear();
        // Splits the response into one string per examerequisicao block; null entries are skipped
        // below.
        String[] requisicoes = StringUtil.getValores(requisicao, "examerequisicao", true);

        for (String s : requisicoes) {
            if (s != null) {
                // A block with any non-empty comando is skipped entirely; only blocks without one
                // are treated as results.
                String comando = StringUtil.getValor(s, "comando");
                if (comando == null || Funcoes.textoVazio(comando)) {
                    String codigo = Util.getCodigoXML(s, "req_codigo"),
                            exame, material;
                    StringBuilder bui = new StringBuilder();
                    boolean novoExame = false;
                    // Prefers the origin exam and material codes and falls back to exa_codigo and
                    // mco_codigo when those are empty; for example, an empty exr_codexameorigem
                    // with exa_codigo GLI gives exame GLI.
                    exame = Util.getCodigoXML(s, "exr_codexameorigem");
                    if (Funcoes.textoVazio(exame)) {
                        exame = Util.getCodigoXML(s, "exa_codigo");
                    }
                    material = Util.getCodigoXML(s, "exr_codmatorigem");
                    if (Funcoes.textoVazio(material)) {
                        material = Util.getCodigoXML(s, "mco_codigo");
                    }

                    // A missing field, or the literal text "null", skips the block.
                    if (codigo == null || exame == null || material == null || exame.equalsIgnoreCase("null") || material.equalsIgnoreCase("null")) {
                        continue;
                    }

                    // The local existence check runs only when the request code and material are
                    // numeric; otherwise novoExame stays false and the block continues to the next
                    // stage.
                    if (!Funcoes.textoVazio(codigo) && !DBUtil.campoNull(codigo) && isInteiro(codigo) &&
                            !Funcoes.textoVazio(exame) && !DBUtil.campoNull(exame) &&
                            !Funcoes.textoVazio(material) && !DBUtil.campoNull(material) && isInteiro(material)) {

                        bui.delete(0, bui.length());
                        bui.append("select req_codigo from examerequisicao where fil_codigo = ");
                        bui.append(Variaveis.filialPadrao);
                        bui.append(" and req_codigo = ").append(codigo);
                        bui.append(" and exa_codigo = '").append(StringUtil.textoDB(exame));
                        bui.append("' and mco_codigo = ").append(material);
                        bui.append(" and exr_excluido = false ");

                        // novoExame is true when no non-deleted local exam matches, and such a
                        // block is skipped; an existing exam keeps it false.
                        novoExame = !Conexao.executeQuery(st, bui.toString()).next();
                    }

                    if (!novoExame) {
                        String codigoApoio = "";
                        // The remote exa_codigo and mco_codigo are sent back to the server to
                        // fetch the result, while the origin codes address the local
                        // examerequisicao row.
                        String codigoExame = Util.getCodigoXML(s, "exa_codigo");
                        String codigoMaterial = Util.getCodigoXML(s, "mco_codigo");
                        String codigoExameOrigem = Util.getCodigoXML(s, "exr_codexameorigem");
                        String codigoMaterialOrigem = Util.getCodigoXML(s, "exr_codmatorigem");

                        // Requires all four codes to be present, the origin codes not to be the
                        // text "null", and a numeric request code and origin material, because
                        // both are appended unquoted to SQL and later passed to Integer.parseInt.
                        if (codigoExame == null || codigoMaterial == null || codigoExameOrigem == null || codigoMaterialOrigem == null
                                || codigoExameOrigem.equalsIgnoreCase("null") || codigoMaterialOrigem.equalsIgnoreCase("null")
                                || !isInteiro(codigo) || !isInteiro(codigoMaterialOrigem)) {
                            continue;
                        }

                        // Looks up this lab's own code for the request; without it there is
                        // nothing to ask the server for and the block is skipped.
                        StringBuilder buf = new StringBuilder("select rle_codigo from requisicaolabexterno where fil_codigo = ");
                        buf.append(Variaveis.filialPadrao);
                        buf.append(" and req_codigo = ").append(codigo).append(" and lae_codigo = ").append(codigoLabExterno);
                        ResultSet rs = Conexao.executeQuery(st, buf.toString());
                        if (rs.next()) {
                            codigoApoio = rs.getString("rle_codigo");
                        }


                        if (!Funcoes.textoVazio(codigoApoio)) {
                            // One remote call per exam, keyed by the configured branch and the
                            // lab's request code.
                            String resultado = servidor.getResultados(registro.getString("filialSelecionada"), codigoApoio, codigoExame, codigoMaterial);
                            // Both the resultados wrapper and a non-empty resultado payload must
                            // be present; otherwise the local exam is left untouched.
                            if (!Funcoes.textoVazio(StringUtil.getValor(resultado, "resultados")) && !Funcoes.textoVazio(StringUtil.getValor(resultado, "resultado"))) {
                                String situacao = StringUtil.getValor(resultado, "situacao");
                                boolean parcial = StringUtil.getBoolean(resultado, "considerarparcial");

                                // The payload goes through StringUtil.descompactar with format
                                // version 1.0.0 and the charset from the local parameter
                                // codificacaoIntegracaoOffline before it is stored.
                                resultado = StringUtil.descompactar(IntegracaoUtil.VersaoXML.VERSAO_1_0_0, StringUtil.getValor(resultado, "resultado"),
                                        StringUtil.getCharsetIntegracao(ParametrosLocais.getParametro("codificacaoIntegracaoOffline")));
                                // Reads the local status of the origin exam; only an empty status,
                                // or no matching row, lets the result be written, so an exam that
                                // already has a status is never overwritten.
                                String situacaoAtual = "";
                                buf.delete(0, buf.length());
                                buf.append("select exr_situacao from examerequisicao where fil_codigo = ");
                                buf.append(Variaveis.filialPadrao);
                                buf.append(" and req_codigo = ");
                                buf.append(codigo);
                                buf.append(" and exa_codigo = '");
                                buf.append(StringUtil.textoDB(codigoExameOrigem));
                                buf.append("' and mco_codigo = ");
                                buf.append(codigoMaterialOrigem);
                                buf.append(" and exr_excluido = false ");

                                rs = Conexao.executeQuery(st, buf);
                                if (rs.next()) {
                                    situacaoAtual = rs.getString("exr_situacao");
                                }

                                if (Funcoes.textoVazio(situacaoAtual)) {
                                    String novaSituacao = "P";
                                    buf.delete(0, buf.length());
                                    buf.append("update examerequisicao set exr_resultado = '");
                                    buf.append(StringUtil.textoDB(resultado));
                                    buf.append("', exr_datadigita = current_timestamp, ");
                                    buf.append("usr_coddigitador = '").append(Variaveis.login).append("', ");
                                    buf.append("exr_situacao = '");

                                    // The new status is P only when the server marks the result as
                                    // partial and sends status P; every other case stores L. For
                                    // example, parcial true with situacao C gives L.
                                    if (parcial && "P".equals(situacao)) {
                                        novaSituacao = "P";
                                        buf.append("P");
                                    } else {
                                        novaSituacao = "L";
                                        buf.append("L");
                                    }

                                    buf.append("' ");
                                    buf.append("where fil_codigo = ");
                                    buf.append(Variaveis.filialPadrao);
                                    buf.append(" and req_codigo = ");
                                    buf.append(codigo);
                                    buf.append(" and exa_codigo = '");
                                    buf.append(StringUtil.textoDB(codigoExameOrigem));
                                    buf.append("' and mco_codigo = ");
                                    buf.append(codigoMaterialOrigem);

                                    if (situacao != null && (situacao.equalsIgnoreCase("C") ||
                                            situacao.equalsIgnoreCase("I") ||
                                            situacao.equalsIgnoreCase("E") ||
                                            (parcial && situacao.equalsIgnoreCase("P")))) {

                                        // The status log is written before the update and carries
                                        // the same new status.
                                        DBUtil.gravaLogSituacaoExameRequisicao(st, Variaveis.filialPadrao, codigo, codigoExameOrigem, codigoMaterialOrigem,
                                                novaSituacao, false);
                                        Conexao.execute(Variaveis.filialPadrao, st, buf.toString());
                                        // Added only after the update has run, so the list and the
                                        // grid show only exams that were actually written.
                                        adicionaExameRetorno(st, retorno, codigo, codigoExameOrigem, codigoMaterialOrigem);

                                        //Grava a alteração de exame
                                        if (situacao.equalsIgnoreCase("C")) {
                                            // Only remote status C records an exam-change entry.
                                            Util.gravaAlteracaoExameRequisicao(st, codigo, codigoExameOrigem, codigoMaterialOrigem);
                                        }

                                        // Atualiza eventual laudo no site da Filial
                                        buf.delete(0, buf.length());
                                        // Re-reads the row just written, with its result from the
                                        // database function pegaResultadoExame and the signer's
                                        // name, to feed the web export with operation A.
                                        buf.append("select pegaResultadoExame(a.fil_codigo, a.req_codigo, a.exa_codigo, a.mco_codigo) as exr_resultado, a.exr_dataassina, a.usr_codassina, a.exr_situacao, b.usr_nome ");
                                        buf.append("from examerequisicao a ");
                                        buf.append("left join usuario b on a.usr_codassina = b.usr_codigo ");
                                        buf.append(" where a.fil_codigo = ");
                                        buf.append(Variaveis.filialPadrao);
                                        buf.append(" and a.req_codigo = ");
                                        buf.append(codigo);
                                        buf.append(" and a.exa_codigo = '");
                                        buf.append(StringUtil.textoDB(codigoExameOrigem));
                                        buf.append("' and a.mco_codigo = ");
                                        buf.append(codigoMaterialOrigem);
                                        rs = Conexao.executeQuery(st, buf.toString());
                                        if (rs.next()) {
                                            String rst = rs.getString("exr_resultado");
                                            String sit = rs.getString("exr_situacao");
                                            String usuario = rs.getString("usr_codassina");
                                            String nomeUsuario = rs.getString("usr_nome");

                                            exportaExameRequisicaoWeb(st, st2, st3, codigo, codigoExameOrigem, codigoMaterialOrigem, rst,
                                                    sit, usuario, nomeUsuario, "A");
                                        }

                                        // Records the change for branch replication; the request
                                        // and origin material were checked as numeric above, and a
                                        // parse failure here would abort the whole run through the
                                        // caller's catch.
                                        ExportaFiliais.gravaRequisicao(Integer.parseInt(Variaveis.filialPadrao),
                                                Integer.parseInt(codigo), codigoExameOrigem, Integer.parseInt(codigoMaterialOrigem),
                                                "U", "U", st2);
                                        // Each channel below (SMS, e-mail, push, WhatsApp) is
                                        // queued on its own and only when its block check for this
                                        // request returns false.
                                        if (!SMSUtil.isBloquearSMSExamePronto(Variaveis.filialPadrao, codigo, st2)) {
                                            SMSUtil.criaLogSmsComDadosRequisicao(Variaveis.filialPadrao, codigo,
                                                    ExportaSMS.TipoSMS.RESULTADO, st, st2, ParametrosGerais.getTipoIntegracao(),
                                                    ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(),
                                                    ParametrosGerais.isOcultarApenasFaturamento(), false, ParametrosGerais.getConferencia());
                                        }

                                        if (!EmailUtil.isBloquearEmailExamePronto(Variaveis.filialPadrao, codigo, st2)) {
                                            EmailUtil.criaLogEmail(Variaveis.filialPadrao, codigo, null, EmailUtil.TipoEmail.RESULTADO,
                                                    st, ParametrosGerais.getTipoIntegracao(), ParametrosGerais.getDigitosTuboFilial(),
                                                    ParametrosGerais.getDigitosTuboRequisicao(), Variaveis.codigoBaseWeb,
                                                    Variaveis.login, Variaveis.tipoFilialPadrao);
                                        }

                                        if (!PushUtil.isBloquearPushExamePronto(Variaveis.filialPadrao, codigo, st2)) {
                                            PushUtil.criaLogPushComDadosRequisicao(Variaveis.filialPadrao, codigo, TipoPush.RESULTADO,
                                                    st, st2, ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(),
                                                    ParametrosGerais.getTipoIntegracao(), ParametrosGerais.getConferencia());
                                        }

                                        if (!WhatsAppUtil.isBloquearWhatsappExamePronto(Variaveis.filialPadrao, codigo, st2)) {
                                            WhatsAppUtil.criaLogWhatsappComDadosRequisicao(Variaveis.filialPadrao, codigo,
                                                    TipoWhatsapp.RESULTADO, st, st2, ParametrosGerais.getConferencia(),
                                                    ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(),
                                                    ParametrosGerais.getTipoIntegracao(), Variaveis.codigoBaseWeb);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return retorno;
    }

    /**
     * Verifica se o valor representa um número inteiro
     */
    private static boolean isInteiro(String valor) {
        if (valor == null) {
            return false;
        }
        try {
            // Parses as long, so any value within the long range counts; surrounding spaces are
            // ignored, so " 123 " passes while "12a" and "" fail.
            Long.parseLong(valor.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Atualiza eventual laudo no site da Filial
     */
    private static void exportaExameRequisicaoWeb(Statement st, Statement st2, Statement st3, String requisicao, String exame,
                                                  String material, String resultado, String situacao, String assinatura, String nomeAssinatura, String operacao) throws Exception {
        // Does nothing unless web export is enabled for the branch.
        if (Variaveis.exportarWebFilial) {
            // When PDF results are generated, the laudo text is neither built nor sent, and the
            // PDF call further down takes over.
            boolean resultadoPdf = ExportaWeb.isGerarPdfResultado(st, Variaveis.filialPadrao);
            //exporta resultado para WEB
            String[] comandoExameRequisicao = new String[]{"codigoBase", Variaveis.codigoBaseWeb,
                    "codigoRequisicao", IntegracaoUtil.formataCodigoRequisicao(Variaveis.filialPadrao, requisicao, st),
                    "codigoExameRequisicao", exame, "materialExameRequisicao", material, "situacaoExameRequisicao", situacao,
                    "assinaturaExameRequisicao", assinatura, "nomeAssinaturaExameRequisicao", nomeAssinatura,
                    "resultadoExameRequisicao", "", "dataEnvioExameRequisicao", "current_timestamp", null, null};
            String rst = "";
            Map map = null;

            if (!resultadoPdf && !Funcoes.textoVazio(resultado)) {
                // Builds the web laudo and its images from the stored result; a null map or a
                // missing laudo leaves rst empty.
                map = ResultadosUtil.geraResultadoParaWeb(st, st2, st3, Variaveis.filialPadrao, requisicao, exame, material, resultado, false);
                rst = map != null && map.get("laudo") != null ? (String) map.get("laudo") : "";
            }
            // Index 15 is the value paired with resultadoExameRequisicao in the name/value array;
            // it stays empty when PDFs are generated.
            comandoExameRequisicao[15] = (resultadoPdf) ? "" : rst;
            String tipoOperacao = operacao;


            DBUtil.insereExportaWeb(st, "requisicaoexame", tipoOperacao, true, comandoExameRequisicao); // SERVIÇO DE EXPORTAÇÃO

            Map<Integer, String> imagens;

            String[] comandoExcluiImagens = new String[]{"codigoBase", Variaveis.codigoBaseWeb, "codigoRequisicao",
                    IntegracaoUtil.formataCodigoRequisicao(Variaveis.filialPadrao, requisicao, st),
                    "codigoExameRequisicao", exame, "materialExameRequisicao", material};
            // The exam's images are queued for deletion first and then re-inserted from map, so
            // the web copy ends up with the current set only.
            DBUtil.insereExportaWeb(st, "requisicaoexameimagem", "D", comandoExcluiImagens); // SERVIÇO DE EXPORTAÇÃO
            // map stays null when PDFs are generated or the result is empty, and in those cases no
            // images are inserted.
            if (map != null && !(imagens = (Map) map.get("imagens")).isEmpty()) {
                // One array is reused for every image; each pass rewrites all value slots, keyed
                // by the image number, before queuing.
                String[] comandoInserirImagens = new String[]{"codigoBase", "", "codigoRequisicao", "", "codigoExameRequisicao", "", "materialExameRequisicao", "", "codigoImagemExame", "", "imagemExame", ""};
                for (Integer i : imagens.keySet()) {
                    comandoInserirImagens[1] = Variaveis.codigoBaseWeb;
                    comandoInserirImagens[3] = IntegracaoUtil.formataCodigoRequisicao(Variaveis.filialPadrao,
                            requisicao, st);
                    comandoInserirImagens[5] = exame;
                    comandoInserirImagens[7] = material;
                    comandoInserirImagens[9] = i.toString();
                    comandoInserirImagens[11] = imagens.get(i);
                    DBUtil.insereExportaWeb(st, "requisicaoexameimagem", "I", comandoInserirImagens); // SERVIÇO DE EXPORTAÇÃO
                }
            }
            // isGerarPdfResultado is called again, with the branch as a String, to decide whether
            // to send the PDF.
            if (ExportaWeb.isGerarPdfResultado(st, String.valueOf(Variaveis.filialPadrao))) {
                ExportaWeb.enviarResultadoPDF(st, String.valueOf(Variaveis.filialPadrao), requisicao, Variaveis.codigoBaseWeb);
            }
            ExportaWeb.atualizaPaginaOrdemExameWeb(st, String.valueOf(Variaveis.filialPadrao), requisicao, Variaveis.codigoBaseWeb);
        }
    }

    /**
     * Left empty, so the web-service import path does nothing in this importer.
     */
    @Override
    protected void importarResultadoWs() {

    }

    /**
     * The Print button prints the shared modelo grid; any other event goes to the superclass
     * handler.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == buttonImprimir) {
            RelatorioImportacaoResultadoUtil.imprimirRelatorio(this, modelo);
        } else {
            super.actionPerformed(e);
        }
    }
}
