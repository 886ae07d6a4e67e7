/*
 * Pulls finished exam results from a support laboratory's remote service and records them in the
 * local exam tables. importarResultado reads the lab's configuration and checks the web link, the
 * remote server, the client and the agreement. It then passes a WSCliente and an access key to
 * importarExameRequisicao, which lists pending exams, fetches each result, saves it and
 * acknowledges it on the server. For concluded exams it also adds report rows and queues web,
 * branch, SMS, e-mail, push and WhatsApp exports. The static modelo table is shared by every
 * instance, is cleared on construction and at the start of each import, and is read by the print
 * button.
 */
package evtevex.laboratorio.util.parsers.evtevex.ws;

import evtevex.apoio.servidorws.Apoiado;
import evtevex.apoio.servidorws.WSCliente;
import evtevex.apoio.servidorws.parametroset.ParametroSet;
import evtevex.apoio.util.Util;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.exportacao.thread.ExportaSMS;
import evtevex.laboratorio.exportacao.thread.ExportaWeb;
import evtevex.laboratorio.relatorios.apoio.RelatorioSituacaoLote;
import evtevex.laboratorio.relatorios.util.RelatorioUtil;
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
import evtevex.laboratorio.util.parsers.evtevex.ConfiguradorProtocoloEvtevex;
import evtevex.model.vo.cadastro.auxiliares.FilialVOAux;
import evtevex.service.cadastro.FilialService;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Imports results from a support lab speaking the Evtevex protocol through WSCliente. It writes them
 * into examerequisicao, fills the shared report model, and queues web, branch and notification
 * exports.
 */
public class ImportacaoResultadoEvtevex extends AbstractImportadorResultadoLabExterno {

    /**
     * Key of the labexterno row for the default branch. buscaDadosXML uses it to load the
     * configuration, and the per-exam query uses it to keep only this lab's exam mappings.
     */
    private int codigoLabExterno;
    /**
     * Filled from lae_conferirautomatico by buscaDadosXML. When true and a result text exists, the
     * result may be saved as conferred with situation C, and the notification logs are queued if a
     * conference user is also set.
     */
    private boolean conferirAutomatico = false;
    /**
     * Stays null unless usr_codconferir is neither SQL null nor blank text. A null value disables
     * every notification block in importarExameRequisicao even when conferirAutomatico is true.
     */
    private String codigoUsuarioConferenciaAutomatica = null;
    /**
     * Static, so all importer windows share one table whose columns are
     * RelatorioSituacaoLote.campos. Building a second instance clears the rows gathered by the
     * first. adicionaExameRetorno appends one line for each lot row it matches.
     */
    private static ModeloGridTable modelo = new ModeloGridTable(RelatorioSituacaoLote.campos);
    /**
     * Enabled at the end of importarResultado only when modelo holds rows. actionPerformed
     * recognises its clicks by comparing the event source with this field.
     */
    private JButton buttonImprimir = ComponenteFactory.novoJButton("Imprimir", 'I', this, null, null, false);

    /**
     * The right-aligned FlowLayout panel handed to the superclass comes back through
     * getPanelAdicional, which is where the print button is placed.
     */
    public ImportacaoResultadoEvtevex(int codigoLabExterno) {
        super("Importação de Exames", "Importação de exames utilizando o protocolo Evtevex", codigoLabExterno, Protocolo.Evtevex, new JPanel(new FlowLayout(FlowLayout.RIGHT)));
        this.codigoLabExterno = codigoLabExterno;
        modelo.clear();
        getPanelAdicional().add(buttonImprimir);
    }

    /**
     * Static, so it can be read without building an importer; it always returns the same constant.
     */
    public static long getModuloAcesso() {
        return 904000201;
    }

    /**
     * Reads the configuration XML and the two auto-conference columns for the default branch and
     * the given lab. It returns null when no row matches, and in that case both auto-conference
     * fields keep their previous values.
     */
    private Registro buscaDadosXML(int codigo) throws Exception {
        Registro retorno = null;
        Statement st = Conexao.getStatement();
        // The SQL is built by concatenation; both values are numeric, since codigo is an int and
        // filialPadrao is the configured default branch.
        StringBuilder buf = new StringBuilder("select lae_configuracao, lae_conferirautomatico, usr_codconferir from labexterno where fil_codigo = ");
        buf.append(Variaveis.filialPadrao).append(" and lae_codigo = ").append(codigo);

        ResultSet rs = Conexao.executeQuery(st, buf);
        if (rs.next()) {
            retorno = ConfiguradorProtocoloEvtevex.xmlToRegistro(rs.getString("lae_configuracao"));
            conferirAutomatico = rs.getBoolean("lae_conferirautomatico");
            // Treats both a database null and an empty or blank string as "no conference user".
            codigoUsuarioConferenciaAutomatica = (!DBUtil.campoNull(rs.getString("usr_codconferir")) && !Funcoes.textoVazio(rs.getString("usr_codconferir"))) ? rs.getString("usr_codconferir") : null;
        }
        return retorno;
    }

    @Override
    protected void importarResultado() {
        // Returns without any message or status text when this branch check fails, so the previous
        // report rows stay in modelo.
        if (!Funcoes.permiteConferirGerarPdf(Variaveis.filialPadrao)) {
            return;
        }
        // Cleared before any network step so that printing after this run shows only exams
        // imported now.
        modelo.clear();
        setTextoInformacoes("Aguarde... Conectando ao servidor do laboratório de apoio");

        // Reassigned only when importarExameRequisicao returns normally. If that method throws,
        // the error detail built in the catch block lists no lines.
        ArrayList<String> importados = new ArrayList<String>();
        String requisicao = "";

        try {
            Registro registro = buscaDadosXML(codigoLabExterno);
            // servidorRMI and portaServidor come from the stored XML. A non-numeric port makes
            // Integer.parseInt throw, which lands in the generic catch below.
            if (!Funcoes.testaConexaoWeb(registro.getString("servidorRMI"), Integer.parseInt(registro.getString("portaServidor")))) {
                Funcoes.mensagem(this, "Conexão  com a web não encontrada", JOptionPane.INFORMATION_MESSAGE);
                setTextoInformacoes("Conexão com a web não encontrada");
                return;
            }

            // Each of the four checks that follow shows a dialog, writes the same text to the
            // information area, and returns before any data is read.
            WSCliente ws = new WSCliente(registro.getString("servidorRMI"), Integer.parseInt(registro.getString("portaServidor")));
            if (!ws.isServidorOk()) {
                Funcoes.mensagem(this, "O servidor remoto não está ativado, tente novamente mais tarde", JOptionPane.INFORMATION_MESSAGE);
                setTextoInformacoes("O servidor remoto não está ativado, tente novamente mais tarde");
                return;
            }
            // The client and agreement checks are both made against filialSelecionada from the
            // configuration, not against the local default branch.
            if (!ImportacaoEvtevex.validaCliente(ws, registro.getString("filialSelecionada"), registro.getString("codigoCliente"))) {
                Funcoes.mensagem(this, "O servidor remoto não autenticou sua conexão.\nEntre em contato com o laboratório de apoio.", JOptionPane.INFORMATION_MESSAGE);
                setTextoInformacoes("O servidor remoto não autenticou sua conexão. Entre em contato com o laboratório de apoio");
                return;
            }
            if (!ImportacaoEvtevex.validaConvenio(ws, registro.getString("filialSelecionada"), registro.getString("codigoConvenio"))) {
                Funcoes.mensagem(this, "O convênio informado não está autorizado a receber dados do servidor de apoio.\nEntre em contato com o laboratório de apoio.", JOptionPane.INFORMATION_MESSAGE);
                setTextoInformacoes("O convênio informado não está autorizado a receber dados do servidor de apoio. Entre em contato com o laboratório de apoio.");
                return;
            }

            setTextoInformacoes("Recebendo resultados...");
            // The key from Apoiado combines the configured branch, the local default branch type
            // and the agreement code. Every later call to the remote service sends it.
            Apoiado apoiado = new Apoiado(Integer.parseInt(registro.getString("filialSelecionada")), Variaveis.tipoFilialPadrao, Integer.parseInt(registro.getString("codigoConvenio")));
            String chave = apoiado.getChave();
            Conexao.getStatement();
            // The returned lines are the formatted "|branch|requisition|exam (material)|" strings
            // built by adicionaExameRetorno, already free of duplicates.
            importados = importarExameRequisicao(ws, chave);
            // Runs only when the import returns normally; the catch block calls Conexao.anulaSQL
            // instead.
            Conexao.arquivaSQL();

            // The summary box is 58 characters wide inside its borders. This matches the row
            // layout: 6 for the branch, 1 separator, 10 for the requisition, 1 separator and 40
            // for the exam, and 6+1+10+1+40 = 58.
            if (importados.size() > 0) {
                setTextoInformacoes("\n\n+" + Funcoes.preencheVazio("", "-", 58, Funcoes.ESQUERDA) + "+", false);
                setTextoInformacoes("\n|" + Funcoes.preencheVazio("Resultados recebidos", 58, Funcoes.DIREITA) + "|", false);
                setTextoInformacoes("\n|Filial|Requisição|" + Funcoes.preencheVazio("Exame", 40, Funcoes.DIREITA) + "|", false);
                setTextoInformacoes("\n+" + Funcoes.preencheVazio("", "-", 58, Funcoes.ESQUERDA) + "+", false);

                for (String s : importados) {
                    setTextoInformacoes("\n" + s, false);
                }

                setTextoInformacoes("\n+" + Funcoes.preencheVazio("", "-", 58, Funcoes.ESQUERDA) + "+", false);
            }
            setTextoInformacoes("\nImportação finalizada", false);
            // This can differ from importados.size(): a line is listed even when its lot query
            // finds no row, and a requisition with several lot rows adds several table rows.
            buttonImprimir.setEnabled(modelo.getRowCount() > 0);
        } catch (Exception e) {
            // A failure while undoing is swallowed so that the original exception is the one shown
            // to the user.
            try {
                Conexao.anulaSQL();
            } catch (Exception f) {
            }
            String lista = "";
            if (importados != null) {
                for (String s : importados) {
                    lista += s;
                }
            }
            // The context text joins the imported lines with no separator between them and ends
            // with the requisicao variable.
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoEvtevex (139) \n" + lista + "\n" + requisicao);
        }
        // Asks the JVM for a collection after every run, whether it succeeded or failed.
        System.gc();
    }

    /**
     * Adds one display line to retorno, skipping duplicates, and loads the matching lot, patient,
     * exam and lab data into the shared modelo. The composite requisition code is split with
     * getFilialRequisicao, and the requisition part is reparsed as an int so its leading zeros are
     * dropped before padding.
     */
    private static void adicionaExameRetorno(Statement st, ArrayList<String> retorno, String requisicao, String exame, String material) throws Exception {

        String filial = getFilialRequisicao(requisicao)[0];
        String codigoRequisicao = getFilialRequisicao(requisicao)[1];

        StringBuilder exameRequisicao = new StringBuilder("|");
        exameRequisicao.append(Funcoes.preencheVazio(filial, 6, Funcoes.ESQUERDA)).append("|");
        // Integer.parseInt removes leading zeros, so a requisition part "000145" is shown as "145"
        // padded to width 10. A value too large for an int throws.
        exameRequisicao.append(Funcoes.preencheVazio(String.valueOf(Integer.parseInt(codigoRequisicao)), 10, Funcoes.ESQUERDA)).append("|");
        exameRequisicao.append(Funcoes.preencheVazio(exame + " (" + material + ")", 40, Funcoes.DIREITA)).append("|");

        // The same exam and material of the same requisition is listed once per run, even if the
        // server sends it twice. The query below still runs again for each call.
        if (!retorno.contains(exameRequisicao.toString())) {
            retorno.add(exameRequisicao.toString());
        }
        StringBuilder buf = new StringBuilder();
        if (filial.equals(Funcoes.preencheZero(0, ParametrosGerais.getDigitosTuboFilial()))) {
            filial = Variaveis.filialPadrao;
        }

        // Each alias matches a name in RelatorioSituacaoLote.campos so the loop below can copy
        // columns by name. The empty-string columns reserve slots whose values are computed in
        // Java.
        buf.append("select a.req_codigoapoiado as codigoRequisicaoApoio,  a.req_codigo as codigoRequisicao, '' as codigoFilialCodigoRequisicao, ");
        buf.append("paciente.pac_nome as nomePaciente, a.req_idade as idadePaciente, a.req_anomes as anoMesPaciente, ");
        buf.append("c.exa_codigo as codigoExame, c.exa_descricao as descricaoExame,  ");
        buf.append("paciente.pac_datanasc as dataNascimentoPaciente, paciente.pac_sexo as sexoPaciente, ");
        buf.append("a.med_conselho as conselhoMedico, a.med_crm as crmMedico, a.med_uf as ufMedico, medico.med_nome as nomeMedico, ");
        buf.append("a.req_obs as observacaoRequisicao, a.req_hora as horaRequisicao, ");
        buf.append("coletado.mco_codigo as codigoMaterialColetado, coletado.mco_descricao as descricaoMaterialColetado, ");
        buf.append("coletado.mco_abreviatura as abreviaturaMaterialColetado, exr.exr_situacao as situacaoExame, ");
        buf.append("l.lex_codigo as codigoLote, l.lex_datahora as dataLote,  ");
        buf.append("d.lae_codigo as codigoLabExterno, labexterno.lae_descricao as descricaoLabExterno, labexterno.lae_protocolo as protocoloLabExterno, ");
        buf.append("ele.ele_xmllabexterno as codigoExameLaboratorioApoio, '' as descricaoExameLaboratorioApoio, ");
        buf.append("a.req_data as dataRequisicao, a.fil_codigo as codigoFilial, lote.fil_codigo as codigoFilialLote, fil.fil_descricao as descricaoFilial, ");
        buf.append("rle.rle_codigo as codigoCip, ");
        buf.append(" '' as posicaoOrdenacao, ");
        buf.append(" errecip.ere_codigoapoiado as etiquetaExternaExame ");
        buf.append("from loteexternorequisicao lote ");
        buf.append("left join loteexterno l on lote.fil_codigo = l.fil_codigo and lote.lex_codigo = l.lex_codigo and lote.lae_codigo = l.lae_codigo ");
        // Requisition, lot-exam and lab joins use lote.fil_kodigo, while the lot header join uses
        // lote.fil_codigo, so the two branch columns of a lot row are matched to different tables.
        buf.append("left join requisicao a on lote.fil_kodigo = a.fil_codigo and lote.req_codigo = a.req_codigo ");
        buf.append("join loteexternoexamerequisicao b on lote.fil_kodigo = b.fil_kodigo and lote.req_codigo = b.req_codigo and lote.lex_codigo = b.lex_codigo and lote.lae_codigo = b.lae_codigo ");
        buf.append("left join  loteexternoexamerequisicaorecip  lerrecip ON b.fil_codigo = lerrecip.fil_codigo AND b.fil_kodigo = lerrecip.fil_kodigo AND b.req_codigo = lerrecip.req_codigo AND b.lex_codigo = lerrecip.lex_codigo AND b.lae_codigo = lerrecip.lae_codigo AND b.exa_codigo = lerrecip.exa_codigo AND b.mco_codigo = lerrecip.mco_codigo ");
        buf.append("left join  examerequisicaorecipiente errecip on lerrecip.fil_kodigo = errecip.fil_codigo and lerrecip.req_codigo = errecip.req_codigo and lerrecip.exa_codigo = errecip.exa_codigo and lerrecip.mco_codigo = errecip.mco_codigo and lerrecip.rec_codigo = errecip.rec_kodigo ");
        buf.append("join examerequisicao exr on b.fil_kodigo = exr.fil_codigo and b.req_codigo = exr.req_codigo and b.exa_codigo = exr.exa_codigo and b.mco_codigo = exr.mco_codigo ");
        buf.append("join paciente on a.fil_codigo = paciente.fil_codigo and a.pac_codigo = paciente.pac_codigo ");
        buf.append("left join exames c on b.fil_codigo = c.fil_codigo and b.exa_codigo = c.exa_codigo ");
        buf.append("left join examematcoleta d on b.fil_codigo = d.fil_codigo and b.exa_codigo = d.exa_codigo and b.mco_codigo = d.mco_codigo ");
        buf.append("left join materialcoleta coletado on d.fil_codigo = coletado.fil_codigo and d.mco_codigo = coletado.mco_codigo ");
        buf.append("left join medico on a.fil_codigo = medico.fil_codigo and a.med_conselho = medico.med_conselho and a.med_crm = medico.med_crm and a.med_uf = medico.med_uf ");
        buf.append("left join labexterno on lote.fil_kodigo = labexterno.fil_codigo and lote.lae_codigo = labexterno.lae_codigo ");
        buf.append("left join filiais_postocoleta fil on lote.fil_kodigo = fil.fil_codigo ");
        buf.append("left join requisicaolabexterno rle on lote.fil_kodigo = rle.fil_codigo and lote.req_codigo = rle.req_codigo and lote.lae_codigo = rle.lae_codigo ");
        buf.append("left join examematcoletalabexterno ele on d.fil_codigo = ele.fil_codigo and d.exa_codigo = ele.exa_codigo and d.mco_codigo = ele.mco_codigo and b.lae_codigo = ele.lae_codigo ");
        // Branch, requisition and material are appended as raw text. Only the exam code is placed
        // in quotes, and its single quotes are doubled to keep the literal valid.
        buf.append("where lote.fil_kodigo = ").append(filial);
        buf.append(" and lote.req_codigo = ").append(codigoRequisicao);
        buf.append(" and b.exa_codigo = '").append(exame.replace("'", "''")).append("' ");
        buf.append(" and b.mco_codigo = ").append(material);
        buf.append(" and a.req_excluida = false and exr.exr_excluido = false ");
        // Only exams with a non-empty lab-specific XML mapping produce report rows, so an exam
        // without one is listed in the text summary but missing from the printed report.
        buf.append(" and ele.ele_xmllabexterno is not null and ele.ele_xmllabexterno <> '' ");
        buf.append(" order by a.req_codigo ");

        ResultSet rs = Conexao.executeQuery(st, buf);
        // Each result row becomes one model line. When no row matches, nothing is added and the
        // method ends quietly.
        if (rs.next()) {
            do {
                Object[] o = new Object[RelatorioSituacaoLote.campos.length];
                for (int i = 0; i < RelatorioSituacaoLote.campos.length; i++) {
                    // A field missing from the result set keeps the array's default null in its
                    // slot.
                    if (RelatorioUtil.possuiColuna(rs, RelatorioSituacaoLote.campos[i]) >= 0) {
                        if (RelatorioSituacaoLote.campos[i].equalsIgnoreCase("codigoLoteLabApoio")) {
                            // The report's lot code comes from codigoLote, zero-padded by
                            // Funcoes.preencheZero to width 6.
                            o[i] = Funcoes.preencheZero(rs.getString("codigoLote"), 6);
                        } else if (RelatorioSituacaoLote.campos[i].equalsIgnoreCase("anoMesPaciente")) {
                            o[i] = Tipos.tipoIdade(rs.getString(RelatorioSituacaoLote.campos[i]));
                        } else if (RelatorioSituacaoLote.campos[i].equalsIgnoreCase("sexoPaciente")) {
                            o[i] = Tipos.tipoSexo(rs.getString(RelatorioSituacaoLote.campos[i]));
                        } else if (RelatorioSituacaoLote.campos[i].equalsIgnoreCase("situacaoExame")) {
                            o[i] = Tipos.tipoSituacaoExame(rs.getString(RelatorioSituacaoLote.campos[i]));
                        } else if (RelatorioSituacaoLote.campos[i].equalsIgnoreCase("codigoExameLaboratorioApoio")) {
                            String xml = rs.getString("codigoExameLaboratorioApoio");
                            o[i] = "";
                            // The protocol is read per row from the lab record. An unknown
                            // protocol leaves the cell as an empty string instead of null.
                            Protocolo p = Protocolo.getProtocolo(rs.getString("protocoloLabExterno"));
                            if (p != null) {
                                o[i] = FabricaConfigurador.getCodigoIdentExameLabExternoSelecionado(p, rs.getString("codigoLabExterno"), xml);
                            }
                        } else if (RelatorioSituacaoLote.campos[i].equalsIgnoreCase("descricaoExameLaboratorioApoio")) {
                            String xml = rs.getString("codigoExameLaboratorioApoio");
                            o[i] = "";
                            Protocolo p = Protocolo.getProtocolo(rs.getString("protocoloLabExterno"));
                            if (p != null) {
                                o[i] = FabricaConfigurador.getDescricaoExameSelecionado(p, rs.getString("codigoLabExterno"), xml);
                            }
                        } else if (RelatorioSituacaoLote.campos[i].equals("codigoFilialCodigoRequisicao")) {
                            // Joins the branch and the requisition, each padded to its configured
                            // tube width, into one composite code like the one getFilialRequisicao
                            // splits.
                            o[i] = Funcoes.preencheZero(rs.getInt("codigoFilial"), ParametrosGerais.getDigitosTuboFilial()) + Funcoes.preencheZero(rs.getInt("codigoRequisicao"), ParametrosGerais.getDigitosTuboRequisicao());
                        } else {
                            o[i] = rs.getObject(RelatorioSituacaoLote.campos[i]);
                        }
                    }
                }
                modelo.addLine(o);
            } while (rs.next());
        }
    }

    /**
     * Does nothing unless Variaveis.exportarWebFilial is set. It queues a web export of one exam's
     * result, replaces that exam's images on the web side, and refreshes PDF and page data for the
     * requisition.
     */
    private static void exportaExameRequisicaoWeb(Statement st, Statement st2, Statement st3, String requisicao, String exame, String material, String resultado, String situacao, String assinatura, String nomeAssinatura, String operacao) throws Exception {
        if (Variaveis.exportarWebFilial) {
            FilialVOAux filVO = null;
            String codigoBase = null;

            FilialService filService = new FilialService();
            // A branch grouping takes priority. The export-base lookup is tried only when no
            // grouping VO was loaded, and codigoBase stays null if neither loads.
            filVO = filService.contemAgrupamento(st, getFilialRequisicao(requisicao)[0]);

            if (Funcoes.carregouVO(filVO)) {
                codigoBase = filVO.getTipoBase();
            } else {
                filVO = filService.getDadosExportaBaseWeb(st, getFilialRequisicao(requisicao)[0]);
                if (Funcoes.carregouVO(filVO)) {
                    codigoBase = filVO.getTipoBase();
                }
            }

            boolean resultadoPdf = ExportaWeb.isGerarPdfResultado(st, getFilialRequisicao(requisicao)[0]);

            // A flat name/value array: even indexes hold column names and odd indexes hold values.
            // Counting the pairs codigoBase (0,1) through resultadoExameRequisicao (14,15) puts
            // the result value at index 15, which is set below. The final null pair closes the
            // list.
            String[] comandoExameRequisicao = new String[]{"codigoBase",
                codigoBase,
                "codigoRequisicao", formataCodigoRequisicao(getFilialRequisicao(requisicao)[0], getFilialRequisicao(requisicao)[1], st),
                "codigoExameRequisicao", exame,
                "materialExameRequisicao", material,
                "situacaoExameRequisicao", situacao,
                "assinaturaExameRequisicao", assinatura,
                "nomeAssinaturaExameRequisicao", nomeAssinatura,
                "resultadoExameRequisicao", "",
                "dataEnvioExameRequisicao", "current_timestamp",
                null, null};
            String rst = "";

            Map map = null;
            // The HTML-style laudo is rendered only when the branch does not publish PDFs and the
            // result text is non-empty. A missing "laudo" entry becomes an empty string.
            if (!resultadoPdf && !Funcoes.textoVazio(resultado)) {
                map = ResultadosUtil.geraResultadoParaWeb(st, st2, st3, getFilialRequisicao(requisicao)[0], getFilialRequisicao(requisicao)[1], exame, material, resultado, false);
                rst = map != null && map.get("laudo") != null ? (String) map.get("laudo") : "";
            }
            // In PDF mode the result column is always sent empty, because the content is delivered
            // by enviarResultadoPDF instead.
            comandoExameRequisicao[15] = resultadoPdf ? "" : rst;

            String tipoOperacao = operacao;

            // The operation code comes from the caller; importarExameRequisicao always passes "A".
            DBUtil.insereExportaWeb(st, getFilialRequisicao(requisicao)[0], "requisicaoexame", tipoOperacao, "", true, true, comandoExameRequisicao);

            Map<Integer, String> imagens = null;
            String[] comandoExcluiImagens = new String[]{"codigoBase",
                codigoBase,
                "codigoRequisicao", formataCodigoRequisicao(getFilialRequisicao(requisicao)[0], getFilialRequisicao(requisicao)[1], st),
                "codigoExameRequisicao", exame,
                "materialExameRequisicao", material};

            // A delete for all of the exam's images is queued first, so after the inserts below
            // the web copy holds only the current image set.
            DBUtil.insereExportaWeb(st, "requisicaoexameimagem", "D", comandoExcluiImagens);

            // map is null in PDF mode or when the result text is empty, and then no image inserts
            // are queued after the delete.
            if (map != null && !(imagens = (Map) map.get("imagens")).isEmpty()) {
                String[] comandoInserirImagens = new String[]{"codigoBase",
                    null,
                    "codigoRequisicao",
                    null,
                    "codigoExameRequisicao",
                    null,
                    "materialExameRequisicao",
                    null,
                    "codigoImagemExame",
                    null,
                    "imagemExame",
                    null};

                // One insert is queued per image key. The same array is reused, and every value
                // slot is rewritten before each call.
                for (Integer i : imagens.keySet()) {
                    comandoInserirImagens[1] = codigoBase;
                    comandoInserirImagens[3] = formataCodigoRequisicao(getFilialRequisicao(requisicao)[0], getFilialRequisicao(requisicao)[1], st);
                    comandoInserirImagens[5] = exame;
                    comandoInserirImagens[7] = material;
                    comandoInserirImagens[9] = i.toString();
                    comandoInserirImagens[11] = imagens.get(i);
                    DBUtil.insereExportaWeb(st, "requisicaoexameimagem", "I", comandoInserirImagens);
                }
            }
            // Runs the same PDF test as resultadoPdf above, here on the String.valueOf form of the
            // branch.
            if (ExportaWeb.isGerarPdfResultado(st, String.valueOf(getFilialRequisicao(requisicao)[0]))) {
                ExportaWeb.enviarResultadoPDF(st, getFilialRequisicao(requisicao)[0], getFilialRequisicao(requisicao)[1], codigoBase);
            }
            // Queued on every export, whether the result went as text or as PDF.
            ExportaWeb.atualizaPaginaOrdemExameWeb(st, String.valueOf(getFilialRequisicao(requisicao)[0]), getFilialRequisicao(requisicao)[1], codigoBase);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only the print button is handled here; every other event goes to the superclass, which
        // owns the remaining controls.
        if (e.getSource() == buttonImprimir) {
            RelatorioImportacaoResultadoUtil.imprimirRelatorio(this, modelo);
        } else {
            super.actionPerformed(e);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    //
    // métodos implementando o protocolo EVTEVEX
    //
    // método para informar ao servidor que o resultado do exame foi importado
    //
    private boolean setResultadoImportado(WSCliente ws, String chave, String epa_codigo) throws RemoteException {
        // The key is rebuilt through Apoiado before sending. The method returns the server's OK
        // flag, which callers may ignore.
        ParametroSet paramRetorno;
        ParametroSet param = new ParametroSet();
        Apoiado apoiado = new Apoiado(chave);
        param.setString("chave", apoiado.getChave());
        param.setString("epa_codigo", epa_codigo);
        paramRetorno = ws.executaAcao("setResultadoImportado", param);
        return (paramRetorno.getBoolean("OK"));
    }

    //
    // método para obter lista de exames prontos para importação
    //
    private void getExamesRequisicao(WSCliente ws, String chave, List<ExameRequisicao> examesReq, List<ExameRequisicaoId> examesReqExcluir) throws RemoteException {
        ParametroSet paramRetorno;
        ParametroSet param = new ParametroSet();
        Apoiado apoiado = new Apoiado(chave);
        param.setString("chave", apoiado.getChave());
        param.setBoolean("resultado", true);
        paramRetorno = ws.executaAcao("getExamesRequisicao", param);
        if (examesReq != null && paramRetorno.getListParam("exames") != null) {
            for (ParametroSet exParam : paramRetorno.getListParam("exames")) {
                String requisicao = exParam.getString("requisicao");
                // When the text form of the requisition is empty, the numeric form is used if it
                // is positive; otherwise the requisition stays empty and the main loop skips it.
                if (Funcoes.textoVazio(requisicao) && exParam.getLong("requisicao") > 0) {
                    requisicao = String.valueOf(exParam.getLong("requisicao"));
                }
                // The id holds exameOrigem and materialOrigem, the local codes used to find the
                // examerequisicao row. The exame and material fields stored below through
                // setExameOrigem and setMaterialOrigem are the ones sent back in
                // getResultadoExame.
                ExameRequisicaoId id = new ExameRequisicaoId(requisicao, exParam.getString("exameOrigem"), exParam.getInt("materialOrigem"));
                ExameRequisicao ex = new ExameRequisicao(id);
                ex.setCodigoRequisicaoServidor(exParam.getLong("requisicaoServidor"));
                ex.setSituacao(exParam.getString("situacao"));
                ex.setDataMaterial(exParam.getDate("dataMaterial"));
                ex.setDataDigitacao(exParam.getDate("dataDigitacao"));
                ex.setDataAssinatura(exParam.getDate("dataAssinatura"));
                ex.setDataEntregaPrevista(exParam.getDate("dataEntregaPrevista"));
                ex.setResposta(exParam.getString("resposta"));
                ex.setMetodo(exParam.getInt("metodo"));
                ex.setUsuarioAssinatura(exParam.getString("usuarioAssinatura"));
                ex.setMaterialDescricao(exParam.getString("materialDescricao"));
                ex.setObservacao(exParam.getString("observacao"));
                ex.setDataCortesia(exParam.getDate("dataCortesia"));
                ex.setUsuarioCortesia(exParam.getString("usuarioCortesia"));
                ex.setData(exParam.getDate("data"));
                ex.setTempoJejum(exParam.getString("tempoJejum"));
                ex.setExameOrigem(exParam.getString("exame"));
                ex.setMaterialOrigem(exParam.getInt("material"));
                // epa_codigo is kept so that setResultadoImportado can tell the server this export
                // was consumed.
                ex.setCodigoExportacao(exParam.getString("epa_codigo"));
                examesReq.add(ex);
            }
        }
    }

    //
    // método para obter o texto do resultado do exame
    //
    private ParametroSet getResultadoExame(WSCliente ws, String chave, long codigoRequisicao, String codigoExame, int codigoMaterial) throws RemoteException {
        // Unlike the two calls above, this one sends chave as received, without rebuilding it
        // through Apoiado. The reply's "situacao", "resultado" and "considerarparcial" entries
        // drive the main loop.
        ParametroSet paramRetorno;
        ParametroSet param = new ParametroSet();
        param.setString("chave", chave);
        param.setLong("requisicao", codigoRequisicao);
        param.setString("exame", codigoExame);
        param.setInt("material", codigoMaterial);
        param.setString("epa_codigo", codigoExame);
        paramRetorno = ws.executaAcao("getResultadoExame", param);
        return paramRetorno;
    }

    //
    // método que contém procedimentos para importar remotamente o resultado dos exames
    // preparados para importação
    //
    private ArrayList<String> importarExameRequisicao(WSCliente ws, String chave) throws Exception {
        // examesReqExcluir only takes part in the emptiness test below.
        List<ExameRequisicao> examesReq = new ArrayList<ExameRequisicao>();
        List<ExameRequisicaoId> examesReqExcluir = new ArrayList<ExameRequisicaoId>();

        getExamesRequisicao(ws, chave, examesReq, examesReqExcluir);

        ArrayList<String> retorno = new ArrayList<String>();
        // Holds server requisition codes already reported as lacking a local code, so each is
        // logged once per run.
        ArrayList<Long> ignorar = new ArrayList<Long>();
        System.gc();

        setTextoInformacoes("Validando " + String.valueOf(examesReq.size()) + " requisições recebidas...");
        // Returns before any statement is opened when the server has nothing pending.
        if (examesReq.isEmpty() && examesReqExcluir.isEmpty()) {
            setTextoInformacoes("Não há resultados para serem importados");
            return retorno;
        }

        // st carries queries and exports, and st2 and st3 are passed to helpers that need their
        // own open result sets alongside st.
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        Statement st3 = Conexao.getStatement();
        StringBuilder sqlSelect = new StringBuilder("");
        sqlSelect.append(" select exr.exr_situacao as exr_situacao ");
        sqlSelect.append("       ,req.pac_codigo as pac_codigo ");
        sqlSelect.append("       ,req.req_xmlagendamentoids as xmlAgendamentoIDS ");
        sqlSelect.append("       ,req.con_codigo as con_codigo ");
        sqlSelect.append("       ,req.req_integracaohospital as req_integracaohospital ");
        sqlSelect.append("       ,ele.met_codigo as met_codigo, req.req_guia as req_guia, exr.exr_solicitadotiss as exr_solicitadotiss, exr.exr_codautorizacao as exr_codautorizacao ");
        sqlSelect.append("   from examerequisicao exr ");
        sqlSelect.append("   join requisicao req on req.fil_codigo = exr.fil_codigo and req.req_codigo = exr.req_codigo ");
        sqlSelect.append("   left join examematcoletalabexterno ele on ele.fil_codigo = exr.fil_codigo and ele.exa_codigo = exr.exa_codigo and ele.mco_codigo = exr.mco_codigo ");
        // Branch, requisition, exam and material are bound per exam. The lab code is concatenated
        // once, so an exam mapped to another lab yields no row.
        sqlSelect.append("  where exr.fil_codigo = ? and exr.req_codigo = ? and exr.exa_codigo = ? and exr.mco_codigo = ? and not exr.exr_excluido and not req.req_excluida ");
        sqlSelect.append("  and ele.lae_codigo =").append(codigoLabExterno);
        // Prepared once and reused for every exam, then closed after the loop.
        PreparedStatement psSelect = Conexao.getPreparedStatement(sqlSelect.toString());

        //
        // loop principal: percorre todos os exames a serem importados, 1 a 1
        //
        for (ExameRequisicao exReq : examesReq) {
            // Entries with an empty or "0" requisition code go to the final else, which only logs
            // them.
            if (!Funcoes.textoVazio(exReq.getId().getCodigoRequisicao()) && !exReq.getId().getCodigoRequisicao().equals("0")) {
                getFilialRequisicao(exReq.getId().getCodigoRequisicao());
                String filial = getFilialRequisicao(String.valueOf(exReq.getId().getCodigoRequisicao()))[0];
                String requisicao = getFilialRequisicao(String.valueOf(exReq.getId().getCodigoRequisicao()))[1];
                setTextoInformacoes("\nValidando requisição " + requisicao + " da filial " + filial, false);
                // A requisition part equal to zero, an empty exam code or a zero material is
                // logged with each reason found. The entry is skipped without calling
                // setResultadoImportado.
                if ((exReq.getId() == null || Long.parseLong(requisicao) == 0) || (Funcoes.textoVazio(exReq.getId().getCodigoExame()) || exReq.getId().getCodigoMaterial() == 0)) {
                    String txt = "Identificador da requisição " + requisicao + " da filial " + filial + " não localizado ";
                    if (exReq.getId() == null) {
                        txt += " |id vazio|";
                    }
                    if (Long.parseLong(requisicao) == 0) {
                        txt += " |requisição vazia|";
                    }
                    if (Funcoes.textoVazio(exReq.getId().getCodigoExame())) {
                        txt += " |sem código de exame|";
                    }
                    if (exReq.getId().getCodigoMaterial() == 0) {
                        txt += " |sem código de material|";
                    }
                    setTextoInformacoes("\n" + txt, false);
                    continue;
                }
                // Clears the values of the previous iteration before binding the new exam.
                psSelect.clearParameters();
                psSelect.setLong(1, Long.parseLong(filial));
                psSelect.setLong(2, Long.parseLong(requisicao));
                psSelect.setString(3, exReq.getId().getCodigoExame());
                psSelect.setInt(4, exReq.getId().getCodigoMaterial());

                setTextoInformacoes("\nBuscando informações da requisição " + requisicao + " da filial " + filial, false);
                //
                //select da requisição, paciente, convênio
                //
                ResultSet rs = psSelect.executeQuery();
                // A zero server requisition code cannot be used to fetch the result. The exam is
                // acknowledged and reported as not located.
                if (exReq.getCodigoRequisicaoServidor() != 0L) {
                    ParametroSet res = getResultadoExame(ws, chave, exReq.getCodigoRequisicaoServidor(), exReq.getExameOrigem(), exReq.getMaterialOrigem());
                    // Only a server situation of "C" moves on to saving. Any other situation is
                    // acknowledged and logged as not ready.
                    if (res != null && res.getString("situacao").toUpperCase().equals("C")) {
                        String resultado = res.getString("resultado");
                        boolean parcial = res.getBoolean("considerarparcial");
                        res.getString("situacao");

                        // "P" is only a starting value. When the local row is found and its
                        // situation is empty, it is replaced below by "L", "P" or "C".
                        String novaSituacao = "P";
                        String situacaoAtual = "";
                        String metodo = "";

                        // Without a local row the exam is acknowledged anyway and logged as "not
                        // found", so the server stops offering it.
                        if (rs.next()) {
                            situacaoAtual = rs.getString("exr_situacao");
                            metodo = rs.getString("met_codigo");
                            // A null situation is turned into a single space before the emptiness
                            // test below, so string calls on it cannot fail.
                            if (situacaoAtual == null) {
                                situacaoAtual = " ";
                            }

                            setTextoInformacoes("\nGravando exame " + exReq.getId().getCodigoExame() + " da requisição " + requisicao + " da filial " + filial + " com a situação " + situacaoAtual, false);
                            // The acknowledgment is sent before the local save. A refusal is only
                            // logged, and the save still goes ahead.
                            if (!setResultadoImportado(ws, chave, exReq.getCodigoExportacao())) {
                                setTextoInformacoes(String.format("\nnão foi possível marcar o resultado como importado, código da importação %s.", exReq.getCodigoExportacao()), false);
                            }

                            // Results are written only when the local situation is empty. An exam
                            // that already has a situation is acknowledged but not saved, listed
                            // or exported.
                            if (Funcoes.textoVazio(situacaoAtual)) {
                                // Default "L". "P" is used when the server sends a partial result
                                // for an exam whose server situation is "P". "C" is chosen by the
                                // auto-conference check below.
                                novaSituacao = "L";
                                if (parcial && exReq.getSituacao().equalsIgnoreCase("P")) {
                                    novaSituacao = "P";
                                }
                                boolean marcarConferido = false;
                                if (conferirAutomatico && !Funcoes.textoVazio(resultado)) {
                                    Resultado resValida = new Resultado(resultado);
                                    int verificacao = resValida.verificarValidacao();
                                    marcarConferido = resValida.resultadoCompleto(false);

                                    // Trace: the situation becomes "C" when
                                    // resultadoCompleto(false) is true or verificarValidacao
                                    // returns 2. marcarConferido, passed on to the save, reflects
                                    // only resultadoCompleto, so a 2 with an incomplete result
                                    // gives "C" with marcarConferido false.
                                    if (!marcarConferido && verificacao != 2) {
                                        setTextoInformacoes("\nO resultado não será conferido por não atender à condição de validação do exame: " + requisicao + "|" + exReq.getId().getCodigoExame() + ((!Funcoes.textoVazio(resValida.getMensagemValidacao())) ? " - " + resValida.getMensagemValidacao() : ""), false);
                                    } else {
                                        novaSituacao = "C";
                                    }
                                }
                                // Builds name/value records with the keys
                                // salvarTabelaExameRequisicao expects, taking the patient,
                                // agreement, guide and integration data from the psSelect row.
                                Registro regRequisicao = Registro.novoRegistro(new Object[]{"fil_codigo", filial, "req_codigo", requisicao, "pac_codigo", rs.getInt("pac_codigo"), "xmlAgendamentoIDS", rs.getString("xmlAgendamentoIDS"), "con_codigo", rs.getInt("con_codigo"), "req_integracaohospital", rs.getString("req_integracaohospital"), "req_guia", rs.getString("req_guia")});
                                Registro regExame = Registro.novoRegistro(new Object[]{"exa_codigo", exReq.getId().getCodigoExame(), "mco_codigo", exReq.getId().getCodigoMaterial(), "exr_codautorizacao", rs.getString("exr_codautorizacao"), "exr_solicitadotiss", rs.getString("exr_solicitadotiss")});
                                // Each flag is true only when its check returns exactly 1, and
                                // each check runs on a freshly parsed Resultado.
                                boolean validacaoCompulsoria = new Resultado(resultado).verificarValidacaoCompulsoria() == 1;
                                boolean validacaoResultadoCritico = new Resultado(resultado).verificarValidacaoResultadoCritico() == 1;

                                salvarTabelaExameRequisicao(st, st2, this, resultado, novaSituacao, metodo, regRequisicao, regExame, marcarConferido, codigoUsuarioConferenciaAutomatica, validacaoCompulsoria, validacaoResultadoCritico, null);

                                if (exReq.getSituacao() != null && (exReq.getSituacao().equalsIgnoreCase("C") || exReq.getSituacao().equalsIgnoreCase("I") || exReq.getSituacao().equalsIgnoreCase("E") || (parcial && exReq.getSituacao().equalsIgnoreCase("P")))) {
                                    String codigo = exReq.getId().getCodigoRequisicao().toString();
                                    String codigoExameOrigem = exReq.getId().getCodigoExame();
                                    String codigoMaterialOrigem = String.valueOf(exReq.getId().getCodigoMaterial());
                                    adicionaExameRetorno(st, retorno, codigo, codigoExameOrigem, codigoMaterialOrigem);
                                    // Recorded only when the new local situation is "C", after an
                                    // auto-conference.
                                    if (novaSituacao.equalsIgnoreCase("C")) {
                                        Util.gravaAlteracaoExameRequisicaoParaApoio(st, getFilialRequisicao(codigo)[0], getFilialRequisicao(codigo)[1], codigoExameOrigem, codigoMaterialOrigem);
                                    }
                                    StringBuilder buf = new StringBuilder();
                                    buf.setLength(0);
                                    // Reads back the stored result through pegaResultadoExame,
                                    // plus the signer and the situation, so the web export
                                    // reflects what was actually saved, not the raw server text.
                                    buf.append("select pegaResultadoExame(a.fil_codigo, a.req_codigo, a.exa_codigo, a.mco_codigo) as exr_resultado, a.exr_dataassina, a.usr_codassina, a.exr_situacao, b.usr_nome ");
                                    buf.append("from examerequisicao a ");
                                    buf.append("left join usuario b on a.usr_codassina = b.usr_codigo ");
                                    buf.append(" where a.fil_codigo = ").append(filial).append(" and a.req_codigo = ").append(requisicao).append(" and a.exa_codigo = '").append(codigoExameOrigem.replace("'", "''")).append("' and a.mco_codigo = ").append(codigoMaterialOrigem);
                                    // rs is reassigned here. The psSelect row was read in full
                                    // above, so nothing later depends on it.
                                    rs = Conexao.executeQuery(st, buf.toString());

                                    if (rs.next()) {
                                        String rst = rs.getString("exr_resultado");
                                        String sit = rs.getString("exr_situacao");
                                        String usuario = rs.getString("usr_codassina");
                                        String nomeUsuario = rs.getString("usr_nome");
                                        exportaExameRequisicaoWeb(st, st2, st3, codigo, codigoExameOrigem, codigoMaterialOrigem, rst, sit, usuario, nomeUsuario, "A");
                                    }
                                    // Queues the exam for branch copying, with filial and
                                    // requisicao parsed back to numbers.
                                    ExportaFiliais.gravaRequisicao(Integer.parseInt(filial), Long.parseLong(requisicao), codigoExameOrigem, Integer.parseInt(codigoMaterialOrigem), "U", "U", st);

                                    // The four notification blocks share one gate: auto-conference
                                    // on, a conference user configured, and the channel not
                                    // blocked for ready exams of this requisition. Each block
                                    // checks its own channel's block.
                                    if (conferirAutomatico && !Funcoes.textoVazio(codigoUsuarioConferenciaAutomatica) && !SMSUtil.isBloquearSMSExamePronto(String.valueOf(filial), String.valueOf(requisicao), st2)) {
                                        SMSUtil.criaLogSmsComDadosRequisicao(String.valueOf(filial),
                                                String.valueOf(requisicao),
                                                ExportaSMS.TipoSMS.RESULTADO, st,
                                                st2,
                                                ParametrosGerais.getTipoIntegracao(),
                                                ParametrosGerais.getDigitosTuboFilial(),
                                                ParametrosGerais.getDigitosTuboRequisicao(),
                                                ParametrosGerais.isOcultarApenasFaturamento(), false, ParametrosGerais.getConferencia());
                                    }

                                    if (conferirAutomatico && !Funcoes.textoVazio(codigoUsuarioConferenciaAutomatica) && !EmailUtil.isBloquearEmailExamePronto(String.valueOf(filial), String.valueOf(requisicao), st2)) {
                                        EmailUtil.criaLogEmail(String.valueOf(filial),
                                                String.valueOf(requisicao),
                                                null,
                                                EmailUtil.TipoEmail.RESULTADO,
                                                st,
                                                ParametrosGerais.getTipoIntegracao(),
                                                ParametrosGerais.getDigitosTuboFilial(),
                                                ParametrosGerais.getDigitosTuboRequisicao(),
                                                DBUtil.buscaBaseWeb(st, String.valueOf(filial)),
                                                Variaveis.login,
                                                DBUtil.buscaTipoBase(st, String.valueOf(filial))
                                        );
                                    }
                                    if (conferirAutomatico && !Funcoes.textoVazio(codigoUsuarioConferenciaAutomatica) && !PushUtil.isBloquearPushExamePronto(String.valueOf(filial), String.valueOf(requisicao), st2)) {
                                        PushUtil.criaLogPushComDadosRequisicao(String.valueOf(filial),
                                                String.valueOf(requisicao),
                                                TipoPush.RESULTADO, st,
                                                st2,
                                                ParametrosGerais.getDigitosTuboFilial(),
                                                ParametrosGerais.getDigitosTuboRequisicao(),
                                                ParametrosGerais.getTipoIntegracao(),
                                                ParametrosGerais.getConferencia());
                                    }
                                    if (conferirAutomatico && !Funcoes.textoVazio(codigoUsuarioConferenciaAutomatica) && !WhatsAppUtil.isBloquearWhatsappExamePronto(String.valueOf(filial), String.valueOf(requisicao), st2)) {
                                        WhatsAppUtil.criaLogWhatsappComDadosRequisicao(String.valueOf(filial),
                                                String.valueOf(requisicao),
                                                TipoWhatsapp.RESULTADO,
                                                st,
                                                st2,
                                                ParametrosGerais.getConferencia(),
                                                ParametrosGerais.getDigitosTuboFilial(),
                                                ParametrosGerais.getDigitosTuboRequisicao(),
                                                ParametrosGerais.getTipoIntegracao(),
                                                DBUtil.buscaBaseWeb(st, String.valueOf(filial))
                                        );
                                    }
                                    // Runs after each listed exam's exports and again, on the next
                                    // line, after its save, so each exam's work is archived before
                                    // the next exam is handled.
                                    Conexao.arquivaSQL();
                                }
                                Conexao.arquivaSQL();
                            }
                        } else {
                            setTextoInformacoes("\nO resultado não foi encontrado . Filial = " + filial + ", requisição = " + requisicao + ", exame = " + exReq.getExameOrigem() + ", material = " + exReq.getMaterialOrigem() + ".", false);
                            setResultadoImportado(ws, chave, exReq.getCodigoExportacao());
                        }
                    } else {
                        setTextoInformacoes("\nO resultado não está pronto. Filial = " + filial + ", requisição = " + requisicao + ", exame = " + exReq.getExameOrigem() + ", material = " + exReq.getMaterialOrigem() + ".", false);
                        setResultadoImportado(ws, chave, exReq.getCodigoExportacao());
                    }
                } else {
                    setResultadoImportado(ws, chave, exReq.getCodigoExportacao());
                    setTextoInformacoes("\nRequisição " + requisicao + " não localizada.", false);
                }
            } else {
                // ignorar makes each server requisition without a usable local code appear only
                // once in the log.
                if (!ignorar.contains(exReq.getCodigoRequisicaoServidor())) {
                    setTextoInformacoes("\nRequisição do servidor " + exReq.getCodigoRequisicaoServidor() + " cadastrada manualmente ou não possui código apoiado para receber o resultado", false);
                    ignorar.add(exReq.getCodigoRequisicaoServidor());
                }
            }
        }
        // Reached only when the loop ends without an exception.
        Conexao.fecharStatement(psSelect);
        Conexao.fecharStatement(st, st2, st3);
        return retorno;
    }

    //
    // fim dos métodos do protocoo EVTEVEX
    //
    ///////////////////////////////////////////////////////////////////////////////////////////
    //
    // métodos úteis usados no código do protocolo EVTEVEX
    //
    // obter filial da requisição
    //
    private static String[] getFilialRequisicao(String codigo) {
        String codigoComposto = Funcoes.preencheZero(codigo, ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
        String filial = codigoComposto.substring(0, ParametrosGerais.getDigitosTuboFilial());
        String requisicao = codigoComposto.substring(ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboFilial());
        if (filial.equals(Funcoes.preencheZero(0, ParametrosGerais.getDigitosTuboFilial()))) {
            filial = Variaveis.filialPadrao;
        }
        return new String[]{filial, requisicao};
    }

    //
    // conversões de data
    //
    private static Date dataSql(java.util.Date data) {
        return (data != null) ? new Date(data.getTime()) : null;
    }

    /**
     * Empty text gives null; otherwise the text is parsed with the given pattern through
     * Funcoes.stringToDate.
     */
    private static Date formataDataSQL(String data, String formato) {
        if (Funcoes.textoVazio(data)) {
            return null;
        }
        return new Date(Funcoes.stringToDate(formato, data).getTime());
    }

    /**
     * When the branch's web base is grouped and both parts are numeric, it returns the zero-padded
     * branch followed by the zero-padded requisition; otherwise it returns the code unchanged. A
     * SQLException is shown to the user and the plain code is returned.
     */
    protected static String formataCodigoRequisicao(String filial, String codigo, Statement st) {
        String retorno = codigo;
        try {
            if (ExportaWeb.isBaseWebAgrupada(st, filial) && Funcoes.isNumeric(filial) && Funcoes.isNumeric(codigo)) {
                retorno = Funcoes.preencheZero(filial, ParametrosGerais.getDigitosTuboFilial()) + Funcoes.preencheZero(codigo, ParametrosGerais.getDigitosTuboRequisicao());
            }
        } catch (SQLException ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "Importacao Resultados Evtevex (271)");
        }
        return retorno;
    }

    /**
     * Left empty; importarResultado carries out the whole web-service import.
     */
    @Override
    protected void importarResultadoWs() {
    }
}
