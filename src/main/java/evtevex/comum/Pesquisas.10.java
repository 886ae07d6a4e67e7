package evtevex.comum;

import evtevex.comum.pesquisa.FrmPesquisa;
import evtevex.laboratorio.cadastro.TermoConsentimento;
import evtevex.laboratorio.cadastro.agrupamento.AgrupaFaturamento;
import evtevex.laboratorio.cadastro.agrupamento.AgrupaRequisicao;
import evtevex.laboratorio.cadastro.agrupamento.AgrupaSituacao;
import evtevex.util.Funcoes;
import java.util.Hashtable;

/**
 * Static entry points that set up a FrmPesquisa for one table and show it. Each filters by filial
 * and reloads and saves the user's advanced search under its own key. All of them return null when
 * no form is created or no record is chosen.
 */
public class Pesquisas {

    /**
     * Returns the chosen row as a Hashtable, or null. mostrarCadastro adds a link to the
     * registration screen.
     */
    public static Hashtable agrupaFaturamento(Object pai, boolean mostrarCadastro) {
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando agrupamento");
        if (p != null) {
            if (mostrarCadastro) {
                p.setTelaCadastro(AgrupaFaturamento.getModuloAcesso(), "Agrupamento Exames/Faturamento");
            }
            StringBuilder buf = new StringBuilder("select a.exa_codigo, b.exa_descricao, c.mco_descricao, ");
            buf.append(" d.con_fantasia, a.mco_codigo, a.con_codigo ");
            buf.append("from agrupaexameconvenio a ");
            buf.append("left join exames b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo ");
            buf.append("left join materialcoleta c on a.fil_codigo = c.fil_codigo and a.mco_codigo = c.mco_codigo ");
            buf.append("left join convenios d on a.fil_codigo = d.fil_codigo and a.con_codigo = d.con_codigo ");
            p.setSql(buf.toString());
            p.removerCampos();
            p.adicionaCampo("a.exa_codigo", "Código", 0, "", 2);
            p.adicionaCampo("exa_descricao", "Exame", 0, "", 2);
            p.adicionaCampo("mco_descricao", "Material", 0, "", 2);
            p.adicionaCampo("con_fantasia", "Convênio", 0, "", 2);
            p.adicionaCampo("a.mco_codigo", "Cód.Mat", 1, "", 3);
            p.adicionaCampo("a.con_codigo", "Cód.Conv", 1, "", 3);
            p.setFiltroInicial("Exame", 2);
            p.setOrdem("Exame");
            // Variaveis.filialPadrao is concatenated unquoted, so it must be a valid SQL literal.
            p.setFiltro("a.fil_codigo = " + Variaveis.filialPadrao);
            // addFiltro must follow setFiltro, because setFiltro replaces the filter. The leading
            // " and " joins this condition to the filial one. 'F' separates these rows from the
            // 'R' rows of agrupaRequisicao, which use the same table and query.
            p.addFiltro(" and a.aec_tipo = 'F'");
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("agrupafaturamento"));
            p.setVisible(true);
            // The advanced search is saved only after a record is chosen. Cancelling keeps the
            // previously saved one.
            if (p.selecionouRegistro()) {
                gravaPesquisaAnterior("agrupafaturamento", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }

    public static Hashtable agrupaRequisicao(Object pai, boolean mostrarCadastro) {
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando agrupamento");
        if (p != null) {
            if (mostrarCadastro) {
                p.setTelaCadastro(AgrupaRequisicao.getModuloAcesso(), "Agrupamento Exame/Requisição");
            }
            StringBuilder buf = new StringBuilder("select a.exa_codigo, b.exa_descricao, c.mco_descricao, ");
            buf.append(" d.con_fantasia, a.mco_codigo, a.con_codigo ");
            buf.append("from agrupaexameconvenio a ");
            buf.append("left join exames b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo ");
            buf.append("left join materialcoleta c on a.fil_codigo = c.fil_codigo and a.mco_codigo = c.mco_codigo ");
            buf.append("left join convenios d on a.fil_codigo = d.fil_codigo and a.con_codigo = d.con_codigo ");
            p.setSql(buf.toString());
            p.removerCampos();
            p.adicionaCampo("a.exa_codigo", "Código", 0, "", 2);
            p.adicionaCampo("exa_descricao", "Exame", 0, "", 2);
            p.adicionaCampo("mco_descricao", "Material", 0, "", 2);
            p.adicionaCampo("con_fantasia", "Convênio", 0, "", 2);
            p.adicionaCampo("a.mco_codigo", "Cód.Mat", 1, "", 3);
            p.adicionaCampo("a.con_codigo", "Cód.Conv", 1, "", 3);
            p.setFiltroInicial("Exame", 2);
            p.setOrdem("Exame");
            p.setFiltro("a.fil_codigo = " + Variaveis.filialPadrao);
            // Same table and query as agrupaFaturamento. Only aec_tipo = 'R' tells the two
            // groupings apart.
            p.addFiltro(" and a.aec_tipo = 'R'");
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("agruparequisicao"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                gravaPesquisaAnterior("agruparequisicao", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }

    public static Hashtable agrupaSituacao(Object pai, boolean mostrarCadastro) {
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando agrupamento");
        if (p != null) {
            if (mostrarCadastro) {
                p.setTelaCadastro(AgrupaSituacao.getModuloAcesso(), "Agrupamento Exames/Situação");
            }
            StringBuilder buf = new StringBuilder("select ");
            buf.append(" d.sit_descricao, e.con_fantasia, a.sit_codigo, a.con_codigo ");
            buf.append("from agrupasituacao a ");
            buf.append("left join situacao d on a.fil_codigo = d.fil_codigo and a.sit_codigo = d.sit_codigo ");
            buf.append("left join convenios e on a.fil_codigo = e.fil_codigo and a.con_codigo = e.con_codigo ");
            p.setSql(buf.toString());
            p.removerCampos();
            p.adicionaCampo("sit_descricao", "Situação", 0, "", 2);
            p.adicionaCampo("con_fantasia", "Convênio", 0, "", 2);
            p.adicionaCampo("a.sit_codigo", "Cód.Sit", 1, "", 3);
            p.adicionaCampo("a.con_codigo", "Cód.Conv", 1, "", 3);
            p.setFiltroInicial("Situação", 2);
            p.setOrdem("Situação");
            // There is no type filter here, because agrupasituacao holds only this grouping.
            p.setFiltro("a.fil_codigo = " + Variaveis.filialPadrao);
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("agrupasituacao"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                gravaPesquisaAnterior("agrupasituacao", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }

    /**
     * Nothing is returned. Choosing a record only saves the advanced search.
     */
    public static void ordemExamePagina(Object pai) {
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando ordem de impressão");
        if (p != null) {
            StringBuilder buf = new StringBuilder("select a.exa_codigo, b.exa_descricao, c.mco_descricao, a.emc_pagina, a.emc_ordem ");
            buf.append("from examematcoleta a ");
            buf.append("left join exames b on a.fil_codigo=b.fil_codigo and a.exa_codigo=b.exa_codigo ");
            buf.append("left join materialcoleta c on a.fil_codigo = c.fil_codigo and a.mco_codigo=c.mco_codigo ");
            p.setSql(buf.toString());
            p.removerCampos();
            p.adicionaCampo("a.exa_codigo", "Código", 0, "", 2);
            p.adicionaCampo("exa_descricao", "Descrição", 0, "", 2);
            p.adicionaCampo("mco_descricao", "Material", 0, "", 2);
            p.adicionaCampo("emc_pagina", "Página", 1, "", 3);
            p.adicionaCampo("emc_ordem", "Ordem", 1, "", 3);
            p.setFiltroInicial("Página", 3);
            // setSql already received the query as a String, so buf can be reused for the filter
            // text.
            buf.delete(0, buf.length());
            buf.append("a.fil_codigo = ");
            buf.append(Variaveis.filialPadrao);
            p.setOrdem("Página");
            p.setFiltro(buf.toString());
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("ordemexamepagina"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                gravaPesquisaAnterior("ordemexamepagina", p.getPesquisaAvancadaArquivada());
            }
        }
    }

    public static void ordemExameSetor(Object pai) {
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando exames");
        if (p != null) {
            StringBuilder buf = new StringBuilder("select a.exa_codigo, b.exa_descricao, c.mco_descricao, a.emc_pagina, ");
            buf.append(" a.emc_ordem, e.set_descricao from examematcoleta a ");
            buf.append("left join exames b on a.fil_codigo=b.fil_codigo and a.exa_codigo=b.exa_codigo ");
            buf.append("left join materialcoleta c on a.fil_codigo = c.fil_codigo and a.mco_codigo=c.mco_codigo ");
            buf.append("left join examesetor d on a.fil_codigo = d.fil_codigo and a.exa_codigo = d.exa_codigo ");
            buf.append("left join setores e on d.fil_codigo = e.fil_codigo and d.set_codigo = e.set_codigo ");
            p.setSql(buf.toString());
            p.removerCampos();
            p.adicionaCampo("a.exa_codigo", "Código", 0, "", 2);
            p.adicionaCampo("exa_descricao", "Descrição", 0, "", 2);
            p.adicionaCampo("mco_descricao", "Material", 0, "", 2);
            p.adicionaCampo("emc_pagina", "Página", 1, "", 3);
            p.adicionaCampo("emc_ordem", "Ordem", 1, "", 3);
            p.adicionaCampo("set_descricao", "Setor", 0, "", 2);
            p.setFiltroInicial("Descrição", 2);
            buf.delete(0, buf.length());
            buf.append("a.fil_codigo = ");
            buf.append(Variaveis.filialPadrao);
            // The setor join is limited to examesetor rows marked as default. Because this is a
            // WHERE condition, exams with no such row are left out.
            buf.append(" and d.ese_default = true");
            p.setFiltro(buf.toString());
            p.setOrdem("Descrição");
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("ordemexamesetor"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                gravaPesquisaAnterior("ordemexamesetor", p.getPesquisaAvancadaArquivada());
            }
        }
    }

    public static Hashtable fatura(Object pai) {
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando faturas");
        if (p != null) {
            // DISTINCT is needed because joining faturarequisicao yields one row per linked
            // requisition, while every selected column comes from fatura or convenios. The
            // paciente join is there only so the Paciente field can be searched.
            StringBuilder buf = new StringBuilder("select distinct a.fat_codigo, b.con_fantasia, a.fat_dtemis, a.fat_dtvenc, a.fat_qtdeexames, ");
            buf.append("a.fat_totalexames, a.fat_totalmateriais, a.usr_codigo from fatura a ");
            buf.append("left join convenios b on a.fil_codigo = b.fil_codigo and a.con_codigo = b.con_codigo ");
            buf.append("left join faturarequisicao c on a.fil_codigo = c.fil_codigo and a.fat_codigo = c.fat_codigo ");
            buf.append("left join requisicao d on c.fil_codigo = d.fil_codigo and c.req_codigo = d.req_codigo ");
            buf.append("left join paciente e on d.fil_codigo = e.fil_codigo and d.pac_codigo = e.pac_codigo ");
            p.setSql(buf.toString());
            p.removerCampos();
            p.adicionaCampo("a.fat_codigo", "Código", 1, "", 3);
            p.adicionaCampo("con_fantasia", "Convênio", 0, "", 2);
            p.adicionaCampo("fat_dtemis", "Emissão", 2, "", 3);
            p.adicionaCampo("fat_dtvenc", "Vencimento", 2, "", 3);
            p.adicionaCampo("fat_qtdeexames", "Qtde.Exames", 1, "", 3);
            p.adicionaCampo("fat_totalexames", "Total Exames", 1, "", 3);
            p.adicionaCampo("fat_totalmateriais", "Total Materiais", 1, "", 3);
            p.adicionaCampo("e.pac_nome", "Paciente", 0, "", 2, 1, false, false);
            p.adicionaCampo("a.usr_codigo", "Usuário", 0, "", 2);
            p.setFiltroInicial("Emissão", 3);
            buf.delete(0, buf.length());
            buf.append("a.fil_codigo = ");
            buf.append(Variaveis.filialPadrao);
            buf.append(" and a.fat_datacancelamento is null ");
            // This tests a column of the left-joined requisicao, so rows with no matching
            // requisition (d.req_excluida null) are dropped, and a fatura appears only when it has
            // at least one requisition not marked excluded.
            buf.append(" and d.req_excluida = false ");
            p.setFiltro(buf.toString());
            // The list stays empty until the user runs the search, unlike most searches here.
            p.setExecutarAoAbrir(false);
            p.setOrdem("Emissão");
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("fatura"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                gravaPesquisaAnterior("fatura", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }
    
    /**
     * Uses the default filial. The three-argument form lets a caller search another filial.
     */
    public static Hashtable termoConsentimento(Object pai, boolean mostrarCadastro) {
        return termoConsentimento(pai, mostrarCadastro, Variaveis.filialPadrao);
    }

    public static Hashtable termoConsentimento(Object pai, boolean mostrarCadastro, String filial) {
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando termo de consentimento");
        if (p != null) {
            if (mostrarCadastro){
                p.setTelaCadastro(TermoConsentimento.getModuloAcesso(), "Cadastro de Termo de Consentimento");
            }
            // mtc_inativo is selected and shown, so inactive terms are listed too, unlike the
            // layout search below.
            p.setSql("select mtc_codigo, mtc_descricao, mtc_inativo from termoconsentimento");
            p.removerCampos();
            p.adicionaCampo("mtc_codigo", "Código", 0, "", 2);
            p.adicionaCampo("mtc_descricao", "Descrição", 0, "", 2);
            p.adicionaCampo("mtc_inativo", "Inativo", 5, "", 2);
            p.setFiltroInicial("Descrição", 2);
            p.setOrdem("Código");
            p.setFiltro("fil_codigo = " + filial);
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("termoConsentimento"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                gravaPesquisaAnterior("termoConsentimento", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }

    public static Hashtable pesquisaLayoutTermoConsentimento(Object pai, boolean mostrarCadastro) {
        return pesquisaLayoutTermoConsentimento(pai, mostrarCadastro, Variaveis.filialPadrao);
    }

    public static Hashtable pesquisaLayoutTermoConsentimento(Object pai, boolean mostrarCadastro, String filial) {
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando termo de consentimento");
        if (p != null) {
            if (mostrarCadastro) {
                p.setTelaCadastro(TermoConsentimento.getModuloAcesso(), "Cadastro de Termo de Consentimento");
            }
            StringBuilder buf = new StringBuilder("SELECT a.mtc_codigo, a.mtc_descricao, b.lay_codigo, b.lay_descricao");
            buf.append(" FROM termoconsentimento a ");
            buf.append(" LEFT JOIN modelotermoconsentimento c ON a.mtc_codigo = c.mtc_codigo and a.fil_codigo = c.fil_codigo ");
            buf.append(" LEFT JOIN layout b ON c.lay_codigo = b.lay_codigo AND a.fil_codigo = b.fil_codigo ");
            // The filial and inactive filters are written into the SQL itself and setFiltro is not
            // called. The filial text is appended unquoted, so it must be a valid SQL literal.
            buf.append(" WHERE a.mtc_inativo = false ");
            buf.append(" AND a.fil_codigo = ").append(filial);
            p.setSql(buf.toString());
            p.removerCampos();
            p.adicionaCampo("a.mtc_codigo", "Código", 0, "", 2);
            p.adicionaCampo("a.mtc_descricao", "Descrição", 0, "", 2);
            p.adicionaCampo("b.lay_codigo", "Cod. Modelo", 0, "", 2);
            p.adicionaCampo("b.lay_descricao", "Modelo", 0, "", 2);
            p.setFiltroInicial("Descrição", 2);
            p.setOrdem("Código");
            // This shares the saved search key "termoConsentimento" with termoConsentimento, so a
            // search saved in either one is offered by the other.
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("termoConsentimento"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                gravaPesquisaAnterior("termoConsentimento", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }

    public static Hashtable loteapoio(Object pai, boolean executarAoAbrir) {
        // A null codigoApoiado lists the lots of every client or convênio of the filial.
        return loteapoio(pai, executarAoAbrir, null);
    }

    /**
     * executarAoAbrir decides whether the list loads as soon as the form opens.
     */
    public static Hashtable loteapoio(Object pai, boolean executarAoAbrir, String codigoApoiado) {
        FrmPesquisa p = FrmPesquisa.novaInstancia(pai, "Pesquisando lotes de apoio");
        if (p != null) {
            StringBuilder bui = new StringBuilder("select a.lot_codigo, ");
            // The same tipoFilialPadrao test decides the selected columns, the fields and the
            // extra filter below, so all three branches must change together. tipoFilialPadrao
            // must not be null, or equalsIgnoreCase throws.
            if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A")) {
                bui.append("c.pac_codigo, c.pac_nome, ");
            } else {
                bui.append("b.con_codigo, b.con_fantasia, ");
            }
            bui.append("a.lot_datahora, a.lot_datahoratriagem ");
            bui.append("from loteapoio a ");
            bui.append("left join convenios b on a.fil_codigo = b.fil_codigo and a.con_codigo = b.con_codigo ");
            bui.append("left join paciente c on a.fil_codigo = c.fil_codigo and a.pac_codigo = c.pac_codigo ");
            p.setSql(bui.toString());
            p.setExecutarAoAbrir(executarAoAbrir);
            p.removerCampos();
            p.adicionaCampo("a.lot_codigo", "Lote", 1, "", 3);
            if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A")) {
                p.adicionaCampo("a.pac_codigo", "Cód. Cliente", 1, "", 3);
                p.adicionaCampo("c.pac_nome", "Nome Cliente", 0, "", 2);
            } else {
                p.adicionaCampo("a.con_codigo", "Cód. Convênio", 1, "", 3);
                p.adicionaCampo("b.con_fantasia", "Nome Convênio", 0, "", 2);
            }
            p.adicionaCampo("a.lot_datahora", "Data/Hora", 4, "", 2);
            p.adicionaCampo("a.lot_datahoratriagem", "Data/Hora Recebimento", 4, "", 2);
            p.setFiltroInicial("Convênio", 2);
            bui.delete(0, bui.length());
            bui.append("a.fil_codigo = ");
            bui.append(Variaveis.filialPadrao);
            // A null or empty codigoApoiado adds no restriction. Otherwise the code is appended
            // unquoted against pac_codigo or con_codigo, depending on the filial type.
            if (!Funcoes.textoVazio(codigoApoiado)) {
                if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A")) {
                    bui.append(" and a.pac_codigo = ").append(codigoApoiado);
                } else {
                    bui.append(" and a.con_codigo = ").append(codigoApoiado);
                }
            }
            p.setFiltro(bui.toString());
            p.setOrdem("Data/Hora");
            p.setPesquisaAvancadaArquivada(validaPesquisaAnterior("loteapoio"));
            p.setVisible(true);
            if (p.selecionouRegistro()) {
                gravaPesquisaAnterior("loteapoio", p.getPesquisaAvancadaArquivada());
                return p.getRegistroSelecionado();
            }
        }
        return null;
    }

    public static Hashtable loteFilial(Object pai, boolean executarAoAbrir) {
        return loteFilial(pai, executarAoAbrir, null);
    }

}
