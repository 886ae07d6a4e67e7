package evtevex.integracaohospitais.sistemas.tasy;

import evtevex.apoio.util.Util;
import evtevex.comum.ConexaoTemporaria;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosExames;
import evtevex.integracaohospitais.sistemas.AbstractIntegracaoHospital;
import evtevex.integracaohospitais.util.DadosErrosIntegracaoHospital;
import evtevex.integracaohospitais.util.IntegracaoHospitalException;
import evtevex.util.ConvenioUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

public class IntegracaoHospitalTasy extends AbstractIntegracaoHospital {

    private String filialConf = null;
    private String estacaoConf = null;
    private String usuarioEvtevexConf = null;
    private String coletaConf = null;
    private String destinoConf = null;
    private String crmMedicoConf = null;
    private String ufMedicoConf = null;

    /**
     * Each prescription is committed or rolled back on its own, so a failure in one never undoes
     * another; errors are collected in erros instead of being thrown, and the loop moves on to the
     * next prescription.
     */
    private void processaXMLExamesPendentes(Statement st, String xml, DadosErrosIntegracaoHospital erros) throws Exception {
        if (Funcoes.textoVazio(xml)) {
            return;
        }
        debug("processando xml de exames pendentes");
        HashMap<Integer, ArrayList<String>> examesPrescricao = agrupaExamesPrescricao(StringUtil.getValores(xml, "EXAME"));

        if (examesPrescricao != null) {
            for (Integer prescricao : examesPrescricao.keySet()) {
                ArrayList<String> listaXml = examesPrescricao.get(prescricao);
                try {
                    Integer codigoRequisicao = insereRequisicao(st, listaXml, prescricao);
                    // insereRequisicao also returns the code of a requisition already imported for
                    // this prescription, so a rerun re-registers the exams in Tasy and commits
                    // without inserting a second requisition.
                    if (codigoRequisicao > 0) {
                        ArrayList<String> listaXmlExamesProblemaTasy = registraExamesIntegradosRetornaErros(prescricao, listaXml);
                        /* Desfaz transação ao ter problemas registrando exames integrados no Tasy */
                        if (listaXmlExamesProblemaTasy == null || listaXmlExamesProblemaTasy.size() == 0) {
                            // The commit happens only when Tasy accepted every exam; any Tasy
                            // failure undoes the whole requisition and records one error per
                            // rejected exam XML.
                            ConexaoTemporaria.arquivaSQL();
                        } else {
                            try {
                                ConexaoTemporaria.anulaSQL();
                            } catch (Exception ee) {
                            }
                            for (String xmlErro : listaXmlExamesProblemaTasy) {
                                ArrayList<String> auxErros = new ArrayList<>();
                                auxErros.add(xmlErro);
                                erros.errosHospital.add(montaExcecao(null, "processa xml exames pendentes", "O Tasy retornou uma 'falha' ao registrar o exame pendente como integrado.", null, auxErros));
                            }
                        }
                    } else {
                        HashMap<String, Object> chaves = new HashMap<>();
                        chaves.put("Filial", filialConf);
                        chaves.put("Requisição", codigoRequisicao);
                        throw montaExcecao(null, "processa xml exames pendentes", "A requisição não pôde ser inserida.", chaves, null);
                    }
                } catch (Exception e) {
                    // Every failure, including the one thrown just above, rolls back the pending
                    // SQL first so no partial requisition, patient or exam remains.
                    try {
                        ConexaoTemporaria.anulaSQL();
                    } catch (Exception ee) {
                    }
                    if (e instanceof IntegracaoHospitalException) {
                        erros.errosHospital.add((IntegracaoHospitalException) e);
                    } else {
                        IntegracaoHospitalException novaExcecao = montaExcecao(e, "processa xml exames pendentes", "Erro ao processar xml.", null, listaXml);
                        erros.errosHospital.add(novaExcecao);
                    }
                }
            }
        }
    }

    /**
     * Returns the existing requisition when the prescription was already imported; otherwise
     * inserts patient, requisition and exams, then saves the totals. Errors from the helpers are
     * rethrown with the full exam XML list attached.
     */
    private Integer insereRequisicao(Statement st, ArrayList<String> listaXmlExames, Integer numeroPrescricao) throws Exception {
        debug("inserindo requisição");
        // Os dados comuns da prescrição são lidos do primeiro xml da lista
        String xml = listaXmlExames.get(0);
        // -1 significa erro, null não encontrado e normal > 0
        Integer codigoRequisicaoLocalizada = -1;
        try {
            // This lookup must run before any insert; it is what keeps one requisition per
            // prescription.
            codigoRequisicaoLocalizada = buscaRequisicao(st, numeroPrescricao);
            if (codigoRequisicaoLocalizada != null) {
                return codigoRequisicaoLocalizada;
            }
        } catch (IntegracaoHospitalException e) {
            e.setXML(listaXmlExames);
            throw e;
        }

        String dataNascimento = StringUtil.getValor(xml, "DT_NASCIMENTO", true);
        String dataRequisicao = StringUtil.getValor(xml, "DT_PRESCRICAO", true);
        TipoIdade idade = new TipoIdade(dataNascimento, dataRequisicao);
        String cpfPaciente = StringUtil.getValor(xml, "NR_CPF", true);
        Integer codigoPaciente = -1;
        try {
            // Punctuation is stripped before the patient lookup, e.g. "123.456.789-00" becomes
            // "12345678900".
            cpfPaciente = StringUtil.limpaString(cpfPaciente, new String[]{",", ".", "/", "-", " ", "\\"});
            codigoPaciente = inserePaciente(st, cpfPaciente, xml, dataNascimento, idade);
        } catch (IntegracaoHospitalException e) {
            e.setXML(listaXmlExames);
            throw e;
        }

        String dataMenstruacao = StringUtil.getValor(xml, "DT_MESTRUACAO", true);
        // An empty date becomes null here, and is written as an empty string in the insert.
        dataMenstruacao = Funcoes.textoVazio(dataMenstruacao) ? null : dataMenstruacao;

        String convenioTasy = StringUtil.getValor(xml, "CD_CONVENIO", true);
        String categoriaTasy = StringUtil.getValor(xml, "CD_CATEGORIA", true);
        StringUtil.getValor(xml, "DS_CONVENIO", true);
        DadosConvenios convenio = null;
        try {
            debug("carregando dados do convênio");
            convenio = ConvenioUtil.getDadosConvenios(filialConf, getCodigoConvenio(st, convenioTasy, categoriaTasy, xml).intValue(), st);
            debug(convenio.toString());
        } catch (IntegracaoHospitalException e) {
            e.setXML(listaXmlExames);
            throw e;
        }
        String crmMedico = StringUtil.getValor(xml, "NR_CRM", true);
        String ufMedico = StringUtil.getValor(xml, "UF_CRM", true);
        boolean isMedicoExistenteEvtevex = false;
        try {
            // When the CRM/UF from Tasy is not registered locally, the configured doctor is used
            // in the insert.
            isMedicoExistenteEvtevex = isMedicoExistenteEvtevex(st, crmMedico, "CRM", ufMedico);
        } catch (IntegracaoHospitalException e) {
            e.setXML(listaXmlExames);
            throw e;
        }
        String observacao = "";
        // Joins the distinct non-empty observations of all exams with line breaks, e.g. "jejum",
        // "jejum", "urgente" gives "jejum\nurgente". The check is a substring test, so a text
        // already contained in an earlier one is also skipped.
        for (String exame : listaXmlExames) {
            String obsAux = StringUtil.getValor(exame, "DS_OBSERVACAO", true);
            if (!Funcoes.textoVazio(obsAux) && (!observacao.contains(obsAux))) {
                observacao += (Funcoes.textoVazio(observacao) ? "" : "\n") + obsAux;
            }
        }
        String dadosClinicos = StringUtil.getValor(xml, "DS_DADO_CLINICO");
        String setor = StringUtil.getValor(xml, "DS_SETOR_PACIENTE");
        String unidade = StringUtil.getValor(xml, "CD_UNIDADE");
        Integer codigoRequisicao = -1;
        try {
            // The code is taken before the insert because the later update, the exam inserts and
            // the web export all use it.
            codigoRequisicao = getSequencialRequisicao(st);
        } catch (IntegracaoHospitalException e) {
            e.setXML(listaXmlExames);
            throw e;
        }
        StringBuilder buf = new StringBuilder();
        buf.append(" insert into requisicao ");
        buf.append("       (fil_codigo ");
        buf.append("       ,req_codigo ");
        buf.append("       ,con_codigo ");
        buf.append("       ,med_crm ");
        buf.append("       ,med_conselho ");
        buf.append("       ,med_uf ");
        buf.append("       ,pac_codigo ");
        buf.append("       ,req_urgente ");
        buf.append("       ,req_avisarpaciente ");
        buf.append("       ,req_imprimirseparado ");
        buf.append("       ,req_obs ");
        buf.append("       ,req_data ");
        buf.append("       ,req_hora ");
        buf.append("       ,req_gestante ");
        buf.append("       ,req_neonato ");
        buf.append("       ,req_idade ");
        buf.append("       ,req_anomes ");
        buf.append("       ,req_quarto ");
        buf.append("       ,req_leito ");
        buf.append("       ,req_desconto ");
        buf.append("       ,req_vlrdesconto ");
        buf.append("       ,req_acrescimo ");
        buf.append("       ,req_vlracrescimo ");
        buf.append("       ,req_telacoleta ");
        buf.append("       ,est_codigo ");
        buf.append("       ,usr_codigo ");
        buf.append("       ,req_datarequisicao ");
        buf.append("       ,usr_codabertura ");
        buf.append("       ,req_validadeguia ");
        buf.append("       ,req_deveguia ");
        buf.append("       ,req_guia ");
        buf.append("       ,req_excluida ");
        buf.append("       ,req_dtfatura ");
        buf.append("       ,req_horafatura ");
        buf.append("       ,col_codigo ");
        buf.append("       ,des_codigo ");
        buf.append("       ,req_integracaohospital ");
        buf.append("       ,req_codigoapoiado ");
        buf.append("       ,req_senhaweb ");
        buf.append("       ,req_dum ");
        buf.append("       ,req_dclinicos ");
        buf.append("       ,req_matricula ");
        buf.append("       ,req_totpago ");
        buf.append("       ,req_total ");
        buf.append(" ) ");
        // The values must follow the column list one to one; adding or moving a column means
        // moving its value at the same position.
        buf.append(" values (");
        buf.append(filialConf);
        buf.append("," + codigoRequisicao);
        buf.append("," + convenio.getCodigo());

        if (isMedicoExistenteEvtevex) {
            buf.append("," + getTextoSql(crmMedico));
            buf.append("," + getTextoSql("CRM"));
            buf.append("," + getTextoSql(ufMedico));
        } else {
            buf.append("," + getTextoSql(crmMedicoConf));
            buf.append("," + getTextoSql("CRM"));
            buf.append("," + getTextoSql(ufMedicoConf));
        }
        buf.append("," + codigoPaciente);
        buf.append("," + getTextoSql(converteCampoBoolean(StringUtil.getValor(xml, "IE_URGENCIA", true))));
        buf.append(",false ");
        buf.append(",false ");
        buf.append("," + getTextoSql(removeCData(observacao)));
        buf.append("," + getTextoSql(Funcoes.formataData("yyyy-MM-dd", Funcoes.getData("dd/MM/yyyy", StringUtil.getValor(xml, "DT_PRESCRICAO", true)))));
        // The time is truncated to the minute, e.g. 14:37:52 is stored as 14:37.
        buf.append(",date_trunc('minute', cast(LOCALTIMESTAMP as time)) ");
        buf.append(",false ");
        buf.append("," + getTextoSql(converteCampoBoolean(StringUtil.getValor(xml, "IE_RECEM_NATO", true))));
        // A missing age is stored as 0.
        buf.append("," + (idade.quantidade == null ? "0" : idade.quantidade));
        buf.append("," + getTextoSql(idade.tipoIdade));
        buf.append(",null ");
        buf.append(",null ");
        buf.append(",0 ");
        buf.append(",0 ");
        buf.append(",0 ");
        buf.append(",0 ");
        buf.append(",false ");
        buf.append("," + estacaoConf);
        buf.append("," + getTextoSql(usuarioEvtevexConf));
        buf.append(",LOCALTIMESTAMP ");
        buf.append("," + getTextoSql(usuarioEvtevexConf));
        buf.append(",null ");
        buf.append(",false ");
        buf.append(",null ");
        // req_excluida starts false, which is what buscaRequisicao filters on when finding this
        // row again.
        buf.append(",false ");
        buf.append("," + getTextoSql(Funcoes.formataData("yyyy-MM-dd", Funcoes.getData("dd/MM/yyyy", dataRequisicao))));
        buf.append(",date_trunc('minute', cast(LOCALTIMESTAMP as time)) ");
        buf.append("," + getTextoSql(coletaConf));

        buf.append("," + getTextoSql(destinoConf));
        buf.append("," + getTextoSql(getXMLRequisicao(numeroPrescricao, convenioTasy, categoriaTasy, cpfPaciente, crmMedico, ufMedico)));
        // req_codigoapoiado holds the prescription number; buscaRequisicao matches on it to detect
        // an earlier import.
        buf.append("," + getTextoSql(numeroPrescricao.toString()));
        buf.append("," + getTextoSql(Funcoes.gerarSenhaWeb()));
        buf.append("," + getTextoSql(Funcoes.textoVazio(dataMenstruacao) ? "" : Funcoes.formataData("yyyy-MM-dd", Funcoes.getData("dd/MM/yyyy", dataMenstruacao))));
        // Stored in req_dclinicos, e.g. Prescrição: "123", Setor: "UTI". Empty parts are left out.
        buf.append("," + getTextoSql("Prescrição: \"" + numeroPrescricao + (Funcoes.textoVazio(setor) ? "" : "\", Setor: \"" + setor + "\"") + (Funcoes.textoVazio(unidade) ? "" : ", Cód. Unidade: \"" + unidade + "\"") + (Funcoes.textoVazio(dadosClinicos) ? "" : ", Dados clínicos: \"" + dadosClinicos + "\"") + "."));
        buf.append("," + getTextoSql(StringUtil.getValor(xml, "CD_USUARIO_CONVENIO", true))); // carteirinha
        // req_totpago and req_total start at 0 and are set by the update after the exams are
        // inserted.
        buf.append(",0 ");
        buf.append(",0 ");
        buf.append(" ) ");

        int qtde = 0;
        try {
            debug(buf.toString());
            qtde = ConexaoTemporaria.executeUpdate(Variaveis.filialPadrao, st, buf.toString(), true);
        } catch (Exception e) {
            HashMap<String, Object> chaves = new HashMap<>();
            chaves.put("Filial", filialConf);
            chaves.put("Requisição", codigoRequisicao);
            throw montaExcecao(e, "insere requisição", "Não foi possível inserir requisição.", chaves, listaXmlExames);
        }
        // Totals are computed only after the exams exist, since they come from the values of the
        // inserted exams.
        if (qtde > 0) {
            try {

                ArrayList<DadosExames> exames = insereExamesRequisicao(st, codigoRequisicao, convenio, numeroPrescricao.toString(), dataRequisicao, listaXmlExames, destinoConf);

                BigDecimal valorExames = BigDecimal.ZERO;
                BigDecimal valorMateriais = BigDecimal.ZERO;
                BigDecimal valorTotal = BigDecimal.ZERO;

                for (DadosExames exame : exames) {
                    // Exam values count only when the plan has a counter percentage; each one is
                    // rounded with the configured scale and mode before summing.
                    if (convenio.getPercentualBalcao() > 0) {
                        valorExames = valorExames.add(exame.getValorExame().setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame()));
                    }
                    // Materials count only with a material counter percentage, and both the
                    // regular and the counter material values are added.
                    if (convenio.getPercentualBalcaoMaterial() > 0) {
                        valorMateriais = valorMateriais.add(exame.getValorMaterial());
                        valorMateriais = valorMateriais.add(exame.getValorMaterialBalcao());
                    }
                }
                if (convenio.getPercentualBalcao() > 0 || convenio.getPercentualBalcaoMaterial() > 0) {
                    valorTotal = valorExames.add(valorMateriais);
                }

                // Below the plan's minimum, the exam value and the total become the additional
                // minimum amount, and materials are left out of the total. For example, with a
                // minimum of 50, a total of 30 and an additional amount of 20, both fields become
                // 20.
                if (convenio.getCobraExame() && convenio.getValorMinimoRequisicao() > 0 && valorTotal.doubleValue() < convenio.getValorMinimoRequisicao()) {
                    valorExames = new BigDecimal(convenio.getValorAdicionalMinimoRequisicao() + "");
                    valorTotal = valorExames;
                }

                buf.setLength(0);
                buf.append(" update requisicao ");
                buf.append("    set req_total = " + valorTotal.doubleValue());
                buf.append("       ,req_vlrexames = " + valorExames.doubleValue());
                buf.append("       ,req_vlrmateriais = " + valorMateriais.doubleValue());
                buf.append("       ,req_totpago = 0 ");
                buf.append("  where fil_codigo = " + filialConf);
                buf.append("    and req_codigo = " + codigoRequisicao);

                qtde = ConexaoTemporaria.executeUpdate(Variaveis.filialPadrao, st, buf.toString(), true);
                // No updated row is treated as an error so the caller rolls the requisition back.
                if (qtde == 0) {
                    HashMap<String, Object> chaves = new HashMap<>();
                    chaves.put("Filial", filialConf);
                    chaves.put("Requisição", codigoRequisicao);
                    throw montaExcecao(null, "insere requisição", "Os valores da requisição não foram atualizados.", chaves, listaXmlExames);
                }
            } catch (IntegracaoHospitalException e) {
                e.setXML(listaXmlExames);
                throw e;
            }
            debug("gerando exportaweb");
            // Runs only after the requisition and its totals were saved.
            Util.exportaWebRequisicao(filialConf, codigoRequisicao.toString(), true);
            return codigoRequisicao;
        } else {
            HashMap<String, Object> chaves = new HashMap<>();
            chaves.put("Filial", filialConf);
            chaves.put("Requisição", codigoRequisicao);
            throw montaExcecao(null, "insere requisição", "A requisição não foi inserida.", chaves, listaXmlExames);
        }
    }

    /**
     * Returns the code of the first non-deleted requisition of this branch with the given
     * prescription number, or null when there is none; any query failure is wrapped with the
     * search keys.
     */
    private Integer buscaRequisicao(Statement st, Integer numeroPrescricao) throws IntegracaoHospitalException {
        debug("buscando requisição");
        StringBuilder buf = new StringBuilder();
        buf.append(" select req_codigo as codigo ");
        buf.append("   from requisicao ");
        buf.append("  where fil_codigo = " + filialConf);
        buf.append("    and req_codigoapoiado = " + getTextoSql(numeroPrescricao.toString()));
        buf.append("    and not req_excluida ");
        try {
            debug(buf.toString());
            ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
            if (!rs.next()) {
                return null;
            }
            return rs.getInt("codigo");
        } catch (Exception e) {
            HashMap<String, Object> chaves = new HashMap<>();
            chaves.put("Filial", filialConf);
            chaves.put("Código Apoiado", numeroPrescricao);
            chaves.put("Excluída", false);
            throw montaExcecao(e, "busca requisição", "Requisição não localizada", chaves, null);
        }
    }

}
