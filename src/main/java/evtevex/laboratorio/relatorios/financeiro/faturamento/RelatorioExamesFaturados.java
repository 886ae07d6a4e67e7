/*
 * Builds and prints a report of billed laboratory exams for the default branch
 * (Variaveis.filialPadrao), laid out either per payer (TIPO_CONVENIO) or per physician and payer
 * (TIPO_MEDICO), as chosen by the constructor argument. The constructor sets the report's column
 * names in the static campos array, registers the filter widgets on the FrmRelPadrao base form and
 * restores the user's last grouping choice. When the user prints, imprimirPressionado reads the
 * filters and builds one aggregate SQL query from them. It fills a ModeloGridTable row by row,
 * running extra requisition-count queries on a second Statement through the two
 * quantidadeRequisicoes helpers. It then hands the grid, a layout read from relatoriosistema and a
 * map of filter captions to Gerador for preview.
 */
package evtevex.laboratorio.relatorios.financeiro.faturamento;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.relatorio.Gerador;
import evtevex.util.ArraysUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

/**
 * Report form that registers itself as its own print listener, so the base form's print action
 * calls imprimirPressionado on this same instance.
 */
public class RelatorioExamesFaturados extends FrmRelPadrao implements ImprimirRelatorioListener {

    /**
     * Labels of the "Ordem" combo. The query's order-by compares the chosen text with these
     * entries: index 0 sorts by exam code, 1 by accent-stripped upper-case description, 2 by AMB
     * code.
     */
    private String[] ordem = {"Código", "Descrição", "Código A.M.B"};
    /**
     * Labels of the date-type combo. Index 0 maps to fat.fat_dtemis and index 1 to fat.fat_dtvenc;
     * any other choice maps to req.req_dtfatura. Index 2 also takes part in choosing how
     * quantidadeExames is counted.
     */
    private String[] camposData = {"Emissão Fat.", "Vencimento Fat.", "Fatura Req."};
    /**
     * Labels of the grouping combo. Index 0 reports child exam/material codes (exa_codfilho,
     * mco_codfilho); index 1 groups by exam plus material; index 2 groups by AMB code. The chosen
     * index is saved per user on each print.
     */
    private String[] agrupamento = {"Não agrupar", "Código exame", "Código A.M.B"};
    /**
     * Keys of the filter widgets. Each key must be the same in the adicionaFiltro call that
     * registers a widget and in the getter that later reads it.
     */
    private final String FILTRO_CONVENIO = "filtroConvenio";
    private final String FILTRO_MEDICO = "filtroMedico";
    private final String FILTRO_SETOR = "filtroSetor";
    private final String FILTRO_SITUACAO = "filtroSituacao";
    private final String FILTRO_DATA_INICIAL = "filtroDataInicial";
    private final String FILTRO_DATA_FINAL = "filtroDataFinal";
    private final String FILTRO_ORDEM = "ordemRelatorio";
    private final String FILTRO_TIPO_DATA = "filtroTipoData";
    private final String FILTRO_AGRUPAMENTO = "filtroAgrupamento";
    private final String FILTRO_DESTINO = "filtroDestino";
    private final String FILTRO_COLETA = "filtroColeta";
    private final String FILTRO_ESTORNADAS = "filtrarEstornadas";
    /**
     * Column names of the grid model, in the order the row loop fills them. The field is static
     * and each constructor replaces it, so the last instance built decides the columns for all
     * instances.
     */
    protected static String[] campos;
    public static final int TIPO_CONVENIO = 1;
    public static final int TIPO_MEDICO = 2;
    /**
     * User-parameter key under which the grouping choice is stored as a small XML fragment.
     */
    private final String OPCOES_SALVAS = "relatorioExamesFaturados.filtroExameAgrupado";
    /**
     * Report type; it is compared only with TIPO_CONVENIO and TIPO_MEDICO, so any other value
     * takes the per-physician paths in the constructor.
     */
    private int tipoRelatorio = 1;

    /**
     * Sets up the report for the given type: column list, header text and image, filter widgets,
     * the restored grouping choice and the access and configuration module codes. The médico
     * filter is registered only for TIPO_MEDICO.
     */
    public RelatorioExamesFaturados(int tipo) {
        tipoRelatorio = tipo;
        if (tipoRelatorio == TIPO_CONVENIO) {
            // Per-payer columns: the Constantes.CAMPOS_FILIAL names first, then these. Each name
            // is either a query alias that the row loop reads by name or one of the special names
            // the loop computes itself (requisition counts, codigoAMB, valorExame).
            campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[]{
                "codigoConvenio", "razaoSocialConvenio", "fantasiaConvenio",
                "valorExame", "valorMaterial", "valorCH", "codigoExame",
                "descricaoExame", "codigoAMB", "codigoMaterialColeta",
                "descricaoMaterialColeta", "abreviaturaMaterialColeta",
                "quantidadeExames", "quantidadeRequisicoes",
                "quantidadeTotalRequisicoesPorConvenio",
                "quantidadeGeralRequisicoes"
            });
            montaBarraDescricao("Relatório exames faturados por convênio", "Listagem dos exames faturados no período agrupado por convênio", "relatorios/rel_exames_faturados_convenio.jpg");
        } else {
            montaBarraDescricao("Relatório exames faturados por médico", "Listagem dos exames faturados no período agrupado por médico", "relatorios/rel_exames_faturados_medico.jpg");
            // Per-physician columns add the physician identity fields and
            // quantidadeTotalRequisicoesPorMedico to the per-payer list.
            campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[]{
                "codigoConvenio", "razaoSocialConvenio", "fantasiaConvenio",
                "conselhoMedico", "crmMedico", "ufMedico", "nomeMedico",
                "valorExame", "valorMaterial", "valorCH", "codigoExame",
                "descricaoExame", "codigoAMB", "codigoMaterialColeta",
                "descricaoMaterialColeta", "abreviaturaMaterialColeta",
                "quantidadeExames", "quantidadeRequisicoes",
                "quantidadeTotalRequisicoesPorConvenio",
                "quantidadeTotalRequisicoesPorMedico",
                "quantidadeGeralRequisicoes"
            });
        }
        // Registers this form as the print listener so that imprimirPressionado runs when the user
        // prints.
        adicionaRelatorioListener(this);
        //filtro Convenio
        adicionaItemFiltro(FILTRO_CONVENIO, "Convênio", "convenios", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"con_codigo", "con_fantasia"}, new String[]{"Código", "Fantasia"}, new int[]{70, 0});
        //filtro Setor
        adicionaItemFiltro(FILTRO_SETOR, "Setor", "setores", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"set_codigo", "set_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        //Filtro Situacao
        adicionaItemFiltro(FILTRO_SITUACAO, "Situação", "situacao", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"sit_codigo", "sit_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        //Filtro Destino
        adicionaItemFiltro(FILTRO_DESTINO, "Destino", "destino", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"des_codigo", "des_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        //Filtro Coleta
        adicionaItemFiltro(FILTRO_COLETA, "Coleta", "coletas", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"col_codigo", "col_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        //Filtro médico codigo
        if (tipoRelatorio == TIPO_MEDICO) {
            // Physician filter with four columns. The first three (conselho, CRM, UF) are read
            // back by column index in imprimirPressionado to build one tuple per selected
            // physician.
            adicionaItemFiltroAvancado(FILTRO_MEDICO, "Médico", "medico", "fil_codigo = " + Variaveis.filialPadrao, 4, new String[]{"med_conselho", "med_crm", "med_uf", "med_nome"}, new String[]{"Conselho", "Número", "Uf", "Nome"}, new int[]{30, 70, 30, 0}, false, new int[]{0, 1, 2});
        }
        //Filtro tipo de data
        adicionaFiltroCombo(FILTRO_TIPO_DATA, "Data:", camposData, 0);
        //Filtro Data inicial
        adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
        //Filtro data final
        adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");
        //Filtro de ordem
        adicionaFiltroCombo("ordemRelatorio", "Ordem:", ordem, 0);
        //filtro agrupado
        String vlrFiltroAgrSalvo = StringUtil.getValor(ParametrosUsuarios.getValor(OPCOES_SALVAS), "filtroAgrupado");
        // A saved value made only of digits is used as the combo index. The text "true" maps to
        // index 1 and anything else, including an empty value, maps to 0. Example: "2" gives index
        // 2 (AMB), "TRUE" gives 1.
        int opc = vlrFiltroAgrSalvo.matches("\\d+") ? Integer.parseInt(vlrFiltroAgrSalvo) : ((vlrFiltroAgrSalvo.equalsIgnoreCase("true")) ? 1 : 0);
        adicionaFiltroCombo(FILTRO_AGRUPAMENTO, "Agrupar por:", agrupamento, opc);
        // Unchecked by default, in which case only non-cancelled invoices are counted.
        adicionaFiltroCheck(FILTRO_ESTORNADAS, "Filtrar apenas estornadas", false);
        //Setando os módulos de configuração e de acesso
        setModuloConfigurar(getModuloConfigurar(tipoRelatorio));
        setModuloAcesso(getModuloAcesso(tipoRelatorio));
        setCamposConfigurador(campos);
    }

    /**
     * Runs the whole print flow: it saves the grouping choice, builds and runs the aggregate
     * query, fills the grid row by row with extra count queries, then loads the layout and shows a
     * preview. Every failure path re-enables the print button.
     */
    @Override
    public void imprimirPressionado() {
        System.gc();
        Statement st = Conexao.getStatement();
        // Second statement used by the per-row count queries, so the main result set on st stays
        // open while the loop runs.
        Statement st2 = Conexao.getStatement();
        // Saves the grouping index as XML, for example index 2 gives
        // "<relatorioExamesFaturados><filtroAgrupado>2</filtroAgrupado></relatorioExamesFaturados>",
        // which the constructor reads back through StringUtil.getValor.
        StringBuilder xml = new StringBuilder("<relatorioExamesFaturados><filtroAgrupado>");
        xml.append(getFiltroComboIndice(FILTRO_AGRUPAMENTO));
        xml.append("</filtroAgrupado></relatorioExamesFaturados>");
        ParametrosUsuarios.setValor(OPCOES_SALVAS, xml.toString());

        // Wait cursor for the whole run; the default cursor is restored after the try/catch, so it
        // is reset whether or not the query fails.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            StringBuilder buf = new StringBuilder();
            // Chooses what quantidadeExames counts. For the per-payer report with emission or due
            // date and no situação selected it counts exam rows. Otherwise, including every
            // per-physician run, it counts distinct requisitions, which needs the req join added
            // below. The choice matters because quantidadeExames is the divisor of valorExame.
            if (tipoRelatorio != TIPO_MEDICO && !getFiltroCombo(FILTRO_TIPO_DATA).equals(camposData[2])
                    && (getSelecionadosFiltro(FILTRO_SITUACAO, 0) == null
                    || getSelecionadosFiltro(FILTRO_SITUACAO, 0).length <= 0 || tipoRelatorio != TIPO_CONVENIO)) {
                if (getFiltroCombo(FILTRO_AGRUPAMENTO).equals(agrupamento[2])) {
                    buf.append("select count(a.exa_codigo) as quantidadeExames, ");
                } else {
                    buf.append("select count(a.exa_codigo) as quantidadeExames, ");
                }
            } else {
                buf.append("select count(distinct req.req_codigo) as quantidadeExames, ");
            }
            // Totals are summed over the billed exam rows of faturaexamerequisicao that fall in
            // each group.
            buf.append("sum(a.fer_total) as valorExame, ");
            buf.append("sum(a.fer_totalch) as valorCH, ");
            buf.append("sum(a.fer_totalmateriais) as valorMaterial, ");
            buf.append("d.con_fantasia as fantasiaConvenio, ");
            buf.append("d.con_codigo as codigoConvenio, ");
            buf.append("d.con_razao as razaoSocialConvenio, ");
            // The methodology column is selected only when pricing by methodology is on. The
            // group-by below and the codigoMetodologia read in the row loop follow the same
            // setting.
            if (ParametrosGerais.getPrecoMetodologia()) {
                buf.append(" exr.met_codigo as codigoMetodologia, ");
            }
            if (tipoRelatorio == TIPO_MEDICO) {
                buf.append("med.med_conselho as conselhoMedico, ");
                buf.append("med.med_crm as crmMedico, ");
                buf.append("med.med_uf as ufMedico, ");
                buf.append("med.med_nome as nomeMedico, ");
            }
            // The grouping choice decides which joined columns feed codigoExame and the material
            // aliases. Empty-string placeholders keep the same aliases present in every mode, so
            // the row loop can read the same names whatever the grouping.
            if (getFiltroCombo(FILTRO_AGRUPAMENTO).equals(agrupamento[0])) {
                buf.append("cfilho.exa_codigo as codigoExame, ");
                buf.append("cfilho.exa_descricao as descricaoExame, ");
                buf.append("mfilho.mco_codigo as codigoMaterialColeta, ");
                buf.append("mfilho.mco_descricao as descricaoMaterialColeta, ");
                buf.append("mfilho.mco_abreviatura as abreviaturaMaterialColeta, ");
                // Left empty here because in modes 0 and 1 the row loop fills codigoAMB itself
                // through ExameUtil.getCodigoAMB.
                buf.append("'' as codigoAMB, ");
            } else if (getFiltroCombo(FILTRO_AGRUPAMENTO).equals(agrupamento[1])) {
                buf.append("a.exa_codigo as codigoExame, ");
                buf.append("c.exa_descricao as descricaoExame, ");
                buf.append("a.mco_codigo as codigoMaterialColeta, ");
                buf.append("m.mco_descricao as descricaoMaterialColeta, ");
                buf.append("m.mco_abreviatura as abreviaturaMaterialColeta, ");
                buf.append("'' as codigoAMB, ");
            } else if (getFiltroCombo(FILTRO_AGRUPAMENTO).equals(agrupamento[2])) {
                if (ParametrosGerais.getPrecoMetodologia()) {
                    // Takes the methodology price-table AMB code when there is one and falls back
                    // to the plain price-table code.
                    buf.append(" COALESCE(dtm.dtm_codamb, dtp.dtp_codamb) as codigoAMB, ");
                } else {
                    buf.append("dtp.dtp_codamb as codigoAMB, ");
                }

                buf.append("a.exa_codigo as codigoExame, ");
                buf.append("c.exa_descricao as descricaoExame, ");
                // In AMB mode material codes are not grouped on, so the material aliases are
                // constant empty strings.
                buf.append("'' as codigoMaterialColeta, ");
                buf.append("'' as descricaoMaterialColeta, ");
                buf.append("'' as abreviaturaMaterialColeta, ");
            }
            // Filiais
            buf.append("filial.fil_codigo as codigoFilial, "
                    + "filial.fil_descricao as descricaoFilial, "
                    + "filial.fil_cnpj as cnpjFilial, "
                    + "filial.fil_endereco as enderecoFilial, "
                    + "filial.fil_complemento as complementoFilial, "
                    + "filial.fil_cep as cepFilial, "
                    + "filial.fil_fone as foneFilial, "
                    + "filial.fil_fax as faxFilial, "
                    + "filial.fil_razaosocial as razaoSocialFilial, "
                    + "filial.fil_cnes as CNESFilial, "
                    + "cidadefilial.cid_codigo as codigoCidadeFilial, "
                    + "cidadefilial.cid_nome as descricaoCidadeFilial, "
                    + "cidadefilial.cid_uf as estadoCidadeFilial,"
                    + "bairrofilial.bai_codigo as codigoBairroFilial, "
                    + "bairrofilial.bai_descricao as descricaoBairroFilial ");

            // faturarequisicao and examerequisicao are inner-joined, so only billed exam rows that
            // have both an invoice-requisition row and a requisition-exam row are counted. Every
            // other table is left-joined and yields nulls when it has no match.
            buf.append("from faturaexamerequisicao a ");
            // Invoice-side tables (faturarequisicao, fatura, convenios, branch) join on
            // fil_codigo, while exam, material, requisition and sector tables join on fil_kodigo.
            buf.append("join faturarequisicao b on a.fil_codigo = b.fil_codigo and a.fil_kodigo = b.fil_kodigo and a.fat_codigo = b.fat_codigo and a.req_codigo = b.req_codigo ");
            buf.append(" join examerequisicao exr on a.fil_kodigo = exr.fil_codigo and a.req_codigo = exr.req_codigo and a.exa_codigo = exr.exa_codigo and a.mco_codigo = exr.mco_codigo ");
            buf.append("left join fatura fat on b.fil_codigo = fat.fil_codigo and b.fat_codigo = fat.fat_codigo ");
            buf.append("left join exames c on a.fil_kodigo = c.fil_codigo and a.exa_codigo = c.exa_codigo ");
            // The payer is reached through the invoice, so if the fatura row is missing all
            // convenio columns are null.
            buf.append("left join convenios d on a.fil_codigo = d.fil_codigo and fat.con_codigo = d.con_codigo ");
            // The req alias is needed by the situação, destino and coleta filters, the "Fatura
            // Req." date, the physician join and the distinct-requisition count.
            if (tipoRelatorio == TIPO_MEDICO || getFiltroCombo(FILTRO_TIPO_DATA).equals(camposData[2]) || (getSelecionadosFiltro(FILTRO_SITUACAO, 0) != null)
                    && (getSelecionadosFiltro(FILTRO_SITUACAO, 0).length > 0) || tipoRelatorio == TIPO_CONVENIO) {
                buf.append("left join requisicao req on b.fil_kodigo = req.fil_codigo and b.req_codigo = req.req_codigo ");
            }
            if (tipoRelatorio == TIPO_MEDICO) {
                // The physician is taken from the requisition; this join relies on the req join
                // added just above.
                buf.append("left join medico med on req.fil_codigo = med.fil_codigo and req.med_conselho = med.med_conselho and req.med_crm = med.med_crm and req.med_uf = med.med_uf ");
            }
            buf.append("left join materialcoleta m on a.fil_kodigo = m.fil_codigo and a.mco_codigo = m.mco_codigo ");
            // Only the exam's ese_default sector row is joined, so the sector filter tests that
            // default sector.
            buf.append("left join examesetor es on a.fil_kodigo = es.fil_codigo and a.exa_codigo = es.exa_codigo and es.ese_default = true ");
            // In mode 0 the child exam and material are joined, and the price tables are keyed on
            // the child codes. Other modes key the price tables on a.exa_codigo and a.mco_codigo.
            if (getFiltroCombo(FILTRO_AGRUPAMENTO).equals(agrupamento[0])) {
                buf.append("left join exames cfilho on a.fil_kodigo = cfilho.fil_codigo and a.exa_codfilho = cfilho.exa_codigo ");
                buf.append("left join materialcoleta mfilho on a.fil_kodigo = mfilho.fil_codigo and a.mco_codfilho = mfilho.mco_codigo ");
                if (ParametrosGerais.getPrecoMetodologia()) {
                    // The a.met_codigo IS NOT NULL test is part of the join, so rows with no
                    // methodology get null dtm columns and the COALESCE falls back to dtp.
                    buf.append(" left join detalhetabelaprecometodologia dtm on a.met_codigo IS NOT NULL and d.fil_codigo = dtm.fil_codigo and d.tpe_codigo = dtm.tpe_codigo and cfilho.exa_codigo = dtm.exa_codigo and mfilho.mco_codigo = dtm.mco_codigo and a.met_codigo = dtm.met_codigo ");
                }
                buf.append(" left join detalhetabelapreco dtp on d.fil_codigo = dtp.fil_codigo and d.tpe_codigo = dtp.tpe_codigo and cfilho.exa_codigo = dtp.exa_codigo and mfilho.mco_codigo = dtp.mco_codigo ");
            } else {
                if (ParametrosGerais.getPrecoMetodologia()) {
                    buf.append(" left join detalhetabelaprecometodologia dtm on a.met_codigo IS NOT NULL and d.fil_codigo = dtm.fil_codigo and d.tpe_codigo = dtm.tpe_codigo and a.exa_codigo = dtm.exa_codigo and a.mco_codigo = dtm.mco_codigo and a.met_codigo = dtm.met_codigo ");
                }
                buf.append("left join detalhetabelapreco dtp on d.fil_codigo = dtp.fil_codigo and d.tpe_codigo = dtp.tpe_codigo and a.exa_codigo = dtp.exa_codigo and a.mco_codigo = dtp.mco_codigo ");
            }
            buf.append(
                    "left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo "
                    + "left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo "
                    + "left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo "
            );
            // WHERE clause kept in its own builder; it is appended to the main query and its text
            // is also passed to the count helpers.
            StringBuilder bufWhere = new StringBuilder();
            // Filtros Principais
            bufWhere.append("where a.fil_codigo = ");
            bufWhere.append(Variaveis.filialPadrao);
            // Sem o filtro de estornadas, considera apenas faturas não canceladas.
            boolean filtrarEstornadas = getFiltroCheck(FILTRO_ESTORNADAS);
            // Checked: only invoices with both a cancelling user and a cancel date. Unchecked:
            // only invoices without a cancel date. The helpers apply the same rule so their counts
            // match the main rows.
            if (filtrarEstornadas) {//usuario quer filtrar fatura estornadas.
                bufWhere.append(" and fat.usr_codcancelamento is not null and fat.fat_datacancelamento is not null");
            } else {
                bufWhere.append(" and fat.fat_datacancelamento is null ");
            }

            // Convenio
            String[] convenio = getSelecionadosFiltro(FILTRO_CONVENIO, 0);
            if (convenio != null) {
                bufWhere.append(" and fat.con_codigo in (");
                for (int i = 0; i < convenio.length; i++) {
                    bufWhere.append(textoSQL(convenio[i]));
                    if (i < convenio.length - 1) {
                        bufWhere.append(", ");
                    }
                }
                bufWhere.append(")");
            }
            // Setor
            String[] setores = getSelecionadosFiltro(FILTRO_SETOR, 0);
            if (setores != null) {
                bufWhere.append(" and es.set_codigo in (");
                for (int i = 0; i < setores.length; i++) {
                    bufWhere.append(textoSQL(setores[i]));
                    if (i < setores.length - 1) {
                        bufWhere.append(", ");
                    }
                }
                bufWhere.append(")");
            }
            // Situacao
            String[] situacoes = getSelecionadosFiltro(FILTRO_SITUACAO, 0);
            if (situacoes != null) {
                bufWhere.append(" and req.sit_codigo in (");
                for (int i = 0; i < situacoes.length; i++) {
                    bufWhere.append(textoSQL(situacoes[i]));
                    if (i < situacoes.length - 1) {
                        bufWhere.append(", ");
                    }
                }
                bufWhere.append(")");
            }
            // Destino
            String[] destinos = getSelecionadosFiltro(FILTRO_DESTINO, 0);
            if (destinos != null) {
                // Builds the same quoted list as textoSQL, written inline.
                bufWhere.append(" and req.des_codigo in (");
                for (int i = 0; i < destinos.length; i++) {
                    bufWhere.append("'");
                    bufWhere.append(StringUtil.textoDB(destinos[i]));
                    bufWhere.append("'");
                    if (i < destinos.length - 1) {
                        bufWhere.append(", ");
                    }
                }
                bufWhere.append(")");
            }

            // Coleta
            String[] coletas = getSelecionadosFiltro(FILTRO_COLETA, 0);
            if (coletas != null) {
                bufWhere.append(" and req.col_codigo in (");
                for (int i = 0; i < coletas.length; i++) {
                    bufWhere.append("'");
                    bufWhere.append(StringUtil.textoDB(coletas[i]));
                    bufWhere.append("'");
                    if (i < coletas.length - 1) {
                        bufWhere.append(", ");
                    }
                }
                bufWhere.append(")");
            }
            // Medico
            String[] conselho = getSelecionadosFiltroAvancado(FILTRO_MEDICO, 0);
            String[] crm = getSelecionadosFiltroAvancado(FILTRO_MEDICO, 1);
            String[] uf = getSelecionadosFiltroAvancado(FILTRO_MEDICO, 2);
            if (conselho != null && crm != null && uf != null && crm.length <= ParametrosGerais.getQuantidadeMaximoFiltroAvancado()) {
                bufWhere.append(" and (");
                for (int i = 0; i < crm.length; i++) {
                    bufWhere.append("(med.med_conselho = '");
                    bufWhere.append(StringUtil.textoDB(conselho[i]));
                    bufWhere.append("' and med.med_crm = '");
                    bufWhere.append(StringUtil.textoDB(crm[i]));
                    bufWhere.append("' and med.med_uf = '");
                    bufWhere.append(StringUtil.textoDB(uf[i]));
                    bufWhere.append("')");
                    if (i < crm.length - 1) {
                        bufWhere.append(" or ");
                    }
                }
                bufWhere.append(")");
            }
            // Tipo de data
            String campoData = getFiltroCombo(FILTRO_TIPO_DATA).equals(camposData[0]) ? "fat.fat_dtemis" : getFiltroCombo(FILTRO_TIPO_DATA).equals(camposData[1]) ? "fat.fat_dtvenc" : "req.req_dtfatura";
            //Data inicial
            if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
                bufWhere.append(" and ").append(campoData).append(" >= '");
                bufWhere.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_INICIAL)));
                bufWhere.append("'");
            }
            //Data final
            if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
                bufWhere.append(" and ").append(campoData).append(" <= '");
                bufWhere.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_FINAL)));
                bufWhere.append("'");
            }
            buf.append(bufWhere.toString());

            //agrupando
            buf.append(" group by filial.fil_codigo, ");
            buf.append("filial.fil_descricao, filial.fil_cnpj, filial.fil_endereco, ");
            buf.append("filial.fil_complemento, filial.fil_cep, filial.fil_fone, ");
            buf.append("filial.fil_fax, filial.fil_razaosocial, cidadefilial.cid_codigo, ");
            buf.append("cidadefilial.cid_nome, cidadefilial.cid_uf, bairrofilial.bai_codigo, ");
            buf.append("bairrofilial.bai_descricao, filial.fil_cnes, ");
            buf.append("d.con_fantasia, d.con_codigo, d.con_razao, ");
            if (ParametrosGerais.getPrecoMetodologia()) {
                buf.append("exr.met_codigo, ");
            }
            if (tipoRelatorio == TIPO_MEDICO) {
                buf.append("med.med_conselho, med.med_crm, med.med_uf, med.med_nome, ");
            }
            // Mode 0 groups on both parent and child exam/material columns. AMB columns are added
            // only when ordering by AMB, because the order-by then refers to them.
            if (getFiltroCombo(FILTRO_AGRUPAMENTO).equals(agrupamento[0])) {
                // Sem agrupamento: inclui as colunas dos exames e materiais filho.
                buf.append(" a.mco_codigo, m.mco_descricao, m.mco_abreviatura, ");
                buf.append(" cfilho.exa_codigo, cfilho.exa_descricao, ");
                buf.append(" mfilho.mco_codigo, mfilho.mco_descricao, mfilho.mco_abreviatura, ");
                buf.append(" a.exa_codigo, c.exa_descricao ");
                if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[2])) {
                    if (ParametrosGerais.getPrecoMetodologia()) {
                        buf.append(", dtm.dtm_codamb ");
                    }
                    buf.append(", dtp.dtp_codamb ");
                }
            } else if (getFiltroCombo(FILTRO_AGRUPAMENTO).equals(agrupamento[1])) { // Agrupar por codigo do exame + material
                buf.append("a.exa_codigo, c.exa_descricao, ");
                buf.append(" a.mco_codigo, m.mco_descricao, m.mco_abreviatura ");
                if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[2])) {
                    if (ParametrosGerais.getPrecoMetodologia()) {
                        buf.append(", dtm.dtm_codamb ");
                    }
                    buf.append(", dtp.dtp_codamb ");
                }
            } else { // Agrupar por codigo AMB
                // Both AMB columns are grouped so that the selected COALESCE of them is valid.
                if (ParametrosGerais.getPrecoMetodologia()) {
                    buf.append(" dtm.dtm_codamb , ");
                }
                buf.append("dtp.dtp_codamb, a.exa_codigo, c.exa_descricao ");
            }
            // Ordenando o relatório.
            buf.append("order by ");
            if (tipoRelatorio == TIPO_MEDICO) {
                buf.append("med.med_conselho, med.med_crm, med.med_uf, d.con_codigo, ");
            } else {
                buf.append("d.con_codigo, ");
            }
            if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[1])) {
                buf.append("to_ascii(upper(c.exa_descricao))");
            } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[0])) {
                buf.append("a.exa_codigo");
                // In AMB mode the material is not grouped, so it cannot be a sort key.
                if (!getFiltroCombo(FILTRO_AGRUPAMENTO).equals(agrupamento[2])) {
                    buf.append(", a.mco_codigo");
                }
            } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[2])) {
                if (ParametrosGerais.getPrecoMetodologia()) {
                    buf.append("dtm.dtm_codamb, ");
                }
                buf.append("dtp.dtp_codamb ");
            }
            // Main query on st; its result set must stay open, so every per-row count uses st2.
            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            System.gc();
            // Running totals carried from row to row and recomputed only when their key changes.
            int quantidadeTotalRequisicoesPorConvenio = 0;
            int quantidadeTotalRequisicoesPorMedico = 0;
            // The first next() tells an empty result apart from a filled one; an empty result gets
            // a warning instead of a report.
            if (rs.next()) {
                ModeloGridTable modelo = new ModeloGridTable(campos);
                // Keys of the previous row. They start empty so the first row always triggers the
                // total queries.
                String codigoConvenio = "";
                String codigoMedicoCont1 = "";
                String codigoMedicoCont2 = "";
                do {
                    // One value per name in campos, in the same order as the grid model columns.
                    Object[] o = new Object[campos.length];
                    for (int i = 0; i < campos.length; i++) {
                        // Distinct requisitions that match this row's payer (and physician in the
                        // per-physician report), exam and material. In mode 0 the helpers compare
                        // the child columns exa_codfilho and mco_codfilho.
                        if (campos[i].equals("quantidadeRequisicoes")) {
                            if (tipoRelatorio == TIPO_CONVENIO) {
                                o[i] = quantidadeRequisicoesPorConvenio(st2, bufWhere.toString(), rs.getString("codigoConvenio"),
                                        rs.getString("codigoExame"), rs.getString("codigoMaterialColeta"), campoData, getFiltroCombo(FILTRO_AGRUPAMENTO).equals(agrupamento[0]), false, situacoes, setores, destinos, coletas);
                            } else {
                                o[i] = quantidadeRequisicoesPorMedico(st2, bufWhere.toString(), rs.getString("conselhoMedico"), rs.getString("crmMedico"), rs.getString("ufMedico"),
                                        rs.getString("codigoConvenio"), rs.getString("codigoExame"), rs.getString("codigoMaterialColeta"), campoData, getFiltroCombo(FILTRO_AGRUPAMENTO).equals(agrupamento[0]), false, situacoes, setores, destinos, coletas);
                            }
                        } else if (campos[i].equals("quantidadeTotalRequisicoesPorConvenio")) {
                            // Per-payer total, counted without the exam and material limits (total
                            // flag true) and refreshed only when the payer code changes. Example:
                            // rows with payers 5, 5, 8 run the query on the first and third rows;
                            // the second reuses the first value. In the per-physician report the
                            // key is conselho+CRM+UF+payer and the value lands in the same
                            // variable.
                            if (tipoRelatorio == TIPO_CONVENIO && !rs.getString("codigoConvenio").equalsIgnoreCase(codigoConvenio)) {
                                codigoConvenio = rs.getString("codigoConvenio");
                                quantidadeTotalRequisicoesPorConvenio = quantidadeRequisicoesPorConvenio(st2, bufWhere.toString(), rs.getString("codigoConvenio"),
                                        rs.getString("codigoExame"), rs.getString("codigoMaterialColeta"), campoData, getFiltroCombo(FILTRO_AGRUPAMENTO).equals(agrupamento[0]), true, situacoes, setores, destinos, coletas);
                            } else if (tipoRelatorio == TIPO_MEDICO && !(rs.getString("conselhoMedico").concat(rs.getString("crmMedico")).concat(rs.getString("ufMedico")).concat(rs.getString("codigoConvenio"))).equalsIgnoreCase(codigoMedicoCont1)) {
                                codigoMedicoCont1 = rs.getString("conselhoMedico").concat(rs.getString("crmMedico")).concat(rs.getString("ufMedico")).concat(rs.getString("codigoConvenio"));
                                quantidadeTotalRequisicoesPorConvenio = quantidadeRequisicoesPorMedico(st2, bufWhere.toString(), rs.getString("conselhoMedico"), rs.getString("crmMedico"), rs.getString("ufMedico"),
                                        rs.getString("codigoConvenio"), rs.getString("codigoExame"), rs.getString("codigoMaterialColeta"), campoData, getFiltroCombo(FILTRO_AGRUPAMENTO).equals(agrupamento[0]), true, situacoes, setores, destinos, coletas);
                            }
                            o[i] = quantidadeTotalRequisicoesPorConvenio;
                        } else if (campos[i].equals("quantidadeTotalRequisicoesPorMedico")) {
                            // Per-physician total across all payers (null payer), keyed by
                            // conselho+CRM+UF. Only the per-physician column list has this name,
                            // so in practice it runs only for that report.
                            if (!(rs.getString("conselhoMedico").concat(rs.getString("crmMedico")).concat(rs.getString("ufMedico"))).equalsIgnoreCase(codigoMedicoCont2)) {
                                codigoMedicoCont2 = rs.getString("conselhoMedico").concat(rs.getString("crmMedico")).concat(rs.getString("ufMedico"));
                                if (tipoRelatorio == TIPO_MEDICO) {
                                    quantidadeTotalRequisicoesPorMedico = quantidadeRequisicoesPorMedico(st2, bufWhere.toString(), rs.getString("conselhoMedico"),
                                            rs.getString("crmMedico"), rs.getString("ufMedico"), null, rs.getString("codigoExame"), rs.getString("codigoMaterialColeta"), campoData, getFiltroCombo(FILTRO_AGRUPAMENTO).equals(agrupamento[0]), true, situacoes, setores, destinos, coletas);
                                }
                            }
                            o[i] = quantidadeTotalRequisicoesPorMedico;
                        } else if (campos[i].equals("quantidadeGeralRequisicoes")) {
                            // Overall total for the same filters with no payer and no exam or
                            // material limit. It is not cached, so this query runs once per row.
                            int quantidadeGeralRequisicoes = quantidadeRequisicoesPorConvenio(st2, bufWhere.toString(), null,
                                    rs.getString("codigoExame"), rs.getString("codigoMaterialColeta"), campoData, getFiltroCombo(FILTRO_AGRUPAMENTO).equals(agrupamento[0]), true, situacoes, setores, destinos, coletas);
                            o[i] = quantidadeGeralRequisicoes;
                        } else if (!getFiltroCombo(FILTRO_AGRUPAMENTO).equals(agrupamento[2]) && campos[i].equals("codigoAMB")) {
                            o[i] = ExameUtil.getCodigoAMB(rs.getString("codigoFilial"), rs.getString("codigoExame"), rs.getInt("codigoMaterialColeta"),
                                    rs.getInt("codigoConvenio"),
                                    ParametrosGerais.getPrecoMetodologia() ? Integer.valueOf(rs.getInt("codigoMetodologia")) : null
                            );
                        } else if (campos[i].equals("valorExame")) {
                            // Average value per counted unit: the summed value divided by
                            // quantidadeExames, rounded HALF_UP. Adding to a scale-2 zero gives
                            // the sum at least two decimals, and divide keeps that scale. Example:
                            // 100.00 over 3 gives 33.33.
                            BigDecimal valorExame = new BigDecimal(0).setScale(2, RoundingMode.HALF_UP);
                            o[i] = valorExame.add(rs.getBigDecimal("valorExame")).divide(rs.getBigDecimal("quantidadeExames"), RoundingMode.HALF_UP);
                        } else {
                            // Reads the column whose alias equals the name. Every other name in
                            // campos must be a select alias, since findColumn throws SQLException
                            // for an unknown label and the run then ends in the catch.
                            o[i] = rs.findColumn(campos[i]) > -1 ? rs.getObject(campos[i]) : "";
                        }
                    }
                    modelo.addLine(o);
                } while (rs.next());
                // Reuses the builder to load the report layout XML, keyed by this report type's
                // access module code.
                buf.delete(0, buf.length());
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                buf.append(getModuloAcesso(tipoRelatorio));
                rs = Conexao.executeQuery(st, buf.toString());
                if (rs.next()) {
                    // Preview at half zoom inside panelCentro, printing to the printer named by
                    // the local "impressoraRelatorio" parameter.
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(0.5f);
                    // When the preview is closed the panel is cleared and the print button is
                    // re-enabled.
                    gerador.setAcaoFechar(new Runnable() {
                        @Override
                        public void run() {
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);
                        }
                    });
                    // Captions passed to the layout; each multi-choice filter becomes a
                    // comma-separated list of its selected codes.
                    Map<String, Object> var = new HashMap<String, Object>();
                    var.put("ordemRelatorio", getFiltroCombo(FILTRO_ORDEM));
                    var.put("filtroDataInicial", getFiltroData(FILTRO_DATA_INICIAL));
                    var.put("filtroDataFinal", getFiltroData(FILTRO_DATA_FINAL));
                    // The date type is shown in words rather than as the combo label.
                    var.put("filtroTipoData", getFiltroCombo(FILTRO_TIPO_DATA).equals(camposData[0]) ? "emissão da fatura" : getFiltroCombo(FILTRO_TIPO_DATA).equals(camposData[1]) ? "vencimento da fatura" : "requisição");
                    buf.delete(0, buf.length());
                    //Convenio
                    if (convenio != null) {
                        for (int i = 0; i < convenio.length; i++) {
                            buf.append(convenio[i]);
                            if (i < convenio.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put("filtroConvenio", buf.toString());
                    buf.delete(0, buf.length());
                    //Setor
                    if (setores != null) {
                        for (int i = 0; i < setores.length; i++) {
                            buf.append(setores[i]);
                            if (i < setores.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put("filtroSetor", buf.toString());
                    buf.delete(0, buf.length());
                    //Situacao
                    if (situacoes != null) {
                        for (int i = 0; i < situacoes.length; i++) {
                            buf.append(situacoes[i]);
                            if (i < situacoes.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put("filtroSituacao", buf.toString());
                    buf.delete(0, buf.length());
                    //Coletas
                    if (coletas != null) {
                        for (int i = 0; i < coletas.length; i++) {
                            buf.append(coletas[i]);
                            if (i < coletas.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put("filtroColeta", buf.toString());
                    buf.delete(0, buf.length());
                    //Destinos
                    if (destinos != null) {
                        for (int i = 0; i < destinos.length; i++) {
                            buf.append(destinos[i]);
                            if (i < destinos.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put("filtroDestino", buf.toString());
                    buf.delete(0, buf.length());
                    //Medicos
                    if (crm != null && uf != null) {
                        for (int i = 0; i < crm.length; i++) {
                            buf.append(crm[i]);
                            buf.append("(");
                            buf.append(uf[i]);
                            buf.append(")");
                            if (i < crm.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put("filtroMedico", buf.toString());
                    // Renders the stored layout with the filled grid and the caption map.
                    gerador.executar(rs.getString("rel_xml"), modelo, var);
                    panelCentro.revalidate();
                } else {
                    // No layout row for this report: nothing is shown and the button is
                    // re-enabled.
                    habilitaBotaoImprimir(true);
                }
            } else {
                // The query returned no rows, so the user gets a warning.
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
            }
            rs.close();
        } catch (Exception ex) {
            // Any failure, including SQL errors from the count helpers, is printed, shown to the
            // user, and the button is re-enabled.
            ex.printStackTrace();
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "RelatorioExamesFaturados");
            habilitaBotaoImprimir(true);
        }
        // Both statements are closed after the try/catch, on success and on failure.
        Conexao.fecharStatement(st);
        Conexao.fecharStatement(st2);
        System.gc();
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Counts distinct requisitions in faturarequisicao for the default branch, rebuilding the
     * cancel, date, situação, sector, destino and coleta conditions itself. A non-empty payer
     * limits the count to that payer; null or empty counts all payers. With totalConvenio false
     * the exam and material are also matched, on the child columns when filtrarAgrupado is true.
     * Returns 0 if no row comes back.
     */
    private int quantidadeRequisicoesPorConvenio(Statement st, String filtro,
            String convenio, String exame, String material, String campoData,
            boolean filtrarAgrupado, boolean totalConvenio, String[] situacoes,
            String[] setores, String[] destinos, String[] coletas) throws Exception {
        StringBuilder buf = new StringBuilder();
        buf.append("select count(distinct b.req_codigo) as quantidadeRequisicoes ");
        buf.append("from faturarequisicao b ");
        // Left joins keep invoice requisitions that have no matching exam row; the sector test
        // through c and es then applies only where such a row exists.
        buf.append("left join faturaexamerequisicao c on b.fil_codigo = c.fil_codigo and b.fil_kodigo = c.fil_kodigo and b.fat_codigo = c.fat_codigo and b.req_codigo = c.req_codigo ");
        // fat and req use the same aliases as the main query, so the caller's campoData expression
        // is valid here.
        buf.append("left join fatura fat on b.fil_codigo = fat.fil_codigo and b.fat_codigo = fat.fat_codigo ");
        buf.append("left join requisicao req on b.fil_kodigo = req.fil_codigo and b.req_codigo = req.req_codigo ");
        buf.append("left join materialcoleta m on c.fil_kodigo = m.fil_codigo and c.mco_codigo = m.mco_codigo ");
        buf.append("left join examesetor es on c.fil_kodigo = es.fil_codigo and c.exa_codigo = es.exa_codigo and es.ese_default = true ");
        buf.append("where b.fil_codigo = ");
        buf.append(Variaveis.filialPadrao);
        // Sem o filtro de estornadas, considera apenas faturas não canceladas.
        boolean filtrarEstornadas = getFiltroCheck(FILTRO_ESTORNADAS);
        if (filtrarEstornadas) {//usuario quer filtrar fatura estornadas.
            buf.append(" and fat.usr_codcancelamento is not null and fat.fat_datacancelamento is not null");
        } else {
            buf.append(" and fat.fat_datacancelamento is null ");
        }

        //Data inicial
        if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
            buf.append(" and ").append(campoData).append(" >= '");
            buf.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_INICIAL)));
            buf.append("'");
        }
        //Data final
        if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
            buf.append(" and ").append(campoData).append(" <= '");
            buf.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_FINAL)));
            buf.append("'");
        }
        //Situacao
        if (situacoes != null) {
            buf.append(" and req.sit_codigo in (");
            for (int i = 0; i < situacoes.length; i++) {
                buf.append(textoSQL(situacoes[i]));
                if (i < situacoes.length - 1) {
                    buf.append(", ");
                }
            }
            buf.append(")");
        }
        //Setores
        if (setores != null) {
            buf.append(" and es.set_codigo in (");
            for (int i = 0; i < setores.length; i++) {
                buf.append(textoSQL(setores[i]));
                if (i < setores.length - 1) {
                    buf.append(", ");
                }
            }
            buf.append(")");
        }
        //Destinos
        if (destinos != null) {
            buf.append(" and req.des_codigo in (");
            for (int i = 0; i < destinos.length; i++) {
                buf.append("'");
                buf.append(StringUtil.textoDB(destinos[i]));
                buf.append("'");
                if (i < destinos.length - 1) {
                    buf.append(", ");
                }
            }
            buf.append(")");
        }
        //Coletas
        if (coletas != null) {
            buf.append(" and req.col_codigo in (");
            for (int i = 0; i < coletas.length; i++) {
                buf.append("'");
                buf.append(StringUtil.textoDB(coletas[i]));
                buf.append("'");
                if (i < coletas.length - 1) {
                    buf.append(", ");
                }
            }
            buf.append(")");
        }
        //Convenio
        if (!Funcoes.textoVazio(convenio)) {
            buf.append(" and fat.con_codigo = ");
            buf.append(textoSQL(convenio));
        }
        // Totals skip the exam and material limits and count every requisition that matches the
        // remaining filters.
        if (!totalConvenio) {
            String colunaExame = "c.exa_codigo";
            String colunaMaterial = "c.mco_codigo";
            // In mode 0 the main row carries child codes, so the child columns are compared here.
            if (filtrarAgrupado) {
                colunaExame = "c.exa_codfilho";
                colunaMaterial = "c.mco_codfilho";
            }
            //exame
            if (!Funcoes.textoVazio(exame)) {
                buf.append(" and ").append(colunaExame).append(" = '");
                buf.append(StringUtil.textoDB(exame));
                buf.append("'");
            }
            //material
            if (!Funcoes.textoVazio(material)) {
                // The material code is quoted through textoSQL, just as the exam code is quoted
                // inline above.
                buf.append(" and ").append(colunaMaterial).append(" = ");
                buf.append(textoSQL(material));
            }
        }

        ResultSet rs = Conexao.executeQuery(st, buf.toString());
        int retorno = 0;
        // A count query returns one row, so 0 remains only if the query returns nothing.
        if (rs.next()) {
            retorno = rs.getInt("quantidadeRequisicoes");
        }
        return retorno;
    }

    /**
     * Same count as quantidadeRequisicoesPorConvenio, with an added physician restriction on the
     * requisition. The physician condition is applied when CRM and UF are both non-empty; conselho
     * is not checked before use. A null payer, as passed for the per-physician total, counts
     * across all payers. totalMedico true drops the exam and material limits.
     */
    private int quantidadeRequisicoesPorMedico(Statement st, String filtro,
            String conselho, String crm, String uf, String convenio,
            String exame, String material, String campoData, boolean filtrarAgrupado,
            boolean totalMedico, String[] situacoes,
            String[] setores, String[] destinos, String[] coletas) throws Exception {
        StringBuilder buf = new StringBuilder();
        buf.append("select count(distinct b.req_codigo) as quantidadeRequisicoes ");
        buf.append("from faturarequisicao b ");
        buf.append("left join faturaexamerequisicao c on b.fil_codigo = c.fil_codigo and b.fil_kodigo = c.fil_kodigo and b.fat_codigo = c.fat_codigo and b.req_codigo = c.req_codigo ");
        buf.append("left join fatura fat on b.fil_codigo = fat.fil_codigo and b.fat_codigo = fat.fat_codigo ");
        buf.append("left join requisicao req on b.fil_kodigo = req.fil_codigo and b.req_codigo = req.req_codigo ");
        buf.append("left join materialcoleta m on c.fil_kodigo = m.fil_codigo and c.mco_codigo = m.mco_codigo ");
        buf.append("left join examesetor es on c.fil_kodigo = es.fil_codigo and c.exa_codigo = es.exa_codigo and es.ese_default = true ");
        buf.append("where b.fil_codigo = ");
        buf.append(Variaveis.filialPadrao);
        // Sem o filtro de estornadas, considera apenas faturas não canceladas.
        if (getFiltroCheck(FILTRO_ESTORNADAS)) {//usuario quer filtrar fatura estornadas.
            buf.append(" and fat.usr_codcancelamento is not null and fat.fat_datacancelamento is not null");
        } else {
            buf.append(" and fat.fat_datacancelamento is null ");
        }
        //Data inicial
        if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
            buf.append(" and ").append(campoData).append(" >= '");
            buf.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_INICIAL)));
            buf.append("'");
        }
        //Data final
        if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
            buf.append(" and ").append(campoData).append(" <= '");
            buf.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_FINAL)));
            buf.append("'");
        }
        //Situacao
        if (situacoes != null) {
            buf.append(" and req.sit_codigo in (");
            for (int i = 0; i < situacoes.length; i++) {
                buf.append(textoSQL(situacoes[i]));
                if (i < situacoes.length - 1) {
                    buf.append(", ");
                }
            }
            buf.append(")");
        }
        //Setores
        if (setores != null) {
            buf.append(" and es.set_codigo in (");
            for (int i = 0; i < setores.length; i++) {
                buf.append(textoSQL(setores[i]));
                if (i < setores.length - 1) {
                    buf.append(", ");
                }
            }
            buf.append(")");
        }
        //Destinos
        if (destinos != null) {
            buf.append(" and req.des_codigo in (");
            for (int i = 0; i < destinos.length; i++) {
                buf.append("'");
                buf.append(StringUtil.textoDB(destinos[i]));
                buf.append("'");
                if (i < destinos.length - 1) {
                    buf.append(", ");
                }
            }
            buf.append(")");
        }
        //Coletas
        if (coletas != null) {
            buf.append(" and req.col_codigo in (");
            for (int i = 0; i < coletas.length; i++) {
                buf.append("'");
                buf.append(StringUtil.textoDB(coletas[i]));
                buf.append("'");
                if (i < coletas.length - 1) {
                    buf.append(", ");
                }
            }
            buf.append(")");
        }
        //Convenio
        if (!Funcoes.textoVazio(convenio)) {
            buf.append(" and fat.con_codigo = ");
            buf.append(textoSQL(convenio));
        }
        //Medico
        if (!Funcoes.textoVazio(crm) && !Funcoes.textoVazio(uf)) {
            buf.append(" and req.med_conselho = '").append(StringUtil.textoDB(conselho)).append("' ");
            buf.append(" and req.med_crm = '").append(StringUtil.textoDB(crm)).append("' ");
            buf.append(" and req.med_uf = '").append(StringUtil.textoDB(uf)).append("' ");
        }
        if (!totalMedico) {
            String colunaExame = "c.exa_codigo";
            String colunaMaterial = "c.mco_codigo";
            if (filtrarAgrupado) {
                colunaExame = "c.exa_codfilho";
                colunaMaterial = "c.mco_codfilho";
            }
            //exame
            if (!Funcoes.textoVazio(exame)) {
                buf.append(" and ").append(colunaExame).append(" = '");
                buf.append(StringUtil.textoDB(exame));
                buf.append("'");
            }
            //material
            if (!Funcoes.textoVazio(material)) {
                buf.append(" and ").append(colunaMaterial).append(" = ");
                buf.append(textoSQL(material));
            }
        }
        ResultSet rs = Conexao.executeQuery(st, buf.toString());
        int retorno = 0;
        if (rs.next()) {
            retorno = rs.getInt("quantidadeRequisicoes");
        }
        return retorno;
    }

    /**
     * Wraps the StringUtil.textoDB result of the value in single quotes so it can be used as an
     * SQL string literal.
     */
    private static String textoSQL(String valor) {
        return "'" + StringUtil.textoDB(valor) + "'";
    }

    /**
     * Access module code for the report type; TIPO_CONVENIO gets one fixed code and any other
     * value gets the per-physician code. The same number selects the layout row in
     * relatoriosistema.
     */
    public static long getModuloAcesso(int tipoRelatorio) {
        if (tipoRelatorio == TIPO_CONVENIO) {
            return Long.parseLong("0870100200");
        }
        return Long.parseLong("0870100300");
    }

    /**
     * Configuration module code, picked by report type in the same way as getModuloAcesso.
     */
    private long getModuloConfigurar(int tipoRelatorio) {
        if (tipoRelatorio == TIPO_CONVENIO) {
            return Long.parseLong("0870100201");
        }
        return Long.parseLong("0870100301");
    }
}
