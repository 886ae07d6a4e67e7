package evtevex.laboratorio.util.impressao;

import evtevex.laboratorio.util.impressao.exame.ExameMaterial;
import evtevex.laboratorio.util.impressao.exame.ListaExameMaterial;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.tabela.Registro;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class ImprimirEtiquetasColetaTriagem {

    private static StringBuilder getSQL(String filial, String requisicao, String[] exames, int[] materiais, boolean reimprimir, String situacaoAdicional, Statement statement, int tipoEtiqueta, ListaExameMaterial<ExameMaterial> listaExamesHPDirectNaoImprimir, boolean agruparMultiguia, String multiguiaPrincipal, StringBuilder multiguias, String parametroImprimirEtqTriagemSemMaterial, boolean parametroImprimirEtqColetaSemMaterial, boolean parametroImprimirEtqColetaSelecionadaSemMaterial, boolean agruparEtiquetaPorQtde, boolean isImpressaoAutomatica) {
        StringBuilder buf = new StringBuilder();
        buf.append("select a.exa_codigo, c.rec_capacidade, b.rec_codigo, ");
        if (isEtiquetaColeta(tipoEtiqueta)) {
            buf.append("b.rco_qtde, b.rco_volume, b.rco_interface as temInterface, ");
        } else {
            buf.append("b.rtr_qtde, b.rtr_volume, b.rtr_interface as temInterface, ");
        }
        buf.append("d.mco_abreviatura, d.mco_codigo, d.mco_descricao, a.req_codigo, f.pac_nome, f.pac_datanasc, f.pac_mae, c.rec_capacidade, c.unm_codigo, ");
        buf.append("s.set_codigo, s.set_descricao, s.set_sigla, a.fil_codigo, filial.fil_descricao, e.con_codigo, e.des_codigo, ");
        buf.append("a.exr_datamaterial, c.rec_descricao, coletas.col_codigo, coletas.col_descricao, ");
        buf.append("con.con_codigo, con.con_razao, con.con_fantasia, ");
        buf.append("destino.des_codigo, destino.des_descricao, ");
        buf.append("emc.emc_instrcoleta, e.req_obs, e.req_sanitariasproduto, e.req_perguntas, ");
        buf.append("current_timestamp as dataHoraAtual, (e.req_urgente or coalesce(a.exr_urgente, false)) as req_urgente, ");
        buf.append("e.req_peso, e.req_altura, e.req_idade, e.req_anomes, e.req_matricula, ");
        buf.append("CASE WHEN exr_intervaloJejum is null then TO_CHAR(exr_tempoJejum,'HH24:MI') else TO_CHAR(exr_intervaloJejum,'HH24:MI') end  as tempoJejum, a.exr_volumediurese, a.exr_tempodiurese, ");
        buf.append("e.req_responsavel as responsavelPacienteRequisicao, e.req_cpfresponsavel as cpfResponsavelPacienteRequisicao, coalesce(e.req_incapacitado,false) as incapacitadoPacienteRequisicao,");
        buf.append("f.pac_responsavel as responsavelPaciente, f.pac_cpfresponsavel as cpfResponsavelPaciente, coalesce(f.pac_incapacitado, false) as incapacitadoPaciente,");
        buf.append("e.req_gestante, a.exr_descricaomaterial, a.exr_datatriagem, e.req_idade, e.req_anomes, ");
        buf.append("f.pac_razaosocial, f.pac_proprietario, f.pac_cnpj, f.pac_sif, ");
        buf.append("e.req_descricaoproduto, e.req_datafabricacao, e.req_numeroregistroproduto, ");
        buf.append("e.req_temperaturacoletaproduto, e.req_numeroloteproduto, e.req_datavalidade, ");
        buf.append("e.req_localcoletaproduto,  c.rec_volumeminimo, ");
        buf.append("'").append(multiguiaPrincipal).append("' as multiguiaprincipal, ");
        buf.append("'").append(multiguias).append("' as multiguias, ");
        buf.append("e.req_marcaproduto, e.req_lacreproduto, e.req_lacreprodutocontra, e.req_areaproduto,");
        buf.append("e.req_lacreprodutocontraempresa, e.req_doctoreferenciaproduto, ");
        buf.append("e.req_temperaturarecebimento, e.req_tiporecebimentoproduto, ");
        buf.append("e.req_qtdeamostraproduto, e.req_qtdeunidadeproduto, e.unm_codigo as unm_codigorequisicao, ");
        buf.append("e.req_datarecebimentoproduto, e.req_horarecebimentoproduto, e.req_dataentregaprev, ");
        buf.append("emb.emb_descricao, ");
        buf.append("emc.emc_preparoespecial, ");
        buf.append("emc.emc_conservacao AS conservacaoExame, ");
        buf.append("emc.emc_diasconserva AS diasConservacaoExame, ");
        buf.append("emc.emc_temperaturainicial AS temperaturaInicialConservacaoExame, ");
        buf.append("emc.emc_temperaturafinal AS temperaturaFinalConservacaoExame, ");
        buf.append("e.req_dclinicos dadosClinicosRequisicao, ");
        buf.append("ala.ala_codigo as codigoAlaHospital, ");
        buf.append("ala.ala_descricao as descricaoAlaHospital, ");
        buf.append("e.req_quarto as quartoHospital, ");
        buf.append("e.req_leito as leitoHospital,");
        buf.append("lae.lae_configuracao, lae.lae_codigo as codigoLabExternoPadrao, lae.lae_descricao as descricaoLabExternoPadrao, '' as tuboComAdicionalLabExternoPadrao, ");
        buf.append("filial.lae_codigo as codigoLabExternoFilial,");
        buf.append("ele.lae_codigo as codigoLabExternoExame,");
        buf.append("filial.fil_integrar,");
        buf.append("f.pac_codigo, COALESCE(a.exr_codigoapoiado, '') as exr_codigoapoiado, f.pac_nomesocial, ");
        buf.append("req_guia as guiaRequisicao, e.usr_codabertura as codigoUsuarioAbertura, usr.usr_nome as nomeUsuarioAbertura ");
        buf.append(", e.req_periodogestacional as periodoGestacionalRequisicao, f.pac_cpf as cpfPaciente , f.pac_senhaweb as senhaWebPaciente, e.req_senhaweb as senhaWebRequisicao ");
        buf.append(", e.req_data , e.req_hora ");
        buf.append("from examerequisicao a ");
        buf.append("left join requisicao e on a.fil_codigo = e.fil_codigo and a.req_codigo = e.req_codigo ");
        buf.append("left join paciente f on e.fil_codigo = f.fil_codigo and e.pac_codigo = f.pac_codigo ");
        //Registro de recipientes coleta ou triagem
        if (isEtiquetaColeta(tipoEtiqueta)) {
            buf.append("left join recipcoleta b on a.fil_codigo = b.fil_codigo and upper(a.exa_codigo) = upper(b.exa_codigo) and a.mco_codigo = b.mco_codigo ");
        } else {
            buf.append("left join reciptriagem b on a.fil_codigo = b.fil_codigo and upper(a.exa_codigo) = upper(b.exa_codigo) and a.mco_codigo = b.mco_codigo ");
        }
        buf.append("join recipientes c on b.fil_codigo = c.fil_codigo and b.rec_codigo = c.rec_codigo ");
        buf.append("left join materialcoleta d on a.fil_codigo = d.fil_codigo and a.mco_codigo = d.mco_codigo ");
        buf.append("left join examesetor es on a.fil_codigo = es.fil_codigo and upper(a.exa_codigo) = upper(es.exa_codigo) ");
        buf.append("left join setores s on es.fil_codigo = s.fil_codigo and es.set_codigo = s.set_codigo ");
        buf.append("left join coletas on e.fil_codigo = coletas.fil_codigo and e.col_codigo = coletas.col_codigo ");
        buf.append("left join destino on e.fil_codigo = destino.fil_codigo and e.des_codigo = destino.des_codigo ");
        buf.append("left join examematcoleta emc on a.fil_codigo = emc.fil_codigo and a.exa_codigo = emc.exa_codigo and a.mco_codigo = emc.mco_codigo ");
        buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo ");
        buf.append("left join convenios con on e.fil_codigo = con.fil_codigo and e.con_codigo = con.con_codigo ");
        buf.append("left join embalagemproduto emb on e.fil_codigo = emb.fil_codigo and e.emb_codigo = emb.emb_codigo ");
        buf.append("left join alahospital ala on e.fil_codigo = ala.fil_codigo and e.ala_codigo = ala.ala_codigo ");
        if (isLabExternoPadraoFilial(statement, filial)) {
            buf.append("left join examematcoletalabexterno ele on a.fil_codigo = ele.fil_codigo and  a.exa_codigo = ele.exa_codigo and a.mco_codigo = ele.mco_codigo and (ele.ele_padrao or filial.lae_codigo = ele.lae_codigo) ");
        } else {
            buf.append("left join examematcoletalabexterno ele on a.fil_codigo = ele.fil_codigo and  a.exa_codigo = ele.exa_codigo and a.mco_codigo = ele.mco_codigo  and ele.ele_padrao  ");
        }
        buf.append("left join labexterno lae on a.fil_codigo = lae.fil_codigo and ele.lae_codigo = lae.lae_codigo ");
        buf.append("left join loteexternorequisicao ler on a.fil_codigo = ler.fil_codigo and lae.lae_codigo = ler.lae_codigo and a.req_codigo = ler.req_codigo and ler.leq_dataestorno is null ");
        buf.append("left join usuario usr on a.fil_codigo = usr.fil_codigo and e.usr_codabertura = usr.usr_codigo ");
        if (isImpressaoAutomatica) {
            buf.append("left join loteexternoexamerequisicao laex on  a.fil_codigo = laex.fil_codigo and lae.lae_codigo = laex.lae_codigo and a.req_codigo = laex.req_codigo and a.exa_codigo = laex.exa_codigo and a.mco_codigo = laex.mco_codigo ");
        }
        buf.append("where a.fil_codigo = ");
        buf.append(filial);
        buf.append(" and a.req_codigo IN (").append(agruparMultiguia ? multiguias : multiguiaPrincipal).append(") ");
        buf.append(" and (not e.req_excluida OR (e.req_excluida AND e.req_origemagendamento))  and a.exr_excluido = false ");
        buf.append(" and (a.exr_situacao = '' or a.exr_situacao is null or a.exr_situacao = '");
        buf.append("T");
        if (!Funcoes.textoVazio(situacaoAdicional)) {
            buf.append("' or a.exr_situacao = '");
            buf.append(situacaoAdicional.replace("'", "''"));
        }
        if ((tipoEtiqueta == 1 && parametroImprimirEtqColetaSemMaterial) || 
                (tipoEtiqueta == 3 && parametroImprimirEtqColetaSelecionadaSemMaterial)) {
            buf.append("' or a.exr_situacao = '").append("F");
            buf.append("' or a.exr_situacao = '").append("R");
        } else if (tipoEtiqueta == 2 && parametroImprimirEtqTriagemSemMaterial != null && parametroImprimirEtqTriagemSemMaterial.equals("1")) {
            buf.append("' or a.exr_situacao = '").append("F");
            buf.append("' or a.exr_situacao = '").append("R");
        }
        buf.append("' or a.exr_situacao = '").append("N");
        buf.append("' or a.exr_situacao = '").append("P");
        buf.append("')");

        if (exames != null && exames.length > 0 && materiais != null && exames.length == materiais.length) {
            buf.append(" and ( ");
            for (int i = 0; i < exames.length; i++) {
                buf.append("(a.exa_codigo = '");
                buf.append(exames[i] == null ? null : exames[i].replace("'", "''"));
                buf.append("' and a.mco_codigo = ");
                buf.append(materiais[i]);
                buf.append(") ");
                if (i < exames.length - 1) {
                    buf.append(" or ");
                }
            }
            buf.append(") ");
        } else if (exames != null && exames.length > 0) {
            buf.append(" and ( ");
            for (int i = 0; i < exames.length; i++) {
                buf.append("(a.exa_codigo = '");
                buf.append(exames[i] == null ? null : exames[i].replace("'", "''"));
                buf.append("') ");
                if (i < exames.length - 1) {
                    buf.append(" or ");
                }
            }
            buf.append(") ");
        }
        if (!reimprimir) {
            if (isEtiquetaColeta(tipoEtiqueta)) {
                buf.append(" and (a.exr_dataetqcoleta is null ");
                if (isImpressaoAutomatica) {
                    buf.append(" or laex.usr_codestorno is not null");
                }
                buf.append(") ");
            } else {
                buf.append(" and (a.exr_dataetqtriagem is null ");
                if (isImpressaoAutomatica) {
                    buf.append(" or laex.usr_codestorno is not null");
                }
                buf.append(") ");
            }
        }
        //verifica se a etiqueta do setor esta habilitada
        if (isEtiquetaColeta(tipoEtiqueta)) {
            buf.append(" and es.ese_printetqcoleta = true ");
        } else {
            buf.append(" and es.ese_printetqtriagem = true ");
        }
        if (listaExamesHPDirectNaoImprimir != null && !listaExamesHPDirectNaoImprimir.isEmpty()) {
            buf.append(" and (a.exa_codigo, a.mco_codigo) NOT IN (");
            for (int i = 0; i < listaExamesHPDirectNaoImprimir.size(); i++) {
                ExameMaterial exameMaterial = listaExamesHPDirectNaoImprimir.get(i);
                if (i > 0) {
                    buf.append(", ");
                }
                buf.append("(").append(StringUtil.textoDBEscape(exameMaterial.getCodigoExame()));
                buf.append(",").append(exameMaterial.getCodigoMaterial()).append(")");
            }
            buf.append(") ");
        }

        if (agruparEtiquetaPorQtde) {
            if (isEtiquetaColeta(tipoEtiqueta)) {
                buf.append("order by b.rco_qtde desc ");
            } else {
                buf.append("order by b.rtr_qtde desc");
            }
        } else {
            // Condicao ordenacao etiquetas
            buf.append(" order by s.set_codigo, b.rec_codigo, a.mco_codigo, ");
            if (isEtiquetaColeta(tipoEtiqueta)) {
                buf.append("b.rco_qtde, ");
            } else {
                buf.append("b.rtr_qtde, ");
            }
            buf.append(" a.exa_codigo");
        }
        return buf;
    }

    private static boolean isEtiquetaColeta(int tipoEtiqueta) {
        return tipoEtiqueta == 1 || tipoEtiqueta == 3;
    }

    private static boolean isLabExternoPadraoFilial(Statement st, String filial) {
        //Executa uma busca no banco para identificar se o LAB Externo Padrão foi setado para a Filial e se ela integra.
        StringBuilder buf = new StringBuilder("select fil_codigo, lae_codigo, fil_integrar from filiais_postocoleta ");
        buf.append(" where fil_codigo = ").append(filial);
        try {
            ResultSet rs = st.executeQuery(buf.toString());
            if(!rs.next()) {
                return false;
            }

            if (DBUtil.campoNull(rs.getString("lae_codigo")) || !rs.getBoolean("fil_integrar")) {
                return false;
            }
            return true;            
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static String getCodigoRequisicaoMultiguia(String codigoExame, ArrayList<Registro> lista) {
        if (lista == null || codigoExame == null) {
            return null;
        }
        for (int i=0; i<lista.size(); i++) {
            Registro reg = lista.get(i);

            if (codigoExame.equalsIgnoreCase(reg.getValor("exame").toString())) {
                return reg.getValor("requisicao").toString();
            }
        }
        return null;
    }

    private static int localizar(int posini, int setor, String tubo, ArrayList<Etiqueta> lista, int tipoEtiqueta, int materialCodigo, boolean tuboPrimario) {
        int retorno = -1;
        if (posini < lista.size() && !lista.isEmpty()) {
            for (int i = posini; i < lista.size(); i++) {
                Etiqueta o = (Etiqueta) lista.get(i);
                if (o.codigoTubo instanceof String && o.codigoTubo.equals(tubo)) {
                    boolean isColeta = isEtiquetaColeta(tipoEtiqueta);
                    boolean estaConfiguradoTuboPrimario = tuboPrimario;
                    if ((isColeta && estaConfiguradoTuboPrimario) || (o.codigoSetor == setor && o.codigoMaterial == materialCodigo)) {
                        retorno = i;
                        break;
                    }
                }
            }
        }
        return retorno;
    }

    private static int localizarSaoMarcos(int posini, String req, ArrayList<Etiqueta> lista, int tipoEtiqueta, int digitosTuboTubo) {
        int retorno = -1;
        if (posini < lista.size() && lista.size() > 0) {
            for (int i = posini; i < lista.size(); i++) {
                Etiqueta o = (Etiqueta) lista.get(i);
                String codigoRequisicao = o.codigoRequisicao.substring(0, o.codigoRequisicao.length() - digitosTuboTubo);
                if (req.equalsIgnoreCase(codigoRequisicao)) {
                    retorno = i;
                    break;
                }
            }
        }
        return retorno;
    }

}
