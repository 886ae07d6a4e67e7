/*
 * Imports lab results from a Syslab XML file that the user picks. Exams from the file are grouped
 * by order code, and each exam is matched to a requisition exam whose relationship XML for this
 * lab carries the same exam mnemonic, and the same material when the file gives one. Each match is
 * turned into a Resultado, using the stored formatting and the file's values, and saved as
 * launched or partial. It may also be marked as checked, and it is exported to the web base and to
 * other branches. importarResultado drives lerArquivo and lerExame, then localizaExameRequisicao
 * and importarExame, all on shared statements. Conexao.arquivaSQL runs once after every order is
 * done, and Conexao.anulaSQL runs if an exception escapes. Each outcome becomes a row in a report
 * model, which the Imprimir button prints.
 */
package evtevex.laboratorio.util.parsers.syslab.resultado;

import evtevex.apoio.util.Util;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.exportacao.thread.ExportaWeb;
import evtevex.laboratorio.resultados.ResultadosUtil;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.autocopia.ExportaFiliais;
import evtevex.laboratorio.util.parsers.AbstractImportadorResultadoLabExterno;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.laboratorio.util.parsers.RelatorioImportacaoResultadoUtil;
import evtevex.laboratorio.util.parsers.syslab.CampoSyslab;
import evtevex.laboratorio.util.parsers.syslab.ExameSyslab;
import evtevex.laboratorio.util.parsers.syslab.ExportacaoParaSyslab;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLUtil;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Importação dos resultados do Lab. Syslab a partir do XML de retorno, no mesmo formato do envio
 * (ExportacaoParaSyslab): Registro > Pedido (CodigoPedidoApoio = filial + requisição com os dígitos
 * do tubo) > Exame (MnemonicoExame, MnemonicoMaterial, Unidade, TxtReferencia e um campo por
 * parâmetro, com parametro = mnemônico do campo e resultado).
 */
public class ImportacaoResultadoSyslab extends AbstractImportadorResultadoLabExterno {

    /**
     * Tag names are matched case-insensitively in lerArquivo and lerExame, so "pedido" or "PEDIDO"
     * are accepted too.
     */
    public static final String TAG_PEDIDO = "Pedido";
    public static final String TAG_EXAME = "Exame";
    /**
     * The child of a field element that holds its value; the sibling parameter element supplies
     * the key under which lerExame stores it.
     */
    public static final String TAG_RESULTADO = "resultado";
    /**
     * Campos fixos do exame, com os mesmos nomes oferecidos no relacionamento (CamposImportacaoSyslab).
     */
    public static final String TAG_UNIDADE = "Unidade";
    /**
     * Unit and reference are stored in the exam data under these constants' own spelling, whatever
     * case the file used, so the result format can refer to them by a fixed key.
     */
    public static final String TAG_TXT_REFERENCIA = "TxtReferencia";

    /**
     * Report rows, one per outcome passed to adicionarAoModeloRelatorio; after an import the print
     * button is enabled when this model has rows.
     */
    private ModeloGridTable modeloRelatorio = RelatorioImportacaoResultadoUtil.novoModeloGridTable();
    /**
     * The print button is enabled by importarResultado when the report model has rows, and it is
     * handled in actionPerformed.
     */
    private JButton buttonImprimir = ComponenteFactory.novoJButton("Imprimir", 'I', this, null, null, false);
    /**
     * Automatic checking in importarExame happens only when this flag is true and a checking user
     * was also loaded.
     */
    private boolean conferirAutomatico = false;
    /**
     * Stays null when usr_codconferir is null or blank, and null disables automatic checking even
     * if the flag is on.
     */
    private String codigoUsuarioConferenciaAutomatica = null;

    /**
     * Exame lido do arquivo: mnemônicos do Syslab e os valores por nome de campo.
     */
    static class ExameResultado {
        /**
         * Trimmed; if it stays empty, localizaExameRequisicao returns null and the exam is
         * reported as not located.
         */
        String mnemonicoExame = "";
        /**
         * When empty, any material on the requisition exam is accepted as a match.
         */
        String mnemonicoMaterial = "";
        /**
         * Keys are Unidade, TxtReferencia and parameter mnemonics, with untrimmed text values; a
         * repeated parameter overwrites the earlier value.
         */
        Map<String, Object> dados = new HashMap<>();
    }

    public ImportacaoResultadoSyslab(int codigoLabExterno) {
        // The extra panel passed to the base class is right-aligned and holds the print button.
        super("Importação de resultados", "Importação de resultados do Lab. Syslab a partir de arquivo XML", codigoLabExterno, Protocolo.Syslab, new JPanel(new FlowLayout(FlowLayout.RIGHT)));

        getPanelAdicional().add(buttonImprimir);

        // Reads the lab's auto-check settings for the default branch; if no row is found, the
        // defaults (false and null) remain.
        PreparedStatement ps = Conexao.getPreparedStatement("select coalesce(lae_conferirautomatico, false) as lae_conferirautomatico, usr_codconferir from labexterno "
                + " where fil_codigo = ? and lae_codigo = ?");
        try {
            // A non-numeric default branch throws here; the error is shown and automatic checking
            // stays off.
            ps.setInt(1, Integer.parseInt(Variaveis.filialPadrao.trim()));
            ps.setInt(2, codigoLabExterno);
            ResultSet rs = Conexao.executeQuery(ps);
            if (rs.next()) {
                conferirAutomatico = rs.getBoolean("lae_conferirautomatico");
                codigoUsuarioConferenciaAutomatica = (!DBUtil.campoNull(rs.getString("usr_codconferir")) && !Funcoes.textoVazio(rs.getString("usr_codconferir"))) ? rs.getString("usr_codconferir") : null;
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoSyslab");
        } finally {
            Conexao.fecharStatement(ps);
        }
    }

    @Override
    protected void importarResultado() {
        // Stops before any file dialog when the permission check on the default branch fails.
        if (!Funcoes.permiteConferirGerarPdf(Variaveis.filialPadrao))
            return;

        JFileChooser chooser = ComponenteFactory.novoJFileChooser();
        // Removing the accept-all filter leaves the XML filter as the only choice in the dialog.
        chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
        chooser.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo XML do Lab. Syslab (*.xml)", "xml"));

        if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        setTextoInformacoes("", true);

        Map<String, List<ExameResultado>> pedidos;
        try {
            // A parse failure returns before any statement is opened, so nothing is written.
            pedidos = lerArquivo(chooser.getSelectedFile());
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível analisar o XML.\n" + e.getMessage(), e.getStackTrace());
            return;
        }
        if (pedidos.isEmpty()) {
            setTextoInformacoes("O arquivo informado não possui requisições a serem importadas!");
            return;
        }

        // st is used for the lookups and most writes; st2 to st4 are used for the web result
        // generation, the PDF and the branch copy.
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        Statement st3 = Conexao.getStatement();
        Statement st4 = Conexao.getStatement();
        // Only the first statement is checked for null before use.
        if (st == null)
            return;

        try {
            progress.setValue(0);
            progress.setMaximum(pedidos.size());
            progress.setVisible(true);
            // The leading digits of each order code are the branch. Example: with 2 digits,
            // "0100012345" gives branch "01" → "1" and requisition "00012345" → "12345".
            int digitosFilial = ParametrosGerais.getDigitosTuboFilial();

            for (Map.Entry<String, List<ExameResultado>> pedido : pedidos.entrySet()) {
                progress.setValue(progress.getValue() + 1);
                String codigo = pedido.getKey().trim();
                // The code must be numeric and longer than the branch prefix; otherwise it is
                // reported and skipped, and the other orders still run.
                if (codigo.length() <= digitosFilial || !Funcoes.isNumeric(codigo)) {
                    setTextoInformacoes("\nNão foi possível importar: código de pedido inválido: " + codigo, false);
                    continue;
                }
                String filial = StringUtil.removeZerosEsquerda(codigo.substring(0, digitosFilial));
                String req = StringUtil.removeZerosEsquerda(codigo.substring(digitosFilial));

                // Each exam is handled on its own; one that is not located is reported and the
                // loop goes on.
                for (ExameResultado exResultado : pedido.getValue()) {
                    Registro reg = localizaExameRequisicao(filial, req, exResultado, st);
                    if (reg == null) {
                        setTextoInformacoes("\nNão foi possível importar: " + req + "|" + exResultado.mnemonicoExame + " - " + Situacao.NAO_LOCALIZADO.descricao, false);
                        continue;
                    }
                    importarExame(reg, exResultado, st, st2, st3, st4);
                }
            }

            // Runs once, after all orders; an exception from any exam goes to the catch, and
            // anulaSQL is called there instead.
            Conexao.arquivaSQL();
            buttonImprimir.setEnabled(modeloRelatorio.getRowCount() > 0);
        } catch (Exception e) {
            try {
                // A failure in anulaSQL is swallowed so the original error is the one shown.
                Conexao.anulaSQL();
            } catch (Exception e1) {
            }
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoSyslab");
        } finally {
            Conexao.fecharStatement(st, st2);
            Conexao.fecharStatement(st3, st4);
        }
        // Reached after both success and a handled error, because the catch does not rethrow.
        progress.setVisible(false);
    }

    /**
     * Exames do arquivo por CodigoPedidoApoio, na ordem do arquivo. Nomes de tag sem distinção de
     * maiúsculas.
     */
    static Map<String, List<ExameResultado>> lerArquivo(File arquivo) throws Exception {
        // LinkedHashMap keeps the file's order of orders. Pedido elements with the same code are
        // merged into one list in file order.
        Map<String, List<ExameResultado>> pedidos = new LinkedHashMap<>();
        Document doc = XMLUtil.analisarXML(arquivo);
        // Only direct children of the root element named Pedido are read; other elements are
        // ignored.
        for (Element pedido : XMLUtil.getElementosFilhos(doc.getDocumentElement())) {
            if (!pedido.getNodeName().equalsIgnoreCase(TAG_PEDIDO)) {
                continue;
            }
            // If CodigoPedidoApoio appears more than once, the last one wins.
            String codigo = "";
            List<ExameResultado> exames = new ArrayList<>();
            for (Element e : XMLUtil.getElementosFilhos(pedido)) {
                if (e.getNodeName().equalsIgnoreCase(ExportacaoParaSyslab.TAG_CODIGO_PEDIDO_APOIO)) {
                    codigo = e.getTextContent().trim();
                } else if (e.getNodeName().equalsIgnoreCase(TAG_EXAME)) {
                    exames.add(lerExame(e));
                }
            }
            // Orders with no code, or with no Exame elements, are dropped here, so an empty map
            // means nothing in the file can be imported.
            if (!Funcoes.textoVazio(codigo) && !exames.isEmpty()) {
                if (pedidos.containsKey(codigo)) {
                    pedidos.get(codigo).addAll(exames);
                } else {
                    pedidos.put(codigo, exames);
                }
            }
        }
        return pedidos;
    }

    /**
     * Reads one Exame element into mnemonics and a data map. Unknown child elements are ignored.
     */
    private static ExameResultado lerExame(Element exame) {
        ExameResultado ex = new ExameResultado();
        for (Element e : XMLUtil.getElementosFilhos(exame)) {
            String nome = e.getNodeName();
            if (nome.equalsIgnoreCase(ExportacaoParaSyslab.TAG_MNEMONICO_EXAME)) {
                ex.mnemonicoExame = e.getTextContent().trim();
            } else if (nome.equalsIgnoreCase(ExportacaoParaSyslab.TAG_MNEMONICO_MATERIAL)) {
                ex.mnemonicoMaterial = e.getTextContent().trim();
            } else if (nome.equalsIgnoreCase(TAG_UNIDADE)) {
                ex.dados.put(TAG_UNIDADE, e.getTextContent());
            } else if (nome.equalsIgnoreCase(TAG_TXT_REFERENCIA)) {
                ex.dados.put(TAG_TXT_REFERENCIA, e.getTextContent());
            } else if (nome.equalsIgnoreCase(CampoSyslab.TAG_CAMPO)) {
                // Example: a field with parametro "GLI" and resultado "98" stores dados["GLI"] =
                // "98". A field without a parameter is dropped, and one without resultado stores
                // "".
                String parametro = "";
                String resultado = "";
                for (Element c : XMLUtil.getElementosFilhos(e)) {
                    if (c.getNodeName().equalsIgnoreCase(CampoSyslab.TAG_PARAMETRO)) {
                        parametro = c.getTextContent().trim();
                    } else if (c.getNodeName().equalsIgnoreCase(TAG_RESULTADO)) {
                        resultado = c.getTextContent();
                    }
                }
                if (!Funcoes.textoVazio(parametro)) {
                    ex.dados.put(parametro, resultado);
                }
            }
        }
        return ex;
    }

    /**
     * Runs the status checks first. It then builds and validates the Resultado, saves it, exports
     * it, and finally updates the controls and branch copies, reporting the outcome at each exit.
     */
    private void importarExame(Registro reg, ExameResultado exResultado, Statement st, Statement st2, Statement st3, Statement st4) throws Exception {
        String filial = reg.getString("fil_codigo");
        String req = reg.getString("req_codigo");

        // Exams already in status L, C, I, E or O are only reported, never overwritten.
        if (exameLancado(reg)) {
            adicionarAoModeloRelatorio(reg, Situacao.JA_LANCADO);
            return;
        }
        // Any other non-empty status besides P is reported as having no material. An empty status
        // and P go on.
        if (!Funcoes.textoVazio(reg.getString("exr_situacao")) && !reg.getString("exr_situacao").equals("P")) {
            adicionarAoModeloRelatorio(reg, Situacao.SEM_MATERIAL);
            return;
        }

        // Resultado salvo parcialmente reaproveita a formatação já gravada
        boolean salvoParcial = reg.getString("exr_situacao").equals("P");
        // For P, FORMATACAO was filled by localizaExameRequisicao with the stored result and
        // method; otherwise localizarFormatacao looks the format up.
        Registro formatacao = salvoParcial ? (Registro) reg.getValor(FORMATACAO) : localizarFormatacao(reg);
        if (formatacao == null) {
            setTextoInformacoes("\nNão foi possível importar: " + req + "|" + reg.getString("exa_codigo") + " - Formatação não encontrada", false);
            return;
        }

        // Copies the file values so they stay unchanged; putAll then overwrites any key that the
        // requisition data also defines.
        Map<String, Object> dados = new HashMap<>(exResultado.dados);

        Map<Integer, String> resAnterior = ExameUtil.getResultadosAnteriores(filial, req, reg.getString("pac_codigo"), reg.getString("exa_codigo"), reg.getString("mco_codigo"), reg.getString("met_codigo"));
        dados.putAll(RecepcaoUtil.preencheHashDados(filial, req, reg.getString("exa_codigo"), reg.getString("mco_codigo")));

        Map<String, Map<String, String>> historicos = ExameUtil.getHistoricos(reg.getString("exa_codigo"), filial);
        // Falls back to the branch-wide histories when the by-code history for this exam is empty.
        if (!historicos.isEmpty() && historicos.get("historicoporcodigo").isEmpty()) {
            historicos = ExameUtil.getHistoricos(null, filial);
        }

        // An order setting of "C" passes 0 to Resultado; any other value passes 1.
        Resultado res = new Resultado(formatacao.getString(FORMATO), dados, resAnterior,
                ParametrosGerais.getOrdenarExamesAnteriores().equals("C") ? 0 : 1,
                historicos.get("historicoporcodigo"), historicos.get("historicopormnemonico"));
        res.atualizarComponentes();

        // A failed condition adds a report row and a message, and nothing is saved for this exam.
        if (!res.verificarCondicao()) {
            adicionarAoModeloRelatorio(reg, Situacao.CONDICAO_INSATISFEITA);
            setTextoInformacoes("\nNão foi possível importar: " + req + "|" + reg.getString("exa_codigo") + " - Condição insatisfeita", false);
            return;
        }

        boolean completo = true;
        // Only exams flagged exa_salvaparcial can end as P: an incomplete one saves the partial
        // result as P, and every other exam saves the full result as L.
        if (reg.getBoolean("exa_salvaparcial")) {
            completo = res.resultadoCompleto(true);
        }
        String novaSituacao = completo ? "L" : "P";
        String resultado = completo ? res.getResultado() : res.getResultadoParcial();

        // The change is recorded through gravaAlteracaoExameRequisicao before the exam row is
        // saved.
        Util.gravaAlteracaoExameRequisicao(st, req, reg.getString("exa_codigo"), reg.getString("mco_codigo"));

        boolean marcarConferido = false;
        // A validation result of 1 marks the exam as checked. A result of 2 leaves it unchecked
        // with no notice. Any other result reports unmet validation but still saves, so that exam
        // gets two report rows.
        if (conferirAutomatico && codigoUsuarioConferenciaAutomatica != null) {
            int verificacao = res.verificarValidacao();
            marcarConferido = (verificacao == 1);
            if (!marcarConferido && verificacao != 2) {
                adicionarAoModeloRelatorio(reg, Situacao.VALIDACAO_INSATISFEITA);
                setTextoInformacoes("\nO resultado não será conferido por não atender à condição de validação do exame: " + req + "|" + reg.getString("exa_codigo") + (!Funcoes.textoVazio(res.getMensagemValidacao()) ? " - " + res.getMensagemValidacao() : ""), false);
            }
        }

        // Compulsory and critical-result validation are evaluated for every save and passed to
        // salvarTabelaExameRequisicao as flags.
        boolean validacaoCompulsoria = res.verificarValidacaoCompulsoria() == 1;
        boolean validacaoResultadoCritico = res.verificarValidacaoResultadoCritico() == 1;

        salvarTabelaExameRequisicao(st, st2, this, resultado, novaSituacao, formatacao.getString("met_codigo"), reg, reg, marcarConferido, codigoUsuarioConferenciaAutomatica, validacaoCompulsoria, validacaoResultadoCritico, null);

        // Web export runs only when the branch exports to a web base, and the PDF is sent only
        // when the branch's PDF setting is on.
        if (exportarBaseWeb(filial)) {
            Map mapa = ResultadosUtil.geraResultadoParaWeb(st2, st3, st4, filial, req, reg.getString("exa_codigo"), reg.getString("mco_codigo"), resultado, false);
            exportarParaWeb(st, getCodigoBaseWeb(filial), novaSituacao, reg, mapa, resultado, formatacao.getString(FORMATO_TEXTO));
            if (ExportaWeb.isGerarPdfResultado(st2, filial)) {
                ExportaWeb.enviarResultadoPDF(st2, filial, req, getCodigoBaseWeb(filial));
            }
        }

        // Example: a complete, checked result gives CONFERIDO; complete but unchecked gives
        // LANCADO; incomplete gives LANCADO_PARCIALMENTE.
        Situacao situacao = completo ? (marcarConferido ? Situacao.CONFERIDO : Situacao.LANCADO) : Situacao.LANCADO_PARCIALMENTE;
        adicionarAoModeloRelatorio(reg, situacao);

        // The previous result used for the controls is taken at the collection date when that
        // setting is on, otherwise at the current date.
        Date dataColeta = ParametrosGerais.getDataAnterioresUsandoColeta() ? reg.getDate("exr_datamaterial") : new Date();
        atualizarTabelaExamesControle(st, reg, res.getResultadoAnterior(dataColeta, dataColeta));
        ExportaWeb.atualizaPaginaOrdemExameWeb(st, filial, req, Variaveis.codigoBaseWeb);
        ExportaFiliais.gravaRequisicao(reg.getInt("fil_codigo"), reg.getInt("req_codigo"), reg.getString("exa_codigo"), reg.getInt("mco_codigo"), "U", "U", st2);
        DBUtil.setExameSituacaoInterfaceamento(st, filial, req, reg.getString("exa_codigo"), reg.getString("mco_codigo"), 8);

        setTextoInformacoes("\nResultado recebido para: " + req + "|" + reg.getString("exa_codigo") + " - " + situacao.descricao, false);
    }

    /**
     * Procura, na requisição e nas suas multiguias, o exame cujo relacionamento com este laboratório
     * tem o MnemonicoExame (e o MnemonicoMaterial, quando vier) do arquivo.
     */
    private Registro localizaExameRequisicao(String filial, String requisicao, ExameResultado exame, Statement st) throws SQLException {
        // An exam without a mnemonic cannot be matched, so no query is run.
        if (Funcoes.textoVazio(exame.mnemonicoExame)) {
            return null;
        }
        // The requisition's multi-guide codes, each bound to one placeholder in the IN list below.
        Integer[] multiguias = RecepcaoUtil.verificaMultiGuias(st, filial, requisicao, true);

        StringBuilder sql = new StringBuilder("select \n");
        sql.append("  a.fil_codigo, a.req_codigo, a.des_codigo, a.con_codigo, a.pac_codigo, a.req_idade, a.req_anomes, \n");
        sql.append("  b.exa_codigo, b.mco_codigo, b.exr_situacao, pegaResultadoExame(b.fil_codigo, b.req_codigo, b.exa_codigo, b.mco_codigo) as exr_resultado, f.met_codigo, \n");
        sql.append("  c.pac_idade, c.pac_anomes, b.exr_datamaterial, \n");
        sql.append("  d.exa_salvaparcial, f.ele_xmllabexterno, a.req_xmlagendamentoids as xmlAgendamentoIDS, a.req_integracaohospital, \n");
        sql.append("  a.req_guia as req_guia, b.exr_solicitadotiss as exr_solicitadotiss, b.exr_codautorizacao as exr_codautorizacao \n");
        sql.append("from requisicao a \n");
        sql.append("join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo \n");
        sql.append("left join paciente c on a.fil_codigo = c.fil_codigo and a.pac_codigo = c.pac_codigo \n");
        sql.append("left join exames d on b.fil_codigo = d.fil_codigo and b.exa_codigo = d.exa_codigo \n");
        // The inner join limits rows to exams related to this lab; rows with an empty or null
        // relationship XML are filtered out below.
        sql.append("join examematcoletalabexterno f on b.fil_codigo = f.fil_codigo and b.exa_codigo = f.exa_codigo and b.mco_codigo = f.mco_codigo and f.lae_codigo = ? \n");
        sql.append("where a.fil_codigo = ? and a.req_codigo in (");
        for (int i = 0; i < multiguias.length; i++) {
            sql.append(i > 0 ? ", ?" : "?");
        }
        sql.append(") and a.req_excluida = false and b.exr_excluido = false ");
        sql.append("  and f.ele_xmllabexterno <> '' and f.ele_xmllabexterno is not null ");

        // Try-with-resources closes the statement, which per JDBC also closes its result set.
        try (PreparedStatement ps = st.getConnection().prepareStatement(sql.toString())) {
            int p = 1;
            ps.setInt(p++, codigoLabExterno);
            ps.setInt(p++, Integer.parseInt(filial));
            for (Integer guia : multiguias) {
                ps.setInt(p++, guia);
            }
            ResultSet res = ps.executeQuery();
            // The query has no ORDER BY, so when several rows match, which one is returned depends
            // on the database.
            while (res.next()) {
                String xml = res.getString("ele_xmllabexterno");
                String codigoSyslab = StringUtil.getValor(xml, ExameSyslab.TAG_CODIGO_EXAME).trim();
                String materialSyslab = StringUtil.getValor(xml, ExameSyslab.TAG_MATERIAL).trim();
                // Codes are compared case-insensitively, and the material is compared only when
                // the file gave one.
                if (codigoSyslab.equalsIgnoreCase(exame.mnemonicoExame)
                        && (Funcoes.textoVazio(exame.mnemonicoMaterial) || materialSyslab.equalsIgnoreCase(exame.mnemonicoMaterial))) {
                    Registro reg = new Registro(res);
                    // Attaches the layout code, and a format record holding the stored result and
                    // method, which importarExame reads for partially saved exams.
                    reg.setValor(CODIGO_LAYOUT, ExameUtil.getCodigoLayout(reg.getString("fil_codigo"), res.getString("con_codigo"), res.getString("des_codigo")));
                    Registro formatacao = new Registro();
                    formatacao.setValor(FORMATO, reg.getValor("exr_resultado"));
                    formatacao.setValor("met_codigo", reg.getValor("met_codigo"));
                    reg.setValor(FORMATACAO, formatacao);
                    return reg;
                }
            }
        }
        return null;
    }

    private boolean exameLancado(Registro reg) {
        String sit = reg.getString("exr_situacao");
        // Statuses that count as already launched; importarExame skips exams in any of them.
        return sit.equals("L") || sit.equals("C") || sit.equals("I") || sit.equals("E") || sit.equals("O");
    }

    private void adicionarAoModeloRelatorio(Registro reg, Situacao situacao) {
        RelatorioImportacaoResultadoUtil.adicionarAoModeloRelatorio(this, codigoLabExterno, modeloRelatorio, reg.getString("fil_codigo"), reg.getString("req_codigo"), reg.getString("exa_codigo"), reg.getInt("mco_codigo"), situacao.descricao);
    }

    @Override
    protected void importarResultadoWs() {
    }

    public static long getModuloAcesso() {
        return 904000201;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Clicks on the print button print the report model; every other event goes to the base
        // class.
        if (e.getSource() == buttonImprimir) {
            RelatorioImportacaoResultadoUtil.imprimirRelatorio(this, modeloRelatorio);
        } else {
            super.actionPerformed(e);
        }
    }
}
