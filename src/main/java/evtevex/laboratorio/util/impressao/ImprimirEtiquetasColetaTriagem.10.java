package evtevex.laboratorio.util.impressao;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.util.impressao.exame.ExameMaterial;
import evtevex.laboratorio.util.impressao.exame.ListaExameMaterial;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import java.sql.Array;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class ImprimirEtiquetasColetaTriagem {

    /**
     * Collects a requisition's exams whose default external lab uses the HPardini protocol, as
     * label entries under one patient header. Returns null when no row matches or no row qualifies
     * for a label. tipoEtiqueta only feeds the label-count lookup.
     */
    private static ListaExameMaterial getListaExamesHPDirect(String codigoFilial,
                                                             String codigoRequisicao, String[] codigosExames,
                                                             int[] codigosMateriais, int tipoEtiqueta, boolean isAgendamento) throws SQLException {
        StringBuilder buf = new StringBuilder();
        buf.append(" select exr.exa_codigo as codigoExame ");
        buf.append("       ,exr.mco_codigo as codigoMaterial ");
        buf.append("       ,con.con_codigo as codigoConvenio ");
        buf.append("       ,con.con_fantasia as fantasiaConvenio ");
        buf.append("       ,pac.pac_nome as nomePaciente ");
        buf.append("       ,pac.pac_nomesocial as nomeSocialPaciente ");
        buf.append("       ,pac.pac_datanasc as dataNascimentoPaciente ");
        buf.append("       ,pac.pac_codigo as codigoPaciente ");
        buf.append("       ,pac.pac_sexo as sexoPaciente ");
        buf.append("       ,lae.lae_configuracao as xmlConfiguracao ");
        buf.append("       ,lae.lae_codigo as codigoLabExterno ");
        buf.append("       ,ele.ele_xmllabexterno as xmlExamePardini ");
        buf.append("       ,lae.lae_codigo as codigoLaboratorioExterno ");
        buf.append("       ,exa.exa_descricao as descricaoExame ");
        buf.append("       ,mco.mco_descricao as descricaoMaterial ");
        buf.append("       ,req.req_data as dataColeta ");
        buf.append("       ,req.req_hora as horaColeta ");
        buf.append("       ,req.req_dum as dumPaciente ");
        buf.append("       ,req.req_idade as idade ");
        buf.append("       ,req.req_obs as observacao");
        buf.append("       ,req.req_peso as peso ");
        buf.append("       ,req.req_altura as alturaPaciente ");
        buf.append("       ,exr.exr_datamaterial as dataMaterial");
        buf.append("       ,exr.exr_codigoapoiado as codigoApoiado ");
        buf.append("       ,exr.exr_tempodiurese as tempoDiurese ");
        buf.append("       ,exr.exr_volumediurese as volumeDiurese ");
        buf.append("       ,exr.exr_descricaomaterial as materialInformado ");
        // Prefers the trimmed apoiado code stored on the recipient row. When the left join finds
        // no recipient row, trim(null) != '' yields null rather than true, so the exam row's own
        // code is used.
        buf.append("       ,(CASE WHEN (trim(exrc.ere_codigoapoiado) != '') THEN cast(trim(exrc.ere_codigoapoiado) AS varchar) ELSE cast(trim(exr.exr_codigoapoiado) AS varchar) END)\tAS codigoEtiquetaArmazenada ");
        // Case-insensitive text match on the raw configuration, so the flag is true only when that
        // tag literally starts with "true".
        buf.append("       ,lae.lae_configuracao ilike ").append(StringUtil.textoDBEscape("%<enviarEtiquetaHpDirect>true%")).append(" as isGerarHPDirect");
        // The recipient codes come from recipcoleta only when the parameter is 0. Any other value
        // reads reciptriagem. The array is cast to varchar[] so JDBC returns string elements.
        if (ParametrosGerais.getAgruparInterface() == 0) {
            buf.append("    ,(select array (select rcp.rec_codigo from recipcoleta rcp where req.fil_codigo = rcp.fil_codigo ");
            buf.append("\t\t and exa.exa_codigo = rcp.exa_codigo ");
            buf.append("\t\t and emc.mco_codigo = rcp.mco_codigo))::varchar[]  as recipiente ");
        } else {
            buf.append("    ,(select array (select rcp.rec_codigo from reciptriagem rcp where req.fil_codigo = rcp.fil_codigo ");
            buf.append("\t\t and exa.exa_codigo = rcp.exa_codigo ");
            buf.append("\t\t and emc.mco_codigo = rcp.mco_codigo))::varchar[]  as recipiente ");
        }
        buf.append("   from requisicao req ");
        buf.append("   join convenios con on req.fil_codigo = con.fil_codigo and req.con_codigo = con.con_codigo ");
        buf.append("   join paciente pac on req.fil_codigo = pac.fil_codigo and req.pac_codigo = pac.pac_codigo ");
        buf.append("   join examerequisicao exr on req.fil_codigo = exr.fil_codigo and req.req_codigo = exr.req_codigo ");
        buf.append("\t join examematcoleta emc on exr.fil_codigo = emc.fil_codigo and exr.exa_codigo = emc.exa_codigo and exr.mco_codigo = emc.mco_codigo ");
        buf.append("   join exames exa on emc.fil_codigo = exa.fil_codigo and emc.exa_codigo = exa.exa_codigo ");
        buf.append("   join materialcoleta mco on emc.fil_codigo = mco.fil_codigo and emc.mco_codigo = mco.mco_codigo ");
        // Inner joins with ele_padrao keep only the default external-lab link. Exams without one
        // produce no row at all.
        buf.append("   join examematcoletalabexterno ele on emc.fil_codigo = ele.fil_codigo and emc.exa_codigo = ele.exa_codigo and emc.mco_codigo = ele.mco_codigo and ele.ele_padrao ");
        buf.append("   join labexterno lae on ele.fil_codigo = lae.fil_codigo and ele.lae_codigo = lae.lae_codigo ");
        buf.append("                       and lae.lae_protocolo = ").append(StringUtil.textoDBEscape(Protocolo.HPardini.getCodigo()));
        buf.append("   left join examerequisicaorecipiente exrc on exr.fil_codigo = exrc.fil_codigo and req.req_codigo = exrc.req_codigo and exa.exa_codigo = exrc.exa_codigo and emc.mco_codigo = exrc.mco_codigo ");
        buf.append("  where exr.fil_codigo = ").append(StringUtil.textoDBEscape(codigoFilial));
        buf.append("    and exr.req_codigo = ").append(StringUtil.textoDBEscape(codigoRequisicao));
        buf.append("    and not exr.exr_excluido ");
        buf.append("    and exr.exr_situacao  != '").append("F").append("'");
        buf.append("    and exr.exr_situacao  != '").append("A").append("'");
        buf.append("    and exr.exr_situacao  != '").append("C").append("'");
        buf.append("    and exr.exr_situacao  != '").append("I").append("'");
        buf.append("    and exr.exr_situacao  != '").append("L").append("'");
        buf.append("    and exr.exr_situacao  != '").append("E").append("'");
        // Outside scheduling, only exams whose material date is already set qualify.
        if (!isAgendamento) {
            buf.append("    and exr.exr_datamaterial IS NOT NULL");
        }
        // Pairs are matched by index, so codigosMateriais must be at least as long as
        // codigosExames. For example, exams {A, B} and materials {1, 2} give the pairs (A,1) and
        // (B,2). If either array is null or empty, no pair filter is applied and every qualifying
        // exam of the requisition is returned.
        if ((codigosExames != null) && (codigosMateriais != null) && (codigosExames.length > 0) && (codigosMateriais.length > 0)) {
            buf.append("  and (exr.exa_codigo, exr.mco_codigo) IN (");
            for (int i = 0; i < codigosExames.length; i++) {
                if (i > 0) {
                    buf.append(",");
                }
                buf.append("(").append(StringUtil.textoDBEscape(codigosExames[i]));
                buf.append(",").append(codigosMateriais[i]).append(")");
            }
            buf.append(" ) ");
        }


        Statement st = Conexao.getStatement();

        // The finally block closes the statement on every exit, including the early null return.
        try {
            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            if (!rs.next()) {
                return null;
            }

            // The header is built from the first row, since every row belongs to the same
            // requisition and patient.
            String xmlConfiguracao = rs.getString("xmlConfiguracao");
            boolean isEnviarRequisicaoWebService = StringUtil.getBoolean(xmlConfiguracao, "envioAutomatico");
            ListaExameMaterial listaExameMaterial = new ListaExameMaterial<>(rs.getString("nomePaciente"),
                                                                           rs.getInt("codigoConvenio"),
                                                                           rs.getString("fantasiaConvenio"),
                                                                           rs.getInt("codigoPaciente"),
                                                                           isEnviarRequisicaoWebService,
                                                                           rs.getString("dataNascimentoPaciente"),
                                                                           rs.getDate("dataColeta"),
                                                                           rs.getString("horaColeta"),
                                                                           rs.getString("dumPaciente"),
                                                                           rs.getString("sexoPaciente"),
                                                                           rs.getString("idade"),
                                                                           rs.getString("observacao"),
                                                                           rs.getString("peso"),
                                                                           rs.getString("alturaPaciente"));
            // do-while because the first row was already consumed by rs.next() above.
            do {
                // Configuration is re-read per row because each exam may point to a different
                // external lab.
                xmlConfiguracao = rs.getString("xmlConfiguracao");
                isEnviarRequisicaoWebService = StringUtil.getBoolean(xmlConfiguracao, "envioAutomatico");

                String tagHPardini = StringUtil.getValor(xmlConfiguracao, "hpardini");
                String tagTipoImpressao = StringUtil.getValor(tagHPardini, "tipoImpressao");
                String tagModelo = StringUtil.getValor(tagHPardini, "modelo");
                String tagModeloGrafico = StringUtil.getValor(tagModelo, "modeloGrafico");
                String tagModeloDireto = StringUtil.getValor(tagModelo, "modeloTermico");
                String tagCodigoProtocolo = StringUtil.getValor(tagHPardini, "codigoProtocolo");

                isEnviarRequisicaoWebService = StringUtil.getBoolean(xmlConfiguracao, "envioAutomatico");

                // With automatic sending, every row is kept regardless of the HP Direct flag. It
                // gets print type "T", the whole modelo block, one label, and the material date,
                // apoiado code and diuresis data. The list flag is only ever set to true here,
                // never cleared.
                if (isEnviarRequisicaoWebService) {
                    listaExameMaterial.setEnviarRequisicaoWebService(isEnviarRequisicaoWebService);
                    listaExameMaterial.add(new ExameMaterial(rs.getString("codigoExame"),
                                                             rs.getInt("codigoMaterial"),
                                                             tagModelo,
                                                             rs.getString("xmlExamePardini"),
                                                             rs.getString("descricaoExame"),
                                                             rs.getString("descricaoMaterial"),
                                                             tagCodigoProtocolo, "T",
                                                             rs.getString("codigoEtiquetaArmazenada"),
                                                             rs.getInt("codigoLaboratorioExterno"),
                                                             1,
                                                             rs.getArray("recipiente"),
                                                             rs.getTimestamp("dataMaterial"),
                                                             rs.getString("codigoApoiado"),
                                                             rs.getString("tempoDiurese"),
                                                             rs.getString("volumeDiurese"),
                                                             rs.getString("codigoLabExterno"),
                                                             rs.getString("materialInformado")
                            )
                                                  );
                } else {
                    // Without automatic sending, a row is silently dropped unless HP Direct is on,
                    // a print type is set and at least one model is set.
                    if ((rs.getBoolean("isGerarHPDirect") == true) && !Funcoes.textoVazio(tagTipoImpressao) && (!Funcoes.textoVazio(tagModeloDireto) || (!Funcoes.textoVazio(tagModeloGrafico)))) {
                        Array recipientes = rs.getArray("recipiente");
                        // Stays 1 when the row has no recipient codes.
                        int qtdeEtiquetas = 1;

                        // Only the first recipient code decides the label count.
                        if ((recipientes != null) && (recipientes.getArray() != null) && (recipientes.getArray() instanceof Object[]) && (((Object[]) recipientes.getArray()).length > 0)) {
                            qtdeEtiquetas = getQtdeEtiquetas(codigoFilial, rs.getString("codigoExame"), rs.getString("codigoMaterial"), ((Object[]) recipientes.getArray())[0].toString(), tipoEtiqueta);
                        }
                        // Print type "C" (any case) picks the graphic model and any other type
                        // picks the thermal model. The check above only guarantees one of the two
                        // is set, so the chosen one may be empty.
                        listaExameMaterial.add(new ExameMaterial(rs.getString("codigoExame"),
                                                                 rs.getInt("codigoMaterial"),
                                                                 (tagTipoImpressao.equalsIgnoreCase("C")) ? tagModeloGrafico : tagModeloDireto,
                                                                 rs.getString("xmlExamePardini"),
                                                                 rs.getString("descricaoExame"),
                                                                 rs.getString("descricaoMaterial"),
                                                                 tagCodigoProtocolo, tagTipoImpressao,
                                                                 rs.getString("codigoEtiquetaArmazenada"),
                                                                 rs.getInt("codigoLaboratorioExterno"),
                                                                 qtdeEtiquetas,
                                                                 recipientes,
                                                                 null,
                                                                 null,
                                                                 null,
                                                                 null,
                                                                 rs.getString("codigoLabExterno"),
                                                                 rs.getString("materialInformado")
                                )
                                                      );
                    }
                }
            } while (rs.next());

            // An empty list is reported as null, the same as having no rows.
            return listaExameMaterial.size() > 0 ? listaExameMaterial : null;
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    /**
     * True when enviarTuboLis is true, otherwise falls back to enviarEtiquetaApoio. Null or empty
     * XML gives false.
     */
    private static boolean getEnviarEtiquetaLabExterno(String xml) {
        boolean retorno = false;
        if (!Funcoes.textoVazio(xml)) {
            retorno = StringUtil.getBoolean(xml, "enviarTuboLis");
            if (!retorno) {
                retorno = StringUtil.getBoolean(xml, "enviarEtiquetaApoio");
            }
        }
        return retorno;
    }
}
