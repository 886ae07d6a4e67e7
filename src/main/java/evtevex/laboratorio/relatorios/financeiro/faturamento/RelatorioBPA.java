/*
 * Builds the BPA (outpatient production) report from the exam billing rows of one invoice and
 * shows it in a preview inside the screen. Pressing print runs one of two SQL queries, chosen by
 * the AMB grouping check box. Each result row is copied into a ModeloGridTable whose columns
 * follow the static `campos` array. Some orderings are then applied in memory. The report layout
 * XML is loaded by the access module code, and the model and filter values are handed to
 * `Gerador`. In per-exam mode, each row also runs an extra count query on a second Statement and
 * looks up its AMB code through `ExameUtil`.
 */
package evtevex.laboratorio.relatorios.financeiro.faturamento;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.relatorio.Gerador;
import evtevex.util.ArraysUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Registers itself as its own print listener in the constructor, so the base screen calls
 * `imprimirPressionado` when the user asks to print.
 */
public class RelatorioBPA extends FrmRelPadrao implements ImprimirRelatorioListener
{
    /**
     * Labels of the order combo, which defaults to index 0. Index 1 changes the SQL ORDER BY to
     * the description. Indexes 2 to 4 re-sort the loaded model in memory. Index 0, and any label
     * not matched, keeps the SQL ordering by exam code.
     */
    private String[] ordem = { "Código", "Descrição", "Código AMB", "Qtde Exames", "Qtde Requisições" };
    /**
     * Filter keys are also reused as keys in the parameter map sent to the report, so the layout
     * can show the chosen invoice, ordering and grouping.
     */
    private final String FILTRO_FATURA = "filtroFatura";
    private final String FILTRO_ORDEM = "filtroOrdem";
    private final String AGRUPA_CODIGO_AMB = "filtroAgrupaCodAmb";
    /**
     * Static and reassigned by every constructor call. It fixes the model's column order. Each
     * name not handled specially must exist as a column alias in whichever query runs, because
     * values are read with `rs.getObject(campos[i])`.
     */
    public static String[] campos;

    public RelatorioBPA(){
        // Branch fields are placed first, then the report's own fields. The same array also feeds
        // the layout configurator through `setCamposConfigurador`.
        campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, 
            new String[]{"codigoConvenio", "razaoSocialConvenio", "fantasiaConvenio", "codigoMetodologia", 
                         "dataEmissaoFatura", "dataVencimentoFatura", "dataConferenciaFatura",
                         "dataInicialFatura", "dataFinalFatura",
                         "valorExame", "valorMaterial", "valorCH", 
                         "codigoExame", "descricaoExame", "codigoAMB", 
                         "codigoMaterialColetado","descricaoMaterialColetado","abreviaturaMaterialColetado", "quantidadeExames","quantidadeRequisicoes", "mensagemFatura"});
                         
        montaBarraDescricao("Relatório Boletim de Produção Ambulatorial",
                                "Listagem dos exames faturados no período para entrega de BPA", "relatorios/rel_bpa.jpg");
        adicionaRelatorioListener(this);
        // Adds the invoice filter with a search button. The search dialog returns the chosen
        // invoice as a Hashtable, and its `fat_codigo` value is written into the filter field.
        adicionaFiltroComPesquisa(FILTRO_FATURA, "Fatura", 8, new ActionListener() { // ActionListener da Pesquisa
            public void actionPerformed(ActionEvent e) {
                Hashtable hash = Pesquisas.fatura(getTopLevelAncestor());
                if (hash != null) {
                    String tmp = hash.get("fat_codigo").toString();
                    if (tmp != null)
                        setFiltroComPesquisa(FILTRO_FATURA, tmp);
                }
            }
        }, 1);
        // Starts on index 0, so the default ordering is by exam code.
        adicionaFiltroCombo(FILTRO_ORDEM, "Ordem", this.ordem, 0);
        // Unchecked by default, so the per-exam query is the default path.
        adicionaFiltroCheck(AGRUPA_CODIGO_AMB, " Agrupa por Código AMB", false);
        setModuloConfigurar(getModuloConfigurar());
        setModuloAcesso(getModuloAcesso());
        setCamposConfigurador(campos);
    }

    @Override public void imprimirPressionado()
    {
        // The invoice code is required because both queries and the requisition count are scoped
        // to a single invoice. The print button is re-enabled so the user can enter a code and try
        // again.
        if (Funcoes.textoVazio(getFiltroComPesquisa(FILTRO_FATURA))) {
            Funcoes.mensagem(this, "O código da fatura deve ser informado", Funcoes.MENSAGEM_ERRO);
            habilitaBotaoImprimir(true);
            return;
        }

        // Shows the wait cursor during the queries. It is restored at the end of the method,
        // whether the try block succeeds or fails.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        System.gc();

        // Two statements are needed. In JDBC, running a new query on a Statement closes its open
        // ResultSet, so the per-row requisition counts use `stRequisicoes` while the main result
        // is still being read from `st`.
        Statement st = Conexao.getStatement();
        Statement stRequisicoes = Conexao.getStatement();
        // Filled only in the per-exam branch; the grouped branch writes its WHERE clause straight
        // into `buf`.
        StringBuilder bufWhere = new StringBuilder();

        try {
            ModeloGridTable modelo = new ModeloGridTable(campos);
            ResultSet rs = null;
            StringBuilder buf = new StringBuilder();

            // Per-exam mode: one row for each combination of branch, health plan, invoice dates,
            // exam and collected material, plus methodology when that parameter is on.
            if (!agruparPorCodAmb()) {
                buf.append(" select count(a.exa_codigo) as quantidadeExames \t\t\t\t");
                buf.append("       ,sum(a.fer_total) as valorExame \t\t\t\t\t\t\t\t\t");
                buf.append("       ,sum(a.fer_totalch) as valorCH \t\t\t\t\t\t\t\t\t");
                buf.append("       ,sum(a.fer_totalmateriais) as valorMaterial \t\t\t");
                buf.append("       ,d.con_fantasia as fantasiaConvenio \t\t\t\t\t\t\t");
                buf.append("       ,d.con_codigo as codigoConvenio\t\t\t\t\t\t\t\t\t");
                buf.append("       ,d.con_razao as razaoSocialConvenio \t\t\t\t\t\t\t");
                buf.append("       ,fat.fat_dtinicio as dataInicialFatura \t\t\t\t\t");
                buf.append("       ,fat.fat_dtfim as dataFinalFatura \t\t\t\t\t\t\t\t");
                buf.append("       ,fat.fat_dtemis as dataEmissaoFatura \t\t\t\t\t\t");
                buf.append("       ,fat.fat_dtvenc as dataVencimentoFatura \t\t\t\t\t");
                buf.append("       ,fat.fat_dtconferencia as dataConferenciaFatura \t");
                buf.append("       ,c.exa_codigo as codigoExame \t\t\t\t\t\t\t\t\t\t");
                buf.append("       ,c.exa_descricao as descricaoExame \t\t\t\t\t\t\t");
                buf.append("       ,a.mco_codfilho as codigoMaterialColetado \t\t\t\t");
                buf.append("       ,m.mco_descricao as descricaoMaterialColetado \t\t");
                buf.append("       ,m.mco_abreviatura as abreviaturaMaterialColetado");
                // Placeholder column only. The real AMB code is looked up per row in Java while
                // the model is filled.
                buf.append("       ,'' as codigoAMB ");
                // Invoice messages are aggregated as a distinct comma-separated list because the
                // message column is not part of the GROUP BY.
                buf.append(" \t    ,array_to_string(Array_agg(DISTINCT fat.fat_mensagem), ', ') \t\t\t\t\tAS mensagemFatura ");
                // The methodology column must agree with the GROUP BY below. When the parameter is
                // off, NULL is selected instead, and `rs.getInt` returns 0 for it when the AMB
                // code is looked up.
                if (ParametrosGerais.getPrecoMetodologia())
                    buf.append("       ,exr.met_codigo as codigoMetodologia ");
                else
                    buf.append("       ,null as codigoMetodologia ");

                buf.append("       , ");
                // Branch, city and neighbourhood columns are aliased so they can be read by name
                // into the model.
                buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
                
                // Inner joins keep only billed exam rows that have both an invoice requisition and
                // an exam requisition. Exam and material names are resolved through the
                // `exa_codfilho` and `mco_codfilho` codes.
                buf.append("   \tfrom faturaexamerequisicao a ");
                buf.append("   \t\tjoin faturarequisicao b on a.fil_codigo = b.fil_codigo and a.fil_kodigo = b.fil_kodigo and a.fat_codigo = b.fat_codigo and a.req_codigo = b.req_codigo ");
                buf.append("   \t\tjoin examerequisicao exr on a.fil_kodigo = exr.fil_codigo and a.req_codigo = exr.req_codigo and a.exa_codigo = exr.exa_codigo and a.mco_codigo = exr.mco_codigo ");
                buf.append("  \t\tleft join fatura fat on b.fil_codigo = fat.fil_codigo and b.fat_codigo = fat.fat_codigo ");
                buf.append("  \t\tleft join exames c on a.fil_kodigo = c.fil_codigo and a.exa_codfilho = c.exa_codigo ");
                buf.append("   \t\tleft join convenios d on fat.fil_codigo = d.fil_codigo and fat.con_codigo = d.con_codigo ");
                buf.append("   \t\tleft join materialcoleta m on a.fil_kodigo = m.fil_codigo and a.mco_codfilho = m.mco_codigo ");
                buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo "); 
                buf.append("left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo ");
                buf.append("left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
                // Restricts to the default branch and to invoices with no cancellation date.
                // Because this tests a `fat` column in WHERE, rows with no matching invoice are
                // dropped even though `fatura` is left-joined.
                bufWhere.append("\t\twhere a.fil_codigo = ").append(Variaveis.filialPadrao).append(" and fat.fat_datacancelamento is null ");
                if (!Funcoes.textoVazio(getFiltroComPesquisa(FILTRO_FATURA))) {
                    bufWhere.append(" and fat.fat_codigo = '");
                    // Single quotes are doubled inside the SQL literal, so an entered code O'1
                    // becomes 'O''1'.
                    bufWhere.append(getFiltroComPesquisa(FILTRO_FATURA).replace("'", "''"));
                    bufWhere.append("'");
                }
                
                buf.append(bufWhere.toString());                
                // Every non-aggregated column of the SELECT must be listed here. The methodology
                // column is added only when it was selected.
                buf.append(" \tgroup by filial.fil_codigo, \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
                buf.append("\t\t\t\tfilial.fil_descricao, filial.fil_cnpj, filial.fil_endereco, \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
                buf.append("\t\t\t\tfilial.fil_complemento, filial.fil_cep, filial.fil_fone, \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
                buf.append("\t\t\t\tfilial.fil_fax, filial.fil_razaosocial, cidadefilial.cid_codigo, \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
                buf.append("\t\t\t\tcidadefilial.cid_nome, cidadefilial.cid_uf, bairrofilial.bai_codigo, \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
                buf.append("\t\t\t\tbairrofilial.bai_descricao, filial.fil_cnes, fat.fat_dtinicio, fat.fat_dtfim,\t\t\t\t\t\t\t\t\t\t\t");
                buf.append("\t\t\t\td.con_fantasia, d.con_codigo, d.con_razao, fat.fat_dtemis, fat.fat_dtvenc, fat.fat_dtconferencia, ");
                if (ParametrosGerais.getPrecoMetodologia()) buf.append("  exr.met_codigo, ");
                buf.append("\tc.exa_codigo, c.exa_descricao, a.mco_codfilho, m.mco_descricao, m.mco_abreviatura ");
                buf.append("\torder by ");

                // Only the description label changes the SQL ordering; every other choice starts
                // out ordered by exam code.
                if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[1])) {
                    buf.append("c.exa_descricao");
                } else {
                    buf.append("c.exa_codigo ");
                }
            }

            else if (agruparPorCodAmb()) {
                // AMB-grouped mode: one row for each price-table AMB code. Every other text column
                // becomes a distinct, comma-joined list. For example, exams A1 and B2 that share
                // one AMB code give codigoExame "A1, B2". Rows with no price-table match are
                // grouped together under a NULL AMB code.
                buf.append(" SELECT Count(a.exa_codigo)    AS quantidadeExames                                                   ");
                buf.append(" \t,Sum(a.fer_total)           AS valorExame                                                         ");
                buf.append("\t  ,Sum(a.fer_totalch)         AS valorCH                                                            ");
                buf.append(" \t,Sum(a.fer_totalmateriais)  AS valorMaterial                                                      ");
                buf.append(" \t,array_to_string(Array_agg(DISTINCT c.exa_codigo ),', ')         AS codigoExame                   ");
                buf.append(" \t,array_to_string(Array_agg(DISTINCT m.mco_abreviatura),', ')     AS abreviaturaMaterialColetado   ");
                buf.append(" \t,array_to_string(Array_agg(DISTINCT c.exa_descricao),', ')       AS descricaoExame                ");
                buf.append(" \t,array_to_string(Array_agg(DISTINCT dtp.dtp_codamb),', ')        AS codigoAMB                     ");
                buf.append(" \t,array_to_string(Array_agg(DISTINCT d.con_fantasia),', ')        AS fantasiaConvenio              ");
                buf.append(" \t,array_to_string(Array_agg(DISTINCT filial.fil_descricao), ', ') AS descricaoFilial               ");
                buf.append(" \t,array_to_string(Array_agg(DISTINCT a.mco_codfilho),', ')        AS codigoMaterialColetado        ");
                buf.append(" \t,array_to_string(Array_agg(DISTINCT filial.fil_codigo), ', ')		 AS codigoFilial                  ");
                buf.append(" \t,array_to_string(Array_agg(DISTINCT filial.fil_descricao), ', ') AS descricaoFilial               ");
                buf.append(" \t,array_to_string(Array_agg(DISTINCT filial.fil_cnpj), ', ')			 AS cnpjFilial                    ");
                buf.append(" \t,array_to_string(Array_agg(DISTINCT filial.fil_endereco), ', ')  AS enderecoFilial                ");
                buf.append(" \t,array_to_string(Array_agg(DISTINCT filial.fil_complemento), ', ') AS complementoFilial           ");
                buf.append(" \t,array_to_string(Array_agg(DISTINCT  filial.fil_cep), ', ')  			 AS cepFilial                   ");
                buf.append(" \t,array_to_string(Array_agg(DISTINCT filial.fil_fone), ', ') 			 AS foneFilial                  ");
                buf.append(" \t,array_to_string(Array_agg(DISTINCT filial.fil_fax), ', ')  			 AS faxFilial                   ");
                buf.append(" \t,array_to_string(Array_agg(DISTINCT filial.fil_razaosocial), ', ') AS razaoSocialFilial           ");
                buf.append(" \t,array_to_string(Array_agg(DISTINCT filial.fil_cnes), ', ') 			 AS CNESFilial                  ");
                buf.append(" \t,array_to_string(Array_agg(DISTINCT cidadefilial.cid_codigo), ', ') AS codigoCidadeFilial         ");
                buf.append(" \t,array_to_string(Array_agg(DISTINCT cidadefilial.cid_nome), ', ') 	AS descricaoCidadeFilial      ");
                buf.append(" \t,array_to_string(Array_agg(DISTINCT cidadefilial.cid_uf), ', ') 	  AS estadoCidadeFilial         ");
                buf.append(" \t,array_to_string(Array_agg(DISTINCT bairrofilial.bai_codigo), ', ')  AS codigoBairroFilial        ");
                buf.append(" \t,array_to_string(Array_agg(DISTINCT bairrofilial.bai_descricao), ', ') AS descricaoBairroFilial 	");
                // The requisition count is computed in SQL here, so this mode needs no extra query
                // per row.
                buf.append(" \t,Count(distinct b.req_codigo) AS quantidadeRequisicoes                                            ");
                buf.append(" \t,array_to_string(Array_agg(DISTINCT d.con_codigo), ', ') 						 		AS codigoConvenio           ");
                buf.append(" \t,array_to_string(Array_agg(DISTINCT  d.con_razao), ', ') 						    AS razaoSocialConvenio      ");
                // Unlike the per-exam query, methodology is aggregated here regardless of the
                // price-by-methodology parameter.
                buf.append(" \t,array_to_string(Array_agg(DISTINCT exr.met_codigo), ', ') 					  		AS codigoMetodologia        ");
                buf.append(" \t,array_to_string(Array_agg(DISTINCT fat.fat_dtemis), ', ') 					  		AS dataEmissaoFatura        ");
                buf.append(" \t,array_to_string(Array_agg(DISTINCT fat.fat_dtvenc), ', ') 									AS dataVencimentoFatura     ");
                buf.append(" \t,array_to_string(Array_agg(DISTINCT fat.fat_dtconferencia), ', ')     AS dataConferenciaFatura    ");
                buf.append(" \t,array_to_string(Array_agg(DISTINCT fat.fat_dtinicio), ', ') 					  		AS dataInicialFatura        ");
                buf.append(" \t,array_to_string(Array_agg(DISTINCT fat.fat_dtfim), ', ') 					  			AS dataFinalFatura          ");
                buf.append(" \t,array_to_string(Array_agg(DISTINCT m.mco_descricao), ', ') 									AS descricaoMaterialColetado");
                buf.append(" \t,array_to_string(Array_agg(DISTINCT fat.fat_mensagem), ', ') 					  	AS mensagemFatura ");
                buf.append(" FROM  faturaexamerequisicao a                                                                                                                                      ");
                buf.append(" \t\tJOIN faturarequisicao b  ON a.fil_codigo = b.fil_codigo AND a.fil_kodigo = b.fil_kodigo AND a.fat_codigo = b.fat_codigo AND a.req_codigo = b.req_codigo          ");
                buf.append(" \t\tJOIN examerequisicao exr  ON a.fil_kodigo = exr.fil_codigo AND a.req_codigo = exr.req_codigo AND a.exa_codigo = exr.exa_codigo AND a.mco_codigo = exr.mco_codigo ");
                buf.append(" \t\tLEFT JOIN fatura fat ON b.fil_codigo = fat.fil_codigo AND b.fat_codigo = fat.fat_codigo                                                                          ");
                buf.append(" \t\tLEFT JOIN exames c  ON a.fil_kodigo = c.fil_codigo  AND a.exa_codfilho = c.exa_codigo                                                                            ");
                buf.append(" \t\tLEFT JOIN convenios d ON fat.fil_codigo = d.fil_codigo AND fat.con_codigo = d.con_codigo                                                                         ");
                buf.append(" \t\tLEFT JOIN materialcoleta m  ON a.fil_kodigo = m.fil_codigo AND a.mco_codfilho = m.mco_codigo                                                                     ");
                buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo "); 
                buf.append("left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo ");
                buf.append("left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
                // The AMB code comes from the price table detail matching the exam, branch, health
                // plan price table (`d.tpe_codigo`) and material.
                buf.append("			LEFT JOIN detalhetabelapreco dtp ON dtp.exa_codigo = c.exa_codigo  and dtp.fil_codigo = a.fil_codigo and dtp.tpe_codigo = d.tpe_codigo  and dtp.mco_codigo = m.mco_codigo    ");
                buf.append("			WHERE a.fil_codigo = ").append(Variaveis.filialPadrao).append(" AND fat.fat_datacancelamento is null ");
                if (!Funcoes.textoVazio(getFiltroComPesquisa(FILTRO_FATURA))) {
                    buf.append("	  AND fat.fat_codigo = '").append(getFiltroComPesquisa(FILTRO_FATURA).replace("'", "''")).append("'");
                }
                // ORDER BY uses the output aliases, so rows are ordered by the joined text lists,
                // not by single codes.
                buf.append(" group by dtp.dtp_codamb ");
                buf.append(" order by ");

                if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[1])) {
                    buf.append(" descricaoExame ");
                } else {
                    buf.append(" codigoExame ");
                }
            }

            rs = Conexao.executeQuery(st, buf.toString());
            System.gc();

            // The if/do-while shape lets an empty result fall to the "no data" message while still
            // reading the first row inside the loop.
            if (rs.next()) {
                do {
                    // One array per row, filled in `campos` order so positions match the model
                    // columns.
                    Object[] o = new Object[campos.length];
                    for (int i = 0; i < campos.length; i++) {
                        if (!agruparPorCodAmb()) {
                            // Runs one extra query per result row to count requisitions for that
                            // exam and material.
                            if (campos[i].equals("quantidadeRequisicoes"))
                                o[i] = quantidadeRequisicoesPorConvenio(stRequisicoes, bufWhere.toString(), rs.getString("codigoExame"), rs.getString("codigoMaterialColetado"));
                            else if (campos[i].equals("codigoAMB"))
                                o[i] = ExameUtil.getCodigoAMB(rs.getString("codigoFilial"), rs.getString("codigoExame"), rs.getInt("codigoMaterialColetado"), rs.getInt("codigoConvenio"), rs.getInt("codigoMetodologia"));
                            else if (isDataFatura(i))
                                o[i] = getData(rs, i);
                            else 
                                o[i] = rs.getObject(campos[i]);
                        }

                        else{
                            // In grouped mode every value comes straight from the query, apart
                            // from the two period dates, which are reformatted.
                            if (isDataFatura(i))
                                o[i] = getData(rs, i);
                            else
                                o[i] = rs.getObject(campos[i]);
                        }
                    }
                    modelo.addLine(o);
                } while (rs.next());

                // These orderings run in memory after loading, because in per-exam mode the AMB
                // code and requisition count only exist in the model and not in the SQL result.
                if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[2])) {
                    int colunaAMB = modelo.findColumn("codigoAMB");
                    // `findColumn` returns -1 for an unknown name, so the sort is skipped when the
                    // column is missing.
                    if (colunaAMB > -1)
                        modelo.ordenarColuna(colunaAMB, 1, false);
                }
                else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[3])) {
                    int colunaExa = modelo.findColumn("quantidadeExames");
                    if (colunaExa > -1)
                        modelo.ordenarColuna(colunaExa, 1, false);
                }
                else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[4])) {
                    int colunaReq = modelo.findColumn("quantidadeRequisicoes");
                    if (colunaReq > -1)
                        modelo.ordenarColuna(colunaReq, 1, false);
                }

                // The main result set has been fully read, so `st` and `buf` can be reused to
                // fetch the layout stored under the access module code.
                buf.delete(0, buf.length());
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ").append(getModuloAcesso());
                rs = Conexao.executeQuery(st, buf.toString());

                if (rs.next()) {
                    // The printer name comes from a local setting. The generator renders a
                    // half-size preview inside `panelCentro`.
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(0.5f);
                    // Closing the preview clears the panel and re-enables printing. On the success
                    // path, this is the only place the button is turned back on.
                    gerador.setAcaoFechar(new Runnable(){
						@Override
						public void run() {
							panelCentro.removeAll();
							panelCentro.repaint();
							habilitaBotaoImprimir(true);
						}
                    });
                    
                    Map<String, Object> parametros = new HashMap<String, Object>();
                    parametros.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
                    // `buf` is reused as scratch space to pass the invoice code as text.
                    buf.delete(0, buf.length());
                    buf.append(getFiltroComPesquisa(FILTRO_FATURA));
                    parametros.put(FILTRO_FATURA, buf.toString());
                    // Sent as "Sim" or "Não" so the layout can print the grouping choice.
                    parametros.put(AGRUPA_CODIGO_AMB, getAgrupadoAmb());
                    gerador.executar(rs.getString("rel_xml"), modelo, parametros);
                    panelCentro.revalidate();
                } else {
                    // When no layout row exists for the module code, printing is just re-enabled
                    // without a message.
                    habilitaBotaoImprimir(true);
                }
            }

            else{
                // Reached when the main query returns no rows; nothing is generated.
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
            }

            // Closes whichever result set was opened last: the layout query's if rows were found,
            // otherwise the main query's.
            rs.close();
        } catch (Exception ex) {
            // Any failure, including a date parse error in `getData`, is shown to the user and the
            // button re-enabled. Execution then continues to close both statements.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "RelatorioBPA");
            habilitaBotaoImprimir(true);
        }

        // Runs after both normal completion and caught exceptions, so both statements are released
        // on either path.
        Conexao.fecharStatement(st);
        Conexao.fecharStatement(stRequisicoes);
        System.gc();
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Only the two invoice period columns are treated as dates; the issue, due and check dates
     * pass through unchanged.
     */
    private boolean isDataFatura(int i){
        return campos[i].equals("dataInicialFatura") || campos[i].equals("dataFinalFatura");
    }

    /**
     * Converts the column's text form from yyyy-MM-dd to dd/MM/yyyy by parsing it into a Date and
     * formatting it again.
     */
    private String getData(ResultSet rs, int i) throws SQLException, ParseException{
        String dataString = rs.getObject(campos[i]).toString();
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Date data = df.parse(dataString);
        return Funcoes.formataData("dd/MM/yyyy", data);
    }

    /**
     * Text form of the grouping check box, used only as a report parameter.
     */
    private String getAgrupadoAmb(){
        return agruparPorCodAmb() ? "Sim" : "Não";
    }

    /**
     * Read from the check box on each call, so every check within a single print uses the current
     * screen value.
     */
    private boolean agruparPorCodAmb(){
        return getFiltroCheck(AGRUPA_CODIGO_AMB);
    }

    /**
     * Counts the joined requisition and billed-exam rows of the selected invoice that match the
     * given exam and material codes. When a code is empty its condition is left out, widening the
     * count. It returns 0 when the query yields no row.
     */
    private int quantidadeRequisicoesPorConvenio(Statement st, String filtro, String exame, String material) throws Exception {
        StringBuilder buf = new StringBuilder();
        buf.append("	select count(b.req_codigo) as quantidadeRequisicoes ");
        buf.append("		from faturarequisicao b ");
        buf.append("		join faturaexamerequisicao c on b.fil_codigo = c.fil_codigo and b.fil_kodigo = c.fil_kodigo and b.fat_codigo = c.fat_codigo and b.req_codigo = c.req_codigo ");
        buf.append("		join fatura fat on b.fil_codigo = fat.fil_codigo and b.fat_codigo = fat.fat_codigo ");
        buf.append("	where b.fil_codigo = ").append(Variaveis.filialPadrao).append(" and fat.fat_datacancelamento is null ");

        // Adds the invoice condition only when the value read for the invoice filter key is not
        // empty, doubling any single quotes.
        if (!Funcoes.textoVazio(getFiltroData(FILTRO_FATURA))) {
            buf.append(" and fat.fat_codigo = '");
            buf.append(getFiltroData(FILTRO_FATURA).replace("'", "''"));
            buf.append("'");
        }

        if (!Funcoes.textoVazio(exame)) {
            buf.append(" and c.exa_codfilho = '");
            buf.append(exame.replace("'", "''"));
            buf.append("'");
        }

        if (!Funcoes.textoVazio(material)) {
            buf.append(" and c.mco_codfilho = '");
            // The material code is trimmed before comparison, and its quotes are doubled like the
            // other literals.
            buf.append(material.trim().replace("'", "''"));
            buf.append("'");
        }

        // Runs on the caller's statement, `stRequisicoes`. The ResultSet is not closed here; it is
        // released when that statement runs its next query or is closed.
        ResultSet rs = Conexao.executeQuery(st, buf.toString());
        int retorno = 0;
        if (rs.next())
            retorno = rs.getInt("quantidadeRequisicoes");

        return retorno;
    }

    /**
     * Access module code, static so it can be read without an instance. `Long.parseLong` drops the
     * leading zero of the text. The same value selects the layout row in `relatoriosistema`.
     */
    public static long getModuloAcesso(){
        return Long.parseLong("0870100400");
    }

    /**
     * Module code passed to `setModuloConfigurar` in the constructor.
     */
    private long getModuloConfigurar(){
        return Long.parseLong("0870100401");
    }
}
