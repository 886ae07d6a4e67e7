package evtevex.apoio.servidorws;

import evtevex.apoio.util.Util;
import evtevex.util.DBUtil;
import evtevex.util.StringUtil;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Acoes {
    private Conexao conexao;

    private String xmlExame(String filial, String codigoConvenio, String exame) throws SQLException {
        StringBuilder retorno = new StringBuilder();
        ResultSet rs;
        ResultSet rs2;
        ResultSet rs3;
        StringBuilder buf;
        Statement st = conexao.getStatement();
        Statement st2 = conexao.getStatement();
        Statement st3 = conexao.getStatement();
        buf = new StringBuilder();
        buf.append("select a.exa_codigo, a.exa_descricao, a.exa_sexo, a.exa_horaentrada, ");
        buf.append("a.exa_horasaida, a.exa_filtro, a.exa_diagnostico, a.exa_interferencia, a.exa_sinonimo, ");
        buf.append("a.exa_idademax, a.exa_idademin, a.exa_idademaxtipo, a.exa_idademintipo, ");
        buf.append("a.exa_qtdeamostras, a.exa_autorizacao, a.exa_proibido ");
        buf.append("from exames a ");
        buf.append("where a.fil_codigo = ");
        buf.append(literal(filial));
        buf.append(" and exa_codigo = '");
        buf.append(exame == null ? null : exame.replace("'", "''"));
        buf.append("'");
        rs = conexao.executeQuery(st, buf.toString());
        while(rs.next()){
            retorno.append("<exame>");
            retorno.append("<codigoexame>");
            retorno.append(rs.getString("exa_codigo"));
            retorno.append("</codigoexame>");
            retorno.append("<descricao>");
            retorno.append(StringUtil.textoXML(rs.getString("exa_descricao")));
            retorno.append("</descricao>");
            retorno.append("<sexo>");
            retorno.append(rs.getString("exa_sexo"));
            retorno.append("</sexo>");
            retorno.append("<horaentrada>");
                retorno.append(DBUtil.campoNull(rs.getString("exa_horaentrada"))?"null":rs.getString("exa_horaentrada"));
            retorno.append("</horaentrada>");
            retorno.append("<horasaida>");
                retorno.append(DBUtil.campoNull(rs.getString("exa_horasaida"))?"null":rs.getString("exa_horasaida"));
            retorno.append("</horasaida>");
            retorno.append("<filtro>");
            retorno.append(StringUtil.textoXML(rs.getString("exa_filtro")));
            retorno.append("</filtro>");
            retorno.append("<diagnostico>");
            retorno.append(StringUtil.textoXML(rs.getString("exa_diagnostico")));
            retorno.append("</diagnostico>");
            retorno.append("<interferencia>");
            retorno.append(StringUtil.textoXML(rs.getString("exa_interferencia")));
            retorno.append("</interferencia>");
           retorno.append("<sinonimo>");
            retorno.append(StringUtil.textoXML(rs.getString("exa_sinonimo")));
            retorno.append("</sinonimo>");
           retorno.append("<idademax>");
                retorno.append(DBUtil.campoNull(rs.getString("exa_idademax"))?"null":rs.getString("exa_idademax"));
            retorno.append("</idademax>");
            retorno.append("<idademin>");
                retorno.append(DBUtil.campoNull(rs.getString("exa_idademin"))?"null":rs.getString("exa_idademin"));
            retorno.append("</idademin>");
            retorno.append("<idademaxtipo>");
            retorno.append(rs.getString("exa_idademaxtipo"));
            retorno.append("</idademaxtipo>");
            retorno.append("<idademintipo>");
            retorno.append(rs.getString("exa_idademintipo"));
            retorno.append("</idademintipo>");
            retorno.append("<qtdeamostras>");
                retorno.append(DBUtil.campoNull(rs.getString("exa_qtdeamostras"))?"null":rs.getString("exa_qtdeamostras"));
            retorno.append("</qtdeamostras>");
            retorno.append("<autorizacao>");
            retorno.append(StringUtil.textoXML(rs.getString("exa_autorizacao")));
            retorno.append("</autorizacao>");
            retorno.append("<proibido>");
            retorno.append(rs.getBoolean("exa_proibido")?"true":"false");
            retorno.append("</proibido>");
            retorno.append("<setores>");
            buf.delete(0, buf.length());
            buf.append("select exa_codigo, set_codigo, ese_default from examesetor where fil_codigo = ");
            buf.append(literal(filial));
            buf.append(" and exa_codigo = '");
            buf.append(rs.getString("exa_codigo"));
            buf.append("'");
            rs2 = conexao.executeQuery(st2, buf.toString());
            while(rs2.next()){
                retorno.append("<setor>");
                retorno.append("<codigoexame>");
                retorno.append(rs2.getString("exa_codigo"));
                retorno.append("</codigoexame>");
                retorno.append("<codigosetor>");
                retorno.append(rs2.getString("set_codigo"));
                retorno.append("</codigosetor>");
                retorno.append("<default>");
                retorno.append(rs2.getBoolean("ese_default")?"true":"false");
                retorno.append("</default>");
                retorno.append("</setor>");
            }
            retorno.append(Util.criaXML("setor", rs2));
            retorno.append("</setores>");
            retorno.append("<materiais>");
            buf.delete(0, buf.length());
            buf.append("select a.exa_codigo, a.mco_codigo, a.emc_default, a.emc_pergunta, a.emc_preparo, a.emc_instrcoleta, a.");
            buf.append("emc_prepamostra, a.emc_inadequada, a.prz_codigo, a.met_codigo, a.emc_ordem, a.emc_pagina, a.");
            buf.append("emc_conservacao, a.emc_diasconserva, a.emc_temperaturainicial, a.emc_temperaturafinal, a.");
            buf.append("emc_referencia, a.emc_solicitarjejum, a.emc_obrigamedicamento, a.");
            buf.append("emc_marcarexterno, a.emc_obrigadum, a.emc_obrigapeso, a.emc_obrigaaltura, a.emc_obrigavolume, a.emc_obrigatempodiurese, ");
            buf.append("b.prz_descricao, c.met_descricao, d.mco_descricao ");
            buf.append("from examematcoleta a ");
            buf.append("left join prazoentrega b on a.fil_codigo = b.fil_codigo and a.prz_codigo = b.prz_codigo ");
            buf.append("left join metodologia c on a.fil_codigo = c.fil_codigo and a.met_codigo = c.met_codigo ");
            buf.append("left join materialcoleta d on a.fil_codigo = d.fil_codigo and a.mco_codigo = d.mco_codigo ");
            buf.append("where a.fil_codigo = ");
            buf.append(literal(filial));
            buf.append(" and a.exa_codigo = '");
            buf.append(rs.getString("exa_codigo"));
            buf.append("'");
            buf.append(" and (a.emc_proibidoapoio is null OR a.emc_proibidoapoio = false) ");
            rs2 = conexao.executeQuery(st2, buf.toString());
            while(rs2.next()){
                retorno.append("<material>");
                retorno.append("<codigoexame>");
                retorno.append(rs2.getString("exa_codigo"));
                retorno.append("</codigoexame>");
                retorno.append("<codigomaterial>");
                retorno.append(rs2.getString("mco_codigo"));
                retorno.append("</codigomaterial>");
                retorno.append("<descricaomaterial>");
                retorno.append(rs2.getString("mco_descricao"));
                retorno.append("</descricaomaterial>");
                retorno.append("<default>");
                retorno.append(rs2.getBoolean("emc_default")?"true":"false");
                retorno.append("</default>");
                retorno.append("<pergunta>");
                retorno.append(StringUtil.textoXML(rs2.getString("emc_pergunta")));
                retorno.append("</pergunta>");
                retorno.append("<preparo>");
                retorno.append(StringUtil.textoXML(rs2.getString("emc_preparo")));
                retorno.append("</preparo>");
                retorno.append("<prepamostra>");
                retorno.append(StringUtil.textoXML(rs2.getString("emc_prepamostra")));
                retorno.append("</prepamostra>");
                retorno.append("<instrcoleta>");
                retorno.append(StringUtil.textoXML(rs2.getString("emc_instrcoleta")));
                retorno.append("</instrcoleta>");
                retorno.append("<inadequada>");
                retorno.append(StringUtil.textoXML(rs2.getString("emc_inadequada")));
                retorno.append("</inadequada>");
                retorno.append("<codigoprazo>");
                retorno.append(this.pegaPrazoEntregaConvenio(filial, rs2.getString("prz_codigo"), rs2.getString("exa_codigo"), rs2.getString("mco_codigo"), codigoConvenio));
                retorno.append("</codigoprazo>");
                retorno.append("<codigometodo>");
                retorno.append(rs2.getString("met_codigo"));
                retorno.append("</codigometodo>");
                retorno.append("<ordem>");
                    retorno.append(DBUtil.campoNull(rs2.getString("emc_ordem"))?"null":rs2.getString("emc_ordem"));
                retorno.append("</ordem>");
                retorno.append("<pagina>");
                    retorno.append(DBUtil.campoNull(rs2.getString("emc_pagina"))?"null":rs2.getString("emc_pagina"));
                retorno.append("</pagina>");
                retorno.append("<conservacao>");
                retorno.append(StringUtil.textoXML(rs2.getString("emc_conservacao")));
                retorno.append("</conservacao>");
                retorno.append("<diasconserva>");
                    retorno.append(DBUtil.campoNull(rs2.getString("emc_diasconserva"))?"null":rs2.getString("emc_diasconserva"));
                retorno.append("</diasconserva>");
                retorno.append("<temperaturainicial>");
                    retorno.append(DBUtil.campoNull(rs2.getString("emc_temperaturainicial"))?"null":rs2.getString("emc_temperaturainicial"));
                retorno.append("</temperaturainicial>");
                retorno.append("<temperaturafinal>");
                    retorno.append(DBUtil.campoNull(rs2.getString("emc_temperaturafinal"))?"null":rs2.getString("emc_temperaturafinal"));
                retorno.append("</temperaturafinal>");
                retorno.append("<referencia>");
                retorno.append(StringUtil.textoXML(rs2.getString("emc_referencia")));
                retorno.append("</referencia>");
                retorno.append("<solicitarjejum>");
                retorno.append(rs2.getBoolean("emc_solicitarjejum")?"true":"false");
                retorno.append("</solicitarjejum>");
                retorno.append("<obrigamedicamento>");
                retorno.append(rs2.getBoolean("emc_obrigamedicamento")?"true":"false");
                retorno.append("</obrigamedicamento>");
                retorno.append("<marcarexterno>");
                retorno.append(rs2.getBoolean("emc_marcarexterno")?"true":"false");
                retorno.append("</marcarexterno>");
                retorno.append("<obrigadum>");
                retorno.append(rs2.getBoolean("emc_obrigadum")?"true":"false");
                retorno.append("</obrigadum>");
                retorno.append("<obrigapeso>");
                retorno.append(rs2.getBoolean("emc_obrigapeso")?"true":"false");
                retorno.append("</obrigapeso>");
                retorno.append("<obrigaaltura>");
                retorno.append(rs2.getBoolean("emc_obrigaaltura")?"true":"false");
                retorno.append("</obrigaaltura>");
                retorno.append("<obrigavolume>");
                retorno.append(rs2.getBoolean("emc_obrigavolume")?"true":"false");
                retorno.append("</obrigavolume>");
                retorno.append("<obrigatempodiurese>");
                retorno.append(rs2.getBoolean("emc_obrigatempodiurese")?"true":"false");
                retorno.append("</obrigatempodiurese>");
                retorno.append("<descricaoprazo>");
                retorno.append(rs2.getString("prz_descricao"));
                retorno.append("</descricaoprazo>");
                retorno.append("<descricaometodo>");
                retorno.append(rs2.getString("met_descricao"));
                retorno.append("</descricaometodo>");
                buf.delete(0, buf.length());
                buf.append("select exa_codigo, mco_codigo, prc_codigo, exp_mensagem ");
                buf.append("from examesprincipios ");
                buf.append("where fil_codigo = ");
                buf.append(literal(filial));
                buf.append(" and exa_codigo = '");
                buf.append(rs2.getString("exa_codigo"));
                buf.append("' and mco_codigo = ");
                buf.append(rs2.getString("mco_codigo"));
                rs3 = conexao.executeQuery(st3, buf.toString());
                if(rs3.next()){
                    retorno.append("<principios>");
                    do{
                        retorno.append("<principio>");
                        retorno.append("<codigoexame>");
                        retorno.append(rs3.getString("exa_codigo"));
                        retorno.append("</codigoexame>");
                        retorno.append("<codigomaterial>");
                        retorno.append(rs3.getString("mco_codigo"));
                        retorno.append("</codigomaterial>");
                        retorno.append("<codigoprincipio>");
                        retorno.append(rs3.getString("prc_codigo"));
                        retorno.append("</codigoprincipio>");
                        retorno.append("<mensagem>");
                        retorno.append(rs3.getString("exp_mensagem"));
                        retorno.append("</mensagem>");
                        retorno.append("</principio>");
                    }while(rs3.next());
                    retorno.append("</principios>");
                }
                retorno.append("</material>");
            }
            retorno.append("</materiais>");
            retorno.append("</exame>");
        }
        conexao.fecharStatement(st3);
        conexao.fecharStatement(st2);
        conexao.fecharStatement(st);
        return retorno.toString();
    }

    private String pegaPrazoEntregaConvenio(String codigoFilial, String prazoOriginal, String exame, String material, String convenio) throws SQLException{
        String retorno = prazoOriginal;
        Statement st = conexao.getStatement();
        StringBuilder buf = new StringBuilder();
        buf.append("select prz_codigo ");
        buf.append("from examematconvenioprazo ");
        buf.append("where fil_codigo = ").append(literal(codigoFilial)).append(" and exa_codigo = ").append(literal(exame)).append(" ");
        buf.append(" and mco_codigo = ").append(material);
        buf.append(" and con_codigo = ").append(literal(convenio));
        ResultSet rs = conexao.executeQuery(st, buf.toString());
        if (rs.next()) {
            retorno = rs.getString("prz_codigo");
        }
        conexao.fecharStatement(st);
        return retorno;
    }

    private String getOperacao(Statement st, Statement st2, String filial, String convenio, String tabela) throws SQLException{
        StringBuilder bui = new StringBuilder();
        StringBuilder buf = new StringBuilder();
        bui.append("select epa_codigo, epa_operacao from exportaapoio ");
        bui.append("where fil_codigo = "); bui.append(literal(filial)); bui.append(" and con_codigo = "); bui.append(literal(convenio));
        bui.append(" and epa_tabela = "); bui.append(literal(tabela));bui.append(" and (epa_exportado = false or epa_exportado is null)");
        bui.append(" order by epa_codigo ");
        ResultSet rs = conexao.executeQuery(st, bui.toString());
        bui.delete(0, bui.length());
        while(rs.next()){
            buf.delete(0, buf.length());
            buf.append("update exportaapoio set epa_exportado = true ");
            buf.append("where fil_codigo = "); buf.append(literal(filial)); buf.append(" and epa_codigo = ");
            buf.append(rs.getString("epa_codigo"));
            conexao.executeUpdate(filial, st2, buf.toString(), true);
            buf.delete(0, buf.length());
            buf.append("delete from exportaapoio where fil_codigo = ").append(literal(filial));
            buf.append(" and con_codigo = ").append(literal(convenio));
            buf.append(" and epa_datahora < current_date - 60 and epa_exportado = true ");
            conexao.executeUpdate(filial, st2, buf.toString(), true);
            bui.append(rs.getString("epa_operacao"));
        }
        return bui.toString();
    }

    private boolean verificaMedico(int filial, String conselho, String crm, String uf) throws SQLException{
        Statement st = conexao.getStatement();
        StringBuilder buf = new StringBuilder();
        buf.append("select med_nome from medico where fil_codigo = ").append(filial).append(" and ");
        buf.append("med_conselho = '").append(conselho == null ? null : conselho.replace("'", "''")).append("' and ");
        buf.append("med_crm = '").append(crm == null ? null : crm.replace("'", "''")).append("' and ");
        buf.append("med_uf = '").append(uf == null ? null : uf.replace("'", "''")).append("' ");
        boolean retorno = conexao.executeQuery(st, buf.toString()).next();
        conexao.fecharStatement(st);
        return retorno;
    }

    private int getConvenioApoio(int filial, int codigoConvenio, int codigoConvenioApoiado) throws SQLException{
        Statement st = conexao.getStatement();
        StringBuilder buf = new StringBuilder();
        buf.append("select cap_convenioapoio from convenioapoiado where fil_codigo = ").append(filial);
        buf.append(" and con_codigo = ").append(codigoConvenio);
        buf.append(" and cap_convenioapoiado = ").append(codigoConvenioApoiado);
        ResultSet rs = conexao.executeQuery(st, buf.toString());
        if(rs.next()){
            int convenioApoio = rs.getInt("cap_convenioapoio");
            conexao.fecharStatement(st);
            return convenioApoio;
        }
        conexao.fecharStatement(st);
        return codigoConvenio;
    }

    private static String literal(String valor) {
        return valor == null ? "null" : "'" + valor.replace("'", "''") + "'";
    }

}
