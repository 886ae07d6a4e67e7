/*
 * Builds SQL text for printing notification results. One method turns a field and a list of values
 * into an OR expression. The other builds a query listing requisitions whose exams carry a
 * notification code and are in situation E, I, C or L. The six string constants name boolean
 * columns computed by that query, so callers reading the result set can refer to them by the same
 * names. Fragments passed in are concatenated into the SQL as given.
 */
package evtevex.laboratorio.resultados;

import evtevex.util.StringUtil;

/**
 * Esta é uma classe auxiliar utilizada para impressão de notificações.
 * 
 * @category class
 */
public class ImpressaoNotificacao {

    final static String LANCADO = "lancado";
    final static String CONFERIDO = "conferido";
    final static String IMPRESSO = "impresso";
    final static String ENTREGUE = "entregue";
    final static String SEM_RESULTADO = "sem_resultado";
    final static String MAPA_IMPRESSO = "mapa_impresso";

    /**
     * Gera uma sequ&#234;ncia de ORs comparando o campo com cada valor do array passado
     *
     * @param campo Campo a ser comparado
     * @param valores Array de valores
     * @param aspas Se os valores devem ser colocados entre aspas
     * @return Express&#227;o gerada ou ""
     */
    public static String getExpressao(String campo, String[] valores, boolean aspas) {
        // Returns an empty string when the field is null or the array is null or empty, so callers
        // can append the result without extra checks. With campo "x" and two values, the result
        // has the form "(x = A or x = B)". A and B are the values after StringUtil.textoDB, and
        // each is wrapped in single quotes when aspas is true.
        if ((campo != null) && (valores != null) && (valores.length > 0)) {
            StringBuilder buf = new StringBuilder("(");
            for (int i = 0; i < valores.length; i++) {
                if (i > 0) {
                    buf.append(" or ");
                }
                buf.append(campo).append(" = ");
                if (aspas) {
                    buf.append('\'');
                }
                buf.append(StringUtil.textoDB(valores[i]));
                if (aspas) {
                    buf.append('\'');
                }
            }
            return buf.append(")").toString();
        }
        return "";
    }

    /**
     * Gera o SELECT das requisições com exames que possuem notificação
     */
    static String getSelectRequisicaoExame(String filial, String filtro, Integer codigoRequisicao, boolean filtrarSetor) {
        // Delegates with ordering by requisition code and date.
        return ImpressaoNotificacao.getSelectRequisicaoExame(filial, filtro, codigoRequisicao, filtrarSetor, false);
    }

    static String getSelectRequisicaoExame(String filial, String filtro, Integer codigoRequisicao, boolean filtrarSetor, boolean ordenarPorNomePaciente) {
        StringBuilder bui = new StringBuilder("select \n");
        bui.append("  a.fil_codigo, a.req_codigo, a.req_data, \n");
        bui.append("  b.con_codigo, a.req_imprimirseparado, \n");
        bui.append("  c.des_codigo, c.des_naoimprimir, c.des_impressora, \n");
        bui.append("  g.pac_codigo, g.pac_nome, \n");
        bui.append("  h.pri_separar, h.pri_impressora, \n");
        // Each of these select items yields a boolean column named after a class constant.
        // SEM_RESULTADO is true when the situation is null or blank.
        bui.append("  (i.exr_datamapa is not null) as ").append(MAPA_IMPRESSO);
        bui.append("  ,i.exr_situacao = '").append("E").append("' as ").append(ENTREGUE);
        bui.append("  ,i.exr_situacao = '").append("I").append("' as ").append(IMPRESSO);
        bui.append("  ,i.exr_situacao = '").append("C").append("' as ").append(CONFERIDO);
        bui.append("  ,i.exr_situacao = '").append("L").append("' as ").append(LANCADO);
        bui.append("  ,trim(coalesce(i.exr_situacao, '')) = '' as ").append(SEM_RESULTADO);
        bui.append(" \n from requisicao a ");
        bui.append("left join convenios b on a.fil_codigo = b.fil_codigo and a.con_codigo = b.con_codigo \n");
        bui.append("left join destino c on a.fil_codigo = c.fil_codigo and upper(a.des_codigo) = upper(c.des_codigo) \n");
        bui.append("left join medico d on a.fil_codigo = d.fil_codigo and a.med_conselho = d.med_conselho and upper(a.med_crm) = upper(d.med_crm) and a.med_uf = d.med_uf \n");
        bui.append("left join situacao e on a.fil_codigo = e.fil_codigo and a.sit_codigo = e.sit_codigo \n");
        bui.append("left join coletas f on a.fil_codigo = f.fil_codigo and upper(a.col_codigo) = upper(f.col_codigo) \n");
        bui.append("left join paciente g on a.fil_codigo = g.fil_codigo and a.pac_codigo = g.pac_codigo \n");
        bui.append("left join prioridade h on a.fil_codigo = h.fil_codigo and b.pri_codigo = h.pri_codigo \n");
        bui.append("left join examerequisicao i on a.fil_codigo = i.fil_codigo and a.req_codigo = i.req_codigo \n");
        // The examesetor join is added only when asked for, so a filtro that mentions the set
        // alias works only with filtrarSetor true.
        if (filtrarSetor) {
            bui.append("left join examesetor set on i.fil_codigo = set.fil_codigo and i.exa_codigo = set.exa_codigo and set.ese_default = true ");
        }
        bui.append("where ");

        // A filial made only of digits, with an optional leading minus sign, is compared to
        // a.fil_codigo; any other text is placed after where as its own condition. Example: "3"
        // yields "where a.fil_codigo = 3".
        if(filial.matches( "\\-?\\d+" ) ) {
            bui.append("a.fil_codigo = ");
        }

        bui.append(filial);
        // With a non-null filtro, a blank one adds nothing, and the requisition filter is added
        // only when codigoRequisicao is given. With a null filtro, the requisition filter is
        // always appended.
        if (filtro != null) {
            if (filtro.trim().length() == 0) {
                bui.append(" \n");
            } else {
                bui.append(" and ").append(filtro).append(" \n");
            }
            if (codigoRequisicao != null) {
                bui.append(" and a.req_codigo = ").append(codigoRequisicao);
            }
        } else {
            bui.append(" and a.req_codigo = ").append(codigoRequisicao);
        }
        // Excluded requisitions and exams, and exams in situation A, never appear. The following
        // lines further keep only exams with a non-empty notification code in situation E, I, C or
        // L.
        bui.append(" and a.req_excluida = false and i.exr_excluido = false and i.exr_situacao <> '").append("A").append("' ");
        // caso o codigo de notificacao seja nulo ou vazio, nao importa a situacao, nao devera ser impresso o resultado
        bui.append(" and i.exr_notificacao is not null and i.exr_notificacao <> '' ");
        bui.append("and (i.exr_situacao = '").append("E").append("'");
        bui.append("or i.exr_situacao = '").append("I").append("'");
        bui.append("or i.exr_situacao = '").append("C").append("'");
        bui.append("or i.exr_situacao = '").append("L").append("')");
        // Grouping includes exr_situacao and the computed impresso, mapa_impresso and lancado
        // columns, so a requisition appears once for each distinct combination of these values
        // among its exams.
        bui.append("group by \n");
        bui.append("  a.fil_codigo, a.req_codigo, a.req_data, a.req_total, a.req_totpago, a.req_deveguia, b.con_codigo, \n");
        bui.append("  c.des_codigo, c.des_naoimprimir, c.des_impressora, g.pac_codigo, g.pac_nome, h.pri_separar, a.req_imprimirseparado, \n");
        bui.append("  h.pri_impressora, "+IMPRESSO+", ").append(MAPA_IMPRESSO).append(", ").append(LANCADO).append(" \n");
        bui.append(" ,i.exr_situacao ");
        bui.append("order by \n");
        if (ordenarPorNomePaciente) {
            bui.append(" upper(g.pac_nome) ");
        } else {
            bui.append(" a.req_codigo, a.req_data");
        }

        return bui.toString();
    }

}
