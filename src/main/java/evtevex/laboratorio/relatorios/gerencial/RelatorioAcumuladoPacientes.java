/*
 * Builds and previews a per-plan summary report of exam prices, costs and counts. The constructor
 * sets the static column list `campos`, places the filter widgets and registers the instance as
 * its own print listener. `imprimirPressionado` turns the chosen filters into one grouped SQL
 * query over exam rows, with one row per plan (`convenios`) code and name. For each result row it
 * also runs two count queries, for distinct requisitions and distinct patients, using the same
 * filters. It then adds branch header data, loads the report layout stored under
 * `getModuloAcesso()` and hands the grid model and a parameter map keyed by the filter names to
 * `Gerador` for a preview. The constructor must have run before printing, because `campos` drives
 * both the grid columns and which result columns are read.
 */
package evtevex.laboratorio.relatorios.gerencial;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.laboratorio.relatorios.util.RelatorioUtil;
import evtevex.relatorio.Gerador;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.Cursor;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

/**
 * Extends the standard report form and listens to its own print button, so all query work starts
 * in `imprimirPressionado`.
 */
public class RelatorioAcumuladoPacientes extends FrmRelPadrao implements ImprimirRelatorioListener
{
    /**
     * Labels for the sort combo, with index 0 as the default. `imprimirPressionado` compares the
     * selected text with `ordem[1]` and `ordem[2]` to choose the ORDER BY column, and any other
     * value sorts by plan code, so renaming or reordering entries changes the sort.
     */
    private final String[] ordem = new String[] {"Código", "Razão Social", "Fantasia"};

    /**
     * Nomes dos filtros colocados na tela pelos metodos adicionaFiltro,
     * usados tambem para ler os valores selecionados
     *
     */

    private final String FILTRO_FILIAL = "filtroFilial";
    /**
     * Most of these names are also used as keys of the parameter map given to `Gerador`, so
     * renaming one also renames the parameter the report layout receives.
     */
    private final String FILTRO_CONVENIO = "filtroConvenio";
    private final String FILTRO_MEDICO = "filtroMedico";
    private final String FILTRO_COLETA = "filtroColeta";
    private final String FILTRO_DESTINO = "filtroDestino";
    private final String FILTRO_GRUPO = "filtroGrupo";
    private final String FILTRO_SETOR = "filtroSetor";
    private final String FILTRO_DATA_INICIAL = "filtroDataInicial";
    private final String FILTRO_DATA_FINAL = "filtroDataFinal";
    /**
     * Key of the sort combo, also passed to the report as the chosen sort label.
     */
    private final String FILTRO_ORDEM = "ordemRelatorio";
    /**
     * Read only by `quantidadeRequisicoes`. It changes the requisition count and is not passed to
     * the report parameters.
     */
    private final String IGNORAR_MULTIGUIA = "ignorarMultiguias";

    /**
     * Column names shared by the grid model, the SQL aliases and the report configurator. The
     * field is static and each constructor call reassigns it with the same contents. An entry is
     * filled from a result row only when a column of that exact name exists there.
     */
    protected static String[] campos;

    public RelatorioAcumuladoPacientes()
    {
        // The order of this array fixes the column order of the grid model. Each plan-related name
        // matches an alias in the main SELECT, and two of them are replaced by sub-query counts.
        RelatorioAcumuladoPacientes.campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[]
        {
            "codigoConvenio", "razaoSocialConvenio", "fantasiaConvenio", "valorExame",
            "valorMaterial", "valorCH",  "valorTotalExame", "valorLiquidoExames", "quantidadePacientes",
            "quantidadeRequisicoes", "quantidadeExames", "valorCHOriginal", "valorCustoSimplesExameHistorico", "valorCustoSimplesExameAtual"
        });

        montaBarraDescricao(   "Relatório acumulado de paciente/convênio", "Listagem de quantidade de pacientes atendidos no período por convênio",
                               "relatorios/rel_acumulado_paciente_convenio.jpg");
        adicionaRelatorioListener(this);

        // The branch lookup lists rows of `filiais_postocoleta` with no restriction. Every other
        // lookup below is limited to `Variaveis.filialPadrao`.
        adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1, new String[]{"fil_codigo", "fil_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_CONVENIO, "Convênio", "convenios", "fil_codigo = "+Variaveis.filialPadrao, 1, new String[]{"con_codigo", "con_fantasia"}, new String[]{"Código", "Fantasia"}, new int[]{70, 0});
        // The doctor filter shows four columns. `imprimirPressionado` reads selection columns 0, 1
        // and 2 as three parallel arrays: council, registration number and state.
        adicionaItemFiltroAvancado(FILTRO_MEDICO, "Médico", "medico", "fil_codigo = "+Variaveis.filialPadrao, 4, new String[] {"med_conselho", "med_crm", "med_uf", "med_nome"}, new String[] {"Conselho","Número","UF","Nome"}, new int[] {30, 70, 20, 0}, false, new int[] {0, 1, 2});
        adicionaItemFiltro(FILTRO_COLETA, "Coleta", "coletas", "fil_codigo = "+Variaveis.filialPadrao, 1, new String[]{"col_codigo", "col_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_DESTINO, "Destino", "destino", "fil_codigo = "+Variaveis.filialPadrao, 1, new String[]{"des_codigo", "des_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_GRUPO, "Grupo", "grupo", "fil_codigo = "+Variaveis.filialPadrao, 1, new String[]{"grp_codigo", "grp_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_SETOR, "Setor", "setores", "fil_codigo = "+Variaveis.filialPadrao, 1, new String[]{"set_codigo", "set_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        // A date filter only adds a condition when `Funcoes.verificaData` accepts it, so leaving a
        // date empty leaves that end of the period open.
        adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
        adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");
        adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);
        // Unchecked by default. When checked, the requisition count skips requisitions found in
        // `requisicaorequisicao`.
        adicionaFiltroCheck(IGNORAR_MULTIGUIA, "Ignorar multiguias", false);

        // `getModuloAcesso()` is also the `rel_codigo` used later to fetch the report layout XML.
        setModuloConfigurar(getModuloConfigurar());
        setModuloAcesso(getModuloAcesso());
        // Exposes the same column names to the report configurator, so layout fields must use
        // these names.
        setCamposConfigurador(RelatorioAcumuladoPacientes.campos);
    }

    /**
     * Builds the query, fills the grid and opens the preview. Every path that does not open a
     * preview re-enables the print button itself, and an opened preview re-enables it on close.
     */
    @Override
    public void imprimirPressionado()
    {
        // The cursor is reset after the try/catch, so it is restored after success and after any
        // caught exception.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // `st` runs the main query and is reused for branch data and layout lookup only after that
        // result is fully read. The per-row sub-queries go to `st2`, because running another query
        // on `st` would close the result set still being iterated (JDBC closes a statement's
        // current ResultSet when it executes again).
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        ResultSet rs;

        try
        {
            StringBuilder buf = new StringBuilder();

            // One output row per plan, with branch columns when zero or one branch is selected.
            // `count` counts exam rows, not distinct exams.
            buf.append("select count(a.exa_codigo) as quantidadeExames, ");
            // Gross price per exam row from the database function, with flags true/false/false.
            // The decimal places, the rounding mode ordinal and the methodology flag from
            // `ParametrosGerais` are written into the SQL text as literals.
            buf.append("sum(calculaprecototalexamerequisicao(b.fil_codigo, b.con_codigo, b.req_codigo, a.exa_codigo, a.mco_codigo, true, false, false, a.exr_vlrchexame, a.exr_vlrch, a.exr_valorporte, a.exr_valorcusto, a.exr_valoruco, a.exr_vlrbalcaoconvenio, a.exr_datafatura IS NOT NULL OR a.usr_codfatura IS NOT NULL, a.exr_vlrmaterial, a.exr_vlrbalcaoconvenio, d.con_precosdiferenciados, d.con_reajuste, d.con_cobrmaterial, d.con_percpgtomaterial, d.con_percpgto, d.con_tpcalcfatu, d.con_tpcalcch, d.con_perguntarpercbalcao, d.con_acrescimo, d.con_bonus, d.tpe_codigo, d.con_acrescimoporte, d.con_acrescimouco, d.con_descontoporte, d.con_descontouco, d.con_valorch, " + ParametrosGerais.getCasasPrecoExame() + ", " + ParametrosGerais.getArredondamentoPrecoExame().ordinal() + ", " + (ParametrosGerais.getPrecoMetodologia() ? "true" : "false") + ", a.met_codigo)) as valorExame, ");
            // Net value: each exam's price is multiplied by (100 - (req_desconto -
            // req_acrescimo))/100 and rounded to the configured places before summing. Example:
            // price 50 with desconto 10 and acrescimo 0 gives 45. With desconto 5 and acrescimo 8
            // the factor is 103/100, giving 51.5. Because rounding is per exam, the sum can differ
            // from rounding the total once.
            buf.append("sum(round(calculaprecototalexamerequisicao(b.fil_codigo, b.con_codigo, b.req_codigo, a.exa_codigo, a.mco_codigo, true, false, false, a.exr_vlrchexame, a.exr_vlrch, a.exr_valorporte, a.exr_valorcusto, a.exr_valoruco, a.exr_vlrbalcaoconvenio, a.exr_datafatura IS NOT NULL OR a.usr_codfatura IS NOT NULL, a.exr_vlrmaterial, a.exr_vlrbalcaoconvenio, d.con_precosdiferenciados, d.con_reajuste, d.con_cobrmaterial, d.con_percpgtomaterial, d.con_percpgto, d.con_tpcalcfatu, d.con_tpcalcch, d.con_perguntarpercbalcao, d.con_acrescimo, d.con_bonus, d.tpe_codigo, d.con_acrescimoporte, d.con_acrescimouco, d.con_descontoporte, d.con_descontouco, d.con_valorch, "  + ParametrosGerais.getCasasPrecoExame() + ", " + ParametrosGerais.getArredondamentoPrecoExame().ordinal() + ", " + (ParametrosGerais.getPrecoMetodologia() ? "true" : "false") + ", a.met_codigo) * ((100 - (b.req_desconto - b.req_acrescimo))/100), " + ParametrosGerais.getCasasPrecoExame() + ")) as valorLiquidoExames, ");
            // Same call as `valorExame` except that the eighth argument is true.
            buf.append("sum(calculaprecototalexamerequisicao(b.fil_codigo, b.con_codigo, b.req_codigo, a.exa_codigo, a.mco_codigo, true, false, true, a.exr_vlrchexame, a.exr_vlrch, a.exr_valorporte, a.exr_valorcusto, a.exr_valoruco, a.exr_vlrbalcaoconvenio, a.exr_datafatura IS NOT NULL OR a.usr_codfatura IS NOT NULL, a.exr_vlrmaterial, a.exr_vlrbalcaoconvenio, d.con_precosdiferenciados, d.con_reajuste, d.con_cobrmaterial, d.con_percpgtomaterial, d.con_percpgto, d.con_tpcalcfatu, d.con_tpcalcch, d.con_perguntarpercbalcao, d.con_acrescimo, d.con_bonus, d.tpe_codigo, d.con_acrescimoporte, d.con_acrescimouco, d.con_descontoporte, d.con_descontouco, d.con_valorch, " + ParametrosGerais.getCasasPrecoExame() + ", " + ParametrosGerais.getArredondamentoPrecoExame().ordinal() + ", " + (ParametrosGerais.getPrecoMetodologia() ? "true" : "false") + ", a.met_codigo)) as valorTotalExame, ");

            buf.append("sum(a.exr_vlrmaterial) as valorMaterial, ");
            buf.append("sum(a.exr_vlrchexame) as valorCHOriginal, ");
            buf.append("sum(calculachexamerequisicao(b.fil_codigo, b.con_codigo, b.req_codigo, a.exa_codigo, a.mco_codigo)) as valorCH, ");
            // The historical cost is the value stored on the exam row. The current cost comes from
            // the `examematcoleta` join for the exam and material now, so the two can differ.
            buf.append("sum(a.exr_custosimples) AS valorCustoSimplesExameHistorico, ");
            buf.append("sum(examatcol.emc_custosimples) AS valorCustoSimplesExameAtual, ");
            buf.append("d.con_fantasia as fantasiaConvenio, ");
            buf.append("d.con_codigo as codigoConvenio, ");
            buf.append("d.con_razao as razaoSocialConvenio, ");
            // Both counts are selected as the constant 0 only so their column names exist in the
            // result. The row loop replaces them with the results of the two sub-queries.
            buf.append("0 as quantidadeRequisicoes, ");
            buf.append("0 as quantidadePacientes ");

            // Branch columns are selected only when zero or one branch is chosen. The same test
            // also gates the branch joins and the branch GROUP BY columns. All three must change
            // together, or the SQL will reference a missing alias or an ungrouped column.
            if(getSelecionadosFiltro(FILTRO_FILIAL, 0) == null || getSelecionadosFiltro(FILTRO_FILIAL, 0).length <= 1)
                buf.append(",").append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");

            // The base rows are exam-in-requisition rows joined to their requisition. The left
            // joins keep exams that lack a match, but the group and sector conditions in the WHERE
            // clause only keep rows whose join found a match.
            buf.append("from examerequisicao a ");
            buf.append("join requisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
            buf.append("left join exames c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo ");
            buf.append("left join examematcoleta examatcol on c.fil_codigo = examatcol.fil_codigo and c.exa_codigo = examatcol.exa_codigo and a.mco_codigo = examatcol.mco_codigo ");
            buf.append("left join convenios d on a.fil_codigo = d.fil_codigo and b.con_codigo = d.con_codigo ");
            // Only each exam's default sector (`ese_default = true`) is joined, so the sector
            // filter tests one sector per exam.
            buf.append("left join examesetor e on a.fil_codigo = e.fil_codigo and a.exa_codigo = e.exa_codigo and e.ese_default = true ");
            buf.append("left join examematgrupo g on a.fil_codigo = g.fil_codigo and a.exa_codigo = g.exa_codigo and a.mco_codigo = g.mco_codigo ");
            buf.append("left join setores f on e.fil_codigo = f.fil_codigo and e.set_codigo = f.set_codigo ");

            if(getSelecionadosFiltro(FILTRO_FILIAL, 0) == null || getSelecionadosFiltro(FILTRO_FILIAL, 0).length <= 1)
                buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");

            // The WHERE clause is built in its own buffer so it can be appended to `buf` and its
            // text passed to the sub-queries.
            StringBuilder bufWhere = new StringBuilder();
            String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);

            // No branch selected means the default branch. This same array is passed to both count
            // methods, so they always receive a non-null branch list.
            if(filiais == null)
                filiais = new String[] {Variaveis.filialPadrao};

            bufWhere.append(" where a.fil_codigo in (");

            // Joins codes with ", ", for example {"1", "3"} becomes "in (1, 3)". Branch, plan and
            // sector codes are written unquoted, while group, collection, destination and doctor
            // values are quoted and passed through `literal`.
            for(int i = 0; i < filiais.length; i++)
            {
                bufWhere.append(filiais[i]);

                if(i < filiais.length - 1)
                    bufWhere.append(", ");
            }

            bufWhere.append(") ");

            // A null selection leaves all plans included.
            String[] convenio = getSelecionadosFiltro(FILTRO_CONVENIO, 0);

            if(convenio != null)
            {
                bufWhere.append(" and b.con_codigo in (");

                for(int i = 0; i < convenio.length; i++)
                {
                    bufWhere.append(convenio[i]);

                    if(i < convenio.length - 1)
                        bufWhere.append(", ");
                }

                bufWhere.append(")");
            }

            // Index i of the three arrays describes the same doctor, so the arrays must have the
            // same length and order.
            String[] conselho = getSelecionadosFiltroAvancado(FILTRO_MEDICO, 0);
            String[] medico = getSelecionadosFiltroAvancado(FILTRO_MEDICO, 1);
            String[] medicoUf = getSelecionadosFiltroAvancado(FILTRO_MEDICO, 2);

            // When more doctors are selected than `getQuantidadeMaximoFiltroAvancado()` allows, no
            // doctor condition is added at all. For example, with a maximum of 50 and 60 selected,
            // all doctors are included.
            if(medico != null && medico.length <= ParametrosGerais.getQuantidadeMaximoFiltroAvancado())
            {
                // Each doctor becomes one (council AND number AND state) group, and the groups are
                // OR-ed, for example ((… 'SP') or (… 'RJ')).
                bufWhere.append(" and (");

                for(int i = 0; i < medico.length; i++)
                {
                    bufWhere.append("(b.med_conselho = '");
                    bufWhere.append(literal(conselho[i]));
                    bufWhere.append("' and b.med_crm = '");
                    bufWhere.append(literal(medico[i]));
                    bufWhere.append("' and b.med_uf = '");
                    bufWhere.append(literal(medicoUf[i]));
                    bufWhere.append("') ");

                    if(i < medico.length - 1)
                        bufWhere.append(" or ");
                }

                bufWhere.append(") ");
            }

            // Group codes are matched through the `examematgrupo` join on exam and collection
            // material.
            String[] grupos = getSelecionadosFiltro(FILTRO_GRUPO, 0);

            if(grupos != null)
            {
                bufWhere.append(" and g.grp_codigo in (");

                for(int i = 0; i < grupos.length; i++)
                {
                    bufWhere.append("'");
                    bufWhere.append(literal(grupos[i]));
                    bufWhere.append("'");

                    if(i < grupos.length - 1)
                        bufWhere.append(", ");
                }

                bufWhere.append(")");
            }

            String[] setor = getSelecionadosFiltro(FILTRO_SETOR, 0);

            if(setor != null)
            {
                bufWhere.append(" and e.set_codigo in (");

                for(int i = 0; i < setor.length; i++)
                {
                    bufWhere.append(setor[i]);

                    if(i < setor.length - 1)
                        bufWhere.append(", ");
                }

                bufWhere.append(")");
            }

            String[] coletas = getSelecionadosFiltro(FILTRO_COLETA, 0);

            if(coletas != null)
            {
                bufWhere.append(" and b.col_codigo in (");

                for(int i = 0; i < coletas.length; i++)
                {
                    bufWhere.append("'");
                    bufWhere.append(literal(coletas[i]));
                    bufWhere.append("'");

                    if(i < coletas.length - 1)
                        bufWhere.append(", ");
                }

                bufWhere.append(")");
            }

            String[] destinos = getSelecionadosFiltro(FILTRO_DESTINO, 0);

            if(destinos != null)
            {
                bufWhere.append(" and b.des_codigo in (");

                for(int i = 0; i < destinos.length; i++)
                {
                    bufWhere.append("'");
                    bufWhere.append(literal(destinos[i]));
                    bufWhere.append("'");

                    if(i < destinos.length - 1)
                        bufWhere.append(", ");
                }

                bufWhere.append(")");
            }

            // Dates are written as 'MM/dd/yyyy' string literals and left for the database to
            // convert. Both bounds are inclusive comparisons on `req_data`.
            if(Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL)))
            {
                bufWhere.append(" and b.req_data >= '");
                bufWhere.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_INICIAL)));
                bufWhere.append("'");
            }

            if(Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL)))
            {
                bufWhere.append(" and b.req_data <= '");
                bufWhere.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_FINAL)));
                bufWhere.append("'");
            }

            // Deleted requisitions and deleted exam rows are always excluded, whatever the
            // filters.
            bufWhere.append(" and b.req_excluida = false and a.exr_excluido = false ");

            buf.append(bufWhere.toString());

            buf.append(" group by ");

            if(getSelecionadosFiltro(FILTRO_FILIAL, 0) == null || getSelecionadosFiltro(FILTRO_FILIAL, 0).length <= 1)
            {
                buf.append("filial.fil_codigo, ");
                buf.append("filial.fil_descricao, filial.fil_cnpj, filial.fil_endereco, ");
                buf.append("filial.fil_complemento, filial.fil_cep, filial.fil_fone, ");
                buf.append("filial.fil_fax, filial.fil_razaosocial, cidadefilial.cid_codigo, ");
                buf.append("cidadefilial.cid_nome, cidadefilial.cid_uf, bairrofilial.bai_codigo, ");
                buf.append("bairrofilial.bai_descricao, filial.fil_cnes, ");
            }

            // The plan columns are always grouped, so with several branches selected, rows for the
            // same plan code and names add up across branches.
            buf.append("d.con_fantasia, d.con_codigo, d.con_razao ");

            buf.append(" order by ");

            // Example: selecting "Fantasia" sorts by `d.con_fantasia`. "Código", or any text not
            // equal to the other two labels, sorts by `d.con_codigo`.
            if(getFiltroCombo(FILTRO_ORDEM).equals(ordem[1]))
                buf.append("d.con_razao");
            else
                if(getFiltroCombo(FILTRO_ORDEM).equals(ordem[2]))
                    buf.append("d.con_fantasia");
                else
                    buf.append("d.con_codigo ");

            rs = Conexao.executeQuery(st, buf.toString());

            // The first `next()` both checks for data and positions on the first row, which is why
            // the loop below is do-while.
            if(rs.next())
            {
                ModeloGridTable modelo = new ModeloGridTable(RelatorioAcumuladoPacientes.campos);
                Object[] o;

                do
                {
                    // Each row gets a new array sized to `campos`. Names with no matching result
                    // column, such as branch fields when several branches are selected, stay null
                    // here.
                    o = new Object[RelatorioAcumuladoPacientes.campos.length];

                    for(int i = 0; i < RelatorioAcumuladoPacientes.campos.length; i++)
                    {
                        // `possuiColuna` returns a negative value when the column is absent. Only
                        // present columns are read or replaced.
                        if(RelatorioUtil.possuiColuna(rs, RelatorioAcumuladoPacientes.campos[i]) >= 0)
                        {
                            // Runs two extra queries per plan row on `st2`, both filtered by the
                            // `codigoConvenio` of the current row, so the number of round trips
                            // grows with the number of plans.
                            if(RelatorioAcumuladoPacientes.campos[i].equals("quantidadeRequisicoes"))
                                o[i] = this.quantidadeRequisicoes(st2, bufWhere.toString(), rs.getString("codigoConvenio"), filiais, coletas, destinos, conselho, medico, medicoUf, setor);
                            else
                                if(RelatorioAcumuladoPacientes.campos[i].equals("quantidadePacientes"))
                                    o[i] = this.quantidadePacientes(st2, filiais, bufWhere.toString(), rs.getString("codigoConvenio"), conselho, medico, medicoUf, coletas, destinos, setor);
                            else
                                o[i] = rs.getObject(RelatorioAcumuladoPacientes.campos[i]);
                        }
                    }

                    modelo.addLine(o);
                }
                while(rs.next());

                // pegar informações da filial a ser impressa
                String codigoFilial = Variaveis.filialPadrao;
                // The header uses the chosen branch only when exactly one is selected. With none
                // or several, it uses the default branch.
                if (getSelecionadosFiltro(FILTRO_FILIAL, 0) != null && getSelecionadosFiltro(FILTRO_FILIAL, 0).length == 1)
                    codigoFilial = getSelecionadosFiltro(FILTRO_FILIAL, 0)[0];

                // Reusing `st` is possible here because the main result has been fully read.
                // Running this query closes that result set.
                final Registro regFilial = RelatorioUtil.pegaDadosFilial(st, codigoFilial);

                RelatorioUtil.preencheDadosFilial(regFilial, modelo);

                // `buf` is cleared and reused for the layout lookup, which reads the XML stored
                // under this form's access module code.
                buf.delete(0, buf.length());
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                buf.append(getModuloAcesso());
                rs = Conexao.executeQuery(st, buf.toString());

                // Without a layout row, the button is re-enabled and nothing is shown, with no
                // message.
                if(rs.next())
                {
                    // Adiciona a impressora na classe de impressão
                    final Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    // The preview opens inside `panelCentro` at half zoom.
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(0.5f);
                    // Closing the preview empties the panel and re-enables printing, because in
                    // this path the method returns with the button still disabled.
                    gerador.setAcaoFechar(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);
                        }
                    });

                    // Parameters for the report, keyed by the filter names. Each multi-value
                    // filter is turned into a comma-separated text, and an empty string means
                    // nothing was selected.
                    final Map<String, Object> var = new HashMap<String, Object>();

                    var.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
                    var.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
                    var.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));

                    buf.delete(0, buf.length());

                    // `filiais` was already replaced by the default branch when empty, so this
                    // text always lists at least one branch.
                    if(filiais != null)
                    {
                        for(int i = 0; i < filiais.length; i++)
                        {
                            buf.append(filiais[i]);

                            if(i < filiais.length - 1)
                                buf.append(", ");
                        }
                    }

                    var.put(FILTRO_FILIAL, buf.toString());
                    buf.delete(0, buf.length());

                    if(convenio != null)
                    {
                        for(int i = 0; i < convenio.length; i++)
                        {
                            buf.append(convenio[i]);

                            if(i < convenio.length - 1)
                                buf.append(", ");
                        }
                    }

                    var.put(FILTRO_CONVENIO, buf.toString());
                    buf.delete(0, buf.length());

                    // Each doctor is written as "council: number (state)", for example "CRM: 1234
                    // (SP)", with entries separated by commas.
                    if(medico != null)
                    {
                        for(int i = 0; i < medico.length; i++)
                        {
                            buf.append(conselho[i]);
                            buf.append(": ");
                            buf.append(medico[i]);
                            buf.append(" (");
                            buf.append(medicoUf[i]);
                            buf.append(")");

                            if(i < medico.length - 1)
                                buf.append(", ");
                        }
                    }

                    var.put(FILTRO_MEDICO, buf.toString());
                    buf.delete(0, buf.length());

                    if(grupos != null)
                    {
                        for(int i = 0; i < grupos.length; i++)
                        {
                            buf.append(grupos[i]);

                            if(i < grupos.length - 1)
                                buf.append(", ");
                        }
                    }

                    var.put(FILTRO_GRUPO, buf.toString());
                    buf.delete(0, buf.length());

                    if(setor != null)
                    {
                        for(int i = 0; i < setor.length; i++)
                        {
                            buf.append(setor[i]);
                            if(i < setor.length - 1)
                                buf.append(", ");
                        }
                    }

                    var.put(FILTRO_SETOR, buf.toString());
                    buf.delete(0, buf.length());

                    if(coletas != null)
                    {
                        for(int i = 0; i < coletas.length; i++)
                        {
                            buf.append(coletas[i]);

                            if(i < coletas.length - 1)
                                buf.append(", ");
                        }
                    }

                    var.put(FILTRO_COLETA, buf.toString());
                    buf.delete(0, buf.length());

                    if(destinos != null)
                    {
                        for(int i = 0; i < destinos.length; i++)
                        {
                            buf.append(destinos[i]);

                            if(i < destinos.length - 1)
                                buf.append(", ");
                        }
                    }

                    var.put(FILTRO_DESTINO, buf.toString());

                    // Renders the stored XML layout with the filled grid model and the parameter
                    // map.
                    gerador.executar(rs.getString("rel_xml"), modelo, var);
                    panelCentro.revalidate();
                }
                else
                    habilitaBotaoImprimir(true);
            }
            else
            {
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
            }

            // Closes the last result set obtained, which is the layout lookup when data was found.
            rs.close();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(),"RelatorioAcumuladoPacientes");
            habilitaBotaoImprimir(true);
        }

        // Runs after both success and a caught exception, releasing both statements and restoring
        // the cursor.
        Conexao.fecharStatement(st);
        Conexao.fecharStatement(st2);
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Counts distinct requisitions of one plan with the same branch, date, collection,
     * destination, doctor, sector and group filters as the main query. Dates, groups and the
     * multiguia check are read from the widgets again. A PreparedStatement is opened on `st`'s
     * connection and closed before returning. Only requisitions with at least one non-deleted exam
     * are counted.
     */
    private int quantidadeRequisicoes(Statement st, String filtro, String convenio, String[] filiais, String[] coletas, String[] destinos, String[] conselho, String[] medicosCrm, String[] medicosUf, String[] setores) throws Exception
    {
        StringBuilder buf = new StringBuilder();
        Boolean isIgnorarMultiguia =  getFiltroCheck(IGNORAR_MULTIGUIA);

        buf.append("select count(");
        buf.append("distinct ");
        buf.append(" b.req_codigo) as quantidadeRequisicoes ");
        buf.append("from requisicao b ");
        // The inner join to non-deleted exam rows drops requisitions with no remaining exams.
        // `distinct` keeps a requisition with several exams at a count of 1.
        buf.append("join examerequisicao c on b.fil_codigo = c.fil_codigo and b.req_codigo = c.req_codigo and c.exr_excluido = false ");
        // This left join works with the later "rr.req_codigo is null" condition to keep only
        // requisitions with no matching `requisicaorequisicao` row, so the two must be added or
        // left out together.
        if(isIgnorarMultiguia) buf.append("left join requisicaorequisicao rr on (b.fil_codigo = rr.fil_codigo and b.req_codigo = rr.req_kodigo) ");
        
        // The sector join is only added when sectors are filtered, because the WHERE clause only
        // refers to alias `d` in that case.
        if(setores != null)
            buf.append("join examesetor d on c.fil_codigo = d.fil_codigo and c.exa_codigo = d.exa_codigo and d.ese_default = true ");

        String[] grupos = getSelecionadosFiltro(FILTRO_GRUPO, 0);
        if(grupos != null)
            buf.append("join examematgrupo g on c.fil_codigo = g.fil_codigo and c.exa_codigo = g.exa_codigo and c.mco_codigo = g.mco_codigo ");

        buf.append(" WHERE b.fil_codigo IN (");
        // `filiais` must not be null. The caller always passes the array with the default-branch
        // fallback.
        for(int i = 0; i < filiais.length; i++)
        {
            buf.append(filiais[i]);

            if(i < filiais.length - 1)
                buf.append(", ");
        }
        buf.append(") ");
        
        if(isIgnorarMultiguia) buf.append(" AND rr.req_codigo is null ");

        if(Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL)))
        {
            buf.append(" and b.req_data >= '");
            buf.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_INICIAL)));
            buf.append("'");
        }

        if(Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL)))
        {
            buf.append(" and b.req_data <= '");
            buf.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_FINAL)));
            buf.append("'");
        }

        // An empty plan code adds no plan condition, so the count then covers every plan.
        if(!Funcoes.textoVazio(convenio))
        {
            buf.append(" and b.con_codigo = ");
            buf.append(convenio);
        }

        if(coletas != null)
        {
            buf.append(" and b.col_codigo in (");

            for(int i = 0; i < coletas.length; i++)
            {
                buf.append("'");
                buf.append(literal(coletas[i]));
                buf.append("'");

                if(i < coletas.length - 1)
                    buf.append(", ");
            }

            buf.append(")");
        }

        if(destinos != null)
        {
            buf.append(" and b.des_codigo in (");

            for(int i = 0; i < destinos.length; i++)
            {
                buf.append("'");
                buf.append(literal(destinos[i]));
                buf.append("'");

                if(i < destinos.length - 1)
                    buf.append(", ");
            }

            buf.append(")");
        }

        // The doctor condition is added only when all three parallel arrays are present and,
        // as in the main query, the configured maximum is not exceeded.
        if(conselho != null && medicosCrm != null && medicosUf != null && medicosCrm.length <= ParametrosGerais.getQuantidadeMaximoFiltroAvancado())
        {
            buf.append(" and (");

            for(int i = 0; i < medicosCrm.length; i++)
            {
                buf.append("(b.med_conselho = '");
                buf.append(literal(conselho[i]));
                buf.append("' and b.med_crm = '");
                buf.append(literal(medicosCrm[i]));
                buf.append("' and b.med_uf = '");
                buf.append(literal(medicosUf[i]));
                buf.append("') ");

                if(i < medicosCrm.length - 1)
                    buf.append(" or ");
            }

            buf.append(") ");
        }

        if(setores != null)
        {
            buf.append(" and d.set_codigo in (");
            for(int i = 0; i < setores.length; i++)
            {
                buf.append(setores[i]);

                if(i < setores.length - 1)
                    buf.append(", ");
            }

            buf.append(")");
        }

        // Group codes become "?" placeholders, one per code. They are bound by position in the
        // loop after `prepareStatement`, so the placeholder count and the binding order must match
        // `grupos`.
        if(grupos != null)
        {
            buf.append(" and g.grp_codigo in (");

            for(int i = 0; i < grupos.length; i++)
            {
                buf.append("?");

                if(i < grupos.length - 1)
                    buf.append(", ");
            }

            buf.append(")");
        }

        buf.append(" and b.req_excluida = false ");

        // Closing `ps` also closes its ResultSet, as JDBC specifies.
        PreparedStatement ps = st.getConnection().prepareStatement(buf.toString());
        for(int i = 0; grupos != null && i < grupos.length; i++)
            ps.setString(i + 1, grupos[i]);
        ResultSet rs = Conexao.executeQuery(ps);
        int retorno = 0;

        if(rs.next())
            retorno = rs.getInt("quantidadeRequisicoes");

        ps.close();
        return retorno;
    }

    /**
     * Counts distinct patient codes of one plan over the matching requisitions, so a patient with
     * several requisitions counts once. Unlike the requisition count, it has no group condition
     * and ignores the multiguia check. It joins exam rows only when sectors are filtered, so
     * without a sector filter the exam rows do not limit which requisitions count.
     */
    private int quantidadePacientes(Statement st, String[] filiais, String filtro, String convenio, String[] conselho, String[] medicosCRM, String[] medicosUF, String[] coletas, String[] destinos, String[] setores) throws Exception
    {
        StringBuilder buf = new StringBuilder();

        buf.append("select count(distinct b.pac_codigo) as quantidadePacientes ");
        buf.append("from requisicao b ");

        // Both joins are needed only for the sector condition, which references alias `d`.
        if(setores != null)
        {
            buf.append("join examerequisicao c on b.fil_codigo = c.fil_codigo and b.req_codigo = c.req_codigo and c.exr_excluido = false ");
            buf.append("join examesetor d on c.fil_codigo = d.fil_codigo and c.exa_codigo = d.exa_codigo and d.ese_default = true ");
        }

        buf.append("where b.fil_codigo IN (");
        for(int i = 0; i < filiais.length; i++)
        {
            buf.append(filiais[i]);

            if(i < filiais.length - 1)
                buf.append(", ");
        }
        buf.append(") ");

        if(Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL)))
        {
            buf.append(" and b.req_data >= '");
            buf.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_INICIAL)));
            buf.append("'");
        }

        if(Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL)))
        {
            buf.append(" and b.req_data <= '");
            buf.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_FINAL)));
            buf.append("'");
        }

        if(!Funcoes.textoVazio(convenio))
        {
            buf.append(" and b.con_codigo = ");
            buf.append(convenio);
        }

        if(coletas != null)
        {
            buf.append(" and b.col_codigo in (");

            for(int i = 0; i < coletas.length; i++)
            {
                buf.append("'");
                buf.append(literal(coletas[i]));
                buf.append("'");

                if(i < coletas.length - 1)
                    buf.append(", ");
            }

            buf.append(")");
        }

        if(destinos != null)
        {
            buf.append(" and b.des_codigo in (");

            for(int i = 0; i < destinos.length; i++)
            {
                buf.append("'");
                buf.append(literal(destinos[i]));
                buf.append("'");

                if(i < destinos.length - 1)
                    buf.append(", ");
            }

            buf.append(")");
        }

        // The doctor condition is added whenever medicosCRM is present and, as in the main query,
        // the configured maximum is not exceeded. conselho and medicosUF are read with the same
        // index.
        if(medicosCRM != null && medicosCRM.length <= ParametrosGerais.getQuantidadeMaximoFiltroAvancado())
        {
            buf.append(" and (");

            for(int i = 0; i < medicosCRM.length; i++)
            {
                buf.append("(b.med_conselho = '");
                buf.append(literal(conselho[i]));
                buf.append("' and b.med_crm = '");
                buf.append(literal(medicosCRM[i]));
                buf.append("' and b.med_uf = '");
                buf.append(literal(medicosUF[i]));
                buf.append("') ");

                if(i < medicosCRM.length - 1)
                    buf.append(" or ");
            }

            buf.append(") ");
        }

        if(setores != null)
        {
            buf.append(" and d.set_codigo in (");
            for(int i = 0; i < setores.length; i++)
            {
                buf.append(setores[i]);

                if(i < setores.length - 1)
                    buf.append(", ");
            }

            buf.append(")");
        }

        buf.append(" and b.req_excluida = false ");

        // The query runs on the `st2` passed by the caller. The next execution on that statement
        // closes this result set.
        ResultSet rs = Conexao.executeQuery(st, buf.toString());
        int retorno = 0;

        if(rs.next())
            retorno = rs.getInt("quantidadePacientes");

        return retorno;
    }

    /**
     * Doubles single quotes so a value stays inside its quoted SQL literal, for example O'Neil
     * becomes O''Neil. A null input returns null, which `StringBuilder.append` writes as the text
     * "null".
     */
    private static String literal(String valor)
    {
        return valor == null ? null : valor.replace("'", "''");
    }

    /**
     * Access module code. The constructor uses it for access control, and `imprimirPressionado`
     * uses it as the `rel_codigo` of the layout row. `Long.parseLong` drops the leading zero of
     * the string.
     */
    public static long getModuloAcesso()
    {
        return Long.parseLong("0880300300");
    }

    /**
     * Configuration module code, one more than the access module code.
     */
    private long getModuloConfigurar()
    {
        return Long.parseLong("0880300301");
    }
}
