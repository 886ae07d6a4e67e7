package evtevex.comum;
import evtevex.comum.pesquisa.FrmPesquisa;
import evtevex.laboratorio.cadastro.Bairro;
import evtevex.laboratorio.cadastro.Filial;
import evtevex.laboratorio.cadastro.LabExterno;
import evtevex.laboratorio.financeiro.lancamentos.ReceberPagar;
import java.util.Hashtable;

public class Pesquisas {

    /**
     * Each lookup below follows the same pattern. It opens the search form modally, then returns
     * the chosen row as a Hashtable, or null when the form could not be created or nothing was
     * selected.
     */
    public static Hashtable tituloAgrupador(Object pai) {
        Hashtable retorno = null;
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando Títulos Agrupadores");
        if (p != null) {

            StringBuilder buf = new StringBuilder();
            buf.append(" select distinct rpg.rpg_codigo as rpg_codigo ");
            buf.append("       ,cad.razao_social as razao_social");
            buf.append("       ,rpg.rpg_numerodocumento as rpg_numerodocumento ");
            buf.append("       ,rpg.rpg_vencimento as rpg_vencimento ");
            buf.append("       ,rpg.rpg_valor as rpg_valor ");
            buf.append("       ,rpg.rpg_valortotal as rpg_valortotal ");
            buf.append("   from receberpagar rpg ");
            // The derived table cad gives every title one display name and one person code. Type P
            // takes the patient, O takes the convenio and any other value takes the entidade. Left
            // joins keep a title even when no matching record exists, and then razao_social and
            // cod_pessoa are null.
            buf.append("       ,(select case when rpg.rpg_tipocadastro = upper('").append("P").append("') then pac.pac_nome ");
            buf.append("                     when rpg.rpg_tipocadastro = upper('").append("O").append("') then con.con_fantasia  ");
            buf.append("                     else ent.ent_fantasia end as razao_social ");
            buf.append("               ,case when upper(rpg.rpg_tipocadastro) = upper('").append("P").append("') then pac.pac_codigo ");
            buf.append("                     when upper(rpg.rpg_tipocadastro) = upper('").append("O").append("') then con.con_codigo ");
            buf.append("                     else ent.ent_codigo end as cod_pessoa ");
            buf.append("               ,rpg.rpg_codigo ");
            buf.append("               ,rpg.fil_codigo ");
            buf.append("           from receberpagar rpg ");
            buf.append("           left join entidade ent on rpg.fil_codigo = ent.fil_codigo and rpg.ent_codigo = ent.ent_codigo ");
            buf.append("           left join paciente pac on rpg.fil_codigo = pac.fil_codigo and rpg.pac_codigo = pac.pac_codigo ");
            buf.append("           left join convenios con on rpg.fil_codigo = con.fil_codigo and rpg.con_codigo = con.con_codigo) cad ");
            buf.append("       ,receberpagarrp rrp ");
            buf.append("       ,receberpagar rpg2 ");


            p.setSql(buf.toString());

            // Any columns already on the form are cleared before the columns of this lookup are
            // added.
            p.removerCampos();
            p.adicionaCampo("rpg.rpg_codigo", "Código", 1, "", 3);
            p.adicionaCampo("cad.razao_social", "Razão Social", 0, "", 2);
            p.adicionaCampo("rpg.rpg_numerodocumento", "Número Doc.", 0, "", 2);
            p.adicionaCampo("rpg.rpg_vencimento", "Vencimento", 2, "", 3);
            p.adicionaCampo("rpg.rpg_valor", "Valor", 1, "", 3);
            p.adicionaCampo("rpg.rpg_valortotal", "Valor Total", 1, "", 3);
            // setFiltroInicial and setOrdem name the column by the label given to adicionaCampo,
            // so the texts must stay identical to those labels.
            p.setFiltroInicial("Razão Social", 2);
            p.setOrdem("Razão Social");

            // The FROM clause lists its tables separated by commas, so these filter conditions are
            // the only join conditions. Dropping any of them turns that join into a cross product
            // of titles.
            String filtro = "rpg.fil_codigo = " + Variaveis.filialPadrao
                    + " and rpg.fil_codigo = cad.fil_codigo and rpg.rpg_codigo = cad.rpg_codigo ";
            // A title only appears when it is linked through receberpagarrp to another title
            // (rpg2) whose situation is G. The last condition also leaves out titles whose own
            // situation is R or N.
            filtro += " and rpg.fil_codigo = rrp.fil_kodigo and rpg.rpg_codigo = rrp.rpg_kodigo ";
            filtro += " and rrp.fil_codigo = rpg2.fil_codigo and rrp.rpg_codigo = rpg2.rpg_codigo and rpg2.rpg_situacao = upper('G') ";
            filtro += " and rpg.rpg_situacao NOT IN (upper('R'), upper('N')) ";


            p.setFiltro(filtro);
            // The key passed to validaPesquisaAnterior must match the one passed to
            // gravaPesquisaAnterior, or the saved advanced search is never restored.
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("tituloAgrupador"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                // The advanced search is stored only when a record was actually selected.
                // Cancelling keeps whatever was stored before.
                gravaPesquisaAnterior("tituloAgrupador", p.getPesquisaAvancadaArquivada());
                retorno = p.getRegistroSelecionado();
            }
        }
        return retorno;
    }

    public static Hashtable tituloParcelado(Object pai) {
        Hashtable retorno = null;
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando Títulos Parcelados");
        if (p != null) {

            StringBuilder buf = new StringBuilder();
            // distinct is needed because the joined tables can match more than one row per title,
            // which would repeat it in the result grid.
            buf.append(" select distinct rpg.rpg_codigo as rpg_codigo ");
            buf.append("       ,cad.razao_social as razao_social");
            buf.append("       ,rpg.rpg_numerodocumento as rpg_numerodocumento ");
            buf.append("       ,rpg.rpg_vencimento as rpg_vencimento ");
            buf.append("       ,rpg.rpg_valor as rpg_valor ");
            buf.append("       ,rpg.rpg_valortotal as rpg_valortotal ");
            buf.append("   from receberpagar rpg ");
            buf.append("       ,(select case when rpg.rpg_tipocadastro = upper('").append("P").append("') then pac.pac_nome ");
            buf.append("                     when rpg.rpg_tipocadastro = upper('").append("O").append("') then con.con_fantasia  ");
            buf.append("                     else ent.ent_fantasia end as razao_social ");
            buf.append("               ,case when upper(rpg.rpg_tipocadastro) = upper('").append("P").append("') then pac.pac_codigo ");
            buf.append("                     when upper(rpg.rpg_tipocadastro) = upper('").append("O").append("') then con.con_codigo ");
            buf.append("                     else ent.ent_codigo end as cod_pessoa ");
            buf.append("               ,rpg.rpg_codigo ");
            buf.append("               ,rpg.fil_codigo ");
            buf.append("           from receberpagar rpg ");
            buf.append("           left join entidade ent on rpg.fil_codigo = ent.fil_codigo and rpg.ent_codigo = ent.ent_codigo ");
            buf.append("           left join paciente pac on rpg.fil_codigo = pac.fil_codigo and rpg.pac_codigo = pac.pac_codigo ");
            buf.append("           left join convenios con on rpg.fil_codigo = con.fil_codigo and rpg.con_codigo = con.con_codigo) cad ");
            buf.append("       ,receberpagarrp rrp ");

            p.setSql(buf.toString());

            p.removerCampos();
            p.setExecutarAoAbrir(false);
            p.adicionaCampo("rpg.rpg_codigo", "Código", 1, "", 3);
            p.adicionaCampo("cad.razao_social", "Razão Social", 0, "", 2);
            p.adicionaCampo("rpg.rpg_numerodocumento", "Número Doc.", 0, "", 2);
            p.adicionaCampo("rpg.rpg_vencimento", "Vencimento", 2, "", 3);
            p.adicionaCampo("rpg.rpg_valor", "Valor", 1, "", 3);
            p.adicionaCampo("rpg.rpg_valortotal", "Valor Total", 1, "", 3);
            p.setFiltroInicial("Razão Social", 2);
            p.setOrdem("Razão Social");

            String filtro = "rpg.fil_codigo = " + Variaveis.filialPadrao
                    + " and rpg.fil_codigo = cad.fil_codigo and rpg.rpg_codigo = cad.rpg_codigo ";
            // Only titles whose situation is L are listed.
            filtro += " and rpg.rpg_situacao = upper('L') ";

            p.setFiltro(filtro);
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("tituloParcelado"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                gravaPesquisaAnterior("tituloParcelado", p.getPesquisaAvancadaArquivada());
                retorno = p.getRegistroSelecionado();
            }
        }
        return retorno;
    }

    public static Hashtable titulo(Object pai, String tipoReceberPagar, String tipoCadastro, String codigoCadastro, String situacaoReceberPagar, boolean mostrarCadastro) {
        Hashtable retorno = null;
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando Títulos");
        if (p != null) {

            // The button to open the title registration screen is offered only when the caller
            // asks for it.
            if (mostrarCadastro) {
                p.setTelaCadastro(ReceberPagar.getModuloAcesso(), "Cadastro de Títulos");
            }

            StringBuilder buf = new StringBuilder();
            buf.append(" select rpg.rpg_codigo as rpg_codigo ");
            buf.append("       ,cad.razao_social as razao_social ");
            buf.append("       ,rpg.rpg_numerodocumento as rpg_numerodocumento ");
            buf.append("       ,rpg.rpg_vencimento as rpg_vencimento ");
            buf.append("       ,rpg.rpg_datahora as rpg_datahora ");
            buf.append("       ,rpg_valor as rpg_valor ");
            buf.append("       ,rpg_valortotal as rpg_valortotal ");
            buf.append("   from receberpagar rpg ");
            buf.append("       ,(select case when rpg.rpg_tipocadastro = upper('").append("P").append("') then pac.pac_nome ");
            buf.append("                     when rpg.rpg_tipocadastro = upper('").append("O").append("') then con.con_fantasia  ");
            buf.append("                     else ent.ent_fantasia end as razao_social ");
            buf.append("               ,case when upper(rpg.rpg_tipocadastro) = upper('").append("P").append("') then pac.pac_codigo ");
            buf.append("                     when upper(rpg.rpg_tipocadastro) = upper('").append("O").append("') then con.con_codigo ");
            buf.append("                     else ent.ent_codigo end as cod_pessoa ");
            buf.append("               ,rpg.rpg_codigo ");
            buf.append("               ,rpg.fil_codigo ");
            buf.append("           from receberpagar rpg ");
            buf.append("           left join entidade ent on rpg.fil_codigo = ent.fil_codigo and rpg.ent_codigo = ent.ent_codigo ");
            buf.append("           left join paciente pac on rpg.fil_codigo = pac.fil_codigo and rpg.pac_codigo = pac.pac_codigo ");
            buf.append("           left join convenios con on rpg.fil_codigo = con.fil_codigo and rpg.con_codigo = con.con_codigo) cad ");

            p.setSql(buf.toString());

            p.removerCampos();
            p.adicionaCampo("rpg.rpg_codigo", "Código", 1, "", 3);
            p.adicionaCampo("cad.razao_social", "Razão Social", 0, "", 2);
            p.adicionaCampo("rpg.rpg_numerodocumento", "Número Doc.", 0, "", 2);
            p.adicionaCampo("rpg.rpg_vencimento", "Vencimento", 2, "", 3);
            p.adicionaCampo("rpg.rpg_datahora", "Dt. Cadastro", 2, "", 3);
            p.adicionaCampo("rpg.rpg_valor", "Valor", 1, "", 3);
            p.adicionaCampo("rpg.rpg_valortotal", "Valor Total", 1, "", 3);
            p.setFiltroInicial("Número Doc.", 2);
            p.setOrdem("Número Doc.");

            StringBuilder bufWhere = new StringBuilder();
            bufWhere.append(" rpg.fil_codigo = ").append(Variaveis.filialPadrao)
                    .append(" and rpg.fil_codigo = cad.fil_codigo and rpg.rpg_codigo = cad.rpg_codigo and rpg.rpg_situacao = upper('X') ");
            // tipoCadastro and codigoCadastro are escaped before being embedded as literals.
            // cod_pessoa comes from the cad subquery, so it follows the same P/O/other choice as
            // razao_social.
            bufWhere.append(" and rpg.rpg_tipocadastro = upper('").append(escapaLiteral(tipoCadastro)).append("') and cad.cod_pessoa = '").append(escapaLiteral(codigoCadastro)).append("'");

            bufWhere.append(" and rpg.rpg_tipo = upper('").append(escapaLiteral(tipoReceberPagar)).append("')");
            bufWhere.append(" and rpg.rpg_situacao = upper('").append(escapaLiteral(situacaoReceberPagar)).append("') ");

            p.setFiltro(bufWhere.toString());
            // The stored search key here is "titulos", not the method name.
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("titulos"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                gravaPesquisaAnterior("titulos", p.getPesquisaAvancadaArquivada());
                retorno = p.getRegistroSelecionado();
            }
        }
        return retorno;
    }

    public static Hashtable titulosAbertos(Object pai, boolean mostrarCadastroReceberPagamento) {
        Hashtable retorno = null;
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando Títulos");
        if (p != null) {

            if (mostrarCadastroReceberPagamento) {
                p.setTelaCadastro(ReceberPagar.getModuloAcesso(), "Cadastro de Títulos");
            }

            StringBuilder buf = new StringBuilder();
            buf.append(" select rpg.rpg_codigo as rpg_codigo ");
            buf.append("       ,cad.razao_social ");
            buf.append("       ,rpg.rpg_numerodocumento as rpg_numerodocumento ");
            buf.append("       ,rpg.rpg_vencimento as rpg_vencimento ");
            buf.append("       ,rpg.rpg_datahora as rpg_datahora ");
            buf.append("       ,rpg.rpg_datahora as rpg_datahora ");
            buf.append("       ,rpg.rpg_valor as rpg_valor ");
            buf.append("       ,rpg.rpg_valortotal as rpg_valortotal ");
            buf.append("   from receberpagar rpg ");
            buf.append("       ,(select case when rpg.rpg_tipocadastro = upper('").append("P").append("') then pac.pac_nome ");
            buf.append("                     when rpg.rpg_tipocadastro = upper('").append("O").append("') then con.con_fantasia  ");
            buf.append("                     else ent.ent_fantasia end as razao_social ");
            buf.append("               ,case when upper(rpg.rpg_tipocadastro) = upper('").append("P").append("') then pac.pac_codigo ");
            buf.append("                     when upper(rpg.rpg_tipocadastro) = upper('").append("O").append("') then con.con_codigo ");
            buf.append("                     else ent.ent_codigo end as cod_pessoa ");
            buf.append("               ,rpg.rpg_codigo ");
            buf.append("               ,rpg.fil_codigo ");
            buf.append("           from receberpagar rpg ");
            buf.append("           left join entidade ent on rpg.fil_codigo = ent.fil_codigo and rpg.ent_codigo = ent.ent_codigo ");
            buf.append("           left join paciente pac on rpg.fil_codigo = pac.fil_codigo and rpg.pac_codigo = pac.pac_codigo ");
            buf.append("           left join convenios con on rpg.fil_codigo = con.fil_codigo and rpg.con_codigo = con.con_codigo) cad ");

            p.setSql(buf.toString());

            p.removerCampos();
            p.adicionaCampo("rpg.rpg_codigo", "Código", 1, "", 3);
            p.adicionaCampo("cad.razao_social", "Razão Social", 0, "", 2);
            p.adicionaCampo("rpg.rpg_numerodocumento", "Número Doc.", 0, "", 2);
            p.adicionaCampo("rpg.rpg_vencimento", "Vencimento", 2, "", 3);
            p.adicionaCampo("rpg.rpg_datahora", "Dt. Cadastro", 4, "", 3);
            p.adicionaCampo("rpg.rpg_valor", "Valor", 1, "", 3);
            p.adicionaCampo("rpg.rpg_valortotal", "Valor Total", 1, "", 3);
            p.setFiltroInicial("Número Doc.", 2);
            p.setOrdem("Código");
            p.setExecutarAoAbrir(false);
            // Lists only titles whose situation is A, restricted to the default filial.
            p.setFiltro("rpg.fil_codigo = " + Variaveis.filialPadrao
                    + " and rpg.fil_codigo = cad.fil_codigo and rpg.rpg_codigo = cad.rpg_codigo and rpg.rpg_situacao = upper('" + "A" + "') ");
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("titulosAbertos"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                gravaPesquisaAnterior("titulosAbertos", p.getPesquisaAvancadaArquivada());
                retorno = p.getRegistroSelecionado();
            }
        }
        return retorno;
    }

    /**
     * Unlike the other lookups, no filter is set, so filiais of every code are listed. Cidade and
     * bairro are left joins, so a filial without them still appears.
     */
    public static Hashtable filial(Object pai, boolean mostrarCadastroFilial) {
        Hashtable retorno = null;
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando filiais/postos de coleta");
        if (p != null) {
            if (mostrarCadastroFilial) {
                p.setTelaCadastro(Filial.getModuloAcesso(), "Cadastro de filiais/postos de coleta");
            }
            StringBuilder buf = new StringBuilder("select a.fil_codigo, a.fil_descricao, b.cid_nome, b.cid_codigo, bai.bai_codigo from filiais_postocoleta a ");
            buf.append(" left join cidades b on a.fil_codigo = b.fil_codigo and a.cid_codigo = b.cid_codigo");
            buf.append(" left join bairro bai on a.fil_codigo = bai.fil_codigo and a.bai_codigo = bai.bai_codigo");
            p.setSql(buf.toString());

            p.removerCampos();
            p.adicionaCampo("a.fil_codigo", "Código", 1, "", 3);
            p.adicionaCampo("fil_descricao", "Descrição", 0, "", 2);
            p.adicionaCampo("cid_nome", "Cidade", 0, "", 3);
            p.setFiltroInicial("Descrição", 2);
            p.setOrdem("Descrição");
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("filial"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                gravaPesquisaAnterior("filial", p.getPesquisaAvancadaArquivada());
                retorno = p.getRegistroSelecionado();
            }
        }
        return retorno;
    }

    /**
     * Uses the default filial; the overload below accepts any filial code.
     */
    public static Hashtable bairro(Object pai, boolean mostrarCadastroBairro) {
        return bairro(pai, mostrarCadastroBairro, Variaveis.filialPadrao);
    }

    public static Hashtable bairro(Object pai, boolean mostrarCadastroBairro, String filial) {
        Hashtable retorno = null;
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando bairros");
        if (p != null) {
            if (mostrarCadastroBairro) {
                p.setTelaCadastro(Bairro.getModuloAcesso(), "Cadastro de bairros");
            }
            p.setSql("select bai_codigo, bai_descricao from bairro");

            p.removerCampos();
            p.adicionaCampo("bai_codigo", "Código", 0, "", 2);
            p.adicionaCampo("bai_descricao", "Descrição", 0, "", 2);
            p.setFiltroInicial("Descrição", 2);
            p.setOrdem("Descrição");
            // Here the filial code is quoted and escaped as a text literal, while the other
            // lookups append Variaveis.filialPadrao unquoted.
            p.setFiltro("fil_codigo = '" + escapaLiteral(filial) + "'");
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("bairro"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                gravaPesquisaAnterior("bairro", p.getPesquisaAvancadaArquivada());
                retorno = p.getRegistroSelecionado();
            }
        }
        return retorno;
    }

    /**
     * Inactive laboratories stay hidden by default.
     */
    public static Hashtable labexterno(Object pai, boolean mostrarCadastroLabExterno) {

        return labexterno(pai, mostrarCadastroLabExterno, false);
    }

    /**
     * Doubles every single quote so the value can sit inside a quoted SQL literal, e.g. O'Neil
     * becomes O''Neil. A null argument goes through String.valueOf and becomes the text "null", so
     * it is compared as that word rather than as SQL NULL.
     */
    private static String escapaLiteral(String valor) {
        return String.valueOf(valor).replace("'", "''");
    }

    public static Hashtable labexterno(Object pai, boolean mostrarCadastroLabExterno, boolean mostrarInativo) {
        Hashtable retorno = null;
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando laboratórios externos");
        if (p != null) {
            if (mostrarCadastroLabExterno) {
                p.setTelaCadastro(LabExterno.getModuloAcesso(), "Cadastro de laboratórios externos");
            }
            p.setSql("select lae_codigo, lae_descricao , lae_inativo from labexterno");

            p.removerCampos();
            p.adicionaCampo("lae_codigo", "Código", 0, "", 2);
            p.adicionaCampo("lae_descricao", "Descrição", 0, "", 2);

            // The Inativo column is added only when inactive laboratories can be listed. Otherwise
            // every visible row would show the same value.
            if (mostrarInativo) {
                p.adicionaCampo("lae_inativo", "Inativo", 5, "", 3);
            }
            p.setFiltroInicial("Descrição", 2);
            p.setOrdem("Descrição");

            // With mostrarInativo only the filial restricts the list. Without it, a null
            // lae_inativo counts as active, so records where the flag was never set still appear.
            if (mostrarInativo) {
                p.setFiltro("fil_codigo = " + Variaveis.filialPadrao);
            } else {
                p.setFiltro("fil_codigo = " + Variaveis.filialPadrao + " and (lae_inativo is null or not lae_inativo) ");
            }
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("labexterno"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                gravaPesquisaAnterior("labexterno", p.getPesquisaAvancadaArquivada());
                retorno = p.getRegistroSelecionado();
            }
        }
        return retorno;
    }

}
