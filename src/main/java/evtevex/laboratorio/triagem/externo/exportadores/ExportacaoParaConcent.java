/*
 * Exports lab requests to the Concent XML format on top of the Alvaro exporter. exportarExames
 * reads the enviarTuboLis and codigoTuboLis settings into fields, regroups multi-guide requests
 * and delegates to the parent. escreverSolicitacao reads those fields later. When enviarTuboLis is
 * off, it defers to the parent. Otherwise it writes one solicitacao element per request, and
 * escreveTagAmostra opens amostra elements on the inherited xml writer as the material changes.
 * getIdentificacao builds tube codes from padded branch, request and container numbers, and
 * getRecipiente and isRequisicaoDeApoio query container descriptions.
 */
package evtevex.laboratorio.triagem.externo.exportadores;

import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.impressao.RetornoImpressaoEtiquetas;
import evtevex.laboratorio.util.impressao.labexterno.ImpressorasLabExterno;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.laboratorio.util.parsers.alvaro.ExameAlvaro;
import evtevex.laboratorio.util.parsers.alvaro.LinhaResultado;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.sql.Array;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

public class ExportacaoParaConcent extends ExportacaoParaAlvaro {

    /**
     * Index of the mother request code in the two-element lists built by agruparMultiGuias.
     */
    private static final int REQ_GUIA_MAE = 0;
    /**
     * Index of the child request's own code in those same lists.
     */
    private static final int REQ_GUIA_FILHA = 1;

    /**
     * Reset on every exportarExames call and read by escreverSolicitacao to choose between the
     * parent's writer and the per-request writer; false until exportarExames runs.
     */
    private boolean enviarTuboLis = false;
    /**
     * Prefix placed before the padded request code in tube keys; only reloaded when enviarTuboLis
     * is true, so otherwise it keeps any earlier value.
     */
    private String codigoTuboLis = "";

    /**
     * Default description shown for this export type.
     */
    public ExportacaoParaConcent() {
        setDescricao("Arquivo de exportação Concent (*.xml)");
    }

    public ExportacaoParaConcent(String descricao) {
        setDescricao(descricao);
    }

    /**
     * Overrides the parent export only to load the two tube settings and to regroup requests;
     * every other argument passes through unchanged.
     */
    @Override
    public RetornoImpressaoEtiquetas exportarExames(String codLabExterno, String numeroLote, String configuracaoLabExterno,
            boolean reenvio, List<Registro> requisicoes, int colunaOrdenacao, boolean isColetaWeb, int agruparInterface,
            Statement st, Statement st2, Statement st3, String variaveisLogin, boolean agruparGuiasInterface,
            String imprimirEtiquetaTriagemSemMaterial, boolean imprimirEtiquetaColetaSemMaterial,
            boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde, String tipoExportacaoInterface,
            int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario,
            String tipoIntegracao, String tamanhoNomeImpressora, String[] impressorasLocais,
            ImpressorasLabExterno impressoras, String tipoEtiquetaSoroteca, Callable<Boolean> arquivar,
            Callable<Boolean> anular, LaboratorioExterno labExterno, boolean agruparMultiguia, String filialPadrao, Statement stEstorno) {

        // A missing or blank enviarTuboLis setting counts as true; only a value that getBoolean
        // reads as false disables the per-request writer.
        enviarTuboLis = StringUtil.getValor(configuracaoLabExterno, "enviarTuboLis").trim().length() == 0 || StringUtil.getBoolean(configuracaoLabExterno, "enviarTuboLis");
        if (enviarTuboLis) {
            codigoTuboLis = StringUtil.getValor(configuracaoLabExterno, "codigoTuboLis");
        }
        // The parent exports the regrouped list, not the original requisicoes.
        List<Registro> novaLista = IntegracaoLabExterno.agruparMutiguia(requisicoes, st, agruparGuiasInterface, digitosTuboFilial);

        return super.exportarExames(codLabExterno, numeroLote, configuracaoLabExterno, reenvio, novaLista, colunaOrdenacao,
                isColetaWeb, agruparInterface, st, st2, st3, variaveisLogin, agruparGuiasInterface, imprimirEtiquetaTriagemSemMaterial,
                imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, tipoExportacaoInterface,
                digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario,
                tipoIntegracao, tamanhoNomeImpressora, impressorasLocais, impressoras, tipoEtiquetaSoroteca, arquivar, anular, labExterno, agruparMultiguia, filialPadrao, stEstorno);
    }

    /**
     * Agrupa as GUIAS de acordo com a requisição-mãe.
     */
    private List<Registro> agruparMultiGuias(List<Registro> requisicoes) {

        List<Registro> novaLista = new ArrayList<>();

        // Keyed by position in requisicoes, each value holding [mother code, own code] for a child
        // guide.
        Map<Integer, List<String>> listaReq = new HashMap<>();

        for (int i = 0; i < requisicoes.size(); i++) {
            // Requests with a mother code are held back for merging; requests without one go
            // straight into the result.
            if (!Funcoes.textoVazio(requisicoes.get(i).getString("req_codigomae"))) {
                listaReq.put(i, new ArrayList<String>());
                listaReq.get(i).add(REQ_GUIA_MAE, requisicoes.get(i).getString("req_codigomae"));
                listaReq.get(i).add(REQ_GUIA_FILHA, requisicoes.get(i).getString("req_codigo"));
            } else {
                novaLista.add(requisicoes.get(i));
            }
        }
        // percorre o Mapa de Requisição
        for (Integer pos : listaReq.keySet()) {
            // variavel de exames do Registro de requisicoes
            List<Registro> exames = (List<Registro>) requisicoes.get(pos).getValor("listaexames");
            // Stays null when no request in the list has the mother's code, which selects the
            // fallback below.
            List<Registro> examesMae = null;
            // percorre a lista de requisicao
            for (Registro r : requisicoes) {
                // se o codigo da requisição for igual ao da requisicao mae
                if (r.getString("req_codigo").equals(listaReq.get(pos).get(REQ_GUIA_MAE))) {

                    // The mother's exam list is changed in place, so the merged exams travel with
                    // the mother record already placed in novaLista.
                    examesMae = (List<Registro>) r.getValor("listaexames");
                    for (Registro regExame : exames) {
                        boolean existe = false;
                        for (Registro regExameMae : examesMae) {
                            // An exam is a duplicate when both exa_codigo and mco_codigo match.
                            // For example, if the mother has (GLI,1) and the child has (GLI,1) and
                            // (TSH,2), only (TSH,2) is appended.
                            if (regExame.getString("exa_codigo").equals(regExameMae.getString("exa_codigo"))
                                    && regExame.getString("mco_codigo").equals(regExameMae.getString("mco_codigo"))) {
                                existe = true;
                                break;
                            }
                        }
                        if (!existe) {
                            examesMae.add(regExame);
                        }
                    }
                }
            }

            // A child whose mother is not in the batch is kept, renamed to the mother's code. A
            // child whose mother was found is dropped, because its exams now live in the mother.
            if (examesMae == null) {
                requisicoes.get(pos).setValor("req_codigo", requisicoes.get(pos).getValor("req_codigomae"));
                novaLista.add(requisicoes.get(pos));
            }
        }

        return novaLista;
    }

    /**
     * With enviarTuboLis set, the incoming r is replaced, and every request in listaRequisicoes
     * gets its own solicitacao element.
     */
    @Override
    protected void escreverSolicitacao(Registro r, String codLabExterno, String xmlConfiguracaoLabExterno,
            String numeroLote, boolean isNovaAmostra, List<Registro> listaRequisicoes, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo,
            Statement st, boolean isColetaWeb, boolean agruparGuiasInterface, String filialPadrao) throws ParseException, SQLException {

        if (!enviarTuboLis) {
            super.escreverSolicitacao(r, codLabExterno, xmlConfiguracaoLabExterno, numeroLote, isNovaAmostra,
                    listaRequisicoes, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, st, isColetaWeb, agruparGuiasInterface, filialPadrao);
        } else {
            for (Registro list : listaRequisicoes) {
                r = list;
                // Line breaks become spaces. Text over 200 characters keeps its first 199, so a
                // 250-character note is sent as 199.
                String obs = r.getString("req_obs").replaceAll("\n", " ");
                if (obs.length() > 200) {
                    obs = obs.substring(0, 199).replaceAll("\n", "");
                }
                // Blank means false; otherwise Boolean.valueOf applies, so any value other than
                // "true" (ignoring case) is false.
                Boolean enviarLoteWebService = (!Funcoes.textoVazio(StringUtil.getValor(xmlConfiguracaoLabExterno,"enviarLoteWebService")) ? Boolean.valueOf(StringUtil.getValor(xmlConfiguracaoLabExterno,"enviarLoteWebService")) : Boolean.FALSE);

                StringBuilder codigo_lis = new StringBuilder();
                StringBuilder codigo_tubo_lis = new StringBuilder();

                // codigo_lis is the branch code padded to digitosTuboFilial followed by the
                // request's own code padded to digitosTuboRequisicao.
                codigo_lis.append(Funcoes.preencheZero(r.getString("fil_codigo"),digitosTuboFilial));
                codigo_lis.append(Funcoes.preencheZero(r.getString("req_codigo"),digitosTuboRequisicao));

                // The tube key uses the mother code when present, so all guides of a multi-guide
                // share one tube prefix.
                String codigoLis = r.getString("req_codigomae");
                if (Funcoes.textoVazio(codigoLis)) {
                    codigoLis = r.getString("req_codigo");
                }

                codigo_tubo_lis.append(this.codigoTuboLis);
                codigo_tubo_lis.append(Funcoes.preencheZero(codigoLis,digitosTuboRequisicao));

                String crm = geraCrm(r, false);

                Map<String, String> atributos = new TreeMap<>();

                atributos.put("codigo_lis", codigo_lis.toString());
                atributos.put("codigo_paciente", r.getString("pac_codigo"));
                atributos.put("observacao", StringUtil.removerAcentos(obs));
                atributos.put("data", Funcoes.formataData("dd/MM/yyyy", r.getDate("req_data")));
                // crm is sent only when geraCrm returned a value and enviarMedico is blank or
                // true.
                if (crm != null && (StringUtil.getValor(xmlConfiguracaoLabExterno, "enviarMedico").trim().length() == 0 || StringUtil.getBoolean(xmlConfiguracaoLabExterno, "enviarMedico"))) {
                    atributos.put("crm", crm);
                }

                // The solicitacao element stays open while exams and amostras are written, and is
                // closed at the end of this iteration.
                xml.abrirTag("solicitacao", atributos);

                List<Registro> exames = (List<Registro>) r.getValor("listaexames");

                Map<ExameMaterialAlvaro, Integer> exaAlvaro = carregarExamesAlvaro(exames);

                // Holds the material of the last written exam. escreveTagAmostra compares against
                // it to decide whether to open a new amostra, and returns the new value.
                String material = "";

                // Keyed by tube code plus padded container plus lab material; collects the exams
                // per physical tube.
                Map<String, List<Registro>> amostras = new HashMap<>();

                // Same keys as amostras, mapped to the container description from getRecipiente.
                Map<String, String> descricaoTubo = new HashMap<>();

                // Maps a material to the last exr_codigoapoiado written for it; escreveTagAmostra
                // uses it as a fallback descricao.
                Map<String, String> identificacaoTemp = new HashMap<>();

                for (Registro ex : exames) {

                    // An exam with its own nested listaexames writes each child exam, passing the
                    // parent exam as r so fallback identification uses the parent's data.
                    List<Registro> desm = (List<Registro>) ex.getValor("listaexames");

                    if ((desm != null) && (!desm.isEmpty())) {

                        exaAlvaro = carregarExamesAlvaro(desm);
                        for (Registro exaFilho : desm) {
                            material = escreveTagAmostra(ex, isNovaAmostra, enviarLoteWebService, atributos, material, st, identificacaoTemp, exaFilho, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, agruparGuiasInterface);
                        }
                    } else {
                        // Plain exams are written against the request record r.
                        material = escreveTagAmostra(r, isNovaAmostra, enviarLoteWebService, atributos, material, st, identificacaoTemp, ex, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, agruparGuiasInterface);

                        Map<String, String> codRecipiente = getRecipiente(r, st, ex,digitosTuboTubo);

                        // codigo do material do Laboratorio externo
                        String codigoMaterialLabExterno = StringUtil.getValor(ex.getValor("ele_xmllabexterno").toString(), "material");

                        // rec_kodigo holds a JDBC array of container codes; each code adds the
                        // exam under its own tube key.
                        Array aux = (Array) ex.getValor("rec_kodigo");

                        try {

                            if (aux != null) {
                                String[] auxInt = (String[]) aux.getArray();

                                for (String recip : auxInt) {

                                    String key = String.format("%s%s", codigo_tubo_lis.toString(), Funcoes.preencheZero(String.valueOf(recip), digitosTuboTubo)) + codigoMaterialLabExterno;

                                    if (!amostras.containsKey(key)) {
                                        amostras.put(key, new ArrayList<Registro>());
                                    }

                                    descricaoTubo.put(key, codRecipiente.get(recip));
                                    amostras.get(key).add(ex);

                                }
                            }

                        } catch (SQLException e) {
                            // A failure reading the array skips the remaining keys for this exam,
                            // but the solicitacao is still completed.
                            e.printStackTrace();
                        }

                    }
                }

                // escreveTagAmostra leaves the last amostra open for following exams of the same
                // material, so it must be closed before solicitacao.
                if (xml.ultimaTag().equalsIgnoreCase("amostra")) {
                    xml.fecharTag("amostra"); // fecha a última amostra
                }

                xml.fecharTag("solicitacao");
            }
        }
    }

    /**
     * Writes one exam into the shared xml writer, opening an amostra first when needed. It returns
     * the material the next call compares against. atributos is cleared and reused here, so the
     * caller's solicitacao map is overwritten once that tag is open.
     */
    public String escreveTagAmostra(Registro r, boolean isNovaAmostra, Boolean enviarLoteWebService, Map<String, String> atributos, String material, Statement st, Map<String, String> identificacaoTemp, Registro e, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, boolean agruparGuiasInterface) throws SQLException {
        ExameAlvaro exa = new ExameAlvaro(e.getString("ele_xmllabexterno"));
        boolean temTempo = false;
        // Each time listed on the exam's result lines gets its own amostra, with descricao such as
        // "30min." and the exam repeated inside. For example, times 0 and 30 give two amostras.
        if (!exa.getLinhasResultado().isEmpty()) {
            for (LinhaResultado l : exa.getLinhasResultado()) {
                if (!l.getTempos().isEmpty()) {
                    temTempo = true;
                    for (String tempo : l.getTempos()) {
                        if (xml.ultimaTag().equalsIgnoreCase("amostra")) {
                            xml.fecharTag("amostra"); // fecha amostra anterior
                        }
                        String descricao = (tempo + "min.");
                        atributos.clear();
                        atributos.put("material", e.getString("material"));
                        atributos.put("descricao", descricao);

                        xml.abrirTag("amostra", atributos);

                        if (isNovaAmostra) {
                            escreverExameXMLInsercao(e);
                        } else {
                            escreverExameXML(e, enviarLoteWebService, false, st);
                        }
                    }
                }
            }
            // For timed exams no material is returned, so the next exam opens its own amostra, and
            // the material-based amostra below is skipped.
            if (temTempo) {
                return null;
            }
        }

        // An amostra opens only when the material differs from the previous exam's, ignoring case;
        // exams of the same material share the open amostra.
        if (!e.getString("material").equalsIgnoreCase(material)) {
            if (xml.ultimaTag().equalsIgnoreCase("amostra")) {
                xml.fecharTag("amostra"); // fecha amostra anterior
            }
            atributos.clear();
            atributos.put("material", e.getString("material"));

            // Grouping comes either from the interface flag or from a database check for this
            // request; when grouping applies, the lookup below is skipped.
            boolean agruparMultiguias = agruparGuiasInterface || DBUtil.requisicaoAgrupaMultiguiasLabExterno(st, e.getString("fil_codigo"), e.getString("req_codigo"));
            if (!agruparMultiguias) {

                // This search runs only when the exam lacks identificacao or descricao. It goes
                // through each Alvaro-protocol lab of the branch and every guide of the
                // multi-guide for the same exam code, taking the codes from the first row with a
                // non-empty identification.
                if (Funcoes.textoVazio(e.getString("identificacao")) || Funcoes.textoVazio(e.getString("descricao"))) {

                    LaboratorioExterno[] labs = LaboratorioExterno.getDescricoes(st, false, e.getString("fil_codigo"));

                    for (LaboratorioExterno laboratorioExterno : labs) {
                        if (laboratorioExterno.protocolo.equals(Protocolo.Alvaro)) {

                            Integer[] mulIntegers = RecepcaoUtil.verificaMultiGuias(st, e.getString("fil_codigo"), e.getString("req_codigo"), true);

                            for (Integer guia : mulIntegers) {
                                ResultSet examesRegistros = UtilExportadores.selecionaExames(e.getString("fil_codigo"),
                                        guia.toString(), null, st, laboratorioExterno, true);

                                while (examesRegistros.next()) {

                                    if (examesRegistros.getString("exa_codigo").equalsIgnoreCase(e.getString("exa_codigo"))) {
                                        atributos.put("identificacao", examesRegistros.getString("exr_codigoapoiado"));
                                        atributos.put("descricao", examesRegistros.getString("rec_descricao"));

                                        if (!Funcoes.textoVazio(atributos.get("identificacao"))) {
                                            break;
                                        }

                                    }
                                }
                                // Stops scanning further guides once an identification was found.
                                if (!Funcoes.textoVazio(atributos.get("identificacao"))) {
                                    break;
                                }
                            }
                        }
                    }
                }
                // Falls back to the identification built from r; for a nested exam, r is its
                // parent exam.
                if (Funcoes.textoVazio(atributos.get("identificacao"))) {
                    atributos.put("identificacao", getIdentificacao(r, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo));
                }

                if (Funcoes.textoVazio(atributos.get("descricao"))) {
                    atributos.put("descricao", "Não Informado");
                }
                // Marks the amostra as new for insertion exports unless already marked.
                if (isNovaAmostra && !atributos.containsKey("novaAmostra")) {
                    atributos.put("novaAmostra", "true");
                }

            }

            // On the grouping path, the identification is built from the exam record itself.
            if (Funcoes.textoVazio(atributos.get("identificacao"))) {
                atributos.put("identificacao", getIdentificacao(e, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo));
            }

            // descricao is always replaced here: by the exam's rec_descricao, else by the last
            // exr_codigoapoiado stored for this material, else by "Não informado". This overrides
            // the "Não Informado" set above.
            atributos.put("descricao", Funcoes.textoVazio(e.getString("rec_descricao")) ? (Funcoes.textoVazio(identificacaoTemp.get(e.getString("material"))) ? "Não informado" : identificacaoTemp.get(e.getString("material"))) : e.getString("rec_descricao"));

            if (isNovaAmostra && !atributos.containsKey("novaAmostra")) {
                atributos.put("novaAmostra", "true");
            }

            // The line above always yields a non-empty descricao, so a new amostra is opened
            // whenever the material changed.
            if (!Funcoes.textoVazio(atributos.get("descricao"))) {
                xml.abrirTag("amostra", atributos); // abre nova amostra
            }

        }

        // The exam is written whether or not a new amostra was opened, so it lands in whichever
        // amostra is currently open.
        if (isNovaAmostra) {
            escreverExameXMLInsercao(e);
        } else {
            escreverExameXML(e, enviarLoteWebService, false, st);
        }
        material = e.getString("material");
        // Records this exam's exr_codigoapoiado as the fallback descricao for later amostras of
        // the same material.
        identificacaoTemp.put(material, e.getString("exr_codigoapoiado"));
        return material;
    }

    /**
     * Returns exr_codigoapoiado when present. Otherwise it concatenates the padded branch, the
     * padded request (the mother code when it differs from the own code) and the padded container.
     * The container is taken from rec_kodigo after limpaString with the brace characters, and is
     * omitted when rec_kodigo is blank.
     */
    protected String getIdentificacao(Registro e, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo) {

        if (!Funcoes.textoVazio(e.getString("exr_codigoapoiado"))) {
            return e.getString("exr_codigoapoiado");
        }

        String fil = Funcoes.preencheZero(e.getString("fil_codigo"),digitosTuboFilial);
        String req = Funcoes.preencheZero(e.getString("req_codigo"),digitosTuboRequisicao);
        if (!Funcoes.textoVazio(e.getString("req_codigomae")) && !e.getString("req_codigomae").equals(e.getString("req_codigo"))) {
            req = Funcoes.preencheZero(e.getString("req_codigomae"),digitosTuboRequisicao);
        }
        String rec = null;
        if (!Funcoes.textoVazio(e.getString("rec_kodigo"))) {
            rec = StringUtil.limpaString(e.getString("rec_kodigo"), new String[]{"{", "}"});
            rec = Funcoes.preencheZero(rec, digitosTuboTubo);
        }
        return fil + req + (!Funcoes.textoVazio(rec) ? rec : "");
    }

    /**
     * Maps container code to description for this exam's collected ('C') containers in the request
     * or its linked guides. Rows of support-lot requests are all kept. Other rows are kept when
     * their supported code is blank or ends in the container number. SQL errors are logged, and
     * the map so far is returned.
     */
    private Map<String, String> getRecipiente(Registro r, Statement st, Registro e, int digitosTuboTubo) {
        Map<String, String> codRecipiente = new HashMap<>();
        try {
            boolean isApoio = isRequisicaoDeApoio(st, r.getString("fil_codigo"),
                    r.getString("req_codigo"));
            StringBuilder buf = new StringBuilder("select a.rec_kodigo ");
            if (!isApoio) {
                // Prefers the per-container ere_codigoapoiado and falls back to the exam's
                // exr_codigoapoiado.
                buf.append(", (CASE WHEN (trim(a.ere_codigoapoiado) != '') THEN cast(trim(a.ere_codigoapoiado) AS varchar) ELSE cast(trim(exr.exr_codigoapoiado) AS varchar)  END) AS exr_codigoapoiado");
            } else {
                buf.append(", '' as exr_codigoapoiado ");
            }
            // Long container descriptions are cut in SQL so the amostra description stays short.
            buf.append(" , case  when CHAR_LENGTH(rec.rec_descricao) >= 20 then SUBSTR(rec.rec_descricao, 0,20) else rec.rec_descricao end AS rec_descricao ");
            buf.append(" from examerequisicaorecipiente a ");
            buf.append("  left join requisicaorequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_kodigo ");
            if (!isApoio) {
                buf.append(" left join examerequisicao exr on exr.fil_codigo = a.fil_codigo and exr.req_codigo = a.req_codigo and exr.exa_codigo = a.exa_codigo and exr.mco_codigo = a.mco_codigo ");
            }
            buf.append(" join recipientes rec on rec.fil_codigo = a.fil_codigo and rec.rec_codigo = a.rec_kodigo ");
            // Query utilizando um OR para poder trazer o recipiente dos
            // exames de uma multi-guia.
            buf.append("where  a.fil_codigo = ?");
            buf.append(" and (a.req_codigo = ?");
            buf.append("       or b.req_codigo = ?) ");
            buf.append(" and a.exa_codigo = ? ");
            buf.append(" and a.mco_codigo = ?");
            // Only containers of type C are selected.
            buf.append(" and a.ere_tipo = '").append("C").append("'");
            buf.append(" order by a.rec_codigo ");
            try (PreparedStatement ps = st.getConnection().prepareStatement(buf.toString())) {
                ps.setObject(1, r.getString("fil_codigo"), Types.NUMERIC);
                ps.setObject(2, r.getString("req_codigo"), Types.NUMERIC);
                ps.setObject(3, r.getString("req_codigo"), Types.NUMERIC);
                ps.setString(4, e.getString("exa_codigo"));
                ps.setInt(5, e.getInt("mco_codigo"));
                ResultSet rs = ps.executeQuery();

                while (rs.next()) {
                    String codigoApoiado = rs.getString("exr_codigoapoiado");
                    // The tube number is the last digitosTuboTubo characters of the supported
                    // code. For example, "0100004203" with 2 digits gives "03".
                    String tubo = codigoApoiado != null && codigoApoiado.trim().length() > 0 ? codigoApoiado.substring(codigoApoiado.length() - digitosTuboTubo, codigoApoiado.length()) : "";
                    if (tubo.trim().length() > 0) {
                        // parseInt compares numerically, so "03" matches container 3. A
                        // non-numeric suffix throws NumberFormatException, which this catch block
                        // does not handle.
                        if (Integer.parseInt(tubo.trim()) == rs.getInt("rec_kodigo")) {
                            codRecipiente.put(rs.getString("rec_kodigo"), rs.getString("rec_descricao"));
                        }
                    } else if (tubo.trim().length() == 0) {
                        codRecipiente.put(rs.getString("rec_kodigo"), rs.getString("rec_descricao"));
                    }
                }
            }
        } catch (SQLException e1) {
            ErrorLogger.mostraMensagem(null, e1.getMessage(), e1.getStackTrace(),
                    "ExportacaoParaConcent: 125");
        }

        return codRecipiente;
    }

    /**
     * True when the request has a row in loteapoiorequisicao. On SQL error, it logs and returns
     * false.
     */
    private boolean isRequisicaoDeApoio(Statement st, String filial,
            String requisicao) {

        boolean retorno = false;
        try {
            StringBuilder buf = new StringBuilder(
                    "select req_codigo from loteapoiorequisicao ");
            buf.append(" where fil_codigo = ?");
            buf.append("   and req_codigo = ?");
            try (PreparedStatement ps = st.getConnection().prepareStatement(buf.toString())) {
                ps.setObject(1, filial, Types.NUMERIC);
                ps.setObject(2, requisicao, Types.NUMERIC);
                // Only row existence matters; the returned column is never read.
                ResultSet rs = ps.executeQuery();
                retorno = rs.next();
            }
        } catch (SQLException e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),
                    "ExportacaoParaConcent: 236");
        }

        return retorno;
    }

}
