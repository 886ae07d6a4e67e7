package evtevex.laboratorio.util.faturamento.eletronico;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.faturamento.DadosExameFaturamento;
import evtevex.comum.dados.faturamento.DadosFaturamento;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Writes the edits of a billing request to the filial, convenio, doctor, requisition, patient,
 * CID-10, price-table and exam tables. All statements share one Statement from Conexao and are run
 * with the filial code as their first argument.
 */
public class Tiss extends AbstractFaturamentoEletronico implements FaturamentoEletronico {

    /*
     * Saves the changes of an electronic billing request to the database.
     */
    @Override
    public boolean gravaAlteracoes(DadosFaturamento requisicao, String guia, Registro configuracao) {
        StringBuilder buf = new StringBuilder();
        Statement st = Conexao.getStatement();
        ResultSet rs = null;

        try {
            // Every write below that has a filial condition needs a code above zero, since all
            // rows are keyed by fil_codigo.
            if (requisicao.getCodigoFilial() > 0) {

                buf.setLength(0);
                buf.append(" update filiais_postocoleta ");
                buf.append("    set fil_razaosocial = ").append((requisicao.getRazaoSocialFilial() == null ? "null " : "'" + StringUtil.textoDB(requisicao.getRazaoSocialFilial()) + "' ")); //String
                buf.append("       ,fil_cnpj = ").append((requisicao.getCnpjFilial() == null ? "null " : "'" + textoSQL(requisicao.getCnpjFilial()) + "' ")); //String
                buf.append("       ,fil_cnes = '").append(textoSQL(requisicao.getCodigoCnesExecutante())).append("' "); //String
                buf.append("  where fil_codigo = ").append(requisicao.getCodigoFilial());
                Conexao.executeUpdate(String.valueOf(requisicao.getCodigoFilial()), st, buf.toString());
            }
            if (requisicao.getCodigoFilial() > 0 && requisicao.getCodigoConvenio() > 0) {
                buf.setLength(0);
                buf.append(" update convenios ");
                // The whole configuration is stored as XML in the convenio row, replacing the
                // previous value.
                buf.append("    set con_faturaeletronica = '").append(textoSQL(registroToXML(configuracao))).append("' ");
                buf.append("  where fil_codigo = ").append(requisicao.getCodigoFilial());
                buf.append("    and con_codigo = ").append(requisicao.getCodigoConvenio());
                Conexao.executeUpdate(String.valueOf(requisicao.getCodigoFilial()), st, buf.toString());
            }
            // A doctor is identified by CRM, council and UF together. If any of the three is null
            // or empty, neither the doctor row nor the operator code is touched.
            if (requisicao.getCodigoFilial() > 0 && requisicao.getCRMMedico() != null && !Funcoes.textoVazio(requisicao.getCRMMedico()) && requisicao.getConselhoMedico() != null && !Funcoes.textoVazio(requisicao.getConselhoMedico()) && requisicao.getUFMedico() != null && !Funcoes.textoVazio(requisicao.getUFMedico())) {
                buf.setLength(0);
                buf.append(" update medico ");
                buf.append("    set med_nome = ").append((requisicao.getNomeMedico() == null ? "null " : "'" + StringUtil.textoDB(requisicao.getNomeMedico()) + "' ")); //String
                buf.append("       ,med_cbo = ").append((requisicao.getXmlCbo() == null ? "null " : "'" + textoSQL(requisicao.getXmlCbo()) + "' ")); //String
                buf.append("       ,med_cpf = ").append((requisicao.getCpfMedico() == null ? "null " : "'" + textoSQL(requisicao.getCpfMedico()) + "' ")); //String
                buf.append("  where fil_codigo = ").append(requisicao.getCodigoFilial());
                buf.append("    and med_crm = '").append(textoSQL(requisicao.getCRMMedico())).append("' "); //String
                buf.append("    and med_conselho = '").append(textoSQL(requisicao.getConselhoMedico())).append("' "); //String
                buf.append("    and med_uf = '").append(textoSQL(requisicao.getUFMedico())).append("' "); //String
                Conexao.executeUpdate(String.valueOf(requisicao.getCodigoFilial()), st, buf.toString());

                // The operator code also needs a convenio, since it is stored per doctor and
                // convenio.
                if (requisicao.getCodigoMedicoOperadora() != null && !Funcoes.textoVazio(requisicao.getCodigoMedicoOperadora()) && requisicao.getCodigoConvenio() > 0) {
                    buf.setLength(0);
                    buf.append(" update medicoconveniotiss ");
                    buf.append("    set mec_codigooperadora = '").append(textoSQL(requisicao.getCodigoMedicoOperadora())).append("' "); //String
                    buf.append("  where fil_codigo = ").append(requisicao.getCodigoFilial());
                    buf.append("    and med_crm = '").append(textoSQL(requisicao.getCRMMedico())).append("' "); //String
                    buf.append("    and med_conselho = '").append(textoSQL(requisicao.getConselhoMedico())).append("' "); //String
                    buf.append("    and med_uf = '").append(textoSQL(requisicao.getUFMedico())).append("' "); //String
                    buf.append("    and con_codigo = ").append(requisicao.getCodigoConvenio());
                    // Update first. When no row matched, the operator code is inserted instead, so
                    // running this twice updates the link rather than adding a second one.
                    if (Conexao.executeUpdate(String.valueOf(requisicao.getCodigoFilial()), st, buf.toString()) == 0) {
                        buf.setLength(0);
                        buf.append(" insert into medicoconveniotiss (");
                        buf.append("             fil_codigo ");
                        buf.append("            ,med_conselho ");
                        buf.append("            ,med_crm ");
                        buf.append("            ,med_uf ");
                        buf.append("            ,con_codigo ");
                        buf.append("            ,mec_codigooperadora) ");
                        buf.append("      values ( ");
                        buf.append("           ").append(requisicao.getCodigoFilial());
                        buf.append("           ,'").append(textoSQL(requisicao.getConselhoMedico())).append("' "); //String
                        buf.append("           ,'").append(textoSQL(requisicao.getCRMMedico())).append("' "); //String
                        buf.append("           ,'").append(textoSQL(requisicao.getUFMedico())).append("' "); //String
                        buf.append("           ,").append(requisicao.getCodigoConvenio());
                        buf.append("           ,'").append(textoSQL(requisicao.getCodigoMedicoOperadora())).append("') "); //String
                        Conexao.executeUpdate(String.valueOf(requisicao.getCodigoFilial()), st, buf.toString());
                    }
                }
            }
            if (requisicao.getCodigoFilial() > 0 && requisicao.getRequisicao() > 0) {
                buf.setLength(0);
                // Repasse requests write only the *repasse columns, leaving the main guide,
                // registration and dates of the requisition as they are.
                if (!requisicao.getConvenioRepasse()) {
                    buf.append(" update requisicao ");
                    buf.append("    set req_guiaprincipal = ").append((requisicao.getGuiaPrincipal() == null ? "null " : "'" + textoSQL(requisicao.getGuiaPrincipal()) + "' ")); //String
                    buf.append("       ,req_matricula = ").append((requisicao.getMatricula() == null ? "null " : "'" + textoSQL(requisicao.getMatricula()) + "' ")); //String
                    // Date and time go into separate columns, formatted as yyyy-MM-dd and HH:mm.
                    buf.append("       ,req_data = ").append((requisicao.getDataRequisicao() == null ? "null " : "'" + Funcoes.formataData("yyyy-MM-dd", requisicao.getDataRequisicao()) + "' ")); //Date
                    buf.append("       ,req_hora = ").append((requisicao.getHoraRequisicao() == null ? "null " : "'" + Funcoes.formataData("HH:mm", requisicao.getHoraRequisicao()) + "' ")); //Date
                    buf.append("       ,req_deveguia = ").append((requisicao.getDeveGuia() ? " true " : "false ")); //boolean
                    // The plan name must be non-empty to be used. Otherwise the convenio fantasia
                    // is used if not null, and when both are missing req_nomeplano is left out of
                    // the SET and keeps its stored value.
                    if (requisicao.getNomePlano() != null && !Funcoes.textoVazio(requisicao.getNomePlano())) {
                        buf.append("       ,req_nomeplano = ").append("'" + StringUtil.textoDB(requisicao.getNomePlano()) + "' "); //String
                    } else if (requisicao.getFantasiaConvenioPrincipal() != null) {
                        buf.append("       ,req_nomeplano = ").append("'" + StringUtil.textoDB(requisicao.getFantasiaConvenioPrincipal()) + "' "); //String
                    }
                    buf.append("       ,req_validadecarteira = ").append((requisicao.getValidadeCarteira() == null ? "null " : "'" + Funcoes.formataData("yyyy-MM-dd", requisicao.getValidadeCarteira()) + "' ")); //DatetoString
                    buf.append("  where fil_codigo = ").append(requisicao.getCodigoFilial());
                    buf.append("    and req_codigo = ").append(requisicao.getRequisicao());
                } else {
                    buf.append(" update requisicao ");
                    buf.append("    set req_guiaprincipalrepasse = ").append((requisicao.getGuiaPrincipal() == null ? "null " : "'" + textoSQL(requisicao.getGuiaPrincipal()) + "' ")); //String
                    buf.append("       ,req_matricularepasse = ").append((requisicao.getMatricula() == null ? "null " : "'" + textoSQL(requisicao.getMatricula()) + "' ")); //String
                    buf.append("       ,req_validadecarteirarepasse = ").append((requisicao.getValidadeCarteira() == null ? "null " : "'" + Funcoes.formataData("yyyy-MM-dd", requisicao.getValidadeCarteira()) + "' ")); //DatetoString
                    // Guide code and guide date of a repasse come from the first exam, so at least
                    // one exam must be present.
                    buf.append("       ,req_guiarepasse = ").append((requisicao.getExame(0).getCodigoGuia() == null ? "null " : "'" + textoSQL(requisicao.getExame(0).getCodigoGuia()) + "' ")); //String
                    buf.append("       ,req_dataguia = ").append((requisicao.getExame(0).getDataGuia() == null ? "null " : "'" + Funcoes.formataData("yyyy-MM-dd", requisicao.getExame(0).getDataGuia()) + "' ")); //DatetoString
                    buf.append("       ,req_deveguiarepasse = ").append((requisicao.getDeveGuia() ? " true " : "false ")); //boolean
                    // Same fallback as the non-repasse branch, but using the convenio's own
                    // fantasia.
                    if (requisicao.getNomePlano() != null && !Funcoes.textoVazio(requisicao.getNomePlano())) {
                        buf.append("       ,req_nomeplanorepasse = ").append("'" + StringUtil.textoDB(requisicao.getNomePlano()) + "' "); //String
                    } else if (requisicao.getConvenioFantasia() != null) {
                        buf.append("       ,req_nomeplanorepasse = ").append("'" + StringUtil.textoDB(requisicao.getConvenioFantasia()) + "' "); //String
                    }
                    buf.append("  where fil_codigo = ").append(requisicao.getCodigoFilial());
                    buf.append("    and req_codigo = ").append(requisicao.getRequisicao());
                }
                Conexao.executeUpdate(String.valueOf(requisicao.getCodigoFilial()), st, buf.toString());
            }
            if (requisicao.getCodigoFilial() > 0 && requisicao.getCodigoPaciente() > 0) {
                buf.setLength(0);
                buf.append(" update paciente ");
                buf.append("    set pac_nome = '").append(StringUtil.textoDB(requisicao.getNomePaciente())).append("' "); //String
                buf.append("  where fil_codigo = ").append(requisicao.getCodigoFilial());
                buf.append("    and pac_codigo = ").append(requisicao.getCodigoPaciente());
                Conexao.executeUpdate(String.valueOf(requisicao.getCodigoFilial()), st, buf.toString());
            }
            // A null or empty CID-10 text leaves the stored codes untouched; no delete runs.
            if (requisicao.getCid10() != null && !Funcoes.textoVazio(requisicao.getCid10())) {
                ArrayList cid10 = new ArrayList();
                // Codes are split on commas, trimmed and upper-cased: " j45 ,e11" gives J45 and
                // E11. Empty pieces between two commas are skipped by StringTokenizer.
                StringTokenizer tokenizer = new StringTokenizer(requisicao.getCid10(), ",");
                while (tokenizer.hasMoreTokens()) {
                    cid10.add(tokenizer.nextToken().trim().toUpperCase());
                }
                buf.setLength(0);
                buf.append(" select c10_codigo as codigo ");
                buf.append("   from requisicaocid10 ");
                buf.append("  where fil_codigo = ").append(requisicao.getCodigoFilial());
                buf.append("    and req_codigo = ").append(requisicao.getRequisicao());
                // Stored codes missing from the new list are deleted, and missing ones are
                // inserted below, so the stored set ends equal to the list.
                buf.append("    and c10_codigo not in (");
                for (int i = 0; i < cid10.size(); i++) {
                    if (i > 0) {
                        buf.append(",");
                    }
                    buf.append("'").append(textoSQL(cid10.get(i))).append("'");
                }
                buf.append(") ");
                rs = Conexao.executeQuery(st, buf.toString());
                while (rs.next()) {
                    buf.setLength(0);
                    buf.append(" delete from requisicaocid10 ");
                    buf.append("  where fil_codigo = ").append(requisicao.getCodigoFilial());
                    buf.append("    and req_codigo = ").append(requisicao.getRequisicao());
                    buf.append("    and c10_codigo = '").append(textoSQL(rs.getString("codigo"))).append("' "); //String
                    Conexao.executeUpdate(String.valueOf(requisicao.getCodigoFilial()), st, buf.toString());
                }
                for (int i = 0; i < cid10.size(); i++) {
                    buf.setLength(0);
                    buf.append(" select count(1) as qtde ");
                    buf.append("   from requisicaocid10 ");
                    buf.append("  where fil_codigo = ").append(requisicao.getCodigoFilial());
                    buf.append("    and req_codigo = ").append(requisicao.getRequisicao());
                    buf.append("    and c10_codigo = '").append(textoSQL(cid10.get(i))).append("' "); //String
                    rs = Conexao.executeQuery(st, buf.toString());
                    // A code already stored for this requisition is not inserted again. The insert
                    // records the logged-in user and the current time.
                    if (rs.next() && rs.getInt("qtde") == 0) {
                        buf.setLength(0);
                        buf.append(" insert into requisicaocid10 (");
                        buf.append("             fil_codigo ");
                        buf.append("            ,req_codigo ");
                        buf.append("            ,c10_codigo ");
                        buf.append("            ,usr_codigo ");
                        buf.append("            ,rci_datahora) ");
                        buf.append("      values (");
                        buf.append("           ").append(requisicao.getCodigoFilial());
                        buf.append("           ,").append(requisicao.getRequisicao());
                        buf.append("           ,'").append(textoSQL(cid10.get(i))).append("' "); //String
                        buf.append("           ,'").append(textoSQL(Variaveis.login)).append("' "); //String
                        buf.append("           ,'").append(Funcoes.formataData("yyyy-MM-dd HH:mm:ss", new Date())).append("') "); //DatetoString
                        Conexao.executeUpdate(String.valueOf(requisicao.getCodigoFilial()), st, buf.toString());
                    }
                }
            }
            if (requisicao.getCodigoFilial() > 0 && requisicao.getCodigoTabelaPreco() > 0) {
                buf.setLength(0);
                buf.append(" update tabelaprecoexames ");
                // A null table type clears tpe_tabelaans.
                buf.append("    set tpe_tabelaans = ").append((requisicao.getTipoTabela() == null ? "null " : "'" + textoSQL(requisicao.getTipoTabela().codigo) + "' ")); //String
                buf.append("  where fil_codigo = ").append(requisicao.getCodigoFilial());
                buf.append("    and tpe_codigo = ").append(requisicao.getCodigoTabelaPreco());
                Conexao.executeUpdate(String.valueOf(requisicao.getCodigoFilial()), st, buf.toString());
            }

            // Stays null when guiaAutomatica is off, so the comparison below never matches and
            // guide codes are stored as typed.
            String codigoGuiaAux = null;
            if (configuracao.getBoolean("guiaAutomatica")) {
                if (configuracao.getBoolean("ignorarCodigoFilial")) {
                    // Automatic guide code built from the requisition alone. With eight-digit zero
                    // padding, requisition 1234 gives 00001234.
                    codigoGuiaAux = Funcoes.preencheZero(requisicao.getRequisicao(), 8);
                } else {
                    // Filial code comes first. Filial 3 and requisition 1234 give 0300001234, so
                    // the same requisition in two filiais yields different codes.
                    codigoGuiaAux = Funcoes.preencheZero(requisicao.getCodigoFilial(), 2) + Funcoes.preencheZero(requisicao.getRequisicao(), 8);
                }
            }

            // In repasse mode the exam rows, grouped guides and price-table AMB codes are not
            // changed.
            if (!requisicao.getConvenioRepasse()) {
                for (int i = 0; i < requisicao.getExamesCount(); i++) {
                    DadosExameFaturamento exame = requisicao.getExame(i);
                    buf.setLength(0);
                    buf.append(" update examerequisicao ");
                    buf.append("    set exr_validadeguia = ").append((exame.getValidadeGuia() == null ? "null " : "'" + Funcoes.formataData("yyyy-MM-dd", exame.getValidadeGuia()) + "' ")); //DatetoString
                    // When the guide being saved equals the automatic code, exr_guia is written as
                    // null instead of storing that number on the exam row.
                    if (codigoGuiaAux != null && codigoGuiaAux.equalsIgnoreCase(guia)) {
                        buf.append("       ,exr_guia = null ");
                    } else {
                        // Only an exam that is its own parent keeps its guide code here. For a
                        // child exam the row updated is the parent's, so null goes into exr_guia
                        // and the child's guide is written to examerequisicaoguiaagrupada below.
                        buf.append("       ,exr_guia = ").append(((exame.getCodigoGuia() != null && exame.getExamePai().getCodigo().equals(exame.getCodigoExame())) ? "'" + textoSQL(exame.getCodigoGuia()) + "' " : "null ")); //String
                    }
                    buf.append("       ,exr_dataguia = ").append((exame.getDataGuia() == null ? "null " : "'" + Funcoes.formataData("yyyy-MM-dd", exame.getDataGuia()) + "' ")); //DatetoString
                    buf.append("       ,exr_codautorizacao = ").append((exame.getCodigoAutorizacao() == null ? "null " : "'" + textoSQL(exame.getCodigoAutorizacao()) + "' ")); //String
                    buf.append("       ,exr_dataautorizacao = ").append((exame.getDataAutorizacao() == null ? "null " : "'" + Funcoes.formataData("yyyy-MM-dd", exame.getDataAutorizacao()) + "' ")); //DatetoString
                    buf.append("       ,exr_datavalidadeautorizacao = ").append((exame.getValidadeAutorizacao() == null ? "null " : "'" + Funcoes.formataData("yyyy-MM-dd", exame.getValidadeAutorizacao()) + "' ")); //DatetoString
                    // ANDing with true leaves the stored flag as it is, and ANDing with false
                    // clears it. A guide code can clear exr_deveguia, but this update never sets
                    // it back to true.
                    buf.append("       ,exr_deveguia = (exr_deveguia AND ").append(exame.getCodigoGuia() == null ? "true" : "false").append(") "); //boolean
                    // Date comes from the exam and time of day from the requisition. A null exam
                    // date writes null whatever the time.
                    buf.append("       ,exr_data = ").append((exame.getDataExame() == null ? "null " : "'" + Funcoes.formataData("yyyy-MM-dd", exame.getDataExame()) + " " + Funcoes.formataHora(requisicao.getHoraRequisicao(), false) + "' ")); //DatetoString
                    buf.append("  where fil_codigo = ").append(requisicao.getCodigoFilial());
                    buf.append("    and req_codigo = ").append(requisicao.getRequisicao());
                    // A child exam is matched by its parent's exam code and material, so the
                    // child's dates overwrite that parent row.
                    if (exame.getExamePai().getCodigo().equals(exame.getCodigoExame())) {
                        buf.append("    and exa_codigo = '").append(textoSQL(exame.getCodigoExame())).append("' "); //String
                        buf.append("    and mco_codigo = ").append(exame.getCodigoMaterial());
                    } else {
                        buf.append("    and exa_codigo = '").append(textoSQL(exame.getExamePai().getCodigo())).append("' "); //String
                        buf.append("    and mco_codigo = ").append(exame.getExamePai().getMaterial());
                    }
                    Conexao.executeUpdate(String.valueOf(requisicao.getCodigoFilial()), st, buf.toString());

                    if (!exame.getExamePai().getCodigo().equals(exame.getCodigoExame())) {
                        buf.setLength(0);
                        buf.append(" update examerequisicaoguiaagrupada ");
                        buf.append("    set exg_validadeguia = ").append((exame.getValidadeGuia() == null ? "null " : "'" + Funcoes.formataData("yyyy-MM-dd", exame.getValidadeGuia()) + "' ")); //DatetoString
                        buf.append("       ,exg_guia = ").append((exame.getCodigoGuia() == null ? "null " : "'" + textoSQL(exame.getCodigoGuia()) + "' ")); //String
                        buf.append("       ,exg_dataguia = ").append((exame.getDataGuia() == null ? "null " : "'" + Funcoes.formataData("yyyy-MM-dd", exame.getDataGuia()) + "' ")); //DatetoString
                        // Same rule as exr_deveguia, applied to the grouped row of the child exam.
                        buf.append("       ,exg_deveguia = (exg_deveguia AND ").append(exame.getCodigoGuia() == null ? "true" : "false").append(") "); //boolean
                        buf.append("  where fil_codigo = ").append(requisicao.getCodigoFilial());
                        buf.append("    and req_codigo = ").append(requisicao.getRequisicao());
                        buf.append("    and exa_codigo = '").append(textoSQL(exame.getExamePai().getCodigo())).append("' "); //String
                        buf.append("    and mco_codigo = ").append(exame.getExamePai().getMaterial());
                        buf.append("    and exa_codfilho = '").append(textoSQL(exame.getCodigoExame())).append("' "); //String
                        buf.append("    and mco_codfilho = ").append(exame.getCodigoMaterial());
                        Conexao.executeUpdate(String.valueOf(requisicao.getCodigoFilial()), st, buf.toString());
                    }

                    buf.setLength(0);
                    // This general parameter chooses which price-detail table holds the AMB code.
                    // The metodologia table is also keyed by met_codigo.
                    if (ParametrosGerais.getPrecoMetodologia()) {
                        buf.append(" update detalhetabelaprecometodologia ");
                        buf.append("    set dtm_codamb = ").append((exame.getCodigoAMB() == null ? "null " : "'" + textoSQL(exame.getCodigoAMB()) + "' ")); //String
                        buf.append("  where fil_codigo = ").append(requisicao.getCodigoFilial());
                        buf.append("    and exa_codigo = '").append(textoSQL(exame.getCodigoExame())).append("' "); //String
                        buf.append("    and mco_codigo = ").append(exame.getCodigoMaterial());
                        buf.append("    and met_codigo = ").append(exame.getCodigoMetodologia());
                        buf.append("    and tpe_codigo = ").append(requisicao.getCodigoTabelaPreco());
                    } else {
                        buf.append(" update detalhetabelapreco ");
                        buf.append("    set dtp_codamb = ").append((exame.getCodigoAMB() == null ? "null " : "'" + textoSQL(exame.getCodigoAMB()) + "' ")); //String
                        buf.append("  where fil_codigo = ").append(requisicao.getCodigoFilial());
                        buf.append("    and exa_codigo = '").append(textoSQL(exame.getCodigoExame())).append("' "); //String
                        buf.append("    and mco_codigo = ").append(exame.getCodigoMaterial());
                        buf.append("    and tpe_codigo = ").append(requisicao.getCodigoTabelaPreco());
                    }
                    Conexao.executeUpdate(String.valueOf(requisicao.getCodigoFilial()), st, buf.toString());
                }
            }
            // Reached only after every statement above has run; any exception skips it and calls
            // anulaSQL instead.
            Conexao.arquivaSQL();
        } catch (Exception e) {
            // A failure in anulaSQL is ignored so that the original error is the one shown to the
            // user.
            try {
                Conexao.anulaSQL();
            } catch (Exception e2) {
            }
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível atualizar dados da guia: \"" + guia + "\".\n" + e.getMessage(), e.getStackTrace());
            return false;
        } finally {
            // The statement is closed on both the success and the failure path.
            if (st != null) {
                Conexao.fecharStatement(st);
            }
        }

        return true;
    }

    /**
     * Keeps null as null and passes any other value through toString before textoDB, so numbers
     * and other objects can be embedded in the SQL text.
     */
    private static String textoSQL(Object valor) {
        return valor == null ? null : StringUtil.textoDB(valor.toString());
    }

}
