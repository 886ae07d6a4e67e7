/*
 * Builds and prints laboratory work maps for one requisition of a branch. It first gathers the
 * requisition's exam codes, its medications and the exams of linked multi-guide requisitions into
 * summary strings. One large joined query then yields one row per exam, material and print-enabled
 * sector, and these rows fill a ModeloGridTable. A layout chosen by convênio and destination
 * decides the output: type "C" turns the rows into Documento pages grouped by printer, and type
 * "D" builds matrix Mapa pages per sector. Afterwards the map date and user are stamped on the
 * listed exams. The static fields idade and tipoIdade carry the last row's age from the query loop
 * into the page builders, so that loop must run before them.
 */
package evtevex.laboratorio.util.impressao;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.digitacao.TabelaSimbolos;
import evtevex.laboratorio.impressao.Documento;
import evtevex.laboratorio.impressao.ExameMaterialPagina;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.model.bean.cadastro.exame.SetorBean;
import evtevex.service.cadastro.exame.SetorService;
import evtevex.util.ArraysUtil;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.impressao.matricial.ImpressaoMapa;
import evtevex.util.impressao.matricial.Mapa;
import evtevex.util.logger.ErrorLogger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.postgresql.util.PGInterval;

/**
 * Holds no per-instance state; the instance method only exists so callers can pass statements and
 * parameters explicitly, while the static overloads fill them from global configuration.
 */
public class ImprimirMapa {

    /**
     * Age of the requisition from the last row read in the main query loop; every page builder
     * passes it to ExameUtil.pegaLayoutIdade to pick an age-specific layout, so all pages of one
     * call use the same age.
     */
    static int idade;
    /**
     * Age unit (anoMesRequisicao) paired with idade, overwritten together with it for every row
     * and read by both page builders.
     */
    static String tipoIdade;

    /**
     * Prints every pending map of the requisition with reprinting allowed, no exam or sector
     * filter and metodoSelecionado -1, which leaves each row's own method in place.
     */
    public static boolean imprimir(final String filial, final String requisicao, boolean naoPermiteVisualizarPaciente) throws Exception {
        return imprimir(filial, requisicao, null, null, true, false, naoPermiteVisualizarPaciente, -1);
    }

    /**
     * Same as the previous overload, but the caller decides whether exams already stamped with a
     * map date are printed again.
     */
    public static boolean imprimir(final String filial, final String requisicao, boolean reimprimir, boolean naoPermiteVisualizarPaciente) throws Exception {
        return imprimir(filial, requisicao, null, null, reimprimir, false, naoPermiteVisualizarPaciente, -1);
    }

    /**
     * Prints a single exam/material pair; the pair array {exame, material} reaches the
     * eight-argument overload, which turns on filtroExamesComMaterial so index 0 is read as the
     * exam and index 1 as the material.
     */
    public static boolean imprimir(final String filial, final String requisicao, final String exame, final int material, boolean reimprimir, boolean naoPermiteVisualizarPaciente) throws Exception {
        return imprimir(filial, requisicao, new String[]{exame, String.valueOf(material)}, null, reimprimir, false, naoPermiteVisualizarPaciente, -1);
    }

    /**
     * Restricts printing to the given sector codes, with reprinting allowed.
     */
    public static boolean imprimir(final String filial, final String requisicao, final String[] setores, boolean naoPermiteVisualizarPaciente) throws Exception {
        return imprimir(filial, requisicao, null, setores, true, false, naoPermiteVisualizarPaciente, -1);
    }

    /**
     * Sector-filtered printing where the caller chooses whether already-mapped exams are included.
     */
    public static boolean imprimir(final String filial, final String requisicao, final String[] setores, boolean reimprimir, boolean naoPermiteVisualizarPaciente) throws Exception {
        return imprimir(filial, requisicao, null, setores, reimprimir, false, naoPermiteVisualizarPaciente, -1);
    }

    /**
     * Forwards with filtroExamesComMaterial set to true, so a non-null exames array here must
     * alternate exam code and material code, e.g. {"HEM", "3", "GLI", "1"}.
     */
    public static boolean imprimir(final String filial, final String requisicao, final String[] exames, final String[] setores, boolean reimprimir, boolean apenasMapasComTriagem, boolean naoPermiteVisualizarPaciente, int metodoSelecionado) throws Exception {
        return imprimir(filial, requisicao, exames, setores, reimprimir, apenasMapasComTriagem, true, naoPermiteVisualizarPaciente, metodoSelecionado);
    }

    /**
     * Creates an instance and feeds it two statements from the shared connection plus every
     * ParametrosGerais, ParametrosLocais and Variaveis value, with no material filter, convênio
     * names shown and isColetaWeb false; only the imprimiu flag of the returned object reaches the
     * caller.
     */
    public static boolean imprimir(final String filial, final String requisicao, final String[] exames, final String[] setores, boolean reimprimir, boolean apenasMapasComTriagem, boolean filtroExamesComMaterial, boolean naoPermiteVisualizarPaciente, int metodoSelecionado) throws Exception {
        ImprimirMapa mapa = new ImprimirMapa();
        return mapa.imprimir(filial, requisicao, exames, setores, reimprimir, apenasMapasComTriagem, filtroExamesComMaterial, null, naoPermiteVisualizarPaciente, false, metodoSelecionado,
                Conexao.getStatement(), Conexao.getStatement(), ParametrosGerais.isAgruparImpressãoMapaMultiguia(), ParametrosGerais.isImprimirMapaPorMetodo(), isAlimentos(), ParametrosGerais.isAgruparGuiasInterface(),
                ParametrosGerais.getLayCodigo(), ParametrosLocais.getParametro("impressoraMapa"), ParametrosLocais.getParametro("tamanhoNomeImpressoras"), Funcoes.getNomeImpressorasLocais(), ParametrosGerais.isUtilizaMetodoParaBuscarResultadoAnterior(), ParametrosGerais.getOrdenarExamesAnteriores(), ParametrosGerais.getConferencia(), ParametrosGerais.getPrecoMetodologia(), Variaveis.tipoFilialPadrao, Variaveis.login, false, ParametrosGerais.isPesquisarAnterioresAutocopiaPaciente(), ParametrosGerais.getCopiaPaciente(), Variaveis.filialPadrao, ParametrosGerais.isOcultarApenasFaturamento()).isImprimiu();
    }

    /**
     * Same delegation as the previous overload but with a collected-material filter and the option
     * to mask the convênio names.
     */
    public static boolean imprimir(final String filial, final String requisicao, final String[] exames, final String[] setores, boolean reimprimir, boolean apenasMapasComTriagem, boolean filtroExamesComMaterial, String[] materialColetado, boolean naoPermiteVisualizarPaciente,
            boolean ocultarConvenio, int metodoSelecionado) throws Exception {
        ImprimirMapa mapa = new ImprimirMapa();
        return mapa.imprimir(filial, requisicao, exames, setores, reimprimir, apenasMapasComTriagem, filtroExamesComMaterial, materialColetado, naoPermiteVisualizarPaciente, ocultarConvenio, metodoSelecionado,
                Conexao.getStatement(), Conexao.getStatement(), ParametrosGerais.isAgruparImpressãoMapaMultiguia(), ParametrosGerais.isImprimirMapaPorMetodo(), isAlimentos(), ParametrosGerais.isAgruparGuiasInterface(),
                ParametrosGerais.getLayCodigo(), ParametrosLocais.getParametro("impressoraMapa"), ParametrosLocais.getParametro("tamanhoNomeImpressoras"), Funcoes.getNomeImpressorasLocais(), ParametrosGerais.isUtilizaMetodoParaBuscarResultadoAnterior(), ParametrosGerais.getOrdenarExamesAnteriores(), ParametrosGerais.getConferencia(), ParametrosGerais.getPrecoMetodologia(), Variaveis.tipoFilialPadrao, Variaveis.login, false, ParametrosGerais.isPesquisarAnterioresAutocopiaPaciente(), ParametrosGerais.getCopiaPaciente(), Variaveis.filialPadrao, ParametrosGerais.isOcultarApenasFaturamento()).isImprimiu();
    }

    /**
     * Main entry: when filtroExamesComMaterial is set, exames holds exam/material pairs, otherwise
     * plain exam codes; setores and materialColetado are numeric codes; metodoSelecionado above
     * zero forces that method on every row. st runs every query and update and is closed together
     * with stTemp once a layout branch is reached. With isColetaWeb a type "C" layout yields PDF
     * bytes instead of printing. imprimiu stays false when st is null or no row carries both a
     * convênio and a destination.
     */
    public RetornoImpressaoMapa imprimir(final String filial, final String requisicao, final String[] exames, final String[] setores, boolean reimprimir, boolean apenasMapasComTriagem, boolean filtroExamesComMaterial, String[] materialColetado, boolean naoPermiteVisualizarPaciente, boolean ocultarConvenio, int metodoSelecionado, Statement st, final Statement stTemp, final boolean agruparImpressaoMapaMultiguia, final boolean imprimirMapaPorMetodo, final boolean isAlimentos, final boolean agruparGuiasInterface, final int codigoLayoutPadrao, final String impressoraMapa, final String tamanhoNomeImpressora, final String impressorasLocais[], boolean utilizaMetodoParaBuscarResultadoAnterior, String ordenarExamesAnteriores, boolean considerarConferencia, boolean precoMetodologia, String tipoFilialPadrao, String login, boolean isColetaWeb, boolean pesquisarAnterioresAutocopiaPaciente, String copiaPaciente, String filialPadrao, boolean isOcultarApenasFaturamento) throws Exception {
        RetornoImpressaoMapa retorno = new RetornoImpressaoMapa();
        // Collects one SQL fragment per accepted row, e.g. " and exa_codigo = 'HEM' and mco_codigo
        // = 3"; atualizaDataMapa appends each to an UPDATE so only the exam/material pairs that
        // went through the map loop receive a map date.
        ArrayList listaMapas = new ArrayList();
        // Without a statement nothing can be queried, so the call reports "not printed" before
        // touching any input.
        if (st == null) {
            retorno.setImprimiu(false);
            return retorno;
        }

        // These codes are concatenated straight into SQL text; each is parsed as a long, so a
        // non-numeric value aborts the call with NumberFormatException before any query runs,
        // while null passes through.
        validaCodigoNumerico(filial);
        validaCodigoNumerico(requisicao);
        // Only odd indices are checked because in pair mode they hold material codes; the exam
        // codes at even indices are text and are escaped with StringUtil.textoDB when the filter
        // is built.
        if (exames != null && filtroExamesComMaterial) {
            for (int i = 1; i < exames.length; i += 2) {
                validaCodigoNumerico(exames[i]);
            }
        }
        if (setores != null) {
            for (String setor : setores) {
                validaCodigoNumerico(setor);
            }
        }
        if (materialColetado != null) {
            for (String material : materialColetado) {
                validaCodigoNumerico(material);
            }
        }

        // First query: all non-deleted exams of the requisition in collection page and order, used
        // only to build the codigosExames summary printed on the map.
        StringBuilder buf = new StringBuilder("");
        buf.append("select a.exa_codigo, a.exr_situacao from examerequisicao a ");
        buf.append("left join examematcoleta g on a.fil_codigo = g.fil_codigo and a.exa_codigo = g.exa_codigo and a.mco_codigo = g.mco_codigo ");
        buf.append(" where a.fil_codigo = ");
        buf.append(filial);
        buf.append(" and a.req_codigo = ");
        buf.append(requisicao);
        buf.append(" and a.exr_excluido = false ");

        // When billing-only exams are hidden, situation 'A' rows are dropped here; otherwise they
        // stay and are flagged with a trailing "^" below.
        if (isOcultarApenasFaturamento) {
            buf.append(" and a.exr_situacao <> 'A' ");
        }
        buf.append(" order by g.emc_pagina, g.emc_ordem, a.exa_codigo, a.mco_codigo ");


        ResultSet rs = st.executeQuery(buf.toString());
        StringBuilder exm = new StringBuilder("");
        // Builds a space-separated list; rows (HEM, ' ') then (GLI, 'A') give "HEM GLI^".
        while (rs.next()) {
            if (!Funcoes.textoVazio(exm.toString())) {
                exm.append(" ");
            }
            if ("A".equalsIgnoreCase(rs.getString("exr_situacao"))) {
                exm.append(rs.getString("exa_codigo")).append("^");
            } else {
                exm.append(rs.getString("exa_codigo"));
            }
        }

        // Reuses the same builder for the medication query; descriptions are joined with ", " in
        // alphabetical order, e.g. "Aspirina, Dipirona".
        buf.delete(0, buf.length());
        buf.append("select a.mto_codigo, b.mto_descricao ");
        buf.append("from requisicaomedicamento a ");
        buf.append("left join medicamentos b on a.fil_codigo = b.fil_codigo and a.mto_codigo = b.mto_codigo ");
        buf.append("where a.fil_codigo = ").append(filial);
        buf.append(" and a.req_codigo = ").append(requisicao);
        buf.append(" order by b.mto_descricao");

        rs = st.executeQuery(buf.toString());
        StringBuilder medicamentos = new StringBuilder("");
        while (rs.next()) {
            if (!Funcoes.textoVazio(medicamentos.toString())) {
                medicamentos.append(", ");
            }
            medicamentos.append(rs.getString("mto_descricao"));
        }

        // Codes of the requisitions linked to this one as multi-guides, as returned by
        // RecepcaoUtil.verificaMultiGuias; the loops below compare them against the current
        // requisition.
        Integer multiguiasTemp[] = RecepcaoUtil.verificaMultiGuias(st, filial, requisicao, true, false);

        // Starts at the current requisition and keeps the smallest linked code: requisicao 120
        // with linked codes 118, 120 and 125 ends as 118, which later stands for the whole group.
        String multiguiaPrincipal = requisicao;

        // pega o nº multiguia com menor numero
        for (Integer i : multiguiasTemp) {
            if (i < Integer.parseInt(multiguiaPrincipal)) {
                multiguiaPrincipal = String.valueOf(i);
            }
        }

        // Comma-joined codes, e.g. "118, 120, 125"; the same text is shown on the map and used as
        // the SQL IN list when multi-guides are grouped.
        StringBuilder multiguias = new StringBuilder("");
        for (Integer i : multiguiasTemp) {
            if (multiguias.length() > 0) {
                multiguias.append(", ");
            }
            multiguias.append(i);
        }


        // Appends each other linked requisition's exams as a bracketed group after the current
        // ones, so "HEM GLI^" may become "HEM GLI^ <URI TSH> <CRE>".
        if (multiguiasTemp.length > 0) {
            for (Integer codigo : multiguiasTemp) {
                if (Integer.parseInt(requisicao) != codigo) {
                    buf.delete(0, buf.length());
                    buf.append("select a.exa_codigo, a.exr_situacao  from examerequisicao a ");
                    buf.append("left join examematcoleta g on a.fil_codigo = g.fil_codigo and a.exa_codigo = g.exa_codigo and a.mco_codigo = g.mco_codigo ");
                    buf.append(" where a.fil_codigo = ");
                    buf.append(filial);
                    buf.append(" and a.req_codigo = ");
                    buf.append(codigo);
                    buf.append(" and a.exr_excluido = false ");

                    if (isOcultarApenasFaturamento) {
                        buf.append(" and a.exr_situacao <> 'A' ");
                    }
                    buf.append(" order by g.emc_pagina, g.emc_ordem, a.exa_codigo, a.mco_codigo ");

                    rs = st.executeQuery(buf.toString());
                    if (rs.next()) {
                        do {
                            if ((exm.toString().indexOf("<") > 0) && !exm.toString().trim().endsWith(">")) {
                                exm.append(" ");
                            } else {
                                exm.append(" <");
                            }

                            if ("A".equalsIgnoreCase(rs.getString("exr_situacao"))) {
                                exm.append(rs.getString("exa_codigo")).append("^");
                            } else {
                                exm.append(rs.getString("exa_codigo"));
                            }

                        } while (rs.next());
                        // The group is closed only when the linked requisition returned at least
                        // one row, so requisitions without exams add nothing to the summary.
                        exm.append(">");
                    }
                }
            }
        }


        // pega todas as datas que existem para a entrega parcial dos exames.
        String datasParciais = Impressao.pegaDatasEntregaParcial(st, filial, requisicao);
        // Main query: one row per exam of the requisition joined to each sector whose exam-sector
        // link enables map printing, so an exam printed by two sectors yields two rows. The
        // aliases must match the names in Impressao.CAMPOS_MAPA, since values are later copied
        // into the grid by those names.
        buf.delete(0, buf.length());
        buf.append("select ");
        // With multi-guide grouping every row carries the smallest linked code as
        // codigoRequisicao, so rows of all linked requisitions sort and print as one requisition.
        if (agruparImpressaoMapaMultiguia) {
            buf.append(multiguiaPrincipal);
        } else {
            buf.append("a.req_codigo");
        }
        buf.append(" as codigoRequisicao, a.req_data as dataRequisicao, a.req_dtfatura as dataFaturaRequisicao, a.req_urgente as urgenteRequisicao, a.req_dataentregaprev as dataEntregaRequisicao,");
        buf.append("a.req_responsavel as responsavelPacienteRequisicao, a.req_cpfresponsavel as cpfResponsavelPacienteRequisicao,coalesce(a.req_incapacitado,false) as incapacitadoPacienteRequisicao,");
        buf.append("j.pac_responsavel as responsavelPaciente, j.pac_cpfresponsavel as cpfResponsavelPaciente, coalesce(j.pac_incapacitado,false) as incapacitadoPaciente,");
        buf.append("a.req_dclinicos as dadosClinicosRequisicao, a.req_obs as obsRequisicao, a.req_totpago as totalPagoRequisicao, a.req_horaentregaprev as horaEntregaRequisicao, a.req_total as totalRequisicao,");
        buf.append("a.req_horafatura as horaFaturaRequisicao, a.req_hora as horaRequisicao, a.req_gestante as gestanteRequisicao, a.req_dum as dumRequisicao, a.req_idade as idadeRequisicao, a.req_anomes as anoMesRequisicao,");
        buf.append("a.req_matricula as matriculaRequisicao, a.req_avisarpaciente as avisarPacienteRequisicao, a.req_senhaweb as senhaWebRequisicao, a.req_titular as titularRequisicao, a.req_peso as pesoRequisicao,");
        buf.append("a.req_altura as alturaRequisicao, a.req_desconto as descontoRequisicao, a.req_vlrdesconto as valorDescontoRequisicao,");
        buf.append("a.req_acrescimo as acrescimoRequisicao, a.req_vlracrescimo as valorAcrescimoRequisicao, ");
        // Selected as an empty literal only to reserve the column; the row loop fills it with
        // datasParciais.
        buf.append("a.req_imprimirseparado as imprimirSeparadoRequisicao, '' as datasEntregaParcialRequisicao, ");
        buf.append("a.req_prontuario as prontuarioRequisicao, a.req_complementodestino as complementoDestinoRequisicao, ");
        buf.append("a.sit_codigo as codigoSituacao, g.sit_descricao as descricaoSituacao,");
        buf.append("a.req_quarto as quartoRequisicao, a.req_leito as leitoRequisicao, a.ala_codigo as codigoAla, ala.ala_descricao as descricaoAla, ");
        // The summaries are embedded as escaped string literals, so every row carries the same
        // codigosExames and medicamentosRequisicao values.
        buf.append("'" + StringUtil.textoDB(exm.toString()) + "' as codigosExames, ");
        buf.append("'" + StringUtil.textoDB(medicamentos.toString()) + "' as medicamentosRequisicao, ");
        buf.append(multiguiaPrincipal).append(" as codigoPrincipalMultiGuiaRequisicao, ");
        buf.append("'").append(multiguias.toString()).append("' as codigosMultiGuiaRequisicao, ");
        buf.append("a.usr_codigo as codigoUsuario, h.usr_nome as nomeUsuario,");
        buf.append("a.usr_codigo as codigoUsuarioAbertura, usrabriu.usr_nome as nomeUsuarioAbertura,");
        buf.append("k.cid_codigo as codigoCidadeConvenio, k.cid_nome as descricaoCidadeConvenio, k.cid_uf as estadoCidadeConvenio,");
        buf.append("l.cid_codigo as codigoCidadeMedico, l.cid_nome as descricaoCidadeMedico, l.cid_uf as estadoCidadeMedico,");
        buf.append("m.cid_codigo as codigoCidadeDestino, m.cid_nome as descricaoCidadeDestino, m.cid_uf as estadoCidadeDestino,");
        buf.append("n.cid_codigo as codigoCidadeColeta, n.cid_nome as descricaoCidadeColeta, n.cid_uf as estadoCidadeColeta,");
        buf.append("o.cid_codigo as codigoCidadePaciente, o.cid_nome as descricaoCidadePaciente, o.cid_uf as estadoCidadePaciente,");
        buf.append("p.bai_codigo as codigoBairroConvenio, p.bai_descricao as descricaoBairroConvenio,");
        buf.append("q.bai_codigo as codigoBairroMedico, q.bai_descricao as descricaoBairroMedico,");
        buf.append("r.bai_codigo as codigoBairroDestino, r.bai_descricao as descricaoBairroDestino,");
        buf.append("s.bai_codigo as codigoBairroColeta, s.bai_descricao as descricaoBairroColeta,");
        buf.append("t.bai_codigo as codigoBairroPaciente, t.bai_descricao as descricaoBairroPaciente,");
        buf.append("a.des_codigo as codigoDestino, e.des_descricao as descricaoDestino, e.des_endereco as enderecoDestino, e.des_complemento as complementoDestino,e.des_cep as cepDestino, e.des_fone as foneDestino,");
        buf.append("a.col_codigo as codigoColeta, f.col_descricao as descricaoColeta, f.col_endereco as enderecoColeta, f.col_complemento as complementoColeta, f.col_cep as cepColeta, f.col_fone as foneColeta,");
        buf.append("a.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, ");
        buf.append("filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial,");
        buf.append("cidfilial.cid_codigo as codigoCidadeFilial, cidfilial.cid_nome as descricaoCidadeFilial, cidfilial.cid_uf as estadoCidadeFilial,");
        buf.append("baifilial.bai_codigo as codigoBairroFilial, baifilial.bai_descricao as descricaoBairroFilial,");
        buf.append("d.med_conselho as conselhoMedico, d.med_crm as crmMedico, d.med_uf as estadoCrmMedico, d.med_nome as nomeMedico, d.med_abrev as tratamentoMedico, d.med_endereco as enderecoMedico, d.med_numeroendereco as numeroEnderecoMedico, d.med_tipologradouroendereco as tipoLogradouroMedico, ");
        buf.append("d.med_complemento as complementoMedico, d.med_cep as cepMedico, d.med_fone as foneMedico, d.med_celular as celularMedico, d.med_fax as faxMedico, d.med_email as emailMedico, d.med_site as siteMedico,");
        buf.append("c.con_codigo as codigoConvenio, ");
        // Masking replaces only the two convênio names with a fixed text; address, phone and
        // e-mail of the convênio are still selected.
        if (ocultarConvenio) {
            buf.append("'Visualização não permitida' as fantasiaConvenio, ");
            buf.append("'Visualização não permitida' as razaoSocialConvenio, ");
        } else {
            buf.append("c.con_fantasia as fantasiaConvenio, c.con_razao as razaoSocialConvenio, ");
        }
        buf.append("c.con_endereco as enderecoConvenio, c.con_numeroendereco as numeroEnderecoConvenio, c.con_tipologradouroendereco as tipoLogradouroConvenio,   c.con_complemento as complementoConvenio, c.con_cep as cepConvenio, ");
        buf.append("c.con_fone as foneConvenio, c.con_email1 as email1Convenio, c.con_email2 as email2Convenio, c.con_site as siteConvenio,");
        buf.append("conrepasse.con_codigo as codigoConvenioRepasse, conrepasse.con_fantasia as fantasiaConvenioRepasse, conrepasse.con_razao as razaoSocialConvenioRepasse, conrepasse.con_endereco as enderecoConvenioRepasse, ");
        buf.append("conrepasse.con_complemento as complementoConvenioRepasse, conrepasse.con_cep as cepConvenioRepasse, conrepasse.con_fone as foneConvenioRepasse, conrepasse.con_email1 as email1ConvenioRepasse, ");
        buf.append("conrepasse.con_email2 as email2ConvenioRepasse, conrepasse.con_site as siteConvenioRepasse,");
        buf.append("j.pac_codigo as codigoPaciente, j.pac_nome as nomePaciente, j.pac_sexo as sexoPaciente, j.pac_datanasc as dataNascimentoPaciente, j.pac_grpsangue as grupoSanguineoPaciente, j.pac_fatorrh as fatorRHPaciente, ");
        buf.append("j.pac_fatordu as fatorDUPaciente, j.pac_cor as corPaciente,");
        buf.append("j.pac_profissao as profissaoPaciente, j.pac_rg as rgPaciente, j.pac_cpf as cpfPaciente, j.pac_estcivil as estadoCivilPaciente, j.pac_dum as dumPaciente, j.pac_fone as fonePaciente, ");
        buf.append("j.pac_celular as celularPaciente, j.pac_fax as faxPaciente, j.pac_fonecomercial as foneComercialPaciente,");
        buf.append("j.pac_endereco as enderecoPaciente, j.pac_numeroendereco as numeroEnderecoPaciente, j.pac_tipologradouroendereco as tipoLogradouroPaciente, j.pac_complemento as complementoPaciente, j.pac_cep as cepPaciente, j.pac_email as emailPaciente, j.pac_fonecontato as foneContatoPaciente, j.pac_nomecontato as contatoPaciente,");
        buf.append("j.pac_diabetico as diabeticoPaciente, j.pac_fumante as fumantePaciente, j.pac_codigoapoiado as codigoApoiadoPaciente, ");
        buf.append("b.exa_codigo as codigoExame, w.exa_descricao as descricaoExame, b.exr_vlrchexame as ambExame, b.exr_vlrchexame as chExame, b.exr_vlrexame as valorExame, a.req_vlrexames as valorExamesRequisicao, ");
        buf.append("a.req_vlrmateriais as valorMateriaisRequisicao, b.exr_situacao as situacaoExame, '' as descricaoSituacaoExame, ");
        buf.append("v.mco_descricao as descricaoMaterial, v.mco_codigo as codigoMaterial, v.mco_abreviatura as abreviaturaMaterial, b.exr_datamaterial as dataColetaExame, b.exr_datamaterial as horaColetaExame, ");
        buf.append("coalesce(b.exr_urgente, false) as urgenteExame, ");
        // The fasting interval wins over the fasting time when both exist; either is formatted as
        // HH24:MI:SS, e.g. "08:00:00".
        buf.append("b.usr_codmaterial as usuarioColetaExame, usrcoleta.usr_nome as nomeUsuarioColetaExame, prazo.prz_descricao as descricaoPrazo, prazo.prz_codigo as codigoPrazo, CASE WHEN exr_intervaloJejum is null then TO_CHAR(exr_tempoJejum,'HH24:MI:SS') else TO_CHAR(exr_intervaloJejum,'HH24:MI:SS') end  as tempoJejumExame, ");
        buf.append("b.exr_tempodiurese as tempoDiureseExame, b.exr_volumediurese as volumeDiureseExame, ");
        buf.append("metodo.met_descricao as descricaoMetodo, b.exr_descricaomaterial as materialInformadoExame, b.exr_dataentregaprev as dataEntregaExame, b.exr_dataentregaprev as horaEntregaExame, ");
        buf.append("set.set_codigo as codigoSetor, set.set_descricao as descricaoSetor, set.set_responsavel as responsavelSetor, set.set_Sigla as siglaSetor, ");
        buf.append("a.req_codcopia as codigoCopiaRequisicao, ");
        buf.append("b.exr_resposta as respostaExameRequisicao, ");
        buf.append("a.req_perguntas as perguntasRequisicao, ");

        // Per-method printing takes the method stored on the exam of the requisition instead of
        // the default from the exam/material setup; the metodologia join below follows the same
        // choice, so codigoMetodo and descricaoMetodo describe the same method.
        if (imprimirMapaPorMetodo) {
            buf.append("b.met_codigo as codigoMetodo, ");
        } else {
            buf.append("metodo.met_codigo as codigoMetodo, ");
        }

        buf.append("pri.pri_codigo as codigoPrioridade, pri.pri_descricao as descricaoPrioridade, ");
        buf.append("us.uns_codigo as codigoUnidadeSaude, us.uns_descricao as descricaoUnidadeSaude, us.uns_endereco as enderecoUnidadeSaude, us.uns_complemento as complementoUnidadeSaude, us.uns_cep as cepUnidadeSaude, us.uns_fone as foneUnidadeSaude,");
        buf.append("cidadeus.cid_codigo as codigoCidadeUnidadeSaude, cidadeus.cid_nome as descricaoCidadeUnidadeSaude, cidadeus.cid_uf as estadoCidadeUnidadeSaude,");
        buf.append("bairrous.bai_codigo as codigoBairroUnidadeSaude, bairrous.bai_descricao as descricaoBairroUnidadeSaude, ");
        buf.append("a.req_descricaoproduto as descricaoProdutoRequisicao, ");
        buf.append("a.req_datafabricacao as dataFabricacaoProdutoRequisicao, ");
        buf.append("a.req_numeroregistroproduto as numeroRegistroProdutoRequisicao, ");
        buf.append("a.req_temperaturacoletaproduto as temperaturaColetaProdutoRequisicao, ");
        buf.append("a.req_numeroloteproduto as numeroLoteProdutoRequisicao, ");
        buf.append("a.req_datavalidade as dataValidadeProdutoRequisicao, ");
        buf.append("a.req_marcaproduto as marcaProdutoRequisicao, ");
        buf.append("a.req_datacoletaproduto as dataColetaProdutoRequisicao, ");
        buf.append("a.req_horacoletaproduto as horaColetaProdutoRequisicao, ");
        buf.append("a.req_lacreproduto as lacreProdutoRequisicao, ");
        buf.append("a.req_lacreprodutocontra as lacreContraProvaProdutoRequisicao, ");
        buf.append("a.req_lacreprodutocontraempresa as lacreContraProvaEmpresaProdutoRequisicao, ");
        buf.append("a.req_doctoreferenciaproduto as documentoReferenciaProdutoRequisicao, ");
        buf.append("a.req_temperaturarecebimento as temperaturaRecebimentoProdutoRequisicao, ");
        buf.append("a.req_sanitariasproduto as caracteristicasSanitariasProdutoRequisicao, ");
        buf.append("a.req_condicoesambproduto as condicoesAmbientaisProdutoRequisicao, ");
        buf.append("a.req_procedimentocoletaproduto as procedimentoColetaProdutoRequisicao, ");
        buf.append("a.req_tiporecebimentoproduto as tipoRecebimentoProdutoRequisicao, ");
        buf.append("a.req_partidaproduto as partidaProdutoRequisicao, ");
        buf.append("a.req_qtdeamostraproduto as qtdeAmostrasProdutoRequisicao, ");
        buf.append("a.req_qtdeunidadeproduto as qtdeUnidadeProdutoRequisicao, ");
        buf.append("a.unm_codigo as codigoUnidadeProdutoRequisicao, ");
        buf.append("unidademedida.unm_descricao as descricaoUnidadeProdutoRequisicao, ");
        buf.append("a.emb_codigo as codigoEmbalagemProdutoRequisicao, ");
        buf.append("emb.emb_descricao as descricaoEmbalagemProdutoRequisicao, ");
        buf.append("a.req_anoprpproduto as anoPRPProdutoRequisicao, a.req_cicloprpproduto as cicloPRPProdutoRequisicao, ");
        buf.append("a.req_amostraprpproduto as amostraPRPProdutoRequisicao, a.req_amostrasupprpproduto as amostraSupervisaoPRPProdutoRequisicao, ");
        buf.append("a.req_horainicioturnoprpproduto as horaInicioTurnoPRPProdutoRequisicao, a.req_linhaprpproduto as linhaPRPProdutoRequisicao, ");
        buf.append("a.req_volumeabateprpproduto as volumeAbatePRPProdutoRequisicao, a.req_turnoprpproduto as turnoPRPProdutoRequisicao, ");
        // Only food-lab branches join product and category; other branches get empty literals so
        // the selected column set is the same in both cases.
        if (isAlimentos) {
            buf.append("pal.pal_codigo as codigoProdutoAlimento, ");
            buf.append("pal.pal_descricao as descricaoProdutoAlimento, ");
            buf.append("cpl.cpl_codigo as codigoCategoriaProdutoAlimento, ");
            buf.append("cpl.cpl_descricao as descricaoCategoriaProdutoAlimento, ");
        } else {
            buf.append("'' as codigoProdutoAlimento, ");
            buf.append("'' as descricaoProdutoAlimento, ");
            buf.append("'' as codigoCategoriaProdutoAlimento, ");
            buf.append("'' as descricaoCategoriaProdutoAlimento, ");
        }
        buf.append("a.req_areaproduto as areaProdutoRequisicao, ");
        buf.append("paccontatos.pco_nome as nomeResponsavelRequisicao_, ");
        buf.append("paccontatos.pco_cargo as cargoResponsavelRequisicao_, ");
        buf.append("paccontatos.pco_email as emailResponsavelRequisicao_, ");
        buf.append("paccontatos.pco_fone as foneResponsavelRequisicao_, ");
        buf.append("ent.ent_fantasia as nomeResponsavelRequisicao, ");
        buf.append("ent.ent_cargo as cargoResponsavelRequisicao, ");
        buf.append("ent.ent_email as emailResponsavelRequisicao, ");
        buf.append("ent.ent_fone as foneResponsavelRequisicao, ");
        buf.append("a.req_datarecebimentoproduto as dataRecebimentoProdutoRequisicao, ");
        buf.append("a.req_horarecebimentoproduto as horaRecebimentoProdutoRequisicao, ");
        buf.append("a.req_localcoletaproduto as localColetaProdutoRequisicao, ");
        buf.append("a.req_nrsolicitacaoproduto as numeroSolicitacaoProdutoRequisicao, ");
        buf.append("j.bai_codigocobranca as codigoBairroCobrancaPaciente, ");
        buf.append("baicobranca.bai_descricao as descricaoBairroCobrancaPaciente, ");
        buf.append("j.cid_codigocobranca as codigoCidadeCobrancaPaciente, ");
        buf.append("cidcobranca.cid_nome as descricaoCidadeCobrancaPaciente, ");
        buf.append("cidcobranca.cid_uf as estadoCidadeCobrancaPaciente, ");
        buf.append("j.pac_razaosocial as razaoSocialPaciente, ");
        buf.append("j.pac_cnpj as cnpjPaciente, ");
        buf.append("j.pac_ie as inscricaoEstadualPaciente, ");
        buf.append("j.pac_proprietario as proprietarioPaciente, ");
        buf.append("j.pac_sif as sifPaciente, ");
        buf.append("j.pac_tipologradouroendcobranca as tipoLogradouroCobrancaPaciente, ");
        buf.append("j.pac_enderecocobranca as enderecoCobrancaPaciente, ");
        buf.append("j.pac_numeroenderecocobranca as numeroEnderecoCobrancaPaciente, ");
        buf.append("j.pac_complementocobranca as complementoCobrancaPaciente, ");
        buf.append("j.pac_cepcobranca as cepCobrancaPaciente, ");
        buf.append("j.pac_fonecobranca as foneCobrancaPaciente, ");
        buf.append("j.pac_responsavelcobranca as responsavelCobrancaPaciente, ");
        buf.append("j.pac_nomesocial as nomeSocialPaciente, ");
        buf.append("j.pac_whatsapp as whatsAppPaciente, ");
        buf.append("u.emc_instrcoleta as instrucoesColetaExame, ");
        buf.append("j.pac_pelagem as pelagemPaciente, ");
        buf.append("especie.epc_codigo as codigoEspecie, especie.epc_descricao as descricaoEspecie, especie.epc_cientifico as cientificoEspecie, ");
        buf.append("raca.rac_codigo as codigoRaca, raca.rac_descricao as descricaoRaca, raca.rac_cientifico as cientificoRaca ");
        // Boolean that is true when a recollection date is recorded for the exam.
        buf.append(" ,b.exr_datarecoleta IS NOT NULL as temRecoleta, ");
        buf.append("a.req_procedencia as procedenciaRequisicao, ");
        // Supplement number as text: 2 gives "s2", 0 gives an empty string.
        buf.append("CASE WHEN a.req_nrsuplemento = 0 THEN '' ELSE 's' || a.req_nrsuplemento END  as suplementoRequisicao, ");
        buf.append("a.req_cartaosus as cartaoSUSRequisicao, ");
        buf.append("j.pac_cartaosus as cartaoSUSPaciente ");
        // PostgreSQL age() yields an interval; the row loop reads it as PGInterval and turns it
        // into text.
        buf.append(", age(a.req_data, j.pac_datanasc) as idadeRequisicaoPaciente ");
        buf.append(", a.req_periodogestacional as periodoGestacionalRequisicao, j.pac_passaporte as passaportePaciente ");


        buf.append("from requisicao a ");
        // Although a left join, the where clause later requires b.exr_excluido = false, so a
        // requisition contributes rows only through its non-deleted exams.
        buf.append("left join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
        // Excluding situation 'A' in the join mirrors the filter of the summary query, so hidden
        // exams appear neither in the list nor as rows.
        if (isOcultarApenasFaturamento) {
            buf.append(" and b.exr_situacao <> 'A' ");
        }

        buf.append("left join convenios c on a.fil_codigo = c.fil_codigo and a.con_codigo = c.con_codigo ");
        buf.append("left join convenios conrepasse on a.fil_codigo = conrepasse.fil_codigo and a.con_codrepasse = conrepasse.con_codigo ");
        buf.append("left join medico d on a.fil_codigo = d.fil_codigo and a.med_conselho = d.med_conselho and upper(a.med_crm) = upper(d.med_crm) and a.med_uf = d.med_uf ");
        buf.append("left join destino e on a.fil_codigo = e.fil_codigo and upper(a.des_codigo) = upper(e.des_codigo) ");
        buf.append("left join coletas f on a.fil_codigo = f.fil_codigo and upper(a.col_codigo) = upper(f.col_codigo) ");
        buf.append("left join situacao g on a.fil_codigo = g.fil_codigo and a.sit_codigo = g.sit_codigo ");
        buf.append("left join usuario h on upper(a.usr_codigo) = upper(h.usr_codigo) ");
        buf.append("left join usuario usrabriu on upper(a.usr_codabertura) = upper(usrabriu.usr_codigo) ");
        buf.append("left join usuario usrcoleta on upper(b.usr_codmaterial) = upper(usrcoleta.usr_codigo) ");
        buf.append("left join paciente j on a.fil_codigo = j.fil_codigo and a.pac_codigo = j.pac_codigo ");
        buf.append("left join cidades k on c.fil_codigo = k.fil_codigo and c.cid_codigo = k.cid_codigo ");
        buf.append("left join cidades l on d.fil_codigo = l.fil_codigo and d.cid_codigo = l.cid_codigo ");
        buf.append("left join cidades m on e.fil_codigo = m.fil_codigo and e.cid_codigo = m.cid_codigo ");
        buf.append("left join cidades n on f.fil_codigo = n.fil_codigo and f.cid_codigo = n.cid_codigo ");
        buf.append("left join cidades o on j.fil_codigo = o.fil_codigo and j.cid_codigo = o.cid_codigo ");
        buf.append("left join bairro p on c.fil_codigo = p.fil_codigo and c.bai_codigo = p.bai_codigo ");
        buf.append("left join bairro q on d.fil_codigo = q.fil_codigo and d.bai_codigo = q.bai_codigo ");
        buf.append("left join bairro r on e.fil_codigo = r.fil_codigo and e.bai_codigo = r.bai_codigo ");
        buf.append("left join bairro s on f.fil_codigo = s.fil_codigo and f.bai_codigo = s.bai_codigo ");
        buf.append("left join bairro t on j.fil_codigo = t.fil_codigo and j.bai_codigo = t.bai_codigo ");
        buf.append("left join examematcoleta u on b.fil_codigo = u.fil_codigo and b.exa_codigo = u.exa_codigo and b.mco_codigo = u.mco_codigo "); //poderia ter na join a prioridade do material
        buf.append("left join materialcoleta v on u.fil_codigo = v.fil_codigo and u.mco_codigo = v.mco_codigo ");
        buf.append("left join exames w on b.fil_codigo = w.fil_codigo and b.exa_codigo = w.exa_codigo ");

        // Inner join: an exam with no sector flagged for map printing produces no row and never
        // reaches a map.
        buf.append("join examesetor ese on w.fil_codigo = ese.fil_codigo and w.exa_codigo = ese.exa_codigo ");
        buf.append(" and ese.ese_printmapa = true ");
        buf.append("left join setores set on ese.fil_codigo = set.fil_codigo and ese.set_codigo = set.set_codigo ");
        buf.append("left join prazoentrega prazo on u.fil_codigo = prazo.fil_codigo and u.prz_codigo = prazo.prz_codigo ");

        if (imprimirMapaPorMetodo) {
            buf.append("left join metodologia metodo on b.fil_codigo = metodo.fil_codigo and b.met_codigo = metodo.met_codigo ");
        } else {
            buf.append("left join metodologia metodo on u.fil_codigo = metodo.fil_codigo and u.met_codigo = metodo.met_codigo ");
        }
        buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo ");
        buf.append("left join cidades cidfilial on filial.fil_codigo = cidfilial.fil_codigo and filial.cid_codigo = cidfilial.cid_codigo ");
        buf.append("left join bairro baifilial on filial.fil_codigo = baifilial.fil_codigo and filial.bai_codigo = baifilial.bai_codigo ");
        buf.append("left join alahospital ala on a.fil_codigo = ala.fil_codigo and a.ala_codigo = ala.ala_codigo ");
        buf.append("left join unidadesaude us on a.fil_codigo = us.fil_codigo and a.uns_codigo = us.uns_codigo ");
        buf.append("left join cidades cidadeus on us.fil_codigo = cidadeus.fil_codigo and us.cid_codigo = cidadeus.cid_codigo ");
        buf.append("left join bairro bairrous on us.fil_codigo = bairrous.fil_codigo and us.bai_codigo = bairrous.bai_codigo ");
        buf.append("left join unidademedida on a.fil_codigo = unidademedida.fil_codigo and a.unm_codigo = unidademedida.unm_codigo ");
        buf.append("left join pacientescontatos paccontatos on a.fil_codigo = paccontatos.fil_codigo and a.pac_codigo = paccontatos.pac_codigo and a.pco_codigo = paccontatos.pco_codigo ");
        buf.append("left join entidade ent on a.fil_codigo = ent.fil_codigo and a.ent_codigo = ent.ent_codigo ");
        buf.append("left join cidades cidcobranca on j.fil_codigo = cidcobranca.fil_codigo and j.cid_codigocobranca = cidcobranca.cid_codigo ");
        buf.append("left join bairro baicobranca on j.fil_codigo = baicobranca.fil_codigo and j.bai_codigocobranca = baicobranca.bai_codigo ");
        buf.append("left join embalagemproduto emb on a.fil_codigo = emb.fil_codigo and a.emb_codigo = emb.emb_codigo ");
        buf.append("left join especie on j.fil_codigo = especie.fil_codigo and j.epc_codigo = especie.epc_codigo ");
        // The breed is matched through the patient's species, so a breed code only resolves within
        // that species.
        buf.append("left join raca on especie.fil_codigo = raca.fil_codigo and especie.epc_codigo = raca.epc_codigo and j.rac_codigo = raca.rac_codigo ");
        buf.append("left join prioridade pri on c.fil_codigo = pri.fil_codigo and c.pri_codigo = pri.pri_codigo ");
        if (isAlimentos) {
            buf.append("left join categoriaprodutoalimentos cpl on a.fil_codigo = cpl.fil_codigo and a.cpl_codigo = cpl.cpl_codigo ");
            buf.append("left join produtoalimentos pal on a.fil_codigo = pal.fil_codigo and pal.pal_codigo = a.pal_codigo and cpl.cpl_codigo = pal.cpl_codigo ");
        }
        buf.append("where a.fil_codigo = ");
        buf.append(filial);
        buf.append(" and a.req_codigo");
        // Grouping pulls all linked requisitions at once, e.g. "in ( 118, 120, 125 )"; otherwise
        // only the current one is read.
        if (agruparImpressaoMapaMultiguia) {
            buf.append(" in ( ").append(multiguias).append(" )");
        } else {
            buf.append(" = ").append(requisicao);
        }

        buf.append(" and a.req_excluida = false and b.exr_excluido = false ");
        // Restricts output to exams that already had a triage label printed.
        if (apenasMapasComTriagem) {
            buf.append(" and b.exr_dataetqtriagem is not null ");
        }

        // Exams whose collection setup leaves the print flag null are printed as well; only an
        // explicit false excludes them.
        buf.append("and (u.emc_imprimirmapa = true or u.emc_imprimirmapa is null) ");

        if (exames != null && exames.length > 0) {
            // Pair mode builds one term per pair: {"HEM","3","GLI","1"} gives "(b.exa_codigo =
            // 'HEM' and b.mco_codigo = 3) or (b.exa_codigo = 'GLI' and b.mco_codigo = 1)". The or
            // is placed while (i + 1) < length - 1, i.e. for every pair except the last. The array
            // needs an even length, because exames[i + 1] is read for each exam.
            if (filtroExamesComMaterial) {
                buf.append(" and (");
                for (int i = 0; i < exames.length; i += 2) {
                    buf.append("(b.exa_codigo = '");
                    buf.append(StringUtil.textoDB(exames[i]));
                    buf.append("' and b.mco_codigo = ");
                    buf.append(exames[i + 1]);
                    buf.append(") ");
                    if ((i + 1) < exames.length - 1) {
                        buf.append(" or ");
                    }
                }
                buf.append(") ");
            } else {
                buf.append(" and (");
                for (int i = 0; i < exames.length; i++) {
                    buf.append("(b.exa_codigo = '");
                    buf.append(StringUtil.textoDB(exames[i]));
                    buf.append("') ");
                    if (i < exames.length - 1) {
                        buf.append(" or ");
                    }
                }
                buf.append(") ");
            }
        }
        // filtro por setores
        if (setores != null && setores.length > 0) {
            // Sector codes go in unquoted; they were checked as numeric at the top of the method.
            buf.append(" and ese.set_codigo in (");
            for (int i = 0; i < setores.length; i++) {
                buf.append(setores[i]);
                if (i < setores.length - 1) {
                    buf.append(" , ");
                }
            }
            buf.append(") ");
        }
        // filtro por tipo de materiais
        if (materialColetado != null && materialColetado.length > 0) {
            buf.append(" and b.mco_codigo in (");
            for (int i = 0; i < materialColetado.length; i++) {
                buf.append(materialColetado[i]);
                if (i < materialColetado.length - 1) {
                    buf.append(" , ");
                }
            }
            buf.append(") ");
        }
        // Blank or null situation marks exams not yet processed; per-method printing also accepts
        // the extra situation codes listed below.
        buf.append(" and (b.exr_situacao = ' ' or b.exr_situacao is null or b.exr_situacao = '' ");
        if (imprimirMapaPorMetodo) {
            buf.append(" or b.exr_situacao = '").append("C").append("'");
            buf.append(" or b.exr_situacao = '").append("L").append("'");
            buf.append(" or b.exr_situacao = '").append("I").append("'");
            buf.append(" or b.exr_situacao = '").append("E").append("'");
            buf.append(" or b.exr_situacao = '").append("O").append("'");
            buf.append(" or b.exr_situacao = '").append("P").append("'");
            buf.append(" or b.exr_situacao = '").append("N").append("'");
        }
        buf.append(")");
        // Without reprinting, exams already stamped by atualizaDataMapa are skipped, so a second
        // ordinary call for the same requisition finds no rows and prints nothing.
        if (!reimprimir) {
            buf.append(" and b.exr_datamapa is null");
        }
        // Sorting by requisition and then sector is what the page builders rely on: they consume
        // consecutive rows of one sector as one group.
        buf.append(" order by codigoRequisicao, ese.set_codigo, u.emc_pagina, u.emc_ordem, b.exa_codigo, b.mco_codigo");

        // The grid columns are CAMPOS_MAPA followed by the branch's custom question names, so
        // answers parsed from perguntasRequisicao have columns to land in.
        String[] campos = Impressao.CAMPOS_MAPA;
        String[] perguntasFilial = RecepcaoUtil.getPerguntasFilial(filial, st);
        if (perguntasFilial.length > 0) {
            campos = ArraysUtil.concatenar(Impressao.CAMPOS_MAPA, perguntasFilial);
        }
        ModeloGridTable modeloDados = new ModeloGridTable(campos);

        // Convênio and destination of the last row read decide the layout; with no rows both stay
        // empty and the method ends without printing.
        String codigoLayout = "";
        String codigoConvenio = "";
        String codigoDestino = "";
        rs = st.executeQuery(buf.toString());

        while (rs.next()) {
            // With interface grouping a row is skipped when an earlier row has the same exam,
            // material and sector acronym, compared case-insensitively, as happens when grouped
            // multi-guides repeat an exam.
            if (agruparGuiasInterface) {
                boolean jaAdicionado = false;
                // verifica se no model tem alguma guia igual a mesma. Se a guia estiver repetida, nao adiciona.
                for (int x = 0; x < modeloDados.getRowCount(); x++) {
                    if (contemRegistro(modeloDados, x, rs)) {
                        jaAdicionado = true;
                        break;
                    }
                }
                if (jaAdicionado) {
                    continue;
                }
            }

            codigoConvenio = rs.getString("codigoConvenio");
            codigoDestino = rs.getString("codigoDestino");
            // The static age fields are overwritten on every row, so the last accepted row's age
            // is the one the page builders use.
            idade = rs.getInt("idadeRequisicao");
            tipoIdade = rs.getString("anoMesRequisicao");
            // Appends an empty row of the full column width; every write below targets the last
            // row index getRowCount() - 1.
            modeloDados.addLine(new Object[campos.length]);

            // The fragment for atualizaDataMapa is built per row, and the material code is checked
            // as numeric because it is appended unquoted.
            buf.delete(0, buf.length());
            buf.append(" and exa_codigo = '");
            buf.append(StringUtil.textoDB(rs.getString("codigoExame")));
            buf.append("' and mco_codigo = ");
            validaCodigoNumerico(rs.getString("codigoMaterial"));
            buf.append(rs.getString("codigoMaterial"));
            listaMapas.add(buf.toString());

            Map<String, Object> respostasRequisicao = null;

            // Only CAMPOS_MAPA columns are read from the result set. The first chain stores null
            // for empty values and converts coded fields to descriptions; the second chain masks
            // the name, formats the age, applies the method override and spreads question answers.
            // A column left null after both chains gets the raw getObject value.
            for (int i = 0; i < Impressao.CAMPOS_MAPA.length; i++) {

                if (DBUtil.campoNull(rs.getString(Impressao.CAMPOS_MAPA[i]))) {
                    modeloDados.setValueAt(null, modeloDados.getRowCount() - 1, i);
                } else if (Impressao.CAMPOS_MAPA[i].equals("tipoLogradouroMedico")
                        || Impressao.CAMPOS_MAPA[i].equals("tipoLogradouroConvenio")
                        || Impressao.CAMPOS_MAPA[i].equals("tipoLogradouroCobrancaPaciente")
                        || Impressao.CAMPOS_MAPA[i].equals("tipoLogradouroPaciente")) {
                    // Street-type codes of doctor, convênio, billing and patient addresses are
                    // stored as descriptions from Tipos.tipoLogradouroDescricao.
                    modeloDados.setValueAt(Tipos.tipoLogradouroDescricao(rs.getString(Impressao.CAMPOS_MAPA[i])), modeloDados.getRowCount() - 1, i);
                } else if (Impressao.CAMPOS_MAPA[i].equals("sexoPaciente")) {
                    modeloDados.setValueAt(Tipos.tipoSexo(rs.getString(Impressao.CAMPOS_MAPA[i])), modeloDados.getRowCount() - 1, i);
                } else if (Impressao.CAMPOS_MAPA[i].equals("corPaciente")) {
                    modeloDados.setValueAt(Tipos.tipoCor(rs.getString(Impressao.CAMPOS_MAPA[i])), modeloDados.getRowCount() - 1, i);
                } else if (Impressao.CAMPOS_MAPA[i].equalsIgnoreCase("estadoCivilPaciente")) {
                    modeloDados.setValueAt(Tipos.tipoEstadoCivil(rs.getString(Impressao.CAMPOS_MAPA[i])), modeloDados.getRowCount() - 1, i);
                } else if (Impressao.CAMPOS_MAPA[i].equalsIgnoreCase("descricaoSituacaoExame")) {
                    modeloDados.setValueAt(Tipos.tipoSituacaoExame(rs.getString("descricaoSituacaoExame")), modeloDados.getRowCount() - 1, i);
                } else if (Impressao.CAMPOS_MAPA[i].equals("datasEntregaParcialRequisicao")) {
                    // Every row receives the same partial-delivery dates computed once for the
                    // requisition.
                    modeloDados.setValueAt(datasParciais, modeloDados.getRowCount() - 1, i);
                } else if (Impressao.CAMPOS_MAPA[i].equals("obsRequisicao")) {
                    // Line feeds in the observation become spaces, so "jejum\nurgente" prints as
                    // "jejum urgente" on a single map line.
                    modeloDados.setValueAt(retirarEnter(rs.getString("obsRequisicao")), modeloDados.getRowCount() - 1, i);
                } else if (Impressao.CAMPOS_MAPA[i].equals("cartaoSUSPaciente")) {
                    modeloDados.setValueAt(rs.getString("cartaoSUSPaciente"), modeloDados.getRowCount() - 1, i);
                } else if (Impressao.CAMPOS_MAPA[i].equals("cartaoSUSRequisicao")) {
                    modeloDados.setValueAt(rs.getString("cartaoSUSRequisicao"), modeloDados.getRowCount() - 1, i);
                } else if (Impressao.CAMPOS_MAPA[i].equalsIgnoreCase("tempoDiureseExame")) {
                    modeloDados.setValueAt(rs.getString(Impressao.CAMPOS_MAPA[i]), modeloDados.getRowCount() - 1, i);
                }
                // Runs after the first chain, so a restricted viewer always gets the fixed masking
                // text, even when the name was already copied.
                if (Impressao.CAMPOS_MAPA[i].equalsIgnoreCase("nomePaciente")) {
                    if (naoPermiteVisualizarPaciente) {
                        modeloDados.setValueAt("Visualização não permitida", modeloDados.getRowCount() - 1, i);
                    } else {
                        modeloDados.setValueAt(rs.getString(Impressao.CAMPOS_MAPA[i]), modeloDados.getRowCount() - 1, i);
                    }
                } else if (Impressao.CAMPOS_MAPA[i].equals("idadeRequisicaoPaciente")) {
                    // The patient's age at the requisition date, an interval, is turned into
                    // display text by Funcoes.getIntervaloParaString.
                    modeloDados.setValueAt(Funcoes.getIntervaloParaString((PGInterval) rs.getObject(Impressao.CAMPOS_MAPA[i]), null), modeloDados.getRowCount() - 1, i);
                } else if (Impressao.CAMPOS_MAPA[i].equals("codigoMetodo") && metodoSelecionado > 0) {
                    modeloDados.setValueAt(metodoSelecionado, modeloDados.getRowCount() - 1, i);
                } else if (Impressao.CAMPOS_MAPA[i].equals("perguntasRequisicao")) {
                    if (!Funcoes.textoVazio(rs.getString("perguntasRequisicao"))) {
                        respostasRequisicao = Resultado.getCamposResultado(rs.getString("perguntasRequisicao"));
                        for (Map.Entry<String, Object> resposta : respostasRequisicao.entrySet()) {
                            if (modeloDados.findColumn(resposta.getKey()) > -1) {
                                modeloDados.setValueAt(resposta.getValue(), modeloDados.getRowCount() - 1, modeloDados.findColumn(resposta.getKey()));
                            }
                        }
                    }
                } else if (modeloDados.getValueAt(modeloDados.getRowCount() - 1, i) == null) {
                    modeloDados.setValueAt(rs.getObject(Impressao.CAMPOS_MAPA[i]), modeloDados.getRowCount() - 1, i);
                }
            }
        }
        rs.close();

        // A layout can only be resolved when both a convênio and a destination are known;
        // otherwise imprimiu is set to false and no exam is stamped.
        if (!Funcoes.textoVazio(codigoConvenio) && !Funcoes.textoVazio(codigoDestino)) {

            // ExameUtil.getCodigoLayout resolves the layout for this convênio and destination with
            // codigoLayoutPadrao passed as the default; the code is checked as numeric because it
            // goes into the next query.
            codigoLayout = ExameUtil.getCodigoLayout(filial, codigoConvenio, codigoDestino, st, codigoLayoutPadrao);
            validaCodigoNumerico(codigoLayout);

            buf.delete(0, buf.length());
            buf.append("select lay_cabecmapa, lay_tipomapa from layout where fil_codigo = ");
            buf.append(filial);
            buf.append(" and lay_codigo = ");
            buf.append(codigoLayout);
            ResultSet rsLayout = st.executeQuery(buf.toString());

            // A layout without header text counts as not found: an error message is shown and the
            // method goes on to close the statements without printing.
            if (rsLayout.next() && !Funcoes.textoVazio(rsLayout.getString("lay_cabecmapa"))) {
                String tipo = rsLayout.getString("lay_tipomapa");
                String layout = rsLayout.getString("lay_cabecmapa");
                // Type "C": each sector group becomes pages of a Documento, and Documentos are
                // kept per printer key from Impressao.comparaNomeImpressoraReduzido, so sectors
                // sharing a printer share one Documento.
                if (tipo.equalsIgnoreCase("C")) {
                    Hashtable<String, Documento> impressoras = new Hashtable<>();
                    int ultimoSetor = -1;
                    Documento doc = null;
                    // Each pass hands the grid to criaPaginaDocumento, which removes at least the
                    // first row and every following row of the same sector, so the loop ends once
                    // the grid is empty.
                    while (modeloDados.getRowCount() > 0) {
                        // In "Impressora setor" mode the printer comes from the sector of the
                        // first remaining row; otherwise the fixed impressoraMapa is used for
                        // every group.
                        if (impressoraMapa.equalsIgnoreCase("Impressora setor")) {
                            int codigoSetor = ultimoSetor > -1 ? ultimoSetor : -1;
                            int colunaSetor = achaColunaSetor(modeloDados);
                            int linha = 0;
                            if (codigoSetor == -1 || codigoSetor != Integer.parseInt(modeloDados.getValueAt(linha, colunaSetor).toString())) {
                                codigoSetor = Integer.parseInt(modeloDados.getValueAt(linha, colunaSetor).toString());
                            }
                            SetorBean setor = null;
                            setor = (SetorBean) new SetorService().get(filial, String.valueOf(codigoSetor));
                            if (setor != null) {
                                String impressora = setor.getImpressora();
                                if (impressora == null || Funcoes.textoVazio(impressora)) {
                                    // A sector without a printer aborts the whole call before any
                                    // output; since atualizaDataMapa runs later, no exam is
                                    // stamped.
                                    throw new Exception("Nenhuma impressora configurada para o setor (cód. setor = " + ultimoSetor + ").");
                                }
                                if (impressoras == null || impressoras.get(Impressao.comparaNomeImpressoraReduzido(impressora, tamanhoNomeImpressora, impressorasLocais)) == null) {
                                    impressoras.put(Impressao.comparaNomeImpressoraReduzido(impressora, tamanhoNomeImpressora, impressorasLocais), doc = new Documento());
                                } else {
                                    doc = impressoras.get(Impressao.comparaNomeImpressoraReduzido(impressora));
                                }
                            }
                        } else {
                            String impressora = impressoraMapa;
                            if (impressoras == null || impressoras.get(Impressao.comparaNomeImpressoraReduzido(impressora, tamanhoNomeImpressora, impressorasLocais)) == null) {
                                impressoras.put(Impressao.comparaNomeImpressoraReduzido(impressora, tamanhoNomeImpressora, impressorasLocais), doc = new Documento());
                            } else {
                                doc = impressoras.get(Impressao.comparaNomeImpressoraReduzido(impressora, tamanhoNomeImpressora, impressorasLocais));

                            }
                        }
                        // Header and footer are set from the layout text before the group's pages
                        // are added.
                        doc.setSempreReposicionarEntrePaginas(true);
                        doc.setCabecalhoRodape(layout);

                        Map<String, Object> perguntasRequisicao = null;
                        int coluna = achaColunaPerguntasRequisicao(modeloDados);
                        if (coluna > -1 && modeloDados.getValueAt(0, coluna) != null && !Funcoes.textoVazio(modeloDados.getValueAt(0, coluna).toString())) {
                            perguntasRequisicao = Resultado.getCamposResultado(modeloDados.getValueAt(0, coluna).toString());
                        }
                        // The first remaining row, as a column-to-value map plus any parsed
                        // question answers, becomes the Documento's database data; it is rebuilt
                        // each pass because row 0 changes after every group.
                        Map mapRequisicao = tableModel2Hash(modeloDados, 0);
                        if (perguntasRequisicao != null) {
                            mapRequisicao.putAll(perguntasRequisicao);
                        }
                        if (modeloDados.getRowCount() > 0) {
                            doc.setDadosBanco(mapRequisicao);
                        }

                        // The consumed sector code comes back and is passed in on the next pass as
                        // ultimoSetor.
                        ultimoSetor = criaPaginaDocumento(filial, doc, modeloDados, ultimoSetor, layout, codigoLayout, st, stTemp, utilizaMetodoParaBuscarResultadoAnterior, ordenarExamesAnteriores, considerarConferencia, precoMetodologia, tipoFilialPadrao, login, pesquisarAnterioresAutocopiaPaciente, copiaPaciente, filialPadrao);
                    }

                    // For web collection the first Documento in the table's iteration order is
                    // rendered as PDF and the method returns right away with its bytes.
                    if (isColetaWeb) {
                        // imprimir em PDF
                        Iterator iterator = impressoras.entrySet().iterator();
                        if (iterator.hasNext()) {
                            Map.Entry<String, Documento> impressora = (Map.Entry<String, Documento>) iterator.next();
                            retorno.setByteArray(Impressao.gerarPdfDocumento(impressora.getValue()));
                            return retorno;
                        }
                    } else {
                        // imprimir em impressora
                        for (String impressora : impressoras.keySet()) {
                            Documento documento = impressoras.get(impressora);
                            if (documento.getQuantidadeResultados() > 0) {
                                evtevex.laboratorio.impressao.Impressao impressao = new evtevex.laboratorio.impressao.Impressao(impressora);
                                impressao.imprimir(documento);
                                retorno.setImprimiu(true);
                            }
                        }
                    }
                } else if (tipo.equalsIgnoreCase("D")) {
                    int ultimoSetor = -1;
                    ArrayList<Mapa> mapas = new ArrayList<>();

                    Map<String, Object> perguntasRequisicao = null;
                    int coluna = achaColunaPerguntasRequisicao(modeloDados);
                    if (coluna > -1 && modeloDados.getValueAt(0, coluna) != null && !Funcoes.textoVazio(modeloDados.getValueAt(0, coluna).toString())) {
                        perguntasRequisicao = Resultado.getCamposResultado(modeloDados.getValueAt(0, coluna).toString());
                    }

                    // criaPagina consumes the rows of one sector and returns its code; a value
                    // above -1 means a page was built.
                    while (modeloDados.getRowCount() > 0) {
                        Mapa mapa = new Mapa();
                        ultimoSetor = criaPagina(filial, mapa, modeloDados, ultimoSetor, layout, codigoLayout, perguntasRequisicao);
                        if (ultimoSetor > -1) {
                            // With local parameter impressaoLaserMapa set to "1", pages are
                            // collected and printed together after the loop; otherwise each Mapa
                            // is printed at once on the sector's or the fixed printer.
                            if (ParametrosLocais.getParametro("impressaoLaserMapa") != null && ParametrosLocais.getParametro("impressaoLaserMapa").equalsIgnoreCase("1")) {
                                mapas.add(mapa);
                            } else {
                                ImpressaoMapa impressao = null;
                                if (impressoraMapa != null && impressoraMapa.equalsIgnoreCase("Impressora setor")) {
                                    SetorBean setor = null;
                                    setor = (SetorBean) new SetorService().get(filial, String.valueOf(ultimoSetor));
                                    if (setor != null) {
                                        String impressora = setor.getImpressora();
                                        if (impressora == null || Funcoes.textoVazio(impressora)) {
                                            throw new Exception("Nenhuma impressora configurada para o setor (cód. setor = " + ultimoSetor + ").");
                                        }
                                        impressao = new ImpressaoMapa(Impressao.comparaNomeImpressoraReduzido(impressora));
                                    }
                                } else {
                                    impressao = new ImpressaoMapa(Impressao.comparaNomeImpressoraReduzido(impressoraMapa));
                                }
                                if (impressao == null) {
                                    throw new Exception("Não foi possível gerar a impressão.");
                                }
                                impressao.imprimir(mapa);
                            }
                            retorno.setImprimiu(true);
                        }
                    }
                    // Printer for the collected laser pages: in sector mode it is taken from the
                    // last sector processed, looked up under Variaveis.filialPadrao; it is created
                    // even when no page was collected.
                    ImpressaoMapa imprimir = null;
                    if (impressoraMapa.equalsIgnoreCase("Impressora setor")) {
                        SetorBean setor = null;
                        setor = (SetorBean) new SetorService().get(Variaveis.filialPadrao, String.valueOf(ultimoSetor));
                        if (setor != null) {
                            String impressora = setor.getImpressora();
                            if (impressora == null || Funcoes.textoVazio(impressora)) {
                                throw new Exception("Nenhuma impressora configurada para o setor (cód. setor = " + ultimoSetor + ").");
                            }
                            imprimir = new ImpressaoMapa(Impressao.comparaNomeImpressoraReduzido(impressora));
                        }
                    } else {
                        imprimir = new ImpressaoMapa(Impressao.comparaNomeImpressoraReduzido(impressoraMapa));
                    }

                    if (!mapas.isEmpty()) {
                        imprimir.imprimir(mapas.toArray(new Mapa[mapas.size()]));
                    }
                    // The print job is finished explicitly only when both local parameters, laser
                    // printing and finishing, are "1".
                    if (ParametrosLocais.getParametro("impressaoLaserMapa") != null && ParametrosLocais.getParametro("impressaoFinalizarMapa") != null && ParametrosLocais.getParametro("impressaoLaserMapa").equalsIgnoreCase("1") && ParametrosLocais.getParametro("impressaoFinalizarMapa").equalsIgnoreCase("1")) {
                        imprimir.terminar();
                    }
                }
                // Stamps map date and user on every listed exam/material pair; with grouping the
                // IN list covers all linked requisitions, otherwise only the current one.
                atualizaDataMapa(filial, agruparImpressaoMapaMultiguia ? multiguias.toString() : requisicao, st, listaMapas, login, isColetaWeb);
            } else {
                Funcoes.mensagem(null, "Modelo não localizado ou não definido", Funcoes.MENSAGEM_ERRO);
            }
            rsLayout.close();

            // Both statements are closed here, so callers must supply fresh statements for the
            // next call, as the static overloads do through Conexao.getStatement().
            st.close();
            stTemp.close();

            return retorno;
        } else {
            retorno.setImprimiu(false);
            return retorno;
        }
    }

    /**
     * Runs one UPDATE per fragment, e.g. "update examerequisicao set exr_datamapa =
     * current_timestamp, usr_codmapa = 'USR' where fil_codigo = 1 and req_codigo in (120) and
     * exa_codigo = 'HEM' and mco_codigo = 3". Outside web collection the batch is archived after
     * all updates; a SQLException cancels it with Conexao.anulaSQL and is shown to the user, not
     * rethrown.
     */
    private static void atualizaDataMapa(String filial, String requisicao, Statement st, ArrayList listaMapas, String login, boolean isColetaWeb) throws SQLException {
        try {
            for (int i = 0; i < listaMapas.size(); i++) {
                StringBuilder buf = new StringBuilder();
                buf.append("update examerequisicao set exr_datamapa = current_timestamp, usr_codmapa = '");
                buf.append(StringUtil.textoDB(login));
                buf.append("' where fil_codigo = ");
                buf.append(filial);
                buf.append(" and req_codigo in (");
                buf.append(requisicao).append(")");
                buf.append(listaMapas.get(i).toString());

                Conexao.execute(filial, st, buf.toString());
            }
            if (!isColetaWeb) {
                Conexao.arquivaSQL();
            }

        } catch (SQLException ex) {
            if (!isColetaWeb) {
                Conexao.anulaSQL();
            }
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
                    "ImprimirMapa (348)");
        }
    }

    /**
     * True when the default branch type is "A"; the static overloads use it to include the food
     * product and category joins.
     */
    private static boolean isAlimentos() {
        return Variaveis.tipoFilialPadrao.equals("A");
    }

    /**
     * Trims and parses the value as a long only for its side effect: non-digit or empty text
     * throws NumberFormatException, while null is accepted.
     */
    private static void validaCodigoNumerico(String valor) {
        if (valor != null) {
            Long.parseLong(valor.trim());
        }
    }

    /**
     * A grid row matches the current result row when exam and material codes are both present and
     * equal ignoring case, and the sector acronyms are equal ignoring case.
     */
    private static boolean contemRegistro(ModeloGridTable modeloDados, int linha, ResultSet rs) throws SQLException {
        return !Funcoes.objectIsNull(modeloDados.getValueAt(linha, modeloDados.findColumn("codigoExame")))
                && !Funcoes.objectIsNull(modeloDados.getValueAt(linha, modeloDados.findColumn("codigoMaterial")))
                && modeloDados.getValueAt(linha, modeloDados.findColumn("codigoExame")).toString().toUpperCase().equals(rs.getString("codigoExame").toString().toUpperCase())
                && modeloDados.getValueAt(linha, modeloDados.findColumn("codigoMaterial")).toString().toUpperCase().equals(rs.getString("codigoMaterial").toString().toUpperCase())
                && modeloDados.getValueAt(linha, modeloDados.findColumn("siglaSetor")).toString().toUpperCase().equals(rs.getString("siglaSetor").toString().toUpperCase());

    }

    /**
     * Replaces only "\n", so a "\r" from Windows line endings remains in the text.
     */
    private static String retirarEnter(String texto) {
        return texto.replaceAll("\n", " ");
    }

    /**
     * Takes the leading rows that share row 0's sector, adds one exam block per row to the Mapa
     * and removes those rows from the grid. Returns the sector code, or -1 when the grid is
     * already empty. formato carries the header text and layout the layout code.
     */
    private static int criaPagina(String filial, Mapa mapa, ModeloGridTable modelo, int ultimoSetor, String formato, String layout, Map<String, Object> perguntasRequisicao) throws SQLException {
        if (modelo.getRowCount() == 0) {
            return -1;
        }

        int colunaSetor = achaColunaSetor(modelo);
        int colunaResposta = achaColuna(modelo, "respostaExameRequisicao");
        int colunaPerguntas = achaColunaPerguntasRequisicao(modelo);
        int linha = 0;

        // Whatever ultimoSetor comes in, it ends up equal to the first row's sector: 5 in with row
        // 0 in sector 7 gives 7.
        if (ultimoSetor == -1 || ultimoSetor != Integer.parseInt(modelo.getValueAt(linha, colunaSetor).toString())) {
            ultimoSetor = Integer.parseInt(modelo.getValueAt(linha, colunaSetor).toString());
        }

        while (modelo.getRowCount() > 0 && Integer.parseInt(modelo.getValueAt(linha, colunaSetor).toString()) == ultimoSetor) {
            // A one-row copy with CAMPOS_MAPA columns, so each exam block sees only its own row's
            // data.
            ModeloGridTable modeloTemp = new ModeloGridTable(Impressao.CAMPOS_MAPA);
            modeloTemp.copyLine(modelo.getLine(linha));

            String paciente = pegaCodigoPaciente(modeloTemp, modeloTemp.getRowCount() - 1);
            String exame = pegaCodigoExame(modeloTemp, modeloTemp.getRowCount() - 1);
            int material = pegaCodigoMaterial(modeloTemp, modeloTemp.getRowCount() - 1);
            String metodo = String.valueOf(pegaCodigoMetodo(modeloTemp, modeloTemp.getRowCount() - 1));

            // Previous results for the same patient, exam, material and method, keyed by position.
            Map<Integer, String> map = ExameUtil.getResultadosAnteriores(filial, "", paciente, exame, String.valueOf(material), metodo);
            Map<Integer, String> mapAnteriores = new HashMap<>();

            Map<String, Object> externos = null;
            // The exam's own stored response is parsed into fields for the block.
            if (modeloTemp.getValueAt(modeloTemp.getRowCount() - 1, colunaResposta) != null) {
                externos = Resultado.getCamposResultado(modeloTemp.getValueAt(modeloTemp.getRowCount() - 1, colunaResposta).toString());
            }

            // Each question answer becomes an extra column holding the same value in every row of
            // the copy.
            if (colunaPerguntas > -1 && perguntasRequisicao != null) {
                for (String k : perguntasRequisicao.keySet()) {
                    modeloTemp.insertColumn(k);
                    Object valor = perguntasRequisicao.get(k);
                    for (int i = 0; i < modeloTemp.getRowCount(); i++) {
                        modeloTemp.setValueAt(valor, i, modeloTemp.getColumnCount() - 1);
                    }
                }
            }

            // The XML layout is chosen by the shared age fields, the layout code, exam, material,
            // method and the map element "elm_mapa".
            String xmlLayout = ExameUtil.pegaLayoutIdade(filial, idade, tipoIdade, layout, exame, material, Integer.parseInt(metodo), "elm_mapa");

            // Number of previous-result slots the layout offers.
            int camposRstAnterior = Mapa.getQuantidadeResultadosAnteriores(xmlLayout);

            // When ordering is "C" and there are more results than slots, keys are shifted down by
            // the surplus and those at zero or below are dropped. Five results keyed 1..5 with
            // three slots give a surplus of 2: keys 3, 4 and 5 become 1, 2 and 3, and 1 and 2 are
            // dropped.
            if (camposRstAnterior < map.size()
                    && ParametrosGerais.getOrdenarExamesAnteriores().equals("C")) {
                int diferenca = map.size() - camposRstAnterior;
                for (Integer key : map.keySet()) {
                    if (key.intValue() - diferenca > 0) {
                        mapAnteriores.put(key.intValue() - diferenca, map.get(key));
                    }
                }
            } else {
                mapAnteriores.putAll(map);
            }

            mapa.addExame(xmlLayout, modeloTemp, mapAnteriores, externos);

            // Header and footer are set while processing the group's last row, either the grid's
            // last row or a row followed by a different numeric sector.
            if (linha + 1 >= modelo.getRowCount()) {
                mapa.setCabecalhoRodape(formato, modeloTemp);
            } else if (Funcoes.isNumeric(modelo.getValueAt(linha + 1, colunaSetor).toString()) && ultimoSetor != Integer.parseInt(modelo.getValueAt(linha + 1, colunaSetor).toString())) {
                mapa.setCabecalhoRodape(formato, modeloTemp);
            }

            // linha stays 0, so removing the first row moves the next row into place for the loop
            // test.
            modelo.removeLine(0);
        }
        return ultimoSetor;
    }

    /**
     * Fills statements and parameters from the shared connection and global settings, then
     * delegates to the full version.
     */
    private static int criaPaginaDocumento(String filial, Documento doc, ModeloGridTable modelo, int ultimoSetor, String formato, String layout) {
        return criaPaginaDocumento(filial, doc, modelo, ultimoSetor, formato, layout, Conexao.getStatement(), Conexao.getStatement(), ParametrosGerais.isUtilizaMetodoParaBuscarResultadoAnterior(), ParametrosGerais.getOrdenarExamesAnteriores(), ParametrosGerais.getConferencia(), ParametrosGerais.getPrecoMetodologia(), Variaveis.tipoFilialPadrao, Variaveis.login, ParametrosGerais.isPesquisarAnterioresAutocopiaPaciente(), ParametrosGerais.getCopiaPaciente(), Variaveis.filialPadrao);
    }

    /**
     * Like criaPagina, but each exam is rendered to text with Resultado and the whole sector group
     * is added to the Documento at once, together with the sector description. Returns the
     * consumed sector, or -1 for an empty grid.
     */
    private static int criaPaginaDocumento(String filial, Documento doc, ModeloGridTable modelo, int ultimoSetor, String formato, String layout, Statement st, Statement stTemp, boolean utilizaMetodoParaBuscarResultadoAnterior, String ordenarExamesAnteriores, boolean considerarConferencia, boolean precoMetodologia, String tipoFilialPadrao, String login, boolean pesquisarAnterioresAutocopiaPaciente, String copiaPaciente, String filialPadrao) {
        if (modelo.getRowCount() == 0) {
            return -1;
        }

        int colunaSetor = achaColunaSetor(modelo);
        int colunaResposta = achaColuna(modelo, "respostaExameRequisicao");
        int linha = 0;

        if (ultimoSetor == -1 || ultimoSetor != Integer.parseInt(modelo.getValueAt(linha, colunaSetor).toString())) {
            ultimoSetor = Integer.parseInt(modelo.getValueAt(linha, colunaSetor).toString());
        }

        ArrayList mapas = new ArrayList();
        ArrayList<ExameMaterialPagina> exames = new ArrayList();
        while (modelo.getRowCount() > 0 && Integer.parseInt(modelo.getValueAt(linha, colunaSetor).toString()) == ultimoSetor) {
            ModeloGridTable modeloTemp = new ModeloGridTable(Impressao.CAMPOS_MAPA);
            modeloTemp.copyLine(modelo.getLine(linha));

            // With multi-guide grouping this is the principal code written into every row by the
            // main query.
            int posicaoCodigoRequisicao = modeloTemp.findColumn("codigoRequisicao");
            String codigoRequisicao = (posicaoCodigoRequisicao > -1) ? modeloTemp.getValueAt(modeloTemp.getRowCount() - 1, posicaoCodigoRequisicao).toString() : "";
            String paciente = pegaCodigoPaciente(modeloTemp, modeloTemp.getRowCount() - 1);
            String exame = pegaCodigoExame(modeloTemp, modeloTemp.getRowCount() - 1);
            int material = pegaCodigoMaterial(modeloTemp, modeloTemp.getRowCount() - 1);
            String metodo = String.valueOf(pegaCodigoMetodo(modeloTemp, modeloTemp.getRowCount() - 1));
            Map<Integer, String> resAnteriores = null;
            // Previous results are only fetched when requisition, patient and exam are known and
            // the material column exists; otherwise the renderer gets null.
            if (!Funcoes.textoVazio(codigoRequisicao) && !Funcoes.textoVazio(paciente) && !Funcoes.textoVazio(exame) && material > -1) {
                resAnteriores = ExameUtil.getResultadosAnteriores(filial, codigoRequisicao, paciente, exame, String.valueOf(material), metodo, st, utilizaMetodoParaBuscarResultadoAnterior, ordenarExamesAnteriores, tipoFilialPadrao.equals("A"), pesquisarAnterioresAutocopiaPaciente, copiaPaciente, filialPadrao);
            }

            // sem layout para o método, tenta o layout sem método
            String layoutXML = ExameUtil.pegaLayoutIdade(filial, idade, tipoIdade, layout, exame, material, Integer.parseInt(metodo), "elm_mapa", null, false, st);
            if (Funcoes.textoVazio(layoutXML)) {
                layoutXML = ExameUtil.pegaLayoutIdade(filial, idade, tipoIdade, layout, exame, material, -1, "elm_mapa", null, false, st);
            }

            // Rows with no layout, with or without method, are still removed below but add no
            // page, so a sector group can contribute no result at all.
            if (!Funcoes.textoVazio(layoutXML)) {
                // Renders the layout with the row's values, its parsed stored response and
                // previous results; the ordering flag becomes mode 0 for "C" and 1 for any other
                // value.
                String resultado = new Resultado(layoutXML, tableModel2Hash(modeloTemp, modeloTemp.getRowCount() - 1), (colunaResposta > -1 && modeloTemp.getValueAt(modeloTemp.getRowCount() - 1, colunaResposta) != null) ? Resultado.getCamposResultado(modeloTemp.getValueAt(modeloTemp.getRowCount() - 1, colunaResposta).toString()) : null, resAnteriores, ordenarExamesAnteriores.equals("C") ? 0
                        : 1, true).getResultado();
                if (linha + 1 >= modelo.getRowCount()) {
                    doc.setCabecalhoRodape(formato);
                } else if (ultimoSetor != Integer.parseInt(modelo.getValueAt(linha + 1, colunaSetor).toString())) {
                    doc.setCabecalhoRodape(formato);
                }

                // Per-exam data from ExameUtil.getDadosExameRequisicao2 goes into a TabelaSimbolos
                // carried by the ExameMaterialPagina; exames and mapas grow together, so index i
                // of both refers to the same exam.
                Map<String, Object> dados = ExameUtil.getDadosExameRequisicao2(st, stTemp, codigoRequisicao, exame, String.valueOf(material), filial, false, false, null, false, considerarConferencia, false, precoMetodologia, tipoFilialPadrao, login);
                TabelaSimbolos tabelaSimbolo = new TabelaSimbolos();
                tabelaSimbolo.setDados(dados);
                exames.add(new ExameMaterialPagina(exame, material, tabelaSimbolo));
                mapas.add(resultado);
            }
            modelo.removeLine(0);
        }
        // The sector description is read under filialPadrao; any failure leaves an empty
        // description and the pages are still added.
        String setor = "";
        try {
            setor = getDescricaoSetor(ultimoSetor, filialPadrao, st);
        } catch (Exception e) {
        }
        // The description is repeated once per exam so the three arrays passed to addResultados
        // have equal lengths.
        ArrayList<String> tmpSetor = new ArrayList<>();
        for (int i = 0; i < exames.size(); i++) {
            tmpSetor.add(setor);
        }

        // Only groups where at least one exam had a layout add results to the Documento.
        if (!tmpSetor.isEmpty()) {
            doc.addResultados(exames.toArray(new ExameMaterialPagina[exames.size()]), (String[]) mapas.toArray(new String[mapas.size()]), tmpSetor.toArray(new String[tmpSetor.size()]));
        }
        exames.clear();

        return ultimoSetor;
    }

    /**
     * Returns the sector description, or an empty string when no sector matches; the branch code
     * is checked as numeric because it is concatenated into the query.
     */
    private static String getDescricaoSetor(int setor, String filial, Statement st) throws SQLException {
        String retorno = "";

        validaCodigoNumerico(filial);
        StringBuilder sql = new StringBuilder();
        sql.append("select set_descricao from setores where fil_codigo = ").append(filial);
        sql.append(" and set_codigo = ").append(setor);

        ResultSet rs = st.executeQuery(sql.toString());

        if (rs.next()) {
            retorno = rs.getString("set_descricao");
        }

        rs.close();

        return retorno;
    }

    private static int achaColunaSetor(ModeloGridTable modelo) {
        return achaColuna(modelo, "codigoSetor");
    }

    private static int achaColunaPerguntasRequisicao(ModeloGridTable modelo) {
        return achaColuna(modelo, "perguntasRequisicao");
    }

    /**
     * Returns the index of the first column whose name matches ignoring case, or -1 when none
     * does.
     */
    private static int achaColuna(ModeloGridTable modelo, String coluna) {
        int retorno = -1;

        for (int i = 0; i < modelo.getColumnCount(); i++) {
            if (modelo.getColumnName(i).equalsIgnoreCase(coluna)) {
                retorno = i;
                break;
            }
        }
        return retorno;
    }

    /**
     * Maps every column name to the value in the given row; returns null when the model is null or
     * the row test fails.
     */
    private static Map tableModel2Hash(ModeloGridTable modelo, int linha) {
        if (modelo != null && modelo.getRowCount() >= linha) {
            Map retorno = new HashMap();
            for (int i = 0; i < modelo.getColumnCount(); i++) {
                retorno.put(modelo.getColumnName(i), modelo.getValueAt(linha, i));
            }
            return retorno;
        }
        return null;
    }

    /**
     * String.valueOf turns a null cell into the text "null"; an empty string is returned only when
     * the column is missing.
     */
    private static String pegaCodigoPaciente(ModeloGridTable modelo, int linha) {
        String retorno = "";
        int pos = -1;
        for (int i = 0; i < modelo.getColumnCount(); i++) {
            if (modelo.getColumnName(i).equalsIgnoreCase("codigoPaciente")) {
                pos = i;
                break;
            }
        }

        if (pos > -1) {
            retorno = String.valueOf(modelo.getValueAt(linha, pos));
        }

        return retorno;
    }

    /**
     * The cell is cast to String, so the codigoExame column must hold text or null; a missing
     * column gives an empty string.
     */
    private static String pegaCodigoExame(ModeloGridTable modelo, int linha) {
        String retorno = "";
        int pos = -1;
        for (int i = 0; i < modelo.getColumnCount(); i++) {
            if (modelo.getColumnName(i).equalsIgnoreCase("codigoExame")) {
                pos = i;
                break;
            }
        }

        if (pos > -1) {
            retorno = (String) modelo.getValueAt(linha, pos);
        }

        return retorno;
    }

    /**
     * Parses the material cell as an int; -1 means the column was not found.
     */
    private static int pegaCodigoMaterial(ModeloGridTable modelo, int linha) {
        int retorno = -1;
        int pos = -1;
        for (int i = 0; i < modelo.getColumnCount(); i++) {
            if (modelo.getColumnName(i).equalsIgnoreCase("codigoMaterial")) {
                pos = i;
                break;
            }
        }

        if (pos > -1) {
            retorno = Integer.parseInt(modelo.getValueAt(linha, pos).toString());
        }

        return retorno;
    }

    /**
     * Parses the method cell as an int, which reflects metodoSelecionado when it was set; -1 means
     * the column was not found.
     */
    private static int pegaCodigoMetodo(ModeloGridTable modelo, int linha) {
        int retorno = -1;
        int pos = -1;
        for (int i = 0; i < modelo.getColumnCount(); i++) {
            if (modelo.getColumnName(i).equalsIgnoreCase("codigoMetodo")) {
                pos = i;
                break;
            }
        }

        if (pos > -1) {
            retorno = Integer.parseInt(modelo.getValueAt(linha, pos).toString());
        }

        return retorno;
    }
}
